/*
 * Holds mutable contact fields: name, company, organisation, title, three phone numbers, three
 * email addresses and an address. Values are filled in through setters, and the object is passed
 * between components as a Parcelable. Every field is a String and may be null. writeToParcel and
 * the Parcel constructor handle the eleven fields in one fixed order, and that order must stay
 * matched when a field is added.
 */
package com.evledex.scanlib.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VCardInfo implements Parcelable{
	private String name;
	private String company;
	private String org;
	private String title;
	private String telPhone;
    private String telWork;
    private String telHome;
    private String emailWork;
    private String emailHome;
    private String emailPref;
	private String address;
	
	/**
	 * Starts with every field null; callers fill only the fields they have.
	 */
	public VCardInfo() {
	
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes name, company, org and title, then the three phones, then the three emails, then
		// the address; the Parcel constructor reads in this exact order, so a new field must go at
		// the same position in both places.
		dest.writeString(name);
		dest.writeString(company);
		dest.writeString(org);
		dest.writeString(title);
        dest.writeString(telPhone);
        dest.writeString(telWork);
        dest.writeString(telHome);
        dest.writeString(emailWork);
        dest.writeString(emailHome);
        dest.writeString(emailPref);
		dest.writeString(address);
	}
	
	public static final Creator<VCardInfo> CREATOR = new Creator<VCardInfo>() {
		@Override
		public VCardInfo createFromParcel(Parcel in) {
			return new VCardInfo(in);
		}
		
		@Override
		public VCardInfo[] newArray(int size) {
			return new VCardInfo[size];
		}
	};
	
	/**
	 * Reads the strings back in write order; a null written by writeString comes back as null, so
	 * unset fields stay unset after the round trip.
	 */
	protected VCardInfo(Parcel in) {
		name = in.readString();
		company = in.readString();
		org = in.readString();
		title = in.readString();
		telPhone = in.readString();
        telWork = in.readString();
        telHome = in.readString();
        emailWork = in.readString();
        emailHome = in.readString();
        emailPref = in.readString();
		address = in.readString();
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getCompany() {
		return company;
	}
	
	public String getEmailHome() {
		return emailHome;
	}
	
	public String getEmailPref() {
		return emailPref;
	}
	
	public String getEmailWork() {
		return emailWork;
	}
	
	public String getName() {
		return name;
	}
	
	public String getOrg() {
		return org;
	}
	
	public String getTelHome() {
		return telHome;
	}
	
	public String getTelPhone() {
		return telPhone;
	}
	
	public String getTelWork() {
		return telWork;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	public void setEmailHome(String emailHome) {
		this.emailHome = emailHome;
	}
	
	public void setEmailPref(String emailPref) {
		this.emailPref = emailPref;
	}
	
	public void setEmailWork(String emailWork) {
		this.emailWork = emailWork;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setOrg(String org) {
		this.org = org;
	}
	
	public void setTelHome(String telHome) {
		this.telHome = telHome;
	}
	
	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}
	
	public void setTelWork(String telWork) {
		this.telWork = telWork;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
