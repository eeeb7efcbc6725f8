/* Stand-in for Google Analytics' tracker, not on Maven Central: it logs each event. */
package com.google.android.apps.analytics;

import android.util.Log;

public class GoogleAnalyticsTracker {
	public static GoogleAnalyticsTracker getInstance() {
		// Returns a new tracker on each call, unlike the library's getInstance, which returns one
		// shared tracker.
		return new GoogleAnalyticsTracker();
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i("GoogleAnalyticsTracker", category + "/" + action + "/" + label + "/" + value);
	}
}
