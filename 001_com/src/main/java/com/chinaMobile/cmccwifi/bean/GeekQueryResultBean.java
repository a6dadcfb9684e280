/*
 * Wraps a single content string and makes it Parcelable, writing and reading only that one string.
 */
package com.chinamobile.cmccwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GeekQueryResultBean implements Parcelable {
    public String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
    }

    /**
     * Reads the same single string that writeToParcel writes, to refill an existing instance
     * rather than creating one through CREATOR.
     */
    public void readFromParcel(Parcel source) {
        this.content = source.readString();
    }

    public GeekQueryResultBean() {
    }

    /**
     * Used by CREATOR, it reads the one string in the order writeToParcel wrote it.
     */
    protected GeekQueryResultBean(Parcel in) {
        this.content = in.readString();
    }

    public void readFromPacel() {
    }

    public static final Creator<GeekQueryResultBean> CREATOR = new Creator<GeekQueryResultBean>() {
        @Override
        public GeekQueryResultBean createFromParcel(Parcel source) {
            return new GeekQueryResultBean(source);
        }

        @Override
        public GeekQueryResultBean[] newArray(int size) {
            return new GeekQueryResultBean[size];
        }
    };
}
