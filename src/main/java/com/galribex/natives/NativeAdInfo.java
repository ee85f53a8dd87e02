/*
 * Plain holder for one native ad: the platform entry it came from, the platform's own ad object,
 * its text and image addresses, and the pixel sizes of the image and icon. It only stores and
 * returns values, and each field is null or zero until set.
 */
package com.galribex.natives;

import com.galribex.util.obj.Ration;

/**
 * 
 * @ClassName: NativeAdInfo 
 * @description 原生广告
 */
public class NativeAdInfo {
	/**
	 * The entry that supplied this ad. The native manager compares entries by reference when it
	 * decides whether to forward a download status.
	 */
	private Ration ration;
	/**
	 * Untyped, so code that reads it must already know which platform's class it holds.
	 */
	private Object origin;
	private String id;
	private String title;
	private String description;
	private String iconUrl;
	private String imageUrl;
	private int imageWidth;
	private int imageHeight;
	private int iconWidth;
	private int iconHeight;

	public Ration getRation() { return ration; }
	public void setRation(Ration ration) { this.ration = ration; }
	public Object getOrigin() { return origin; }
	public void setOrigin(Object origin) { this.origin = origin; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public int getImageWidth() { return imageWidth; }
	public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
	public int getImageHeight() { return imageHeight; }
	public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
	public int getIconWidth() { return iconWidth; }
	public void setIconWidth(int iconWidth) { this.iconWidth = iconWidth; }
	public int getIconHeight() { return iconHeight; }
	public void setIconHeight(int iconHeight) { this.iconHeight = iconHeight; }
}
