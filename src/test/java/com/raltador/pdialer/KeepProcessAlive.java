package com.raltador.pdialer;

import android.content.Context;

import org.acra.builder.ReportBuilder;
import org.acra.config.CoreConfiguration;
import org.acra.config.ReportingAdministrator;
import org.acra.data.CrashReportData;

/**
 * Registered for the tests only: after a crash report ACRA would end the process, which here is
 * the test JVM.
 */
public class KeepProcessAlive implements ReportingAdministrator {
    @Override
    public boolean shouldKillApplication(Context context, CoreConfiguration config, ReportBuilder reportBuilder, CrashReportData crashReportData) {
        return false;
    }
}
