package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One category of packages: its type code, its description and the packages in it.
 */
public class PackageCategoryModule implements Serializable {

	/**
	 * Starts empty, not null, but setPackageInfoList can put null here.
	 */
	private List<BusinessModule> packageInfoList = new ArrayList<BusinessModule>();
	private String pkgType;
	private String typeDesc;

	public List<BusinessModule> getPackageInfoList() {
		return packageInfoList;
	}

	public void setPackageInfoList(List<BusinessModule> packageInfoList) {
		this.packageInfoList = packageInfoList;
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

}
