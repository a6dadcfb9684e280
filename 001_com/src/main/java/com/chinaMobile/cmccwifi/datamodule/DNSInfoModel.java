package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DNSInfoModel implements Serializable {

	private String name;
	/**
	 * Starts as an empty list, so getDnsAddr is non-null unless setDnsAddr is given null.
	 */
	private List<String> dnsAddr = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getDnsAddr() {
		return dnsAddr;
	}

	public void setDnsAddr(List<String> dnsAddr) {
		this.dnsAddr = dnsAddr;
	}

}
