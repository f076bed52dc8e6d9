package com.pelreria.core4voip.activity;

/**
 * Timer periodically notifying a listener
 */
public final class PollingTimer implements Runnable {

	private static int threadCount = 0;
	
	// Polling interval
	private int intervalMillis = -1;
	
	// Background thread
	private Thread thread = null;

	// Shutdown flag
	private boolean stopped = true;

	// Event listener
	private TimerListener listener = null;

	// Event notification
	private final Object lock = new Object();

	/**
	 * Constructor
	 */
	public PollingTimer(TimerListener listener) {
		
		super();
		
		if (listener == null)
			throw new IllegalArgumentException("listener : null");

		// The interval comes from AppConstants.pollIntervalMs.
		this.intervalMillis = AppConstants.pollIntervalMs;
		this.listener = listener;

		// Start polling thread 
		stopped = false;
		thread = new Thread(this, this.getClass().getSimpleName()+"-"+(++threadCount));
		// Daemon thread
		thread.setDaemon(true);
		thread.start();

	}//PollingTimer

	public final void stop() {
		
		stopped = true;

		if (thread != null)
			thread.interrupt();

		synchronized (lock) {
			lock.notify();
		}

		thread = null;
		listener = null;
	}//stop

	// Worker thread
	@Override
	public final void run() {

		while (!stopped) {
			
			try {

				if (listener != null) {
					// The listener fires at once, then waits; RegistrationTimer waits first.
					listener.onTimer();
					
					synchronized (lock) {
						try {
							lock.wait(intervalMillis);
						}
						catch (InterruptedException ex) {
							// An interrupt from stop ends polling.
							break;
						}
					}// synchronized
				}
				else
					break;
			}
			catch (Throwable ex) {
				// If onTimer throws, the wait is skipped, so the next call comes right away.
				ex.printStackTrace();
			}
		}//while
		
		// Shutdown the timer
		stopped = true;
		thread = null;

	}//run
	
}//PollingTimer
