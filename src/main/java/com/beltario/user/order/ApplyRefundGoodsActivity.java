/*
 * Screen for applying to return goods and get a refund. It reads order or refund details from the
 * launching Intent, fills a reason popup from the reason map and shows the maximum refund text. It
 * lets the user attach images through a grid whose last cell is an add button while fewer than
 * three are attached. On confirm it checks the reason and amount, then POSTs a JSON body with
 * Volley built from extras, the details object, the images, the amount and the chosen reason key.
 * A result of "0" sets a result code and finishes. img_list is shared by the grid adapter, the
 * picker result, the item dialog and the request body, and index2 carries the tapped cell into the
 * dialog.
 */
package com.beltario.user.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoMultipleActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.order.Vo.OrderDetailVo;
import com.beltario.user.order.Vo.RefundDetailVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ButtonSingle;
import com.beltario.user.view.ScrollViewIncludeListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyRefundGoodsActivity extends UserVolleyBaseActivity implements
		OnClickListener {

	private ImageView backImg;
	private TextView returnReasonTv;
	private EditText descriptionsEdt;
	private RelativeLayout returnStatusRl;
	private TextView priceTv,prShowTv;
    private TextView okBtn;
    private PopupWindow pop;
    private ScrollViewIncludeListView gv;
    private MyAdapter ImgAdapter;
    /**
     * Static, so the value is shared by every instance of this screen. While true, tapping an
     * image removes it at once and the adapter shows delete icons; setIsShowImageDelete sets it.
     */
    private static boolean isShowImageDelete;
    public static final int REQUEST_ADD_PHOTO = 1;
	/**
	 * Reason labels in the same order as the popup rows, so a row position maps straight to its
	 * label.
	 */
	private ArrayList<String> arr;
    private Dialog dialog;
    private RefundDetailVo refundDetailVo; 
    private OrderDetailVo orderDetailVo;
    /**
     * Maps a reason key, which is sent to the server, to the label that is shown.
     */
    private Map<String,String> map;
    private String status;
    private String productTotalPrice,logisticsPrice;
    /**
     * Position of the last tapped grid cell; MyDialog's view and delete buttons read it.
     */
    private int index2 = 0;
    /**
     * str_chakan is written by the MyDialog constructor and shown on its view button.
     */
    String str_chakan = "",str_shanchu = "",str_quxiao = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_refund_goods);
		initView();
	}

	private void initView() {
		// Either extra may be absent, so both fields can be null.
		refundDetailVo = (RefundDetailVo) getIntent().getSerializableExtra("refundDetailVo");
		orderDetailVo = (OrderDetailVo) getIntent().getSerializableExtra("orderDetailVo");
		productTotalPrice = getIntent().getStringExtra("productTotalPrice");//产品总价
		logisticsPrice = getIntent().getStringExtra("logistics_price");//产品物流价格
		
		if ((OrderDetailVo) getIntent().getSerializableExtra("orderDetailVo")!=null) {
			map = orderDetailVo.getReturnOrderResonlist();	
		}
		// When both extras are present, the refund details' map wins because it is assigned
		// second.
		if ((RefundDetailVo) getIntent().getSerializableExtra("refundDetailVo")!=null) {
			map = refundDetailVo.getReturnOrderResonlist();
		}
		
		status = getIntent().getStringExtra("status");
		
		backImg = (ImageView) findViewById(R.id.img_back);
		backImg.setOnClickListener(this);
		
		returnReasonTv = (TextView) findViewById(R.id.tv_return_reason);
		descriptionsEdt = (EditText) findViewById(R.id.edt_descriptions);
		returnStatusRl = (RelativeLayout) findViewById(R.id.rl_return_status);
		returnStatusRl.setOnClickListener(this);
		priceTv = (EditText) findViewById(R.id.tv_price);
        prShowTv = (TextView) findViewById(R.id.tv_price_show);
 
		// The next block runs after this one and tests the same product total, so whenever the
		// total is set, its text is what stays on screen.
		if (!AbStrUtil.isEmpty(productTotalPrice) && orderDetailVo!= null && !AbStrUtil.isEmpty(orderDetailVo.getLogisticsPrice().toString())) {
         prShowTv.setText((getResources().getString(R.string.max_refund)) + productTotalPrice + getResources().getString(R.string.yuan_postage_delivery) + orderDetailVo.getLogisticsPrice() + getResources().getString(R.string.yuan));
		}else if (!AbStrUtil.isEmpty(productTotalPrice)) {
		 prShowTv.setText((getResources().getString(R.string.max_refund)) + productTotalPrice + getResources().getString(R.string.yuan));		
		}
		
		// With total "100" and logistics_price "8", the text is max_refund + "100" +
		// yuan_postage_delivery + "8" + yuan.
		if (!AbStrUtil.isEmpty(productTotalPrice) && !AbStrUtil.isEmpty(logisticsPrice)) {
	         prShowTv.setText((getResources().getString(R.string.max_refund)) + productTotalPrice + getResources().getString(R.string.yuan_postage_delivery) + logisticsPrice + getResources().getString(R.string.yuan));
		}else if (!AbStrUtil.isEmpty(productTotalPrice)) {
		 prShowTv.setText((getResources().getString(R.string.max_refund)) + productTotalPrice + getResources().getString(R.string.yuan));		
		}
	
		okBtn = (TextView) findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(this);
		
        gv = (ScrollViewIncludeListView)findViewById(R.id.gv_img);
        ImgAdapter = new MyAdapter(this);
        gv.setAdapter(ImgAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index2 = position;
                // Count is images plus one while there are fewer than three. With two images the
                // count is 3, so position 2 is the add cell. With three images the count is 3 and
                // img_list.size() < 3 fails, so every cell is treated as an image.
                int imgsize = ImgAdapter.getCount(); 
                
                /**
                 *<p>判断是否是拍照：规则，如果当前图片个数小于3
                 *并且点击的item位置不大于2 
                 *并且点击条目刚好是最后一条，即点击增加按钮</p>
                 */
                if ((img_list.size() < 3) && (position <= 2) && (position + 1 == imgsize)) {
                    tokephote();
                    isShowImageDelete = false;
                } else {
                    // Delete mode removes the tapped image directly and leaves delete mode after
                    // that single removal.
                    if (isShowImageDelete) {
                        img_list.remove(position);
                        isShowImageDelete = false;
                        ImgAdapter.notifyDataSetChanged();
                    } else {
                        // Otherwise a dialog opens to view or delete the image at index2.
                        dialog = new MyDialog(ApplyRefundGoodsActivity.this, R.style.SelectDialog,getResources().getString(R.string.view_big_img));
                        dialog.show();
                    }
                }
            }

        });
        
        
 	   View orderView = LayoutInflater.from(this).inflate(
				R.layout.activity_single_line_listview, null);
		// Setting a background drawable together with outside-touchable is what lets a tap outside
		// dismiss a PopupWindow on older Android releases.
		pop = new PopupWindow(orderView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.update();
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
		// Both calls need map, which is assigned above. showEditText also refreshes ImgAdapter,
		// which must already exist.
		initArrayAdapter(orderView);
		showEditText();
	}
     
    
    private void showEditText(){
		
		   // Prefills only when refund details were passed and change_request is not false; a
		   // missing extra counts as true. A reason key that is not in the map falls back to the
		   // product quality label.
		   if (getIntent().getBooleanExtra("change_request",true) && (RefundDetailVo) getIntent().getSerializableExtra("refundDetailVo")!=null) {
			   
			if (map.containsKey(refundDetailVo.getReturnOrderReason())) {
				returnReasonTv.setText(map.get(refundDetailVo.getReturnOrderReason()));
			}else {
				returnReasonTv.setText(getResources().getString(R.string.product_quality_has_a_problem));
			}
			
				if (refundDetailVo != null) {
				   descriptionsEdt.setText(refundDetailVo.getRefundReason().toString());
			}
			    // Replaces img_list with the saved refund pictures, so the grid and the request
			    // use them and new picks are appended to them.
			    img_list  = refundDetailVo.getRefundPic();
			    ImgAdapter.notifyDataSetChanged();
			}
    }
	 
	 
	private void initArrayAdapter(View orderView) {
		ListView listview = (ListView) orderView
				.findViewById(R.id.lv_show_return_status);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.tv_single_line);
		// Rows follow the map's iteration order, and arr mirrors them. A null or empty map leaves
		// the list without an adapter.
		if (map != null && map.size() > 0) {
			arr = new ArrayList<String>();
			Set<String> keys = map.keySet();
			if (keys != null) {
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					Object key = iterator.next();
					Object value = map.get(key);
					adapter.add(value.toString());
					arr.add(value.toString());
				}
			}
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row position indexes arr, which was filled in the same order as the
					// adapter.
					returnReasonTv.setText(arr.get(position).toString());
					pop.dismiss();
				}
			});
		}

	}
    /**
     * Passes the current image count under both "type" and "size".
     */
    public void tokephote() {
        Intent takePictureIntent = new Intent(this, PhotoMultipleActivity.class);
        takePictureIntent.putExtra("type", img_list.size());
        takePictureIntent.putExtra("size", img_list.size());
        startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code is accepted as long as data is non-null. Returned paths are appended,
        // and null entries are skipped.
        if (requestCode == REQUEST_ADD_PHOTO && data != null) {
            @SuppressWarnings("unchecked")
            List<String> mSamllPathList = (List<String>) data.getExtras().getSerializable("samllPath");
            for (int i = 0; i < mSamllPathList.size(); i++) {
                String url = mSamllPathList.get(i);
                if(url != null){
                    img_list.add(url);
                }
            }
            ImgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the grid so the delete icons follow the new flag.
     */
    public void setIsShowImageDelete(boolean isShowImageDelete) {
        ApplyRefundGoodsActivity.isShowImageDelete = isShowImageDelete;
        ImgAdapter.notifyDataSetChanged();
    }		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.rl_return_status:
			// Toggles the reason popup, shown horizontally centered with offsets x 0 and y -10.
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAtLocation(
						(View) findViewById(R.id.tv_return_reason),
						Gravity.CENTER_HORIZONTAL, 0, -10);
			}
			break;
		case R.id.btn_ok:
			// Checks run in order and the first failure shows a toast and stops. For example, with
			// total "100" an input of "abc" asks for an amount, and "120.5" reports the 100 limit.
			// If the total does not parse, the limit check is skipped.
			if (!ButtonSingle.isFastDoubleClick()) {
				if (getResources().getString(R.string.please_select_a_return_reason).equals(returnReasonTv.getText())) {
					ToastUtils.showToast(mContext,getResources().getString(R.string.please_select_a_return_reason));
					break;
				} else if (AbStrUtil.isEmpty(priceTv.getText().toString())) {
					ToastUtils.showToast(mContext,getResources().getString(R.string.please_enter_a_refund_amount));
					break;
				} else if (parseAmount(priceTv.getText().toString()) == null) {
					ToastUtils.showToast(mContext,getResources().getString(R.string.please_enter_a_refund_amount));
					break;
				} else if (parseAmount(productTotalPrice) != null && parseAmount(priceTv.getText().toString()) > parseAmount(productTotalPrice)) {
					ToastUtils.showToast(mContext,getResources().getString(R.string.the_refund_amount_up_to) + productTotalPrice + getResources().getString(R.string.yuan));
					break;
				}
			 else {
				RequestServer();
			    }
			
	    }
			break;

        default:
            break;
		}
	}

	/**
	 * Returns null instead of throwing for null or non-numeric text. Double.valueOf accepts inputs
	 * such as "12.50" and trims surrounding whitespace.
	 */
	private static Double parseAmount(String s) {
		if (s == null) {
			return null;
		}
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void RequestServer() {
		// Built as host, ":", port, then the fixed path with its module and action query.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=order&s=all_apply&version=3.0");
		// The body is built synchronously from the current views before the request is queued.
		executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),getOrderListInfo(), responseOrderListener(), errorListener()));
	}

	/**
	 * @Title: getOrderListInfo
	 * @Description:获取请求服务器参数
	 */ 
	private JSONObject getOrderListInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("act", getIntent().getStringExtra("act"));
			jsonObject.put("user", Tools.getValue("registerMobile"));
			jsonObject.put("pro_id", getIntent().getStringExtra("pro_id"));
			jsonObject.put("apply_type", "2");
			
			// This may be overwritten below by the refund details' own id.
			if (!AbStrUtil.isEmpty(getIntent().getStringExtra("refund_id"))) {
				jsonObject.put("refund_id", getIntent().getStringExtra("refund_id"));
			}
		  
		    // Order details take priority over refund details for the order and seller ids.
		    if (orderDetailVo != null && orderDetailVo!= null) {
		    	jsonObject.put("order_id", orderDetailVo.getOrderId());
		        jsonObject.put("seller_id", orderDetailVo.getSellerId());
		    }else if (refundDetailVo != null && refundDetailVo!= null) {
		    	jsonObject.put("order_id", refundDetailVo.getOrderId());
		        jsonObject.put("seller_id", refundDetailVo.getSellerId());
		        jsonObject.put("refund_id", refundDetailVo.getRefundId());
			}
			
			// Images keep their grid order. An empty array is still sent when none are attached.
			JSONArray arr_cache = new JSONArray();
			if (img_list.size() >= 1) {
				for (int i = 0; i < img_list.size(); i++) {
					arr_cache.put(i, img_list.get(i));
				}
			}
			
			jsonObject.put("pic", arr_cache); 	
			
			jsonObject.put("refund_price", priceTv.getText().toString());
	
			// Reverse lookup from the shown label to its key. If no label matches, no key is put.
			// If several keys share a label, the last one in iteration order wins.
			for (String key : map.keySet()) {
				if (returnReasonTv.getText().toString().equals(map.get(key))) {
					jsonObject.put("return_order_reason", key);// 退货原因
				}
			}	
			jsonObject.put("reason", descriptionsEdt.getText().toString());// 描述
			jsonObject.put("goods_status", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected ErrorListener errorListener() {

		// On network failure, shows the error toast and closes the loading dialog provided by the
		// base class.
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				    showErrortoast();
					dismissdialog();
			}
		};
	}

	private Listener<JSONObject> responseOrderListener() {

		return new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------申请退货退款------"+jsonobject);
				
		        // Success means result is exactly the string "0", and the server message is
		        // toasted in both cases. On success the click listener is removed before finish so
		        // the confirm button cannot resubmit.
		        if (jsonobject.has("result") && "0".equals(jsonobject.optString("result")) ) {
		        	  ToastUtils.showToast(mContext, jsonobject.optString("message"));
		        	  setResult(REFUND_RETURN);
		        	  okBtn.setOnClickListener(null);
		        	  finish();
				}else {
					  ToastUtils.showToast(mContext, jsonobject.optString("message"));
					}
			}
		};
	}
	
	/**
	 * Result code handed back to the caller on success.
	 */
	private static final int REFUND_RETURN = 0X168;
	/**
	 * Image paths or URLs in display order; read and changed by the adapter, the picker result,
	 * the click handler and the dialog.
	 */
	private List<String> img_list = new ArrayList<String>();
	
	/**
	 * Grid adapter over img_list that adds one trailing add cell.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// For example, 0 images give 1 cell, 2 images give 3 cells and 3 images give 3 cells.
			return img_list.size()<3?img_list.size()+1:img_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on each call, so every cell starts from the layout's
			// default add-button look.
			convertView = inflater.inflate(R.layout.item_imgview, null);
            ImageView img_pic = (ImageView)convertView.findViewById(R.id.img_pic);
            LinearLayout ly = (LinearLayout)convertView.findViewById(R.id.layout);
            LinearLayout ll_picparent =(LinearLayout)convertView.findViewById(R.id.ll_picparent);
            ImageView delete = (ImageView)convertView.findViewById(R.id.img_delete);
			// An image cell hides the add placeholder and shows the picture. The trailing cell
			// keeps the layout default.
			if(img_list.size()>=1){
				if(position<=img_list.size()-1){
					ll_picparent.setVisibility(View.GONE);
					img_pic.setVisibility(View.VISIBLE);
					PictureHelper.showPictureWithSquare(img_pic, img_list.get(position));
					delete.setVisibility(isShowImageDelete ? View.VISIBLE : View.GONE);
				}else if(position==3){
					ly.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
	} 
	
	/**
	 * Action dialog for the tapped image: view large, delete or cancel.
	 */
	public class MyDialog extends Dialog {
		TextView btn_show,btn_cancle,btn_delet;

		public MyDialog(Context context, int theme,String str_show) {
		super(context, theme);
		// Writes the label into the outer field that onCreate reads for the view button.
		ApplyRefundGoodsActivity.this.str_chakan = str_show;
		
	   }

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, because Android rejects window features requested
			// after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_sugesstion);
			
			btn_show = (TextView) findViewById(R.id.show);
			btn_show.setText(str_chakan);
			btn_show.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        // Sends every image as the URL array and the one at index2 as the image to
			        // show first.
			        Intent it=new Intent(ApplyRefundGoodsActivity.this, ShowNetWorkImageActivity.class);
			        String[] strings = new String[img_list.size()];
			        int j=img_list.size();
			        for (int i = 0; i < j; i++) {
			            strings[i] = img_list.get(i);
			        }
			        //一个url数组
			        it.putExtra("urls", strings);
			        //当前显示的图片地址
			        it.putExtra("nowImage", img_list.get(index2));
			        // Dismisses through the outer dialog field, which holds this instance because
			        // it was assigned right after construction.
			        dialog.dismiss();
			        startActivity(it);
				}
			});
			btn_delet = (TextView) findViewById(R.id.delet);
			btn_delet.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the image at index2, the cell that opened this dialog.
					img_list.remove(index2);
					ImgAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			btn_delet.setText(getResources().getString(R.string.delete));
			btn_cancle = (TextView) findViewById(R.id.cancle);
			btn_cancle.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

		}

	}

}
