/*
 * Checks crash reporting end to end: after launch, an exception thrown on a new thread goes
 * uncaught. The test then waits for the crash toast and checks its text and long duration. It
 * expects exactly one report file in the app's ACRA-unapproved directory and a first pending job
 * run by ACRA's SenderService. The test JVM survives the crash only because KeepProcessAlive tells
 * ACRA not to kill the application.
 */
package com.raltador.pdialer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.widget.Toast;

import org.acra.sender.SenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Test
    public void anUncaughtExceptionShowsTheCrashToastAndQueuesTheReport() throws Exception {
        Activity welcome = App.launch();
        // A separate thread makes the exception reach the default uncaught-exception handler
        // rather than the test's own thread.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash in the app");
        });
        crashing.start();
        // Joining first means the handler has run before the wait for the toast begins.
        crashing.join();
        App.waitFor("the crash toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(welcome.getString(R.string.acra_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals(1, welcome.getDir("ACRA-unapproved", 0).listFiles().length);
        JobScheduler jobs = (JobScheduler) welcome.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(SenderService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
    }
}
