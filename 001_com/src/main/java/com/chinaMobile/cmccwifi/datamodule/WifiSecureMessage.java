/*
 * Carries one WiFi security notice: an id, title, description, a clear flag, a long when value, a
 * WifiSecureType and an optional WiFiCheckResult. It implements Parcelable so it can pass through
 * Android Parcel-based APIs. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order, and the CREATOR field connects reading back to that constructor.
 */
package com.chinamobile.cmccwifi.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import com.chinamobile.cmccwifi.bean.WiFiCheckResult;

public class WifiSecureMessage implements Parcelable{
    public enum WifiSecureType {
        DNS_UNSAFE,  // DNS劫持
        ARP_UNSAFE,
        FAKE_WIFI,
        FISH_WIFI,
        ICMP_EXCEPTION,
        WIFI_PROTECTING;  // WiFi防护
    }

    private int id;

    private String title;

    private String description;

    private boolean clear;

    private long when;

    private WifiSecureType type;
    
    private WiFiCheckResult checkResult;

    public WifiSecureMessage() {

    }

    /**
     * Leaves checkResult null; use setCheckResult to attach one.
     */
    public WifiSecureMessage(int id, String title, String description, boolean clear, long when,
            WifiSecureType type) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.clear = clear;
        this.when = when;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public long getWhen() {
        return when;
    }

    public void setWhen(long when) {
        this.when = when;
    }

    public WifiSecureType getType() {
        return type;
    }

    public void setType(WifiSecureType type) {
        this.type = type;
    }
    
    public WiFiCheckResult getCheckResult() {
		return checkResult;
	}

	public void setCheckResult(WiFiCheckResult checkResult) {
		this.checkResult = checkResult;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the parcel layout: id, title, description, clear, when,
        // type, checkResult. The reading constructor must follow it exactly, or values land in the
        // wrong fields.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        // The flag is written as int 1 or 0 and read back as true for any nonzero value.
        dest.writeInt(clear ? 1 : 0);
        dest.writeLong(when);
        // writeValue stores a type tag ahead of each value so readValue can rebuild it, and a null
        // value round-trips as null.
        dest.writeValue(type);
        dest.writeValue(checkResult);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<WifiSecureMessage> CREATOR = new Parcelable.Creator<WifiSecureMessage>() {
        @Override
        public WifiSecureMessage createFromParcel(Parcel in) {
            return new WifiSecureMessage(in);
        }

        @Override
        public WifiSecureMessage[] newArray(int size) {
            return new WifiSecureMessage[size];
        }
    };

    private WifiSecureMessage(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        clear = in.readInt() != 0;
        when = in.readLong();
        // readValue needs the class loader of the expected type to restore the object before the
        // cast.
        type = (WifiSecureType) in.readValue(WifiSecureType.class.getClassLoader());
        checkResult =  (WiFiCheckResult) in.readValue(WiFiCheckResult.class.getClassLoader());
    }

}
