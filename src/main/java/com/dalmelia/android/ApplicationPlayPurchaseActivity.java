/*
 * Implements the purchase interface on top of BillingService: setup connects and reports whether
 * the store is ready, purchase reports the bought id or null, and updatePurchases builds one info
 * record per product id given to setup.
 */
package com.dalmelia.android;

import android.content.Context;

import com.android.vending.billing.BillingService;

public class ApplicationPlayPurchaseActivity extends ApplicationActivity implements ApplicationPurchaseInterface {
	BillingService billingService = new BillingService();
	String[] productIds;

	/**
	 * setup must run before updatePurchases, which reads productIds.
	 */
	public void setup(Context context, String[] productIds, ApplicationPurchasedStatus status) {
		this.productIds = productIds;
		status.purchaseDriverReady(billingService.connect());
	}

	public void purchase(String productId, ApplicationPurchasedListener listener) {
		// A failed buy reports null, not the id.
		listener.purchased(billingService.buy(productId) ? productId : null);
	}

	public void updatePurchases(ApplicationPurchasesListener listener) {
		// The array matches productIds by index; an id with no store details leaves a null entry,
		// so listeners must allow nulls.
		ApplicationPurchaseInfo[] purchases = new ApplicationPurchaseInfo[productIds.length];
		for (int i = 0; i < productIds.length; i++) {
			String[] details = billingService.getDetails(productIds[i]);
			if (details != null) {
				ApplicationPurchaseInfo info = purchases[i] = new ApplicationPurchaseInfo();
				info.productId = details[0];
				info.title = details[1];
				info.description = details[2];
				info.priceTag = details[3];
				info.purchased = billingService.isOwned(productIds[i]);
			}
		}
		listener.updatePurchases(purchases);
	}
}
