/*
 * Reads and writes one named branch, data[name], of its node's JSON data and keeps it in step with
 * the page. store and remove change the local copy first, then send the change to the page through
 * the node's WebView controller. changed applies a change that comes from the page, then tells
 * every handler registered at the changed path or above it.
 */
package com.dalmelia.plaindata;

import java.util.*;

import org.json.*;

/** A data tree of a node; a path is "" for its root, ".a.b" below. */
public class PdAccessor {
	public enum Method {
		STORE, REMOVE
	}

	final PdNodeController nodeController;
	final String name;
	/**
	 * Handlers are told in the order they were added; adding the same handler again replaces its
	 * path.
	 */
	final Map<PdAccessorChangeHandler, String> handlers = new LinkedHashMap<>();

	PdAccessor(PdNodeController nodeController, String name) {
		this.nodeController = nodeController;
		this.name = name;
	}

	public void onChange(String path, PdAccessorChangeHandler handler) {
		handlers.put(handler, path);
	}

	/**
	 * A path with no value gives no callback.
	 */
	public void load(String path, PdAccessorLoadCallback callback) {
		Object value = get(path);
		if (value != null) {
			callback.loaded(this, path, value);
		}
	}

	public void store(String path, Object value) throws JSONException {
		put(path, value);
		nodeController.webViewController.call("change", name, "STORE", path, null, value);
	}

	/**
	 * path must hold a JSON object; it loses the key locally before the page is told.
	 */
	public void remove(String path, String key, PdAccessorLoadCallback callback) {
		((JSONObject) get(path)).remove(key);
		nodeController.webViewController.call("change", name, "REMOVE", path, key, null);
	}

	/** a change by the page, told to the handlers on its path or above it */
	void changed(Method method, String path, String key, Object value) throws JSONException {
		String changed = key == null ? path : path + "." + key;
		// The old value at the changed path is read before it is overwritten and is what handlers
		// get as removed.
		Object[] removed = {get(changed)};
		if (key == null) {
			put(path, value);
		} else {
			((JSONObject) get(path)).remove(key);
		}
		for (Map.Entry<PdAccessorChangeHandler, String> handler : handlers.entrySet()) {
			// The trailing dots keep siblings apart: ".ab." doesn't start with ".a.", so a handler
			// on ".a" skips a change at ".ab", while a handler on "" sees every change.
			if ((changed + ".").startsWith(handler.getValue() + ".")) {
				// For a change at ".a.b" and a handler on ".a", the rest ".b" splits into {"",
				// "b"}, so branches is {"b"}; a change at the handler's own path gives empty
				// branches.
				String[] below = changed.substring(handler.getValue().length()).split("\\.");
				handler.getKey().handleChanges(this, method, below.length > 1 ? new String[] {below[1]} : new String[0], removed);
			}
		}
	}

	void put(String path, Object value) throws JSONException {
		int dot = path.lastIndexOf('.');
		// The path "" has no dot and replaces the whole branch under name; for ".a" the last dot
		// is at 0, so parent is the branch root and the key is "a".
		JSONObject parent = dot < 0 ? nodeController.data : (JSONObject) get(path.substring(0, dot));
		parent.put(dot < 0 ? name : path.substring(dot + 1), value);
	}

	Object get(String path) {
		Object node = nodeController.data;
		// For accessor "actions" and path ".a.b" the keys are actions, a and b; a missing key or a
		// non-object on the way gives null.
		for (String key : (name + path).split("\\.")) {
			node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
		}
		return node;
	}
}
