/*
 * Shows a documentation web page inside a plain FrameLayout. One WebView, kept in a static field
 * and built on the application context, is loaded once with device details in the query string and
 * reused by later instances. Each instance attaches it in onResume and detaches it in onPause, so
 * it has only one parent at a time.
 */
package com.dalmelia.clinometer.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dalmelia.android.AndroidApplication;
import com.dalmelia.android.ApplicationActivity;

public class DocumentationActivity extends ApplicationActivity {
	public final String TAG = DocumentationActivity.class.getName();
	FrameLayout frameLayout;

	static WebView webview = null;    
			
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		frameLayout = new FrameLayout(this);

		// Must come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		setContentView(frameLayout);
		// Only the first creation loads the page; later instances keep its current page and
		// history.
		if (DocumentationActivity.webview == null) {
			DocumentationActivity.webview = new WebView(getApplicationContext());

			webview.getSettings().setJavaScriptEnabled(true); 
			webview.setWebViewClient(new Callback());
			
			webview.loadUrl("http://www.docs-host.example/clinometer/?app=bc5cb25871d8d213&id="
					+ AndroidApplication.getId() +"&cpu="+ AndroidApplication.getCpu()+"&os=Android OS " 
					+ Build.VERSION.RELEASE 
					+ "&store=play"
					+ "&model="
					+ Build.MODEL + " ("
					+ Build.DEVICE + ")");    
		}


	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		frameLayout.addView(DocumentationActivity.webview);
	}

	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		// Detaching here lets the next instance's addView succeed, since a view that still has a
		// parent cannot be added.
		frameLayout.removeView(DocumentationActivity.webview);
	}

	// keeps followed links inside the web view
	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading in the same view keeps followed links out of an
			// external browser.
			view.loadUrl(url);
			return true;
		}
	}
}
