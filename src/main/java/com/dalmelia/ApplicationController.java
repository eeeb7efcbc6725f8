/*
 * Asks the given activity to rebuild its options menu, so onCreateOptionsMenu runs again.
 */
package com.dalmelia;

import android.app.Activity;

public class ApplicationController {
	public static void rebuildNavigationMenu(Activity activity) {
		activity.invalidateOptionsMenu();
	}
}
