/*
 * Drives the shopping-cart list of the fast-delivery screen: it draws one row per cart entry
 * stored in the xUtils database and keeps a footer with the selected total and a checkout button
 * in step with the rows. Row selection lives only in the in-memory list_checked array, matched by
 * index to list; each action that changes the cart reloads list from the database, recounts the
 * ticked rows into cache and price_cache, and redraws the footer. Quantity changes go through
 * changeBuyCount, which clamps the request against stock and purchase limits before saving.
 * Deleting goes through a confirm dialog. When the cart empties, the list is swapped for an
 * empty-cart layout. Checkout posts the ticked rows through request() and opens the
 * order-confirmation screen on success.
 */
package com.beltario.user.fastdelivery.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.VolleyBaseAdapter;
import com.beltario.user.fastdelivery.activity.FastDeliveryBillActivity;
import com.beltario.user.fastdelivery.activity.FastDeliveryConfirmOrderActivity;
import com.beltario.user.fastdelivery.activity.FastDeliveryDetailActivity;
import com.beltario.user.fastdelivery.activity.FastDeliveryMainActivity;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyRequestManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * FastDeliveryBillAdapter
 * <功能详细描述> 快递购物车adapter
 */
public class FastDeliveryBillAdapter extends VolleyBaseAdapter
{
	/** 上下文句柄 **/
	public Context context;
	/**
	 * Built once in the constructor from the given context and used only to inflate the row layout
	 * in getView.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * These two layouts are switched when the cart empties: ll_hasgood is hidden and
	 * ll_donthasgood is shown.
	 */
	private LinearLayout ll_hasgood,ll_donthasgood;
    /**
     * Shown inside the empty-cart layout; its click listener is installed only by the delete and
     * quantity paths when the footer total falls to zero.
     */
    private Button btn_gotodeliverylist;
	/** 购物车数据 **/
	public List<GoodsCartVo> list;
	/**
	 * The cart ListView itself; it is set to GONE together with ll_hasgood when the cart has no
	 * quantities left.
	 */
	private ListView pulltorefresh_fastdeliverybill;

    /**
     * Also holds tx_price, which each recount looks up again with findViewById instead of keeping
     * it in a field.
     */
    private LinearLayout ll_settlement; // 底部立即结算layout
    /**
     * Shows "￥" followed by the two-decimal total of the ticked rows, or the literal "￥0.00" when
     * nothing ticked adds up.
     */
    private TextView tx_allprice; // 总价格
	
	/**
	 * The header select-all box; the row click handler in getView ticks it only when every entry
	 * of list_checked is true, and setAllCheck applies its state to all rows.
	 */
	private CheckBox cb_shopcart;

    /**
     * Sum of nums over ticked rows only, rebuilt from zero on every recount; for example ticked
     * rows with nums 2 and 3 give 5, which shows as "立即结算(5)" and makes the button active.
     */
    private int cache = 0; // 已选商品数量缓存

    /**
     * Its click listener is replaced on every recount: request() when cache > 0, and an empty
     * listener otherwise, so a gray button does nothing.
     */
    private Button btn_settlement; // 结算按钮

    /**
     * Stays null until the first ticked row adds its amount, so the zero branches print a fixed
     * "￥0.00" instead of formatting this value.
     */
    private BigDecimal price_cache = null; // 总价格缓存键值
	
	/**
	 * Pattern "0.00" gives at least one integer digit and exactly two decimals, so 0.5 prints as
	 * "0.50".
	 */
	DecimalFormat myformat = new DecimalFormat("0.00");
	
	/**
	 * One flag per row, by index into list; sized once here and rebuilt only on delete, so every
	 * loop that indexes it assumes the reloaded list has no more rows than it has entries.
	 */
	private Boolean[] list_checked;

	
	
	/**
	 * <一句话功能简述> 购物车适配器构造函数
	 * 
	 */
	public FastDeliveryBillAdapter(Context context, List<GoodsCartVo> list,LinearLayout ll_settlement,LinearLayout ll_hasgood, LinearLayout ll_donthasgood,Button btn_gotodeliverylist,ListView pulltorefresh_fastdeliverybill, final CheckBox check_shopcart)
	{
		this.cb_shopcart = check_shopcart;
		// Every row starts unticked, whatever was selected before the adapter was made.
		this.list_checked = new Boolean[list.size()];
		for(int i = 0;i<list.size();i++){
			this.list_checked[i] = false;
		}
		
		this.context = context;
		this.list = list;

        this.ll_hasgood = ll_hasgood;

        this.ll_donthasgood = ll_donthasgood;

        this.btn_gotodeliverylist = btn_gotodeliverylist;

		this.pulltorefresh_fastdeliverybill = pulltorefresh_fastdeliverybill;

        // The footer views are looked up once inside ll_settlement and kept for all later
        // recounts.
        this.btn_settlement = (Button) ll_settlement.findViewById(R.id.btn_settlement);

        tx_allprice = (TextView) ll_settlement.findViewById(R.id.tx_allprice);

		layoutInflater = LayoutInflater.from(context);

        this.ll_settlement = ll_settlement;

        // Both totals are reset before summing, so the footer reflects only this pass.
        this.cache = 0;

        this.price_cache = null;

        // Because every flag was set to false just above, this pass adds nothing when the adapter
        // is built and the zero branch below runs.
        if (list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
				GoodsCartVo vo = list.get(i);
                if(this.list_checked[i]){
                	// A limit_status of 1 prices the row at limit_price; any other number uses
                	// price.
                	if (1 == Integer.parseInt(vo.getLimit_status()))
	                {
						cache = cache + Integer.parseInt(vo.getNums());
	
	                    if (price_cache == null)
	                    {
	                        // Amount is price times quantity in double, then wrapped in
	                        // BigDecimal; with limit_price "9.9" and nums "2" this is 19.8, which
	                        // twoDecimalPlaces shows as "19.80".
	                        price_cache = new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums()));
	                    }
	                    else
	                    {
	                        price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums())));
	                    }
	                }
	                else
	                {
	                	cache = cache + Integer.parseInt(vo.getNums());
	
	                    if (price_cache == null)
	                    {
	                        price_cache = new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums()));
	                    }
	                    else
	                    {
	                        price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums())));
	                    }
	                }
                }
                
            }
        }

        // tx_price lives in the footer but is not a field, so it is looked up here each time.
        TextView tx_price = (TextView) ll_settlement.findViewById(R.id.tx_price);

		// Any ticked quantity makes the footer active: blue button, count in its label, and
		// checkout wired to request().
		if (cache > 0)
        {
            tx_allprice.setVisibility(View.VISIBLE);

            tx_price.setVisibility(View.VISIBLE);

            tx_allprice.setText("￥"+twoDecimalPlaces(price_cache.doubleValue()));

            btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);

            btn_settlement.setText("立即结算(" + cache + ")");

            btn_settlement.setClickable(true);

            // The click starts the confirm-order POST; a new listener is made on each recount.
            btn_settlement.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
					request();
                }
            });
        }
        else
        {
            tx_allprice.setVisibility(View.VISIBLE);

            tx_price.setVisibility(View.VISIBLE);

            // Printed as a literal because price_cache is null when no ticked row contributed.
            tx_allprice.setText("￥0.00");

            btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);

            btn_settlement.setText("立即结算");

            // An empty listener replaces any earlier request() listener so the gray button cannot
            // start checkout.
            btn_settlement.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                }
            });
        }
	}
	
	@Override
	public int getCount()
	{
		// A null list shows as zero rows instead of failing.
		return list == null ? 0 : list.size();
	}
	
	/**
	 * Applies the header box state to every row: it reloads the cart from the database, sets all
	 * flags to ischecked, recounts the footer and redraws the rows.
	 */
	public void setAllCheck(boolean ischecked){
	//刷新本adapter对应list
		try {
			// If the query throws, list keeps its previous contents and the recount runs on those.
			list = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);
		
		} catch (DbException e) {

			e.printStackTrace();
		}
			if(null != list)
			{
        		for(int i = 0;i<list.size();i++){
					// Loops over the reloaded list but writes into list_checked, so the array must
					// have at least list.size() entries.
					list_checked[i] = ischecked;
				}
				
				// Same recount as in the constructor, now over flags that may all be true.
				cache = 0;

		        price_cache = null;

		        if (list.size() > 0)
		        {
		            for (int i = 0; i < list.size(); i++)
		            {
						GoodsCartVo vo = list.get(i);
		                if(this.list_checked[i]){
                			if (1 == Integer.parseInt(vo.getLimit_status()))
				            {
					            cache = cache + Integer.parseInt(vo.getNums());

					            if (price_cache == null)
					            {
					                price_cache = new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums()));
					            }
					            else
					            {
					                price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums())));
					            }
					        }
					        else
					        {
					        	cache = cache + Integer.parseInt(vo.getNums());

					            if (price_cache == null)
					            {
					                price_cache = new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums()));
					            }
					            else
					            {
					                price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums())));
					            }
					        }
		                }
		                
		            }
		        }

		        TextView tx_price = (TextView) ll_settlement.findViewById(R.id.tx_price);

				// With every row ticked this shows the full cart total; with none it falls to the
				// zero branch.
				if (cache > 0)
		        {
		            tx_allprice.setVisibility(View.VISIBLE);

		            tx_price.setVisibility(View.VISIBLE);

		            tx_allprice.setText("￥"+twoDecimalPlaces(price_cache.doubleValue()));

		            btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);

		            btn_settlement.setText("立即结算(" + cache + ")");

		            btn_settlement.setClickable(true);

		            btn_settlement.setOnClickListener(new View.OnClickListener()
		            {
		                @Override
		                public void onClick(View view)
		                {
			                    request();
			            }
		            });
		        }
		        else
		        {
		            tx_allprice.setVisibility(View.VISIBLE);

		            tx_price.setVisibility(View.VISIBLE);

		            tx_allprice.setText("￥0.00");
		            
		            btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);

		            btn_settlement.setText("立即结算");

		            btn_settlement.setOnClickListener(new View.OnClickListener()
		            {
		                @Override
		                public void onClick(View view)
		                {

		                }
		            });
		        }
		        
		        
    		// Redraws the rows so each row checkbox picks up its new flag in getView.
    		notifyDataSetChanged();
			}
		
		
	}
	
	@Override
	public Object getItem(int arg0)
	{
		// Returns the row from list as last reloaded from the database.
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		// The row position doubles as its id, so ids are not stable across deletions.
		return arg0;
	}
	
	/**
	 * Converts sp to pixels with the display's scaledDensity, rounding by adding 0.5 before
	 * truncating; 15sp at scaledDensity 1.5 gives 22.5 + 0.5 = 23 pixels.
	 */
	public static int sp2px(Context context, float spValue) {
			  final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
			  return (int) (spValue * fontScale + 0.5f);
			}
	

	/**
	 * Binds one cart row: reads its flag, reloads the cart, fills price, name, quantity and
	 * picture, sets the plus and minus icons, and attaches the click handlers, each of which
	 * captures position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// 根据需要创建新的view
		ObjectClass objectclass = null;

		final TextView tx_goodname;

        final TextView tx_goodinvalid;

		final TextView tx_goodprice;

		final ImageView img_good;

		final EditText et_goodnum;

		final TextView tx_setmeal;

		final ImageView btn_subtraction;

		final ImageView btn_add;

		final ImageView img_delete;
		
		final CheckBox check_shopcart;

		// A new row is inflated only when no recycled view is given; its child views are cached in
		// an ObjectClass tag so later binds skip findViewById.
		if (convertView == null)
		{
			// Inflated without a parent, so the root layout parameters of the row XML are not
			// applied against the list.
			convertView = layoutInflater.inflate(R.layout.listmodel_fastdeliverybill, null);

			tx_goodname = (TextView) convertView.findViewById(R.id.tx_goodname);

			tx_goodprice = (TextView) convertView.findViewById(R.id.tx_goodprice);

			img_good = (ImageView) convertView.findViewById(R.id.img_good);

			et_goodnum = (EditText) convertView.findViewById(R.id.et_goodnum);

			btn_add = (ImageView) convertView.findViewById(R.id.btn_add);

			btn_subtraction = (ImageView) convertView.findViewById(R.id.btn_subtraction);

			img_delete = (ImageView) convertView.findViewById(R.id.img_delete);

            tx_goodinvalid = (TextView) convertView.findViewById(R.id.tx_goodinvalid);
            
            tx_setmeal = (TextView) convertView.findViewById(R.id.tx_setmeal);
            
            check_shopcart = (CheckBox) convertView.findViewById(R.id.check_shopcart);

			objectclass = new ObjectClass(tx_goodname, tx_goodprice, img_good, et_goodnum, btn_add,btn_subtraction, img_delete,tx_goodinvalid,tx_setmeal,check_shopcart);

			convertView.setTag(objectclass);
		}
		else
		{
			// A recycled row gets its child views back from the tag set when it was first
			// inflated.
			objectclass = (ObjectClass) convertView.getTag();
			tx_goodname = objectclass.tx_goodname;
            tx_goodinvalid = objectclass.tx_goodinvalid;
			tx_goodprice = objectclass.tx_goodprice;
			img_good = objectclass.img_good;
			et_goodnum = objectclass.et_goodnum;
			btn_add = objectclass.btn_add;
			btn_subtraction = objectclass.btn_subtraction;
			img_delete = objectclass.img_delete;
			tx_setmeal = objectclass.tx_setmeal; //规格
			check_shopcart = objectclass.check_shopcart;
		}
		
		// The box state comes from list_checked rather than the view, because a recycled row may
		// still show another row's tick.
		check_shopcart.setChecked(list_checked[position]);
		
		final CheckBox box = check_shopcart;
		
		// By the time onClick runs, the CheckBox has already toggled itself, so isChecked() is the
		// new state and is copied into this row's flag.
		check_shopcart.setOnClickListener(new View.OnClickListener() {
			@Override
					public void onClick(View view)
					{
						
						if(box.isChecked() == true){
							box.setChecked(true);
							list_checked[position] = true;
						}else if(box.isChecked() == false){
							box.setChecked(false);
							list_checked[position] = false;
						}
						
						
						//刷新本adapter对应list
						try {
							// Reload before recounting so the totals use the quantities now stored
							// in the database.
							list = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);
						
						} catch (DbException e) {
				
							e.printStackTrace();
						}
							if(null != list)
							{
								
								// Recount over the reloaded list, adding only rows whose flag is
								// true.
								cache = 0;
				
						        price_cache = null;
				
						        if (list.size() > 0)
						        {
						            for (int i = 0; i < list.size(); i++)
						            {
						                GoodsCartVo vo = list.get(i);
						                
						                if(list_checked[i] == true){
						                	if (1 == Integer.parseInt(vo.getLimit_status()))
						                		{
								                	cache = cache + Integer.parseInt(vo.getNums());
								
								                    if (price_cache == null)
								                    {
								                        price_cache = new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums()));
								                    }
								                    else
								                    {
								                        price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums())));
								                    }
								                }
								                else
								                {
								                	cache = cache + Integer.parseInt(vo.getNums());
								
								                    if (price_cache == null)
								                    {
								                        price_cache = new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums()));
								                    }
									                else
									                {
									                    price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums())));
									                }
						                		}
						                } 
						            }
						        }
				
						        TextView tx_price = (TextView) ll_settlement.findViewById(R.id.tx_price);
				
										// Same footer update as elsewhere: blue button with the
										// count and checkout when anything ticked adds up, gray
										// and inert otherwise.
										if (cache > 0)
								        {
								            tx_allprice.setVisibility(View.VISIBLE);
				
								            tx_price.setVisibility(View.VISIBLE);
				
								            tx_allprice.setText("￥"+twoDecimalPlaces(price_cache.doubleValue()));
				
								            btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);
				
								            btn_settlement.setText("立即结算(" + cache + ")");
				
								            btn_settlement.setClickable(true);
				
								            btn_settlement.setOnClickListener(new View.OnClickListener()
								            {
								                @Override
								                public void onClick(View view)
								                {
								                	
					                            request();
					                        		
								                }
								            });
								        }
								        else
								        {
								            tx_allprice.setVisibility(View.VISIBLE);
				
								            tx_price.setVisibility(View.VISIBLE);
				
								            tx_allprice.setText("￥0.00");
								            btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
				
								            btn_settlement.setText("立即结算");
				
								            btn_settlement.setOnClickListener(new View.OnClickListener()
								            {
								                @Override
								                public void onClick(View view)
								                {
				
								                }
								            });
				
					
								        }
							// Counts ticked rows to keep the header box in step with the rows.
							int count=0;
					        
					        for(int i=0;i<list_checked.length;i++){	
					        	if(list_checked[i]==true){
					        	count = count + 1;
					        	}
					        }
					        
					        // The header box is ticked only when every flag is true; with 3 of 3
					        // ticked it is set, with 2 of 3 it is cleared.
					        if(count==list_checked.length){
					        	
					        	cb_shopcart.setChecked(true);
					        	
					        }else if(count<list_checked.length){
					        	
					        	cb_shopcart.setChecked(false);
					        	
					        }    
					        	
					    			// Redraws all rows so the totals and checkbox states shown
					    			// match the new flags.
					    			notifyDataSetChanged();
						}
						
					}
		});
		
		// Shows the spec name stored on this cart row.
		tx_setmeal.setText(list.get(position).getSetmealName());//规格

		try
        {
			// Every bind reloads the whole cart, so position indexes a fresh list that carries the
			// latest saved quantities.
			list = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);
		}
        catch (DbException e)
        {

			e.printStackTrace();
		}

        // A null limit_status shows the normal price; a value of 1 shows the limit price at a
        // smaller text size, and any other number shows the normal price at 18.
        if (list.get(position).getLimit_status() != null)
        {
			// 不是限购商品
            if (1 != Integer.parseInt(list.get(position).getLimit_status()))
            {
                tx_goodprice.setText("￥" + list.get(position).getPrice());

                tx_goodprice.setTextSize(18);
            }
            else
            {
                tx_goodprice.setText("限购价:￥" + list.get(position).getLimit_price());

                tx_goodprice.setTextSize(14);
            }
        }
        else
        {
        	tx_goodprice.setText("￥" + list.get(position).getPrice());
		}
		tx_goodname.setText(list.get(position).getName());

		// Both icons are reset first because a recycled view may still show another row's state.
		btn_subtraction.setImageResource(R.drawable.subtraction_gray);

		btn_add.setImageResource(R.drawable.plus_green);

		et_goodnum.setText(list.get(position).getNums());

		PictureHelper.showPictureWithSquare(img_good, list.get(position).getPic());

		// The minus icon turns green when the stored quantity is above zero.
		if (Integer.parseInt(list.get(position).getNums()) > 0)
		{
			btn_subtraction.setImageResource(R.drawable.subtraction_green);
		}
		// Rows without a purchase limit cap the plus icon at stock: it stays green while nums is
		// below stock and turns gray at stock.
		if (list.get(position).getLimit_status() == null || 1 != Integer.parseInt(list.get(position).getLimit_status()))
		{
			if (Integer.parseInt(list.get(position).getNums()) < Integer.parseInt(list.get(position).getStock()))
			{
				//更改为正常图
				btn_add.setImageResource(R.drawable.plus_green);
			}
			else
			{
				btn_add.setImageResource(R.drawable.plus_gray);
			}
		}
		else
		{
			//限购商品、
			if(Integer.parseInt(list.get(position).getLimit_num())>MINBUYNUM && Integer.parseInt(list.get(position).getStock())>=Integer.parseInt(list.get(position).getLimit_num())){
				
				// Only reached when limit_num > 0 and stock covers the limit, so the limit is the
				// cap; with limit_num 0 or less neither branch runs and the plus keeps the green
				// set above.
				if (Integer.parseInt(list.get(position).getNums()) < Integer.parseInt(list.get(position).getLimit_num()))
				{
					// 购买数量小于限购数量
					btn_add.setImageResource(R.drawable.plus_green);
				}
				else
				{
					btn_add.setImageResource(R.drawable.plus_gray);
				}
				
			}else if(Integer.parseInt(list.get(position).getLimit_num())>MINBUYNUM && Integer.parseInt(list.get(position).getStock())<Integer.parseInt(list.get(position).getLimit_num())){
				
				// Stock is below the limit here, so stock is the cap; with limit 5 and stock 3, a
				// quantity of 3 grays the plus.
				if (Integer.parseInt(list.get(position).getNums()) < Integer.parseInt(list.get(position).getStock()))
				{
					// 库存大于购买数量
					btn_add.setImageResource(R.drawable.plus_green);
				}
				else
				{
					btn_add.setImageResource(R.drawable.plus_gray);
				}
				
			}
			
		}
		
		// The invalid-goods label is hidden on every bind.
		tx_goodinvalid.setVisibility(View.GONE);
		

		// Final aliases so the click listeners below can hand these views to changeBuyCount.
		final EditText text = et_goodnum;

		final ImageView view = btn_subtraction;

		final ImageView view1 = btn_add;

		// Minus only acts while the quantity is above 1, so it never brings a row to zero; removal
		// goes through the delete icon.
		btn_subtraction.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (Integer.parseInt(list.get(position).getNums()) > 1)
				{
	                // 减号按钮
                    changeBuyCount(Integer.parseInt(list.get(position).getNums()) - 1, false, position, list.get(position), text, view, view1);
	                
				}
			}
		});

		// Plus checks the next quantity against specStock when that is a number, otherwise against
		// stock; at the cap the click does nothing, e.g. stock 3 and nums 3.
		btn_add.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 加号按钮
                if(AbStrUtil.isEmpty(list.get(position).getSpecStock()) || !AbStrUtil.isNumber(list.get(position).getSpecStock())){
					if(Integer.parseInt(list.get(position).getNums()) + 1 <= Integer.parseInt(list.get(position).getStock())){
						changeBuyCount(Integer.parseInt(list.get(position).getNums()) + 1, false, position, list.get(position), text, view, view1);
					}
				} else {
					if(Integer.parseInt(list.get(position).getNums()) + 1 <= Integer.parseInt(list.get(position).getSpecStock())){
						changeBuyCount(Integer.parseInt(list.get(position).getNums()) + 1, false, position, list.get(position), text, view, view1);
					} 
				}
				
			}
		});

		// The delete icon asks for confirmation before removing the row.
		img_delete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
                // 删除
				showDeleteDialog(position);

			}
		});

		// view整体点击事件 启动商品详情
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A tap anywhere on the row opens the product detail with this row's id; it casts
				// context to Activity to start it for result with code 1001.
				Intent intent = new Intent(context, FastDeliveryDetailActivity.class);

				intent.putExtra("productId", list.get(position).getId());

				((Activity)context).startActivityForResult(intent, 1001);
			}
		});
		return convertView;
	}

	/** 删除确认对话框 **/
	AlertDialog deleteDialog;

	/** 展示删除dialog **/
	private void showDeleteDialog(final int position)
	{
		// The dialog runs its delete logic in the positive button; position is the index captured
		// from getView.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage("是否删除该商品？").setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// A row with a spec deletes only the record matching both id and spec; without
				// one, every record with that id is deleted.
				if(!AbStrUtil.isEmpty(list.get(position).getSetmeal())){
					//说明有规格 有规格的就要删除ID和规格一样的记录
					try
			        {
			            DataBaseHelper.getInstance().getDbUtilsInstance(context).delete(GoodsCartVo.class, WhereBuilder.b("id","=",list.get(position).getId()).and("setmeal","=",list.get(position).getSetmeal()));
			        }
					catch (DbException e)
			        {
			            e.printStackTrace();
						}
				}else{
					try
			        {
			            DataBaseHelper.getInstance().getDbUtilsInstance(context).delete(GoodsCartVo.class, WhereBuilder.b("id","=",list.get(position).getId()));
			        }
					catch (DbException e)
			        {
			            e.printStackTrace();
			        }
				}

				try
                {
					// Reload so list matches the database after the delete.
					list = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);
				}
                catch (DbException e)
                {

					e.printStackTrace();
				}
				
				if (list != null)
				{
					// Flags are shifted to follow the removed row: new index i reads old i before
					// position and old i + 1 after it, so flags [T, F, T] with position 1 become
					// [T, T]; this assumes the reloaded rows keep their order.
					Boolean[] flags = new Boolean[list.size()];
					for (int i = 0; i < flags.length; i++)
					{
						int from = i < position ? i : i + 1;
						flags[i] = from < list_checked.length && list_checked[from];
					}
					list_checked = flags;
				}

				Toast.makeText(context, "删除商品成功", Toast.LENGTH_SHORT).show();

				cache = 0;

				price_cache = null;

				// allNums sums every row's quantity, ticked or not, and decides whether the cart
				// is empty.
				int allNums = 0;

				// This recount adds only the remaining rows that are ticked.
				if (list != null && list.size() > 0)
				{
					for (int i = 0; i < list.size(); i++)
					{
						GoodsCartVo vo = list.get(i);

						allNums = allNums + Integer.parseInt(vo.getNums());

						if (!list_checked[i])
						{
							continue;
						}

						if (1 == Integer.parseInt(vo.getLimit_status()))
						{
							cache = cache + Integer.parseInt(vo.getNums());

							if (price_cache == null)
							{
								price_cache = new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums()));
							}
							else
							{
								price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums())));
							}
						}
						else
						{
							cache = cache + Integer.parseInt(vo.getNums());

							if (price_cache == null)
							{
								price_cache = new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums()));
							}
							else
							{
								price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums())));
							}
						}
					}
				}

				TextView tx_price = (TextView) ll_settlement.findViewById(R.id.tx_price);

				if (cache > 0)
				{
					tx_allprice.setVisibility(View.VISIBLE);

					tx_price.setVisibility(View.VISIBLE);

					tx_allprice.setText("￥"+twoDecimalPlaces(price_cache.doubleValue()));

					btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);

					btn_settlement.setText("立即结算(" + cache + ")");

					btn_settlement.setClickable(true);

					btn_settlement.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							request();
						}
					});
					
				}
				else
				{
					tx_allprice.setVisibility(View.VISIBLE);

					tx_price.setVisibility(View.VISIBLE);

					tx_allprice.setText("￥0.00");
					
					// The list is swapped for the empty-cart layout only when no quantity remains
					// at all, not merely when nothing is ticked.
					if (allNums == 0)
					{
						pulltorefresh_fastdeliverybill.setVisibility(View.GONE);

	                    ll_hasgood.setVisibility(View.GONE);

	                    ll_donthasgood.setVisibility(View.VISIBLE);
					}

                    // The empty-cart button opens the main delivery screen and finishes the
                    // current one, which requires context to be a FastDeliveryBillActivity.
                    btn_gotodeliverylist.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(context, FastDeliveryMainActivity.class);
							context.startActivity(intent);
							FastDeliveryBillActivity aty = (FastDeliveryBillActivity)context;
							aty.finish();
						}
					});

					btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);

					btn_settlement.setText("立即结算");

					btn_settlement.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{

						}
					});
				}

				// Redraws the rows from the reloaded list and the shifted flags.
				notifyDataSetChanged();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Choosing "否" just closes the dialog and leaves the cart as it was.
				dialog.cancel();
			}
		});

		deleteDialog = builder.create();

		// A tap outside the dialog also cancels it without deleting anything.
		deleteDialog.setCanceledOnTouchOutside(true);

		deleteDialog.show();

	}
	
	/**
     * 保留两位小数
     *
     * @param needTwoPlacesData
     * @return
     */
    public String twoDecimalPlaces(double needTwoPlacesData)
    {
    	// Formats with myformat; 19.8 becomes "19.80".
    	return myformat.format(needTwoPlacesData);
    };

	/**
	 * ObjectClass
	 * <功能详细描述> 缓存ID
	 */
	private final class ObjectClass
	{
		/**
		 * Holder fields, filled once for each inflated row and read back in getView when the view
		 * is recycled.
		 */
		TextView tx_goodname;

		TextView tx_goodprice;

		ImageView img_good;

		EditText et_goodnum;

		ImageView btn_add;

		ImageView btn_subtraction;

		ImageView img_delete;

		TextView tx_setmeal;//规格
		
		TextView tx_goodinvalid;
		
		CheckBox check_shopcart;

		/**
		 * The parameter order has tx_goodinvalid before tx_setmeal, unlike the field order, and
		 * the call in getView passes them in this order.
		 */
		public ObjectClass(TextView tx_goodname, TextView tx_goodprice, ImageView img_good, EditText et_goodnum, ImageView btn_add, ImageView btn_subtraction, ImageView img_delete, TextView tx_goodinvalid,TextView tx_setmeal,CheckBox check_shopcart)
		{
			this.tx_goodname = tx_goodname;
			this.tx_goodprice = tx_goodprice;
			this.img_good = img_good;
			this.et_goodnum = et_goodnum;
			this.btn_add = btn_add;
			this.btn_subtraction = btn_subtraction;
			this.img_delete = img_delete;
            this.tx_setmeal = tx_setmeal;
            this.tx_goodinvalid = tx_goodinvalid;
            this.check_shopcart = check_shopcart;
		}

	}

    /** 最小购买数量 **/
    private static final int MINBUYNUM = 0;

    /**
     * 改变购买数目
     *
     * @param buyNum    购买商品数量
     * @param isIME     是否为软键盘输入
     * @param position  商品在列表中的位置
     */
    public void changeBuyCount(final int buyNum, final boolean isIME, final int position, GoodsCartVo goodsCartVo, TextView goodnum,ImageView btn_subtraction, ImageView btn_add)
    {
            // 具体购买逻辑
            String limit_status = goodsCartVo.getLimit_status();// 是否为限购商品

            // changeBuyCount clamps a requested quantity through an ordered chain of cases, saves
            // it, deletes the row at zero and recounts the footer. An empty limit reads as 0,
            // which turns off every limit case below, since each needs limit_num > 0.
            int limit_num = AbStrUtil.isEmpty(goodsCartVo.getLimit_num()) ? 0 : Integer.parseInt(goodsCartVo.getLimit_num());// 限购数量

            // An empty bought count reads as 0, which keeps the first limit case from running
            // because it needs alreadyBuyNum > 0.
            int alreadyBuyNum = AbStrUtil.isEmpty(goodsCartVo.getBuyedNumCount()) ? 0 : Integer.parseInt(goodsCartVo.getBuyedNumCount());// 已经购买数量

            String maxStockStr = goodsCartVo.getSpecStock();
            // 最大库存
            int maxStock;
            // The cap prefers the spec stock, then the product stock, else 0; with specStock "4"
            // and stock "10", maxStock is 4.
            if(!AbStrUtil.isEmpty(maxStockStr) && AbStrUtil.isNumber(maxStockStr)){
            	maxStock = Integer.parseInt(maxStockStr);
            } else if(!AbStrUtil.isEmpty(goodsCartVo.getStock()) && AbStrUtil.isNumber(goodsCartVo.getStock())){
            	maxStock = Integer.parseInt(goodsCartVo.getStock());
            } else{
            	maxStock=0;
            }

            String buyCountStr = goodsCartVo.getNums();

            String tempBuyCount;

            // tempBuyCount is what the text field shows now, or "0" when no field is given.
            if (goodnum != null)
            {
                tempBuyCount = goodnum.getText().toString();
            }
            else
            {
                tempBuyCount = "0";
            }

            // buyCount starts at 0 and keeps that value unless the chosen case sets it.
            int buyCount = MINBUYNUM;

            // Any request of 0 or less saves as 0 and grays the minus; the plus is grayed only
            // when there is no stock at all.
            if (buyNum <= 0)
            {
                // 数量不能小于等于0
                if (!"0".equals(buyCountStr))
                {
                    buyCount = MINBUYNUM;
                    goodnum.setText(String.valueOf(buyCount));
                }

                if (!"0".equals(tempBuyCount))
                {
                    buyCount = MINBUYNUM;
                    goodnum.setText(String.valueOf(buyCount));
                }
                
                if (maxStock == 0)
                {
                    btn_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
                }
                
                btn_subtraction.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_gray));
            }
            else if ((buyNum > maxStock))
            {
                // 购买数量大于库存
                // 库存不足 toast提示
                ToastUtils.showToast(context, "库存不足");

                // Stock is checked before any limit, so it wins: with maxStock 3, a request for 4
                // shows the stock toast and saves 3.
                buyCount = maxStock;

                goodnum.setText(String.valueOf(maxStock));

                btn_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
                
            }
            else if ("1".equals(limit_status) && buyNum >= limit_num - alreadyBuyNum && limit_num - alreadyBuyNum > 0 && limit_num > 0 && alreadyBuyNum > 0)
            {
                // Limited row with an earlier purchase and some allowance left: with limit 5 and 2
                // already bought, a request for 4 shows the toast and sets the field to 3.
                StringBuffer buffer = new StringBuffer();

                if (buyNum > limit_num - alreadyBuyNum)
                {
                    buffer.append("此商品限购").append(limit_num).append("个,");

                    buffer.append("你已购买").append(alreadyBuyNum).append("个,");

                    buffer.append("现只能购买").append(limit_num - alreadyBuyNum).append("个");

                    ToastUtils.showToast(context, buffer.toString());
                }

                // The field and buyCount move to the remaining allowance only when the request
                // differs from the stored quantity.
                if (!String.valueOf(buyNum).equals(buyCountStr))
                {
                    buyCount = limit_num - alreadyBuyNum;
                    
                    goodnum.setText(String.valueOf(buyCount));

                }

                btn_subtraction.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_green));

                btn_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
            }
            else if ("1".equals(limit_status) && limit_num > 0 && (limit_num <= alreadyBuyNum))
            {
                // The buyer has already bought the whole limit, so the row is set to 0 and both
                // icons go gray.
                StringBuffer buffer = new StringBuffer();

                buffer.append("此商品限购").append(limit_num).append("个,");

                buffer.append("您已购买数量已经超过限购数");

                ToastUtils.showToast(context, buffer.toString());

                if (!"0".equals(buyCountStr))
                {
                    buyCount = MINBUYNUM;

                    goodnum.setText(String.valueOf(buyCount));
                }

                // 此时显示默认状态
                btn_subtraction.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_gray));

                btn_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
            }
            else if ("1".equals(limit_status) && (buyNum >= limit_num) && limit_num > 0)
            {
                // Limited row with no recorded purchase: with limit 2, a request for 3 shows
                // "该商品每人限购2个" and saves 2.
                if (buyNum > limit_num)
                {
                    ToastUtils.showToast(context, "该商品每人限购" + limit_num + "个");
                    buyCount = limit_num;

                    goodnum.setText(String.valueOf(limit_num));
                }

                if (buyNum == limit_num)
                {
                    if (!String.valueOf(buyNum).equals(goodnum.getText().toString()))
                    {
                        // 数量正好等于限购数时只同步文本框，不弹出toast提示
                        buyCount = limit_num;

                        goodnum.setText(String.valueOf(limit_num));
                    }
                }

                // 数目超过限购按钮为不可加
                btn_subtraction.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_green));

                btn_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
            }
            else if (buyNum <= maxStock)
            {
                // 没有购买的话，那么buyCount是多少就是多少，正常赋值
                btn_subtraction.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_green));

                // Exactly at stock, the plus grays so the next tap is blocked; below stock it
                // stays green.
                if (buyNum == maxStock)
                {
                    btn_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
                }
                else
                {
                    btn_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_green));
                }
                
                // When isIME is true the field already holds the typed value, so only buyCount is
                // set and the field is not rewritten.
                if(!buyCountStr.equals(String.valueOf(buyNum)) && !isIME)
                {
                    // 数目大于0并且没有文本框输入则需要设置
                    buyCount = buyNum;
                    goodnum.setText(String.valueOf(buyNum));
                }
                else
                {
                    // 操作的是文本框输入、不需要重设置
                    buyCount = buyNum;
                }
            }
            else
            {
                buyCount = maxStock;
                goodnum.setText(String.valueOf(maxStock));

                ToastUtils.showToast(context, "库存不足");

                btn_subtraction.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_green));

                btn_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
            }


        // The passed GoodsCartVo is changed in place before it is written, so the in-memory row
        // also takes the new quantity.
        if (buyCount >= 0)
        {
            // 最后更新数据(数量以及状态)
            goodsCartVo.setNums(String.valueOf(buyCount));
            
            // Rows with a spec are matched on id and spec so that other specs of the same product
            // keep their quantities.
            if(AbStrUtil.isEmpty(list.get(position).getSetmeal())){
            	// 最终更新一次
                try
                {
                    DataBaseHelper.getInstance().getDbUtilsInstance(context).update(goodsCartVo, WhereBuilder.b("id","=",list.get(position).getId()));
                }
                catch (DbException e)
                {
                    e.printStackTrace();
                }

            }else{
            	// 最终更新一次
                try
                {
                    DataBaseHelper.getInstance().getDbUtilsInstance(context).update(goodsCartVo, WhereBuilder.b("id","=",list.get(position).getId()).and("setmeal","=",list.get(position).getSetmeal()));
                }
                catch (DbException e)
                {
                    e.printStackTrace();
                }
            }
            
        }

        
        // A final quantity request of 0 removes the record, using the same id or id-and-spec match
        // as the delete dialog.
        if(buyNum == 0)
        {
        	if(!AbStrUtil.isEmpty(list.get(position).getSetmeal())){
        		//说明有规格 有规格的就要删除ID和规格一样的记录
				try
		        {
		            DataBaseHelper.getInstance().getDbUtilsInstance(context).delete(GoodsCartVo.class, WhereBuilder.b("id","=",list.get(position).getId()).and("setmeal","=",list.get(position).getSetmeal()));
		        }
				catch (DbException e)
		        {
		            e.printStackTrace();
					}
			}else{
				try
		        {
		            DataBaseHelper.getInstance().getDbUtilsInstance(context).delete(GoodsCartVo.class, WhereBuilder.b("id","=",list.get(position).getId()));
		        }
				catch (DbException e)
		        {
		            e.printStackTrace();
		        }
			}
	
			try
	        {
				list = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);
			}
	        catch (DbException e)
	        {
	
				e.printStackTrace();
			}
			
			// Redraws before the empty check so the list reflects the removed row.
			notifyDataSetChanged();
			
			if(null != list)
			{
				// With no records left, the list is swapped for the empty-cart layout and its
				// button is wired to the main screen.
				if(list.size() == 0)
				{
					pulltorefresh_fastdeliverybill.setVisibility(View.GONE);

                    ll_hasgood.setVisibility(View.GONE);

                    ll_donthasgood.setVisibility(View.VISIBLE);

                    btn_gotodeliverylist.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(context, FastDeliveryMainActivity.class);
							context.startActivity(intent);
							FastDeliveryBillActivity aty = (FastDeliveryBillActivity)context;
							aty.finish();
						}
					});

				}
			}
        }
       
        //更新List
        try
        {
			// Reload after the save so the recount below reads the stored quantities.
			list = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);
		}
        catch (DbException e)
        {

			e.printStackTrace();
		}


        // Recount over the reloaded rows, adding only ticked ones; list_checked is indexed by the
        // new list positions.
        cache = 0;

        price_cache = null;

        if (list != null && list.size() > 0)
        {
            for (int i = 0; i < list.size(); i++)
            {
				GoodsCartVo vo = list.get(i);
                if(list_checked[i]==true){
				if (1 == Integer.parseInt(vo.getLimit_status()))
                {
                    cache = cache + Integer.parseInt(vo.getNums());

                    if (price_cache == null)
                    {
                        price_cache = new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums()));
                    }
                    else
                    {
                        price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums())));
                    }
                }
                else
                {
                    cache = cache + Integer.parseInt(vo.getNums());

                    if (price_cache == null)
                    {
                        price_cache = new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums()));
                    }
                    else
                    {
                        price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums())));
                    }
                }
                  }
            }
        }

        TextView tx_price = (TextView) ll_settlement.findViewById(R.id.tx_price);

		// Same footer update as the other paths.
		if (cache > 0)
        {
            tx_allprice.setVisibility(View.VISIBLE);

            tx_price.setVisibility(View.VISIBLE);

            tx_allprice.setText("￥"+twoDecimalPlaces(price_cache.doubleValue()));

            btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);

            btn_settlement.setText("立即结算(" + cache + ")");

            btn_settlement.setClickable(true);

            btn_settlement.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
					request();
                }
            });
        }
        else
        {
            tx_allprice.setVisibility(View.VISIBLE);

            tx_price.setVisibility(View.VISIBLE);

            tx_allprice.setText("￥0.00");
                // In the zero branch, when the row just changed is ticked, the list is replaced by
                // the empty-cart layout.
                if(list_checked[position]==true){
                	pulltorefresh_fastdeliverybill.setVisibility(View.GONE);

                    ll_hasgood.setVisibility(View.GONE);

                    ll_donthasgood.setVisibility(View.VISIBLE);

                    btn_gotodeliverylist.setOnClickListener(new View.OnClickListener()
			
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(context, FastDeliveryMainActivity.class);
							context.startActivity(intent);
							FastDeliveryBillActivity aty = (FastDeliveryBillActivity)context;
							aty.finish();
						}
					});
                }
            // The button goes gray with a plain label and an inert listener.
            btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);

            btn_settlement.setText("立即结算");

            btn_settlement.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                }
            });

			
        }

    }
	

	/**
	 * 
	 * request <请求确认订单接口>
	 */
	public void request()
	{
		// The progress dialog stays up until the success or error listener dismisses it.
		showprocessdialog(context);

		VolleyRequestManager.cancelAll(this);

		StringBuffer sbf = new StringBuffer();

		// The endpoint is the shop host prefix from UrlConstants plus the confirm-order path and
		// query.
		sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append("/appInterface.php?m=order&s=confirm_order&version=3.0");

		// POSTs the JSON body built from the ticked rows; the response goes to getGoodsListener
		// and network failures go to the error listener.
		JsonObjectRequest requestTool = new JsonObjectRequest(Request.Method.POST, sbf.toString(), getGoodsParams(), getGoodsListener(), new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError volleyError)
			{
                // On failure the base class shows an error toast and the dialog is closed.
                showErrortoast(context);

				dismissdialog();

			}
		});

		// The request is queued through the base adapter.
		executeRequest(requestTool);
	}

	/**
	 * 
	 * getGoodsParams <获取参数>
	 */
	public JSONObject getGoodsParams()
	{

		// The body carries the user, the house number and the ticked products.
		JSONObjectUtil jsonObject = new JSONObjectUtil();

		try
		{

            jsonObject.put("action", "show"); // action

            // The user comes from the stored "registerMobile" value and houseNo from the stored
            // "roomCode" value.
            jsonObject.put("user", Tools.getValue("registerMobile")); // user

            jsonObject.put("from", "product"); // from

            jsonObject.put("houseNo", Tools.getValue("roomCode")); // houseNo

            // The productid key is set again below with the array of selected rows.
            jsonObject.put("productid", "show"); // productid

            JSONArray arr = new JSONArray();

            // Reloading here keeps the row indexes in step with list_checked for the loop below.
            list = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);

            for(int i = 0;i<list.size();i++){

            	// Only ticked rows with a quantity above zero are sent; each entry has pid, num
            	// and spec_id.
            	if(list_checked[i] == true){

            		GoodsCartVo vo = list.get(i);
            		
            		if(Integer.parseInt(vo.getNums()) > 0){

            			JSONObject obj = new JSONObject();

        	            obj.put("pid", vo.getId()); // pid

        	            obj.put("num", vo.getNums()); // num

        	            if(AbStrUtil.isEmpty(vo.getSetmeal())){

        	               // Rows without a spec send spec_id "0".
        	               obj.put("spec_id", "0"); // spec_id

        	            } else {

        	            	obj.put("spec_id", vo.getSetmeal()); // spec_id

        	            }

        	            arr.put(obj);

            		}

            	}

            }

            // The array replaces the earlier string value under productid.
            jsonObject.put("productid", arr);
			

            return jsonObject;

        }
        catch (Exception e)
        {
            e.printStackTrace();
		}
		// On any exception while building, the method returns null and that is passed to the
		// request as its body.
		return null;
	}

	/**
	 * getGoodsListener <success监听>
	 */
	private Response.Listener<JSONObject> getGoodsListener()
	{
		return new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject jsonobject)
			{
				// The dialog is dismissed first so it closes for every kind of response.
				dismissdialog();
				
				try
				{

					// A result of "0" opens order confirmation with the whole server response
					// passed on as a string.
					if (jsonobject.has("result") && ("0".equals(jsonobject.getString("result"))))
					{

						Intent intent = new Intent(context, FastDeliveryConfirmOrderActivity.class);

						JSONArray array = new JSONArray();


						list = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);

						for(GoodsCartVo vo : list)
		                {

							if(Integer.parseInt(vo.getNums()) > 0)
							{
								array.put(vo.getId());

							}

		                }
						
						// 传递确认订单数据
						intent.putExtra("fast_delivery_list", jsonobject.toString());
						
						// fromMode "cart" is the marker the confirmation screen receives for this
						// entry path.
						intent.putExtra("fromMode", "cart");
						
						context.startActivity(intent);

					}
					else if ("2".equals(jsonobject.optString("result")))
					{

						// A result of "2" shows the server message in the activity's dialog, only
						// when the context is FastDeliveryBillActivity.
						if (context instanceof FastDeliveryBillActivity)
						{
							((FastDeliveryBillActivity)context).showPropertyDialog("提示", jsonobject.getString("message"), false);
						}

					}
					else
					{

						// Any other result shows the server message as a toast; a missing
						// "message" throws and is caught below.
						Toast.makeText(context, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
		};
	}
}
