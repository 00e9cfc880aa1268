/*
 * Stacks its children vertically, each measured and laid out at the container's full size. It
 * switches between the first two by scrolling the container itself. Touch handling only intercepts
 * moves: a drag past the touch slop flips the page when the current page cannot scroll further
 * that way. The listener is then told the new index. showPage scrolls by mViewHeight, so the
 * caller must set it to the page height.
 */
package com.beltario.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 上下两页的容器 (如商品页和图文详情页), 每页占满本控件: 第一页到底后上拉进入第二页, 第二页在顶部下拉回到第一页
 */
public class ScrollViewContainer extends ViewGroup {

	public interface IPageChange {
		void onPageChange(int index);
	}

	/** 一页的高度, 由页面在布局完成后记下 */
	public int mViewHeight;
	private int mCurIndex;
	private IPageChange mPageChange;
	private float mDownY;
	private final int mTouchSlop;

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageChange(IPageChange pageChange) {
		mPageChange = pageChange;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i sits at i * height, so page 1 starts exactly one container height down.
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			View page = getChildAt(mCurIndex);
			// dy is negative for an upward drag. canScrollVertically(1) being false means the page
			// is at its bottom.
			if (mCurIndex == 0 && getChildCount() > 1 && dy < -mTouchSlop && !page.canScrollVertically(1)) {
				showPage(1);
				// Returning true takes over the rest of the gesture, so the child does not also
				// scroll.
				return true;
			}
			if (mCurIndex == 1 && dy > mTouchSlop && !page.canScrollVertically(-1)) {
				showPage(0);
				return true;
			}
			break;
		}
		return false;
	}

	private void showPage(int index) {
		mCurIndex = index;
		scrollTo(0, index * mViewHeight);
		if (mPageChange != null) {
			mPageChange.onPageChange(index);
		}
	}
}
