/*
 * Contract that IxtetorRoamingLoader and the class it loads at runtime both implement, so the
 * loader forwards each call unchanged.
 */
package com.ixtetor.wifi.roaming;

import android.content.Context;

public interface IxtetorRoaming {

	public int initialize(Context context);
	public int connect() ;
	public int authenticate(String Command, String Subcommand, String Data);
	public int disconnect();
	/**
	 * Four overloads take int, boolean, String or LogLevel values keyed by an IxtetorOption.
	 */
	public int setOption(IxtetorOption option, int data);
	public int setOption(IxtetorOption option, boolean data);
	public int setOption(IxtetorOption option, String data);
	public int setOption(IxtetorOption option, LogLevel data);
	public RoamingEntry getConfig(String aKey);
	public int getState();
}
