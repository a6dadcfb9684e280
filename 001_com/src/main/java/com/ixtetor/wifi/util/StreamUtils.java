/*
 * Stream helpers: null-tolerant closes that swallow IOException, plus the platform's file
 * separator and line separator.
 */
package com.ixtetor.wifi.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class StreamUtils {
	public static final char SEPARATOR_CHAR = File.separatorChar;

	public static void closeQuietly(InputStream stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
	}

	public static void closeQuietly(OutputStream stream) {
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {
		}
	}
	
	public static final String LINE_SEPARATOR;
	
	  static
	  {
	    // Printing one empty line into a string captures exactly the line separator PrintWriter
	    // writes.
	    StringWriter buf = new StringWriter(4);
	    PrintWriter out = new PrintWriter(buf);
	    out.println();
	    LINE_SEPARATOR = buf.toString();
	  }
	
	
}
