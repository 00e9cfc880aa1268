/*
 * A ViewPager that advances one page every interval milliseconds through a self-reposting
 * Runnable. Touch can pause and resume it, and detaching from the window cancels it.
 */
package com.beltario.user.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager: 每隔 interval 毫秒翻到下一页; 设了 stopScrollWhenTouch 时, 按住停止, 松开继续
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 1500;
	private boolean isAutoScroll;
	private boolean stopScrollWhenTouch = true;
	private boolean isStopByTouch;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// Wraps to the first page after the last one. With 3 pages, page 2 goes to (2+1) %
				// 3 = 0. Fewer than two pages skips the move.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			// Reposts itself even when no move happened, so the loop runs until stopAutoScroll or
			// detaching removes it.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps a repeated start from scheduling two loops.
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		removeCallbacks(scrollTask);
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			// isStopByTouch records that this touch paused the pager, so lifting the finger
			// restarts only a pager that was running.
			if (ev.getAction() == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if (ev.getAction() == MotionEvent.ACTION_UP && isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending task so it does not keep reposting after the view leaves the window.
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
