/*
 * Callback type for Task.continueWith. It receives the completed task itself rather than only that
 * task's result.
 */
package com.pelreria.core4voip.activity;

/**
 * What runs once a Task completes; its return value becomes the result of the task that
 * continueWith returns, and an Exception it throws becomes that task's error.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
	TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
