/*
 * Callback for changes at or below a path registered through PdAccessor.onChange.
 */
package com.dalmelia.plaindata;

public interface PdAccessorChangeHandler {
	void handleChanges(PdAccessor accessor, PdAccessor.Method method, String[] branches, Object[] removed);
}
