/*
 * Loads the next page of replies on pull-up, but only while the server's total count is larger
 * than the current page times ten; pull-down does nothing.
 */
package com.beltario.user.sweetcircle.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class LoadMoreListener implements PullToRefreshBase.OnRefreshListener2 {
	final MyReplyListAvtivity activity;

	LoadMoreListener(MyReplyListAvtivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (activity.totalnum > activity.page * 10) {
			activity.page++;
			activity.initListData(activity.page);
		}
	}
}
