/*
 * Cell-location pair whose equality tolerates small differences in cell id.
 */
package com.chinamobile.cmccwifi.datamodule;

/**
 * Class to represent a LAC and CI pair, used for comparison of location.
 */
public class LocationModule {
	public String lac;
	public String cid;

	public LocationModule() {
	}

	public LocationModule(String l, String c) {
		lac = l;
		cid = c;
	}

	public String getLac() {
		return lac;
	}

	public void setLac(String lac) {
		this.lac = lac;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj || !(obj instanceof LocationModule)) return false;
		LocationModule other = (LocationModule) obj;
		// A null lac on either side makes the result false.
		if (null == other.getLac() || !other.getLac().equals(lac)) return false;
		String otherCid = other.getCid();
		if (null == otherCid || null == cid) return false;
		// Both cids must parse as integers, or a NumberFormatException is thrown. Ids up to 10
		// apart count as equal, so 100 matches 110 but not 111.
		int c1 = Integer.valueOf(cid);
		int c2 = Integer.valueOf(otherCid);
		if (c1 != c2) {
			if (c1 - 10 > c2) return false;
			if (c2 > c1 + 10) return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "[" + lac + ", " + cid + "]";
	}
}
