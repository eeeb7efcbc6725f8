/*
 * One node of data shared with the page: it owns the node's JSON data, the description read from
 * assets and one PdAccessor per top-level name. Accessors must be set before start, which sends
 * the page the name, the description and the current data.
 */
package com.dalmelia.plaindata;

import java.util.*;

import org.json.*;

public class PdNodeController {
	final PdWebViewController webViewController;
	final String name;
	final Object description;
	final Map<String, PdAccessor> accessors = new HashMap<>();
	final JSONObject data = new JSONObject();

	PdNodeController(PdWebViewController webViewController, String name, Object description) {
		this.webViewController = webViewController;
		this.name = name;
		this.description = description;
	}

	/**
	 * Setting a name again replaces its value and its accessor, and drops that accessor's
	 * handlers.
	 */
	public void setAccessor(String name, Object value) throws JSONException {
		data.put(name, value);
		accessors.put(name, new PdAccessor(this, name));
	}

	public PdAccessor getAccessor(String name) {
		return accessors.get(name);
	}

	public void start() {
		webViewController.call("start", name, description, data);
	}
}
