package com.pelreria.core4voip.activity;

/**
 * Registration status monitor
 */
public final class RegistrationTimer implements Runnable {

	private static int threadCount = 0;
	
	// Polling interval
	private int intervalMillis = -1;
	
	// Background thread
	private Thread thread = null;

	// Shutdown flag
	private boolean stopped = true;

	// Event listener
	private LoadListener listener = null;

	// Event notification
	private final Object lock = new Object();

	/**
	 * Constructor
	 */
	public RegistrationTimer(LoadListener listener, int expirySecs) {
		
		super();
		
		// A listener is required; the thread starts inside the constructor.
		if (listener == null)
			throw new IllegalArgumentException("listener : null");

		// Fire 10 seconds ahead of expiry
		expirySecs = (expirySecs>10)? expirySecs-10 : expirySecs;
		// Example: 60 s gives a 50000 ms interval. A value of 10 or less is used unchanged, so 8
		// gives 8000 ms. A value of 0 makes wait(0) block until notified.
		this.intervalMillis = expirySecs*1000;
		this.listener = listener;

		// Start polling thread 
		stopped = false;
		thread = new Thread(this, "RegistrationTimer-"+(++threadCount));
		
		// Daemon thread
		thread.setDaemon(true);
		thread.start();

	}//RegistrationTimer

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
				
				synchronized (lock) {
					try {
						// The listener fires only after a full interval, never at start.
						lock.wait(intervalMillis);
					}
					catch (InterruptedException ex) {
						// An interrupt from stop ends polling.
						break;
					}
				}
				
				if (listener != null)
					listener.onLoaded();
				else
					break;
			}
			catch (Throwable ex) {
				// A listener exception is printed and polling continues.
				ex.printStackTrace();
			}
		}//while
		
		// Shutdown the timer
		stopped = true;

	}//run
	
}//RegistrationTimer
