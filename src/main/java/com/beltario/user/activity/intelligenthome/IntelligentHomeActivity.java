/*
 * A click on any of the three rows shows the progress dialog and starts a daemon Timer. One second
 * later the timer task posts a message to the Handler, which resets the counter, cancels the
 * timer, dismisses the dialog and toasts that no device was detected. The back image leaves the
 * activity.
 */
package com.beltario.user.activity.intelligenthome;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class IntelligentHomeActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	private ImageView img_back;
	private LinearLayout ll_first, ll_second, ll_third;
	/**
	 * The timer task increments this on each tick and only sends on reaching 1, so later ticks
	 * before the cancel do nothing; the handler resets it to 0 so the next click fires again.
	 */
	private int secounds = 0;
	private Timer timer_Reciprocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intelligenthome);

		img_back = (ImageView) findViewById(R.id.img_back);
		ll_first = (LinearLayout) findViewById(R.id.ll_first);
		ll_second = (LinearLayout) findViewById(R.id.ll_second);
		ll_third = (LinearLayout) findViewById(R.id.ll_third);

		img_back.setOnClickListener(this);
		ll_first.setOnClickListener(this);
		ll_second.setOnClickListener(this);
		ll_third.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		case R.id.ll_first:
			showCloudDialog();
			break;
		case R.id.ll_second:
			showCloudDialog();
			break;
		case R.id.ll_third:
			showCloudDialog();
			break;
		}
	}

	private void showCloudDialog() {
		showprocessdialog();

		TimerTask task = new TimerTask() {
			public void run() {
				secounds++;
				if (secounds == 1) {
					Message msg = new Message();
					handler.sendMessage(msg);
				}
			}
		};

		timer_Reciprocal = new Timer(true);
		timer_Reciprocal.schedule(task, 1000, 1000); // 延时1秒后执行，1秒周期执行
	}

	/**
	 * Created during construction on the main thread, so dismissing the dialog and showing the
	 * toast run there and not on the timer thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			secounds = 0;
			timer_Reciprocal.cancel();
			dismissdialog();
			ToastUtils.showToast(mContext, "未检测到设备");
		}
	};

}
