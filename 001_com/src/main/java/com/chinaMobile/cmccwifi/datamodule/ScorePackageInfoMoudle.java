package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

public class ScorePackageInfoMoudle implements Serializable {

	public ScorePackageInfoMoudle() {
	}

	/**
	 * Fills both fields at once. The no-argument constructor leaves amount at 0 and packageId
	 * null.
	 */
	public ScorePackageInfoMoudle(String packageId, int amount) {
		this.packageId = packageId;
		this.amount = amount;
	}

	private int amount;
	private String packageId;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

}
