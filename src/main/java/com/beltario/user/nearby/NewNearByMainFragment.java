/*
 * Shows a grid of twenty-four nearby-place category tiles inside a fragment and opens a place list
 * for the tapped one. fragment_nearby_main is inflated once and its root is cached in view. Each
 * onCreateView looks up the tiles again and registers this fragment as their click listener.
 * onClick turns the tile id into a fixed keyword, logs a "homeRequired" analytics event for eight
 * of the tiles, and enterToPoisearchActivity starts PoiListAcitivity with that keyword as the
 * "name" extra. onDestroyView detaches the cached root so the next onCreateView can return the
 * same tree.
 */
package com.beltario.user.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.umeng.analytics.MobclickAgent;

public class NewNearByMainFragment extends UserVolleyBaseFragment implements View.OnClickListener {

	/**
	 * One field per tile. The fields are assigned and wired up in onCreateView, while onClick
	 * identifies tiles by view id instead of by these references.
	 */
	private LinearLayout ll_yiyuan, ll_yaodian, ll_xuexiao,ll_meishi,ll_bianlidian,
			ll_kafeidian, ll_jiuba, ll_ktv, ll_muzu, ll_meirong,ll_meifa,
			ll_yinhang,ll_zhengfu,ll_jiedaoban,ll_paichusuo,ll_fayuan,
			ll_zhuangxiushutong,ll_jiadianqingxi,ll_jiesuokaisuo,ll_banjia,ll_xiyihuli,
			ll_chongwu,ll_kuaidiwuliu,ll_qinzi;

	/**
	 * Root view kept across onCreateView calls, so the inflated layout survives when the
	 * fragment's view is destroyed and recreated. Once set, it stays non-null.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflating only on the first call reuses the cached tree. Passing a null root means the
		// layout is not attached to the container here; the fragment framework adds the returned
		// view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_nearby_main, null);
		}
		// The lookups run on every call, even when the view is cached, and return the same child
		// objects each time. A missing id yields null, and the setOnClickListener calls below
		// would then throw.
		ll_yinhang = (LinearLayout) view.findViewById(R.id.ll_yinhang);
		ll_zhengfu = (LinearLayout) view.findViewById(R.id.ll_zhengfu);
		ll_jiedaoban = (LinearLayout) view.findViewById(R.id.ll_jiedaoban);
		ll_paichusuo = (LinearLayout) view.findViewById(R.id.ll_paichusuo);
		ll_fayuan = (LinearLayout) view.findViewById(R.id.ll_fayuan);
		ll_yiyuan = (LinearLayout) view.findViewById(R.id.ll_yiyuan);
		ll_yaodian = (LinearLayout) view.findViewById(R.id.ll_yaodian);
		ll_xuexiao = (LinearLayout) view.findViewById(R.id.ll_xuexiao);
		ll_meishi = (LinearLayout) view.findViewById(R.id.ll_meishi);
		ll_bianlidian = (LinearLayout) view.findViewById(R.id.ll_bianlidian);
		ll_kafeidian = (LinearLayout) view.findViewById(R.id.ll_kafeidian);
		ll_jiuba = (LinearLayout) view.findViewById(R.id.ll_jiuba);
		ll_ktv = (LinearLayout) view.findViewById(R.id.ll_ktv);
		ll_muzu = (LinearLayout) view.findViewById(R.id.ll_muzu);
		ll_meirong = (LinearLayout) view.findViewById(R.id.ll_meirong);
		ll_meifa = (LinearLayout) view.findViewById(R.id.ll_meifa);

		ll_zhuangxiushutong = (LinearLayout) view.findViewById(R.id.ll_zhuangxiushutong);
		ll_jiadianqingxi = (LinearLayout) view.findViewById(R.id.ll_jiadianqingxi);
		ll_jiesuokaisuo = (LinearLayout) view.findViewById(R.id.ll_jiesuokaisuo);
		ll_banjia = (LinearLayout) view.findViewById(R.id.ll_banjia);
		ll_xiyihuli = (LinearLayout) view.findViewById(R.id.ll_xiyihuli);
		ll_chongwu = (LinearLayout) view.findViewById(R.id.ll_chongwu);
		ll_kuaidiwuliu = (LinearLayout) view.findViewById(R.id.ll_kuaidiwuliu);
		ll_qinzi = (LinearLayout) view.findViewById(R.id.ll_qinzi);

		// Re-registering this fragment on a tile that already has it as listener just replaces the
		// old listener. Repeated onCreateView calls on the cached tree therefore do not stack
		// handlers.
		ll_yinhang.setOnClickListener(this);
		ll_zhengfu.setOnClickListener(this);
		ll_jiedaoban.setOnClickListener(this);
		ll_paichusuo.setOnClickListener(this);
		ll_fayuan.setOnClickListener(this);
		ll_yiyuan.setOnClickListener(this);
		ll_yaodian.setOnClickListener(this);
		ll_xuexiao.setOnClickListener(this);
		ll_meishi.setOnClickListener(this);
		ll_bianlidian.setOnClickListener(this);
		ll_kafeidian.setOnClickListener(this);
		ll_jiuba.setOnClickListener(this);
		ll_ktv.setOnClickListener(this);
		ll_muzu.setOnClickListener(this);
		ll_meirong.setOnClickListener(this);
		ll_meifa.setOnClickListener(this);
		ll_zhuangxiushutong.setOnClickListener(this);
		ll_jiadianqingxi.setOnClickListener(this);
		ll_jiesuokaisuo.setOnClickListener(this);
		ll_banjia.setOnClickListener(this);
		ll_xiyihuli.setOnClickListener(this);
		ll_chongwu.setOnClickListener(this);
		ll_kuaidiwuliu.setOnClickListener(this);
		ll_qinzi.setOnClickListener(this);
		return view;
	}
	
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached root is still attached to its old parent, and a view can have only one
		// parent. If it were not removed, the container would fail to add the same view again on
		// the next onCreateView. removeAllViewsInLayout removes every child of that parent, not
		// only this view, and does not request a layout pass. This step relies on onCreateView
		// having set view.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
	}

	/**
	 * These public methods take a View to match the click-handler signature. Each one opens the
	 * list with the same keyword as the matching onClick case; for example, yinhang uses "银行", as
	 * ll_yinhang does.
	 */
	public void yinhang(View view){
		enterToPoisearchActivity("银行");
	}

	public void zhengfu(View view){
		enterToPoisearchActivity("政府");
	}

	public void jiedaoban(View view){
		enterToPoisearchActivity("街道办");
	}

	public void paichusuo(View view){
		enterToPoisearchActivity("派出所");
	}

	public void fayuan(View view){
		enterToPoisearchActivity("法院");
	}

	public void yiyuan(View view){
		enterToPoisearchActivity("医院");
	}

	public void yaodian(View view){
		enterToPoisearchActivity("药店");
	}

	public void xuexiao(View view){
		enterToPoisearchActivity("学校");
	}

	@Override
	public void onClick(View v) {
		// An id that is not listed here reaches default and is ignored. A new tile needs a lookup
		// and listener in onCreateView plus a case here.
		switch (v.getId()) {
			case R.id.ll_yinhang:{
				enterToPoisearchActivity("银行");
				break;
			}
			case R.id.ll_zhengfu:{
				enterToPoisearchActivity("政府");
				break;
			}
			case R.id.ll_jiedaoban:{
				enterToPoisearchActivity("街道办");
				break;
			}
			case R.id.ll_paichusuo:{
				enterToPoisearchActivity("派出所");
				break;
			}
			case R.id.ll_fayuan:{
				enterToPoisearchActivity("法院");
				break;
			}
			case R.id.ll_yiyuan:{
				enterToPoisearchActivity("医院");
				break;
			}
			case R.id.ll_yaodian:{
				enterToPoisearchActivity("药店");
				break;
			}
			case R.id.ll_xuexiao:{
				enterToPoisearchActivity("学校");
				break;
			}
			case R.id.ll_meishi:{
				enterToPoisearchActivity("美食");
				break;
			}
			case R.id.ll_bianlidian:{
				enterToPoisearchActivity("便利店");
				break;
			}
			case R.id.ll_kafeidian:{
				enterToPoisearchActivity("咖啡店");
				break;
			}
			case R.id.ll_jiuba:{
				enterToPoisearchActivity("酒吧");
				break;
			}
			case R.id.ll_ktv:{
				enterToPoisearchActivity("KTV");
				break;
			}
			case R.id.ll_muzu:{
				enterToPoisearchActivity("沐足");
				break;
			}
			case R.id.ll_meirong:{
				enterToPoisearchActivity("美容");
				break;
			}
			case R.id.ll_meifa:{
				enterToPoisearchActivity("美发");
				break;
			}
			case R.id.ll_zhuangxiushutong:{
				// Here getActivity is the fragment's host activity, used as the analytics Context.
				// Each of the eight cases from here on records the same "homeRequired" event
				// before navigating.
				MobclickAgent.onEvent(NewNearByMainFragment.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("装修疏通");
				break;
			}
			case R.id.ll_jiadianqingxi:{
				MobclickAgent.onEvent(NewNearByMainFragment.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("家电清洗");
				break;
			}
			case R.id.ll_jiesuokaisuo:{
				MobclickAgent.onEvent(NewNearByMainFragment.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("解锁开锁");
				break;
			}
			case R.id.ll_banjia:{
				MobclickAgent.onEvent(NewNearByMainFragment.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("搬家");
				break;
			}
			case R.id.ll_xiyihuli:{
				MobclickAgent.onEvent(NewNearByMainFragment.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("洗衣护理");
				break;
			}
			case R.id.ll_chongwu:{
				MobclickAgent.onEvent(NewNearByMainFragment.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("宠物");
				break;
			}
			case R.id.ll_kuaidiwuliu:{
				MobclickAgent.onEvent(NewNearByMainFragment.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("快递物流");
				break;
			}
			case R.id.ll_qinzi:{
				MobclickAgent.onEvent(NewNearByMainFragment.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("亲子");
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The host activity's class supplies the package for the explicit intent, and
	 * Fragment.startActivity launches PoiListAcitivity through that host. The keyword travels
	 * under the extra key "name", so tapping ll_qinzi, for example, delivers name set to "亲子".
	 */
	private void enterToPoisearchActivity(String name){
		Intent intent = new Intent();
		intent.setClass(NewNearByMainFragment.this.getActivity(), PoiListAcitivity.class);
		intent.putExtra("name", name);
		startActivity(intent);
	}

}
