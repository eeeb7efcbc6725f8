/*
 * Declares a store driver that is set up with product ids, buys one product and lists products,
 * and answers each of these through a callback; ApplicationPurchaseInfo carries one product's
 * store text, its price tag and whether it is owned.
 */
package com.dalmelia.android;

import android.content.Context;

public interface ApplicationPurchaseInterface {
	interface ApplicationPurchasedListener {
		void purchased(String productId);
	}

	interface ApplicationPurchasedStatus {
		void purchaseDriverReady(boolean isReady);
	}

	interface ApplicationPurchasesListener {
		void updatePurchases(ApplicationPurchaseInfo[] purchases);
	}

	class ApplicationPurchaseInfo {
		public String productId, title, description, priceTag;
		public boolean purchased;
	}

	void setup(Context context, String[] productIds, ApplicationPurchasedStatus status);

	void purchase(String productId, ApplicationPurchasedListener listener);

	void updatePurchases(ApplicationPurchasesListener listener);
}
