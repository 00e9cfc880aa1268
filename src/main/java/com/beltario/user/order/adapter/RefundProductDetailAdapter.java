/*
 * Shows one after-sale product row built from a single AfterSaleVo: the title and picture are set
 * only when non-empty and the intro line is always hidden. getCount is fixed at 1, so getView
 * binds the same afterSaleVo whatever position it is asked for, and getItem returns the position
 * rather than any data.
 */
package com.beltario.user.order.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.order.Vo.AfterSaleVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.PictureHelper;

import java.io.File;

public class RefundProductDetailAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private ImageView goodsPicImg;
	private TextView goodsTitleTv;
	private TextView goodsIntrTv;
    private Context context;
    private AfterSaleVo afterSaleVo;

    /**
     * 获得SD卡上的缓存目录，SD卡未挂载时返回null
     */
    protected File getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = new File(Environment.getExternalStorageDirectory() + "/vicityCache");
        }
        return sdDir;
    }

	public RefundProductDetailAdapter(Context context, AfterSaleVo afterSaleVo) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.afterSaleVo = afterSaleVo;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Always one row, even when afterSaleVo has no name or picture.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the after-sale data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    
        // A new row inflates the layout and caches its three views in a holder on the tag; a
        // recycled row reads them back.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.refundproductdetaildata, null);
            goodsTitleTv = (TextView) convertView.findViewById(R.id.tv_goods_title);
            goodsIntrTv = (TextView) convertView.findViewById(R.id.tv_goods_intr);
            goodsPicImg = (ImageView) convertView.findViewById(R.id.iv_goods_picture);
            ViewHolder holder = new ViewHolder(goodsTitleTv, goodsIntrTv, goodsPicImg);
            convertView.setTag(holder);
        }
        else
        {
        	ViewHolder obj = (ViewHolder) convertView.getTag();
        	goodsTitleTv = obj.goodsTitleTv;
        	goodsIntrTv = obj.goodsIntrTv;
        	goodsPicImg = obj.goodsPicImg;
        }
        
        // An empty name leaves whatever text the row already had.
        if (!AbStrUtil.isEmpty(afterSaleVo.getName()))
        {
            goodsTitleTv.setText(afterSaleVo.getName());
        }
        
        // The intro view is hidden on every bind, so this layout's intro line never shows.
        goodsIntrTv.setVisibility(View.GONE);
        
        // An empty picture leaves the image view unchanged.
        if (!AbStrUtil.isEmpty(afterSaleVo.getPic()))
        {
            PictureHelper.showPictureWithRectangular(goodsPicImg, afterSaleVo.getPic());
        }
		return convertView;
	}

	private final class ViewHolder
	{
		private TextView goodsTitleTv;
		private TextView goodsIntrTv;
		private ImageView goodsPicImg;
		
		public ViewHolder(TextView goodsTitleTv, TextView goodsIntrTv, ImageView goodsPicImg)
		{
			this.goodsTitleTv = goodsTitleTv;
			this.goodsIntrTv = goodsIntrTv;
			this.goodsPicImg = goodsPicImg;
		}
	}
}
