/*
 * Callback interface for a load that delivers an untyped list, reports an integer code, or fails
 * with a text reason.
 */
package com.jalnotra.callback;

import java.util.List;

public interface ResultListener {
	public void onLoaded(List list);
	public void onCode(int code);
	public void onFailed(String reason);
}
