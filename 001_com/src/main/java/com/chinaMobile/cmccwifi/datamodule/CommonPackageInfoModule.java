/*
 * Plain holder for the fields shared by package records: the prompt type, the prompt text, the
 * cancellation note and the home province. Each is a String that starts null and is read or
 * written only through its own getter and setter, with no checks.
 */
package com.chinamobile.cmccwifi.datamodule;

/**
 * 
 * 套餐公共字段
 * 
 */
public class CommonPackageInfoModule {
  private String cpkgType; // 套餐提示类型
  private String description; // 提示信息
  private String cancelDesc; // 取消说明
  private String belongProvince; // 归属省份

  public String getCpkgType() {
    return cpkgType;
  }

  public void setCpkgType(String cpkgType) {
    this.cpkgType = cpkgType;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getCancelDesc() {
    return cancelDesc;
  }

  public void setCancelDesc(String cancelDesc) {
    this.cancelDesc = cancelDesc;
  }

  public String getBelongProvince() {
    return belongProvince;
  }

  public void setBelongProvince(String belongProvince) {
    this.belongProvince = belongProvince;
  }
}
