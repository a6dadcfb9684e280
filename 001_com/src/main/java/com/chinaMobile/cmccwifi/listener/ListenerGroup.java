/*
 * Fans an error code out to every registered ErrorCodeListener, so a group can stand in for a
 * single listener.
 */
package com.chinamobile.cmccwifi.listener;

import com.chinamobile.cmccwifi.callback.ErrorCodeListener;

import java.util.HashSet;

public class ListenerGroup implements ErrorCodeListener
{

	/**
	 * The set keeps each listener once, and onError reaches them in no fixed order.
	 */
	private HashSet<ErrorCodeListener> listeners = new HashSet<ErrorCodeListener>();

	public void addListener(ErrorCodeListener l)
	{
		if (!listeners.contains(l))
		{
			listeners.add(l);
		}
	}

	public void clearListeners()
	{
		listeners.clear();
	}

	@Override
	public void onError(int errorCode)
	{
		for (ErrorCodeListener l : listeners)
		{
			l.onError(errorCode);
		}
	}
}
