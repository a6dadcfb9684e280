package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * Serializable with no fixed serialVersionUID, so stored forms depend on the class's exact shape.
 */
public class Account implements Serializable {

	public Account() {
	}

	public Account(String name, String pwd) {
		this.name = name;
		this.pwd = pwd;
	}

	private String name;
	private String pwd;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

}
