/*
 * Shows a list of square picture thumbnails from PicListData items, loading each picture path in
 * the background through one BitmapUtils with memory and disk caching. The constructor configures
 * that loader once. getView reuses inflated rows through a ViewHolder2 tag, sizes each image to a
 * third of wh[0] minus 83 dp, and then hands the item's path to the loader. The layout params
 * computed for the first row are kept in para and applied unchanged to every later row.
 */
package com.beltario.user.sweetcircle.mysweetadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.beltario.user.R;
import com.beltario.user.sweetcircle.data.PicListData;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.Until;

import java.util.List;

public class MySweetImageListAdapter extends BaseAdapter {
	BitmapUtils bitmapUtils; 
	/**
	 * Null until getView first runs, then holds the sized params shared by all rows of this
	 * adapter.
	 */
	ViewGroup.LayoutParams para;
	Context mContext;
	List<PicListData> list;
	private LayoutInflater inflater;

	public MySweetImageListAdapter(Context context, List<PicListData> list) {
		
		this.list = list;
		inflater = LayoutInflater.from(context);

		mContext = context;

		bitmapUtils = new BitmapUtils(mContext);  
		// The last argument caps the disk cache at 1024*1024*100 = 104,857,600 bytes (100 MiB),
		// stored under the directory returned by Until.getSDPath().
		bitmapUtils =new BitmapUtils(mContext,Until.getSDPath().getAbsolutePath(),30,1024*1024*100);
				
		
		// The same drawable is used while a picture loads and when it fails, so an empty or broken
		// path looks the same as a picture still loading.
		bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.square_default_diagram));    
		bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.square_default_diagram)); 
		
		bitmapUtils.configThreadPoolSize(3);    
		bitmapUtils.configDiskCacheEnabled(true);    
		bitmapUtils.configMemoryCacheEnabled(true);
		// Cache files are named by the MD5 hash of the URL, so any characters in a path still give
		// a valid file name.
		bitmapUtils.configDiskCacheFileNameGenerator(new MD5FileNameGenerator());
	}

	@Override
	public int getCount() {
		
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder2();

			convertView = inflater.inflate(R.layout.item_ttqimgview, null);

			mViewHolder.img_pic = (ImageView) convertView

			.findViewById(R.id.img_pic);

			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder2) convertView.getTag();
		}
		// Only the first call computes the size. It changes the inflated view's own params object,
		// and later rows are given that same object.
		if(para != null){
			
			mViewHolder.img_pic.setLayoutParams(para);
		
		}else{
	
			para = mViewHolder.img_pic.getLayoutParams();
			int [] wh=AbViewUtil.getDeviceWH(mContext);
			
			// Worked example: if wh[0] is 1080 and density is 3.0, 83 dp is 249 px, and (1080 -
			// 249) / 3 = 277 px. Integer division drops the remainder.
			para.height = (wh[0] - Dp2Px(mContext, 83) )/3 ;  
			para.width =  (wh[0] - Dp2Px(mContext, 83))/3 ; 
			
			mViewHolder.img_pic.setLayoutParams(para);
		}
	
		// Both branches call display, so a recycled row always gets a new request. When the path
		// is empty, the loader gets an empty string.
		if(!AbStrUtil.isEmpty(list.get(position).getPicturePath())){
			bitmapUtils.display(mViewHolder.img_pic, list.get(position).getPicturePath());	   	
		}else{
			bitmapUtils.display(mViewHolder.img_pic, "");
		}

		return convertView;
	}
	 /**
	  * Converts dp to pixels by multiplying by the display density and cutting off the fraction.
	  * For example, 83 dp at density 2.75 gives 228.25, which becomes 228.
	  */
	 public int Dp2Px(Context context, int dp) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        return (int) (dp * scale + 0.0f);
	    }

	/**
	 * Set as the row's tag, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder2 {  
        ImageView img_pic;  
        LinearLayout ly,ll_picparent;
       
        
    }  

}
