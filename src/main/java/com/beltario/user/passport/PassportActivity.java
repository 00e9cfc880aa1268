/*
 * Hosts two fragments, visitor and goods, in one container and switches between them by showing
 * one and hiding the other, so neither is rebuilt when the user toggles. The fragments are found
 * again by tag after the activity is recreated. initPopuptWindow is a public helper: it opens a
 * centered date-time wheel starting at the current time and writes the chosen value into a
 * caller's TextView.
 */
package com.beltario.user.passport;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.passport.frament.GoodsPassportFragment;
import com.beltario.user.passport.frament.VisitorPassportFragment;
import com.widget.time.WheelMain;

/**
 * 通行证: 访客通行证和物品放行证两页, 用单选按钮切换
 */
public class PassportActivity extends UserVolleyBaseActivity {

	private Fragment visitorFragment, goodsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passport);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});
		// On first creation both fragments are added in one transaction, with goods hidden so
		// visitor is what shows. After recreation the fragment manager has already restored them,
		// so they are looked up by tag instead of being added twice.
		if (savedInstanceState == null) {
			visitorFragment = new VisitorPassportFragment();
			goodsFragment = new GoodsPassportFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.fl_passport, visitorFragment, "visitor")
					.add(R.id.fl_passport, goodsFragment, "goods").hide(goodsFragment).commit();
		} else {
			visitorFragment = getSupportFragmentManager().findFragmentByTag("visitor");
			goodsFragment = getSupportFragmentManager().findFragmentByTag("goods");
		}
		((RadioGroup) findViewById(R.id.rg_passport_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb_visitor shows the goods page, so a third button
				// would also select goods.
				boolean visitor = checkedId == R.id.rb_visitor;
				getSupportFragmentManager().beginTransaction().show(visitor ? visitorFragment : goodsFragment)
						.hide(visitor ? goodsFragment : visitorFragment).commit();
			}
		});
	}

	/**
	 * 时间滚轮: 从当前时间开始, 确定后把所选时间写入 tvTime
	 */
	public void initPopuptWindow(View v, final TextView tvTime) {
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		final WheelMain wheelMain = new WheelMain(timepickerview, true);
		// Time fields are passed as read, and Time's month counts from 0, so January arrives as 0.
		Time t = new Time();
		t.setToNow();
		wheelMain.initDateTimePicker(t.year, t.month, t.monthDay, t.hour, t.minute);
		final PopupWindow mPopupWindow = new PopupWindow(timepickerview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background drawable, focus and outside-touch are set together so a tap outside closes
		// the popup; without the background, outside taps may not dismiss it on older Android
		// versions.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		timepickerview.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// tvTime changes only on the OK button; closing the popup any other way leaves the
				// field's text as it was.
				tvTime.setText(wheelMain.getTime());
				mPopupWindow.dismiss();
			}
		});
	}
}
