/*
 * Completes a Task once, as cancelled, with a result or with an error. Each try method takes the
 * task's lock and returns false if the task is already complete. Otherwise it records the outcome,
 * wakes threads waiting on the lock, runs every stored continuation on the calling thread and
 * drops the list. The public setters turn a false into IllegalStateException, so completing a task
 * twice throws.
 */
package com.pelreria.core4voip.activity;

public final class TaskCompletionSource {
	public final Task task;
	
	TaskCompletionSource(Task task, byte unused) {
		this(task);
	}
	
	private TaskCompletionSource(Task task) {
		this.task = task;
	}
	
	private boolean trySetCancelled() {
		synchronized (this.task.lock) {
			if (this.task.completed) {
				return false;
			}
			this.task.completed = true;
			this.task.cancelled = true;
			this.task.lock.notifyAll();
			synchronized (this.task.lock) {
				// Continuations run synchronously while the lock is held. Those registered by Task
				// only schedule work on their executor, and the inline executor may run that work
				// right here.
				for (Object continuation : task.continuations) {
					try {
						((Continuation) continuation).then(task);
					} catch (RuntimeException ex) {
						// A checked exception is wrapped. Either kind escapes cancel, setResult or
						// setError, and the continuations after it are not run.
						throw ex;
					} catch (Exception ex) {
						throw new RuntimeException(ex);
					}
				}

				// Null marks the list as used up; later registrations see completed and schedule
				// directly.
				task.continuations = null;
			}
			return true;
		}
	}
	
	private boolean trySetResult(Object result) {
		synchronized (task.lock) {
			if (task.completed) {
				return false;
			}
			task.completed = true;
			task.result = result;
			task.lock.notifyAll();
			synchronized (task.lock) {
				for (Object continuation : task.continuations) {
					try {
						((Continuation) continuation).then(task);
					} catch (RuntimeException ex) {
						throw ex;
					} catch (Exception ex) {
						throw new RuntimeException(ex);
					}
				}
				task.continuations = null;
			}
			return true;
		}
	}
	
	private boolean trySetError(Exception error) {
		synchronized (task.lock) {
			if (task.completed) {
				return false;
			}
			task.completed = true;
			task.error = error;
			task.lock.notifyAll();
			synchronized (task.lock) {
				for (Object continuation : task.continuations) {
					try {
						((Continuation) continuation).then(task);
					} catch (RuntimeException ex) {
						throw ex;
					} catch (Exception ex) {
						throw new RuntimeException(ex);
					}
				}
				task.continuations = null;
			}
			return true;
		}
	}
	
	public final void cancel() {
		if (!trySetCancelled()) {
			throw new IllegalStateException("Cannot cancel a completed task.");
		}
	}
	
	public final void setResult(Object result) {
		if (!trySetResult(result)) {
			throw new IllegalStateException("Cannot set the result of a completed task.");
		}
	}
	
	public final void setError(Exception error) {
		if (!trySetError(error)) {
			throw new IllegalStateException("Cannot set the error on a completed task.");
		}
	}
}
