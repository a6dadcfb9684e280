package com.iflytek.mmp.components;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Number of CPU cores, counted from /sys/devices/system/cpu/cpuN, else from the runtime.
 */
public class CpuUtil {

	private int cpuCount;

	public int getCpuCount() {
		// Counted once per instance. The pattern takes cpu0, cpu1 and so on, but not cpufreq or
		// cpuidle. A failed or empty listing falls back to the runtime count.
		if (cpuCount <= 0) {
			try {
				File[] cpus = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						return Pattern.matches("cpu[0-9]+", file.getName());
					}
				});
				cpuCount = cpus == null ? 0 : cpus.length;
			} catch (Exception e) {
				cpuCount = 0;
			}
			if (cpuCount <= 0) {
				cpuCount = Runtime.getRuntime().availableProcessors();
			}
		}
		return cpuCount;
	}
}
