/*
 * Copies four bundled asset files into the app cache directory and hands their paths to a native
 * library, which then answers lookups through the static native methods. The singleton is built
 * lazily by init or getInstance, and its constructor already calls native initLoc. loadLibrary
 * must therefore run before the first init or getInstance.
 */
package com.zentezo.yellowpage.jni;

import android.content.Context;

import com.zentezo.yellowpage.main.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Jni {
	private Context mContext;
	private static Jni instance = null;
	
	/**
	 * Each asset is copied only if absent, then all four cache paths are passed to the native side
	 * in a fixed order.
	 */
	public Jni(Context context) {
		mContext = context;
		copyFile("data.txt");
		copyFile("data1.txt");
		copyFile("data2.txt");
		copyFile("data3.txt");
		initLoc(mContext.getCacheDir()+"/data.txt", mContext.getCacheDir()+"/data1.txt", mContext.getCacheDir()+"/data2.txt", mContext.getCacheDir()+"/data3.txt");
	}
	
	public static void init(Context context) {
		if (instance == null) {
			instance = new Jni(context);
		}
	}
	
	public static synchronized Jni getInstance() {
		if (instance == null) {
			init(App.getApplication());
		}
		return instance;
	}
	
	public static void loadLibrary() {
		System.loadLibrary("cmcc-rcs");
	}
	
	/**
	 * An existing cache file is left as it is, so a changed asset is not copied again. Copy errors
	 * are printed and the file is skipped.
	 */
	private void copyFile(String filename) {
		File mDbFile = new File(mContext.getCacheDir()+"/"+filename);
		if (!mDbFile.exists())
		{
			try
			{
				InputStream mInput = mContext.getAssets().open(filename);
				OutputStream mOutput = new FileOutputStream(mDbFile);
				byte[] mBuffer = new byte[1024];
				int mLength;
				// read returns -1 at end of stream, which ends the loop.
				while ((mLength = mInput.read(mBuffer))>0)
				{
					mOutput.write(mBuffer, 0, mLength);
				}

				mInput.close();
				mOutput.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static native void initLoc(String path0, String path1, String path2, String path3);
	public static native String findLoc(String city_name);
	public static native int indexOfName(String uri, String name);
	public static native int match(String uri, String keyword);

}
