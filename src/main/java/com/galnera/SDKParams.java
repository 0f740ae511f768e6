/*
 * Read-only lookup over a map of SDK settings; a key that is not in the map gives null.
 */
package com.galnera;

import java.util.HashMap;

public class SDKParams {
	private HashMap<String, String> configs;

	public SDKParams(HashMap<String, String> configs) {
		this.configs = configs;
	}

	public String getString(String key) {
		return configs.get(key);
	}
}
