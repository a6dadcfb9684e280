/*
 * Binds an XML document whose root element is resources to a bean through XStream aliases. Each
 * child element fills the String field of the same name. Every value is kept as text, including
 * the millisecond and percent settings, so parsing and range checks are left to the code that
 * reads the bean. The getters and setters only read and write the fields.
 */
package com.chinamobile.cmccwifi.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream applies these aliases only when annotation processing is enabled for this class. Without
 * it, the root element and the fields would be matched by their Java names instead.
 */
@XStreamAlias("resources")
public class WebTrendsBean {

	/**
	 * A child element that is absent from the XML leaves its field null, so every getter here may
	 * return null.
	 */
	@XStreamAlias("wt_dc_enabled")
	private String wt_dc_enabled;
	@XStreamAlias("wt_dc_rcs_enabled")
	private String wt_dc_rcs_enabled;
	@XStreamAlias("wt_dc_send_interval_millis")
	private String wt_dc_send_interval_millis;//发送时间间隔,多少毫秒发送一次数据
	@XStreamAlias("wt_dc_http_connect_timeout_millis")
	private String wt_dc_http_connect_timeout_millis;//连接超时时间ms
	@XStreamAlias("wt_dc_battery_min_charge_percent")
	private String wt_dc_battery_min_charge_percent;//电池最低电量
	@XStreamAlias("wt_dc_rcs_url_base")
	private String wt_dc_rcs_url_base;
	@XStreamAlias("wt_dc_collection_url_base")
	private String wt_dc_collection_url_base;//采集URL
	@XStreamAlias("wt_dc_dcsid")
	private String wt_dc_dcsid;//dcsid
	
	public String getWt_dc_enabled() {
		return wt_dc_enabled;
	}
	public void setWt_dc_enabled(String wt_dc_enabled) {
		this.wt_dc_enabled = wt_dc_enabled;
	}
	public String getWt_dc_rcs_enabled() {
		return wt_dc_rcs_enabled;
	}
	public void setWt_dc_rcs_enabled(String wt_dc_rcs_enabled) {
		this.wt_dc_rcs_enabled = wt_dc_rcs_enabled;
	}
	public String getWt_dc_send_interval_millis() {
		return wt_dc_send_interval_millis;
	}
	public void setWt_dc_send_interval_millis(String wt_dc_send_interval_millis) {
		this.wt_dc_send_interval_millis = wt_dc_send_interval_millis;
	}
	public String getWt_dc_http_connect_timeout_millis() {
		return wt_dc_http_connect_timeout_millis;
	}
	public void setWt_dc_http_connect_timeout_millis(
			String wt_dc_http_connect_timeout_millis) {
		this.wt_dc_http_connect_timeout_millis = wt_dc_http_connect_timeout_millis;
	}
	public String getWt_dc_battery_min_charge_percent() {
		return wt_dc_battery_min_charge_percent;
	}
	public void setWt_dc_battery_min_charge_percent(String wt_dc_battery_min_charge_percent) {
		this.wt_dc_battery_min_charge_percent = wt_dc_battery_min_charge_percent;
	}
	public String getWt_dc_rcs_url_base() {
		return wt_dc_rcs_url_base;
	}
	public void setWt_dc_rcs_url_base(String wt_dc_rcs_url_base) {
		this.wt_dc_rcs_url_base = wt_dc_rcs_url_base;
	}
	public String getWt_dc_collection_url_base() {
		return wt_dc_collection_url_base;
	}
	public void setWt_dc_collection_url_base(String wt_dc_collection_url_base) {
		this.wt_dc_collection_url_base = wt_dc_collection_url_base;
	}
	public String getWt_dc_dcsid() {
		return wt_dc_dcsid;
	}
	public void setWt_dc_dcsid(String wt_dc_dcsid) {
		this.wt_dc_dcsid = wt_dc_dcsid;
	}
}
