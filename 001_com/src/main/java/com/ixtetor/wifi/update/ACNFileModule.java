package com.ixtetor.wifi.update;

import com.ixtetor.wifi.util.FileUtils;
import com.ixtetor.wifi.util.StreamUtils;
import com.ixtetor.wifi.utility.ACNLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An updatable module that is one file: backup, update and revert copy whole files.
 */
abstract class ACNFileModule implements ACNUpdateableModule {
	private static final String TAG = "ACNFileModule";

	@Override
	public boolean backup(ACNModuleUpdateInfo ui) {
		// The backup must exist before update overwrites the target; revert copies it back.
		return copyFile(ui.getTargetFilePath(), ui.getBackupFilePath());
	}

	@Override
	public int update(ACNModuleUpdateInfo ui) {
		if (!copyFile(ui.getUpdateFilePath(), ui.getTargetFilePath())) {
			return ACNUpdateManager.UPDATE_FAILED;
		}
		// onUpdated runs only after a successful copy, so a version record never moves ahead of
		// the file.
		onUpdated(ui);
		return ACNUpdateManager.UPDATE_SUCCESS;
	}

	@Override
	public boolean revert(ACNModuleUpdateInfo ui) {
		return copyFile(ui.getBackupFilePath(), ui.getTargetFilePath());
	}

	/** Called after the new file is in place. */
	protected void onUpdated(ACNModuleUpdateInfo ui) {
	}

	static boolean copyFile(String from, String to) {
		if (from == null || to == null) {
			return false;
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			// A missing source or an unwritable target throws IOException here, and the method
			// returns false.
			File target = new File(to);
			// A path with no parent skips mkdirs; if the directory cannot be made, opening the
			// stream fails.
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			in = new FileInputStream(from);
			// false truncates an existing target instead of appending to it.
			out = new FileOutputStream(target, false);
			FileUtils.copy(in, out);
			return true;
		} catch (IOException e) {
			ACNLog.w(TAG, "Failed to copy " + from + " to " + to + ": " + e);
			return false;
		} finally {
			StreamUtils.closeQuietly(in);
			StreamUtils.closeQuietly(out);
		}
	}
}
