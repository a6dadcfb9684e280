/*
 * Groups several per-check items with an overall action and level. Every item field is public and
 * may be null.
 */
package com.chinamobile.cmccwifi.bean;

public class WiFiCheckResult {
    public WiFiCheckItemBean aArp_result;
    public WiFiCheckItemBean arp_result;
    public WiFiCheckItemBean dns_result;
    public WiFiCheckItemBean fake_result;
    public WiFiCheckItemBean fishing_result;
    public String gen_action;
    public int gen_level;
    public WiFiCheckItemBean icmp_result;
    public WiFiCheckItemBean dDns_result;
    
	@Override
	public String toString() {
		return "WiFiCheckResult [arp_result=" + (arp_result == null ? null : arp_result.toString()) + ", dns_result=" + (dns_result == null ? null : dns_result.toString())
				+ ", fake_result=" + (fake_result == null ? null : fake_result.toString()) + ", fishing_result=" + (fishing_result == null ? null : fishing_result.toString())
				+ ", gen_action=" + gen_action + ", gen_level=" + gen_level + ", icmp_result=" + (icmp_result == null ? null : icmp_result.toString()) 
				+ ", zarp_result=" + (aArp_result == null ? null : aArp_result.toString()) + ", jDns_result=" + (dDns_result == null ? null : dDns_result.toString()) + "]";
	}
}
