package com.chinamobile.cmccwifi.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A small disk cache of strings and serializable objects, one file per key under the app's
 * cache folder, each with an optional lifetime in seconds. An expired entry reads as null and is
 * deleted.
 */
public class ACache {
	/**
	 * Seconds, for the saveTimeSeconds arguments.
	 */
	public static final int TIME_HOUR = 60 * 60;
	public static final int TIME_DAY = TIME_HOUR * 24;

	private static final Map<String, ACache> instances = new HashMap<String, ACache>();
	private final File dir;

	public static ACache get(Context context) {
		return get(new File(context.getCacheDir(), "ACache"));
	}

	public static synchronized ACache get(File dir) {
		// One instance per folder path, so the synchronized read and write of that instance cover
		// all access to the folder.
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private ACache(File dir) {
		this.dir = dir;
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	private File file(String key) {
		// The file name is the key's hashCode in decimal, e.g. "a" becomes file "97".
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		put(key, value, -1);
	}

	public void put(String key, String value, int saveTimeSeconds) {
		try {
			// A null value is stored as empty data and reads back as "", not null.
			write(key, value == null ? new byte[0] : value.getBytes("UTF-8"), saveTimeSeconds);
		} catch (Exception e) {
			RunLogCat.e("ACache", "put " + e.getMessage());
		}
	}

	public void put(String key, Serializable value) {
		put(key, value, -1);
	}

	public void put(String key, Serializable value, int saveTimeSeconds) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
			write(key, bos.toByteArray(), saveTimeSeconds);
		} catch (Exception e) {
			RunLogCat.e("ACache", "put " + e.getMessage());
		}
	}

	public String getAsString(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Data that cannot be deserialized, such as an entry written by the string put, reads as null.
	 */
	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			Object o = ois.readObject();
			ois.close();
			return o;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean remove(String key) {
		// True only when the file existed and was deleted.
		return file(key).delete();
	}

	public void clear() {
		// Deletes every file in the folder, including files this cache did not write.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/** File layout: 8 bytes of expiry time (ms, or -1 for never), then the data. */
	private synchronized void write(String key, byte[] data, int saveTimeSeconds) throws Exception {
		// Zero or negative seconds mean no expiry (-1). E.g. 3600 s at time T ms gives T +
		// 3,600,000. The 1000L keeps the product in long; in int it would overflow above 2,147,483
		// s (about 24.8 days).
		long expiry = saveTimeSeconds > 0 ? System.currentTimeMillis() + saveTimeSeconds * 1000L : -1L;
		FileOutputStream out = new FileOutputStream(file(key));
		try {
			// Big-endian, high byte first; -1 is written as eight 0xff bytes.
			for (int i = 7; i >= 0; i--) {
				out.write((int) (expiry >>> (i * 8)) & 0xff);
			}
			out.write(data);
		} finally {
			out.close();
		}
	}

	private synchronized byte[] read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			byte[] all = bos.toByteArray();
			// A file shorter than the header reads as absent but is not deleted.
			if (all.length < 8) {
				return null;
			}
			long expiry = 0;
			for (int i = 0; i < 8; i++) {
				// "& 0xff" stops sign extension of each byte; eight 0xff bytes read back as -1.
				expiry = (expiry << 8) | (all[i] & 0xff);
			}
			// An expired entry is deleted on read; -1 never expires.
			if (expiry != -1L && System.currentTimeMillis() > expiry) {
				f.delete();
				return null;
			}
			byte[] data = new byte[all.length - 8];
			System.arraycopy(all, 8, data, 0, data.length);
			return data;
		} catch (Exception e) {
			// Any read error also reads as absent.
			return null;
		}
	}
}
