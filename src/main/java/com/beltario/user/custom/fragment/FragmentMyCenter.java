/*
 * Shows the user's personal center screen: nickname, community and room, avatar, and a set of
 * entries that open order, bill, wallet, cart, message, property, address, invitation, shop and
 * settings screens. The fragment keeps one inflated layout across view recreations. On every
 * onResume, initinfo re-reads the stored account values through Tools.getValue, then init rebinds
 * every view, listener and menu visibility, so changes made on other screens show up on return.
 * onClick is the single dispatcher for all entries, and nearly every entry first checks the stored
 * userId and sends a logged-out user to UserLoadParent. The wallet entry runs a POST check that
 * chooses between an identity screen and the wallet, and the shop entry builds a query URL from
 * the fields cached by initinfo.
 */
package com.beltario.user.custom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.address.activity.AddressManagerActivity;
import com.beltario.user.base.NormalWebViewActivity;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.bill.activity.BillMainActivity;
import com.beltario.user.fastdelivery.activity.FastDeliveryBillActivity;
import com.beltario.user.integral.activity.MyIntegralMainActivity;
import com.beltario.user.invitation.activity.MyInvitationMainActivity;
import com.beltario.user.myactivity.activity.MyActivityActivity;
import com.beltario.user.mycollect.MyCollectActivity;
import com.beltario.user.myservice.MyServiceListActivity;
import com.beltario.user.newmessage.activity.MessageCenterActivity;
import com.beltario.user.order.MyOrderActivity;
import com.beltario.user.property.activity.MyPropertyActivity;
import com.beltario.user.shop.activity.MyShopCartActivity;
import com.beltario.user.systemsetting.activity.MyEditorActivity;
import com.beltario.user.systemsetting.activity.SystemSettingActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.Focusedtrue4TV;
import com.beltario.user.wallet.activity.IdentityCardActivity;
import com.beltario.user.wallet.activity.MyWalletActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of every entry in init, so onClick must have a case for any
 * entry id that gets this listener; an id without a case falls to default and does nothing.
 */
public class FragmentMyCenter extends UserVolleyBaseFragment implements View.OnClickListener {

	private long firstMillis = 0L;
	private long timeLong = 600L;
	RelativeLayout myorderbtn;
	RelativeLayout mybillsbtn;
	RelativeLayout mywallet;
	RelativeLayout myCart;
	RelativeLayout fastCart;
	RelativeLayout aboutmypropertybtn;
	RelativeLayout mymessagebtn;
	RelativeLayout myinvitationbtn;
	RelativeLayout systemsettingsbtn;
	RelativeLayout mycollect;
	private ImageView ownerphoto;
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	/**
	 * user, pwd and userid are filled in initinfo on each resume and are only read when the shop
	 * URL is built, so they reflect the stored values as of the last onResume, not the moment of
	 * the click.
	 */
	String user ="";
	String pwd ="";
	String userid ="";
	String adress ="";
	RelativeLayout myservice;
	RelativeLayout myshop;
	RelativeLayout myintegral;
	RelativeLayout addess_manager;
	TextView nickName;
	Focusedtrue4TV roomName;
	/**
	 * houseNo holds the stored "roomCode" and shopid the stored "smallCommunityCode"; both go
	 * straight into the shop URL as the houseNo and id parameters.
	 */
	String houseNo = "";
	String shopid = "";
	LinearLayout ll_editor;
	String type = "0";
	/**
	 * Cached root layout, inflated once and reused when the fragment's view is recreated, so init
	 * re-finding views by id always works on the same hierarchy.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent leaves the view unattached, which is what the parent check
		// below relies on the first time.
		if (view == null) {
			view = inflater.inflate(R.layout.my_center, null);		}			
		// On a reused view the old container may still hold it; adding a view that already has a
		// parent throws, so the old parent is emptied before returning it. removeAllViewsInLayout
		// clears every child of that parent, not just this view.
		ViewGroup p = (ViewGroup)view.getParent();
		if (p!=null)
		{
			//避免view已经加入parent view时，再去调用getParent()加入另外没有parent的view时出错
			p.removeAllViewsInLayout();			
		}

		return view;

	}

	@Override
	public void onResume() {
		// initinfo runs on every resume rather than once, so nickname, room, avatar and menu
		// visibility refresh after returning from the editor, login or property screens.
		super.onResume();
		initinfo();

	}
	@Override
	public void onDestroyView()
	{			  
		super.onDestroyView();			
			
		// Detaches the cached view from its container when the view is destroyed, so the next
		// onCreateView can hand the same view to a new container.
		ViewGroup p = (ViewGroup)view.getParent();
		if (p!=null)
		{
		p.removeAllViewsInLayout();
		}

	}
	/**
	 * Caches the account values the shop URL needs and then runs init; it must run before any
	 * click on the shop entry, which onResume guarantees.
	 */
	public void  initinfo(){
		Tools.getValue("key_tone");
		// pwd is derived from the text "user" + the registered mobile + a fixed suffix and passed
		// to Md5; with mobile 13800000000 the input is "user13800000000" followed by that suffix.
		// A missing mobile still yields a value, built from the remaining parts.
		pwd = Md5(new StringBuffer().append("user")
				.append(Tools.getValue("registerMobile")).append("beltario.cc")
				.toString());
		user = Tools.getValue("registerMobile");
		userid = Tools.getValue("userId");
		shopid = Tools.getValue("smallCommunityCode");
		houseNo = Tools.getValue("roomCode");

		init();
	}

	/**
	 * Rebinds everything on each call: finds each entry by id, sets this fragment as its listener,
	 * and shows or hides it by AppMenuUtil.hasMenu, so entries follow the current menu set every
	 * time the screen resumes.
	 */
	private void init() {
		// The room line is shown only when both the community name and the room name are
		// non-empty; otherwise the placeholder "暂无房间" (no room yet) is shown, never a partial
		// address.
		if(Tools.getValue("smallCommunityname")!=null&&Tools.getValue("smallCommunityname").length()>0&&Tools.getValue("roomName")!=null&&Tools.getValue("roomName").length()>0){
			adress = Tools.getValue("smallCommunityname") + Tools.getValue("roomName");
		}else{
			adress = "暂无房间";
		}

		nickName = (TextView) view.findViewById(R.id.tv_nicheng);
		if(Tools.getValue("nickName")!=null&&Tools.getValue("nickName").length()>0){
			nickName.setText(Tools.getValue("nickName"));
		}else{
			nickName.setText("");
		}

		ll_editor = (LinearLayout) view.findViewById(R.id.ll_editor);
		ll_editor.setOnClickListener(this);
		roomName = (Focusedtrue4TV) view.findViewById(R.id.tv_roomName);

		roomName.setText(adress);
		myorderbtn = (RelativeLayout) view.findViewById(R.id.my_order);

		mybillsbtn = (RelativeLayout) view.findViewById(R.id.mybills);
		mywallet = (RelativeLayout) view.findViewById(R.id.mywallet);
		myCart = (RelativeLayout) view.findViewById(R.id.my_cart);
		fastCart = (RelativeLayout) view.findViewById(R.id.fast_cart);
		aboutmypropertybtn = (RelativeLayout) view
				.findViewById(R.id.aboutmyproperty);
		mymessagebtn = (RelativeLayout) view.findViewById(R.id.mymessage);
		myinvitationbtn = (RelativeLayout) view.findViewById(R.id.myinvation);
		systemsettingsbtn = (RelativeLayout) view
				.findViewById(R.id.systemsettings);
		myshop = (RelativeLayout) view
				.findViewById(R.id.myshop);
		myintegral = (RelativeLayout) view
				.findViewById(R.id.myintegral);


		// Each gated entry follows the same pattern: the listener is always attached, and
		// visibility follows one menu key ("wallet", "fastcart", "order", "collect", "address",
		// "serverorder"). Entries without a key, such as bills, messages and invitations, stay in
		// whatever state the layout declares.
		mywallet.setOnClickListener(this);
		if (!AppMenuUtil.hasMenu("wallet")) {
			mywallet.setVisibility(View.GONE);
		} else {
			mywallet.setVisibility(View.VISIBLE);
		}

		myCart.setOnClickListener(this);
		fastCart.setOnClickListener(this);
		if (!AppMenuUtil.hasMenu("fastcart")) {
			fastCart.setVisibility(View.GONE);
		} else {
			fastCart.setVisibility(View.VISIBLE);
		}

		myorderbtn.setOnClickListener(this);
		if (!AppMenuUtil.hasMenu("order")) {
			myorderbtn.setVisibility(View.GONE);
		} else {
			myorderbtn.setVisibility(View.VISIBLE);
		}
		mybillsbtn.setOnClickListener(this);
		aboutmypropertybtn.setOnClickListener(this);
		mymessagebtn.setOnClickListener(this);
		myinvitationbtn.setOnClickListener(this);
		systemsettingsbtn.setOnClickListener(this);
		view.findViewById(R.id.myactivity).setOnClickListener(this);
		myshop.setOnClickListener(this);
		myintegral.setOnClickListener(this);

		// The bundled head icon is set first so something shows immediately, then PictureHelper is
		// asked to load the stored small head picture path, with R.drawable.headimage passed as
		// its fallback resource.
		ownerphoto = (ImageView) view.findViewById(R.id.owner_photo);

		ownerphoto.setImageBitmap(readBitMap(getActivity(),
				R.drawable.head_icon));

		PictureHelper.showPictureWithOptimization(ownerphoto, Tools.getValue("smallHeadPicPath"), R.drawable.headimage);
		mycollect = (RelativeLayout) view.findViewById(R.id.mycollect);
		mycollect.setOnClickListener(this);
		if (!AppMenuUtil.hasMenu("collect")) {
			mycollect.setVisibility(View.GONE);
		} else {
			mycollect.setVisibility(View.VISIBLE);
		}

		addess_manager = (RelativeLayout) view.findViewById(R.id.addess_manager);
		addess_manager.setOnClickListener(this);
		if (!AppMenuUtil.hasMenu("address")) {
			addess_manager.setVisibility(View.GONE);
		} else {
			addess_manager.setVisibility(View.VISIBLE);
		}

		myservice = (RelativeLayout) view.findViewById(R.id.myservice);
		myservice.setOnClickListener(this);
		if (!AppMenuUtil.hasMenu("serverorder")) {
			myservice.setVisibility(View.GONE);
		} else {
			myservice.setVisibility(View.VISIBLE);
		}

		// The settings entry is hidden only when none of the five menu keys is present; any single
		// one of them keeps it visible.
		if(!AppMenuUtil.hasMenu("communication")&&!AppMenuUtil.hasMenu("smartlife")&&
				!AppMenuUtil.hasMenu("fastgive")&&!AppMenuUtil.hasMenu("groupbuy")&&!AppMenuUtil.hasMenu("suroundshop")){
			systemsettingsbtn.setVisibility(View.GONE);
		}else{
			systemsettingsbtn.setVisibility(View.VISIBLE);
		}


	}
	
	/**
	 * Asks the server whether the registered mobile has passed the identity check before opening
	 * the wallet. The progress dialog shown here is dismissed in the success callback, and
	 * failures go to the base class errorListener.
	 */
	public void checkFirstUseWallet() {
		showprocessdialog();
		String url = UrlConstants.getPropertyPrefixAndPortUrl()+"/mobileInterface/shop/identity/check";
		JSONObjectUtil requestParam = new JSONObjectUtil();
		try {
			requestParam.put("mobileNum", Tools.getValue("registerMobile"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST, url, requestParam,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonobject) {
						dismissdialog();
						// A result of "0" opens IdentityCardActivity and "1" opens
						// MyWalletActivity; any other result, including a missing one, shows the
						// server's message text as a toast instead.
						if("0".equals(jsonobject.optString("result"))){
							Intent intent = new Intent(getActivity(), IdentityCardActivity.class);
							startActivity(intent);
						}else if("1".equals(jsonobject.optString("result"))){
							Intent intent = new Intent(getActivity(), MyWalletActivity.class);
							startActivity(intent);
						}else{
							ToastUtils.showToast(getActivity(), jsonobject.optString("message"));
						}
						
					}
				}, errorListener());
		executeRequest(request);
		
	}

	/**
	 * Uses one Intent for the logged-out path of every case; a user counts as logged in when the
	 * stored userId is neither null nor empty. Otherwise a toast "您还未登录，请登录后使用" (not logged in,
	 * please log in) is shown and UserLoadParent is opened.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_editor:
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				intent.setClass(getActivity(), MyEditorActivity.class);
				// Opened with request code 2, and the cart below with 13, so a result can be
				// routed back to this fragment; the other entries use plain startActivity.
				startActivityForResult(intent, 2);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用", Toast.LENGTH_SHORT)
						.show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.mybills:
			if (Tools.getValue("userId") == null
					|| "".equals(Tools.getValue("userId"))) {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用",
						Toast.LENGTH_SHORT).show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
				return;
			}
			// The analytics event is sent only after the login check passes. Bills then open only
			// for usertype "1", "2" or "3"; any other value shows the not-owner toast built by
			// showtoast.
			MobclickAgent.onEvent(getActivity(), "propertyBill");
			if ("1".equals(Tools.getValue("usertype"))
					|| "2".equals(Tools.getValue("usertype"))
					|| "3".equals(Tools.getValue("usertype"))) {
				Intent intentBill = new Intent(getActivity(),
						BillMainActivity.class);
				startActivity(intentBill);
			} else {
				showtoast(getResources().getString(R.string.string_wuye));
			}
			break;
		case R.id.mywallet:
			// Same login rule as the other cases, checked through AbStrUtil.isEmpty; a logged-in
			// click does not open a screen directly but starts the asynchronous identity check.
			if (AbStrUtil.isEmpty(Tools.getValue("userId"))) {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用",
						Toast.LENGTH_SHORT).show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
				return;
			}
			checkFirstUseWallet();
			break;
		case R.id.myintegral:
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				MobclickAgent.onEvent(getActivity(), "myIntegral");
				intent.setClass(getActivity(), MyIntegralMainActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用", Toast.LENGTH_SHORT)
						.show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.my_order:
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				MobclickAgent.onEvent(getActivity(), "myOrder");
				intent.setClass(getActivity(), MyOrderActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用", Toast.LENGTH_SHORT)
						.show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.myservice:
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {

				MobclickAgent.onEvent(getActivity(), "myService");
				intent.setClass(getActivity(), MyServiceListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用", Toast.LENGTH_SHORT)
						.show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.fast_cart:
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				intent.setClass(getActivity(), FastDeliveryBillActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用", Toast.LENGTH_SHORT)
						.show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.my_cart:
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				intent.setClass(getActivity(), MyShopCartActivity.class);
				startActivityForResult(intent, 13);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用", Toast.LENGTH_SHORT)
						.show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.mycollect://我的收藏
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				Intent intentBill = new Intent(getActivity(),
						MyCollectActivity.class);
				startActivity(intentBill);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用",
						Toast.LENGTH_SHORT).show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.mymessage:
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				intent.setClass(getActivity(),MessageCenterActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用",
						Toast.LENGTH_SHORT).show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.myactivity://我的活动
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				Intent intentBill = new Intent(getActivity(),
						MyActivityActivity.class);
				startActivity(intentBill);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用",
						Toast.LENGTH_SHORT).show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.aboutmyproperty://我的房产
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				intent.setClass(getActivity(), MyPropertyActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用",
						Toast.LENGTH_SHORT).show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.addess_manager://地址管理
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				intent.setClass(getActivity(), AddressManagerActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用",
						Toast.LENGTH_SHORT).show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.myinvation:
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				MobclickAgent.onEvent(getActivity(), "myInvitation");
				intent.setClass(getActivity(), MyInvitationMainActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用", Toast.LENGTH_SHORT)
						.show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.myshop:
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				// A second check on the cached userid field from the last initinfo, unlike the
				// outer check, which reads the stored value; if they disagree the toast
				// "非本小区业主，不能使用店铺服务" (not an owner in this community, cannot use shop services) is
				// shown.
				if(islogined()){
					StringBuffer sbf = new StringBuffer();
					// The URL is server, ":", port and path, followed by query parameters in a
					// fixed order: id=shopid, user, password=pwd, houseNo, userId, then constant
					// version and edition values. The values are appended as stored, with no
					// encoding applied here.
					sbf.append(UrlConstants.getShopServerUrl()).
					append(":").
					append(UrlConstants.getShopServerPort()).
					append("/main.php?m=shop&s=myshop&temp=wap&goto=applyShop&id=").
					append(shopid).append("&user=").
					append(user).append("&password=").
					append(pwd).
					append("&houseNo=").append(houseNo).
					append("&userId=").append(userid).append("&version=versionnew").append("&edition=sdkalipay");
					TarnslateToWebActivity(sbf.toString());
				}else{
					Toast.makeText(getActivity(), "非本小区业主，不能使用店铺服务", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用", Toast.LENGTH_SHORT)
						.show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		case R.id.systemsettings:
			if (Tools.getValue("userId") != null
					&& !"".equals(Tools.getValue("userId"))) {
				intent.setClass(getActivity(), SystemSettingActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您还未登录，请登录后使用", Toast.LENGTH_SHORT)
						.show();
				intent.setClass(getActivity(), UserLoadParent.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps str between the two tips_not_owner resource strings, so the message reads prefix + str
	 * + suffix.
	 */
	private void showtoast(String str) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(getResources().getString(R.string.tips_not_owner_1)).append(
				str).append(
				getResources().getString(R.string.tips_not_owner_2));
		Toast.makeText(getActivity(), sbf.toString(), Toast.LENGTH_SHORT)
				.show();
	}
	/**
	 * Opens the given URL in NormalWebViewActivity, passed under the extra key "url".
	 */
	public void TarnslateToWebActivity(String url) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), NormalWebViewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	/**
	 * True when the userid cached by initinfo is non-null and non-empty; it does not re-read the
	 * stored value.
	 */
	public boolean islogined(){
		return userid!=null&&!"".equals(userid);
	}
}
