/*
 * Collects ad-request parameters as strings under short query keys in a TreeMap, so keys() yields
 * them in sorted order. Typed setters convert their argument with String.valueOf, turning null
 * into an empty string. Getters return the stored text, or an empty string when the key was never
 * set. Only this class's setters can write, since put is private.
 */
package com.jalnotra.obj;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * 
 * @ClassName: AdRequest 
 * @description 广告请求参数，按请求串中的键保存
 */
public class AdRequest {
	/** 参数表，键即请求串中的键 */
	private TreeMap params = new TreeMap();

	private void put(String key, Object value) {
		// A null value is stored as "", so the key still appears in keys() even though get cannot
		// tell it from an absent key.
		params.put(key, value == null ? "" : String.valueOf(value));
	}

	private Object get(String key) {
		Object value = params.get(key);
		// Never returns null: absent keys read as "".
		return value == null ? "" : value;
	}

	/** 参数键 */
	public final Iterator keys() {
		// Iterates the live key set in ascending string order, e.g. aid, an, as, bi; changing
		// params during iteration throws ConcurrentModificationException.
		return params.keySet().iterator();
	}

	public final String getValue(String key) {
		// The cast holds because put stores only strings and get substitutes "" for missing keys.
		return (String) get(key);
	}

	/**
	 * Each setter replaces any earlier value under its key.
	 */
	public final void setAppId(String v) { put("aid", v); }
	public final Object getAppId() { return get("aid"); }
	public final void setAppName(Object v) { put("an", v); }
	public final Object getAppName() { return get("an"); }
	/**
	 * Numbers are stored as decimal text: setBusinessId(1) stores "1".
	 */
	public final void setBusinessId(int v) { put("bi", Integer.valueOf(v)); }
	public final Object getBusinessId() { return get("bi"); }
	public final void setSdkVersion(Object v) { put("sv", v); }
	public final Object getSdkVersion() { return get("sv"); }
	public final void setClientVersion(int v) { put("cv", Integer.valueOf(v)); }
	public final Object getClientVersion() { return get("cv"); }
	public final void setSystemVersion(int v) { put("sy", Integer.valueOf(v)); }
	public final Object getSystemVersion() { return get("sy"); }
	public final void setStatus(int v) { put("st", Integer.valueOf(v)); }
	public final Object getStatus() { return get("st"); }
	public final void setAdSize(String v) { put("as", v); }
	public final Object getAdSize() { return get("as"); }
	public final void setAdCount(Object v) { put("ac", v); }
	public final Object getAdCount() { return get("ac"); }
	public final void setTimeMode(int v) { put("tm", Integer.valueOf(v)); }
	public final Object getTimeMode() { return get("tm"); }
	public final void setSessionId(int v) { put("se", Integer.valueOf(v)); }
	public final Object getSessionId() { return get("se"); }
	public final void setTime(String v) { put("ti", v); }
	public final Object getTime() { return get("ti"); }
	public final Object getUuid() { return get("ud"); }
	public final Object getToken() { return get("to"); }
	public final Object getRequestId() { return get("re"); }
	public final void setRootFlag(Object v) { put("ro", v); }
	public final Object getRootFlag() { return get("ro"); }
	public final Object getDeviceType() { return get("dt"); }
	public final Object getDbVersion() { return get("db"); }
	public final Object getLatitude() { return get("lat"); }
	public final Object getLongitude() { return get("lon"); }
	public final Object getNetType() { return get("nt"); }
	/**
	 * setSource(null) stores "", which getSource returns as is.
	 */
	public final void setSource(Integer v) { put("src", v); }
	public final Object getSource() { return get("src"); }
	public final void setDuration(String v) { put("du", v); }
	public final Object getDuration() { return get("du"); }
	public final void setDeviceGrade(Object v) { put("gd", v); }
	public final Object getDeviceGrade() { return get("gd"); }
	public final void setUserAgent(String v) { put("ua", v); }
	public final Object getUserAgent() { return get("ua"); }
	public final Object getAndroidId() { return get("andid"); }
	public final void setHtml5Flag(int v) { put("html5", Integer.valueOf(v)); }
	public final Object getHtml5Flag() { return get("html5"); }
	public final Object getDeny() { return get("deny"); }
	public final Object getBlacklist() { return get("blac"); }
	public final void setCid(String v) { put("cid", v); }
	public final Object getCid() { return get("cid"); }
	public final Object getOverlay() { return get("ov"); }
	public final Object getMac() { return get("mc"); }
	public final void setPackageName(String v) { put("pn", v); }
	public final void setAppVersion(Object v) { put("avn", v); }
	public final void setDeviceModel(Object v) { put("dm", v); }
	public final void setPrimaryDeviceId(String v) { put("imei", v); }
	public final void setSecondaryDeviceId(String v) { put("imsi", v); }
	public final void setAdWidth(int v) { put("aw", Integer.valueOf(v)); }
	public final void setAdHeight(int v) { put("ah", Integer.valueOf(v)); }
	public final void setResolution(String v) { put("sr", v); }
	public final void setSign(String v) { put("sign", v); }
	public final void setCarrier(Object v) { put("ca", v); }
	/**
	 * Density uses Double's text form, so 2.0 is stored as "2.0" and 1.5 as "1.5".
	 */
	public final void setDensity(double v) { put("den", Double.valueOf(v)); }
	public final void setDeviceId(Object v) { put("did", v); }
	public final void setRequestType(int v) { put("rt", Integer.valueOf(v)); }
	public final void setVersion(int v) { put("ver", Integer.valueOf(v)); }
	public final void setPlatform(int v) { put("pf", Integer.valueOf(v)); }
	public final void setPosition(int v) { put("pos", Integer.valueOf(v)); }
	public final void setTestMode(int v) { put("test", Integer.valueOf(v)); }
	/**
	 * Only the exact text "1" yields 1: setTestMode(2) stores "2" and reads back 0, and an unset
	 * key reads "" and gives 0.
	 */
	public final Integer getTestMode() { return Integer.valueOf("1".equals(get("test")) ? 1 : 0); }
}
