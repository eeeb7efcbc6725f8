/*
 * Receives a node controller once PdWebViewController has read its description.
 */
package com.dalmelia.plaindata;

public interface PdNodeControllerReadyHandler {
	void isReady(PdWebViewController webViewController, PdNodeController nodeController);
}
