/*
 * Follows one pull gesture per touch. ACTION_DOWN records the start point only when the first row
 * is visible. Each downward move resizes the header to half the finger's travel. Release either
 * starts the update or animates the header closed. The state field stops a new pull from resizing
 * the header while an update runs.
 */
package com.pelreria.core4voip.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.pelreria.core4voip.activity.PhaseListener;

/**
 * ListView whose top can be pulled down. Released far enough, it runs the update task: onReset on
 * the UI thread, then onStart and onStop on a worker thread, and closes the header afterwards.
 */
public class PullToRefreshListView extends ListView {

	public static final int STATE_CLOSED = 0;
	public static final int STATE_PULLING = 1;
	public static final int STATE_UPDATING = 2;

	/** Header height (px) a pull must reach to start the update. */
	private static final int UPDATE_HEIGHT = 120;

	private final ListHeaderView header;
	private PhaseListener updateTask;
	private int state = STATE_CLOSED;
	/**
	 * A value of -1 means the gesture did not start at the top of the list, so later moves are
	 * ignored.
	 */
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new ListHeaderView(context, this);
		addHeaderView(header, null, false);
	}

	public final void setOnUpdateTask(PhaseListener task) {
		updateTask = task;
	}

	public final void setState(int state) {
		this.state = state;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (getFirstVisiblePosition() == 0) ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state != STATE_UPDATING && downY >= 0 && event.getY() > downY) {
				state = STATE_PULLING;
				// The cast happens before the division, so the header gets half the drag. A 300 px
				// drag gives 150 px, which is past the 120 px needed to update.
				header.setHeaderHeight((int) (event.getY() - downY) / 2);
				// Returning without calling super keeps the ListView from scrolling while the
				// header follows the finger.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (state == STATE_PULLING) {
				// A release below 120 px, or with no update task set, only closes the header.
				if (header.getHeaderHeight() >= UPDATE_HEIGHT && updateTask != null)
					update();
				else
					header.close(STATE_CLOSED, null);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void update() {
		// The state is set before the worker starts, so moves made during the update cannot resize
		// the header.
		state = STATE_UPDATING;
		updateTask.onReset();
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateTask.onStart();
				updateTask.onStop();
				// post sends the close back to the UI thread, because views may only be changed
				// there and the tasks above run on the worker.
				post(new Runnable() {
					@Override
					public void run() {
						header.close(STATE_CLOSED, null);
					}
				});
			}
		}).start();
	}
}
