package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.ixtetor.wifi.util.FileUtils;
import com.ixtetor.wifi.util.StreamUtils;

/**
 * A database shipped with the app as a raw resource (the file name up to its first dot, e.g.
 * "roamingcfg.dat" is R.raw.roamingcfg): copied into the database directory when it is not there
 * yet, then opened as it stands. Its version is kept outside the file (getVersion/setVersion).
 */
public abstract class ACNBuiltinDb extends SQLiteOpenHelper {
	private static final String TAG = "ACNBuiltinDb";

	protected Context mContext;
	protected String mName;

	public ACNBuiltinDb(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory, 1);
		mContext = context;
		mName = name;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		return openBuiltin(SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return openBuiltin(SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Opens the file, copying it from the package first when missing; null when neither works.
	 */
	private SQLiteDatabase openBuiltin(int flags) {
		File f = mContext.getDatabasePath(mName);
		if (!f.exists()) {
			try {
				copyFromPackage(f);
			} catch (IOException e) {
				ACNLog.e(TAG, "Failed to copy " + mName + ": " + e);
				return null;
			}
		}
		return SQLiteDatabase.openDatabase(f.getAbsolutePath(), null,
				flags | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	private void copyFromPackage(File target) throws IOException {
		String resName = mName.indexOf('.') != -1 ? mName.substring(0, mName.indexOf('.')) : mName;
		int resId = mContext.getResources().getIdentifier(resName, "raw", mContext.getPackageName());
		if (resId == 0) {
			throw new IOException("No bundled database " + resName);
		}
		target.getParentFile().mkdirs();
		InputStream in = mContext.getResources().openRawResource(resId);
		FileOutputStream out = new FileOutputStream(target, false);
		try {
			FileUtils.copy(in, out);
		} finally {
			StreamUtils.closeQuietly(in);
			StreamUtils.closeQuietly(out);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public abstract Version getVersion();

	public abstract void setVersion(Version version);
}
