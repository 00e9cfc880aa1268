/*
 * Binds a shopping cart to an expandable list, with one group per cart name and one child row per
 * goods entry from that group's getCartGoodsData list. getGroupView shows the group name and hides
 * the header view above the first group. getChildView fills each goods row with its checkbox,
 * name, set meal name, prices, quantity and picture, and shows the edit or the non-edit layout
 * according to isEdit. The plus and minus buttons write the new quantity into the row's data and
 * its text views, report it through setGoodsNum, and recolour both buttons against the row's limit
 * and stock. The listeners cast context to MyShopCartActivity, so the adapter must be built with
 * that activity as its context.
 */
package com.beltario.user.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.shop.activity.MyShopCartActivity;
import com.beltario.user.shop.activity.ShopGoodsDetailActivity;
import com.beltario.user.shop.data.MyShopCartGoodsData;
import com.beltario.user.shop.data.ShopCartNameData;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.view.ScrollViewIncludeListView2;

import java.util.List;

public class MyShopCartAdapter extends BaseExpandableListAdapter {
 
    private LayoutInflater layoutInflater;
    /**
     * Each entry is one group, and its getCartGoodsData holds that group's goods rows. Click
     * handlers look entries up by position when the click happens, so they see whatever list
     * setList last stored.
     */
    List<ShopCartNameData> cartNameList;
    Context context;
    /**
     * Chooses which of the two row layouts getChildView shows: ll_shopcart_edit when true,
     * ll_shopcart_notedit when false.
     */
    boolean isEdit = false;

    public MyShopCartAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }
    
    public MyShopCartAdapter(Context context,List<ShopCartNameData> msgList) {
        // Kept because the row listeners start activities from it and cast it to
        // MyShopCartActivity.
        this.context = context;
        layoutInflater = LayoutInflater.from(context); 
        this.cartNameList = msgList;
    }

    public void setList(List<ShopCartNameData> msgList){
    	// Only the reference is replaced; nothing in this method redraws the list.
    	this.cartNameList = msgList;
    }
    
    public void setisEdit(boolean isEdit) {
    	this.isEdit = isEdit;
    }

    /**
     * Reads a limit or stock value; null, the text "null" or an empty value counts as 0.
     */
    private static int parseCount(String value) {
    	if (value == null || "null".equals(value) || "".equals(value)) {
    		return 0;
    	}
    	// Any other text that is not an integer makes parseInt throw NumberFormatException.
    	return Integer.parseInt(value);
    }
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
	return cartNameList.get(groupPosition).getCartGoodsData().get(childPosition);
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
	// Ids are plain positions, which is why hasStableIds returns false.
	return childPosition;
    }
 
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
	ViewHolder mViewHolder;
	// A recycled row reuses the child views cached in its tag, so findViewById runs only once per
	// inflated row.
	if(view==null){
	    mViewHolder = new ViewHolder();
	    view = layoutInflater.inflate(R.layout.item_shop_cart_item,null);
        
        mViewHolder.tx_shopcart_shopname = (TextView) view.findViewById(R.id.tx_shopcart_shopname);
        mViewHolder.tx_shopcart_notedit_goodname = (TextView) view.findViewById(R.id.tx_shopcart_notedit_goodname);
        mViewHolder.tx_shopcart_notedit_goodspecifications = (TextView) view.findViewById(R.id.tx_shopcart_notedit_goodspecifications);
        mViewHolder.tx_shopcart_edit_goodspecifications = (TextView) view.findViewById(R.id.tx_shopcart_edit_goodspecifications);
        mViewHolder.tx_shopcart_nowprice = (TextView) view.findViewById(R.id.tx_shopcart_nowprice);
        mViewHolder.tx_shopcart_oldprice = (TextView) view.findViewById(R.id.tx_shopcart_oldprice);
        mViewHolder.tx_shopcart_nums = (TextView) view.findViewById(R.id.tx_shopcart_nums);
        mViewHolder.check_shopcart = (CheckBox) view.findViewById(R.id.check_shopcart);
        mViewHolder.img_shopcart = (ImageView) view.findViewById(R.id.img_shopcart);
        mViewHolder.ll_shopcart_notedit = (LinearLayout) view.findViewById(R.id.ll_shopcart_notedit);
        mViewHolder.ll_shopcart_edit = (LinearLayout) view.findViewById(R.id.ll_shopcart_edit);
        mViewHolder.btn_subtraction = (Button) view.findViewById(R.id.btn_subtraction);
        mViewHolder.btn_add = (Button) view.findViewById(R.id.btn_add);
        mViewHolder.ll_setmetal = (LinearLayout) view.findViewById(R.id.ll_setmetal);
        mViewHolder.et_goodnum = (TextView) view.findViewById(R.id.et_goodnum);
        view.setTag(mViewHolder);
	}else{
	    mViewHolder = (ViewHolder) view.getTag();
	}
	// The listener is replaced on every bind so that a recycled row opens the goods entry it now
	// shows. The final positions are captured for that purpose.
	view.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Passes the row's product id, the group's getCarId as shopId, and type "cart" to the
			// detail screen.
			Intent intent=new Intent(context,ShopGoodsDetailActivity.class);
			intent.putExtra("productId", ((MyShopCartGoodsData) cartNameList.get(groupPosition).getCartGoodsData().get(childPosition)).getPid());
			intent.putExtra("shopId", cartNameList.get(groupPosition).getCarId());
			intent.putExtra("type", "cart");
			Log.i("11111", ((MyShopCartGoodsData) cartNameList.get(groupPosition).getCartGoodsData().get(childPosition)).getId());
			context.startActivity(intent);
		}
	});
	//编辑前后展示
	if (isEdit) {
		mViewHolder.ll_shopcart_edit.setVisibility(View.VISIBLE);
		mViewHolder.ll_shopcart_notedit.setVisibility(View.GONE);
	}else {
		mViewHolder.ll_shopcart_edit.setVisibility(View.GONE);
		mViewHolder.ll_shopcart_notedit.setVisibility(View.VISIBLE);
	}
	// Cast once here. The final local lets the listeners below reach this row's data.
	final MyShopCartGoodsData cartGoodsData   = (MyShopCartGoodsData) cartNameList.get(groupPosition).getCartGoodsData().get(childPosition);
	final ViewHolder holder = mViewHolder;
	// The new listener must be attached before setChecked runs. Otherwise a recycled view's old
	// listener would write the checked state into its previous row's data. Because of this order,
	// the setChecked call below can itself call setAllPrice during binding.
	mViewHolder.check_shopcart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton view, boolean b) {
			MyShopCartActivity activity = (MyShopCartActivity) context;
            if (b) {
            	cartGoodsData.setChecked(true);
            	activity.setAllPrice(context);
            }else {
            	cartGoodsData.setChecked(false);
            	activity.setAllPrice(context);
            }
		}
	});
	mViewHolder.check_shopcart.setChecked(cartGoodsData.isChecked());
	mViewHolder.tx_shopcart_notedit_goodname.setText(cartGoodsData.getPname());
	mViewHolder.tx_shopcart_notedit_goodspecifications.setText(cartGoodsData.getSubhead());
	mViewHolder.tx_shopcart_notedit_goodspecifications.setText(cartGoodsData.getSetmealname());
	
	Double.valueOf(Double.parseDouble(cartGoodsData.getPrice()));
	mViewHolder.tx_shopcart_nowprice.setText("￥"+ cartGoodsData.getPrice());
	mViewHolder.tx_shopcart_oldprice.setText("￥"+ cartGoodsData.getMarket_price());
	// setFlags replaces all paint flags with these two: strike-through and anti-aliasing.
	mViewHolder.tx_shopcart_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	mViewHolder.tx_shopcart_nums.setText("x" + cartGoodsData.getQuantity());
	// The plus and minus handlers parse this text as the current quantity, so it must hold an
	// integer.
	mViewHolder.et_goodnum.setText(cartGoodsData.getQuantity()+"");
	if(cartGoodsData.getPic() != null) {
		PictureHelper.showPictureWithSquare(mViewHolder.img_shopcart, cartGoodsData.getPic());
	}

	//点击减号
	mViewHolder.btn_subtraction.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The count is taken from the displayed text, not from the data object. The two stay
			// equal because both are set together.
			int num = Integer.parseInt(holder.et_goodnum.getText().toString());
			MyShopCartGoodsData data2 = (MyShopCartGoodsData) cartNameList.get(groupPosition).getCartGoodsData().get(childPosition);
			// At 1 nothing happens, so this button never takes the quantity below 1.
			if (num > 1) {
				data2.setQuantity((num - 1)+"");
				holder.et_goodnum.setText(data2.getQuantity()+"");
				holder.tx_shopcart_nums.setText("x" + data2.getQuantity());
				//改变数量
				MyShopCartActivity activity = (MyShopCartActivity) context;
				// Reports the new quantity to the activity together with the row's id and spec id.
				activity.setGoodsNum(num - 1, data2.getId(), data2.getSpec_id());
				
				// Plus turns gray at or above a nonzero limit, or at or above the stock. Example:
				// limit 3, stock 10, quantity 3 gives gray. A stock of 0 always gives gray.
				if (((Integer.parseInt(holder.et_goodnum.getText().toString()) >= parseCount(data2.getLimit_num()))
						&& (parseCount(data2.getLimit_num()) != 0))
						|| Integer.parseInt(holder.et_goodnum.getText().toString()) >= parseCount(data2.getStock())) {
					holder.btn_add.setBackgroundResource(R.drawable.plus_gray);
				}else {
					holder.btn_add.setBackgroundResource(R.drawable.plus_green);
				}
				
				if (Integer.parseInt(holder.et_goodnum.getText().toString()) <= 1) {
		  			  holder.btn_subtraction.setBackgroundResource(R.drawable.subtraction_gray);
		  		  }else {
		  			  holder.btn_subtraction.setBackgroundResource(R.drawable.subtraction_green);
		  		  }
				// Totals are recomputed only for a checked row.
				if(holder.check_shopcart.isChecked()){
					((MyShopCartActivity) context).setAllPrice(context);
				}
			}
		}
	});
	//点击加号
	mViewHolder.btn_add.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MyShopCartGoodsData data2 = (MyShopCartGoodsData) cartNameList.get(groupPosition).getCartGoodsData().get(childPosition);
			int num = Integer.parseInt(holder.et_goodnum.getText().toString());
			
			// Increments only while below the limit (or the limit is 0) and below the stock.
			// Example: limit 0, stock 2, quantity 1 becomes 2 and plus turns gray. A null, "null"
			// or empty limit or stock counts as 0, as when the row is bound.
			if (((Integer.parseInt(holder.et_goodnum.getText().toString()) < parseCount(data2.getLimit_num()))
					|| (parseCount(data2.getLimit_num()) == 0))
					&& Integer.parseInt(holder.et_goodnum.getText().toString()) < parseCount(data2.getStock())) {
                // Writes num + 1 back as text. num was read before the increment, so it is the old
                // quantity.
                data2.setQuantity((num + 1)+"");
                holder.et_goodnum.setText(data2.getQuantity()+"");
                holder.tx_shopcart_nums.setText("x" + data2.getQuantity());
              //改变数量
                MyShopCartActivity activity = (MyShopCartActivity) context;
    			activity.setGoodsNum(num + 1, data2.getId(), data2.getSpec_id());
    			
    			// This is the same recolouring rule as in the minus handler, applied to the new
    			// quantity.
    			if (((Integer.parseInt(holder.et_goodnum.getText().toString()) >= parseCount(data2.getLimit_num()))
						&& (parseCount(data2.getLimit_num()) != 0))
						|| Integer.parseInt(holder.et_goodnum.getText().toString()) >= parseCount(data2.getStock())) {
					holder.btn_add.setBackgroundResource(R.drawable.plus_gray);
				}else {
					holder.btn_add.setBackgroundResource(R.drawable.plus_green);
				}
    			if (Integer.parseInt(holder.et_goodnum.getText().toString()) <= 1) {
					holder.btn_subtraction.setBackgroundResource(R.drawable.subtraction_gray);
				}else {
					holder.btn_subtraction.setBackgroundResource(R.drawable.subtraction_green);
				}
    			if(holder.check_shopcart.isChecked()){
    				((MyShopCartActivity) context).setAllPrice(context);
    			}
			}
		}
	});
	
	//当前最大数量
    String stocknum = cartGoodsData.getStock();
	// A null, "null" or empty stock is treated as "0", which makes the check below turn plus gray
	// for any quantity of 0 or more.
	if (cartGoodsData.getStock() != null && !"null".equals(stocknum) && !"".equals(stocknum)) {
		stocknum = cartGoodsData.getStock();
	}else {
		stocknum = "0";
	}
	
	// The text "null" or an empty value becomes "0", which the check below reads as no limit.
	String limitNum = cartGoodsData.getLimit_num();
	if (limitNum.equals("null") || limitNum.equals("")) {
		limitNum = "0";
	}else {
		limitNum = cartGoodsData.getLimit_num();
	}
	//判定加号的按钮状态
	if(((Integer.parseInt(holder.et_goodnum.getText().toString()) >= Integer.parseInt(limitNum))
			&& (Integer.parseInt(limitNum) != 0))
			|| !"".equals(stocknum)
			&&Integer.parseInt(holder.et_goodnum.getText().toString()) >= Integer.parseInt(stocknum)){
    	// The left conditions are grouped by && before ||, so this branch runs when the quantity
    	// reaches a nonzero limit or reaches the stock. Example: limit 0, stock 5, quantity 5
    	// lands here.
    	holder.btn_add.setBackgroundResource(R.drawable.plus_gray);
	}else{
    	holder.btn_add.setBackgroundResource(R.drawable.plus_green);
	}
	//判定减号的按钮状态
	if (Integer.parseInt(holder.et_goodnum.getText().toString()) <= 1) {
		// Minus is gray at a quantity of 1 or less, which matches the guard in its click handler.
		holder.btn_subtraction.setBackgroundResource(R.drawable.subtraction_gray);
	}else {
		holder.btn_subtraction.setBackgroundResource(R.drawable.subtraction_green);
	}
	//当套餐不为空的时候显示ll_setmetal
	if (!AbStrUtil.isEmpty(cartGoodsData.getSetmealname())) {
		// Tapping the set meal area passes the tapped view, shop code, product id, row id,
		// quantity as an int, and set meal name to initCartListData.
		mViewHolder.ll_setmetal.setVisibility(View.VISIBLE);
		mViewHolder.tx_shopcart_edit_goodspecifications.setText(cartGoodsData.getSetmealname());
		mViewHolder.ll_setmetal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyShopCartActivity activity = (MyShopCartActivity) context;
				activity.initCartListData(v,cartGoodsData.getShopCode(),cartGoodsData.getPid(),cartGoodsData.getId()
						,Integer.parseInt(cartGoodsData.getQuantity()) ,cartGoodsData.getSetmealname());
			}
		});
	}else {
		mViewHolder.ll_setmetal.setVisibility(View.GONE);
	}
	return view;
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {
    	Log.i("11111111", cartNameList.get(groupPosition).getCartGoodsData().size()+"");
	// Each group's child count is the size of its goods list.
	return cartNameList.get(groupPosition).getCartGoodsData().size();
    }
 
    @Override
    public Object getGroup(int groupPosition) {
	return cartNameList.get(groupPosition);
    }
 
    @Override
    public int getGroupCount() {
	// Expects cartNameList to be non-null.
	return cartNameList.size();
    }
 
    @Override
    public long getGroupId(int groupPosition) {
	return groupPosition;
    }
 
    @Override
    public View getGroupView(int position, boolean b, View view, ViewGroup viewGroup) {
    	Holder mViewHolder;
		if(view==null){
		    mViewHolder = new Holder();
		    view = layoutInflater.inflate(R.layout.layout_myshop_cart_item,null);
	        
	        mViewHolder.tv_shop = (TextView) view.findViewById(R.id.tx_shopcart_shopname);
	        mViewHolder.headview = view.findViewById(R.id.headview);
	        view.setTag(mViewHolder);
		}else{
		    mViewHolder = (Holder) view.getTag();
		}
		mViewHolder.tv_shop.setText(cartNameList.get(position).getCartName());
		// The header view is hidden only above the first group, so any other group shows a
		// separator above it.
		if(position==0){
			mViewHolder.headview.setVisibility(View.GONE);
		}else{
			mViewHolder.headview.setVisibility(View.VISIBLE);
		}
		return view;
    }
 
    @Override
    public boolean hasStableIds() {
        return false;
    }
 
    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Rows are not selectable. Taps are handled by the click listener that getChildView sets
        // on each row.
        return false;
    }
    /**
     * Caches a group row's views in its tag so that recycled group rows skip findViewById.
     */
    public class Holder {
    	TextView tv_shop;
    	ScrollViewIncludeListView2 cartList;
    	View headview;
    }
    
    /**
     * Caches a goods row's views, looked up once when the row is inflated.
     */
    private class ViewHolder {
    	TextView tx_shopcart_shopname;
        TextView tx_shopcart_notedit_goodname;
        TextView tx_shopcart_notedit_goodspecifications;
        TextView tx_shopcart_edit_goodspecifications;
        TextView tx_shopcart_nowprice;
        TextView tx_shopcart_oldprice;
        TextView tx_shopcart_nums;
        TextView et_goodnum;
        ImageView img_shopcart;
        CheckBox check_shopcart;
        LinearLayout ll_shopcart_notedit;
        LinearLayout ll_shopcart_edit;
        Button btn_subtraction;
        Button btn_add;
        LinearLayout ll_setmetal;
    }

}
