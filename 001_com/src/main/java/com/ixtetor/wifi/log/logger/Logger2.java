/*
 * A logger whose forcedLog hands each call to doLog as a LoggingEvent and prints it to
 * android.util.Log at the level's Android priority, adding the stack trace when a throwable is
 * given. doLog does nothing here, so a subclass can add its own handling while the logcat output
 * stays.
 */
package com.ixtetor.wifi.log.logger;

import android.util.Log;

import com.ixtetor.wifi.log.core.DefaultHierarchy;
import com.ixtetor.wifi.log.core.DefaultRepositorySelector;
import com.ixtetor.wifi.log.core.LoggingEvent;
import com.ixtetor.wifi.log.core.RepositorySelector;

/**
 * A logger: turns a call into a LoggingEvent and writes it to android.util.Log. getLogger() hands
 * out the root logger of the hierarchy in use.
 */
public class Logger2 extends LogCategory {

	/**
	 * Static and shared by all loggers; getLogger asks it for the current repository on each call.
	 */
	private static RepositorySelector repositorySelector = new DefaultRepositorySelector(
			new DefaultHierarchy());

	protected Logger2(String name) {
		super(name);
	}

	/**
	 * The root logger of the current hierarchy.
	 */
	public static Logger2 getLogger() {
		return repositorySelector.getRepository().getRootLogger();
	}

	/**
	 * Logs without checking the level. fqcn is the tag the message is written under.
	 */
	public void forcedLog(String fqcn, Priority level, Object message, Throwable t) {
		doLog(new LoggingEvent(fqcn, this, level, message, t));
		if (t != null) {
			// The message goes through String.valueOf, so a null message prints as "null".
			Log.println(level.getAndroidPriority(), fqcn, String.valueOf(message) + '\n' + Log.getStackTraceString(t));
		} else {
			Log.println(level.getAndroidPriority(), fqcn, String.valueOf(message));
		}
	}

	/**
	 * Hook for subclasses that handle the event themselves.
	 */
	public void doLog(LoggingEvent event) {
	}
}
