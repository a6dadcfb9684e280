package com.ixtetor.wifi.roaming;

/**
 * Log levels passed to the roaming implementation through setOption.
 */
public enum LogLevel {
	LOG_LEVEL_DEBUG,
	LOG_LEVEL_INFO,
	LOG_LEVEL_WARN,
	LOG_LEVEL_ERROR,
}
