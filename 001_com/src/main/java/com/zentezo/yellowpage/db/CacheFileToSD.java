/*
 * Reads and writes whole text files in the app's private internal files directory through a lazily
 * created singleton. readJasonFile returns a file's full content, or an empty string when the file
 * is absent or an IOException occurs. writeJasonFile replaces a file's content and prints any
 * exception instead of throwing it.
 */
package com.zentezo.yellowpage.db;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class CacheFileToSD {
	/** 备份path路径 */
	public static final String BACKUP_PATH = Environment.getExternalStorageDirectory()
			.toString() + "/data/";
	
	public static final String BACKUP_FILE_CITY = "asp_yp_citys.txt";
	public static final String BACKUP_FILE_PROVINCE = "asp_yp_province.txt";
	public static final String BACKUP_FILE_NUMBERS = "asp_yp_numbers.txt";
	public static final String BACKUP_FILE_INDEX = "asp_yp_index.txt";
	public static final String BACKUP_FILE_LOGS = "logs.txt";
	private static CacheFileToSD mInstance;
	private Context context;

	private CacheFileToSD(Context mContext){
		this.context = mContext;
	}

	/**
	 * The first call keeps its context for the lifetime of the singleton; later arguments are
	 * ignored.
	 */
	public static CacheFileToSD getInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = new CacheFileToSD(mContext);
		}
		return mInstance;
	}
	
	public String readJasonFile(String filePath){
		try {
			// The existence check uses getFilesDir(), the same directory that openFileInput reads
			// from.
			File file =new File(context.getFilesDir()+"/"+filePath);
			if(file.exists()){
	            FileInputStream fis = context.openFileInput(filePath);
	            byte[] temp = new byte[1024];
	            ByteArrayOutputStream bosCity = new ByteArrayOutputStream();
	            int len =0;
	            while ((len = fis.read(temp))>0) {
	                // All bytes are collected first, then decoded once with the default charset.
	                bosCity.write(temp, 0, len);
	            }
	            return bosCity.toString();
			}else{
	            return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public void writeJasonFile(String filePath,String jsonString)  {
		try {
			// MODE_PRIVATE replaces any existing content instead of appending to it.
			FileOutputStream fous = context.openFileOutput(filePath, Context.MODE_PRIVATE);  //如果文件不存在会自动生成新文件，读取用context.openFileInput(FILENAME);
			PrintStream ps = new PrintStream(fous);
			// Every file except "city.txt" gets an empty line before the JSON, so reading such a
			// file back gives text that starts with a line separator.
			if(!filePath.equals("city.txt")){
				ps.println("");    
			}
			ps.println(jsonString);
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
		}             
	}
}
