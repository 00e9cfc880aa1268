/*
 * Lets a visitor choose a city and then a community before entering MainActivity. Each choice is
 * made in a picker screen started for a result, and onActivityResult copies the returned name and
 * id into the matching TextView's text and tag. Choosing a different city clears the community,
 * and the community picker can only be opened once a city is shown. On confirm, the community tag
 * and name go to Tools.putValue before MainActivity starts.
 */
package com.beltario.user.activity.userlogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;

/**
 * 游客登录
 */
public class TouristLoginActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult which picker returned; the two values must differ.
	 */
	private int choosePropertyCode=10001;
	private int chooseCityCode=10002;
	/**
	 * Last city chosen. It is passed back to both pickers so they can show or filter by the
	 * current city.
	 */
	String cityId;
	String cityName;
	String communityId;
	String communityName;
	
	TextView tv_city;
	TextView tv_community;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourist_login);
		initView();
		initData();
	}
	
	public void initView(){
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.rl_city).setOnClickListener(this);
		findViewById(R.id.rl_community).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		tv_city = (TextView)findViewById(R.id.tv_city);
		tv_community = (TextView)findViewById(R.id.tv_community);
		tv_city.setOnClickListener(this);
		tv_community.setOnClickListener(this);
	}
	
	public void initData(){
		
	}

	@Override
	public void onClick(View v) {
		// Only img_back, btn_confirm, tv_city and tv_community have cases; any other clicked view
		// falls through to default and does nothing.
		switch(v.getId()){
		case R.id.img_back:  //回退
			finish();
			break;
		case R.id.btn_confirm:  //确定
			// The check reads the displayed text, not cityId, so an empty name returned by the
			// picker also counts as no city.
			if(AbStrUtil.isEmpty(tv_city.getText().toString())){
				ToastUtils.showToast(mContext, "请选择城市");
			}else if(AbStrUtil.isEmpty(tv_community.getText().toString())){
				ToastUtils.showToast(mContext, "请选择小区");
			}else{
				Intent mainIntent = new Intent(this, MainActivity.class);
				// The tag is null until a community has been picked, and again after a city change
				// clears it. In that case the stored values are left as they were.
				if(tv_community.getTag()!=null){
					Tools.putValue("smallCommunityCode", tv_community.getTag().toString());
					Tools.putValue("smallCommunityname", tv_community.getText().toString());
				}
				startActivityForResult(mainIntent, 1001);
			}
			break;
		case R.id.tv_city: //选择城市
			Intent intent = new Intent(this, ChooseCityActivity.class);
			intent.putExtra("propertyMode", "property_select");
			intent.putExtra("id", cityId);
			intent.putExtra("name",cityName);
			startActivityForResult(intent,chooseCityCode);
			break;
		case R.id.tv_community:   //选择小区
			// The community picker is scoped by cityId, so it cannot be opened without a city.
			if(AbStrUtil.isEmpty(tv_city.getText().toString())){  //选择城市为空时，不能选择小区
				ToastUtils.showToast(mContext, "请选择城市");
			}else{
				Intent communityIntent = new Intent(this, ChoosePropertyActivity.class);
				communityIntent.putExtra("propertyMode","property_select");
				communityIntent.putExtra("id", cityId);
				communityIntent.putExtra("name", cityName);
				startActivityForResult(communityIntent, choosePropertyCode);
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==chooseCityCode && resultCode ==RESULT_OK){
			String newCityId = data.getStringExtra("id");
			// Null-safe id comparison. For example, null to null keeps the community, while "5" to
			// "7" or null to "5" clears it, because the old community may not belong to the new
			// city.
			if(newCityId==null ? cityId!=null : !newCityId.equals(cityId)){
				tv_community.setText("");
				tv_community.setTag(null);
			}
			cityId = newCityId;
			cityName = data.getStringExtra("name");
			tv_city.setText(cityName);
			tv_city.setTag(cityId);
		}else if(requestCode==choosePropertyCode && resultCode ==RESULT_OK){
			// The community choice is kept only in tv_community, with the name as text and the id
			// as tag, which btn_confirm reads later.
			String communityName = data.getStringExtra("name");
			String communityId = data.getStringExtra("id");
			tv_community.setText(communityName);
			tv_community.setTag(communityId);
		}
	}

}
