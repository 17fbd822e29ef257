package com.lorsafen.droidconfig.extra;

import java.util.Locale;

/**
 * Temperature conversions for the Config tab. Results use '.' as decimal mark whatever the
 * default locale, since the screen reads them back with Double.parseDouble.
 */
public class Helper {

    public static String convertC2F(String celsius) {
        return format(Double.parseDouble(celsius) * 9.0 / 5.0 + 32.0);
    }

    public static String convertF2C(String fahrenheit) {
        return format((Double.parseDouble(fahrenheit) - 32.0) * 5.0 / 9.0);
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
