package com.chinamobile.cmccwifi.business.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an UpdateInfoResponse from a Parcel, reading the fields in the order writeToParcel wrote them.
 */
public class UpdateInfoResponseCreator implements Parcelable.Creator<UpdateInfoResponse> {

    @Override
    public UpdateInfoResponse createFromParcel(Parcel source) {
        String appName = source.readString();
        String versionName = source.readString();
        String fileMd5 = source.readString();
        String iconUrl = source.readString();
        String fileSizeText = source.readString();
        long fileSize = source.readLong();
        String changelog = source.readString();
        String forceUpdateFlag = source.readString();
        UpdateInfoResponse info = new UpdateInfoResponse(appName, versionName, fileMd5, iconUrl, fileSizeText,
                fileSize, changelog, forceUpdateFlag);
        info.setDownloadUrl(source.readString());
        info.setDescription(source.readString());
        info.setVersionCode(source.readInt());
        return info;
    }

    @Override
    public UpdateInfoResponse[] newArray(int size) {
        return new UpdateInfoResponse[size];
    }
}
