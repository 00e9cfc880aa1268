/*
 * Shows the fast-delivery shopping cart, which is kept in a local database table of GoodsCartVo
 * rows, and checks it against the shop server. On every resume it first draws the list from the
 * stored rows, then posts the cart's product and set-meal ids to the cart_list endpoint. From the
 * reply, each stored row is either refreshed (name, price, stock, quantity clamped to stock) or
 * deleted, and then the screen is rebuilt from the database. goodsCartList holds the rows the
 * request was built from, and the response handler works on those same objects, so it must be
 * filled before getGoodsCartListData runs.
 */
package com.beltario.user.fastdelivery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.fastdelivery.adapter.FastDeliveryBillAdapter;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyRequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastDeliveryBillActivity extends UserVolleyBaseActivity{
	private ImageView img_back;
	private ListView pulltorefresh_fastdeliverybill;
	
	private LinearLayout ll_settlement;
	
	/**
	 * Created only when refreshAllUI finds rows; the select-all click listener forwards to it, so
	 * that listener is registered only after it exists.
	 */
	private FastDeliveryBillAdapter myadapter;//关于此页面的适配器
	/**
	 * Rows read by refreshAllUI and handed to the adapter; a failed read leaves the previous
	 * value, which is null on first use.
	 */
	private List<GoodsCartVo> list;//商品列表
	
	public int page = 1;//当前第几页
	public int totalpage = 0;//一共几页
	public boolean isFirst=true;//是否第一次进入这个activity
	/**
	 * Checked whenever refreshAllUI shows items, because every item starts selected; its clicks
	 * push the new state into the adapter.
	 */
	private CheckBox check_shopcart; // 全选按钮
	/**
	 * Rows read at the start of loadGoodsCartList; both the request body and the reconciliation in
	 * saveGoodsCartVo iterate these same objects.
	 */
	private List<GoodsCartVo> goodsCartList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fastdeliverybill);
		
		pulltorefresh_fastdeliverybill = (ListView)findViewById(R.id.pulltorefresh_fastdeliverybill);
		// The two true flags pause image loading while the list scrolls and while it flings, so
		// rows don't fetch images mid-scroll.
		pulltorefresh_fastdeliverybill.setOnScrollListener(new PauseOnScrollListener(PictureHelper.getImageLoader(),true,true));
		
		ll_settlement = (LinearLayout)findViewById(R.id.ll_settlement);
		check_shopcart = (CheckBox)findViewById(R.id.check_shopcart);
		
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exitActivity();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops images held in memory once the screen is gone.
		PictureHelper.clearMemoryCache();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		final Button btn_settlement = (Button)findViewById(R.id.btn_settlement);
		final TextView tx_allprice = (TextView)findViewById(R.id.tx_allprice);
		
			// Settlement state is reset to unchecked and zero before the list is rebuilt, so
			// totals from the previous visit don't remain on screen.
			check_shopcart.setChecked(false);
			
			btn_settlement.setClickable(false);
			btn_settlement.setText("结算");
			tx_allprice.setText("￥0.00");
			// Local rows are shown at once; loadGoodsCartList(true) then reconciles them with the
			// server and may show a toast for expired items.
			refreshAllUI();
			loadGoodsCartList(true);

	}
	/**
	 * 根据本地存储信息来刷新界面
	 */
	public void refreshAllUI(){
		
		try {
			// On a DbException the old value of list is kept, which is why the check below also
			// covers null.
			list = DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(GoodsCartVo.class);
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		final LinearLayout ll_hasgood = (LinearLayout)findViewById(R.id.ll_hasgood);
		final LinearLayout ll_donthasgood= (LinearLayout)findViewById(R.id.ll_donthasgood);
		final Button btn_gotodeliverylist = (Button)findViewById(R.id.btn_gotodeliverylist);
		
		// Empty cart: the list and the item panel are hidden and the empty panel offers a way back
		// to shopping.
		if(list==null||list.size()==0){
			//如果一件商品都没有
			pulltorefresh_fastdeliverybill.setVisibility(View.GONE);
			
			ll_hasgood.setVisibility(View.GONE);
			ll_donthasgood.setVisibility(View.VISIBLE);
			
			btn_gotodeliverylist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A stored value of "1" picks the splash screen; any other value, including a
					// missing one, goes to the main screen. finish() removes the cart from the
					// back stack either way.
					if("1".equals(Tools.getValue("fastDeliveryType"))){
						Intent intent = new Intent(mContext,FastDeliverySplashActivity.class);// 定义intent
						startActivity(intent);
						finish();
					}else {
						Intent intent = new Intent(mContext,FastDeliveryMainActivity.class);// 定义intent
						startActivity(intent);
						finish();
					}
				}
			});
		}else{
			//有商品
			//初始化适配器
			myadapter = new FastDeliveryBillAdapter(mContext,list,ll_settlement,ll_hasgood,ll_donthasgood,btn_gotodeliverylist,pulltorefresh_fastdeliverybill,check_shopcart);
			// A new adapter is built on each refresh with everything selected, and the checkbox is
			// set to match.
			myadapter.setAllCheck(true);
			check_shopcart.setChecked(true);
			pulltorefresh_fastdeliverybill.setAdapter(myadapter);
			check_shopcart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// isChecked() already returns the toggled state at click time, so the adapter
					// receives the state the user just chose.
					myadapter.setAllCheck(check_shopcart.isChecked());
				}
			});
		}
	}
    /**
     * Built lazily on the first call and reused; later calls only replace texts, listeners and the
     * confirm tag.
     */
    Dialog propertyDialog;
    public void showPropertyDialog(String title, String content, boolean showPay) {
        if (propertyDialog == null) {

            // Dialog width in pixels: the first value from getDeviceWH minus 80dp. For example, a
            // first value of 1080 at density 3 gives 1080 − 240 = 840.
            int h = AbViewUtil.getDeviceWH(this)[0] - AbViewUtil.dip2px(this, 80);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_meg_confirm, null);
            propertyDialog = new Dialog(this, R.style.loading_dialog);
            propertyDialog.setCancelable(true);
            propertyDialog.setCanceledOnTouchOutside(false);
            ViewGroup.LayoutParams layoutParam = view.getLayoutParams();

            // A view inflated with a null parent usually has no layout params; when present they
            // get width h, but they are then replaced below whenever the root is a ViewGroup.
            if (null != layoutParam) {

                layoutParam.width = h;
            }
            // The replacement params match the root's layout type, with width h and full height; a
            // root that is not a ViewGroup keeps what getLayoutParams returned.
            if (view instanceof LinearLayout) {
                layoutParam = new LinearLayout.LayoutParams(h, ViewGroup.LayoutParams.FILL_PARENT);
            } else if (view instanceof RelativeLayout) {
                layoutParam = new RelativeLayout.LayoutParams(h, ViewGroup.LayoutParams.FILL_PARENT);
            } else if (view instanceof TableLayout) {
                layoutParam = new TableLayout.LayoutParams(h, ViewGroup.LayoutParams.FILL_PARENT);
            } else if (view instanceof ViewGroup) {
                layoutParam = new ViewGroup.LayoutParams(h, ViewGroup.LayoutParams.FILL_PARENT);
            }
            propertyDialog.setContentView(view, layoutParam);
        }
        TextView tv_msg_title = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);
        TextView tv_msg_content = (TextView) propertyDialog.findViewById(R.id.tv_msg_content);

        Button btn_msg_cancel = (Button) propertyDialog.findViewById(R.id.btn_msg_cancel);

        tv_msg_title.setText(title);
        tv_msg_content.setText(content);

        Button btn_msg_confirm = (Button) propertyDialog.findViewById(R.id.btn_msg_confirm);

        tv_msg_title.setText(title);
        tv_msg_content.setText(content);
        btn_msg_cancel.setOnClickListener(clickListener);
        btn_msg_confirm.setOnClickListener(clickListener);

        // The showPay flag is stored on the confirm button as its tag; clickListener does not read
        // it.
        btn_msg_confirm.setTag(showPay);
        // Calling again while the dialog is visible only updates its contents.
        if (!propertyDialog.isShowing()) {
            propertyDialog.show();
        }
    }

    public void closePropertyDialog() {
        if (propertyDialog != null && propertyDialog.isShowing()) {
            propertyDialog.dismiss();
        }
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Confirm reloads the cart without the expiry toast; cancel only closes the dialog.
            switch (arg0.getId()) {
            case R.id.btn_msg_confirm:
                closePropertyDialog();
                loadGoodsCartList(false);
                break;
            case R.id.btn_msg_cancel:
                closePropertyDialog();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Cancels pending requests tagged with this activity, so an earlier reply cannot reconcile
     * against a replaced snapshot. An empty or unreadable cart sends no request, and the screen
     * keeps the state refreshAllUI drew.
     */
    public void loadGoodsCartList(boolean isShowMeg){
    	 try {
			goodsCartList = DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(GoodsCartVo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
        VolleyRequestManager.cancelAll(this);
        StringBuffer sbf = new StringBuffer();
    	sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append("/appInterface.php?m=product&s=cart_list&version=3.0");
    	if(goodsCartList != null && goodsCartList.size() > 0){
    		JsonObjectRequest request = new JsonObjectRequest(Method.POST, sbf.toString(), getGoodsCartListData(),getGoodsCartListListener(isShowMeg), errorListener());
            executeRequest(request);
    	}
       
    }
    /**
     * Body has the form {action, phone, proList:[{pid, setmeal:[...]}]}. For example, rows
     * (A,"s1"), (A,"s2") and (B,"") give [{pid:A, setmeal:[s1,s2]}, {pid:B}]. Entry order follows
     * HashMap iteration, not cart order. Any exception returns null.
     */
    public JSONObject getGoodsCartListData() {
    	JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("action", "cartlist");
            jsonObject.put("phone", Tools.getValue("registerMobile"));
            //把购物车中商品的id和版本型号相同的放在一个数组中
            Map<String,JSONArray> proMap = new HashMap<String, JSONArray>();
            JSONArray proList = new JSONArray();
            for(int i = 0 ; i < goodsCartList.size() ; i++){
            	GoodsCartVo cartVo = goodsCartList.get(i);
            	if(proMap.containsKey(cartVo.getId())){
            		JSONArray specArray = proMap.get(cartVo.getId());
            		// Only a product's first row has its empty set meal skipped; later rows with
            		// the same id append their set meal whatever its value.
            		specArray.put(cartVo.getSetmeal());
            		proMap.put(cartVo.getId(), specArray);
            	}else{
            		JSONArray specArray = new JSONArray();
            		if(!AbStrUtil.isEmpty(cartVo.getSetmeal())){
            			specArray.put(cartVo.getSetmeal());
            		}
            		proMap.put(cartVo.getId(), specArray);
            	}
            }
            Set<String> set = proMap.keySet();
            for (Object key : set) {
                JSONObject goodsSpec = new JSONObject();
                goodsSpec.put("pid", key);
                // A product with no collected set meals is sent without a setmeal key.
                if(proMap.get(key) != null && proMap.get(key).length() >0){
                	goodsSpec.put("setmeal", proMap.get(key));
                }
                proList.put(goodsSpec);
            }
            jsonObject.put("proList", proList);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private Response.Listener<JSONObject> getGoodsCartListListener(final boolean isShowMeg){
        return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				// A result of "0" means the cart data came back; any other value shows the
				// server's message and leaves the local rows untouched.
				if("0".equals(jsonobject.optString("result"))){
					saveGoodsCartVo(jsonobject,isShowMeg);
				}else{
					ToastUtils.showToast(mContext, jsonobject.optString("message"));
				}
			}
			
		};
    	
    }
    
    /**
     * With a set meal, the row is matched by id plus set meal; without one it is matched by id
     * alone, which covers every row with that id.
     */
    public void updateGoodsCartVo(GoodsCartVo cartVo) throws DbException{
    	if(!AbStrUtil.isEmpty(cartVo.getSetmeal())){
    		DataBaseHelper.getInstance().getDbUtilsInstance(mContext).update(cartVo, WhereBuilder.b("id","=",cartVo.getId()).and("setmeal","=",cartVo.getSetmeal()));
    	}else {
    		DataBaseHelper.getInstance().getDbUtilsInstance(mContext).update(cartVo, WhereBuilder.b("id","=",cartVo.getId()));
		}
    }
    /**
     * Uses the same matching rule as updateGoodsCartVo, so a row with an empty set meal deletes
     * every row sharing its id.
     */
    public void deleteGoodsCartVo(GoodsCartVo cartVo) throws DbException{
    	if(!AbStrUtil.isEmpty(cartVo.getSetmeal())){
    		DataBaseHelper.getInstance().getDbUtilsInstance(mContext).delete(GoodsCartVo.class, WhereBuilder.b("id","=",cartVo.getId()).and("setmeal", "=", cartVo.getSetmeal()));
    	}else {
    		DataBaseHelper.getInstance().getDbUtilsInstance(mContext).delete(GoodsCartVo.class, WhereBuilder.b("id","=",cartVo.getId()));
		}
    }
    /**
     * 保存购物车信息到本地
     * @param result
     * @param isShowMeg 如果商品失效，是否弹框显示
     */
    public void saveGoodsCartVo(JSONObject result,boolean isShowMeg) {
        // Each snapshot row is either updated or deleted, and with isShowMeg the toast appears
        // once per invalid row. An exception stops the loop part-way, but refreshAllUI still runs
        // so the screen reflects whatever was written.
        try {
            JSONObject goodsList = result.optJSONObject("list");
            if(goodsCartList != null && goodsCartList.size() > 0){
            	for(int i = 0; i < goodsCartList.size(); i++){
                	GoodsCartVo goodsDetail = goodsCartList.get(i);
                	GoodsCartVo cartVo = getNewworkGoodsCartVo(goodsList,goodsDetail);
                    if(cartVo != null){
                    	//能正常使用
                    	updateGoodsCartVo(goodsDetail);
                    }else{
                    	//不能用
                    	if(isShowMeg){
                    		ToastUtils.showToast(mContext, "您加入购物车的商品有部分已失效！");
        				}
                    	deleteGoodsCartVo(goodsDetail);
                    }
                }
            }
           
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        refreshAllUI();
    }
    
    /**
     * Fills goodsDetail in place from the server entry keyed by its id and returns it, or returns
     * null when the item should be dropped. That happens for an empty reply, a missing product or
     * mismatched id, or a set meal that is absent from the spec list or whose status is not "1".
     */
    public GoodsCartVo getNewworkGoodsCartVo(JSONObject goodsList,GoodsCartVo goodsDetail){
    	if(goodsList == null || goodsList.length() == 0){
    		return null;
    	}
    	JSONObject goodsObj = goodsList.optJSONObject(goodsDetail.getId());
        if(goodsObj == null || goodsObj.optString("id") == null || !goodsObj.optString("id").equals(goodsDetail.getId())){
        	return null;
        }
        JSONObject jsonObject;
        // isNull is true for a missing key and for JSON null; both fall back to an empty object,
        // which leads to the product-level branch below.
        if(!goodsObj.isNull("single_stock")){
        	 jsonObject = goodsObj.optJSONObject("single_stock");
		}else {
			 jsonObject = new JSONObject();
		}
       
        JSONObject paecList = jsonObject.optJSONObject("list");
        if(paecList != null && paecList.length()>0){
        	JSONObject specJson = paecList.optJSONObject(goodsDetail.getSetmeal());
        	if(specJson != null && specJson.optString("id").equals(goodsDetail.getSetmeal()) && "1".equals(specJson.optString("status"))){
        		
        		goodsDetail.setId(goodsObj.optString("id"));
        		goodsDetail.setName(goodsObj.optString("name"));
        		goodsDetail.setLimit_num(goodsObj.optString("limit_num"));
        		goodsDetail.setLimit_status(goodsObj.optString("limit_status"));
        		goodsDetail.setLimit_price(goodsObj.optString("limit_price"));
        		goodsDetail.setSetmeal(specJson.optString("id"));
        		goodsDetail.setSetmealName(specJson.optString("setmeal"));
        		goodsDetail.setPrice(specJson.optString("price"));
        		goodsDetail.setStock(specJson.optString("stock"));
        		goodsDetail.setUpdateTime(goodsObj.optString("uptime"));
        		// Quantity is clamped to stock: nums "5" with stock "3" becomes "3". Non-numeric
        		// values throw NumberFormatException, which is caught in saveGoodsCartVo.
        		if(Integer.parseInt(goodsDetail.getNums()) > Integer.parseInt(specJson.optString("stock"))){
        			goodsDetail.setNums(specJson.optString("stock"));
        		}
        	}else {
        		return null;
        	}
        }else {
        	goodsDetail.setId(goodsObj.optString("id"));
    		goodsDetail.setName(goodsObj.optString("name"));
    		goodsDetail.setLimit_num(goodsObj.optString("limit_num"));
    		goodsDetail.setLimit_status(goodsObj.optString("limit_status"));
    		goodsDetail.setLimit_price(goodsObj.optString("limit_price"));
    		// The set meal is cleared here, so the update that follows in saveGoodsCartVo matches
    		// rows by id only.
    		goodsDetail.setSetmeal("");
    		goodsDetail.setSetmealName("");
    		goodsDetail.setUpdateTime(goodsObj.optString("uptime"));
    		goodsDetail.setPrice(goodsObj.optString("price"));
    		goodsDetail.setStock(goodsObj.optString("stock"));
    		if(Integer.parseInt(goodsDetail.getNums()) > Integer.parseInt(goodsObj.optString("stock"))){
    			goodsDetail.setNums(goodsObj.optString("stock"));
    		}
		}
        return goodsDetail;
    }
}
