/*
 * Holds the state of one download as five public fields (size, status, downloaded, type, path) and
 * moves it between Android components through a Parcel. Values come from either constructor or the
 * setters, are flattened by writeToParcel, and are rebuilt by the shared CREATOR.
 */
package com.chinamobile.cmccwifi.business.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentezo.DownloadInfoCreator;

public class DownloadInfo implements Parcelable{
    public long size;
    public int status;
    public long downloaded;
    public int type;
    public String path;
    
    public DownloadInfo(){
        super();
    }
    
    public DownloadInfo(long size, int status,  long downloaded, int type, String path){
        this.size = size;
        this.status = status;
        this.downloaded = downloaded;
        this.type = type;
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public long getDownloaded() {
        return downloaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeInt(status);
        dest.writeLong(downloaded);
        dest.writeInt(type);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<DownloadInfo> CREATOR = new DownloadInfoCreator();
}
