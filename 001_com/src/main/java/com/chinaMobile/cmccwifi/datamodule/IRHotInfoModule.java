package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * A hotspot from the IR lists. Every field, coordinates and distance too, is a String and null
 * until set. It is not Parcelable, so it moves between screens as a Serializable extra.
 */
public class IRHotInfoModule implements Serializable {

	private String address1;
	private String address2;
	private String cityName;
	private String countryCode;
	private String coverageArea;
	private String distance;
	private String latitude;
	private String locationName;
	private String longitude;
	private String providerBrand;
	private String providerID;
	private String provinceCode;
	/**
	 * A String: compared as text, "10" orders before "9".
	 */
	private String sort;
	private String ssid;

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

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

	public String getCoverageArea() {
		return coverageArea;
	}

	public void setCoverageArea(String coverageArea) {
		this.coverageArea = coverageArea;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getProviderBrand() {
		return providerBrand;
	}

	public void setProviderBrand(String providerBrand) {
		this.providerBrand = providerBrand;
	}

	public String getProviderID() {
		return providerID;
	}

	public void setProviderID(String providerID) {
		this.providerID = providerID;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

}
