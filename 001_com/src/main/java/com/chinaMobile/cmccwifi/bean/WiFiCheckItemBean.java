/*
 * Holds the action string and integer level of one check, both public and mutable, and prints them
 * in toString.
 */
package com.chinamobile.cmccwifi.bean;

public class WiFiCheckItemBean {
    public String action;
    public int level;

    @Override
    public String toString() {
        return "WiFiCheckItemBean [action=" + action + ", level=" + level + "]";
    }
}
