/*
 * Shows a grid of nearby-place category tiles and opens a place list for whichever tile is tapped.
 * initViews finds every tile and the back arrow in activity_baidu_map and registers this activity
 * as their single click listener. onClick maps the clicked view id to a fixed keyword, and
 * enterToPoisearchActivity passes that keyword to PoiListAcitivity as the "name" extra. Eight of
 * the twenty-four tiles also record a "homeRequired" analytics event before navigating. initViews
 * depends on setContentView having run first.
 */
package com.beltario.user.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.umeng.analytics.MobclickAgent;

public class BaiDuMapMainActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	/**
	 * One field per category tile. They are written in initViews and read nowhere else in this
	 * class, because onClick dispatches by view id rather than by field reference.
	 */
	private LinearLayout ll_yiyuan, ll_yaodian, ll_xuexiao,ll_meishi,ll_bianlidian,
			ll_kafeidian, ll_jiuba, ll_ktv, ll_muzu, ll_meirong,ll_meifa,
			ll_yinhang,ll_zhengfu,ll_jiedaoban,ll_paichusuo,ll_fayuan,
			ll_zhuangxiushutong,ll_jiadianqingxi,ll_jiesuokaisuo,ll_banjia,ll_xiyihuli,
			ll_chongwu,ll_kuaidiwuliu,ll_qinzi;
	

	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews. Otherwise findViewById returns null and the
		// first setOnClickListener call throws a NullPointerException.
		setContentView(R.layout.activity_baidu_map);
		initViews();
	}
	
	private void initViews(){
		// Each lookup assumes the id exists in activity_baidu_map, because a missing id returns
		// null and the chained setOnClickListener call fails. Registering this activity as the
		// listener routes every tile through onClick.
		ll_yinhang = (LinearLayout) findViewById(R.id.ll_yinhang);
		ll_yinhang.setOnClickListener(this);
		ll_zhengfu = (LinearLayout) findViewById(R.id.ll_zhengfu);
		ll_zhengfu.setOnClickListener(this);
		ll_jiedaoban = (LinearLayout) findViewById(R.id.ll_jiedaoban);
		ll_jiedaoban.setOnClickListener(this);
		ll_paichusuo = (LinearLayout) findViewById(R.id.ll_paichusuo);
		ll_paichusuo.setOnClickListener(this);
		ll_fayuan = (LinearLayout) findViewById(R.id.ll_fayuan);
		ll_fayuan.setOnClickListener(this);
		ll_yiyuan = (LinearLayout) findViewById(R.id.ll_yiyuan);
		ll_yiyuan.setOnClickListener(this);
		ll_yaodian = (LinearLayout) findViewById(R.id.ll_yaodian);
		ll_yaodian.setOnClickListener(this);
		ll_xuexiao = (LinearLayout) findViewById(R.id.ll_xuexiao);
		ll_xuexiao.setOnClickListener(this);
		ll_meishi = (LinearLayout) findViewById(R.id.ll_meishi);
		ll_meishi.setOnClickListener(this);
		ll_bianlidian = (LinearLayout) findViewById(R.id.ll_bianlidian);
		ll_bianlidian.setOnClickListener(this);
		ll_kafeidian = (LinearLayout) findViewById(R.id.ll_kafeidian);
		ll_kafeidian.setOnClickListener(this);
		ll_jiuba = (LinearLayout) findViewById(R.id.ll_jiuba);
		ll_jiuba.setOnClickListener(this);
		ll_ktv = (LinearLayout) findViewById(R.id.ll_ktv);
		ll_ktv.setOnClickListener(this);
		ll_muzu = (LinearLayout) findViewById(R.id.ll_muzu);
		ll_muzu.setOnClickListener(this);
		ll_meirong = (LinearLayout) findViewById(R.id.ll_meirong);
		ll_meirong.setOnClickListener(this);
		ll_meifa = (LinearLayout) findViewById(R.id.ll_meifa);
		ll_meifa.setOnClickListener(this);

		ll_zhuangxiushutong = (LinearLayout) findViewById(R.id.ll_zhuangxiushutong);
		ll_zhuangxiushutong.setOnClickListener(this);
		ll_jiadianqingxi = (LinearLayout) findViewById(R.id.ll_jiadianqingxi);
		ll_jiadianqingxi.setOnClickListener(this);
		ll_jiesuokaisuo = (LinearLayout) findViewById(R.id.ll_jiesuokaisuo);
		ll_jiesuokaisuo.setOnClickListener(this);
		ll_banjia = (LinearLayout) findViewById(R.id.ll_banjia);
		ll_banjia.setOnClickListener(this);
		ll_xiyihuli = (LinearLayout) findViewById(R.id.ll_xiyihuli);
		ll_xiyihuli.setOnClickListener(this);
		ll_chongwu = (LinearLayout) findViewById(R.id.ll_chongwu);
		ll_chongwu.setOnClickListener(this);
		ll_kuaidiwuliu = (LinearLayout) findViewById(R.id.ll_kuaidiwuliu);
		ll_kuaidiwuliu.setOnClickListener(this);
		ll_qinzi = (LinearLayout) findViewById(R.id.ll_qinzi);
		ll_qinzi.setOnClickListener(this);

		// The back arrow is kept only in a local, because only its listener matters after this
		// point. onClick recognises it by the id img_back.
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

	}

	
	

	@Override
	public void onClick(View v) {
		// A new tile needs three things: its id in the layout, a findViewById and
		// setOnClickListener pair in initViews, and a case here. An id with no case falls through
		// to default and does nothing.
		switch (v.getId()) {
			case R.id.img_back:
				// Finishing returns to the screen that started this one, and no result is set.
				BaiDuMapMainActivity.this.finish();
				break;
			// Each case hands a fixed keyword to the list screen. For example, tapping ll_yinhang
			// starts PoiListAcitivity with name set to "银行".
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
				// From this case on, each case first reports the "homeRequired" event through
				// MobclickAgent, using this activity as the Context. All eight of these tiles
				// therefore add to one shared event count before the list opens.
				MobclickAgent.onEvent(BaiDuMapMainActivity.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("装修疏通");
				break;
			}
			case R.id.ll_jiadianqingxi:{
				MobclickAgent.onEvent(BaiDuMapMainActivity.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("家电清洗");
				break;
			}
			case R.id.ll_jiesuokaisuo:{
				MobclickAgent.onEvent(BaiDuMapMainActivity.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("解锁开锁");
				break;
			}
			case R.id.ll_banjia:{
				MobclickAgent.onEvent(BaiDuMapMainActivity.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("搬家");
				break;
			}
			case R.id.ll_xiyihuli:{
				MobclickAgent.onEvent(BaiDuMapMainActivity.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("洗衣护理");
				break;
			}
			case R.id.ll_chongwu:{
				MobclickAgent.onEvent(BaiDuMapMainActivity.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("宠物");
				break;
			}
			case R.id.ll_kuaidiwuliu:{
				MobclickAgent.onEvent(BaiDuMapMainActivity.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("快递物流");
				break;
			}
			case R.id.ll_qinzi:{
				MobclickAgent.onEvent(BaiDuMapMainActivity.this.getActivity(), "homeRequired");
				enterToPoisearchActivity("亲子");
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Builds an explicit intent for PoiListAcitivity that carries the keyword under the extra key
	 * "name". It starts that screen on top of this activity, which stays in the back stack, so
	 * pressing back returns here.
	 */
	private void enterToPoisearchActivity(String name){
		Intent intent = new Intent();
		intent.setClass(BaiDuMapMainActivity.this, PoiListAcitivity.class);
		intent.putExtra("name", name);
		startActivity(intent);
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	/**
	 * 获取自身
	 */
	private BaiDuMapMainActivity getActivity() {
		// Gives the analytics calls in onClick a Context; the returned object is this activity
		// itself.
		return this;
	}

}
