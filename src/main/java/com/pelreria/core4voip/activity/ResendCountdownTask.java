/*
 * Timer task that counts down the resend delay on SignupLoginActivity, updating timeText with the
 * current value and an "s" once per run.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

import java.util.TimerTask;

/** Resend countdown task class. */
final class ResendCountdownTask extends TimerTask
{
	final SignupLoginActivity activity;
	
	//============================================================================
	/**
	 * Constructor
	 *
	 * @param activity Activity showing the countdown.
	 */
	ResendCountdownTask(final SignupLoginActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	//============================================================================
	/**
	 * Ticks the resend countdown on the UI thread.
	 */
	@Override
	public final void run()
	{
		// TimerTask runs on the timer's own thread, and views may only be changed on the UI
		// thread, hence runOnUiThread.
		activity.runOnUiThread(new Runnable() 
		{
		    public final void run() 
		    {
		    	activity.timeText.setText(SignupLoginActivity.countdownSeconds + "s");
		    	// Trace: at 1 the view shows "1s" and the count drops to 0. That re-enables the
		    	// resend control, hides the timer, cancels countdownTimer and resets the shared
		    	// count to 60 for the next round.
		    	SignupLoginActivity.countdownSeconds -= 1;
		    	
		    	if (SignupLoginActivity.countdownSeconds <= 0) 
	    		{
	    			activity.resendLayout.setEnabled(true);
	    			activity.resendLayout.setClickable(true);
	    			activity.timerTextLayout.setVisibility(View.GONE);
	    			
	    			activity.countdownTimer.cancel();
	    			
	    			SignupLoginActivity.countdownSeconds = 60;
	    		}
		    }
		});
	}
}
