package com.ixtetor.wifi.util;

import java.io.File;

/**
 * Static file helper; delete reports failure as false rather than throwing.
 */
public final class FileUtils {

	private static int BUFFER_SIZE = 50000;
	private static byte[] buffer = new byte[BUFFER_SIZE];
	
	public static boolean deleteFile(String filename) 
	{
		File f = new File(filename);
		return f.delete();
	}
}
