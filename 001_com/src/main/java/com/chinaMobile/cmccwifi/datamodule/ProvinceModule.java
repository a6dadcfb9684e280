/*
 * Plain data holder for one province entry: an id, a name, an isFirst value and a ranklist value,
 * with getters and setters and no checks.
 */
package com.chinamobile.cmccwifi.datamodule;

public class ProvinceModule {
    private int pid;
    private String provinceName;
    private int isFirst;
    private int ranklist;

    public ProvinceModule() {

    }

    /**
     * Arguments are assigned in declaration order; the no-argument constructor leaves the ints at
     * 0 and the name null.
     */
    public ProvinceModule(int pid, String provinceName, int isFirst, int ranklist) {
        this.pid = pid;
        this.provinceName = provinceName;
        this.isFirst = isFirst;
        this.ranklist = ranklist;
    }

    public int getRanklist() {
        return ranklist;
    }

    public void setRanklist(int ranklist) {
        this.ranklist = ranklist;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

}
