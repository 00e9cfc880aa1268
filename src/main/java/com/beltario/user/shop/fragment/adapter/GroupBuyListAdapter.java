package com.beltario.user.shop.fragment.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.beltario.user.R;
import com.beltario.user.shop.fragment.now.bean.GoodsListData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Group-buy list with a live countdown per row. getGroupBuyStatus gives 1 for not started, 2 for
 * on sale and 3 for ended.
 */
public class GroupBuyListAdapter extends BaseAdapter {

	List<GoodsListData> goodsList;
	Activity context;
	private DisplayImageOptions options;
	int count = 1;
	private static final String TAG = null;
	private List<TextView> timeList;
	private List<Button> buttonList;
	private TimerTaskRunnable timeTask;
	private Timer timer;
	private InnerHandler handler;
	private TimerTask task;

	public GroupBuyListAdapter(Activity context, List<GoodsListData> goodsList) {
		this.goodsList = goodsList;
		this.context = context;
		timeList = new ArrayList<TextView>();
		buttonList = new ArrayList<Button>();
		timeTask = new TimerTaskRunnable();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.square_default_diagram)
				.showImageOnFail(R.drawable.square_default_diagram)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return goodsList == null ? 0 : goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parently) {
		ViewHolder myHolder;
		if (convertView == null) {
			myHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_listview_groupbuy,
					null);

			myHolder.goodsImage = (ImageView) convertView
					.findViewById(R.id.iv_goods_image);
			myHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			myHolder.des = (TextView) convertView.findViewById(R.id.tv_des);
			myHolder.newPrice = (TextView) convertView
					.findViewById(R.id.tv_new_price);
			myHolder.oldPrice = (TextView) convertView
					.findViewById(R.id.tv_old_price);
			myHolder.saleCount = (TextView) convertView
					.findViewById(R.id.tv_amount);
			myHolder.limitTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			myHolder.stateBuy = (Button) convertView
					.findViewById(R.id.bt_state_buy);
			myHolder.stateWait = (Button) convertView
					.findViewById(R.id.bt_state_wait);
			myHolder.stateStop = (Button) convertView
					.findViewById(R.id.bt_state_stop);
			myHolder.rlIsnew = (RelativeLayout) convertView.findViewById(R.id.rl_isnew);

			convertView.setTag(myHolder);
		} else {
			myHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(goodsList.get(position).getPic(), myHolder.goodsImage,
				options);
		myHolder.name.setText(goodsList.get(position).getName());
		myHolder.des.setText(goodsList.get(position).getSubhead());
		myHolder.newPrice
		.setText("￥" + goodsList.get(position).getGroup_price());
		myHolder.oldPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);// 中划线设置
		myHolder.oldPrice.setText(goodsList.get(position).getMarket_price());
		myHolder.saleCount.setText("已售" + goodsList.get(position).getSell_amount());
		
		if ("1".equals(goodsList.get(position).getIs_new())) {
			myHolder.rlIsnew.setVisibility(View.VISIBLE);
		} else {
			myHolder.rlIsnew.setVisibility(View.GONE);
		}

		// The times are parsed as whole seconds. Text that is missing or not numeric throws
		// NumberFormatException here.
		int startTime = Integer.parseInt(goodsList.get(position).getStart_time());
		int nowTime = Integer.parseInt(goodsList.get(position).getNowtime());
		int endTime = Integer.parseInt(goodsList.get(position).getEnd_time());
		int state = goodsList.get(position).getGroupBuyStatus();
		switch (state) {
		case 1:
			myHolder.stateBuy.setBackgroundResource(R.drawable.btn_round_b3b3b3);
			myHolder.stateBuy.setText("未开始");
			myHolder.limitTime.setBackgroundColor(Color.argb(68, 0, 0, 0));
			// More than three days (259200 s) away shows whole days only. Otherwise it shows an
			// H:MM:SS countdown.
			if (startTime - nowTime > 60 * 60 * 24 * 3) {
				myHolder.limitTime.setText("距离开始 " + getDaytime(startTime - nowTime));

			} else {
				myHolder.limitTime.setText("距离开始 " + getFormattime(startTime - nowTime));
			}
			break;
		case 2:
			myHolder.stateBuy.setBackgroundResource(R.drawable.btn_round_ff8a80);
			myHolder.stateBuy.setText("马上抢");
			myHolder.limitTime.setBackgroundColor(Color.argb(68, 0, 0, 0));
			if (endTime - nowTime > 60 * 60 * 24 * 3) {
				myHolder.limitTime.setText("距离结束 " + getDaytime(endTime - nowTime));
			} else {
				myHolder.limitTime.setText("距离结束 " + getFormattime(endTime - nowTime));
			}
			break;
		case 3:
			myHolder.stateBuy.setBackgroundResource(R.drawable.btn_round_b3b3b3);
			myHolder.stateBuy.setText("已结束");
			myHolder.limitTime.setText("");
			myHolder.limitTime.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
		// A row's views are recorded only while the list is shorter than position + 1, so recycled
		// rows for earlier positions are not added again.
		if (timeList.size() > position) {
		} else {
			buttonList.add(myHolder.stateBuy);
			timeList.add(myHolder.limitTime);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView goodsImage;
		TextView name;
		TextView des;
		TextView newPrice;
		TextView oldPrice;
		TextView saleCount;
		TextView limitTime;
		Button stateBuy;
		Button stateWait;
		Button stateStop;
		RelativeLayout rlIsnew;
	}

	/**
	 * Whole days rounded down, e.g. 300000 s gives "3天".
	 */
	public String getDaytime(int time) {
		StringBuffer result = new StringBuffer();
		int mTime = time;
		int day = mTime / (60 * 60 * 24);
		result.append(day).append("天");
		return result.toString();

	}

	/**
	 * The hour field includes full days. For example, 90061 s gives "25:01:01" and 3725 s gives
	 * "01:02:05".
	 */
	public String getFormattime(int time) {

		StringBuffer result = new StringBuffer();
		int mTime = time;
		int day = mTime / (60 * 60 * 24);
		if (day > 0)
			mTime = mTime - day * 60 * 60 * 24;

		int hour = mTime / (60 * 60);
		// Hours are padded to two digits only when there is no whole day.
		if (String.valueOf(hour).length() == 1 && day == 0) {
			result.append(0);
		}
		result.append(String.valueOf(day * 24 + hour)).append(":");
		if (hour > 0)
			mTime = mTime - hour * 60 * 60;

		int minute = mTime / 60;
		if (String.valueOf(minute).length() == 1) {
			result.append(0);
		}
		result.append(minute).append(":");
		if (minute > 0)
			mTime = mTime - minute * 60;
		int seconde = mTime;
		if (String.valueOf(seconde).length() == 1) {
			result.append(0);
		}
		result.append(seconde);

		return result.toString();

	}

	/**
	 * This advances every item's nowtime by one second on the Timer's own thread without
	 * refreshing views. Any earlier timer is cancelled first so that only one ticks.
	 */
	public void startCountTimer() {
		if (timer != null) {
			timer.cancel();
			task.cancel();
			timer = null;
			task = null;
		}
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				for (int i = 0; i < goodsList.size(); i++) {
					int newTime = Integer.parseInt(goodsList.get(i).getNowtime());
					newTime += 1;
					// The end check comes after the start check, so an item past both ends up with
					// status 3.
					if (newTime > Integer.parseInt(goodsList.get(i).getStart_time())) {
						goodsList.get(i).setGroupBuyStatus(2);
					}
					if (newTime > Integer.parseInt(goodsList.get(i).getEnd_time())) {
						goodsList.get(i).setGroupBuyStatus(3);
					}
					goodsList.get(i).setNowtime(String.valueOf(newTime));
				}
			}
		};
		timer.schedule(task, 1000, 1000);

	}

	/**
	 * Pending ticks are cleared first so only one tick chain runs. The first tick comes after one
	 * second.
	 */
	public void startTimer()

	{

		if (handler == null)
			handler = new InnerHandler();
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(timeTask, 1000);
	}

	/**
	 * Removing all callbacks and messages ends the chain, because each tick depends on the next
	 * message. The count timer, if started, is cancelled too.
	 */
	public void stopTimer()

	{

		if (handler == null)
			handler = new InnerHandler();
		handler.removeCallbacksAndMessages(null);
		if (timer != null)
			timer.cancel();

	}

	/**
	 * Each tick sends a message, and this reposts the next tick 1000 ms later.
	 */
	class InnerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			handler.postDelayed(timeTask, 1000);
		}
	}

	class TimerTaskRunnable implements Runnable {

		@Override
		public void run() {
			for (int i = 0; i < goodsList.size(); i++) {
				int newTime = Integer.parseInt(goodsList.get(i).getNowtime());
				newTime += 1;
				if (newTime > Integer.parseInt(goodsList.get(i).getStart_time())) {
					goodsList.get(i).setGroupBuyStatus(2);
				}
				if (newTime > Integer.parseInt(goodsList.get(i).getEnd_time())) {
					goodsList.get(i).setGroupBuyStatus(3);
				}
				goodsList.get(i).setNowtime(String.valueOf(newTime));
			}
			// This refresh runs on the looper thread the handler was created on.
			notifyDataSetChanged();/* 重新刷新页面 */
			handler.obtainMessage().sendToTarget();

		}
	}
}
