package hk.solrara.doctorfinder;

import android.content.res.Configuration;

import hk.solrara.doctorfinder.util.LocaleHelper;

import java.util.Locale;

import org.holoeverywhere.app.Application;

/**
 * The app's Application: applies the saved language when the process starts, so the splash (a
 * plain Activity) already shows it.
 */
public class BuBuApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Locale locale = LocaleHelper.getSharedPrefLocale(this);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}
}
