/*
 * Shows one refund request loaded from the shop server and lets the buyer act on it according to
 * its status. onResume calls RequestServer, which posts the stored user mobile with order_id and
 * refund_id from the launching Intent. A reply with result "0" is parsed into the shared
 * refundDetailVo field and passed to initRefundDetailUI, which picks one status-specific layout
 * method and then fills the common fields through initReturnProtocolInformation. The buttons those
 * methods wire either open edit or logistics screens or post cancel, customer-service or pickup
 * actions. Each successful action calls RequestServer again so the screen is redrawn from fresh
 * data.
 */
package com.beltario.user.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.order.Vo.RefundDetailVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AnalysisOrderUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ScrollViewIncludeListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's own onClick handles only the back image; every other button gets an anonymous
 * listener from the status method that last rendered, and views keep whatever text, visibility,
 * background and listener an earlier render gave them unless a later render overwrites them.
 */
public class RefundDetailActivity extends UserVolleyBaseActivity implements OnClickListener{
	private TextView cancelRequestTv,autoCompleteTv,refundIdTv,createTimeTv,returnTypeTv,returnMoneyTv
	,returnReasonTv;
	private ImageView backImg;
	private LinearLayout statusStyleLl,logisticsStyleLl,goodsStyleLl,addressStyleLl,applyStyleLl;
	private TextView applyserviceTv,logisticsInformationTv,doorTakeTv,cancelApplyTv;private TextView payMoneyTv;
	private TextView statusTv,orderIdTv,sellerNameTv,sellerPhoneTv,sellerAddressTv,sellerTimeTv;
	private TextView logisticsNameTv,logisticsNoTv,logisticsTimeTv;
	private TextView choiceEvaluate1,cancelRequest1,titleTv;
	private TextView retakeGoodsTv,autoFinishAgreeTv;private TextView choiceEvaluateTv,returnStatusTv;
	/**
	 * ImgAdapter is replaced with a new instance on every render, so it always reflects the
	 * picture list of the most recently loaded refundDetailVo.
	 */
	private LinearLayout payInfomationLl,LogisticsInfoLl,logisticsNoLl,choiceEvaluateLl,choiceNextLl
	;private MyAdapter ImgAdapter;
	private ScrollViewIncludeListView gv;private ImageView pictureImg;
	/**
	 * Assigned in responseOrderListener before any rendering; applyForRefunds, getCancelInfo,
	 * getCustomeInfo and MyAdapter read this field directly, so it must be loaded before any of
	 * their buttons can be used or before the adapter is built.
	 */
	private  RefundDetailVo refundDetailVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_detail);
		// Only binds views here; no data is shown until the first detail response arrives after
		// onResume.
		initView();
	}

	//初始化控件
	private void initView() {

		//返回
		backImg = (ImageView)findViewById(R.id.img_back);
		// The back button is the only listener attached at creation time, because the other
		// buttons change meaning with the refund status.
		backImg.setOnClickListener(this);
		
		//标题
		titleTv = (TextView)findViewById(R.id.tv_Title);

	    //自动完成提示
		autoCompleteTv = (TextView)findViewById(R.id.tv_auto_complete);

		//退款编号
		refundIdTv = (TextView)findViewById(R.id.tv_refund_id);

		//申请时间
		createTimeTv = (TextView)findViewById(R.id.tv_create_time);

		//退款类型
		returnTypeTv = (TextView)findViewById(R.id.tv_return_type);
	
		//退款状态
	    returnStatusTv = (TextView)findViewById(R.id.tv_return_status);

		//退款金额
		returnMoneyTv = (TextView)findViewById(R.id.tv_return_money);

		//退款理由
		returnReasonTv = (TextView)findViewById(R.id.tv_return_reason);

		//图片
		pictureImg = (ImageView)findViewById(R.id.img_pic);

		//选择评价
		choiceEvaluateTv = (TextView)findViewById(R.id.tv_choice_evaluate);
		
		//取消申请
		cancelRequestTv = (TextView)findViewById(R.id.tv_cancel_request);
		
		//退款状态列表
		statusStyleLl = (LinearLayout)findViewById(R.id.ll_status_style);

		//退货地址列表
		addressStyleLl = (LinearLayout)findViewById(R.id.ll_address_style);

		//退款申请列表
		applyStyleLl = (LinearLayout)findViewById(R.id.ll_apply_style);

		//自动完成、同意退款
		autoFinishAgreeTv = (TextView)findViewById(R.id.tv_auto_finish_agree);

		//取消申请
		cancelApplyTv = (TextView)findViewById(R.id.tv_cancel_apply);
		
		goodsStyleLl = (LinearLayout) findViewById(R.id.ll_goods_style);
		//填写物流
		logisticsInformationTv= (TextView) findViewById(R.id.tv_logistics_information);
		
		//上门取货
        doorTakeTv = (TextView) findViewById(R.id.tv_door_take);

		//物流信息列表
		logisticsStyleLl = (LinearLayout) findViewById(R.id.ll_logistics_style);
		
		//状态
		statusTv = (TextView) findViewById(R.id.tv_status);

		//订单编号
		orderIdTv = (TextView) findViewById(R.id.tv_order_id);

		//支付信息列表
		payInfomationLl = (LinearLayout) findViewById(R.id.ll_pay_infomation);

		//实际支付金额
		payMoneyTv = (TextView) findViewById(R.id.tv_pay_money);

		//商家名称
		sellerNameTv = (TextView) findViewById(R.id.tv_seller_name);

		//商家联系方式
		sellerPhoneTv = (TextView) findViewById(R.id.tv_seller_phone);

		//商家地址
		sellerAddressTv = (TextView) findViewById(R.id.tv_seller_address);

		//商家提供时间
		sellerTimeTv = (TextView) findViewById(R.id.tv_seller_time);

		//客服介入
		applyserviceTv = (TextView) findViewById(R.id.tv_apply_service );

		//物流名称
		logisticsNameTv = (TextView) findViewById(R.id.tv_logistics_name);

		//物流编号
		logisticsNoTv = (TextView) findViewById(R.id.tv_logistics_number);

		//填写时间
		logisticsTimeTv = (TextView) findViewById(R.id.tv_logistics_time);

		//重新寄货
		retakeGoodsTv = (TextView) findViewById(R.id.tv_retake_goods);

		//选择评价
		choiceEvaluate1 = (TextView)findViewById(R.id.tv_choice_evaluate_1);
		
		//取消申请
		cancelRequest1 = (TextView)findViewById(R.id.tv_cancel_request_1);

		//物流信息列表
		LogisticsInfoLl = (LinearLayout)findViewById(R.id.ll_logistics_info);

		//物流编号列表
		logisticsNoLl = (LinearLayout)findViewById(R.id.ll_logistics_no);

		//选择评价列表
		choiceEvaluateLl = (LinearLayout)findViewById(R.id.ll_choice_evaluate);
		
		//选择继续列表
		choiceNextLl = (LinearLayout)findViewById(R.id.ll_choice_next);
	}
	/**
	 * Returns null when external storage is not mounted; otherwise it returns a File for the
	 * vicityCache folder under the external storage root without creating that folder.
	 */
	protected File getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); //判断sd卡是否存在
		if (sdCardExist) {
			sdDir = new File(Environment.getExternalStorageDirectory()+"/vicityCache");
		}
		return sdDir;

	}
	
    @Override
	public void onClick(View v) {
    	
    	// Only the back image id is matched; any other view routed here falls through without
    	// effect.
    	switch (v.getId()) {
    	
            //返回按钮
			case R.id.img_back:

				finish();

				break;

        }
		
	}
    @Override
    protected void onResume() {

    	super.onResume();
        // Reloads on every return to the foreground, so changes made in FillLogisticsInfoActivity
        // or the edit screens appear without any result handling here.
        RequestServer();

    }

    /**
     * Sets the title from type "1" or "2" (any other type leaves it unchanged), then draws nothing
     * more unless both returnStatus and applyTime are non-empty. The status checks are separate
     * ifs, but a status string can equal only one literal, so at most one layout method runs;
     * status "4" additionally needs applyTime "1" or "2", and a status such as "5" leaves the
     * layout as inflated.
     */
    private  void initRefundDetailUI(final RefundDetailVo refundDetailVo){

    	if (!AbStrUtil.isEmpty(refundDetailVo.getType())&&"1".equals(refundDetailVo.getType())){
    		titleTv.setText("退款详情");
		}else if (!AbStrUtil.isEmpty(refundDetailVo.getType())&&"2".equals(refundDetailVo.getType())){
			titleTv.setText("退货退款详情");
		}

    	// applyTime is used as the count of the application round, choosing between the first and
    	// second rejection layouts below.
    	if (!AbStrUtil.isEmpty(refundDetailVo.getReturnStatus())&&!AbStrUtil.isEmpty(refundDetailVo.getApplyTime())) {
    		if ("1".equals(refundDetailVo.getReturnStatus())) {
				
				initRefundStatus(refundDetailVo);
				initReturnProtocolInformation(refundDetailVo,refundDetailVo.getReturnStatus());
				
			}
			if ("2".equals(refundDetailVo.getReturnStatus())) {
				
				initRefundStatusAgree(refundDetailVo);
				initReturnProtocolInformation(refundDetailVo,refundDetailVo.getReturnStatus());
				
			}
			if ("3".equals(refundDetailVo.getReturnStatus())) {
				
				initRefundStatusRefund(refundDetailVo);
				initReturnProtocolInformation(refundDetailVo,refundDetailVo.getReturnStatus());
			}
			if("4".equals(refundDetailVo.getReturnStatus())&&"1".equals(refundDetailVo.getApplyTime())){
				
				initRefundStatusFirstRepulse(refundDetailVo);
				initReturnProtocolInformation(refundDetailVo,refundDetailVo.getReturnStatus());
			}else if ("4".equals(refundDetailVo.getReturnStatus())&&"2".equals(refundDetailVo.getApplyTime())) {
				initRefundStatusSecondRepulse(refundDetailVo);
				initReturnProtocolInformation(refundDetailVo,refundDetailVo.getReturnStatus());
			}
			
			if("6".equals(refundDetailVo.getReturnStatus())){
			
				initRefundStatusApplyService(refundDetailVo);
				initReturnProtocolInformation(refundDetailVo,refundDetailVo.getReturnStatus());
			}
			
		    if ("0".equals(refundDetailVo.getReturnStatus())){
			
		    	initRefundStatusCancel(refundDetailVo);
		    	initReturnProtocolInformation(refundDetailVo,refundDetailVo.getReturnStatus());
			}
		
		}
    }

	/**
	 * Layout for status "1": the application panel and goods panel are shown, while the status,
	 * address and logistics panels are hidden. The countdown text differs only by the word for
	 * refund versus return-and-refund. The edit button opens the matching application screen
	 * through applyForRefunds, and the cancel button asks for confirmation first.
	 */
	private void initRefundStatus(final RefundDetailVo refundDetailVo ) {
		
		//退款状态
		applyStyleLl.setVisibility(View.VISIBLE);
		statusStyleLl.setVisibility(View.GONE);
		goodsStyleLl.setVisibility(View.VISIBLE);
		addressStyleLl.setVisibility(View.GONE);

		logisticsStyleLl.setVisibility(View.GONE);

		//如果是退款 卖家自动同意时间
		if (!isEmpty(refundDetailVo.getType())&&"1".equals(refundDetailVo.getType())){
			if (!AbStrUtil.isEmpty(refundDetailVo.getAutoFinishTime())) {
				autoCompleteTv.setText("卖家还有"+refundDetailVo.getAutoFinishTime()+"来对本次退款进行处理，如果买家还未在该期限处理，系统将自动完成本次退款。");
			}
			//如果是退货退款 卖家自动同意时间
		}else if (!isEmpty(refundDetailVo.getType())&&"2".equals(refundDetailVo.getType())){
			if (!AbStrUtil.isEmpty(refundDetailVo.getAutoFinishTime())) {
				autoCompleteTv.setText("卖家还有"+refundDetailVo.getAutoFinishTime()+"来对本次退货退款进行处理，如果买家还未在该期限处理，系统将自动完成本次退货退款。");
			}
		}

		choiceEvaluateTv.setOnClickListener(new OnClickListener() {
			//修改
			@Override
			public void onClick(View v) {
				applyForRefunds();
			}
		});
		
		cancelRequestTv.setOnClickListener(new OnClickListener() {

			//取消申请
			@Override
			public void onClick(View v) {
			
				DailogForCancelOrder();
			}
		});
		
	}
	/**   
	* 判断字符串是否是 "" null NULL "NULL" "null" "[]" "0"
	*/
	public boolean isEmpty(String str) {
		// TextUtils.isEmpty runs first so that str.trim() is never reached with null; trimming
		// makes "   " and " 0 " count as empty, while "00" or "[]x" do not.
		return TextUtils.isEmpty(str) || "null".equals(str) || "NULL".equals(str) || "".equals(str.trim()) || "[]".equals(str) ||"0".equals(str.trim());
	}

	/**
	 * Layout for status "2". The logistics panel is first chosen by type ("2" shows it) and then
	 * overridden by the later blocks: with a return tracking number the tracking details are shown
	 * and the panel hidden; with isRecieveProduct "1" the info block is shown without a number and
	 * the retake text appears; otherwise the info block is hidden. The countdown names the seller
	 * once goods are sent or pickup requested, and the buyer otherwise.
	 */
	private void initRefundStatusAgree(final RefundDetailVo refundDetailVo) {

		//同意退款
		applyStyleLl.setVisibility(View.GONE);
		statusStyleLl.setVisibility(View.VISIBLE);
		goodsStyleLl.setVisibility(View.VISIBLE);
		addressStyleLl.setVisibility(View.VISIBLE);
	
		if (!AbStrUtil.isEmpty(refundDetailVo.getType())&&"1".equals(refundDetailVo.getType())){

			logisticsStyleLl.setVisibility(View.GONE);

		}else if (!AbStrUtil.isEmpty(refundDetailVo.getType())&&"2".equals(refundDetailVo.getType())) {

			logisticsStyleLl.setVisibility(View.VISIBLE);

		}

		// The local isEmpty treats a tracking number of "0" or "null" as absent, so such values
		// fall through to the pickup or default branch.
		if(!isEmpty(refundDetailVo.getReLogisticsNo())){

			LogisticsInfoLl.setVisibility(View.VISIBLE);
			logisticsNoLl.setVisibility(View.VISIBLE);
			retakeGoodsTv.setVisibility(View.GONE);
			logisticsStyleLl.setVisibility(View.GONE);
			logisticsNameTv.setText("物流名称："+refundDetailVo.getReLogisticsName());
			logisticsNoTv.setText("物流编号："+refundDetailVo.getReLogisticsNo());
			logisticsTimeTv.setText("填写时间："+refundDetailVo.getReLogisticsTime());
		}else if(refundDetailVo.getIsRecieveProduct()!=null&& "1".equals(refundDetailVo.getIsRecieveProduct())){

			LogisticsInfoLl.setVisibility(View.VISIBLE);
			logisticsNoLl.setVisibility(View.GONE);
			retakeGoodsTv.setVisibility(View.VISIBLE);
			logisticsStyleLl.setVisibility(View.GONE);
	
		}else {
			LogisticsInfoLl.setVisibility(View.GONE);
		}
		//退货退款
		if (!isEmpty(refundDetailVo.getReLogisticsNo())&&!isEmpty(refundDetailVo.getReLogisticsName())) {
			if (!AbStrUtil.isEmpty(refundDetailVo.getAutoFinishTime())) {
				autoFinishAgreeTv.setText("卖家还有"+refundDetailVo.getAutoFinishTime()+"来对本次退款进行处理，如果卖家还未在该期限处理，系统将自动完成本次退货退款。");
			}
		}else if(refundDetailVo.getIsRecieveProduct()!=null&& "1".equals(refundDetailVo.getIsRecieveProduct())){
			if (!AbStrUtil.isEmpty(refundDetailVo.getAutoFinishTime())) {
				autoFinishAgreeTv.setText("卖家还有"+refundDetailVo.getAutoFinishTime()+"来对本次退款进行处理，如果卖家还未在该期限处理，系统将自动完成本次退货退款。");
			}	
		}else {
			if (!AbStrUtil.isEmpty(refundDetailVo.getAutoFinishTime())) {
				autoFinishAgreeTv.setText("买家还有"+refundDetailVo.getAutoFinishTime()+"来对本次退款进行处理，如果买家还未在该期限处理，系统将自动撤销本次退货退款。");
			}
		}

		//退款状态
		statusTv.setText(refundDetailVo.getReturnStatusText().toString());
		statusTv.setGravity(Gravity.CENTER);
		
		choiceNextLl.setVisibility(View.VISIBLE);
		
		cancelApplyTv.setText("取消申请退款");
		cancelApplyTv.setOnClickListener(new OnClickListener() {

			//取消退款申请
			@Override
			public void onClick(View v) {

				System.out.println("-------取消退款申请------");

				DailogForCancelOrder();
			}
		});

		//上门取货---收货人
		if (!AbStrUtil.isEmpty(refundDetailVo.getReturnName())&&!"0".equals(refundDetailVo.getReturnName())){

			sellerNameTv.setText("收货人："+refundDetailVo.getReturnName());

		}
		//上门取货---联系号码
		if (!AbStrUtil.isEmpty(refundDetailVo.getReturnMobile())&&!"0".equals(refundDetailVo.getReturnName())){

			sellerPhoneTv.setText("联系号码："+refundDetailVo.getReturnMobile());

		}
		//上门取货---收货地址
		if (!AbStrUtil.isEmpty(refundDetailVo.getReturnAddress())&&!"0".equals(refundDetailVo.getReturnName())){

			sellerAddressTv.setText("收货地址："+refundDetailVo.getReturnAddress());

		}
		//上门取货---提供时间
		if (!AbStrUtil.isEmpty(refundDetailVo.getReturnAdderTime())&&!"0".equals(refundDetailVo.getReturnName())){

			sellerTimeTv.setText("提供时间："+refundDetailVo.getReturnAdderTime());
			
		}
		

		// Passes only refund_id; the logistics screen is not started for a result, and the
		// onResume reload shows whatever it saved.
		logisticsInformationTv.setOnClickListener(new OnClickListener() {

			//填写物流
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(RefundDetailActivity.this,FillLogisticsInfoActivity.class);
				intent.putExtra("refund_id", refundDetailVo.getRefundId());
				startActivity(intent);
			}
		});
		
		doorTakeTv.setOnClickListener(new OnClickListener() {

			//上门取货
			@Override
			public void onClick(View v) {
				
				// The pickup request reads refund_id from this activity's Intent rather than from
				// the loaded detail.
				initRetakeProduct();
			}
		});
		
	}

	//退款状态为3时的界面
	private void initRefundStatusRefund(RefundDetailVo refundDetailVo) {
		
		applyStyleLl.setVisibility(View.GONE);
		statusStyleLl.setVisibility(View.VISIBLE);
		goodsStyleLl.setVisibility(View.VISIBLE);
		addressStyleLl.setVisibility(View.GONE);

		logisticsStyleLl.setVisibility(View.GONE);

		//退款状态
		statusTv.setText(refundDetailVo.getReturnStatusText().toString());
		statusTv.setGravity(Gravity.CENTER);

		autoFinishAgreeTv.setVisibility(View.GONE);

		choiceNextLl.setVisibility(View.GONE);

		cancelApplyTv.setOnClickListener(new OnClickListener() {

			//申请客服介入
			@Override
			public void onClick(View v) {
			
				System.out.println("-------如果您对本次退款处理不满意，您可以，申请客服介入------");
				applyCustomerServer();

			}
		});
	}
	//第一次不同意退款
	private void initRefundStatusFirstRepulse(final RefundDetailVo refundDetailVo) {
		
		applyStyleLl.setVisibility(View.GONE);
		statusStyleLl.setVisibility(View.VISIBLE);
		choiceNextLl.setVisibility(View.VISIBLE);
		cancelApplyTv.setVisibility(View.VISIBLE);
		cancelApplyTv.setBackgroundResource(R.drawable.btn_round_e2e2e2);
		cancelApplyTv.setOnClickListener(null);
		goodsStyleLl.setVisibility(View.GONE);
		addressStyleLl.setVisibility(View.GONE);

		logisticsStyleLl.setVisibility(View.VISIBLE);

		statusTv.setText("您提出的退款申请没有通过卖家同意，原因如下：");
        
		//不同意退款原因
		autoFinishAgreeTv.setText("不同意退款的原因说明："+"\n\n"+refundDetailVo.getRefuseReason());

		logisticsInformationTv.setText("重新提交申请");
		logisticsInformationTv.setOnClickListener(new OnClickListener() {

			//重新提交申请
			@Override
			public void onClick(View v) {
				
				Intent intent= new Intent(RefundDetailActivity.this,RefundTypeActivity.class);
				Bundle bundle = new Bundle();
				// The whole detail object travels as a Serializable extra so the next screen can
				// prefill the form.
				bundle .putSerializable("refundDetailVo", refundDetailVo);
				intent.putExtras(bundle);
				intent.putExtra("pro_id", refundDetailVo.getProId());
				intent.putExtra("productTotalPrice", refundDetailVo.getProductAllPrice());
				intent.putExtra("logistics_price", getIntent().getStringExtra("logistics_price"));
				// Sends the literal text "null" as status and change_request false, unlike
				// applyForRefunds, which sends the stored status and true.
				intent.putExtra("status", "null");
				intent.putExtra("act", "edit");
				intent.putExtra("change_request", false);
				// Request code 1 is not inspected on return; onActivityResult reacts only to
				// result code 360.
				startActivityForResult(intent, 1);
			}
		});
		
		doorTakeTv.setText("撤销申请");
		doorTakeTv.setOnClickListener(new OnClickListener() {

			//撤销申请
			@Override
			public void onClick(View v) {
				
				DailogForCancelOrder();
			}
		});
	}

	//第二次不同意退款
	private void initRefundStatusSecondRepulse(RefundDetailVo refundDetailVo) {
		
        applyStyleLl.setVisibility(View.GONE);
        statusStyleLl.setVisibility(View.VISIBLE);
		choiceNextLl.setVisibility(View.VISIBLE);
		cancelApplyTv.setVisibility(View.VISIBLE);
		choiceEvaluateLl.setVisibility(View.GONE);
		goodsStyleLl.setVisibility(View.GONE);
		addressStyleLl.setVisibility(View.GONE);

		logisticsStyleLl.setVisibility(View.VISIBLE);

		statusTv.setText("您提出的退款申请没有通过卖家同意，原因如下：");

		//不同意退款原因
		autoFinishAgreeTv.setText("不同意退款的原因说明："+"\n\n"+refundDetailVo.getRefuseReason());

		cancelApplyTv.setText("申请客服介入");

		cancelApplyTv.setOnClickListener(new OnClickListener() {

			//申请客服介入
			@Override
			public void onClick(View v) {
				
				applyCustomerServer();

			}
		});
		// Disabling the view and clearing its listener together stop a listener from an earlier
		// first-round render from still opening the resubmit screen.
		logisticsInformationTv.setEnabled(false);
		logisticsInformationTv.setText("重新提交申请");
		logisticsInformationTv.setBackgroundResource(R.drawable.btn_round_e2e2e2);
		logisticsInformationTv.setOnClickListener(null);
		
		doorTakeTv.setText("撤销申请");
		doorTakeTv.setOnClickListener(new OnClickListener() {

			//撤销申请
			@Override
			public void onClick(View v) {
				
				DailogForCancelOrder();
			}
		});
	}

	//客服介入
	private void initRefundStatusApplyService(RefundDetailVo refundDetailVo) {
		
		applyStyleLl.setVisibility(View.GONE);
		statusStyleLl.setVisibility(View.GONE);
		goodsStyleLl.setVisibility(View.VISIBLE);
		applyserviceTv.setVisibility(View.VISIBLE);
		applyserviceTv.setGravity(Gravity.CENTER);
		applyserviceTv.setText("您已申请客服介入，请等待客服联系！");

		addressStyleLl.setVisibility(View.GONE);

		logisticsStyleLl.setVisibility(View.GONE);

		
	}
	//取消申请
	private void initRefundStatusCancel(RefundDetailVo refundDetailVo) {
		
		applyStyleLl.setVisibility(View.GONE);
		statusStyleLl.setVisibility(View.GONE);
		goodsStyleLl.setVisibility(View.VISIBLE);
		applyserviceTv.setVisibility(View.VISIBLE);
		applyserviceTv.setGravity(Gravity.CENTER);
		applyserviceTv.setText("买家主动撤销了本次申请");

		addressStyleLl.setVisibility(View.GONE);

		logisticsStyleLl.setVisibility(View.GONE);

	}
	//退款协议信息
	private void initReturnProtocolInformation(RefundDetailVo refundDetailVo,String returnType) {

		//退款编号
		if (!AbStrUtil.isEmpty(refundDetailVo.getRefundId())) {
			refundIdTv.setText("退款编号："+refundDetailVo.getRefundId());
		}
		//订单编号
		if(!isEmpty(returnType)&&"1".equals(returnType)){

			orderIdTv.setVisibility(View.GONE);

		}else {

			orderIdTv.setVisibility(View.VISIBLE);
			if (!AbStrUtil.isEmpty(refundDetailVo.getOrderId())) {
				orderIdTv.setText("订单编号："+refundDetailVo.getOrderId());
			}
		}

		//申请时间

		if (!AbStrUtil.isEmpty(refundDetailVo.getUpTime())) {
			createTimeTv.setText("申请时间："+refundDetailVo.getUpTime());
		}

		//退款类型
		if (!AbStrUtil.isEmpty(refundDetailVo.getReturnType())) {
			returnTypeTv.setText("退款类型："+refundDetailVo.getReturnType());
		}
		if(!AbStrUtil.isEmpty(refundDetailVo.getReturnStatus())){
			returnStatusTv.setText(refundDetailVo.getReturnStatusText());
		}
		//退款金额
		if (!AbStrUtil.isEmpty(refundDetailVo.getRefundPrice())) {
			returnMoneyTv.setText("￥"+refundDetailVo.getRefundPrice());
		}
		//退款理由
		if (!AbStrUtil.isEmpty(refundDetailVo.getReturnStatus())) {
			returnReasonTv.setText("退款说明："+refundDetailVo.getRefundReason());
		}

		//图片
		gv = (ScrollViewIncludeListView) findViewById(R.id.gv_img);
		ImgAdapter = new MyAdapter(RefundDetailActivity.this);
		gv.setAdapter(ImgAdapter);
		gv.setOnItemClickListener(null);
	}
	/**
	 * 申请退款
	 */
	private void applyForRefunds() {

		// Integer.valueOf throws NumberFormatException for a non-numeric type; types other than 1
		// and 2 match no case and open nothing.
		int type = Integer.valueOf(refundDetailVo.getType().toString());

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		switch (type) {

			//申请退款
			case 1:
				bundle.putSerializable("refundDetailVo", refundDetailVo);
				intent.setClass(RefundDetailActivity.this, ApplyRefundMoneyActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("pro_id", refundDetailVo.getProId());
				intent.putExtra("productTotalPrice", refundDetailVo.getProductAllPrice());
				intent.putExtra("logistics_price", getIntent().getStringExtra("logistics_price"));
				intent.putExtra("status", refundDetailVo.getStatus());
				intent.putExtra("act", "edit");
				// Both cases send the same extras and differ only in the target screen: type 1
				// opens the money-only refund form, type 2 the goods-return form.
				intent.putExtra("change_request", true);
				startActivityForResult(intent, 1);
				break;

			//申请退货(退款)
			case 2:
				bundle.putSerializable("refundDetailVo", refundDetailVo);
				intent.setClass(RefundDetailActivity.this, ApplyRefundGoodsActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("pro_id", refundDetailVo.getProId());
				intent.putExtra("productTotalPrice", refundDetailVo.getProductAllPrice());
				intent.putExtra("logistics_price", getIntent().getStringExtra("logistics_price"));
				intent.putExtra("status", refundDetailVo.getStatus());
				intent.putExtra("act", "edit");
				intent.putExtra("change_request", true);
				startActivityForResult(intent, 1);
				break;
		}

	}

	//撤销申请确认框
	private void DailogForCancelOrder(){
		
		// Only the positive button sends the cancel request; the negative button's empty handler
		// just lets the dialog close.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		 builder.setTitle("您确定要撤销申请吗？");
	     builder.setPositiveButton("确定",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                            int whichButton) {
	                        CancelRequestServer();
	                    }
	                }
	        );
	        builder.setNegativeButton("取消",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,
	                            int whichButton) {
	                    }
	                }

	        );
	        builder.create().show();

	}

	/**
	 * 	退款详情
	 */
	public void RequestServer(){

		// The request URL is server host, a colon, the port and the interface path; the query
		// selects the refund search call and the JSON body carries the parameters.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
		.append("/appInterface.php?m=order&s=order_return_search&version=3.0");
		executeRequest(new JsonObjectRequest(com.android.volley.Request.Method.POST
				,sbf.toString(),getOrderListInfo(), responseOrderListener(), errorListener()));
		
	}
	
	/**
	 * act "detail" asks for a single refund; both ids come from the launching Intent, so either
	 * can be null if the caller did not supply it.
	 */
	public JSONObject getOrderListInfo(){
		
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			String mobile = Tools.getValue("registerMobile");
			String order_id = getIntent().getStringExtra("order_id");
			String refund_id = getIntent().getStringExtra("refund_id");
			jsonObject.put("act", "detail");
			jsonObject.put("user", mobile);
			jsonObject.put("order_id", order_id);
			jsonObject.put("refund_id", refund_id);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonObject;
	}
	@Override
	protected Response.ErrorListener errorListener() {
		// Shared by all four requests, so any network failure, including a failed cancel or pickup
		// action, shows the error toast and closes this screen.
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showErrortoast();
				dismissdialog();
				finish();
			}
		};
	}
	//详情
	private Response.Listener<JSONObject> responseOrderListener() {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonobject) {

				System.out.println("-------退款详情------"+jsonobject);

				try {
					// Only a result of "0" is treated as success; any other value or a missing key
					// shows the server's message, and optString gives an empty toast when the
					// message is absent.
					if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {
						// The field is assigned before rendering so that button handlers and the
						// new adapter read the same object.
						refundDetailVo = AnalysisOrderUtil.analysisRefundDetail(jsonobject);
						initRefundDetailUI(refundDetailVo);
					}else {
						ToastUtils.showToast(RefundDetailActivity.this,
								jsonobject.optString("message"));
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		};
	}

	//撤销申请
	private void CancelRequestServer(){

		// Cancel, customer-service and pickup all post to the same all_apply endpoint and are told
		// apart only by the "action" value in the body.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
		.append("/appInterface.php?m=order&s=all_apply&version=3.0");
		executeRequest(new JsonObjectRequest(com.android.volley.Request.Method.POST
				,sbf.toString(),getCancelInfo(), responseCancelListener(), errorListener()));

	}

	private JSONObject getCancelInfo(){
		
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			
			jsonObject.put("action", "cancel");
			jsonObject.put("user", Tools.getValue("registerMobile"));
			// Reads refund_id from the loaded detail, so this runs only after a successful detail
			// response.
			jsonObject.put("refund_id", refundDetailVo.getRefundId());

		} catch (JSONException e) {

			e.printStackTrace();
			
		}
		
		return jsonObject;
		
	}
	
	private Response.Listener<JSONObject> responseCancelListener() {
		
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject objJSON) {

			     System.out.println("-------撤销申请------"+objJSON);

				try {
					if (objJSON.has("result") && "0".equals(objJSON.getString("result"))) {
						ToastUtils.showToast(RefundDetailActivity.this,
						objJSON.optString("message"));
						// Reloading after success redraws the screen under the new status, which
						// rewires every status-dependent button.
						RequestServer();
					}else {
						ToastUtils.showToast(RefundDetailActivity.this,
								objJSON.optString("message"));
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		
	}

	//申请客服
	private void applyCustomerServer(){

		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
		.append("/appInterface.php?m=order&s=all_apply&version=3.0");
		executeRequest(new JsonObjectRequest(com.android.volley.Request.Method.POST
				,sbf.toString(),getCustomeInfo(), responseCustomeListener(), errorListener()));

	}
	
	private JSONObject getCustomeInfo(){
		
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		
		try {
			
			// Same body shape as the cancel request, with action "service" instead of "cancel".
			jsonObject.put("action", "service");
			jsonObject.put("user", Tools.getValue("registerMobile"));
			jsonObject.put("refund_id", refundDetailVo.getRefundId());

		} catch (JSONException e) {

			e.printStackTrace();
			
		}
		
		return jsonObject;
		
	}
	private Response.Listener<JSONObject> responseCustomeListener() {
		
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject objJSON) {

			      System.out.println("-------申请客服介入------"+objJSON);
				try {
					if (objJSON.has("result") && "0".equals(objJSON.getString("result"))) {
						ToastUtils.showToast(RefundDetailActivity.this,
						objJSON.optString("message"));
						RequestServer();
					}else {
						ToastUtils.showToast(RefundDetailActivity.this,
								objJSON.optString("message"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		
	}
	
	//上门取货
	private void initRetakeProduct(){

		// Pickup uses the same endpoint and error handling as cancel and customer service; only
		// the body differs.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
		.append("/appInterface.php?m=order&s=all_apply&version=3.0");
		executeRequest(new JsonObjectRequest(com.android.volley.Request.Method.POST
				,sbf.toString(),getlogisticslInfo(), responselogisticsListener(), errorListener()));

	}
	
	private JSONObject getlogisticslInfo(){
		
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("action", "recieve_product");
			jsonObject.put("user", Tools.getValue("registerMobile"));
			// Unlike cancel and customer service, this takes refund_id from the Intent extra, so
			// it does not depend on refundDetailVo being loaded.
			jsonObject.put("refund_id", getIntent().getStringExtra("refund_id"));

		} catch (JSONException e) {

			e.printStackTrace();
			
		}
		
		return jsonObject;
		
	}
	
	private Response.Listener<JSONObject> responselogisticsListener() {
		
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject objJSON) {

			  System.out.println("-------上门取货------"+objJSON);
				try {
					if (objJSON.has("result") && "0".equals(objJSON.getString("result"))) {
						ToastUtils.showToast(RefundDetailActivity.this,
								objJSON.optString("message"));
						RequestServer();
					}else {
						ToastUtils.showToast(RefundDetailActivity.this,
								objJSON.optString("message"));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		
	}

	/**
	 * Result code 360 from an edit screen is passed on to this activity's caller and closes the
	 * detail screen; every other result is ignored here, and the screen refreshes through onResume
	 * instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		
		case 360:
			
			setResult(360);
			finish();

			break;

		}
	
	}

	/**
	 * Reads the picture list once, when the adapter is constructed, so getRefundPic must return a
	 * non-null list at that moment or getCount will fail.
	 */
	private  class MyAdapter extends BaseAdapter {
		ArrayList<String> img_list = refundDetailVo.getRefundPic();
		private LayoutInflater inflater;
		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return img_list.size();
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
			// A fresh row is inflated for every call and each list entry is handed to
			// PictureHelper to display as a square image.
			View view = inflater.inflate(R.layout.item_pic_prove, null);
			ImageView img_prove = (ImageView) view.findViewById(R.id.img_prove);
			PictureHelper.showPictureWithSquare(img_prove, img_list.get(position));
			return view;
		}
	}

}
