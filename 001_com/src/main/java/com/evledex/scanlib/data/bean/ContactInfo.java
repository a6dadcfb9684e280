package com.evledex.scanlib.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact as the vCard edit page shows it: name, phones and emails with their types, company,
 * job title and address.
 */
public class ContactInfo implements Parcelable {

    private String name;
    private String org;
    private String jobTitle;
    private String address;
    private List<ItemModel> telList;
    private List<ItemModel> emailList;

    public ContactInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, org, jobTitle, address, telList,
     * emailList. A new field must go at the same position in both.
     */
    protected ContactInfo(Parcel in) {
        name = in.readString();
        org = in.readString();
        jobTitle = in.readString();
        address = in.readString();
        // writeTypedList(null) writes -1, which createTypedArrayList turns back into null, so a
        // null list stays null across the parcel.
        telList = in.createTypedArrayList(ItemModel.CREATOR);
        emailList = in.createTypedArrayList(ItemModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(org);
        dest.writeString(jobTitle);
        dest.writeString(address);
        dest.writeTypedList(telList);
        dest.writeTypedList(emailList);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the stored list itself (or null), not a copy; changes to it show in this contact.
     */
    public List<ItemModel> getTelList() {
        return telList;
    }

    /**
     * Stores the given list itself, so later changes by the caller show here.
     */
    public void setTelList(List<ItemModel> telList) {
        this.telList = telList;
    }

    public List<ItemModel> getEmailList() {
        return emailList;
    }

    public void setEmailList(List<ItemModel> emailList) {
        this.emailList = emailList;
    }

    /**
     * A phone number or email with its type (e.g. "work", "home", "other").
     */
    public static class ItemModel implements Parcelable {

        private String type;
        private String value;

        /**
         * No setters: an item is fixed once made; replace the item to change it.
         */
        public ItemModel(String type, String value) {
            this.type = type;
            this.value = value;
        }

        /**
         * Same order as writeToParcel: type, then value.
         */
        protected ItemModel(Parcel in) {
            type = in.readString();
            value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ItemModel> CREATOR = new Creator<ItemModel>() {
            @Override
            public ItemModel createFromParcel(Parcel in) {
                return new ItemModel(in);
            }

            @Override
            public ItemModel[] newArray(int size) {
                return new ItemModel[size];
            }
        };

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
