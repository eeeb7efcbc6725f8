/*
 * Keeps the running Application in a static field so that static helpers can reach preferences,
 * the device id and the CPU ABI without a Context. onCreate must run before any of them, since
 * each of them uses instance. Preferences live in the app's default SharedPreferences, keyed by a
 * long turned into lowercase hex text, so the same long always maps to the same entry.
 */
package com.dalmelia.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class AndroidApplication extends Application {
	public static boolean isTablet;
	static AndroidApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		isTablet = getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	public static <T> T getPreference(long key, T defaultValue) {
		Object value = PreferenceManager.getDefaultSharedPreferences(instance).getAll().get(Long.toHexString(key));
		// The cast is unchecked, so the caller's default must have the type stored under that key;
		// a missing key gives the default.
		return value == null ? defaultValue : (T) value;
	}

	public static void setPreference(long key, Object value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(instance).edit();
		String name = Long.toHexString(key);
		if (value instanceof Boolean) {
			editor.putBoolean(name, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(name, (Integer) value);
		} else {
			editor.putString(name, (String) value);
		}
		editor.apply();
	}

	public static String getId() {
		return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getCpu() {
		return Build.CPU_ABI;
	}
}
