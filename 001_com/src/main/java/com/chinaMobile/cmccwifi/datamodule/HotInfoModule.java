package com.chinamobile.cmccwifi.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class HotInfoModule implements Serializable, Parcelable {

	private String address;
	/**
	 * City and province are numeric ids and read 0 when unset.
	 */
	private int city;
	private String coverageArea;
	private String distance;
	private String district;
	private int index;
	/**
	 * Coordinates are kept as text; HotspotRepository builds its keys from this exact text.
	 */
	private String latitude;
	private String longitude;
	private String name;
	private String nasid;
	private String provider;
	private int province;
	private String ssid;
	private String type;

	public HotInfoModule() {
	}

	/** Hotspots travel between the list and map screens in intent extras. */
	protected HotInfoModule(Parcel in) {
		// Fields must be read in the same order and with the same types as writeToParcel writes
		// them; a mismatch shifts every later field.
		address = in.readString();
		city = in.readInt();
		coverageArea = in.readString();
		distance = in.readString();
		district = in.readString();
		index = in.readInt();
		latitude = in.readString();
		longitude = in.readString();
		name = in.readString();
		nasid = in.readString();
		provider = in.readString();
		province = in.readInt();
		ssid = in.readString();
		type = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order in step with the Parcel constructor.
		dest.writeString(address);
		dest.writeInt(city);
		dest.writeString(coverageArea);
		dest.writeString(distance);
		dest.writeString(district);
		dest.writeInt(index);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(name);
		dest.writeString(nasid);
		dest.writeString(provider);
		dest.writeInt(province);
		dest.writeString(ssid);
		dest.writeString(type);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0.
		return 0;
	}

	/**
	 * Android looks this field up by the name CREATOR to rebuild the object from a parcel.
	 */
	public static final Parcelable.Creator<HotInfoModule> CREATOR = new Parcelable.Creator<HotInfoModule>() {
		@Override
		public HotInfoModule createFromParcel(Parcel in) {
			return new HotInfoModule(in);
		}

		@Override
		public HotInfoModule[] newArray(int size) {
			return new HotInfoModule[size];
		}
	};

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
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

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNasid() {
		return nasid;
	}

	public void setNasid(String nasid) {
		this.nasid = nasid;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public int getProvince() {
		return province;
	}

	public void setProvince(int province) {
		this.province = province;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
