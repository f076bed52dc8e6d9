package com.pelreria.core4voip.activity;

import java.util.Vector;

/**
 * Thread scheduling listeners at regular intervals
 */
public final class ListenerScheduler implements Runnable {

	/**
	 * Created when the class loads; every static method works on this one object.
	 */
	private static final ListenerScheduler instance = new ListenerScheduler();
	
	// Elapsed offset within a 12 second cycle
	private long lastRunTime = -1;

	private int intervalMillis = -1;

	boolean started = false;

	boolean stopRequested = true;
	
	// Background thread
	Thread thread = null;
	
	private final Object lock = new Object();

	// Registered listeners
	private Vector<RefreshListener> listeners = null;

	/*
	 * Adds a listener
	 */
	public static final void addListener(RefreshListener listener) {
		
		if (instance == null)
			throw new IllegalStateException("Scheduler not configured"); 
		
		ListenerScheduler thiz = instance;
		// A listener already registered is ignored. A new one triggers start(), which does nothing
		// if the thread is already running.
		boolean found = thiz.listeners.contains(listener);
		if (!found) {
			thiz.listeners.add(listener);
			
			System.out.println("--------Listener added: " + listener);

			thiz.start();
		}
	}//addListener

	/*
	 * Removes a listener
	 */
	public static final void removeListener(RefreshListener listener) {
		
		if (instance == null)
			throw new IllegalStateException("Scheduler not configured"); 
		
		ListenerScheduler thiz = instance;
		boolean found = thiz.listeners.contains(listener);
		if (found) {
			thiz.listeners.remove(listener);
			System.out.println("--------Listener removed: " + listener);

			// Removing the last listener also stops the thread.
			if (thiz.listeners.size() == 0)
				thiz.shutdown();
		}
	}//removeListener

	/*
	 * Stop the thread
	 */
	public static final void stop() {
		if (instance == null)
			throw new IllegalStateException("Scheduler not configured"); 
		instance.shutdown();
	}//stop

	/*
	 * Constructor
	 */
	private ListenerScheduler() {

		this.intervalMillis = 1000;
		
		this.listeners = new Vector<RefreshListener>();
	}//ListenerScheduler

	/**
	 * Start listener scheduler
	 */
	final synchronized void start() {

		// A second start while running does nothing, so only one worker thread exists at a time.
		if (started) return;

		lastRunTime = 0;
		stopRequested = false;
		
		thread = new Thread(this, this.getClass().getSimpleName());
		// If the current worker dies from an uncaught throwable while no stop was asked for, the
		// flags are reset and a fresh thread is started.
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public final void uncaughtException(Thread t, Throwable e) {
				if (t != thread || stopRequested) return;
				started = false;
				stopRequested = true;
				thread = null;
				start();
			}
		});
		thread.start();
	
		started = true;
		
	}//start

	/**
	 * Stop listener scheduler
	 */
	private void shutdown() {

		stopRequested = true;
		
		if( thread!=null )
			thread.interrupt();

		synchronized(lock) {
			lock.notify();
		}
		
		// Shutdown also drops every listener, so a later addListener starts again from an empty
		// list.
		listeners.clear();
		
		started = false;
	}//shutdown

	private boolean isRunning() {
		return !stopRequested;
	}//isRunning

	@Override
	public final void run()
	{
		long currTime = System.currentTimeMillis();

		while( isRunning() )
		{
			synchronized(lock) {
				// Waits at most intervalMillis (1000 ms). Shutdown's notify ends the wait early,
				// and an interrupt leaves the loop.
				try { lock.wait(intervalMillis); }
				catch (InterruptedException ex) { break; }
			}
			
			// Notify listeners
			System.out.println("--------Listener executing after: " + 
					(System.currentTimeMillis() - currTime)/1000 + " sec");
			currTime = System.currentTimeMillis();

			// isRunning is checked before each listener, so a stop during a pass skips the
			// remaining listeners.
			for( int index=0; isRunning() && index<listeners.size(); index++)
			{
				RefreshListener listener = listeners.get(index);
				if (listener != null) {
					listener.onDataRefresh();
				}// if
			}// for
			
			// Advance the cycle offset
			lastRunTime += 1000;
			// The offset steps 0, 1000, ... 11000, then wraps to 0.
			lastRunTime = lastRunTime % (12*1000);				
		}// while

		// Flags are cleared on exit so that start() can launch a new thread, unless a new start()
		// has already replaced this worker.
		synchronized (this) {
			if (thread == Thread.currentThread()) {
				stopRequested = true;
				started = false;
				thread = null;
			}
		}
	}//run

}//ListenerScheduler
