/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.galribex.util;

import android.util.Log;

public class AdLog {
	public static void log(String msg) {
		Log.d("galribex", msg);
	}
}
