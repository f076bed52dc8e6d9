/*
 * Supplies the executor the Task classes use; each call makes a new cached thread pool rather than
 * returning a shared one.
 */
package com.pelreria.core4voip.activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executors the Task classes run continuations on.
 */
final class TaskExecutors {
	private TaskExecutors() {
	}
	
	static ExecutorService backgroundExecutor() {
		return Executors.newCachedThreadPool();
	}
}
