/*
 * Base screen of the clinometer: it turns accelerometer readings into X and Y tilt angles, shows
 * them in large text over an optional camera preview, and serves the options menu. The
 * accelerometer listener lives from onResume to onPause, and onPause also leaves augmented mode so
 * the camera is released while the screen is hidden. Where a feature's purchase preference is
 * false, its menu choice flips another preference instead of acting. The theme and all preferences
 * go through AndroidApplication's static helpers.
 */
package com.dalmelia.clinometer.common;

import static com.dalmelia.android.AndroidApplication.*;
import static com.dalmelia.clinometer.activity.OfferPurchasesActivity.*;

import android.content.*;
import android.content.pm.ActivityInfo;
import android.hardware.*;
import android.os.Bundle;
import android.util.Log;
import android.view.*;
import android.widget.*;

import com.dalmelia.android.ApplicationActivity;
import com.dalmelia.clinometer.activity.*;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class ClinometerCommonActivity extends ApplicationActivity implements SensorEventListener {
	/**
	 * Preference keys, stored as hex text by AndroidApplication.
	 */
	protected static final long PREF_THEME = -9179127811651264007L;
	protected static final long PREF_CAMERA_MODE = -90980804796418819L;
	/**
	 * PREF_THEME indexes this array: 0 gives the dark full-screen theme, 1 the light one.
	 */
	static final int[] THEMES = {android.R.style.Theme_NoTitleBar_Fullscreen, android.R.style.Theme_Light_NoTitleBar_Fullscreen};

	protected GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
	protected PreviewViewGroup previewViewGroup;
	SensorManager sensorManager;
	TextView anglesView;
	/**
	 * angles holds the latest X and Y tilt in degrees; zero is subtracted before display and stays
	 * all-zero unless relative mode is on.
	 */
	double[] angles = new double[2], zero = new double[2];
	boolean relative;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate builds the window; the modulo keeps a stored
		// index in range, e.g. 3 gives theme 1.
		setTheme(THEMES[getPreference(PREF_THEME, 0) % THEMES.length]);
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		FrameLayout layout = new FrameLayout(this);
		previewViewGroup = new PreviewViewGroup(this);
		layout.addView(previewViewGroup);
		anglesView = new TextView(this);
		anglesView.setTextSize(40);
		anglesView.setGravity(Gravity.CENTER);
		layout.addView(anglesView);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and dropped in onPause, so no readings arrive while the
		// screen is hidden.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		setAugmentedMode(false);
	}

	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		// With the swap preference on, the X and Y readings trade places before the angles are
		// worked out; the copy leaves the event's own array untouched.
		if (getPreference(ClinometerActivity.PREF_SWAP_XY, false)) {
			v = new float[] {v[1], v[0], v[2]};
		}
		// Each angle is that axis's tilt out of the plane of the other two axes. For {0, 4.9,
		// 8.487} the hypotenuse is 9.8, so X = atan2(0, 9.8) = 0° and Y = atan2(4.9, 8.487) ≈ 30°.
		angles[0] = Math.toDegrees(Math.atan2(v[0], Math.hypot(v[1], v[2])));
		angles[1] = Math.toDegrees(Math.atan2(v[1], Math.hypot(v[0], v[2])));
		// Shows one decimal per axis, relative to zero; e.g. a reading of 30° with a zero of 30°
		// shows Y 0.0°.
		anglesView.setText(String.format("X %.1f\u00b0\nY %.1f\u00b0", angles[0] - zero[0], angles[1] - zero[1]));
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	protected void addFullscreenButtons(ViewGroup contentView) {
		Button menuButton = new Button(this);
		menuButton.setText("Menu");
		// The button opens the same options menu that onCreateOptionsMenu builds.
		menuButton.setOnClickListener(view -> openOptionsMenu());
		contentView.addView(menuButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	protected void lockOrientation() {
		// An orientation already requested, such as portrait, is kept; only an unspecified one is
		// locked to the current rotation.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}
	}

	protected void setAugmentedMode(boolean augmented) {
		previewViewGroup.setVisibility(augmented ? View.VISIBLE : View.GONE);
		// Leaving augmented mode releases and forgets the camera, and entering it opens the
		// default camera once; repeating a call with the same value changes only visibility.
		if (!augmented && previewViewGroup.camera != null) {
			previewViewGroup.camera.release();
			previewViewGroup.camera = null;
		} else if (augmented && previewViewGroup.camera == null) {
			previewViewGroup.camera = Camera.open();
			// If the preview surface already exists, its callback has already fired, so it is
			// replayed here to attach the new camera and start the preview; otherwise
			// surfaceCreated does this when the surface appears.
			if (previewViewGroup.holder != null) {
				previewViewGroup.surfaceCreated(previewViewGroup.holder);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String[] titles = {"Camera mode", "Relative angle", "Pause camera", "Theme", "Purchases", "Documentation"};
		for (int i = 0; i < titles.length; i++) {
			// Each item's id and order equal its index, which onOptionsItemSelected switches on: 0
			// camera mode, 1 relative angle, 2 pause, 3 theme, 4 purchases, 5 documentation.
			menu.add(Menu.NONE, i, i, titles[i]);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Once the camera purchase flag is set, this flips PREF_CAMERA_MODE between the texts
			// "3" and "-1", and a missing value reads as "-1", so the first choice writes "3";
			// before the purchase a separate boolean preference is flipped instead.
			if (getPreference(PREF_CLINOMETER_CAMERA_ACTIVE, false)) {
				setPreference(PREF_CAMERA_MODE, "3".equals(getPreference(PREF_CAMERA_MODE, "-1")) ? "-1" : "3");
			} else {
				toggle(0x9c6a27ea1444e730L);
			}
			break;
		case 1:
			if (getPreference(PREF_CLINOMETER_RELATIVE_ANGLE_ACTIVE, false)) {
				// Turning relative mode on copies the current angles as the zero; turning it off
				// resets the zero to 0°, 0°.
				relative = !relative;
				zero = relative ? angles.clone() : new double[2];
			} else {
				toggle(0xe679025f25f4cc30L);
			}
			break;
		case 2:
			toggle(0xf0ffd70b3fcb17a9L);
			break;
		case 3:
			// Cycles the theme index so 0 becomes 1 and 1 becomes 0; only the stored value changes
			// here, and onCreate applies it.
			setPreference(PREF_THEME, (getPreference(PREF_THEME, 0) + 1) % THEMES.length);
			break;
		case 4:
			startActivity(new Intent(this, OfferPurchasesActivity.class));
			break;
		case 5:
			startActivity(new Intent(this, DocumentationActivity.class));
		}
		// Every id, known or not, is reported as handled.
		return true;
	}

	/**
	 * Flips a boolean preference; a missing key reads as false, so the first call stores true.
	 */
	static void toggle(long key) {
		setPreference(key, !getPreference(key, false));
	}

	/**
	 * Full-screen camera preview: it holds the camera the activity opened and the live surface
	 * holder, and starts the preview whenever both are present.
	 */
	public static class PreviewViewGroup extends FrameLayout implements SurfaceHolder.Callback {
		public Camera camera;
		SurfaceHolder holder;

		PreviewViewGroup(Context context) {
			super(context);
			SurfaceView surfaceView = new SurfaceView(context);
			surfaceView.getHolder().addCallback(this);
			addView(surfaceView);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// The holder is kept so that setAugmentedMode can start a camera opened after the
			// surface appeared.
			this.holder = holder;
			if (camera != null) {
				try {
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				} catch (java.io.IOException e) {
					// If the surface can't be attached, the error is only logged and startPreview
					// is skipped.
					Log.e("camera", e.getMessage(), e);
				}
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Cleared so that setAugmentedMode doesn't replay a destroyed surface.
			this.holder = null;
		}
	}
}
