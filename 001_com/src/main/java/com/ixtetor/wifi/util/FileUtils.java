package com.ixtetor.wifi.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

	/**
	 * Copies the whole input to the output through the shared buffer; closes neither.
	 */
	public static synchronized void copy(InputStream in, OutputStream out) throws IOException
	{
		int len;
		while ((len = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, len);
		}
	}
}
