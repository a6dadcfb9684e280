/*
 * Holds one service package as strings that all default to empty, and turns its quota into display
 * text. getTotal and getUnit branch on the same package type and unit code, so the number from one
 * matches the unit from the other. Type "1" with unit "6" is a data volume counted in KB, and type
 * "0" is a duration. Any numeric string that fails to parse counts as 0 instead of raising an
 * error. getPkgPrice likewise parses the price string and truncates it to an int.
 */
package com.chinamobile.cmccwifi.datamodule;

import android.content.Context;

import com.chinamobile.cmccwifi.R;

import java.text.DecimalFormat;

/**
 * 
 *         业务信息
 */
public class BusinessModule {

	/*** 套餐代码 */
	private String pkgCode = "";
	/*** 套餐名称 */
	private String pkgName = "";
	/*** 套餐描述 */
	private String pkgDesc = "";
	/*** 套餐价格 */
	private String pkgPrice = "";
	/*** 流量总量 */
	private String pkgFlow = "";
	/*** 时长总量 */
	private String pkgTimelong = "";
	/*** * 时间单位 0-小时；1-分钟；2-秒；3-天；4-周；5-月；6-流量 */
	private String pkgUnit = "";
	/*** 套餐短信订购信息 */
	private String pkgSMSOrder = "";
	/*** 开通指令 */
	private String ktCommend = "";
	/*** 开通的短信的端口号 */
	private String ktPort = "";
	/*** 取消指令 */
	private String qxCommend = "";
	/*** 取消指令发送端口号 */
	private String qxPort = "";
	/*** 生效时间 */
	private String effTime = "";
	/*** 失效时间 */
	private String endTime = "";
	/*** 运营商 */
	private String belongPro = "";
	/*** 运营商名字 */
	private String provinceName = "";
	/*** 点击顺序 */
	private int order = 0;

	private double outPric = 0;
	/*** 套餐类型 */
	private String pkgType = "";
	/*** 描述 */
	private String typeDesc = "";

	public double getOutPric() {
		return outPric;
	}

	public void setOutPric(double outPric) {
		this.outPric = outPric;
	}

	public String getPkgCode() {
		return pkgCode;
	}

	public void setPkgCode(String pkgCode) {
		this.pkgCode = pkgCode;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgDesc() {
		return pkgDesc;
	}

	public void setPkgDesc(String pkgDesc) {
		this.pkgDesc = pkgDesc;
	}

	/**
	 * Parses the stored text as a float and truncates toward zero: "9.9" gives 9. Null, empty or
	 * non-numeric text hits the catch and gives 0.
	 */
	public int getPkgPrice() {
		float price = 0;
		try {
			price = Float.parseFloat(pkgPrice);
		} catch (Exception e) {
		}
		return (int) price;
	}

	public void setPkgPrice(String pkgPrice) {
		this.pkgPrice = pkgPrice;
	}

	public String getPkgFlow() {
		return pkgFlow;
	}

	public void setPkgFlow(String pkgFlow) {
		this.pkgFlow = pkgFlow;
	}

	public String getPkgTimelong() {
		return pkgTimelong;
	}

	public void setPkgTimelong(String pkgTimelong) {
		this.pkgTimelong = pkgTimelong;
	}

	public String getPkgUnit() {
		return pkgUnit;
	}

	public void setPkgUnit(String pkgUnit) {
		this.pkgUnit = pkgUnit;
	}

	public String getPkgSMSOrder() {
		return pkgSMSOrder;
	}

	public void setPkgSMSOrder(String pkgSMSOrder) {
		this.pkgSMSOrder = pkgSMSOrder;
	}

	public String getKtCommend() {
		return ktCommend;
	}

	public void setKtCommend(String ktCommend) {
		this.ktCommend = ktCommend;
	}

	public String getKtPort() {
		return ktPort;
	}

	public void setKtPort(String ktPort) {
		this.ktPort = ktPort;
	}

	public String getQxCommend() {
		return qxCommend;
	}

	public void setQxCommend(String qxCommend) {
		this.qxCommend = qxCommend;
	}

	public String getQxPort() {
		return qxPort;
	}

	public void setQxPort(String qxPort) {
		this.qxPort = qxPort;
	}

	public String getEffTime() {
		return effTime;
	}

	public void setEffTime(String effTime) {
		this.effTime = effTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getBelongPro() {
		return belongPro;
	}

	public void setBelongPro(String belongPro) {
		this.belongPro = belongPro;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getPkgType() {
		return pkgType;
	}

	public void setPkgType(String pkgType) {
		this.pkgType = pkgType;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	// 计算套餐额度
	public String getTotal(Context context) {
		// The volume branch (type "1") needs unit "6". Any other unit, or any type other than "1"
		// or "0", returns the empty string.
		String total = "";
		if (pkgType != null && pkgType.equals("1")) {
			if (pkgUnit != null && pkgUnit.equals("6")) {
				if (pkgFlow != null) {
					float flow = 0;
					try {
						flow = Float.parseFloat(pkgFlow);
					} catch (Exception e) {
					}
					// This pattern keeps at most one decimal digit and drops trailing zeros. 1536
					// KB is 1.5 MB and prints "1.5"; 2048 prints "2"; 1572864 is 1.5 GB and prints
					// "1.5".
					DecimalFormat df = new DecimalFormat("######.#");
					if (flow >= 1024 * 1024) {
						total = df.format(flow / 1048576d);
					} else if (flow >= 1024) {
						total = df.format(flow / 1024d);
					} else if (flow == -1) {
						// -1 skips both thresholds and means unlimited, so a string resource is
						// shown instead of a number. Other negative values reach the else branch
						// and are formatted as they are.
						total = context.getString(R.string.do_not);
					} else {
						total = df.format(flow);
					}
				}
			}
		} else if (pkgType != null && pkgType.equals("0")) {
			if (pkgTimelong != null) {
				float time = 0;
				try {
					time = Float.parseFloat(pkgTimelong);
				} catch (Exception e) {
				}
				// Converts to a whole number of hours, truncated: unit "0" keeps the value, "1"
				// divides by 60, "2" by 3600 (7200 gives "2"), "3" multiplies by 24 and "4" by 168.
				// Other units leave total empty.
				if (pkgUnit != null && pkgUnit.equals("0")) {
					total = String.valueOf((int) (time));
				} else if (pkgUnit != null && pkgUnit.equals("1")) {
					total = String.valueOf((int) (time / 60));
				} else if (pkgUnit != null && pkgUnit.equals("2")) {
					total = String.valueOf((int) (time / 3600));
				} else if (pkgUnit != null && pkgUnit.equals("3")) {
					total = String.valueOf((int) (time * 24));
				} else if (pkgUnit != null && pkgUnit.equals("4")) {
					total = String.valueOf((int) (time * 24 * 7));
				}
				// This runs after the unit conversion, so -1 overrides whatever was computed, even
				// when the unit matched none of the branches.
				if (time == -1) {
					total = context.getString(R.string.do_not);
				}
			}
		}
		return total;
	}

	// 套餐额度单位
	public String getUnit(Context context) {
		// Uses the same thresholds as getTotal, so a flow of 1536 gives "MB" here and "1.5" there.
		// The duration branch reports the hour resource for any value but -1, even when pkgUnit is
		// unknown and getTotal returned empty text.
		String unit = "";
		if (pkgType != null && pkgType.equals("1")) {
			if (pkgUnit != null && pkgUnit.equals("6")) {
				if (pkgFlow != null) {
					float flow = 0;
					try {
						flow = Float.parseFloat(pkgFlow);
					} catch (Exception e) {
					}
					if (flow >= 1024 * 1024) {
						unit = "GB";
					} else if (flow >= 1024) {
						unit = "MB";
					} else if (flow == -1) {
						unit = context.getString(R.string.limit_quantity);
					} else {
						unit = "KB";
					}
				}
			}
		} else if (pkgType != null && pkgType.equals("0")) {
			if (pkgTimelong != null) {
				float time = 0;
				try {
					time = Float.parseFloat(pkgTimelong);
				} catch (Exception e) {
				}
				if (time == -1) {
					unit = context.getString(R.string.time_limit);
				} else {
					unit = context.getString(R.string.unit_hour);
				}

			}
		}
		return unit;
	}

}
