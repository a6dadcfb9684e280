package com.cmcc.proxy;

/**
 * One SIM card in the phone: its subscriber id (IMSI) and subscription id.
 */
public class SimInfo {
    private final String imsi;
    private final int subId;
    private final int slot;

    public SimInfo(String imsi, int subId, int slot) {
        this.imsi = imsi;
        this.subId = subId;
        this.slot = slot;
    }

    public String getImsi() {
        return imsi;
    }

    public int getSubId() {
        return subId;
    }

    public int getSlot() {
        return slot;
    }
}
