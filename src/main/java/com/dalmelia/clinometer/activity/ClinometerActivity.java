/*
 * Runs the clinometer screen on top of ClinometerCommonActivity and reacts to preference changes
 * while it exists. onCreate resets one preference, reports the stored theme to the tracker, and
 * registers for default shared preference changes; onDestroy unregisters. Depending on which key
 * changed, the listener reapplies camera mode, restarts the activity, rebuilds the navigation
 * menu, pauses or resumes the camera preview, or opens OfferPurchasesActivity. onStart sets the
 * requested orientation before calling super.onStart and lockOrientation.
 */
package com.dalmelia.clinometer.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalmelia.ApplicationController;
import com.dalmelia.android.AndroidApplication;
import com.dalmelia.clinometer.common.ClinometerCommonActivity;

public class ClinometerActivity extends ClinometerCommonActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	public final String TAG = ClinometerActivity.class.getName();

	/**
	 * Numeric key for AndroidApplication's long-keyed preference store; onCreate always writes
	 * false to it.
	 */
	public static final long PREF_SWAP_XY = -3841700192662854102L;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);

		// Runs on every creation, so the value is reset again after the restart done in
		// onSharedPreferenceChanged.
		AndroidApplication.setPreference(PREF_SWAP_XY, false);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Paired with the unregister in onDestroy, so changes still arrive while the activity is
		// paused or stopped.
		prefs.registerOnSharedPreferenceChangeListener(this);

		// The tracker may be null; the label appends the stored theme, defaulting to 0, e.g.
		// "Theme 0".
		if (super.tracker != null) {
			super.tracker.trackEvent(
					"Application Android",
					"Clinometer Theme",
					"Theme "
							+ AndroidApplication.getPreference(
									PREF_THEME, 0), 0);
		}
		super.addFullscreenButtons(findViewById(android.R.id.content));

	}

	public void onDestroy() {
		super.onDestroy();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onStart() {
		// Only tablets on Gingerbread or later leave orientation unspecified; every other device
		// is forced to portrait before lockOrientation runs.
		if (AndroidApplication.isTablet
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}	
		
		Log.d(TAG, "onStart");
		super.onStart();
		super.lockOrientation();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");

		super.onResume();
		// Reapplied on every return to the foreground so the view matches the stored camera mode.
		updateCameraMode();
	}

	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@SuppressLint("NewApi")
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Keys are compared as literal strings; keys that match no branch are ignored.
		if (key.equals("febcc570a8baf4fd")) {
			updateCameraMode();
		} else if (key.equals("809d2fe36e9e21f9")) {
			// API 11 and later rebuild in place with recreate(); older releases finish and
			// relaunch the same intent, with transitions zeroed and NO_ANIMATION set so the
			// restart is not animated.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				recreate();
			} else {
				Intent i = getIntent();
				overridePendingTransition(0, 0);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				finish();
				overridePendingTransition(0, 0);
				startActivity(i);
			}
		} else if (key.equals("92e89cdcf139a5c8")) {
			ApplicationController.rebuildNavigationMenu(this);
		} else if (key.equals("f0ffd70b3fcb17a9")) {
			// A missing value reads as false, which restarts the preview.
			boolean pause = sharedPreferences.getBoolean(key, false);
			if (pause) {
				Log.d(TAG, "camera pause");
				// The null check skips the call when the preview has no camera.
				if (this.previewViewGroup.camera != null)
					this.previewViewGroup.camera.stopPreview();
			} else {
				Log.d(TAG, "camera start");
				if (this.previewViewGroup.camera != null)
					this.previewViewGroup.camera.startPreview();
			}
		} else if (key.equals("9c6a27ea1444e730")) {
			Log.d(TAG, "show purchase options for camera");
			startActivity(new Intent(this, OfferPurchasesActivity.class));
		} else if (key.equals("e679025f25f4cc30")) {
			Log.d(TAG, "show purchase options for relative angle");
			startActivity(new Intent(this, OfferPurchasesActivity.class));
		}
	}

	/**
	 * Augmented mode is on only when the stored mode is exactly "3"; a missing value defaults to
	 * "-1" and gives false.
	 */
	private void updateCameraMode() {
		boolean augmented = "3".equals(AndroidApplication.getPreference(
				PREF_CAMERA_MODE, "-1"));
		Log.d(TAG, "camera mode is " + augmented);
		setAugmentedMode(augmented);
	}
}
