package com.beltario.user.custom.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.activity.GuaGuaKaActivity;
import com.beltario.user.activity.intelligenthome.IntelligentHomeActivity;
import com.beltario.user.activity.userlogin.ActivityChoiceCommunity;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.bill.activity.BillMainActivity;
import com.beltario.user.custom.fragment.adapter.GridViewAdapter;
import com.beltario.user.custom.fragment.adapter.GuidePageAdapter;
import com.beltario.user.custom.home.data.HomePageAdvertisingBean;
import com.beltario.user.fastdelivery.activity.FastDeliveryMainActivity;
import com.beltario.user.fastdelivery.activity.FastDeliverySplashActivity;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.housekeeeping.activity.HouseKeepingActivity;
import com.beltario.user.integral.activity.IntegralExchangeActivity;
import com.beltario.user.law.activity.LawAdviceActivity;
import com.beltario.user.myactivity.activity.CommunityActivityActivity;
import com.beltario.user.newmessage.activity.MessageCenterActivity;
import com.beltario.user.online_customer_service.activity.OnlineCustomerServiceActivity;
import com.beltario.user.passport.PassportActivity;
import com.beltario.user.propertyservices.activity.PropertyMainActivity;
import com.beltario.user.renthouse.HouseListAvtivity;
import com.beltario.user.sweetcircle.activity.NewSweetCircleMainActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.Constants;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ThreadPoolUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ScrollViewIncludeListView;
import com.beltario.user.view.SoftarticleViewFlipper;
import com.beltario.user.view.autoscrollviewpager.MyAdvImageAdapter;
import com.beltario.user.volley.VolleyRequestManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 新首页
 */
public class NewHomeFrgament extends UserVolleyBaseFragment implements OnClickListener {
	private List<Map<String, Object>> list_adv; // 轮播图
	private List<Map<String, Object>> cache_child;
	private List<Map<String, Object>> list_group;
	private List<List<Map<String, Object>>> list_child;
	private View view;
	private LayoutInflater inflater;
	private LinearLayout group;// 圆点
	private TextView tx_Communityname, tx_notread;
	private LinearLayout ll_Communityname, ll_softarticle;// 小区名称，软文模块
	private ImageButton img_chat;
	// 抽奖活动
	private ImageView img_pop_close, img_pop_choujiang,
			img_large_lefttop, img_large_leftbottom, img_large_righttop,
			img_large_rightcenter, img_large_rightbottom;
	private SoftarticleViewFlipper article_viewFlipper;// 软文
	private ImageView img_closearticle;// 关闭软文
	private View view_luckdraw_bg;// 抽奖活动蒙板
	private ViewPager panel_pager, advViewPager;
	private ArrayList<View> pageViews;// 界面列表
	private boolean isFirstPlayer = false;
	private String type;
	private MyAdvImageAdapter advImageAdapter;
	/**
	 * 广告界面停留时间
	 */
	private long ADVWAITTIME = 4000L;
	private boolean isStartTheard = false;
	private List<ImageView> mImageList;
	/**
	 * 游戏动画高度
	 */
	private int imageheight = 0;
	/**
	 * currect viewpager pos
	 */
	private int viewpager_pos = 0;
	/**
	 * 底部小圆点图片
	 */
	private ImageView[] imageViews = null;
	/**
	 * 保存手机开机时间
	 */
	private long firstMillis = 0, timeLong = 600;
	/**
	 * 广告
	 */
	Handler handler = new Handler() {// 广告
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 2 means list_adv has been rebuilt. Pages are built only while isFirstPlayer
			// is false, and the tick is started only while isStartTheard is false. This keeps
			// repeated messages from stacking extra carousel loops.
			if (msg.what == 2) {
				if (list_adv.size() > 0) {
					if (!isFirstPlayer) {
						initAutoadv();
					}
					if (!isStartTheard) {
						startPlayerAuto();
					}
				}
			}
		}
	};



	/**
	 * 处理UI的Runnable
	 */
	private Runnable advPlay = new Runnable() {
		@Override
		public void run() {
			if (list_adv != null && mImageList != null) {
				if (list_adv.size() > 0 && mImageList.size() > 0) {
					Drawable drawable = mImageList.get(0).getDrawable();
					if (drawable != null) {
						// With a single image the pager is held on page 0 instead of advancing.
						if (list_adv.size() == 1) {// 当只有一张图片的时候设定当前页面
							advViewPager.setCurrentItem(0);
						} else {
							// 切换到下一页
							advViewPager.setCurrentItem(advViewPager.getCurrentItem() + 1);
						}
						// The flag is set only after a page actually moved, so the handler can
						// start the tick again before that.
						isStartTheard = true;
					}
				}
				handler.postDelayed(advPlay, ADVWAITTIME);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated view is kept across view recreation. It must be detached from its previous
		// parent before being returned, because a View can have only one parent and adding it
		// again would throw.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_newhome, null);
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		tx_notread = (TextView) view.findViewById(R.id.tx_notread);
		tx_notread.setVisibility(View.GONE);
		ll_softarticle = (LinearLayout) view.findViewById(R.id.ll_softarticle);
		img_closearticle = (ImageView) view.findViewById(R.id.img_closearticle);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		long secondMillis = SystemClock.uptimeMillis();
		// Skip the refresh when the last one was 600 ms ago or less, so quick pause/resume cycles
		// don't rebuild the carousel and re-send every request. Example: runs at 10,000 ms uptime,
		// resumes at 10,400 → 400 is not above 600, so skipped. firstMillis starts at 0, so the
		// first resume always runs.
		long value = secondMillis - firstMillis;
		if (value > timeLong) {
			firstMillis = secondMillis;
			resetRemoveView();// 移除主view
			// Both flags are cleared so the next message 2 rebuilds the pages and the tick
			// restarts. onPause removed the callbacks, so nothing is running at this point.
			isFirstPlayer = false;
			isStartTheard = false;
			startPlayerAuto();// 启动播放线程
			if (NetWorkUtils.isConnect(getActivity())) {
				if (!AbStrUtil.isEmpty(Tools.getValue("userId"))) {// 登录
					if (!AbStrUtil.isEmpty("smallCommunityCode")) {
						if (!AbStrUtil.isEmpty(Tools.getValue("roomCode"))
								&& Tools.getValue("roomCode").trim().length() > 0) {
							// The article block is shown only when the device is online, a userId
							// is stored, roomCode is not blank and the stored flag is "true".
							// Every other case hides it.
							if ("true".equals(Tools.getValue("softarticle"))) {
								initAdvertorial();
							} else {
								ll_softarticle.setVisibility(View.GONE);
							}
						} else {
							ll_softarticle.setVisibility(View.GONE);
						}
					} else {
						ll_softarticle.setVisibility(View.GONE);
					}
				} else {
					ll_softarticle.setVisibility(View.GONE);
				}
			} else {
				ll_softarticle.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 功能列表布局
	 */
	public void initViewPager() {
		tx_Communityname = (TextView) view.findViewById(R.id.tx_Communityname);
		ll_Communityname = (LinearLayout) view.findViewById(R.id.ll_Communityname);
		ll_Communityname.setOnClickListener(this);
		// 业务模块图片
		int[] img = { R.drawable.wuyezhangdan, R.drawable.wuyefuwu, R.drawable.tiantianquan,
				R.drawable.jiazhangfuwu, R.drawable.tongxingzheng, R.drawable.falvzixun, R.drawable.fangwuchuzu,
				R.drawable.yijiankaimen };
		String[] str = new String[8];
		str[0] = getResources().getString(R.string.str_wuyezhangdan);
		str[1] = getResources().getString(R.string.str_wuyefuwu);
		str[2] = getResources().getString(R.string.str_tiantianquan);
		str[3] = getResources().getString(R.string.str_jiazhengfuwu);
		str[4] = getResources().getString(R.string.str_tongxingzheng);
		str[5] = getResources().getString(R.string.str_falvzixun);
		str[6] = getResources().getString(R.string.str_fangwuchuzu);
		str[7] = getResources().getString(R.string.str_zhinenganfang);
		// 业务模块颜色
		int[] color = { R.color.color_8fd16e, R.color.color_3598db, R.color.color_fca764, R.color.color_f78071,
				R.color.color_fb8c33, R.color.color_128d68, R.color.color_b366f2, R.color.color_5a8ced };
		advViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		group = (LinearLayout) view.findViewById(R.id.viewGroup);
		pageViews = new ArrayList<View>();
		panel_pager = (ViewPager) view.findViewById(R.id.panel_pager);
		article_viewFlipper = (SoftarticleViewFlipper) view.findViewById(R.id.article_viewFlipper);
		img_chat = (ImageButton) view.findViewById(R.id.img_chat);
		img_chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是否登录
				if (Tools.getValue("userId") != null && !"".equals(Tools.getValue("userId"))) {
					MobclickAgent.onEvent(getActivity(), "customerService");
					Intent intent = new Intent(getActivity(), OnlineCustomerServiceActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.tips_please_login),
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(getActivity(), UserLoadParent.class);
					startActivity(intent);
				}
			}
		});
		// This local group is the two-dot indicator of the module pager. It hides the field group,
		// which holds the banner dots, so the page listener below works on these two dots only.
		ViewGroup group = (ViewGroup) view.findViewById(R.id.group_radio);
		group.removeAllViews();
		imageViews = new ImageView[2];
		for (int i = 0; i < 2; i++) {
			final int pos = i;
			View view_grid = inflater.inflate(R.layout.grid_home_fragment, null);
			ScrollViewIncludeListView grid = (ScrollViewIncludeListView) view_grid.findViewById(R.id.gv);
			pageViews.add(view_grid);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int j = 0; j < 4; j++) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Module k sits on page k / 4, cell k % 4, so img, str and color must all keep 8
				// entries in the same order. Example: page 1, cell 2 → index 6.
				map.put("name", str[i * 4 + j]);
				map.put("img", img[i * 4 + j]);
				map.put("color", color[i * 4 + j]);
				list.add(map);
			}
			GridViewAdapter mAdapter = new GridViewAdapter(getActivity(), list);
			grid.setAdapter(mAdapter);
			grid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					switch (pos) {
					case 0:// 业务模块第一页
						switch (position) {
						case 0:// 物业账单
							MobclickAgent.onEvent(getActivity(), "shop");
							if (islogined()) {
								// Only user types 1, 2 and 3 may open the bill; other types get
								// the not-owner message.
								if ("1".equals(Tools.getValue("usertype")) || "2".equals(Tools.getValue("usertype"))
										|| "3".equals(Tools.getValue("usertype"))) {
									Intent intentBill = new Intent(getActivity(), BillMainActivity.class);
									startActivity(intentBill);
								} else {
									showtoast(getResources().getString(R.string.string_wuye));
								}
							} else {
								showtips();
							}

							break;
						case 1:// 物业服务
							if (islogined()) {
								if ("1".equals(Tools.getValue("usertype")) || "2".equals(Tools.getValue("usertype"))
										|| "3".equals(Tools.getValue("usertype"))) {
									Intent propertyIntent = new Intent(getActivity(), PropertyMainActivity.class);
									startActivity(propertyIntent);
								} else {
									showtoast(getResources().getString(R.string.str_wuyefuwu));
								}
							} else {
								showtips();
							}
							break;
						case 2:// 天天券
							if (islogined()) {
								initTtqcheckinfo();
							} else {
								showtips();
							}

							break;
						case 3:// 家政服务
							if (islogined()) {
								MobclickAgent.onEvent(getActivity(), "servicesReservation");
								Intent intentHouse = new Intent(getActivity(), HouseKeepingActivity.class);
								startActivity(intentHouse);
							} else {
								showtips();
							}

							break;

						default:
							break;
						}
						// Records which page the tap came from, so the panel reopens there.
						viewpager_pos = 0;
						break;
					case 1:// 业务模块第二页
						switch (position) {
						case 0:// 通行证
							if (islogined()) {
								if ("1".equals(Tools.getValue("usertype")) || "2".equals(Tools.getValue("usertype"))
										|| "3".equals(Tools.getValue("usertype"))) {
									Intent passportintent = new Intent(getActivity(), PassportActivity.class);
									startActivity(passportintent);
								} else {
									ToastUtils.showToast(getActivity(), "您不是该小区业主，不能使用通行证模块功能");
								}
							} else {
								showtips();
							}

							break;
						case 1:// 法律咨询
							if (islogined()) {
								if ("1".equals(Tools.getValue("usertype")) || "2".equals(Tools.getValue("usertype"))
										|| "3".equals(Tools.getValue("usertype"))) {
									MobclickAgent.onEvent(getActivity(), "legalAdvice");
									hasLawAdvice();
								} else {
									showtoast(getResources().getString(R.string.string_falv));
								}

							} else {
								showtips();
							}

							break;
						case 2:// 房屋出租
							if (islogined()) {
								Intent HouseListIntent = new Intent(getActivity(), HouseListAvtivity.class);
								startActivity(HouseListIntent);
							} else {
								showtips();
							}

							break;
						// This module opens without any login check.
						case 3:// 智能化
							Intent IntelligentHomeIntent = new Intent(getActivity(), IntelligentHomeActivity.class);
							startActivity(IntelligentHomeIntent);

							break;

						default:
							break;
						}
						viewpager_pos = 1;

						break;


					}
				}
			});

			ImageView imageView = new ImageView(getActivity());
			// The size and margins are raw pixels, not dp.
			LayoutParams layoutParams = new LayoutParams(20, 20);
			layoutParams.setMargins(7, 10, 7, 10);
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(5, 5, 5, 5);
			if (i == 0) {// 默认选中第一张图片
				imageView.setBackgroundResource(R.drawable.banner_focus);
			} else {
				imageView.setBackgroundResource(R.drawable.banner_normal);
			}
			imageViews[i] = imageView;
			group.addView(imageViews[i]);
		}

		panel_pager.setAdapter(new GuidePageAdapter(pageViews));
		// viewpager_pos records the last module page that was tapped, so rebuilding the panel
		// reopens that page.
		panel_pager.setCurrentItem(viewpager_pos);
		panel_pager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				// Every dot is set to focus and then all but the current one are reset, so exactly
				// one dot ends up focused.
				for (int i = 0; i < group.getChildCount(); i++) {
					group.getChildAt(i).setBackgroundResource(R.drawable.banner_focus);
					if (panel_pager.getCurrentItem() != i) {
						group.getChildAt(i).setBackgroundResource(R.drawable.banner_normal);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		//--- 添加首页5个大图标点击事件---
		int result = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2;
		int cache_result = result / 2;
		img_large_lefttop = (ImageView) view.findViewById(R.id.img_large_lefttop);
		img_large_lefttop.setLayoutParams(new LinearLayout.LayoutParams(result, result));
		img_large_lefttop.setOnClickListener(this);
		img_large_leftbottom = (ImageView) view.findViewById(R.id.img_large_leftbottom);
		img_large_leftbottom.setLayoutParams(new LinearLayout.LayoutParams(result, cache_result));
		img_large_leftbottom.setOnClickListener(this);

		img_large_righttop = (ImageView) view.findViewById(R.id.img_large_righttop);
		img_large_righttop.setLayoutParams(new LinearLayout.LayoutParams(result, cache_result));
		img_large_righttop.setOnClickListener(this);
		img_large_rightcenter = (ImageView) view.findViewById(R.id.img_large_rightcenter);
		img_large_rightcenter.setLayoutParams(new LinearLayout.LayoutParams(result, cache_result));
		img_large_rightcenter.setOnClickListener(this);
		img_large_rightbottom = (ImageView) view.findViewById(R.id.img_large_rightbottom);
		img_large_rightbottom.setLayoutParams(new LinearLayout.LayoutParams(result, cache_result));
		img_large_rightbottom.setOnClickListener(this);
		//---- 添加首页5个大图标点击事件结束---//

		refreshData();
	}

	/**
	 * 隐藏软文
	 */
	private void hideArticleAnimation() {
		AlphaAnimation alphaani_in = new AlphaAnimation(1.0f, 0f);
		alphaani_in.setDuration(600);
		ll_softarticle.startAnimation(alphaani_in);
		// getAnimation returns the animation just started, so the listener hides the block when
		// the 600 ms fade ends.
		ll_softarticle.getAnimation().setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ll_softarticle.setVisibility(View.GONE);
				// onResume loads the articles only when this value equals "true", so any other
				// value keeps the block off from then on.
				Tools.putValue("softarticle", "fasle");
			}
		});
	}

	/**
	 * dp转px
	 *
	 * @param dpValue
	 * @return
	 */
	public int dip2px(float dpValue) {
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel for positive values. Example: density 3.0, 16.1
		// dp → 48.8 → 48, and 16.2 dp → 49.1 → 49.
		return (int) (dpValue * scale + 0.5f);
	}

	public void refreshData() {
		// 停止广告轮播
		if (advPlay != null) {
			handler.removeCallbacks(advPlay);
		}

		// 读取数据库中的轮播图
		List<HomePageAdvertisingBean> list_adv_beans = null;
		try {
			list_adv_beans = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity())
					.findAll(HomePageAdvertisingBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		list_adv = new ArrayList<Map<String, Object>>();
		if (list_adv_beans != null && list_adv_beans.size() > 0) {
			for (int i = 0; i < list_adv_beans.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("titlePicPath", list_adv_beans.get(i).getTitlePicPath());
				map.put("title", list_adv_beans.get(i).getTitle());
				map.put("link", list_adv_beans.get(i).getLink());
				list_adv.add(map);
			}
		} else {
			int[] cache = { R.drawable.homead_default0, R.drawable.homead_default1, R.drawable.homead_default2 };
			for (int i = 0; i < cache.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("titlePicPath", "drawable://" + cache[i]);
				list_adv.add(map);
			}
		}
		// This is set to true before message 2 is sent. On this path the handler therefore skips
		// initAutoadv, and the tick only moves whatever pages already exist. The network-error
		// path clears the flag first, so that path does rebuild.
		isFirstPlayer = true;
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int densityDpi = metric.densityDpi;
		img_pop_choujiang = (ImageView) view.findViewById(R.id.img_pop_choujiang);
		// Converts 239 dp to pixels, using 160 dpi as the base. Example: 480 dpi → 480 × 239 / 160
		// = 717 px. This is the distance the game popup slides in and out.
		imageheight = densityDpi * 239 / DisplayMetrics.DENSITY_DEFAULT;
		ImageView img_call = (ImageView) view.findViewById(R.id.img_call);
		// 消息通知
		ImageView img_notification = (ImageView) view.findViewById(R.id.img_notification);
		img_notification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(islogined()) {
					Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
					startActivity(intent);
				} else {
					showtips();
				}
			}
		});

		// The call button stays hidden for a signed-in user until the community phone number
		// arrives. A guest sees it, but tapping it only asks them to log in.
		img_call.setVisibility(View.INVISIBLE);

		if (Tools.getValue("userId") == null) {
			img_call.setVisibility(View.VISIBLE);
			img_call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showtips();
					MobclickAgent.onEvent(getActivity(), "dialTelephone");
				}
			});
		} else {
			if (Tools.getValue("smallCommunityCode") != null) {
				initsmallcommunityPhone();
			}

		}
		initCommunityName();
		// initGame must run before any hideGame below, because hideGame uses the views initGame
		// looks up.
		initGame();
		if (NetWorkUtils.isConnect(getActivity())) {
			// 广告
            initadvertising();

			// The game, unread count and delivery identity are requested only with a non-empty
			// community code. The banner ads are requested whenever the device is online.
			if (Tools.getValue("smallCommunityCode") != null
					&& !"".equals(Tools.getValue("smallCommunityCode"))) {
				if (!AbStrUtil.isEmpty(Tools.getValue("roomCode"))) {
					hasgame();
				} else {
					hideGame();
				}
				// 请求信息未读数据
				if (Tools.getValue("userId") != null && !"".equals(Tools.getValue("userId"))) {
					initNotReadData();
				}
				getFastIdentity();

			} else {
				hideGame();
			}
		} else {
			hideGame();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the carousel tick and cancels this fragment's pending requests; onResume restarts
		// the tick.
		handler.removeCallbacks(advPlay);
		VolleyRequestManager.cancelAll(this);
	}

	// ----------------------------------快递 start
	public void getFastIdentity() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append("/appInterface.php?m=home&s=fast_identity&version=3.0");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), fastIdentityParams(),
				fastIdentityListener(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		}));
	}

	public JSONObject fastIdentityParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// The server identifies the community as "F" followed by its code.
			jsonObject.put("user", "F" + Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> fastIdentityListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println(jsonobject.toString());
				// identity_confirm "1" selects delivery type 1; any other value, or a missing key,
				// selects type 2. When the type changes from the stored one, the local cart is
				// emptied, so items picked under one delivery mode are not kept in the other.
				if (jsonobject.has("result") && "0".equals(jsonobject.optString("result"))) {
					if (jsonobject.has("identity_confirm")) {
						// type is kept for catParams. Until this response arrives, type is null,
						// and org.json's put drops a null value, so the request carries no type
						// key.
						type = jsonobject.optString("identity_confirm");
						if ("1".equals(jsonobject.optString("identity_confirm"))) {
							if ("2".equals(Tools.getValue("fastDeliveryType"))) {
								// 如果切换小区后快递为小区快递，则要清空购物车
								try {
									DataBaseHelper.getInstance().getDbUtilsInstance(getActivity())
											.deleteAll(GoodsCartVo.class);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							Tools.putValue("fastDeliveryType", "1");
							img_large_lefttop.setImageResource(R.drawable.xiaoqukuaisong_1);
						} else {
							if ("1".equals(Tools.getValue("fastDeliveryType"))) {
								// 如果切换小区后快递为第三方快递，则要清空购物车
								try {
									DataBaseHelper.getInstance().getDbUtilsInstance(getActivity())
											.deleteAll(GoodsCartVo.class);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							Tools.putValue("fastDeliveryType", "2");
							img_large_lefttop.setImageResource(R.drawable.xiaoqukuaisong);
						}
					} else {
						if ("1".equals(Tools.getValue("fastDeliveryType"))) {
							// 如果切换小区后快递为第三方快递，则要清空购物车
							try {
								DataBaseHelper.getInstance().getDbUtilsInstance(getActivity())
										.deleteAll(GoodsCartVo.class);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
						// 如果返回的identity_confirm不存在
						Tools.putValue("fastDeliveryType", "2");
						img_large_lefttop.setImageResource(R.drawable.xiaoqukuaisong);
					}
				}
			}
		};
	}

	public void getCat() {
		// The progress dialog is dismissed in catListener once a response arrives.
		showprocessdialog();
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append("/appInterface.php?m=product&s=fast_cat&version=3.0");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), catParams(), catListener(),
				errorListener()));
	}

	public JSONObject catParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("user", "F" + Tools.getValue("smallCommunityCode"));
			jsonObject.put("type", type);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> catListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					dismissdialog();
					System.out.println(jsonobject.toString());
					if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {
						// Type "1" hands the raw response to the splash screen. Any other type
						// parses a two-level category tree (cat → subcat) for the main delivery
						// screen.
						if ("1".equals(type)) {
							Intent intent = new Intent(getActivity(), FastDeliverySplashActivity.class);
							intent.putExtra("json", jsonobject.toString());
							getActivity().startActivity(intent);
						} else {
							list_group = new ArrayList<Map<String, Object>>();
							list_child = new ArrayList<List<Map<String, Object>>>();
							if (jsonobject.has("cat")) {
								JSONArray arr_group = jsonobject.getJSONArray("cat");
								for (int i = 0; i < arr_group.length(); i++) {
									JSONObject obj_1 = arr_group.getJSONObject(i);
									Map<String, Object> map_group = new HashMap<String, Object>();
									if (obj_1.has("cat")) {
										map_group.put("cat", obj_1.optString("cat"));
									}
									if (obj_1.has("catid")) {
										map_group.put("catid", obj_1.optString("catid"));
									}
									if (obj_1.has("subcat")) {
										JSONArray arr_1 = obj_1.getJSONArray("subcat");
										cache_child = new ArrayList<Map<String, Object>>();
										for (int j = 0; j < arr_1.length(); j++) {
											JSONObject obj_2 = arr_1.getJSONObject(j);
											Map<String, Object> map_child = new HashMap<String, Object>();
											if (obj_2.has("catid")) {
												map_child.put("catid", obj_2.optString("catid"));
											}
											if (obj_2.has("cat")) {
												map_child.put("cat", obj_2.optString("cat"));
											}
											cache_child.add(map_child);
										}
										list_child.add(cache_child);
									} else {
										list_child.add(new ArrayList<Map<String, Object>>());
									}
									// A group is kept only if it has cat or catid.
									if (map_group.size() > 0) {
										list_group.add(map_group);
									}
								}
							}
							Intent intent = new Intent(getActivity(), FastDeliveryMainActivity.class);
							intent.putExtra("list_group", (Serializable) list_group);
							intent.putExtra("list_child", (Serializable) list_child);
							getActivity().startActivity(intent);
						}
					} else if (jsonobject.has("message")) {
						Toast.makeText(getActivity(), jsonobject.getString("message"), 0).show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					showErrortoast();
				}
			}
		};
	}

	// -------------------------------------快递 end
	/**
	 * 软文
	 */
	private void initAdvertorial() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl()).append("/mobileInterface/msgSoft/home");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getAdvertorialdata(),
				advertorialResponseListener(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ll_softarticle.setVisibility(View.GONE);
			}
		}));
	}

	private JSONObject getAdvertorialdata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallCommunityCode", String.valueOf(Tools.getValue("smallCommunityCode")));
			jsonObject.put("roomcode", Tools.getValue("roomCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> advertorialResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					if (jsonobject.has("result") && jsonobject.getString("result").equals("0")) {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						JSONArray arr = jsonobject.getJSONArray("data");
						// At most the first 5 articles are shown. Fewer are shown as they come,
						// and none hides the block.
						if (arr.length() >= 5) {
							for (int i = 0; i < 5; i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("summary", arr.getJSONObject(i).optString("summary"));
								map.put("title", arr.getJSONObject(i).optString("title"));
								map.put("link", arr.getJSONObject(i).optString("link"));
								list.add(map);
							}
						} else {
							for (int i = 0; i < arr.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("summary", arr.getJSONObject(i).optString("summary"));
								map.put("title", arr.getJSONObject(i).optString("title"));
								map.put("link", arr.getJSONObject(i).optString("link"));
								list.add(map);
							}
						}
						if (list.size() > 0) {
							// The close button is wired only when there is something to close.
							ll_softarticle.setVisibility(View.VISIBLE);
							article_viewFlipper.setData(list, inflater);
							img_closearticle.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									hideArticleAnimation();
								}
							});
						} else {
							ll_softarticle.setVisibility(View.GONE);
						}
					} else {
						ll_softarticle.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ll_softarticle.setVisibility(View.GONE);
				}
			}
		};
	}

	private void resetRemoveView() {
		if (advViewPager != null) {
			// Clears the banner pages and dots so initAutoadv can rebuild them. Both stay null
			// until initViewPager has run.
			advViewPager.removeAllViews();
		}

		if (group != null) {
			group.removeAllViews();
		}

	}

	/**
	 * 查询广告
	 */
	private void initadvertising() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
				.append("/advResponse.php");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getadvertisingdata(),
				advertisingResponseListener(), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On failure the cached beans are read on a pool thread. The pages themselves are
				// built through handler, not on the pool thread, so the views are touched on the
				// thread that created the handler.
				ThreadPoolUtil.getInstant().execute(new Runnable() {
					public void run() {
						try {
							List<HomePageAdvertisingBean> list_adv_beans = DataBaseHelper.getInstance()
									.getDbUtilsInstance(getActivity()).findAll(HomePageAdvertisingBean.class);
							list_adv = new ArrayList<Map<String, Object>>();
							if (list_adv_beans.size() > 0) {
								for (int i = 0; i < list_adv_beans.size(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("titlePicPath", list_adv_beans.get(i).getTitlePicPath());
									map.put("title", list_adv_beans.get(i).getTitle());
									map.put("link", list_adv_beans.get(i).getLink());
									list_adv.add(map);
								}
							} else {
								int[] cache = { R.drawable.homead_default0, R.drawable.homead_default1,
										R.drawable.homead_default2 };
								for (int i = 0; i < cache.length; i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("titlePicPath", "drawable://" + cache[i]);
									list_adv.add(map);
								}
							}
							// Cleared so the handler rebuilds the pager from the list just loaded.
							isFirstPlayer = false;
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}));
	}

	private JSONObject getadvertisingdata() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallCommunityCode", String.valueOf(Tools.getValue("smallCommunityCode")));
			new String("".getBytes("utf-8"));
			// Position 1 asks the server for the home carousel slot.
			jsonObject.put("position", 1);// 轮播图位置
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> advertisingResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				if (jsonobject.length() > 0) {
					if (jsonobject.has("list") && jsonobject.optJSONArray("list").length() > 0) {
						// Runs on a pool thread. The cached beans are deleted first and each new
						// entry is saved as it is parsed, so the table ends up holding only the
						// latest response.
						ThreadPoolUtil.getInstant().execute(new Runnable() {
							public void run() {
								// 删除本地数据库中轮播图数据
								try {
									DataBaseHelper.getInstance().getDbUtilsInstance(getActivity())
											.deleteAll(HomePageAdvertisingBean.class);
								} catch (DbException e) {
									e.printStackTrace();
								}
								list_adv = new ArrayList<Map<String, Object>>();
								try {
									if (jsonobject.getString("result").equals("0")) {
										JSONArray jsonarr = jsonobject.getJSONArray("list");
										for (int i = 0; i < jsonarr.length(); i++) {
											HomePageAdvertisingBean bean = new HomePageAdvertisingBean();
											JSONObject jsonObj = jsonarr.getJSONObject(i);
											Map<String, Object> map = new HashMap<String, Object>();
											@SuppressWarnings("unchecked")
											Iterator<String> it = jsonObj.keys();
											while (it.hasNext()) {
												String key = it.next();
												String value = jsonObj.getString(key);
												map.put(key, value);
												if ("titlePicPath".equals(key)) {
													bean.setTitlePicPath(value);
												} else if ("title".equals(key)) {
													bean.setTitle(value);
												} else if ("link".equals(key)) {
													bean.setLink(value);
												}
											}
											DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(bean);
											list_adv.add(map);
										}
										Message msg = new Message();
										msg.what = 2;
										handler.sendMessage(msg);
									} else if (jsonobject.length() == 0) {
										showErrortoast();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					}
				} else {
					showErrortoast();
				}
			}
		};
	}

	/**
	 * 主线程刷新
	 */
	private void updateAutoAdv() {
		handler.post(advPlay);
	}

	private void startPlayerAuto() {
		// 停止广告轮播
		if (advPlay != null) {
			handler.removeCallbacks(advPlay);
		}
		updateAutoAdv();// 更新队列UI
	}

	private void initAutoadv() {
		// 加载图库图片
		mImageList = new ArrayList<ImageView>();
		String key = "titlePicPath";
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// The banner height is 3/8 of the screen width. The division happens first, so the width
		// is truncated: 1080 px → 135 × 3 = 405 px; 1000 px → 125 × 3 = 375 px.
		int result = screenWidth / 8 * 3;
		advViewPager.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, result));
		group.removeAllViewsInLayout();
		for (int i = 0; i < list_adv.size(); i++) {
			String imgePath = list_adv.get(i).get(key).toString();
			// Entries with an empty path get neither an image nor a dot. This keeps dot index i
			// matched with image i.
			if (!TextUtils.isEmpty(imgePath)) {
				ImageView mImageView = new ImageView(getActivity());
				mImageView.setScaleType(ScaleType.CENTER_CROP);
				PictureHelper.showPictureWithRectangular(mImageView, imgePath);
				mImageList.add(mImageView);
				// -------动态适配---
				View dot = new View(getActivity());
				LayoutParams params = new LayoutParams(20, 20);
				params.leftMargin = 10;
				dot.setLayoutParams(params);// 布局文件的高宽不管用了，得写在里面
				// Dots start disabled; only the first one is enabled once the first image is
				// ready.
				dot.setEnabled(false);
				group.addView(dot);
			}
		}
		if (mImageList.size() > 0) {
			advImageAdapter = new MyAdvImageAdapter(mImageList);
			advViewPager.setAdapter(advImageAdapter);
			advViewPager.setCurrentItem(0);
			Drawable drawable = mImageList.get(0).getDrawable();
			// The carousel counts as built only once the first image has a drawable. Otherwise
			// isFirstPlayer stays false, and the next message 2 rebuilds it.
			if (drawable != null) {
				isFirstPlayer = true;
				// Dot 0 always exists here, because a dot is added for every image.
				group.getChildAt(0).setEnabled(true);
				advViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			}
		}

	}

	private void initCommunityName() {
		String communityname = Tools.getValue("smallCommunityname");
		// Falls back to the default title when no community has been chosen.
		if (communityname == null) {
			communityname = getResources().getString(R.string.cloud_city);
		}
		tx_Communityname = (TextView) view.findViewById(R.id.tx_Communityname);
		tx_Communityname.setText(communityname);
	}

	/**
	 * 是否登登录
	 */
	private boolean islogined() {
		// A user counts as logged in when either userId or key_tone is non-empty.
		return (Tools.getValue("userId") != null && !"".equals(Tools.getValue("userId"))) || (Tools.getValue("key_tone") != null && !"".equals(Tools.getValue("key_tone")));
	}

	/**
	 * 是否是业主
	 */
	private boolean isowner() {
		// A user counts as an owner when roomCode is not null; an empty string still passes.
		return (Tools.getValue("roomCode") != null);
	}

	private void showtips() {
		Toast.makeText(getActivity(), getResources().getString(R.string.tips_please_login), Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(getActivity(), UserLoadParent.class);
		startActivity(intent);
	}

	private void showtoast(String str) {
		// The module name is placed between the two not-owner message parts.
		StringBuffer sbf = new StringBuffer();
		sbf.append(getResources().getString(R.string.tips_not_owner_1)).append(str)
				.append(getResources().getString(R.string.tips_not_owner_2));
		Toast.makeText(getActivity(), sbf.toString(), Toast.LENGTH_SHORT).show();
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int arg0) { // 设置底部小点选中状态
			if (list_adv != null && list_adv.size() > 0) {
				int size = group.getChildCount();
				for (int i = 0; i < group.getChildCount(); i++) {
					// The page index is reduced modulo the dot count to find the dot. Example: 3
					// dots, page 7 → dot 1.
					group.getChildAt(advViewPager.getCurrentItem() % size).setBackgroundResource(R.drawable.banner_focus);
					if (advViewPager.getCurrentItem() % size != i) {
						group.getChildAt(i).setBackgroundResource(R.drawable.banner_normal);
					}
				}
			}
		}
	}

	private void initGame() {
		img_pop_close = (ImageView) view.findViewById(R.id.img_pop_close);
		img_pop_choujiang = (ImageView) view.findViewById(R.id.img_pop_choujiang);
		img_pop_close.setVisibility(View.VISIBLE);
		view_luckdraw_bg = view.findViewById(R.id.view_luckdraw_bg);
		// Tapping the dim mask closes the popup, and being clickable keeps the tap from reaching
		// the views underneath.
		view_luckdraw_bg.setClickable(true);
		view_luckdraw_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideGameAnimation();
			}
		});
	}

	private void hideGame() {
		img_pop_choujiang.setVisibility(View.GONE);
		view_luckdraw_bg.setVisibility(View.GONE);
		img_pop_close.setVisibility(View.GONE);
	}

	/**
	 * show animation
	 */
	private void showGameAnimation() {
		AlphaAnimation alphaani_in = new AlphaAnimation(0f, 1.0f);
		alphaani_in.setDuration(600);
		view_luckdraw_bg.setVisibility(View.VISIBLE);
		view_luckdraw_bg.startAnimation(alphaani_in);
		img_pop_choujiang.setVisibility(View.VISIBLE);
		TranslateAnimation translate_in = new TranslateAnimation(0, 0, -imageheight, 0);
		translate_in.setDuration(600);
		img_pop_choujiang.startAnimation(translate_in);
		// Both views share one animation instance, so they move together. The listener set below
		// belongs to that shared instance.
		img_pop_close.startAnimation(translate_in);
		img_pop_choujiang.getAnimation().setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The close button is hidden while the popup slides in and shown again while it
				// slides out. It reappears as the way to reopen the popup.
				if (img_pop_close != null) {
					img_pop_close.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * hide animation
	 */
	private void hideGameAnimation() {
		AlphaAnimation alphaani_in = new AlphaAnimation(1.0f, 0f);
		alphaani_in.setDuration(600);
		view_luckdraw_bg.startAnimation(alphaani_in);

		TranslateAnimation translate_in = new TranslateAnimation(0, 0, 0, -imageheight);
		translate_in.setDuration(600);
		img_pop_choujiang.startAnimation(translate_in);
		img_pop_close.startAnimation(translate_in);
		img_pop_choujiang.getAnimation().setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (img_pop_close != null) {
					img_pop_close.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				img_pop_choujiang.setVisibility(View.GONE);
				// The views are hidden only after the slide finishes, so the movement stays
				// visible.
				view_luckdraw_bg.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 是否加载抽奖游戏
	 */
	private void hasgame() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getPropertyPrefixAndPortUrl()).append("/mobileInterface/game/checkHaveGame");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getgameparam(), hasGameResponseListener(),
				errorListener()));
	}

	private Response.Listener<JSONObject> hasGameResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println(jsonobject.toString());
				int length = jsonobject.length();
				try {
					if (length > 0) {
						// The views are looked up again before the listeners are attached, since
						// this response can arrive after a refresh.
						initGame();
						// The game shows only when result is "0" and haveGame is "Yes"; a missing
						// key throws and is caught below.
						if (jsonobject.getString("result").equals("0") && jsonobject.getString("haveGame").equals("Yes")) {
							// gameType "0" is the wheel, opened as a web page; "1" is the scratch
							// card activity. Any other type hides the popup.
							if (jsonobject.has("gameType") && "0".equals(jsonobject.optString("gameType"))) {// 幸运转盘
								if (!(islogined() && Tools.getValue("roomCode") != null)) {// 如果没有登录
									hideGame();
								} else {
									// The popup opens by itself only while Constants.isfirst is
									// true, and the flag is cleared right after. Later refreshes
									// leave it collapsed behind the close button.
									if (Constants.isfirst) {
										showGameAnimation();
										Constants.isfirst = false;
									}
								}
								// The close button toggles the popup: if it is not shown, slide it
								// in; otherwise slide it out.
								img_pop_close.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										if (!img_pop_choujiang.isShown()) {
											showGameAnimation();
										} else {
											hideGameAnimation();
										}
									}
								});
								img_pop_choujiang.setImageResource(R.drawable.luckydraw_bg_zhuanpan);
								img_pop_choujiang.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// isowner accepts any non-null roomCode, so an empty value
										// and the literal "null" are excluded here as well. The
										// popup closes after the tap whether or not the game
										// opened.
										if (isowner() && islogined() && Tools.getValue("roomCode") != null
												&& Tools.getValue("roomCode").length() > 0
												&& !Tools.getValue("roomCode").equals("null")) {
											StringBuffer urlSb = new StringBuffer();
											urlSb.append(UrlConstants.getPropertyPrefixAndPortUrl())
													.append("/ivchatpysm/phone/startGame.action").append("?token=")
													.append(Tools.getValue("key_tone")).append("&PhoneDeviceId=")
													.append(Tools.getValue("DeviceId")).append("&userType=")
													.append(Tools.getValue("usertype")).append("&regeditMobile=")
													.append(Tools.getValue("registerMobile")).append("&userId=")
													.append(Tools.getValue("userId"));
											MobclickAgent.onEvent(getActivity(), "drawClick");
											TranslateToNormalWebViewActivity(urlSb.toString(), "幸运转盘");
										}
										hideGameAnimation();
									}
								});
							} else if (jsonobject.has("gameType") && "1".equals(jsonobject.optString("gameType"))) {// 刮刮卡
								if (!(islogined() && Tools.getValue("roomCode") != null)) {// 如果没有登录
									hideGame();
								} else {
									if (Constants.isfirst) {
										showGameAnimation();
										Constants.isfirst = false;
									}
								}
								img_pop_close.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										if (!img_pop_choujiang.isShown()) {
											showGameAnimation();
										} else {
											hideGameAnimation();
										}
									}
								});
								// 设置抽奖游戏图片
								img_pop_choujiang.setImageResource(R.drawable.luckydraw_bg_guagua);
								// 点击事件
								img_pop_choujiang.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (isowner() && islogined() && Tools.getValue("roomCode") != null
												&& Tools.getValue("roomCode").length() > 0
												&& !Tools.getValue("roomCode").equals("null")) {
											MobclickAgent.onEvent(getActivity(), "drawClick");
											Intent ggkintent = new Intent(getActivity(), GuaGuaKaActivity.class);
											startActivity(ggkintent);
										}
										hideGameAnimation();
									}
								});
							} else {
								hideGame();
							}
						} else {
							hideGame();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	private void hasLawAdvice() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/law/lawConsultInfo/findExistLawOffice");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), gethasLawAdviceparams(),
				hasLawAdviceResponseListener(), errorListener()));
	}

	private JSONObject gethasLawAdviceparams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> hasLawAdviceResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// An empty response is ignored. A non-zero result shows the server's message
				// instead of opening the screen.
				if (jsonobject.length() > 0) {
					try {
						if (jsonobject.getString("result").equals("0")) {
							Intent intent = new Intent(getActivity(), LawAdviceActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(getActivity(), jsonobject.getString("message"), 0).show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						showErrortoast();
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.img_back:
		case R.id.ll_Communityname:
			intent.setClass(getActivity(), ActivityChoiceCommunity.class);
			intent.putExtra("visitor", "visitor");
			startActivity(intent);
			break;
		case R.id.img_large_lefttop: // 首页大图标 左上
			if (islogined()) {
				// The delivery tile needs a non-empty userId, usertype other than "0" and a room
				// code. islogined alone also accepts a key_tone login.
				if (!AbStrUtil.isEmpty(Tools.getValue("userId")) && !"0".equals(Tools.getValue("usertype"))) {
					if (!AbStrUtil.isEmpty(Tools.getValue("roomCode"))) {
						getCat();
					} else {
						ToastUtils.showToast(getActivity(), getResources().getString(R.string.no_owner_prompt));
					}
				} else {
					ToastUtils.showToast(getActivity(), getResources().getString(R.string.no_owner_prompt));
				}
			} else {
				showtips();
			}
			break;
		case R.id.img_large_leftbottom: // 首页大图标 左下
			if (islogined()) {
				intent.setClass(getActivity(), HouseListAvtivity.class);
				startActivity(intent);
			} else {
				showtips();
			}
			break;
		case R.id.img_large_righttop: // 首页大图标 右上
			if (islogined()) {
				intent.setClass(getActivity(), IntegralExchangeActivity.class);
				startActivity(intent);
			} else {
				showtips();
			}
			break;
		case R.id.img_large_rightcenter: // 首页大图标 右中
			// Community activities open without the login check the other tiles use.
			Intent communityActivity = new Intent(getActivity(), CommunityActivityActivity.class);
			startActivity(communityActivity);
			break;
		case R.id.img_large_rightbottom: // 首页大图标 右下
			if (islogined()) {
				MobclickAgent.onEvent(getActivity(), "servicesReservation");
				Intent intentHouse = new Intent(getActivity(), HouseKeepingActivity.class);
				startActivity(intentHouse);
			} else {
				showtips();
			}

			break;
		}
	}

	public void initsmallcommunityPhone() {
		String url = new StringBuilder(String.valueOf(UrlConstants.getBcpServerUrl())).append(":")
				.append(UrlConstants.getBcpServerPort()).append("/mobileInterface/communityInfo/getphonenumber")
				.toString();
		executeRequest(new JsonObjectRequest(Method.POST, url, getsmallcommunityPhoneparams(),
				smallcommunityPhoneparamsListener(), errorListener()));
	}

	private JSONObject getsmallcommunityPhoneparams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallcommunitycode", Tools.getValue("smallCommunityCode"));
			jsonObject.put("userId", Tools.getValue("userId"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> smallcommunityPhoneparamsListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				int length = jsonobject.length();
				try {
					if (length > 0) {
						if (jsonobject.getString("result").equals("0")) {
							if (jsonobject.has("userType")) {
								// Without a room the user type is forced to "0", and onClick then
								// refuses the top-left tile for "0".
								if (AbStrUtil.isEmpty(Tools.getValue("roomCode"))) {
									Tools.putValue("usertype", "0");
								} else {
									Tools.putValue("usertype", jsonobject.optString("userType"));
								}
							}
							if (jsonobject.has("phonenumber") && jsonobject.getString("phonenumber").length() > 0) {
								Tools.putValue("smallcommunityPhone", jsonobject.getString("phonenumber"));
								// The button is looked up again because this response can arrive
								// after the view was rebuilt.
								ImageView img_call = (ImageView) view.findViewById(R.id.img_call);
								img_call.setVisibility(View.VISIBLE);
								img_call.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										MobclickAgent.onEvent(getActivity(), "dialTelephone");
										// ACTION_DIAL only opens the dialer with the number filled
										// in and does not place the call.
										Intent intent = new Intent("android.intent.action.DIAL",
												Uri.parse("tel:" + Tools.getValue("smallcommunityPhone")));
										getActivity().startActivity(intent);
									}
								});

							} else {
								ImageView img_call = (ImageView) view.findViewById(R.id.img_call);
								img_call.setVisibility(View.GONE);
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ImageView img_call = (ImageView) view.findViewById(R.id.img_call);
					img_call.setVisibility(View.GONE);
				}
			}
		};
	}

	private JSONObject getgameparam() {
		JSONObjectUtil jsonobject = new JSONObjectUtil();
		try {
			jsonobject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonobject = null;
		}
		return jsonobject;
	}

	/**
	 * request Not Read data
	 */
	private void initNotReadData() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/newMessage/statistical").toString();
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getNotReadParams(),
				notReadResponseListener(), errorListener()));
	}

	private JSONObject getNotReadParams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", String.valueOf(Tools.getValue("userId")));
			jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> notReadResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					dismissdialog();
					if (jsonobject.getString("result").equals("0")) {
						int notread = 0;
						// 系统消息未读数
						if (jsonobject.has("system")) {
							if (!jsonobject.getString("system").equals("0")) {
								notread = notread + Integer.parseInt(jsonobject.getString("system"));
							}
						}
						// 物业消息未读数
						if (jsonobject.has("propertyNotice")) {
							if (!jsonobject.getString("propertyNotice").equals("0")) {
								notread = notread + Integer.parseInt(jsonobject.getString("propertyNotice"));
							}
						}
						// 法律援助消息未读数
						if (jsonobject.has("legal")) {
							if (!jsonobject.getString("legal").equals("0")) {
								notread = notread + Integer.parseInt(jsonobject.getString("legal"));
							}
						}
						// 账单消息未读数
						if (jsonobject.has("orderNotice")) {
							if (!jsonobject.getString("orderNotice").equals("0")) {
								notread = notread + Integer.parseInt(jsonobject.getString("orderNotice"));
							}
						}
						// 在线客服消息未读数
						if (jsonobject.has("customer")) {
							if (!jsonobject.getString("customer").equals("0")) {
								notread = notread + Integer.parseInt(jsonobject.getString("customer"));
							}
						}
						// Five counters are summed and the badge is capped at "99". Example: 60 +
						// 50 → "99". A non-numeric counter throws and leaves the badge as it was.
						if (notread > 99) {
							tx_notread.setVisibility(View.VISIBLE);
							tx_notread.setText("99");
						} else {
							if (notread == 0) {
								tx_notread.setVisibility(View.GONE);
							} else {
								tx_notread.setVisibility(View.VISIBLE);
								tx_notread.setText(String.valueOf(notread));
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	//获取天天券状态数据
	private void initTtqcheckinfo() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/forum/forumSwitch/findForumIsUse");
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(), getTtqcheckinfo(),
				TtqcheckinfoResponseListener(), errorListener()));
	}

	private JSONObject getTtqcheckinfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
			jsonObject.put("versionType", "1");
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> TtqcheckinfoResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					System.out.println(jsonobject.toString());
					if (jsonobject.has("result")) {
						String result = jsonobject.getString("result");
						JSONObject jsdata = jsonobject.getJSONObject("data");
						String message = "";
						if (result.equals("0")) {
							// result的值为0 ，表示开启成功
							if (jsonobject.has("data")) {// data为天天券详情数据
								// A statu of "1" opens the module. Otherwise the server's
								// resultDisc text is shown.
								if (jsdata.getString("statu").equals("1")) {// 天天券开启
									Intent ttqIntent = new Intent(getActivity(), NewSweetCircleMainActivity.class);
									startActivity(ttqIntent);
								} else {
									// 天天券没开启,弹出提示框显示未开启信息
									message = jsdata.getString("resultDisc");
									Toast.makeText(getActivity(), message, 1500).show();
								}
							}
						} else if (result.equals("1")) {
							message = jsdata.getString("resultDisc");
							Toast.makeText(getActivity(), message, 1500).show();
						} else if (result.equals("2")) {
							message = jsdata.getString("resultDisc");
							Toast.makeText(getActivity(), message, 1500).show();
						} else {
							// 其他情况的错误信息
							message = jsdata.getString("resultDisc");
							Toast.makeText(getActivity(), message, 1500).show();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view is kept for reuse, so the tick must be removed or it would keep posting against
		// the old view.
		handler.removeCallbacks(advPlay);
	}
}
