/*
 * Keys for the setOption overloads; the loader keeps one value per key until the implementation
 * loads.
 */
package com.ixtetor.wifi.roaming;

public enum IxtetorOption {

	IXTETOR_OPTIOIN_ENABLE_LOG,
	IXTETOR_OPTIOIN_LOG_FILE_PATH,
	IXTETOR_OPTION_LOG_LEVEL,
	IXTETOR_OPTION_LOGIN_TIMEOUT,
	IXTETOR_OPTION_PB_FILE_PATH,
	IXTETOR_OPTION_CFG_FILE_PATH,
	IXTETOR_OPTION_ENABLE_CONSOLE_LOG
}
