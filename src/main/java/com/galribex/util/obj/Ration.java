package com.galribex.util.obj;

/**
 * 
 * @ClassName: Ration 
 * @description 一个广告平台的配置：平台类型、平台的两个key、所属的应用key
 */
public class Ration {
	/**
	 * type selects the adapter through the "<type>_native" key. key and key2 are empty strings
	 * when the server omits them.
	 */
	public int type;
	public String key;
	public String key2;
	/**
	 * The app key the rations were fetched for.
	 */
	public String adKey;
}
