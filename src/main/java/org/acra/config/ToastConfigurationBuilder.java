package org.acra.config;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.Toast;

import org.acra.annotation.AcraToast;

/**
 * A {@link org.acra.config.ConfigurationBuilder} which creates a {@link org.acra.config.ToastConfiguration}
 */
public final class ToastConfigurationBuilder implements ConfigurationBuilder {
    private Boolean enabled;

    @StringRes
    private Integer resText;
    
    @IntRange(from = Toast.LENGTH_SHORT, to = Toast.LENGTH_LONG)
    private Integer length;

    /**
     *
     * @see #ToastConfigurationBuilder(Class)
     */
    public ToastConfigurationBuilder(@NonNull Object o){
        // Reads the annotation from the runtime class of o.
        this(o.getClass());
    }

    /**
     * Initializes a builder from a class annotated with {@link org.acra.annotation.AcraToast}.<br>
     * If the passed class is not annotated the configuration is initialized with default values.
     *
     * @param clazz the class to read annotation data from
     */
    public ToastConfigurationBuilder(@NonNull Class<?> clazz) {
        final AcraToast acraToast = clazz.getAnnotation(AcraToast.class);
        // Annotation presence alone sets enabled; without it, resText and length stay null until
        // set.
        enabled = acraToast != null;
        if (enabled) {
            resText = acraToast.resText();
            length = acraToast.length();
        }
    }

    boolean enabled() {
        // Never null: the constructor always assigns enabled.
        return enabled;
    }

    /**
     * @param enabled {@code true} if ACRA should display a Toast during crash report sending, false otherwise
     * @return itself
     * @see org.acra.annotation.AcraToast#enabled()
     */
    @NonNull
    public ToastConfigurationBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @StringRes
    int resText() {
        // Unboxing throws NullPointerException if resText was never set; build() ensures it is set
        // only when enabled.
        return resText;
    }

    /**
     * @param text ID of a text to be displayed during crash report sending
     * @return itself
     * @see org.acra.annotation.AcraToast#resText()
     */
    @NonNull
    public ToastConfigurationBuilder setResText(@StringRes int text) {
        resText = text;
        return this;
    }

    @IntRange(from = Toast.LENGTH_SHORT, to = Toast.LENGTH_LONG)
    int length() {
        // An unset length, including when no annotation was present, falls back to LENGTH_LONG.
        return length != null ? length : Toast.LENGTH_LONG;
    }

    /**
     * @param length length of the toast
     * @return itself
     * @see org.acra.annotation.AcraToast#length()
     */
    @NonNull
    public ToastConfigurationBuilder setLength(@IntRange(from = Toast.LENGTH_SHORT, to = Toast.LENGTH_LONG) int length) {
        this.length = length;
        return this;
    }

    /**
     * @return a new {@link org.acra.config.ToastConfiguration}
     */
    @Override
    @NonNull
    public ToastConfiguration build() throws ACRAConfigurationException {
        // A disabled builder builds without resText; an enabled one needs a text, from the
        // annotation or setResText.
        if (enabled && resText == null) {
            throw new ACRAConfigurationException("resText has to be set");
        }

        return new ToastConfiguration(this);
    }
}
