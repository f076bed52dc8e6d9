/*
 * Animates a list header's height from its start height toward start minus a distance, ticking
 * every 15 ms for the given duration. Each tick maps elapsed time through ListHeaderView's
 * interpolator. onFinish applies any pending state, sets the end height, then starts any pending
 * action on a new thread.
 */
package com.pelreria.core4voip.activity;

import android.os.CountDownTimer;
import android.view.animation.AnimationUtils;

import com.pelreria.core4voip.pulltorefresh.ListHeaderView;

/**
 * Sets the header view height based on time elapsed
 */
public final class HeaderBounceTimer extends CountDownTimer {

	private float scale;
	final ListHeaderView header;

	private long startTime;

	public HeaderBounceTimer(ListHeaderView header, long duration) {
		super(duration, 15);
		this.header = header;
		// Turns elapsed ms into a 0-to-1 fraction: with duration 300, 150 ms elapsed gives t =
		// 0.5.
		this.scale = 1f / duration;
	}

	public final void startBounce() {
		// startTime must be recorded before start, since onTick measures from it.
		this.startTime = AnimationUtils.currentAnimationTimeMillis();
		this.start();
	}

	public final void onFinish() {

		if (ListHeaderView.getPendingState(this.header) != -1) {
			this.header.listView.setState(ListHeaderView.getPendingState(this.header));
			ListHeaderView.clearPendingState(this.header);
		}
		// A fraction of 1 gives the end height directly, as the last tick may stop short of it.
		this.header.setHeaderHeight((int) (ListHeaderView.getStartHeight(this.header) - 1f * ListHeaderView.getHeightDistance(this.header)));
		if (ListHeaderView.getPendingAction(this.header) != null) {
			new Thread(ListHeaderView.getPendingAction(this.header)).start();
			ListHeaderView.clearPendingAction(this.header);
		}
	}

	public final void onTick(long millisUntilFinished) {
		int elapsed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
		float t = elapsed * this.scale;
		float v = ListHeaderView.getInterpolator().getInterpolation(t);
		int h = (int) (ListHeaderView.getStartHeight(this.header) - v * ListHeaderView.getHeightDistance(this.header));
		this.header.setHeaderHeight(h);
	}
}
