/*
 * Offers in-app products through a node-based web UI and mirrors purchase state into preferences.
 * onCreate starts two independent setups: the web view controller, which loads a node controller,
 * seeds "purchases" from stored JSON and "actions" with an empty object, and watches "actions" for
 * "buy" and "restore"; and the purchase driver, which fetches purchases once ready.
 * getPurchasesFromServer rewrites the stored purchase list and unlock flags. A change to the key
 * tested in onSharedPreferenceChanged pushes the stored JSON back into the purchases accessor.
 * Both accessors stay null until the node controller is ready, so every use checks them first.
 */
package com.dalmelia.clinometer.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.dalmelia.android.AndroidApplication;
import com.dalmelia.android.ApplicationPlayPurchaseActivity;
import com.dalmelia.android.ApplicationPurchaseInterface;
import com.dalmelia.plaindata.PdAccessor;
import com.dalmelia.plaindata.PdAccessorChangeHandler;
import com.dalmelia.plaindata.PdAccessorLoadCallback;
import com.dalmelia.plaindata.PdNodeController;
import com.dalmelia.plaindata.PdNodeControllerReadyHandler;
import com.dalmelia.plaindata.PdWebViewController;
import com.dalmelia.plaindata.PdWebViewControllerReadyHandler;
import com.dalmelia.xclinometer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferPurchasesActivity extends ApplicationPlayPurchaseActivity implements
SharedPreferences.OnSharedPreferenceChangeListener {
	private final String TAG = OfferPurchasesActivity.class.getName();
	protected PdWebViewController webViewController;
	protected PdAccessor purchasesAccessor;
	protected PdAccessor actionsAccessor;

	/**
	 * These IDs are requested from the driver in onCreate and matched in getPurchasesFromServer to
	 * pick each entry's image and order.
	 */
	static final String PRODUCT_RELATIVE_ANGLE_MODE = "fc97938e5d44f25d";
	static final String PRODUCT_CAMERA_MODE = "96b30a65d16f6c6e";
	static final String PRODUCT_CAMERA_AND_RELATIVE_ANGLE_MODE = "d82050ae0f0c4414";
	/**
	 * Long-keyed preference holding the purchase list as a JSON array string, read with "[]" as
	 * the default.
	 */
	static final long PURCHASES_JSON_KEY = -1407751230507147580L;
	/**
	 * These unlock flags are only ever set to true in this activity, never cleared.
	 */
	public static final long PREF_CLINOMETER_CAMERA_ACTIVE = -5158269590147674511L;
	public static final long PREF_CLINOMETER_RELATIVE_ANGLE_ACTIVE = -3281836563102009491L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);

		setContentView(R.layout.activity_offer_purchases);
		WebView webView = findViewById(R.id.webView);
		// The ready handlers run later, so the accessors are set only once the inner handler has
		// run.
		this.webViewController = new PdWebViewController(webView, new PdWebViewControllerReadyHandler() {			
			public void isReady(PdWebViewController webViewController) {
				Log.d(TAG, "isReady");

				webViewController.loadNodeController("ClinometerPurchasesNode.json", "PurchasesNode", new PdNodeControllerReadyHandler() {
					@Override
					public void isReady(final PdWebViewController webViewController, final PdNodeController nodeController) {
						Log.d(TAG, "nodeController ready");
						try {
							// The "[]" fallback makes a first run show an empty list instead of
							// failing to parse.
							String buffer = AndroidApplication.getPreference(PURCHASES_JSON_KEY, "[]");
							nodeController.setAccessor("purchases", new JSONArray(buffer));
							nodeController.setAccessor("actions", new JSONObject("{}"));
							OfferPurchasesActivity.this.purchasesAccessor = nodeController.getAccessor("purchases");
							OfferPurchasesActivity.this.actionsAccessor = nodeController.getAccessor("actions");
							// The handler receives the names of changed branches under the actions
							// root; each "buy" or "restore" branch in one change is handled
							// separately.
							OfferPurchasesActivity.this.actionsAccessor.onChange("", new PdAccessorChangeHandler() {
								@Override
								public void handleChanges(PdAccessor accessor, PdAccessor.Method method, String[] branches, Object[] removed) {
									for (int i = 0; i < branches.length; i++) {
										String branch = branches[i];
										if (branch.equals("buy")) {
											// The loaded buy value, taken as a string, is used as
											// the product ID to purchase.
											accessor.load(".buy", new PdAccessorLoadCallback() {
												public void loaded(PdAccessor accessor, String path, Object data) {
													Log.d(TAG, "we want to buy "+data.toString());
													OfferPurchasesActivity.this.purchase(data.toString(), new ApplicationPurchaseInterface.ApplicationPurchasedListener() {
														public void purchased(String productId) {
															if (OfferPurchasesActivity.this.actionsAccessor != null) {
																// The buy branch is removed whatever the outcome, so
																// the same request can be written again; a null
																// productId skips the refresh.
																OfferPurchasesActivity.this.actionsAccessor.remove("", "buy", null);
															}
															if (productId != null) {																
																OfferPurchasesActivity.this.getPurchasesFromServer();
															}
														}
													});
												}												
											});
										}
										else if (branch.equals("restore")) {
											// The restore value is only logged; the refresh it
											// starts clears the "restore" branch itself.
											accessor.load(".restore", new PdAccessorLoadCallback() {
												public void loaded(PdAccessor accessor, String path, Object data) {
													Log.d(TAG, "we want to restore "+data.toString());
													OfferPurchasesActivity.this.getPurchasesFromServer();
												}												
											});
										}
									}					
								}								
							});		

						}
						catch (JSONException jsone) {
							Log.e(TAG, jsone.getMessage(), jsone);
						}
						nodeController.start();
					}
				});
			}
		});

		// This runs without waiting for the web view, so either side may become ready first; the
		// stored JSON connects the two.
		String productIds[] = new String[] {PRODUCT_CAMERA_MODE, PRODUCT_RELATIVE_ANGLE_MODE, PRODUCT_CAMERA_AND_RELATIVE_ANGLE_MODE};
		setup(getApplicationContext(), productIds, new ApplicationPurchaseInterface.ApplicationPurchasedStatus() {
			public void purchaseDriverReady(boolean isReady) {
				// we can ask the server for the purchases
				if (isReady) {
					OfferPurchasesActivity.this.getPurchasesFromServer();
				}
			}
		});
	}


	public void onDestroy() {
		super.onDestroy();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Replaces the whole purchases tree with the stored JSON; does nothing before the node
	 * controller is ready.
	 */
	private void updatePurchases() {
		String buffer = AndroidApplication.getPreference(PURCHASES_JSON_KEY, "[]");
		if (this.purchasesAccessor != null) {
			try {
				this.purchasesAccessor.store("", new JSONArray(buffer));
			}
			catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}		
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("ec76a9b6e5809ec4")) {
			updatePurchases();
		}
	}


	private void getPurchasesFromServer() {
		// This is the driver's listener with a purchase array, not the private no-argument
		// updatePurchases.
		updatePurchases(new ApplicationPurchaseInterface.ApplicationPurchasesListener() {
			public void updatePurchases(ApplicationPurchaseInterface.ApplicationPurchaseInfo[] purchases) {
				if (OfferPurchasesActivity.this.actionsAccessor != null) {
					// The restore branch is cleared as soon as any result arrives, even a null
					// one.
					OfferPurchasesActivity.this.actionsAccessor.remove("", "restore", null);
				}
				// A null result leaves the stored list and the unlock flags unchanged.
				if (purchases != null) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < purchases.length; i++) {
						ApplicationPurchaseInterface.ApplicationPurchaseInfo pi = purchases[i];
						try {
							if (pi != null) {
								Log.d(TAG, pi.title + " " + pi.priceTag);
								JSONObject jpi = new JSONObject();
								jpi.put("productId", pi.productId);
								String title = pi.title;
								// The test uses "> 0", so text before the first bar is kept only
								// when the bar is not at the start: "Camera|X" becomes "Camera",
								// while "|X" stays as it is.
								if (title.indexOf('|') > 0) {
									title = title.substring(0, title.indexOf('|'));
								}
								jpi.put("title", title);
								// Combines description and price, e.g. "Measure slopes" and
								// "$0.99" give "Measure slopes - $0.99".
								jpi.put("subtitle", pi.description + " - " + pi.priceTag);
								if (pi.productId.equals(PRODUCT_CAMERA_MODE)) {
									jpi.put("image", "ClinometerPurchasesNode/camera_mode.png");
									// Orders 1 to 3 are fixed per known product; an unknown
									// product still gets an entry, with no image and no order.
									jpi.put("order", 1);
									if (pi.purchased) {
										AndroidApplication.setPreference(PREF_CLINOMETER_CAMERA_ACTIVE, true);
									}
								}
								else if (pi.productId.equals(PRODUCT_RELATIVE_ANGLE_MODE)) {
									jpi.put("image", "ClinometerPurchasesNode/relative_angle.png");
									jpi.put("order", 2);
									if (pi.purchased) {
										AndroidApplication.setPreference(PREF_CLINOMETER_RELATIVE_ANGLE_ACTIVE, true);
									}
								}
								else if (pi.productId.equals(PRODUCT_CAMERA_AND_RELATIVE_ANGLE_MODE)) {
									jpi.put("image", "ClinometerPurchasesNode/camera_and_relative_mode.png");
									jpi.put("order", 3);
									// The bundle product sets both unlock flags.
									if (pi.purchased) {
										AndroidApplication.setPreference(PREF_CLINOMETER_RELATIVE_ANGLE_ACTIVE, true);
										AndroidApplication.setPreference(PREF_CLINOMETER_CAMERA_ACTIVE, true);
									}
								}
								// The "purchased" field is written only when true, so its absence
								// means not owned.
								if (pi.purchased) {
									jpi.put("purchased", 1);
								}
								array.put(jpi);
							}
						}
						catch (JSONException jsone) {
							Log.e(TAG, jsone.getMessage(), jsone);
						}
					}
					// set the new array as the purchases list
					AndroidApplication.setPreference(PURCHASES_JSON_KEY, array.toString());
				} 
			}
		});
	}	

}
