package com.evledex.scanlib.module.vcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the vCard edit list: its display label, type key, value and group order
 * (1 phone, 2 email, 3 org, 4 title, 5 address).
 */
public class VCardField implements Parcelable {

    private String label;
    private String type;
    private String value;
    private int order;

    /**
     * order groups the row (1 to 5 as above); the constructor does not check the range.
     */
    public VCardField(String label, String type, String value, int order) {
        this.label = label;
        this.type = type;
        this.value = value;
        this.order = order;
    }

    /**
     * Field order must match writeToParcel: label, type, value, order.
     */
    protected VCardField(Parcel in) {
        label = in.readString();
        type = in.readString();
        value = in.readString();
        order = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(type);
        dest.writeString(value);
        dest.writeInt(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VCardField> CREATOR = new Creator<VCardField>() {
        @Override
        public VCardField createFromParcel(Parcel in) {
            return new VCardField(in);
        }

        @Override
        public VCardField[] newArray(int size) {
            return new VCardField[size];
        }
    };

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only value can change after construction; label, type and order stay fixed.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public int getOrder() {
        return order;
    }
}
