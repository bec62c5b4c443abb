/*
 * Stand-in for ACRA's toast module (see org.acra.annotation.AcraToast): lets acra-core create the
 * project's ToastConfigurationBuilder from the Application, which carries @AcraToast.
 */
package org.acra.config;

import android.content.Context;

public class ToastConfigurationBuilderFactory implements ConfigurationBuilderFactory {
    @Override
    public ConfigurationBuilder create(Context context) {
        return new ToastConfigurationBuilder(context);
    }
}
