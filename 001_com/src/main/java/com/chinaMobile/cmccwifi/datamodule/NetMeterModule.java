package com.chinamobile.cmccwifi.datamodule;

import android.content.Context;

import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Counts traffic as the sum of the growth in slots 2 and 3 of getTrafficStats since the last
 * sample. startCount always holds exactly two entries.
 */
public class NetMeterModule {
	private static final long KILO = 1024;
	private static final long MEGA = KILO * KILO;
	private static final long GB = MEGA * KILO;
	/**
	 * One shared DecimalFormat; that class is not thread-safe, so calls to formatSize from several
	 * threads can interfere.
	 */
	private static final DecimalFormat mFmt = new DecimalFormat("###,###.#");
	
	private Vector<Long> startCount = new Vector<Long>(2);
	private long deltaTotal = 0;
	private long endTotal = 0L;
	
	public NetMeterModule(Context context) {
		startCount.add(0L);
		startCount.add(0L);
	}

	/**
	 * A nonzero initialTotal resumes a running count from the current counters. An initialTotal of 0
	 * leaves the baselines at 0, so the next update adopts the current counters and counts no
	 * traffic before it.
	 */
	public NetMeterModule(Context context, long initialTotal) {
		deltaTotal = initialTotal;
		if (0 != initialTotal) {
			Vector<Long> nums = CmccWifiUtils.getTrafficStats();
			startCount.add(0, nums.get(2));
			startCount.add(1, nums.get(3));
		} else {
			startCount.add(0L);
			startCount.add(0L);
		}
	}
	
	public void start(long initialTotal) {
		Vector<Long> nums = CmccWifiUtils.getTrafficStats();
		startCount.set(0, nums.get(2));
		startCount.set(1, nums.get(3));
		deltaTotal = initialTotal;
		endTotal = 0L;
	}
	
	public long update() {
		Vector<Long> vector = CmccWifiUtils.getTrafficStats();
		// A baseline of 0 means it is unset, so the first sample is adopted rather than counting
		// every byte since boot.
		if (startCount.get(0) == 0L) {
			startCount.set(0, vector.get(2));
		}
		if (startCount.get(1) == 0L) {
			startCount.set(1, vector.get(3));
		}
		long delta0 = vector.get(2) - startCount.get(0);
		long delta1 = vector.get(3) - startCount.get(1);
		
		// A drop in the counter, such as after a reset, is counted as 0 and the old baseline is
		// kept. Growth is then ignored until the counter passes that baseline again.
		if (delta0 < 0) {
			delta0 = 0;
		} else {
			startCount.set(0, vector.get(2));
		}
		if (delta1 < 0) {
			delta1 = 0;
		} else {
			startCount.set(1, vector.get(3));
		}
		
		deltaTotal += delta0 + delta1;
		return deltaTotal;
	}
	
	public long pause() {
		update();
		return deltaTotal;
	}
	
	/**
	 * Caches the first nonzero total, so later calls do not add more traffic. If the total is
	 * still 0, each call samples again. start() clears the cache.
	 */
	public long end() {
		if (endTotal == 0L) {
			endTotal = update();
		}
		return endTotal;
	}
	
	/**
	 * The size is in bytes. For example 1536 gives "1.5 KB" and 3221225472 gives "3 GB". Exactly 1 MB
	 * stays "1,024 KB" because the tests are strict.
	 */
	public static String formatSize(long bytes) {
		if (bytes > GB) {
			return mFmt.format((double)bytes/GB)+" GB";
		}
		if (bytes > MEGA) {
			return mFmt.format((double)bytes/MEGA)+" MB";
		}
		return mFmt.format((double)bytes/KILO)+" KB";
	}

	public Vector<Long> getStartCount() {
		return startCount;
	}

	public void setStartCount(Vector<Long> startCount) {
		this.startCount = startCount;
	}

	public long getDeltaTotal() {
		return deltaTotal;
	}

	public void setDeltaTotal(long deltaTotal) {
		this.deltaTotal = deltaTotal;
	}

	public long getEndTotal() {
		return endTotal;
	}

	public void setEndTotal(long endTotal) {
		this.endTotal = endTotal;
	}
}
