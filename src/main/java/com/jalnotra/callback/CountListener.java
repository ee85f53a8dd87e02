/*
 * Callback interface that receives an integer count through its single method.
 */
package com.jalnotra.callback;

public interface CountListener {
	public void onCountChanged(int count);
}
