package com.chinamobile.cmccwifi.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of the package query: a result code ("0" is success) and the packages left, of this
 * period (flows, times, phone bills) and of the next one (bill flows, bill times).
 */
public class PackageList {
	private String resultCode;
	/**
	 * The lists start empty and have no setters, so callers fill them through the getters.
	 */
	private List<Item> flows = new ArrayList<Item>();
	private List<Item> times = new ArrayList<Item>();
	private List<Item> phoneBills = new ArrayList<Item>();
	private List<Item> billFlows = new ArrayList<Item>();
	private List<Item> billTimes = new ArrayList<Item>();

	/** One package: its name, total and what is left (in its unit). */
	public static class Item implements Parcelable {
		public String name;
		public String total;
		public String left;
		public String unit;

		public Item(String name, String total, String left, String unit) {
			this.name = name;
			this.total = total;
			this.left = left;
			this.unit = unit;
		}

		public int describeContents() {
			return 0;
		}

		/**
		 * Writes the four strings in this order. createFromParcel reads them back in the same
		 * order, so both must change together.
		 */
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeString(total);
			dest.writeString(left);
			dest.writeString(unit);
		}

		public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
			public Item createFromParcel(Parcel in) {
				// Java evaluates arguments left to right, so the reads follow the write order:
				// name, total, left, unit.
				return new Item(in.readString(), in.readString(), in.readString(), in.readString());
			}

			public Item[] newArray(int size) {
				return new Item[size];
			}
		};
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public List<Item> getFlows() {
		return flows;
	}

	public List<Item> getTimes() {
		return times;
	}

	public List<Item> getPhoneBills() {
		return phoneBills;
	}

	public List<Item> getBillFlows() {
		return billFlows;
	}

	public List<Item> getBillTimes() {
		return billTimes;
	}
}
