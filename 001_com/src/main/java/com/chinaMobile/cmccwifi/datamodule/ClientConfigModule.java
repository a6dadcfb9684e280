package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * One named client setting with its value and update time, all kept as strings.
 */
public class ClientConfigModule implements Serializable {

	private String name;
	private String updateTime;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
