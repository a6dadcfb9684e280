package com.lorleza.lib.b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background tasks one after another on a single thread.
 */
public class TaskExecutor {

	private static TaskExecutor instance;
	/**
	 * One thread, so tasks run in submission order and one long task delays all the rest.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private TaskExecutor() {
	}

	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
