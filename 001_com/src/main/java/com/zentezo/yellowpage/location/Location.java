package com.zentezo.yellowpage.location;

import java.io.Serializable;

/**
 * 定位结果：经纬度（度数乘以 1E6）及网络定位得到的地址、城市、城市编码和省份。
 */
public class Location implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Degrees times 1E6: 39.9 degrees is stored as 39900000, so sub-degree precision needs no
	 * floating point.
	 */
	private long latitude;
	private long longitude;
	private String address;
	private String city;
	private String cityCode;
	private String province;

	public long getLatitude() {
		return latitude;
	}

	public void setLatitude(long latitude) {
		this.latitude = latitude;
	}

	public long getLongitude() {
		return longitude;
	}

	public void setLongitude(long longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
