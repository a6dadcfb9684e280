package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;

/**
 * Base of the beans that carry a cacheKey, and Serializable for all of them.
 */
public class CacheBean implements Serializable {

	private String cacheKey;

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

}
