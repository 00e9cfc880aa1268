/*
 * Shows a product's evaluations in four tabs (all, good, middle, bad): radio buttons sit above a
 * ViewPager of four fragments. A radio change moves the pager to the matching index, and a page
 * swipe checks the matching radio, so the two listeners keep each other in sync. onCreate calls
 * initUI before initData because initData attaches the adapter to the pager that initUI looks up.
 * refreshTabNum lets callers put evaluation counts into the tab labels.
 */
package com.beltario.user.fastdelivery.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.fastdelivery.fragment.EvaluateAllFragment;
import com.beltario.user.fastdelivery.fragment.EvaluateBadFragment;
import com.beltario.user.fastdelivery.fragment.EvaluateGoodFragment;
import com.beltario.user.fastdelivery.fragment.EvaluateMiddleFragment;

import java.util.ArrayList;
import java.util.List;

public class FastDeliveryEvaluateActivity extends UserVolleyBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	public ViewPager wpEvaluate;
	private RadioGroup rgEvaluate;
	
	private List<Fragment> fragmentList;
	public String productId;
	public static final int REQUEST_EVALUATE_LIST_CODE = 9009;
	public static final String FLAG_TAG = "flag"; 
	public String flag;
	
	public RadioButton rbAll;
	public RadioButton rbGood;
	public RadioButton rbMiddle;
	public RadioButton rbBad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_delivery_evaluate);
		initUI();
		initData();
	}
	
	public void initUI() {
		findViewById(R.id.img_back).setOnClickListener(this);
		wpEvaluate = (ViewPager) findViewById(R.id.wp_evaluate);
		rgEvaluate = (RadioGroup) findViewById(R.id.rg_evaluate);
		
		rbAll = (RadioButton) findViewById(R.id.rb_all);
		rbGood = (RadioButton) findViewById(R.id.rb_good);
		rbMiddle = (RadioButton) findViewById(R.id.rb_middle);
		rbBad = (RadioButton) findViewById(R.id.rb_bad);
		
		// Checked before the listener is attached, so this initial selection does not move the
		// pager, which has no adapter yet at this point.
		rbAll.setChecked(true);
		
		rgEvaluate.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Indexes 0–3 must match the order in which initData adds fragments; an unknown id leaves
		// the page unchanged.
		switch (checkedId) {
		case R.id.rb_all:
			wpEvaluate.setCurrentItem(0);
			break;
		case R.id.rb_good:
			wpEvaluate.setCurrentItem(1);
			break;
		case R.id.rb_middle:
			wpEvaluate.setCurrentItem(2);
			break;
		case R.id.rb_bad:
			wpEvaluate.setCurrentItem(3);
			break;
		default:
			break;
		}
	}
	
	public void initData() {
		// The intent's flag and product id are stored in public fields; nothing else in this class
		// reads them.
		flag = getIntent().getStringExtra(FLAG_TAG);
		productId = getIntent().getStringExtra("productId");
		fragmentList = new ArrayList<Fragment>();
		// Position in this list is the page index used by both onCheckedChanged and
		// onPageSelected.
		fragmentList.add(EvaluateAllFragment.getInstant());
		fragmentList.add(EvaluateGoodFragment.getInstant());
		fragmentList.add(EvaluateMiddleFragment.getInstant());
		fragmentList.add(EvaluateBadFragment.getInstant());
		MyFragmentPagerAdapter myadapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		wpEvaluate.setAdapter(myadapter);
		wpEvaluate.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Checking a radio here fires onCheckedChanged, which asks the pager for the page
				// it is already on.
				switch (arg0) {
				case 0:
					RadioButton rb0 = (RadioButton) findViewById(R.id.rb_all);
					rb0.setChecked(true);
					break;
				case 1:
					RadioButton rb1 = (RadioButton) findViewById(R.id.rb_good);
					rb1.setChecked(true);
					break;
				case 2:
					RadioButton rb2 = (RadioButton) findViewById(R.id.rb_middle);
					rb2.setChecked(true);
					break;
				case 3:
					RadioButton rb3 = (RadioButton) findViewById(R.id.rb_bad);
					rb3.setChecked(true);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * 刷新评论标签数量
	 * @param allEvalNum 全部评论数量
	 * @param goodEvalNum 好评数量
	 * @param middleEvalNum 中评数量
	 * @param badEvalNum 差评数量
	 */
	public void refreshTabNum(String allEvalNum, String goodEvalNum, String middleEvalNum, String badEvalNum) {
		// Each label is built with String.format, so a null count shows as "null", e.g.
		// "好评(null)".
		String allStr = "全部(%s)";
		String goodsStr = "好评(%s)";
		String middleStr = "中评(%s)";
		String badStr = "差评(%s)";
		rbAll.setText(String.format(allStr, allEvalNum));
		rbGood.setText(String.format(goodsStr, goodEvalNum));
		rbMiddle.setText(String.format(middleStr, middleEvalNum));
		rbBad.setText(String.format(badStr, badEvalNum));
	}
	
	/**
	 * Returns the fragments it is given by position; a null list yields zero pages.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> list;    // fragment的列表，new adapter的时候传入  
        
        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {  
            super(fm);      // 调用父类方法  
            this.list = list;  
        }  
 
        @Override  
        public Fragment getItem(int arg0) { 
            return list.get(arg0);  
        }  
 
        @Override  
        public int getCount() {  
            return list == null ? 0 : list.size();  
        }  
    }
	
}
