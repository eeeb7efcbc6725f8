/* Stand-in for Google Play's in-app billing, not on Maven Central: the store's catalogue; nothing is owned or sold here. */
package com.android.vending.billing;

import java.util.*;

public class BillingService {
	public static final Set<String> owned = new HashSet<>(); // only a test adds to it
	static final String[][] catalogue = {
		{"96b30a65d16f6c6e", "Camera mode|Clinometer", "Angles over the camera", "$1.99"},
		{"fc97938e5d44f25d", "Relative angle|Clinometer", "Angles from a zero", "$0.99"},
		{"d82050ae0f0c4414", "Camera and relative angle|Clinometer", "Both", "$2.49"}};

	public boolean connect() {
		return true;
	}

	public String[] getDetails(String productId) {
		for (String[] product : catalogue) {
			if (product[0].equals(productId)) {
				return product;
			}
		}
		return null;
	}

	public boolean isOwned(String productId) {
		return owned.contains(productId);
	}

	public boolean buy(String productId) {
		return false;
	}
}
