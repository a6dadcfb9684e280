/*
 * Describes one country entry with its codes, names, SSID, operator, auth type and rate, and can
 * be passed in a Parcel and sorted. Every constructor that takes a name, and setCountryName,
 * recompute pinyin through PinyinUtils, and compareTo orders by that pinyin. writeToParcel writes
 * seven strings, and CREATOR reads them back in the same order into the seven-argument
 * constructor. As a result pinyin is rebuilt rather than carried, and queryTime is not carried.
 */
package com.chinamobile.cmccwifi.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import com.chinamobile.cmccwifi.utils.PinyinUtils;

/**
 * 
 * 国家实体类
 * 
 */
public class CountryModule implements Parcelable, Comparable<CountryModule> {

  private String countryCode = "";
  private String countryName = "";
  private String countryName_CN = "";;
  private String ssid = "";
  private String operatorName = "";
  private String authType = "";
  private String rate = "";
  /**
   * Kept in step with countryName by the constructors and setCountryName, but setPinyin can change
   * it on its own.
   */
  private String pinyin;
  /**
   * Not written by writeToParcel, so an instance rebuilt from a Parcel has it null.
   */
  private String queryTime;

  public String getQueryTime() {
      return  queryTime;
  }
  
  public void setQueryTime(String time) {
	  this.queryTime = time;
  }
  
  public String getPinyin() {
    return pinyin;
  }

  public void setPinyin(String pinyin) {
    this.pinyin = pinyin;
  }

  /**
   * This constructor and the single-name one derive pinyin from countryName, since compareTo
   * sorts by it.
   */
  public CountryModule(String countryCode, String countryName, String countryName_CN,
      String rate) {
    this.countryCode = countryCode;
    this.countryName = countryName;
    this.countryName_CN = countryName_CN;
    this.rate = rate;
    this.pinyin = PinyinUtils.toPinyin(countryName);
  }

  public CountryModule(String countryName) {
    this.countryName = countryName;
    this.pinyin = PinyinUtils.toPinyin(countryName);
  }

  /**
   * Leaves pinyin and queryTime null and every other field at its empty-string default.
   */
  public CountryModule() {

  }

  public CountryModule(String countryCode, String countryName, String countryName_CN, String ssid,
      String operatorName, String authType, String rate) {
    this.countryCode = countryCode;
    this.countryName = countryName;
    this.countryName_CN = countryName_CN;
    this.ssid = ssid;
    this.operatorName = operatorName;
    this.authType = authType;
    this.rate = rate;
    this.pinyin = PinyinUtils.toPinyin(countryName);
  }

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public String getCountryName() {
    return countryName;
  }

  public void setCountryName(String countryName) {
    this.countryName = countryName;
    this.pinyin = PinyinUtils.toPinyin(countryName);
  }

  public String getCountryName_CN() {
    return countryName_CN;
  }

  public void setCountryName_CN(String countryName_CN) {
    this.countryName_CN = countryName_CN;
  }

  public String getSsid() {
    return ssid;
  }

  public void setSsid(String ssid) {
    this.ssid = ssid;
  }

  public String getOperatorName() {
    return operatorName;
  }

  public void setOperatorName(String operatorName) {
    this.operatorName = operatorName;
  }

  public String getAuthType() {
    return authType;
  }

  public void setAuthType(String authType) {
    this.authType = authType;
  }

  public String getRate() {
    return rate;
  }

  public void setRate(String rate) {
    this.rate = rate;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<CountryModule> CREATOR = new Parcelable.Creator() {
    public CountryModule[] createModuleArray(int size) {
      return new CountryModule[size];
    }

    // Reads the strings in the order writeToParcel wrote them: code, name, Chinese name, SSID,
    // operator, auth type, rate. Changing one side without the other shifts every later field.
    public CountryModule readModule(Parcel source) {
      return new CountryModule(source.readString(), source.readString(), source.readString(),
          source.readString(),source.readString(),source.readString(),source.readString());
    }

	// The Creator is raw-typed, so these overrides return Object and hand off to the typed helpers
	// above.
	@Override
	public Object createFromParcel(Parcel source) {
		return readModule(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createModuleArray(size);
	}
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // 顺序与 readModule 读取时一致
    dest.writeString(countryCode);
    dest.writeString(countryName);
    dest.writeString(countryName_CN);
    dest.writeString(ssid);
    dest.writeString(operatorName);
    dest.writeString(authType);
    dest.writeString(rate);
  }

  /**
   * When both names are set, entries are ordered by pinyin, ignoring case, and two null names
   * count as equal. When only this name is null the method returns 1, so null-named entries sort
   * after named ones; for example, sorting [null-name, "A"] gives ["A", null-name].
   */
  @Override
  public int compareTo(CountryModule another) {
    int result = 0;
    if (this.countryName != null && another.countryName != null) {
      result = this.pinyin.compareToIgnoreCase(another.pinyin);
    } else if (this.countryName == another.countryName) {
      result = 0;
    } else if (this.countryName == null) {
      result = 1;
    } else {
      result = -1;
    }
    return result;
  }

}
