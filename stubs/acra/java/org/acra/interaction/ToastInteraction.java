/*
 * Stand-in for ACRA's toast module (see org.acra.annotation.AcraToast): shows the configured
 * text as a toast when a crash report is handled.
 */
package org.acra.interaction;

import android.content.Context;
import android.os.Looper;

import org.acra.config.ConfigUtils;
import org.acra.config.CoreConfiguration;
import org.acra.config.ToastConfiguration;
import org.acra.util.ToastSender;

import java.io.File;

public class ToastInteraction extends BaseReportInteraction {
    public ToastInteraction() {
        super(ToastConfiguration.class);
    }

    @Override
    public boolean performInteraction(Context context, CoreConfiguration config, File reportFile) {
        ToastConfiguration toast = ConfigUtils.getPluginConfiguration(config, ToastConfiguration.class);
        // ACRA runs interactions on a worker thread; a toast needs a looper there.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        ToastSender.sendToast(context, context.getString(toast.resText()), toast.length());
        return true;
    }
}
