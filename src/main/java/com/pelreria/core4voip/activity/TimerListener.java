/*
 * VoipController implements this and hands itself to PollingTimer to receive its polls.
 */
package com.pelreria.core4voip.activity;

/**
 * A no-argument callback; the timer tick it reports carries no data.
 */
public interface TimerListener {

	void onTimer();

}
