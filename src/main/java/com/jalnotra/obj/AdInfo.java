/*
 * Holds one ad as a map from response keys to string values. put converts any value to its string
 * form, text getters return the stored string, and number getters parse it with 0 as the fallback.
 * createTime records when the object was built, and AdUtils.isAdValid measures its 20-minute
 * window from it.
 */
package com.jalnotra.obj;

import java.util.HashMap;

/**
 * 
 * @ClassName: AdInfo 
 * @description 广告信息，按服务器应答中的键保存
 */
public class AdInfo {
	/** 应答中的字段 */
	private HashMap values = new HashMap();
	/** 广告接收时间 */
	private long createTime = System.currentTimeMillis();

	public final void put(String key, Object value) {
		// Null stays null rather than becoming the text "null"; Integer 320 is stored as "320".
		values.put(key, value == null ? null : String.valueOf(value));
	}

	private String text(String key) {
		return (String) values.get(key);
	}

	private Integer number(String key) {
		try {
			// The value is trimmed, so " 42 " gives 42; a missing key, "3.5" or "12a" all give 0,
			// so 0 can also mean absent or malformed.
			return Integer.valueOf(text(key).trim());
		} catch (Exception e) {
			return Integer.valueOf(0);
		}
	}

	/**
	 * createTime is fixed at construction, so an ad's age counts from when this object was made,
	 * not from any time in the response.
	 */
	public final long getCreateTime() { return createTime; }
	public final String getId() { return text("id"); }
	/**
	 * Integer-returning getters never return null, since a failed parse yields 0.
	 */
	public final Integer getAdType() { return number("adType"); }
	public final int getLayoutType() { return number("layoutType").intValue(); }
	public final int getTemplateType() { return number("templateType").intValue(); }
	public final void setTemplateType(int v) { put("templateType", Integer.valueOf(v)); }
	public final int template() { return number("template").intValue(); }
	public final int positionIndex() { return number("positionIndex").intValue(); }
	public final int adIndex() { return number("adIndex").intValue(); }
	public final int clickAction() { return number("clickAction").intValue(); }
	public final int showDelay() { return number("showDelay").intValue(); }
	public final int closeDelay() { return number("closeDelay").intValue(); }
	public final Integer getAdSource() { return number("adSource"); }
	public final Integer getActionType() { return number("actionType"); }
	public final String getActionUrl() { return text("actionUrl"); }
	public final int getTargetType() { return number("targetType").intValue(); }
	public final String getTargetValue() { return text("targetValue"); }
	public final int getIconType() { return number("iconType").intValue(); }
	/**
	 * Some getter names differ from their keys: getAdTitle reads title, getAdSubTitle reads
	 * subTitle and getHtmlContent reads html.
	 */
	public final String getAdTitle() { return text("title"); }
	public final String getAdSubTitle() { return text("subTitle"); }
	public final String getAdText() { return text("text"); }
	public final String getHtmlContent() { return text("html"); }
	public final String getClickUrl() { return text("clickUrl"); }
	public final String getClickArea() { return text("clickArea"); }
	public final String getBaseUrl() { return text("baseUrl"); }
	public final String getImageUrls() { return text("imageUrls"); }
	public final String getImageUrl() { return text("imageUrl"); }
	public final String getImageName() { return text("imageName"); }
	public final String getBannerUrl() { return text("bannerUrl"); }
	public final String getTitleColor() { return text("titleColor"); }
	public final String getSubtitleColor() { return text("subtitleColor"); }
	public final String getBgColor() { return text("bgColor"); }
	public final String getBehaveColor() { return text("behaveColor"); }
	public final String textColor() { return text("textColor"); }
	public final String textBgColor() { return text("textBgColor"); }
	public final Integer getWidth() { return number("width"); }
	/**
	 * Setters store numbers as text, so setWidth(320) followed by getWidth() gives 320 through the
	 * same parse.
	 */
	public final void setWidth(int v) { put("width", Integer.valueOf(v)); }
	public final Integer getHeight() { return number("height"); }
	public final void setHeight(int v) { put("height", Integer.valueOf(v)); }
	public final int originalWidth() { return number("originalWidth").intValue(); }
	public final int originalHeight() { return number("originalHeight").intValue(); }
	public final void setHitWidth(int v) { put("hitWidth", Integer.valueOf(v)); }
	public final void setHitHeight(int v) { put("hitHeight", Integer.valueOf(v)); }
	public final void setDownX(Integer v) { put("downX", v); }
	public final void setDownY(Integer v) { put("downY", v); }
	/**
	 * setUpX(null) stores null, so getUpX() then returns 0.
	 */
	public final void setUpX(Integer v) { put("upX", v); }
	public final Integer getUpX() { return number("upX"); }
	public final void setUpY(Integer v) { put("upY", v); }
	public final Integer getUpY() { return number("upY"); }
	public final void setTouchX(Integer v) { put("touchX", v); }
	public final void setTouchY(Integer v) { put("touchY", v); }
	public final void setClickX(Integer v) { put("clickX", v); }
	public final void setClickY(Integer v) { put("clickY", v); }
}
