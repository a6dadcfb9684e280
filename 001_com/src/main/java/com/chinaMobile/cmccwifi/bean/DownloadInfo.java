/*
 * Holds a snapshot of one download: total and current size, a percent, a status code and the file
 * name. It is Parcelable, so it can be passed between Android components. The percent is stored as
 * given and is never computed from the two sizes. writeToParcel and CREATOR must write and read
 * the five fields in the same order.
 */
package com.chinamobile.cmccwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadInfo implements Parcelable {
    //下载总大小
    public long downTotalSize;
    //当前下载百分比
    public int downPercent;
    //当前已下载大小
    public long downCurrentSize;
    //当前下载状态
    public int downStatus;
    //当前下载的文件名
    public String downFileName;

    /**
     * Leaves both sizes, the percent and the status at 0 and the file name null, for callers that
     * fill fields afterwards.
     */
    public DownloadInfo() {

    }

    public DownloadInfo(long downTotalSize, int downPercent, long downCurrentSize, int downStatus, String downFileName) {
        this.downTotalSize = downTotalSize;
        this.downPercent = downPercent;
        this.downCurrentSize = downCurrentSize;
        this.downStatus = downStatus;
        this.downFileName = downFileName;
    }

    public long getDownTotalSize() {
        return downTotalSize;
    }

    public void setDownTotalSize(long downTotalSize) {
        this.downTotalSize = downTotalSize;
    }

    public int getDownPercent() {
        return downPercent;
    }

    public void setDownPercent(int downPercent) {
        this.downPercent = downPercent;
    }

    public long getDownCurrentSize() {
        return downCurrentSize;
    }

    public void setDownCurrentSize(long downCurrentSize) {
        this.downCurrentSize = downCurrentSize;
    }

    public int getDownStatus() {
        return downStatus;
    }

    public void setDownStatus(int downStatus) {
        this.downStatus = downStatus;
    }

    public String getDownFileName() {
        return downFileName;
    }

    public void setDownFileName(String downFileName) {
        this.downFileName = downFileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order long, int, long, int, String must match createFromParcel exactly, because
        // reordering either side shifts every later read onto the wrong field.
        dest.writeLong(this.downTotalSize);
        dest.writeInt(this.downPercent);
        dest.writeLong(this.downCurrentSize);
        dest.writeInt(this.downStatus);
        dest.writeString(this.downFileName);
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {

        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these reads consume the parcel in the
            // written order and land on the matching constructor parameters.
            return new DownloadInfo(
                    source.readLong(),
                    source.readInt(),
                    source.readLong(),
                    source.readInt(),
                    source.readString()
            );
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            // Gives an array of nulls of the requested size, which Android fills when unparcelling
            // arrays.
            return new DownloadInfo[size];
        }
    };
}
