package com.cmcc.aoe.data;

import java.io.Serializable;

/**
 * An app that carries the AOE push service: name, package and version.
 */
public class ServiceInfo implements Serializable {
    /**
     * Fixed so serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    public String appName;
    public String packageName;
    public String version;

    public ServiceInfo(String appName, String packageName, String version) {
        this.appName = appName;
        this.packageName = packageName;
        this.version = version;
    }
}
