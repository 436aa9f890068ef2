package cc.velroro.circle.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cc.velroro.circle.R;
import cc.velroro.circle.config.AndroidConfiguration;

import java.util.Locale;

public final class LocaleUtil {

    public static final String[] SUPPORTED_LANGUAGES = new String[] {"default", "en", "zh_CN", "zh_TW", "es", "zh"};

    /**
     * Sets the default locale for the application's resources based on the specified language.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Resources resources, String language) {
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // "zh" is treated the same as "zh_CN". Any value not listed here, including "en", falls
        // back to English.
        if (language.equals("default")) {
            configuration.locale = Locale.getDefault();
        } else if (language.equals("zh_CN") || language.equals("zh")) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("zh_TW")) {
            configuration.locale = Locale.TRADITIONAL_CHINESE;
        } else if (language.equals("es")) {
            configuration.locale = new Locale("es");
        } else {
            configuration.locale = Locale.ENGLISH;
        }
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Modifies the locale for the application's resources to match the language specified in the
     * application settings.
     */
    public static void applyLanguage(Context context) {
        // A Locale is compared with a String here, so this is never equal and setLocale always
        // runs.
        if (!context.getResources().getConfiguration().locale.equals(getAppLanguage(context))) {
            setLocale(context.getResources(), getAppLanguage(context));
        }
    }

    public static String getAppLanguage(Context context) {
        String language = new AndroidConfiguration(context).getLanguage();
        // "default" is turned into the device's language code, such as "en", or "zh_TW" for a
        // Traditional Chinese device. That code is then passed on to setLocale.
        return language.equals("default") ? getDeviceLanguage() : language;
    }

    private static String getDeviceLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        if (locale.getLanguage().equals("zh") && (country.equals("TW") || country.equals("HK")
                || country.equals("MO") || locale.toString().contains("Hant"))) {
            return "zh_TW";
        }
        return locale.getLanguage();
    }

    public static String getDefaultLanguage(Context context) {
        return context.getString(R.string.app_default_language);
    }
}
