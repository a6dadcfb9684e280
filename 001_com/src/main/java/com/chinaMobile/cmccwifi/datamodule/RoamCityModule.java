package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

public class RoamCityModule implements Serializable, Comparable<RoamCityModule> {

	public RoamCityModule() {
	}

	/** A heading or an "all cities" entry: only the name is set. */
	public RoamCityModule(String cityName) {
		this.cityName = cityName;
	}

	public RoamCityModule(String countryCode, String cityName, String provinceCode) {
		this.countryCode = countryCode;
		this.cityName = cityName;
		this.provinceCode = provinceCode;
	}

	private String cityName;
	private String countryCode;
	private String provinceCode;
	private String pinyin;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	/** The spelling the city list sorts and groups by: the pinyin, else the (latin) city name. */
	public String getPinyin() {
		return pinyin != null ? pinyin : cityName;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/** Orders cities by getPinyin(), ignoring case; one without any comes first. */
	@Override
	public int compareTo(RoamCityModule another) {
		String mine = getPinyin() == null ? "" : getPinyin();
		String other = another.getPinyin() == null ? "" : another.getPinyin();
		return mine.compareToIgnoreCase(other);
	}

}
