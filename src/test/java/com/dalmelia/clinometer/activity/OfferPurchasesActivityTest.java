/*
 * Robolectric tests for the purchases screen that drive its plaindata bridge by hand. Each test
 * fakes the page finishing its load, then plays the page's side by calling change and reading back
 * the last script the WebView was asked to run. Product details and owned status come from the
 * billing stub, and the product list is read back from its stored preference.
 */
package com.dalmelia.clinometer.activity;

import static com.dalmelia.android.AndroidApplication.getPreference;
import static com.dalmelia.clinometer.activity.OfferPurchasesActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.android.vending.billing.BillingService;
import com.dalmelia.xclinometer.R;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OfferPurchasesActivityTest {
	OfferPurchasesActivity activity = Robolectric.setupActivity(OfferPurchasesActivity.class);
	WebView webView = activity.findViewById(R.id.webView);

	{
		// Fakes the page finishing its load so the ready handler runs as it would on a device.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "");
	}

	// as the page would; returns the script last handed to it
	String page(String method, String path, String key, String json) {
		activity.webViewController.change("PurchasesNode", "actions", method, path, key, json);
		// change only posts its work, so idling the main looper runs it before the script is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(webView).getLastEvaluatedJavascript();
	}

	String purchases() {
		return getPreference(PURCHASES_JSON_KEY, "");
	}

	@Test
	public void showsTheStoresProducts() {
		assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains(",{\"purchases\":" + purchases()));
		assertTrue(purchases().startsWith("[{\"productId\":\"96b30a65d16f6c6e\",\"title\":\"Camera mode\",\"subtitle\":"
				+ "\"Angles over the camera - $1.99\",\"image\":\"ClinometerPurchasesNode\\/camera_mode.png\",\"order\":1}"));
	}

	@Test
	public void buyingUnpaidUnlocksNothing() {
		// The stub's buy fails, so the page is told to remove its buy request, and no product is
		// marked purchased.
		assertTrue(page("STORE", ".buy", null, "\"fc97938e5d44f25d\"").endsWith("[\"actions\",\"REMOVE\",\"\",\"buy\",null])"));
		assertFalse(purchases().contains("purchased"));
	}

	@Test
	public void restoreMarksWhatIsOwned() {
		// owned is static, so it is cleared again to keep other tests unaffected.
		BillingService.owned.add(PRODUCT_CAMERA_AND_RELATIVE_ANGLE_MODE);
		assertTrue(page("STORE", ".restore", null, "true").endsWith("_mode.png\",\"order\":3,\"purchased\":1}]])"));
		BillingService.owned.clear();
		assertTrue(getPreference(PREF_CLINOMETER_CAMERA_ACTIVE, false) && getPreference(PREF_CLINOMETER_RELATIVE_ANGLE_ACTIVE, false));
	}

	@Test
	public void accessorChangeNotices() throws JSONException {
		StringBuilder heard = new StringBuilder();
		// Only changes from the page reach handlers: store tells no one, ".a.b" gives STORE b with
		// old value 1, ".ab" matches no handler, and removing b gives REMOVE b with old value 2.
		activity.actionsAccessor.onChange(".a", (accessor, method, branches, removed) -> heard.append(method + " " + branches[0] + " " + removed[0] + ","));
		activity.actionsAccessor.store(".a", new JSONObject("{\"b\":1}"));
		page("STORE", ".a.b", null, "2");
		page("STORE", ".ab", null, "3");
		page("REMOVE", ".a", "b", null);
		assertEquals("STORE b 1,REMOVE b 2,", heard.toString());
	}
}
