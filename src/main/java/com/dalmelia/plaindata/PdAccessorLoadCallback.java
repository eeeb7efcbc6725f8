/*
 * Receives the value that PdAccessor.load found at a path.
 */
package com.dalmelia.plaindata;

public interface PdAccessorLoadCallback {
	void loaded(PdAccessor accessor, String path, Object data);
}
