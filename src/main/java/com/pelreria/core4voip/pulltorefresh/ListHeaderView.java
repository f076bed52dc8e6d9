/*
 * Keeps the pull-to-refresh header's height in its layout params and the data of one pending
 * close. close stores the target list state, the action and the starting height, then starts a
 * HeaderBounceTimer on this header. HeaderBounceTimer lives in another package, so the public
 * static getters and clear methods are its only way to read and reset those private fields.
 */
package com.pelreria.core4voip.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;

import com.pelreria.core4voip.activity.HeaderBounceTimer;

/**
 * Header of a PullToRefreshListView. Its height follows the pull; closing it is animated by
 * HeaderBounceTimer, which then applies the pending list state and runs the pending action.
 */
public final class ListHeaderView extends View {

	/**
	 * One interpolator is shared by every header, so each close can ease its shrink the same way.
	 */
	private static final Interpolator interpolator = new DecelerateInterpolator();

	public final PullToRefreshListView listView;

	/**
	 * A value of -1 means no state is pending, and clearPendingState sets it back to -1.
	 */
	private int pendingState = -1;
	private Runnable pendingAction;
	private int startHeight;
	private int heightDistance;

	public ListHeaderView(Context context, PullToRefreshListView listView) {
		super(context);
		this.listView = listView;
		// The header starts 0 px high, so it stays invisible until a pull gives it a height.
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	public final int getHeaderHeight() {
		return getLayoutParams().height;
	}

	public final void setHeaderHeight(int height) {
		// Negative heights become 0. For example, setHeaderHeight(-30) stores 0. This keeps out -1
		// and -2, which ViewGroup.LayoutParams reserves for MATCH_PARENT and WRAP_CONTENT.
		getLayoutParams().height = Math.max(height, 0);
		requestLayout();
	}

	/**
	 * Shrinks the header to nothing in 300 ms; then the list gets state and action runs.
	 */
	final void close(int state, Runnable action) {
		pendingState = state;
		pendingAction = action;
		startHeight = getHeaderHeight();
		// The target height is always 0, so the distance equals the start height. A 150 px header
		// shrinks by 150 px.
		heightDistance = startHeight;
		new HeaderBounceTimer(this, 300).startBounce();
	}

	public static int getPendingState(ListHeaderView header) {
		return header.pendingState;
	}

	public static void clearPendingState(ListHeaderView header) {
		header.pendingState = -1;
	}

	public static int getStartHeight(ListHeaderView header) {
		return header.startHeight;
	}

	public static int getHeightDistance(ListHeaderView header) {
		return header.heightDistance;
	}

	public static Runnable getPendingAction(ListHeaderView header) {
		return header.pendingAction;
	}

	public static void clearPendingAction(ListHeaderView header) {
		header.pendingAction = null;
	}

	public static Interpolator getInterpolator() {
		return interpolator;
	}
}
