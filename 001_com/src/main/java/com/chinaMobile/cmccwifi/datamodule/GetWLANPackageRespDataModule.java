/*
 * Holds a package query response: five package lists, a verification code and a user name. The
 * getters for the current package and the builders for the using and next lists look only at the
 * first element of each list. getCurrentUsingPackage and getCurrentUsingCurFlowPackage also
 * require that element to pass isAvailablePackage, which reads its free-resource value as a
 * number. The two list builders take first elements without that check.
 */
package com.chinamobile.cmccwifi.datamodule;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 套餐查询响应数据
 * 
 */

public class GetWLANPackageRespDataModule extends BaseResponseDataModule {

  private List<PackageInfoModule> curTimePackage; // 当前时长套餐
  private List<PackageInfoModule> curFlowPackage; // 当前流量套餐
  private List<PackageInfoModule> addPackage; // 附加套餐
  private List<PackageInfoModule> nextTimePackage; // 预约下个月套餐时长
  private List<PackageInfoModule> nextFlowPackage; // 预约下个月套餐流量
  private String verifyCode; // 验证码
  private String userName = ""; // 用户名

  public List<PackageInfoModule> getCurTimePackage() {
    return curTimePackage;
  }

  public void setCurTimePackage(List<PackageInfoModule> curTimePackage) {
    this.curTimePackage = curTimePackage;
  }

  public List<PackageInfoModule> getCurFlowPackage() {
    return curFlowPackage;
  }

  public void setCurFlowPackage(List<PackageInfoModule> curFlowPackage) {
    this.curFlowPackage = curFlowPackage;
  }

  public List<PackageInfoModule> getAddPackage() {
    return addPackage;
  }

  public void setAddPackage(List<PackageInfoModule> addPackage) {
    this.addPackage = addPackage;
  }

  public List<PackageInfoModule> getNextTimePackage() {
    return nextTimePackage;
  }

  public void setNextTimePackage(List<PackageInfoModule> nextTimePackage) {
    this.nextTimePackage = nextTimePackage;
  }

  public List<PackageInfoModule> getNextFlowPackage() {
    return nextFlowPackage;
  }

  public void setNextFlowPackage(List<PackageInfoModule> nextFlowPackage) {
    this.nextFlowPackage = nextFlowPackage;
  }

  public String getVerifyCode() {
    return verifyCode;
  }

  public void setVerifyCode(String verifyCode) {
    this.verifyCode = verifyCode;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * 获取当前使用的套餐
   * 
   * @param ssid 当前登录的网络
   * @return
   */
  public PackageInfoModule getCurrentUsingPackage(String ssid) {

    // Each SSID has a fixed priority: CMCC and CMCC-WEB try time, then flow, then add-on, while
    // CMCC-AUTO tries flow first, then time, then add-on. Only index 0 of each list is considered.
    // For example, on CMCC-AUTO with a flow package showing free resource "0" and a time package
    // showing "30", the time package is returned. Any other SSID, or no usable package, returns
    // null.
    if ("CMCC".equals(ssid)) {
      if (curTimePackage != null && curTimePackage.size() > 0
          && isAvailablePackage(curTimePackage.get(0)))
        return curTimePackage.get(0);
      if (curFlowPackage != null && curFlowPackage.size() > 0
          && isAvailablePackage(curFlowPackage.get(0)))
        return curFlowPackage.get(0);
      if (addPackage != null && addPackage.size() > 0 && isAvailablePackage(addPackage.get(0)))
        return addPackage.get(0);
    } else if ("CMCC-AUTO".equals(ssid)) {
      if (curFlowPackage != null && curFlowPackage.size() > 0
          && isAvailablePackage(curFlowPackage.get(0)))
        return curFlowPackage.get(0);
      if (curTimePackage != null && curTimePackage.size() > 0
          && isAvailablePackage(curTimePackage.get(0)))
        return curTimePackage.get(0);
      if (addPackage != null && addPackage.size() > 0 && isAvailablePackage(addPackage.get(0)))
        return addPackage.get(0);
    } else if ("CMCC-WEB".equals(ssid)){
      if (curTimePackage != null && curTimePackage.size() > 0
              && isAvailablePackage(curTimePackage.get(0)))
            return curTimePackage.get(0);
          if (curFlowPackage != null && curFlowPackage.size() > 0
              && isAvailablePackage(curFlowPackage.get(0)))
            return curFlowPackage.get(0);
          if (addPackage != null && addPackage.size() > 0 && isAvailablePackage(addPackage.get(0)))
            return addPackage.get(0);
    }
    return null;
  }

  /**
   * 获取正在使用的套餐列表
   * 
   * @return
   */
  public ArrayList<PackageInfoModule> getUsingPackageList() {
    // Collects the first current time, flow and add-on package, in that order, without checking
    // free resources. The list has zero to three entries and is never null.
    ArrayList<PackageInfoModule> packageList = new ArrayList<PackageInfoModule>();
    List<PackageInfoModule> curTimePackage = getCurTimePackage();
    if (curTimePackage != null && curTimePackage.size() > 0) {
      packageList.add(curTimePackage.get(0));
    }
    List<PackageInfoModule> curFlowPackage = getCurFlowPackage();
    if (curFlowPackage != null && curFlowPackage.size() > 0) {
      packageList.add(curFlowPackage.get(0));
    }
    List<PackageInfoModule> addPackage = getAddPackage();
    if (addPackage != null && addPackage.size() > 0) {
      packageList.add(addPackage.get(0));
    }
    return packageList;
  }

  /**
   * 获取预约下个月的套餐
   * 
   * @return
   */
  public ArrayList<PackageInfoModule> getNextPackageList() {
    // Same pattern for next month: the first time package, then the first flow package, giving
    // zero to two entries.
    ArrayList<PackageInfoModule> packageList = new ArrayList<PackageInfoModule>();
    List<PackageInfoModule> nextTimePackage = getNextTimePackage();
    if (nextTimePackage != null && nextTimePackage.size() > 0) {
      packageList.add(nextTimePackage.get(0));
    }
    List<PackageInfoModule> nextFlowPackage = getNextFlowPackage();
    if (nextFlowPackage != null && nextFlowPackage.size() > 0) {
      packageList.add(nextFlowPackage.get(0));
    }
    return packageList;
  }

  /**
   * 看当前套餐是否有效（剩余资源无法解析时视为无效）
   * 
   * @param pkg
   * @return
   */
  private boolean isAvailablePackage(PackageInfoModule pkg) {
    // A free-resource value that is null or not a whole number makes parseLong throw
    // NumberFormatException, which leaves freeRes at 0. So "0", "", "1.5" and null all count as
    // unavailable, and any other parsed value, such as "200", counts as available.
    long freeRes = 0L;
    try {
      freeRes = Long.parseLong(pkg.getPkgFreeRes());
    } catch (NumberFormatException e) {
    }
    if (freeRes == 0) {
      return false;
    }
    return true;
  }

  /**
   * 获取当前流量套餐
   * 
   * @return 
   */
  public PackageInfoModule getCurrentUsingCurFlowPackage() {
    // Takes no SSID and returns the first flow package only if it has a nonzero free-resource
    // value; otherwise it returns null.
    if (curFlowPackage != null && curFlowPackage.size() > 0
        && isAvailablePackage(curFlowPackage.get(0)))
      return curFlowPackage.get(0);
    return null;
  }
}
