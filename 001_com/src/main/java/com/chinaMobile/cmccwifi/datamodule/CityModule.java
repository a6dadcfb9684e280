package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

public class CityModule implements Serializable, Comparable<CityModule> {

	public CityModule() {
	}

	/** A letter heading of the city list: only the name is set. */
	public CityModule(String cityName) {
		// A heading has pid, cid and pinyin unset, so it sorts before every city with pinyin.
		this.cityName = cityName;
	}

	public CityModule(int cid, int pid, String cityName, String pinyin) {
		this.cid = cid;
		this.pid = pid;
		this.cityName = cityName;
		this.pinyin = pinyin;
	}

	private int cid;
	private String cityName;
	private String isDefault;
	private int pid;
	private String pinyin;

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/** Orders cities by their pinyin, ignoring case; a city without pinyin comes first. */
	@Override
	public int compareTo(CityModule another) {
		String mine = pinyin == null ? "" : pinyin;
		String other = another.pinyin == null ? "" : another.pinyin;
		return mine.compareToIgnoreCase(other);
	}

	/** The name, as the city lists and the located-city label show it. */
	@Override
	public String toString() {
		return cityName;
	}

	/** Two entries are the same city when their names are: a search by name finds the city. */
	@Override
	public boolean equals(Object o) {
		return o instanceof CityModule && (cityName == null ? ((CityModule) o).cityName == null
				: cityName.equals(((CityModule) o).cityName));
	}

	@Override
	public int hashCode() {
		// A null name hashes to 0, matching equals, where two null names are equal.
		return cityName == null ? 0 : cityName.hashCode();
	}

}
