/*
 * Bridges Java and the plaindata page shown in a WebView. The constructor loads the page and
 * exposes this object to it, loadNodeController reads a node description from an asset JSON file,
 * call runs a function on the page's pd object, and change receives edits made by the page. A node
 * must be loaded, and its accessors set, before the page reports changes to it.
 */
package com.dalmelia.plaindata;

import java.util.*;

import org.json.*;

import android.util.Log;
import android.webkit.*;

public class PdWebViewController {
	final WebView webView;
	final Map<String, PdNodeController> nodeControllers = new HashMap<>();

	public PdWebViewController(WebView webView, final PdWebViewControllerReadyHandler readyHandler) {
		this.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "plaindata");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				readyHandler.isReady(PdWebViewController.this);
			}
		});
		webView.loadUrl("file:///android_asset/plaindata.html");
	}

	public void loadNodeController(String assetFile, String nodeName, PdNodeControllerReadyHandler readyHandler) {
		try (Scanner scanner = new Scanner(webView.getContext().getAssets().open(assetFile))) {
			// The \A delimiter makes the whole asset a single token.
			String json = scanner.useDelimiter("\\A").next();
			PdNodeController nodeController = new PdNodeController(this, nodeName, new JSONObject(json).get(nodeName));
			nodeControllers.put(nodeName, nodeController);
			readyHandler.isReady(this, nodeController);
		} catch (java.io.IOException | JSONException e) {
			// On a read or parse failure the error is only logged, and the ready handler is never
			// called.
			Log.e("plaindata", e.getMessage(), e);
		}
	}

	void call(String function, Object... arguments) {
		// For example, call("change", "actions", "REMOVE", "", "buy", null) runs
		// pd.change.apply(pd, ["actions","REMOVE","","buy",null]).
		webView.evaluateJavascript("pd." + function + ".apply(pd, " + new JSONArray(Arrays.asList(arguments)) + ")", null);
	}

	@JavascriptInterface
	public void change(String node, String accessor, String method, String path, String key, String value) {
		// Bridge calls arrive off the UI thread, so the change is posted to run on the WebView's
		// thread, where the data and handlers are used.
		webView.post(() -> {
			try {
				// value is JSON text, so "2" becomes the number 2; a null value, as for REMOVE,
				// stays null.
				nodeControllers.get(node).getAccessor(accessor).changed(PdAccessor.Method.valueOf(method), path, key,
						value == null ? null : new JSONTokener(value).nextValue());
			} catch (JSONException e) {
				Log.e("plaindata", e.getMessage(), e);
			}
		});
	}
}
