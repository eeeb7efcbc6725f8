/*
 * Called each time the plaindata page finishes loading in the WebView.
 */
package com.dalmelia.plaindata;

public interface PdWebViewControllerReadyHandler {
	void isReady(PdWebViewController webViewController);
}
