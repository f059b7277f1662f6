/*
 * Saves the chosen locale as its toString text and applies it in three places: the JVM default,
 * the given context's resources and the application's resources. applySavedLanguage rebuilds the
 * Locale from that text at startup.
 */
package cn.bralenor.pizza.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: Chinese (code 0 in server calls) or English (code 1). The choice is kept in the
 * "Language" preferences file and applied again when the app starts.
 */
public class LanguageUtils {

	private static final String PREFERENCES = "Language";
	private static final String LANGUAGE = "Language";

	/**
	 * @return 1 when the app shows English, else 0 (Chinese, the default resources).
	 */
	public static int getLanguageInvokeCode(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Compares only the language part, so en_US and en_GB both give 1, and any other language,
		// not only Chinese, gives 0.
		return Locale.ENGLISH.getLanguage().equals(locale.getLanguage()) ? 1 : 0;
	}

	public static void changeLanguage(Context context, Locale locale) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(LANGUAGE, locale.toString()).commit();
		apply(context, locale);
	}

	/**
	 * Applies the language chosen earlier, if any.
	 */
	public static void applySavedLanguage(Context context) {
		String saved = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(LANGUAGE, null);
		if (saved != null) {
			// Splits the saved "language_country" text: "en_US" gives Locale("en", "US"), "zh"
			// gives Locale("zh"), and any part after the country is dropped.
			String[] parts = saved.split("_");
			apply(context, parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
		}
	}

	private static void apply(Context context, Locale locale) {
		Locale.setDefault(locale);
		// Both resource objects are updated because the given context may be an Activity whose
		// resources differ from the application's.
		update(context.getResources(), locale);
		update(context.getApplicationContext().getResources(), locale);
	}

	private static void update(Resources resources, Locale locale) {
		Configuration configuration = resources.getConfiguration();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
