/*
 * Shows one evaluation row for each JSON object in a JSONArray, with the product picture and name,
 * a rating radio group and a text box. Rows are reused through the ObjectClass holder stored as
 * the view tag. A checked rating is turned into sellerpoints ("1", "0" or "-1"), and typed text is
 * copied into evaluateDetail. Both values live in single adapter fields, so whichever row changed
 * last sets them. The context must be an Activity, because the rating listener casts it to find
 * the checked button.
 */
package com.beltario.user.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.PictureHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getItem returns null and getItemId returns 0, so callers can't use those methods to read row
 * data; rows are read from jsonarr by position.
 */
public class EvaluateOrderAdapter extends BaseAdapter {
	/**
	 * Source rows; element i supplies "pic" and "name" for row i.
	 */
	private JSONArray jsonarr;
	private LayoutInflater layoutInflater;
	// 图片
	private ImageView goodsPicImg;
	// 标题
	private TextView nameTv;
	// 评价
	private RadioGroup evaluateRg;
	// 评价内容
	private EditText evaluateContent;
	// 店铺评分
	private String sellerpoints = "";
	// 评价详情
	private String evaluateDetail = "";
	/**
	 * Kept for string resources and for the Activity cast in the rating listener.
	 */
	private Context mContext;
	
	Map<String, String> map = new HashMap<String, String>();
	public EvaluateOrderAdapter(Context context,JSONArray jsonarr) {
		layoutInflater = LayoutInflater.from(context);
		this.jsonarr = jsonarr;
		this.mContext = context;
	}

	/**
	 * Returns a "vicityCache" directory under external storage when it is mounted, or null
	 * otherwise; the File is only built here and not created on disk.
	 */
	protected File getSDPath() {
		File sdDir = null; // SD卡上的缓存目录，无SD卡时为null
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {

			sdDir = new File(Environment.getExternalStorageDirectory()
					+ "/vicityCache");
		}
		return sdDir;
	}

	@Override
	public int getCount() {

		// A null array gives zero rows rather than an exception.
		return jsonarr == null ? 0 : jsonarr.length();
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
		ObjectClass obj;
		// Inflates and caches the child views only for a new row; a recycled row gets them back
		// from its tag.
		if (null == convertView) {
			convertView = layoutInflater.inflate(
					R.layout.evaluateproductdetaildata, null);
			goodsPicImg = (ImageView) convertView
					.findViewById(R.id.iv_goods_picture);
			nameTv = (TextView) convertView.findViewById(R.id.tv_goods_title);
			evaluateRg = (RadioGroup) convertView
					.findViewById(R.id.rg_evaluate);
			evaluateContent = (EditText) convertView
					.findViewById(R.id.edt_evaluate_content);;
			
			// The holder keeps the four views, so later binds skip findViewById.
			convertView.setTag(new ObjectClass(goodsPicImg, nameTv, evaluateRg,	evaluateContent));
		} else {
			obj = (ObjectClass) convertView.getTag();
			goodsPicImg = obj.goodsPicImg;
			nameTv = obj.nameTv;
			evaluateRg = obj.evaluateRg;
			evaluateContent = obj.evaluateContent;
		}
		
		// The row's data comes from the array element at the same position.
		JSONObject jsonobj = (JSONObject) jsonarr.optJSONObject(position);
		// An empty "pic" skips loading, so a recycled row keeps the picture it showed before.
		if(!AbStrUtil.isEmpty(jsonobj.optString("pic"))){
			PictureHelper.showPictureWithRectangular(goodsPicImg,jsonobj.optString("pic"));
		}
		
		if(!AbStrUtil.isEmpty(jsonobj.optString("name"))){
			nameTv.setText(jsonobj.optString("name"));
		}
		
		// Setting the listener replaces the one from an earlier bind of this radio group.
		evaluateRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button is found through the Activity's whole view tree by its id,
				// not only inside this row.
				RadioButton rb = (RadioButton) ((Activity)mContext).findViewById(group.getCheckedRadioButtonId());
				// Matches the button text against the rating strings, for example the good-rating
				// text gives "1" and the bad one gives "-1"; any other text leaves sellerpoints
				// unchanged.
				if (mContext.getResources().getString(R.string.good_reputation).equals(rb.getText())) {
					sellerpoints = "1";
				} else if(mContext.getResources().getString(R.string.middle_reputation).equals(rb.getText())){
					sellerpoints = "0";
				} else if(mContext.getResources().getString(R.string.bad_reputation).equals(rb.getText())){
					sellerpoints = "-1";
				}
			}

		});
		
		// addTextChangedListener adds to any earlier watchers, so a reused EditText can carry one
		// watcher per bind, and each writes the same text.
		evaluateContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Stores the whole current text, not the changed part.
				evaluateDetail = s.toString();
			}
		});
		
		
		return convertView;
	}

	/**
	 * Per-row view holder kept in the row's tag.
	 */
	private final class ObjectClass {
		ImageView goodsPicImg;
		TextView nameTv;
		RadioGroup evaluateRg;
		EditText evaluateContent;
		public ObjectClass(ImageView goodsPicImg, TextView nameTv,
				RadioGroup evaluateRg, EditText evaluateContent) {
			super();
			this.goodsPicImg = goodsPicImg;
			this.nameTv = nameTv;
			this.evaluateRg = evaluateRg;
			this.evaluateContent = evaluateContent;
		}
	}
}
