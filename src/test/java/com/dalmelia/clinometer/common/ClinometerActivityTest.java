/*
 * Robolectric tests of the clinometer screen. They drive it with fake accelerometer events and
 * menu clicks, then check the shown angles, the theme, the camera state and the activities
 * started.
 */
package com.dalmelia.clinometer.common;

import static com.dalmelia.android.AndroidApplication.setPreference;
import static com.dalmelia.clinometer.activity.OfferPurchasesActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.*;
import android.view.*;
import android.webkit.WebView;

import com.dalmelia.clinometer.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ClinometerActivityTest {
	ActivityController<ClinometerActivity> controller = Robolectric.buildActivity(ClinometerActivity.class);
	ClinometerCommonActivity activity = controller.get();
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	{
		// The accelerometer must be added before setup, or onResume finds no default sensor to
		// register.
		shadowOf(activity.getSystemService(SensorManager.class)).addSensor(accelerometer);
		controller.setup();
	}

	String tilt() {
		// This gravity vector has a hypotenuse of 9.8, so it reads X atan2(0, 9.8) = 0° and Y
		// atan2(4.9, 8.487) ≈ 30°.
		shadowOf(activity.sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 4.9f, 8.487f}).build());
		return activity.anglesView.getText().toString();
	}

	String choose(int item) {
		shadowOf(activity).clickMenuItem(item);
		// Gives "null" when nothing was started, so a contains check comes out false instead of
		// throwing.
		return "" + shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startsAndShowsTheAngles() {
		// 1 is portrait, which lockOrientation keeps as it is.
		assertEquals(1, activity.getRequestedOrientation());
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(0).msg.endsWith("Theme 0/0"));
		assertEquals("X 0.0\u00b0\nY 30.0\u00b0", tilt());
	}

	@Test
	public void themeRecreatesTheScreen() {
		choose(3);
		// Runs pending main-thread work before the theme id is read.
		ShadowLooper.idleMainLooper();
		assertEquals(android.R.style.Theme_Light_NoTitleBar_Fullscreen, (int) shadowOf(controller.get()).callGetThemeResId());
	}

	@Test
	public void cameraModeAndPause() {
		ClinometerCommonActivity.PreviewViewGroup preview = activity.previewViewGroup;
		// Without the camera purchase, camera mode opens the purchases screen and opens no camera.
		assertTrue(choose(0).contains("OfferPurchasesActivity"));
		assertNull(preview.camera);
		setPreference(PREF_CLINOMETER_CAMERA_ACTIVE, true);
		choose(0);
		Camera camera = preview.camera;
		// surfaceCreated is called by hand with the preview's own holder, as Android would call it
		// when the surface appears.
		preview.surfaceCreated(((SurfaceView) preview.getChildAt(0)).getHolder());
		assertTrue(shadowOf(camera).isPreviewing());
		// Item 2 pauses the preview, and choosing it again resumes it.
		choose(2);
		assertFalse(shadowOf(camera).isPreviewing());
		choose(2);
		assertTrue(shadowOf(camera).isPreviewing());
		// Choosing camera mode a second time leaves it, and the camera is released.
		choose(0);
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void relativeAngle() {
		assertTrue(choose(1).contains("OfferPurchasesActivity"));
		setPreference(PREF_CLINOMETER_RELATIVE_ANGLE_ACTIVE, true);
		// This first tilt reads Y 30°; zeroing there makes the same tilt read 0.0° on both axes.
		tilt();
		choose(1);
		assertEquals("X 0.0\u00b0\nY 0.0\u00b0", tilt());
	}

	@Test
	public void menuLeadsToPurchasesAndDocumentation() {
		((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1).performClick();
		Menu menu = shadowOf(activity).getOptionsMenu();
		setPreference(0x92e89cdcf139a5c8L, true);
		ShadowLooper.idleMainLooper();
		assertEquals(0, menu.size());
		assertTrue(choose(4).contains("OfferPurchasesActivity"));
		assertTrue(choose(5).contains("DocumentationActivity"));
		ActivityController<DocumentationActivity> documentation = Robolectric.buildActivity(DocumentationActivity.class).setup();
		ViewGroup content = (ViewGroup) shadowOf(documentation.get()).getContentView();
		WebView webView = (WebView) content.getChildAt(0);
		// The documentation URL must carry the device id, CPU, OS, store and model as query
		// values.
		assertTrue(webView.getUrl().matches(".*&id=.+&cpu=.+&os=Android OS 15&store=play&model=.+"));
		// A link followed inside the WebView must survive pause and resume: the same WebView stays
		// in the content view, and its context is not the activity.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://docs/next");
		documentation.pause().resume();
		assertSame(content, webView.getParent());
		assertEquals("http://docs/next", webView.getUrl());
		assertNotSame(documentation.get(), webView.getContext());
	}
}
