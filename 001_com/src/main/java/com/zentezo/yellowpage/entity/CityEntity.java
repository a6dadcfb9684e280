package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * 城市 (city) */
public class CityEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The ints default to 0, so an unset id reads as 0.
	 */
	private int cityId;
	private String name;
	private int regionCode;
	private int provinceId;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(int regionCode) {
		this.regionCode = regionCode;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

}
