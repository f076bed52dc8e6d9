/*
 * A small promise type. A Task holds a result, an error or a cancelled flag, and only its
 * TaskCompletionSource completes it. Continuations added before completion go into a list that the
 * completion source runs and then discards; those added afterwards are scheduled at once.
 * continueWith runs its callback through the depth-limited inline executor. onSuccess passes
 * errors and cancellation on to the returned task and calls the callback only on success. All
 * state fields are read and written under lock.
 */
package com.pelreria.core4voip.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class Task<TResult> {
	public static final ExecutorService BACKGROUND_EXECUTOR = TaskExecutors.backgroundExecutor();
	private static final Executor inlineExecutor = new DepthLimitedExecutor((byte) 0);
	public static final Executor uiExecutor = new MainThreadExecutor((byte) 0);
	
	/**
	 * Only TaskCompletionSource writes these fields, and only while holding lock. completed is set
	 * once, together with one of result, error or cancelled.
	 */
	TResult result;
	Exception error;
	boolean completed;
	boolean cancelled;
	final Object lock = new Object();
	/**
	 * The list becomes null once the task completes, so callers must check completed under lock
	 * before adding to it.
	 */
	List<Continuation<TResult, Void>> continuations = new ArrayList<Continuation<TResult, Void>>();
	
	private Task() {
	}
	
	/**
	 * Returns the source, not the task; callers reach the task through source.task.
	 */
	public static TaskCompletionSource create() {
		Task task = new Task();
		
		return new TaskCompletionSource(Objects.requireNonNull(task), (byte) 0);
	}
	
	private boolean isCompleted() {
		synchronized (this.lock) {
			return this.completed;
		}
	}
	
	public final boolean isCancelled() {
		synchronized (this.lock) {
			return this.cancelled;
		}
	}
	
	public final boolean isFaulted() {
		synchronized (this.lock) {
			return this.error != null;
		}
	}
	
	public final TResult getResult() {
		synchronized (this.lock) {
			return this.result;
		}
	}
	
	public final Exception getError() {
		synchronized (this.lock) {
			return this.error;
		}
	}
	
	public static <TResult> Task<TResult> fromResult(TResult value) {
		TaskCompletionSource tcs = create();
		tcs.setResult(value);
		
		return tcs.task;
	}
	
	public static <TResult> Task<TResult> fromError(Exception error) {
		TaskCompletionSource tcs = create();
		tcs.setError(error);
		
		return tcs.task;
	}
	
	public static <TResult> Task<TResult> fromCancelled() {
		TaskCompletionSource tcs = create();
		tcs.cancel();
		
		return tcs.task;
	}
	
	private <TContinuationResult> Task<TContinuationResult> continueWithOn(final Continuation<TResult, TContinuationResult> continuation, Executor executor) {
		final TaskCompletionSource source = create();
		boolean completed;
		
		synchronized (lock) {
			// The check and the add share the lock that completion takes. The task therefore can't
			// complete between them, which would leave this continuation unrun.
			completed = isCompleted();
			if (!completed) {
				continuations.add(new Continuation<TResult, Void>() {
					@Override
					public Void then(Task<TResult> task) {
						scheduleContinuation(source, continuation, task, executor);
						return null;
					}
				});
			}
		}
		
		// The task is already complete, so the continuation is scheduled now, outside the lock,
		// instead of being registered.
		if (completed) {
			scheduleContinuation(source, continuation, this, executor);
		}
		return source.task;
	}
	
	public final <TContinuationResult> Task<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation) {
		return continueWithOn(continuation, inlineExecutor);
	}
	
	private <TContinuationResult> Task<TContinuationResult> continueWithTaskOn(final Continuation<TResult, Task<TContinuationResult>> continuation, Executor executor) {
		final TaskCompletionSource source = create();
		boolean completed;
		synchronized (lock) {
			completed = isCompleted();
			if (!completed) {
				continuations.add(new Continuation<TResult, Void>() {
					public Void then(Task<TResult> task) {
						scheduleTaskContinuation(source, continuation, task, executor);
						
						return null;
					}
				});
			}
		}
		
		if (completed) {
			scheduleTaskContinuation(source, continuation, this, executor);
		}
		
		return source.task;
	}
	
	public final <TContinuationResult> Task<TContinuationResult> onSuccess(Continuation<TResult, TContinuationResult> continuation) {
		return continueWithTaskOn(new Continuation<TResult, Task<TContinuationResult>>() {
			public Task<TContinuationResult> then(Task<TResult> task) {
				// Example: if this task failed with E, the returned task fails with E and
				// continuation is never called.
				if (task.isFaulted()) {
					return Task.fromError(task.getError());
				}
				if (task.isCancelled()) {
					return Task.fromCancelled();
				}
				
				// continueWith returns a task; scheduleTaskContinuation waits on it and copies its
				// outcome into the task onSuccess returned.
				return task.continueWith(continuation);
			}
		}, inlineExecutor);
	}
	
	static void scheduleContinuation(final TaskCompletionSource source, final Continuation continuation, final Task task, Executor executor) {
		executor.execute(new Runnable() {
			public void run() {
				try {
					// Any Exception thrown by the callback becomes the new task's error instead of
					// reaching the executor.
					Object result = continuation.then(task);
					source.setResult(result);
				} catch (Exception error) {
					source.setError(error);
				}
			}
		});
	}
	
	static void scheduleTaskContinuation(final TaskCompletionSource source, final Continuation continuation, final Task task, Executor executor) {
		executor.execute(new Runnable() {
			public void run() {
				try {
					Task continuationResult = (Task) continuation.then(task);
					// A continuation that returns null instead of a Task completes the new task
					// with a null result.
					if (continuationResult == null) {
						source.setResult(null);
					} else {
						// Copies the inner task's cancellation, error or result onto source once
						// the inner task completes.
						continuationResult.continueWith(new Continuation() {
							public Void then(Task task) {
								if (task.isCancelled()) {
									source.cancel();
								} else if (task.isFaulted()) {
									source.setError(task.getError());
								} else {
									source.setResult(task.getResult());
								}
								return null;
							}
						});
					}
				} catch (Exception error) {
					source.setError(error);
				}
			}
		});
	}
}
