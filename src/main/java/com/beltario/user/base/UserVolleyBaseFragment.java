package com.beltario.user.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.beltario.user.util.AbViewUtil;
import com.beltario.volleybase.base.VolleyBaseFragment;

/**
 * 用户端 Fragment 基类
 */
public class UserVolleyBaseFragment extends VolleyBaseFragment {

	// 页面的根布局
	protected View view;

	public int dp2Px(Context context, int dp) {
		return AbViewUtil.dip2px(context, dp);
	}

	/**
	 * 以省内存的方式读取本地图片资源
	 */
	public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}
}
