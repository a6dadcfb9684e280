/*
 * Response holder for WLAN package data: it keeps a current package record and a next package
 * record beside the base response fields, with plain getters and setters and no checks.
 */
package com.chinamobile.cmccwifi.datamodule;

public class GetWLANPackageRespOldDataModule extends BaseResponseDataModule{


    private WLANPackageModule curPackage;
    private WLANPackageModule nextPackage;

    public WLANPackageModule getCurPackage() {
        return curPackage;
    }

    public void setCurPackage(WLANPackageModule curPackage) {
        this.curPackage = curPackage;
    }

    public WLANPackageModule getNextPackage() {
        return nextPackage;
    }

    public void setNextPackage(WLANPackageModule nextPackage) {
        this.nextPackage = nextPackage;
    }
}
