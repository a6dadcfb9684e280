/*
 * Describes how a code image is drawn: its pixel size, background and foreground colours as ARGB
 * ints, and an optional logo bitmap. It can be built with defaults or with all values at once,
 * then adjusted through setters. It passes between components as a Parcelable, so writeToParcel
 * and the Parcel constructor must handle the fields in the same order.
 */
package com.evledex.scanlib.data.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.evledex.scanlib.util.LogUtil2;

/**
 * 码图片样式
 */
public class CodeStyle implements Parcelable {
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is width, height, backColor, foreColor, logo; the Parcel constructor reads
		// in exactly this order, so reordering either side shifts every later value.
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(backColor);
		dest.writeInt(foreColor);
		dest.writeParcelable(logo, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Creator<CodeStyle> CREATOR = new Creator<CodeStyle>() {
		@Override
		public CodeStyle createFromParcel(Parcel in) {
			return new CodeStyle(in);
		}
		
		@Override
		public CodeStyle[] newArray(int size) {
			return new CodeStyle[size];
		}
	};
	
	/**
	 * The defaults give a 500 by 500 px image with a white background (0xFFFFFFFF) and a black
	 * foreground (0xFF000000).
	 */
	private int width = 500;     // 宽度 单位px
    private int height = 500;    // 高度 单位px
    private int backColor = 0xFFFFFFFF;  // 背景色
    private int foreColor = 0xFF000000;  // 前景色
    private Bitmap logo = null;    // logo 位图
    
    public CodeStyle() {
    	
    }
    
    /**
     * Stores the values as given, so this path skips the 1000 px clamp that the setters apply.
     */
    public CodeStyle(int width, int height,
                      int backColor, int foreColor, Bitmap logo) {
        this.width = width;
        this.height = height;
        this.backColor = backColor;
        this.foreColor = foreColor;
        this.logo = logo;
    }
    
    protected CodeStyle(Parcel in) {
    	width = in.readInt();
    	height = in.readInt();
    	backColor = in.readInt();
    	foreColor = in.readInt();
    	logo = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public int getBackColor() {
        return backColor;
    }

    public int getForeColor() {
        return foreColor;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public int getWidth() {
        return width;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public void setForeColor(int foreColor) {
        this.foreColor = foreColor;
    }

    public void setHeight(int height) {
    	// Values above 1000 are clamped with a warning, so 1500 becomes 1000; zero and negative
    	// values pass through unchanged.
    	if(height>1000){
    		LogUtil2.warn("CodeStyle maxHeight is 1000");
    		height=1000;
    	}
        this.height = height;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public void setWidth(int width) {
    	// Uses the same clamp as setHeight, applied to the width.
    	if(width>1000){
    		LogUtil2.warn("CodeStyle maxWidth is 1000");
    		width=1000;
    	}
        this.width = width;
    }

}
