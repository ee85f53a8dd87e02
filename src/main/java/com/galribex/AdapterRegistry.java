/*
 * Maps string keys to adapter classes; adding an existing key replaces its class, and get returns
 * null for an unknown key.
 */
package com.galribex;

import java.util.HashMap;

/**
 * 
 * @ClassName: AdapterRegistry 
 * @description 适配器登记表："<平台类型>_native" → 适配器类
 */
public class AdapterRegistry {
	private HashMap adapters = new HashMap();

	public void add(String key, Class adapterClass) {
		adapters.put(key, adapterClass);
	}

	public Class get(String key) {
		return (Class) adapters.get(key);
	}
}
