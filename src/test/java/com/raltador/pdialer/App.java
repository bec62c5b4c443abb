package com.raltador.pdialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltador.pdialer.controllers.Person;
import com.raltador.pdialer.dialer.Welcome;
import com.raltador.pdialer.sql.CreateDbAdapter;
import com.raltador.pdialer.sql.PDialDbAdapter;

import engine.PdialEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Drives the app as a user would, under Robolectric, against the engine stand-in.
 */
public final class App {
    public static final String MSISDN = "27821234567";
    private static PdialEngine engine;
    private static int sequence;

    /** The engine stand-in, listening on this machine; started on first use. */
    public static synchronized PdialEngine engine() {
        if (engine == null) {
            try {
                PdialEngine started = new PdialEngine();
                started.start();
                engine = started;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return engine;
    }

    /** Stops the engine stand-in; the next call of engine() starts a new one. */
    public static synchronized void stopEngine() {
        engine().stop();
        engine = null;
    }

    /** Launches Welcome, the launcher activity, and follows it wherever it routes. */
    public static Activity launch() {
        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        return welcome.isFinishing() ? next() : welcome;
    }

    /** Opens the activity that the app last started, following one that routes on at once. */
    public static Activity next() {
        waitFor("an activity to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity activity = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return activity.isFinishing() ? next() : activity;
    }

    /** Creates, starts and shows the activity that the intent names, as Android would. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds, for at most 15 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app's message dialog and returns it. */
    public static AlertDialog dialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the app's dialog, presses the given button and returns the dialog's message. */
    public static String press(int button) {
        AlertDialog dialog = dialog();
        String message = message(dialog);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Types a reply into the menu dialog, presses Send, and returns the menu it answered. */
    public static String send(String reply) {
        AlertDialog dialog = dialog();
        String message = message(dialog);
        find(dialog.getWindow().getDecorView(), EditText.class, e -> true).setText(reply);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the menu to be answered", () -> ShadowDialog.getLatestDialog() != dialog);
        return message;
    }

    /** Presses a row's button and picks the given entry of the menu it opens. */
    public static void choose(ListView list, int row, String entry) {
        waitFor("the list rows", () -> list.getChildCount() > row);
        list.getChildAt(row).findViewById(R.id.btnMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = menu.getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            if (entry.equals(String.valueOf(entries.getAdapter().getItem(i)))) {
                shadowOf(entries).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** The first view of the given type under view that passes the test, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Stores a person with a number of its own and the given status, and returns the number. */
    public static String registered(String status) {
        String msisdn = "2782" + (1000000 + sequence++);
        new CreateDbAdapter(RuntimeEnvironment.getApplication()).createDb();
        PDialDbAdapter db = db();
        Person person = new Person();
        person.setCountryPreFix("27");
        person.setCountryCode("ZA");
        person.setCountryNumber("821234567");
        person.setMsisdn(msisdn);
        person.setDeviceId(4242);
        person.setStatus(status);
        db.deletePerson();
        db.insertPerson(person);
        db.close();
        return msisdn;
    }

    public static PDialDbAdapter db() {
        PDialDbAdapter db = new PDialDbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }
}
