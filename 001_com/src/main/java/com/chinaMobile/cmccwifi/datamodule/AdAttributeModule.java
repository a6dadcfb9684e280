package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * One ad attribute; every field is a String and stays null until set. md5 is only kept as text,
 * with no check here.
 */
public class AdAttributeModule implements Serializable {

	private String attributeCode;
	private String attributeType;
	private String md5;
	private String resourceType;
	private String value;

	public String getAttributeCode() {
		return attributeCode;
	}

	public void setAttributeCode(String attributeCode) {
		this.attributeCode = attributeCode;
	}

	public String getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(String attributeType) {
		this.attributeType = attributeType;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
