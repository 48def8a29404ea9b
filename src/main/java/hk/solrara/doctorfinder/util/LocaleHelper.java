/*
 * Switches the app between English and Traditional Chinese and restores the choice on start. The
 * chosen language code is saved under "locale" in the default preferences. It is applied both as
 * the JVM default Locale and to the resources configuration. isEnglish and getApiLang read the JVM
 * default, so they follow the last setDefaultLocale or toggleLocale call.
 */
package hk.solrara.doctorfinder.util;

import android.content.Context;
import android.content.res.Configuration;

import hk.solrara.doctorfinder.BuBuActivity;

import java.util.Locale;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.Application;
import org.holoeverywhere.preference.SharedPreferences;

public class LocaleHelper {

    private static final Locale DEFAULT_LOCALE = Locale.TRADITIONAL_CHINESE;
    private static final String LOCALE = "locale";


    public static void toggleLocale(Context context) {
        Locale locale = Locale.getDefault();
        // Any language other than English switches to English.
        if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage()))
            updateLocaleConfig(context, Locale.TRADITIONAL_CHINESE);
        else
            updateLocaleConfig(context, Locale.ENGLISH);
    }

    private static void updateLocaleConfig(Context context, Locale locale) {
        Locale.setDefault(locale);
        // context must be a BuBuActivity; any other Context fails this cast.
        SharedPreferences pref = ((BuBuActivity)context).getDefaultSharedPreferences();
        SharedPreferences.Editor editor = pref.edit();
        // Only the language code is stored, such as "zh", so the locale rebuilt from it carries no
        // country.
        editor.putString(LOCALE, locale.getLanguage());
        editor.commit();
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static Locale getSystemLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static Locale getSharedPrefLocale(Application application) {
        final String prefLocale = application.getDefaultSharedPreferences().getString(LOCALE, "");
        // With nothing saved, the system configuration's language is used.
        return !prefLocale.isEmpty() ? new Locale(prefLocale) : new Locale(getSystemLocale(application).getLanguage());
    }

    public static void setDefaultLocale(Activity act){
        final String prefLocale = act.getDefaultSharedPreferences().getString(LOCALE, "");
        Configuration config = new Configuration();
        Locale locale = !prefLocale.isEmpty() ? new Locale(prefLocale) : new Locale(getSystemLocale(act).getLanguage());
        Locale.setDefault(locale);
        config.locale = locale;
        act.getResources().updateConfiguration(config, act.getResources().getDisplayMetrics());
    }

    public static String getApiLang() {
        // Gives "en" for English and "tc" for every other language.
        return isEnglish() ? "en":"tc";
    }

    public static boolean isEnglish(){
        return Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());
    }
}
