package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

import android.content.Context;

import com.chinamobile.cmccwifi.R;

/**
 * One package of the user. The amounts and dates arrive as strings, and the two helpers below turn
 * the amounts into a remaining share and a text.
 */
public class PackageInfoModule implements Serializable {

	private String effDate;
	private String expDate;
	private String flowUnit;
	private String pkgCode;
	private String pkgDesc;
	private String pkgFlow;
	private String pkgFreeRes;
	private int pkgInnerType;
	private String pkgName;
	private String pkgPrice;
	private String pkgSMSOrder;
	private String pkgTimelong;
	private String pkgType;
	private String pkgUnit;
	private String timeUnit;

	public String getEffDate() {
		return effDate;
	}

	public void setEffDate(String effDate) {
		this.effDate = effDate;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getFlowUnit() {
		return flowUnit;
	}

	public void setFlowUnit(String flowUnit) {
		this.flowUnit = flowUnit;
	}

	public String getPkgCode() {
		return pkgCode;
	}

	public void setPkgCode(String pkgCode) {
		this.pkgCode = pkgCode;
	}

	public String getPkgDesc() {
		return pkgDesc;
	}

	public void setPkgDesc(String pkgDesc) {
		this.pkgDesc = pkgDesc;
	}

	public String getPkgFlow() {
		return pkgFlow;
	}

	public void setPkgFlow(String pkgFlow) {
		this.pkgFlow = pkgFlow;
	}

	public String getPkgFreeRes() {
		return pkgFreeRes;
	}

	public void setPkgFreeRes(String pkgFreeRes) {
		this.pkgFreeRes = pkgFreeRes;
	}

	public int getPkgInnerType() {
		return pkgInnerType;
	}

	public void setPkgInnerType(int pkgInnerType) {
		this.pkgInnerType = pkgInnerType;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgPrice() {
		return pkgPrice;
	}

	public void setPkgPrice(String pkgPrice) {
		this.pkgPrice = pkgPrice;
	}

	public String getPkgSMSOrder() {
		return pkgSMSOrder;
	}

	public void setPkgSMSOrder(String pkgSMSOrder) {
		this.pkgSMSOrder = pkgSMSOrder;
	}

	public String getPkgTimelong() {
		return pkgTimelong;
	}

	public void setPkgTimelong(String pkgTimelong) {
		this.pkgTimelong = pkgTimelong;
	}

	public String getPkgType() {
		return pkgType;
	}

	public void setPkgType(String pkgType) {
		this.pkgType = pkgType;
	}

	public String getPkgUnit() {
		return pkgUnit;
	}

	public void setPkgUnit(String pkgUnit) {
		this.pkgUnit = pkgUnit;
	}

	public String getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(String timeUnit) {
		this.timeUnit = timeUnit;
	}

	/**
	 * Reads a whole number leniently: null, blank or unreadable text gives 0, and a decimal is cut
	 * toward zero. For example "12.9" gives 12 and "-0.5" gives 0.
	 */
	private static long parseLong(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			try {
				// Decimal and exponent forms land here. The cast drops the fraction and clamps
				// anything beyond the long range to its end.
				return (long) Double.parseDouble(s.trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/** The package's total amount: its time length when it has one, else its flow. */
	private long getTotal() {
		// A time length of 0 or less, including an unreadable one, falls back to the flow.
		long time = parseLong(pkgTimelong);
		return time > 0 ? time : parseLong(pkgFlow);
	}

	/**
	 * Share of the package left, 0 to 100. A package without a total (unlimited) counts as full
	 * while it has anything left; a negative free amount also means unlimited.
	 */
	public double getSurplusPercentage(Context context) {
		long free = parseLong(pkgFreeRes);
		if (free < 0) {
			return 100;
		}
		long total = getTotal();
		if (total <= 0) {
			return free > 0 ? 100 : 0;
		}
		// More left than the total still caps at 100.
		if (free >= total) {
			return 100;
		}
		// Example: 30 left of 120 gives 25.0.
		return free * 100.0 / total;
	}

	/**
	 * The amount left in words: the free amount followed by its unit (unit_desp entries 0-5 by
	 * pkgUnit), entry 6 for an unlimited package, entry 7 when nothing is left.
	 */
	public String getRestDesp(Context context) {
		// The array needs at least 8 entries, because 6 and 7 are read directly.
		String[] units = context.getResources().getStringArray(R.array.unit_desp);
		long free = parseLong(pkgFreeRes);
		if (free < 0) {
			return units[6];
		}
		if (free == 0) {
			return units[7];
		}
		// An unreadable or out-of-range unit falls back to entry 0.
		int unit = (int) parseLong(pkgUnit);
		if (unit < 0 || unit > 5) {
			unit = 0;
		}
		// Example: free 500 with unit 2 gives "500" followed by entry 2.
		return free + units[unit];
	}
}
