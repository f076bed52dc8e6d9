/*
 * Runs each command on the calling thread until that thread's nesting of execute calls passes
 * fifteen, then hands the command to the shared background executor. A per-thread counter is
 * raised before the command runs and lowered in a finally block. For example, the sixteenth nested
 * call on one thread goes to the pool instead of running inline.
 */
package com.pelreria.core4voip.activity;

import java.util.concurrent.Executor;

final class DepthLimitedExecutor implements Executor {
	private ThreadLocal<Integer> depth;
	
	private DepthLimitedExecutor() {
		this.depth = new ThreadLocal();
	}
	
	DepthLimitedExecutor(byte unused) {
		this();
	}
	
	private int exitDepth() {
		Integer depthValue = this.depth.get();
		if (depthValue == null) {
			depthValue = Integer.valueOf(0);
		}
		
		depthValue = Integer.valueOf(depthValue.intValue() - 1);
		if (depthValue.intValue() == 0) {
			// Removing the entry at zero leaves no stale thread-local value behind on threads that
			// are reused.
			this.depth.remove();
		} else {
			this.depth.set(depthValue);
		}
		
		return depthValue.intValue();
	}
	
	public final void execute(Runnable command) {
		Integer currentDepth = this.depth.get();
		if (currentDepth == null) {
			currentDepth = Integer.valueOf(0);
		}
		currentDepth = Integer.valueOf(currentDepth.intValue() + 1);
		this.depth.set(currentDepth);
		
		try {
			// run inline until nesting gets too deep, then hand off to the background pool
			if (currentDepth.intValue() <= 15) {
				command.run();
			} else {
				Task.BACKGROUND_EXECUTOR.execute(command);
			}
		} finally {
			exitDepth();
		}
	}
}
