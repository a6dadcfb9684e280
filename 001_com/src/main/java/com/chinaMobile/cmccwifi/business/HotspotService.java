package com.chinamobile.cmccwifi.business;

import com.chinamobile.cmccwifi.data.HotspotRepository;
import com.chinamobile.cmccwifi.datamodule.HotInfoModule;

/**
 * Hotspot rules of the hotspot list: a hotspot is marked seen once its details were shown.
 */
public class HotspotService {
	private final HotspotRepository repository;

	public HotspotService(HotspotRepository repository) {
		this.repository = repository;
	}

	/** Marks the hotspot as seen; returns whether it was seen before. */
	public boolean onDetailShown(HotInfoModule info) {
		// The first call stores the hotspot and returns false. Later calls return true and write
		// nothing.
		boolean seen = repository.isViewed(info);
		if (!seen) {
			repository.addViewed(info);
		}
		return seen;
	}
}
