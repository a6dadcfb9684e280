package com.ixtetor.wifi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtetor.wifi.config.Version;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.File;

/**
 * A database shipped with the app as a raw resource (the file name up to its first dot, e.g.
 * "roamingcfg.dat" is R.raw.roamingcfg): copied into the database directory by
 * ACNPrePackagedDatabase when it is not there yet, then opened as it stands. Its version is kept
 * outside the file (getVersion/setVersion).
 */
public abstract class ACNBuiltinDb extends SQLiteOpenHelper {
	private static final String TAG = "ACNBuiltinDb";

	protected Context mContext;
	protected String mName;

	public ACNBuiltinDb(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		// Version 1 only satisfies SQLiteOpenHelper. Both getters are overridden, so the base
		// class never opens the file and onCreate and onUpgrade stay empty.
		super(context, name, factory, 1);
		mContext = context;
		mName = name;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// The handle is read-only, and writing through it fails.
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
		// The file is copied only when absent. An existing file is never replaced here, even if
		// the package holds a newer one.
		if (!f.exists() && new ACNPrePackagedDatabase(mName).init(mContext) != 0) {
			ACNLog.e(TAG, "Failed to copy " + mName);
			return null;
		}
		// NO_LOCALIZED_COLLATORS opens the file without the locale metadata table, which a
		// packaged file may lack.
		return SQLiteDatabase.openDatabase(f.getAbsolutePath(), null,
				flags | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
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
