package com.chinamobile.cmccwifi.datamodule;

import com.chinamobile.cmccwifi.utils.PinyinUtils;

import java.io.Serializable;

public class RoamCityModule implements Serializable, Comparable<RoamCityModule> {

	public RoamCityModule() {
	}

	/** A heading or an "all cities" entry: only the name is set. */
	public RoamCityModule(String cityName) {
		// pinyin stays null here, so such an entry sorts before every city that has one.
		this.cityName = cityName;
	}

	public RoamCityModule(String countryCode, String cityName, String provinceCode) {
		this.countryCode = countryCode;
		this.cityName = cityName;
		this.provinceCode = provinceCode;
		// The city list sorts and groups by the pinyin, so it follows the name.
		this.pinyin = PinyinUtils.toPinyin(cityName);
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
		// Keeps pinyin in step with the name, as the three-argument constructor does. A later
		// setPinyin overrides it.
		this.pinyin = PinyinUtils.toPinyin(cityName);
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

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/** Orders cities by their pinyin, ignoring case; one without pinyin comes first. */
	@Override
	public int compareTo(RoamCityModule another) {
		// another must not be null.
		String mine = pinyin == null ? "" : pinyin;
		String other = another.pinyin == null ? "" : another.pinyin;
		// Example: "beijing" comes before "Shanghai" whatever the case.
		return mine.compareToIgnoreCase(other);
	}

}
