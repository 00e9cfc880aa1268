/*
 * Shows the detail page for one rental listing picked from a list passed in the launching Intent.
 * onCreate reads the serialized "list" and "position" extras. Only when the chosen entry has a
 * non-null "plist" image list does it call initViews, which fills the text views from that entry's
 * map and wires the dial and back buttons. initViews then calls initAdvFlipper to size the image
 * flipper and build one indicator dot per image. The list, position and AdvList fields are read by
 * all three steps, so onCreate must set them before initViews runs.
 */
package com.beltario.user.renthouse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.view.HouslistDetailViewflipper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extends UserVolleyBaseActivity, whose inherited mContext is the Context used here for inflating,
 * toasts and screen measurement.
 */
public class HouseListDetail extends UserVolleyBaseActivity {
	TextView price,title,descibe,house_area;
	TextView direction,address,rent_type,house_floor;
	TextView house_type,roomnum,ower,time;
    ImageView  img_back;
    RadioGroup rg_option;
    ViewPager vp_image_list;
    /**
     * Listing entries as maps keyed by field name (price, address, roomFace, plist and others);
     * only the entry at position is displayed.
     */
    private List<Map<String, Object>> list;
    private HouslistDetailViewflipper viewFlipper;
    private LayoutInflater inflater;
    private View view;
    private List<Map<String, Object>> bigPicList;
    /**
     * Image entries of the displayed listing, taken from its "plist" value; its size sets how many
     * indicator dots are built and the modulus used to pick the focused dot.
     */
    private List<Map<String, Object>> AdvList;
    RelativeLayout rl_viewpager;
    /**
     * Index into list of the listing shown, from the "position" extra, defaulting to 0.
     */
    int position=0;
    private static HouseListDetail ssf;
    // 防止重复点击查看详情
    private long firstMillis = 0;
	/**
	 * Minimum gap in milliseconds between firstMillis and the current uptime for initViews to run.
	 */
	private long timeLong = 600;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_houselistdetail);
		inflater = LayoutInflater.from(mContext);
		list = new ArrayList<>();
		AdvList = new ArrayList<>();
		// Without this extra, list stays the empty list created just above.
		if (getIntent().hasExtra("list")) {
			list = (List<Map<String, Object>>) getIntent().getSerializableExtra("list");
		}
		position = getIntent().getIntExtra("position", 0);
		if( null!=list){
			// Views are bound only when the entry carries a "plist"; otherwise the layout stays as
			// inflated with no listing data.
			if(list.get(position).get("plist")!=null){
				AdvList = (List<Map<String, Object>>) list.get(position).get("plist");
				// uptimeMillis counts from boot and ignores wall clock changes; the timestamp is
				// stored before initViews so the next check measures from this run.
				long secondMillis = SystemClock.uptimeMillis();
				long value = secondMillis - firstMillis;
				if (value > timeLong) {
					firstMillis = secondMillis;
					initViews();
				}
				
			}
		}
	}
	
	private void initViews() {
		time=(TextView)findViewById(R.id.publishtime);
		// Each of these values is read with toString, so the entry must hold non-null releaseTime,
		// phone, address, price, infoTitle, content, rentType, houseTypeName, owner, room, hall
		// and toilet.
		time.setText("发布时间："+list.get(position).get("releaseTime").toString());
		final ImageView img_tel=(ImageView)findViewById(R.id.img_tel);
		// The dial icon is shown only when the phone has non-whitespace text; a value of "  "
		// hides it.
		if(list.get(position).get("phone").toString().trim().length()>0){
			img_tel.setVisibility(View.VISIBLE);
			img_tel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try {
						// ACTION_DIAL opens the dialer with the number filled in rather than
						// placing the call; if startActivity throws, the toast says the device
						// does not support calling.
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:"+list.get(position).get("phone").toString()));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "该设备不支持通话功能", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			img_tel.setVisibility(View.GONE);
		}
		address=(TextView)findViewById(R.id.address);
		address.setText(list.get(position).get("address").toString());
		
		house_floor=(TextView)findViewById(R.id.house_floor);
		// A floor of "5" shows "第5层" (floor 5); a missing floor leaves the text as inflated.
		if(list.get(position).get("floor")!=null){
			house_floor.setText("第"+list.get(position).get("floor").toString()+"层");
		}
		price=(TextView)findViewById(R.id.price);
		price.setText(list.get(position).get("price").toString());
		title=(TextView)findViewById(R.id.title);
		title.setText(list.get(position).get("infoTitle").toString());
		descibe=(TextView)findViewById(R.id.descibe);
		descibe.setText(list.get(position).get("content").toString());
		house_area=(TextView)findViewById(R.id.hose_area);
		house_area.setText(list.get(position).get("roomArea")+"㎡");
		direction=(TextView)findViewById(R.id.direction);
		if(list.get(position).get("roomFace")!=null){
			String roomFace = list.get(position).get("roomFace").toString();
			// Only the last character of roomFace counts: 1 east, 2 west, 3 south, 4 north, 5
			// southeast, 6 northeast, 7 northwest, 8 southwest. For example "13" ends in "3" and
			// shows 朝南 (facing south); any other ending blanks the text.
			if (roomFace.endsWith("1")) {
				direction.setText("朝东");
			} else if (roomFace.endsWith("2")) {
				direction.setText("朝西");
			} else if (roomFace.endsWith("3")) {
				direction.setText("朝南");
			} else if (roomFace.endsWith("4")) {
				direction.setText("朝北");
			} else if (roomFace.endsWith("5")) {
				direction.setText("朝东南");
			} else if (roomFace.endsWith("6")) {
				direction.setText("朝东北");
			} else if (roomFace.endsWith("7")) {
				direction.setText("朝西北");
			} else if (roomFace.endsWith("8")) {
				direction.setText("朝西南");
			} else {
				direction.setText("");
			}
		}
		rent_type=(TextView)findViewById(R.id.rent_type);
		rent_type.setText(list.get(position).get("rentType").toString());
		house_type=(TextView)findViewById(R.id.house_type);
		house_type.setText(list.get(position).get("houseTypeName").toString());
		roomnum=(TextView)findViewById(R.id.roomnum);
		ower=(TextView)findViewById(R.id.ower);
		ower.setText("房源发布人:"+list.get(position).get("owner").toString());
		// Builds the layout string from room, hall and toilet counts; 2, 1 and 1 give "2室1厅1卫".
		roomnum.setText(list.get(position).get("room")
				.toString()
				+ "室"
				+ list.get(position).get("hall")
						.toString()
				+ "厅"
				+ list.get(position).get("toilet")
						.toString()
				+ "卫");
		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Called last so the text is bound before the image area is sized and filled.
		initAdvFlipper();
	}
	private void initAdvFlipper() {

		rl_viewpager = (RelativeLayout) findViewById(R.id.rl_viewpager);
		// With no images the whole image container is hidden, though the flipper and dots are
		// still set up below.
		if (AdvList.size() < 1) {
			rl_viewpager.setVisibility(View.GONE);
		}
		int[] wh = AbViewUtil.getDeviceWH(mContext);
		viewFlipper = (HouslistDetailViewflipper) findViewById(R.id.viewflipper);
		ViewGroup.LayoutParams para = viewFlipper.getLayoutParams();
		// Width is the first value from getDeviceWH and height is three quarters of it, a 4:3
		// frame; 1080 gives 810.
		para.height = wh[0] * 3 / 4;
		para.width = wh[0];
		viewFlipper.setLayoutParams(para);
		viewFlipper.setData(AdvList, inflater);
		final ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);

		// Clearing first keeps exactly one dot per entry in AdvList.
		group.removeAllViews();

		for (int i = 0; i < AdvList.size(); i++) {

			ImageView imageView = new ImageView(this);
			// Each dot is a fixed 15 by 15 pixel view with 10 pixel margins on every side.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					15, 15);
			layoutParams.setMargins(10, 10, 10, 10);
			imageView.setLayoutParams(layoutParams);
			imageView.setPadding(5, 5, 5, 5);
			if (i == 0) {
				// 第一张默认选中
				imageView.setBackgroundResource(R.drawable.banner_focus);
			} else {
				imageView.setBackgroundResource(R.drawable.banner_normal);
			}
			group.addView(imageView);

		}

		/** 动画停止的事件监听 */
		viewFlipper.getOutAnimation().setAnimationListener(
				new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					// After each outgoing animation ends, the displayed child index modulo the
					// image count picks the focused dot; displayed child 4 with 3 images focuses
					// dot 1, and every other dot is reset to normal.
					@Override
					public void onAnimationEnd(Animation animation) {

						for (int i = 0; i < group.getChildCount(); i++) {
							group.getChildAt(
									viewFlipper.getDisplayedChild()
											% AdvList.size())
									.setBackgroundResource(
											R.drawable.banner_focus);
							if (viewFlipper.getDisplayedChild() % AdvList.size() != i) {
								group.getChildAt(i).setBackgroundResource(
										R.drawable.banner_normal);
							}
						}
					}
				});

	}
}
