/*
 * Holds one ad or resource record and carries it between components as a Parcelable. The record
 * has image links per screen density with their MD5 values, video details, a start and end time,
 * and WLAN access details. Only the 22 fields taken by the long constructor cross a parcel.
 * writeToParcel writes them in constructor order, and CREATOR reads them back in that same order
 * into that constructor, so the two lists must change together. getImgInfo asks CmccWifiUtils for
 * a density folder name to pick the device's image, and falls back across the four density URLs
 * when that one is blank.
 */
package com.chinamobile.cmccwifi.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

public class FreeBizModule implements Parcelable {
    private String adType;
    private String imgTitle;
    private String imgMark;
    private String imgDetail;
    private String imgAndroid;
    private String verifyCode;

    /**
     * The four density URLs and their MD5 strings are set only through setters and are not written
     * by writeToParcel. A copy made by CREATOR therefore has all eight as null, and getImgInfo on
     * it returns a null URL.
     */
    private String imgURL_ldpi;
    private String imgURL_ldpi_md5;
    private String imgURL_mdpi;
    private String imgURL_mdpi_md5;
    private String imgURL_hdpi;
    private String imgURL_hdpi_md5;
    private String imgURL_xhdpi;
    private String imgURL_xhdpi_md5;

    private String imgLink;
    private String imgLinkDesp;

    private String videoTitle;
    private String videoMark;
    private String videoPopTitle;
    private String videoURL;
    private String videoPlayTime;

    private String resouceid;
    private String videoFilePath;
    private String imgFilePath;
    private String videoFileMD5;
    private String imgFileMD5;

    private String videoFileType;
    private String startTime;
    private String endTime;
    private String wlanacname;
    private String wlanacip;
    private String wlanuserip;
    private String resourceCode;
    private String activityCode;
    /**
     * busiInfoForStatusPage, scoreNum, the three imp ids and imgTitle through verifyCode are also
     * left out of the parcel, so they come back null after a round trip through CREATOR.
     */
    private String busiInfoForStatusPage;
    private String scoreNum;
    private String impbuyerId;
    private String impmedId;
    private String imptabId;
    private String ssid;

    public String getImpbuyerId() {
        return impbuyerId;
    }

    public void setImpbuyerId(String impbuyerId) {
        this.impbuyerId = impbuyerId;
    }

    public String getImpmedId() {
        return impmedId;
    }

    public void setImpmedId(String impmedId) {
        this.impmedId = impmedId;
    }

    public String getImptabId() {
        return imptabId;
    }

    public void setImptabId(String imptabId) {
        this.imptabId = imptabId;
    }

    /**
     * Leaves all 40 fields null. Parceling such an instance and reading it back gives 22 fields
     * holding empty strings and 18 still null.
     */
    public FreeBizModule() {
    }

    /**
     * Parameter order is the wire order: readModule passes 22 successive readString results
     * straight into these positions. Reordering, adding or removing a parameter needs the same
     * change in writeToParcel and readModule.
     */
    public FreeBizModule(String adType, String imgLink, String imgLinkDesp, String videoTitle, String videoMark,
                         String videoPopTitle, String videoURL, String videoPlayTime,
                         String videoFileType, String videoFileMD5, String videoFilePath, String imgFilePath, String imgFileMD5,
                         String startTime, String endTime, String wlanacname,
                         String wlanacip, String wlanuserip, String resouceid, String resourceCode, String activityCode, String ssid) {
        this.adType = adType;
        this.imgLink = imgLink;
        this.imgLinkDesp = imgLinkDesp;
        this.videoTitle = videoTitle;
        this.videoMark = videoMark;
        this.videoPopTitle = videoPopTitle;
        this.videoURL = videoURL;
        this.videoPlayTime = videoPlayTime;

        this.videoFileType = videoFileType;
        this.videoFileMD5 = videoFileMD5;
        this.videoFilePath = videoFilePath;
        this.imgFilePath = imgFilePath;
        this.imgFileMD5 = imgFileMD5;

        this.startTime = startTime;
        this.endTime = endTime;
        this.wlanacname = wlanacname;
        this.wlanacip = wlanacip;
        this.wlanuserip = wlanuserip;

        this.resouceid = resouceid;
        this.resourceCode = resourceCode;
        this.activityCode = activityCode;

        this.ssid = ssid;
    }

    @Override
    public String toString() {
        // Leaves out ssid, scoreNum, busiInfoForStatusPage, the imp ids and imgTitle through
        // verifyCode. The video fields are labelled with the vido spelling used by their
        // accessors.
        return "adType=" + adType + " resouceid=" + resouceid + " imgLink=" + imgLink + " imgLinkDesp=" + imgLinkDesp
                + " imgURL_ldpi=" + imgURL_ldpi + " imgURL_mdpi=" + imgURL_mdpi + " imgURL_hdpi=" + imgURL_hdpi + " imgURL_xhdpi=" + imgURL_xhdpi
                + " imgURL_ldpi_md5=" + imgURL_ldpi_md5 + " imgURL_mdpi_md5=" + imgURL_mdpi_md5 + " imgURL_hdpi_md5=" + imgURL_hdpi_md5 + " imgURL_xhdpi_md5=" + imgURL_xhdpi_md5
                + " vidoTitle=" + videoTitle + " vidoMark=" + videoMark + " vidoPopTitle=" + videoPopTitle + " vidoURL=" + videoURL + " vidoPlayTime=" + videoPlayTime
                + " videoFileType=" + videoFileType + " videoFileMD5=" + videoFileMD5
                + " videoFilePath=" + videoFilePath + " imgFilePath=" + imgFilePath + " imgFileMD5=" + imgFileMD5
                + " startTime=" + startTime + " endTime=" + endTime
                + " wlanacname=" + wlanacname + " wlanacip=" + wlanacip + " wlanuserip=" + wlanuserip + " resourceCode=" + resourceCode + " activityCode=" + activityCode;

    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getImgTitle() {
        return imgTitle;
    }

    public void setImgTitle(String imgTitle) {
        this.imgTitle = imgTitle;
    }

    public String getImgMark() {
        return imgMark;
    }

    public void setImgMark(String imgMark) {
        this.imgMark = imgMark;
    }

    public String getImgDetail() {
        return imgDetail;
    }

    public void setImgDetail(String imgDetail) {
        this.imgDetail = imgDetail;
    }

    public String getImgAndroid() {
        return imgAndroid;
    }

    public void setImgAndroid(String imgAndroid) {
        this.imgAndroid = imgAndroid;
    }


    public String getVerifyCode() {
        return verifyCode;
    }


    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * The Vido accessors read and write the video fields; only the method names use that spelling.
     */
    public String getVidoTitle() {
        return videoTitle;
    }


    public void setVidoTitle(String vidoTitle) {
        this.videoTitle = vidoTitle;
    }

    public String getVidoMark() {
        return videoMark;
    }


    public void setVidoMark(String vidoMark) {
        this.videoMark = vidoMark;
    }

    public String getVidoPopTitle() {
        return videoPopTitle;
    }


    public void setVidoPopTitle(String vidoPopTitle) {
        this.videoPopTitle = vidoPopTitle;
    }

    public String getVidoURL() {
        return videoURL;
    }


    public void setVidoURL(String vidoURL) {
        this.videoURL = vidoURL;
    }

    public String getVidoPlayTime() {
        return videoPlayTime;
    }


    public void setVidoPlayTime(String vidoPlayTime) {
        this.videoPlayTime = vidoPlayTime;
    }

    public String getResouceid() {
        return resouceid;
    }


    public void setResouceid(String resouceid) {
        this.resouceid = resouceid;
    }


    /**
     * No density setter checks or trims its value, and getImgInfo treats both null and an empty
     * string as a missing URL.
     */
    public void setImgURL_ldpi(String imgURL_ldpi) {
        this.imgURL_ldpi = imgURL_ldpi;
    }

    public void setImgURL_mdpi(String imgURL_mdpi) {
        this.imgURL_mdpi = imgURL_mdpi;
    }


    public void setImgURL_hdpi(String imgURL_hdpi) {
        this.imgURL_hdpi = imgURL_hdpi;
    }


    public void setImgURL_xhdpi(String imgURL_xhdpi) {
        this.imgURL_xhdpi = imgURL_xhdpi;
    }


    /**
     * A non-static inner class, so each instance keeps a reference to the FreeBizModule that built
     * it. getImgInfo always pairs a URL with the MD5 of the same density.
     */
    public class ImageInfo {
        private String imageUrl;
        private String imageMD5;

        public ImageInfo(String imageUrl, String imageMD5) {
            this.imageUrl = imageUrl;
            this.imageMD5 = imageMD5;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageMD5() {
            return imageMD5;
        }

        public void setImageMD5(String imageMD5) {
            this.imageMD5 = imageMD5;
        }
    }

    /**
     * Builds a new ImageInfo on each call, so changing the result does not touch this module's
     * fields.
     */
    public ImageInfo getImgInfo(Context ctx) {
        // Only the exact strings ldpi, mdpi, hdpi and xhdpi select a URL directly. Any other name
        // goes to the default case with a null URL and is then settled by the fallback. A null
        // level would throw NullPointerException, because a string switch calls hashCode on it.
        String level = CmccWifiUtils.getDensityFolder(ctx);
        ImageInfo info;
        switch (level) {
            case "ldpi":
                info = new ImageInfo(imgURL_ldpi, imgURL_ldpi_md5);
                break;
            case "mdpi":
                info = new ImageInfo(imgURL_mdpi, imgURL_mdpi_md5);
                break;
            case "hdpi":
                info = new ImageInfo(imgURL_hdpi, imgURL_hdpi_md5);
                break;
            case "xhdpi":
                info = new ImageInfo(imgURL_xhdpi, imgURL_xhdpi_md5);
                break;
            default:
                info = new ImageInfo(null, null);
                break;
        }
        // Fall back to any density that has an image URL
        if (info.getImageUrl() == null || info.getImageUrl().length() == 0) {
            // Tries hdpi, then mdpi, then ldpi, then xhdpi, taking the first non-empty URL
            // together with its own MD5. For example, on an xhdpi device with imgURL_xhdpi empty
            // and imgURL_hdpi set, the result is the hdpi pair. If all four are null or empty, the
            // first choice is returned unchanged with its null or empty URL.
            if (imgURL_hdpi != null && imgURL_hdpi.length() > 0) {
                info = new ImageInfo(imgURL_hdpi, imgURL_hdpi_md5);
            } else if (imgURL_mdpi != null && imgURL_mdpi.length() > 0) {
                info = new ImageInfo(imgURL_mdpi, imgURL_mdpi_md5);
            } else if (imgURL_ldpi != null && imgURL_ldpi.length() > 0) {
                info = new ImageInfo(imgURL_ldpi, imgURL_ldpi_md5);
            } else if (imgURL_xhdpi != null && imgURL_xhdpi.length() > 0) {
                info = new ImageInfo(imgURL_xhdpi, imgURL_xhdpi_md5);
            }
        }
        return info;
    }

    /**
     * Returns only the URL half of getImgInfo and drops the matching MD5. The result is null or
     * empty when no density has a URL.
     */
    public String getImgURL(Activity ctx) {
        return getImgInfo(ctx).getImageUrl();
    }

    public String getWlanacname() {
        return wlanacname;
    }


    public void setWlanacname(String wlanacname) {
        this.wlanacname = wlanacname;
    }


    public String getWlanacip() {
        return wlanacip;
    }


    public void setWlanacip(String wlanacip) {
        this.wlanacip = wlanacip;
    }

    public String getWlanuserip() {
        return wlanuserip;
    }


    public void setWlanuserip(String wlanuserip) {
        this.wlanuserip = wlanuserip;
    }

    public String getResourceCode() {
        return resourceCode;
    }


    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getActivityCode() {
        return activityCode;
    }


    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }


    public String getBusiInfoForStatusPage() {
        return busiInfoForStatusPage;
    }

    public void setBusiInfoForStatusPage(String busiInfoForStatusPage) {
        this.busiInfoForStatusPage = busiInfoForStatusPage;
    }

    public String getImgLink() {
        return imgLink;
    }


    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public String getImgLinkDesp() {
        return imgLinkDesp;
    }

    public void setImgLinkDesp(String imgLinkDesp) {
        this.imgLinkDesp = imgLinkDesp;
    }


    public String getImgURL_ldpi_md5() {
        return imgURL_ldpi_md5;
    }


    public void setImgURL_ldpi_md5(String imgURL_ldpi_md5) {
        this.imgURL_ldpi_md5 = imgURL_ldpi_md5;
    }


    public String getImgURL_mdpi_md5() {
        return imgURL_mdpi_md5;
    }


    public void setImgURL_mdpi_md5(String imgURL_mdpi_md5) {
        this.imgURL_mdpi_md5 = imgURL_mdpi_md5;
    }


    public String getImgURL_hdpi_md5() {
        return imgURL_hdpi_md5;
    }


    public void setImgURL_hdpi_md5(String imgURL_hdpi_md5) {
        this.imgURL_hdpi_md5 = imgURL_hdpi_md5;
    }


    public String getImgURL_xhdpi_md5() {
        return imgURL_xhdpi_md5;
    }


    public void setImgURL_xhdpi_md5(String imgURL_xhdpi_md5) {
        this.imgURL_xhdpi_md5 = imgURL_xhdpi_md5;
    }


    public String getVideoFileType() {
        return videoFileType;
    }


    public void setVideoFileType(String videoFileType) {
        this.videoFileType = videoFileType;
    }


    public String getVideoFileMD5() {
        return videoFileMD5;
    }


    public void setVideoFileMD5(String videoFileMD5) {
        this.videoFileMD5 = videoFileMD5;
    }


    public String getVideoFilePath() {
        return videoFilePath;
    }


    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }


    public String getImgFilePath() {
        return imgFilePath;
    }


    public void setImgFilePath(String imgFilePath) {
        this.imgFilePath = imgFilePath;
    }


    public String getImgFileMD5() {
        return imgFileMD5;
    }


    public void setImgFileMD5(String imgFileMD5) {
        this.imgFileMD5 = imgFileMD5;
    }


    public String getStartTime() {
        return startTime;
    }


    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }


    public String getEndTime() {
        return endTime;
    }


    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }


    public String getImgURL_ldpi() {
        return imgURL_ldpi;
    }


    public String getImgURL_mdpi() {
        return imgURL_mdpi;
    }

    public String getImgURL_hdpi() {
        return imgURL_hdpi;
    }


    public String getImgURL_xhdpi() {
        return imgURL_xhdpi;
    }


    /**
     * Rebuilds a module only from the 22 strings writeToParcel wrote; every other field stays
     * null.
     */
    public static final Creator<FreeBizModule> CREATOR = new Creator<FreeBizModule>() {
        @Override
        public FreeBizModule createFromParcel(Parcel in) {
            return readModule(in);
        }

        @Override
        public FreeBizModule[] newArray(int size) {
            return newModuleArray(size);
        }

        // Java evaluates arguments left to right, so the n-th readString fills the n-th
        // constructor parameter. The reads must match the writes in count and order, or every
        // later field shifts and is filled with another field's value.
        public FreeBizModule readModule(Parcel in) {
            return new FreeBizModule(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString()
                    , in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString()
                    , in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString()
                    , in.readString(), in.readString(), in.readString(), in.readString());
        }

        // Returns an array of the requested length whose slots are all null.
        public FreeBizModule[] newModuleArray(int size) {
            return new FreeBizModule[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each null is written as an empty string, so after a round trip a field that was null
        // cannot be told apart from one that was empty. The write order must follow the
        // constructor's parameter order.
        dest.writeString(adType != null ? adType : "");
        dest.writeString(imgLink != null ? imgLink : "");
        dest.writeString(imgLinkDesp != null ? imgLinkDesp : "");

        dest.writeString(videoTitle != null ? videoTitle : "");
        dest.writeString(videoMark != null ? videoMark : "");

        dest.writeString(videoPopTitle != null ? videoPopTitle : "");
        dest.writeString(videoURL != null ? videoURL : "");
        dest.writeString(videoPlayTime != null ? videoPlayTime : "");

        dest.writeString(videoFileType != null ? videoFileType : "");
        dest.writeString(videoFileMD5 != null ? videoFileMD5 : "");
        dest.writeString(videoFilePath != null ? videoFilePath : "");
        dest.writeString(imgFilePath != null ? imgFilePath : "");
        dest.writeString(imgFileMD5 != null ? imgFileMD5 : "");

        dest.writeString(startTime != null ? startTime : "");
        dest.writeString(endTime != null ? endTime : "");

        dest.writeString(wlanacname != null ? wlanacname : "");
        dest.writeString(wlanacip != null ? wlanacip : "");
        dest.writeString(wlanuserip != null ? wlanuserip : "");

        // resouceid is written after the WLAN fields, matching its nineteenth place among the
        // constructor parameters rather than its place among the field declarations.
        dest.writeString(resouceid != null ? resouceid : "");
        dest.writeString(resourceCode != null ? resourceCode : "");
        dest.writeString(activityCode != null ? activityCode : "");

        // ssid is the last of the 22 strings; any string added after it must also be read last in
        // readModule.
        dest.writeString(ssid != null ? ssid : "");
    }

    /**
     * True only for the exact string "2". With the literal first, a null adType gives false
     * instead of an exception.
     */
    public boolean isVideoAd() {
        return "2".equals(adType);
    }

    public String getScoreNum() {
        return scoreNum;
    }

    /**
     * scoreNum is set only here, never by a constructor, and it is not parceled.
     */
    public void setScoreNum(String scoreNum) {
        this.scoreNum = scoreNum;
    }
}
