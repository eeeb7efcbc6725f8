/*
 * Common base activity for the app's screens; it adds nothing to Activity.
 */
package com.dalmelia.android;

import android.app.Activity;

public class ApplicationActivity extends Activity {
}
