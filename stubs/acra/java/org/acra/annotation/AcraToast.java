/*
 * Stand-in for ACRA's toast module (acra-toast): every served version ships
 * ToastConfigurationBuilder as an interface, which cannot sit beside the project's own
 * org.acra.config.ToastConfigurationBuilder. This holds just what that builder and
 * SocketContainer use.
 */
package org.acra.annotation;

import android.support.annotation.StringRes;
import android.widget.Toast;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Shows a toast while a crash report is handled; read at run time from the Application class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AcraToast {
    @StringRes int resText();

    int length() default Toast.LENGTH_LONG;
}
