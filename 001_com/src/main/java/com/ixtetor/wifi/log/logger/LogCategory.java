package com.ixtetor.wifi.log.logger;

import com.ixtetor.wifi.log.core.Hierarchy;

/**
 * A named node of the logger tree: its level, its parent and the hierarchy it belongs to.
 */
public class LogCategory {

	protected String name;
	/**
	 * Volatile, so a level set on one thread is seen by loggers on other threads without locking.
	 */
	protected volatile Level level;
	protected volatile LogCategory parent;
	protected Hierarchy hierarchy;

	protected LogCategory(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

}
