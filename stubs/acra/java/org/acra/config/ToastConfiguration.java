/*
 * Stand-in for ACRA's toast module (see org.acra.annotation.AcraToast): the configuration the
 * project's ToastConfigurationBuilder builds.
 */
package org.acra.config;

import java.io.Serializable;

public final class ToastConfiguration implements Configuration, Serializable {
    private final boolean enabled;
    private final int resText;
    private final int length;

    public ToastConfiguration(ToastConfigurationBuilder builder) {
        enabled = builder.enabled();
        resText = enabled ? builder.resText() : 0;
        length = builder.length();
    }

    @Override
    public boolean enabled() {
        return enabled;
    }

    public int resText() {
        return resText;
    }

    public int length() {
        return length;
    }
}
