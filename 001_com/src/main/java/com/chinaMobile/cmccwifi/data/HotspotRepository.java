package com.chinamobile.cmccwifi.data;

import com.chinamobile.cmccwifi.datamodule.HotInfoModule;

import java.util.Set;

/**
 * The hotspots whose details the user has opened, kept in the HotspotStore by name and
 * coordinates.
 */
public class HotspotRepository {
	private static final String KEY_VIEWED = "viewed_hotspots";
	private final HotspotStore store;

	public HotspotRepository(HotspotStore store) {
		this.store = store;
	}

	static String keyOf(HotInfoModule info) {
		return info.getName() + "@" + info.getLongitude() + "," + info.getLatitude();
	}

	/**
	 * Writes only when the key is new, so viewing a hotspot again costs no disk write.
	 */
	public void addViewed(HotInfoModule info) {
		Set<String> viewed = store.getSet(KEY_VIEWED);
		if (viewed.add(keyOf(info))) {
			store.putSet(KEY_VIEWED, viewed);
		}
	}

	public boolean isViewed(HotInfoModule info) {
		return store.getSet(KEY_VIEWED).contains(keyOf(info));
	}
}
