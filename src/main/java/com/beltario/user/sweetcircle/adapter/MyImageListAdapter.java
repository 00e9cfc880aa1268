/*
 * Shows a grid of post pictures, one square ImageView for each entry in the PicListData list, with
 * bitmaps fetched in the background by one shared xUtils BitmapUtils. The constructor works out
 * the tile size once from the screen width. It also sets up the loader, using a disk cache on
 * external storage when that storage is mounted. getView reuses recycled rows through a
 * ViewHolder2 tag and passes each picture path to the loader.
 */
package com.beltario.user.sweetcircle.adapter;

import android.content.Context;
import android.os.Environment;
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

import java.io.File;
import java.util.List;

public class MyImageListAdapter extends BaseAdapter {
	List<PicListData> list;
	Context mContext;
	LinearLayout.LayoutParams para;
	BitmapUtils bitmapUtils;
	private LayoutInflater inflater;
	public MyImageListAdapter(Context context, List<PicListData> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		mContext = context;
		int[] wh = AbViewUtil.getDeviceWH(mContext);
		// Side length is (screen width − 83dp) / 3, so three tiles fit in a row; e.g. a 1080px
		// screen at density 3 gives (1080 − 249) / 3 = 277px.
		para =new LinearLayout.LayoutParams( (wh[0]-Dp2Px(mContext, 83))/3,
				(wh[0]-Dp2Px(mContext, 83))/3);
		
		bitmapUtils =new BitmapUtils(mContext) ;
		// When external storage is mounted, this instance replaces the one built on the line above;
		// getSDPath returns null otherwise. The last argument is 1024*1024*100 =
		// 104,857,600 bytes.
		File sdPath = getSDPath();
		if (sdPath != null) {
			bitmapUtils = new BitmapUtils(mContext,sdPath.getAbsolutePath(),30,1024*1024*100);
		}
		// The same drawable is shown while a picture loads and after a load fails.
		bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.square_default_diagram));
		bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.square_default_diagram));
		
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configThreadPoolSize(3);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configDiskCacheFileNameGenerator(new MD5FileNameGenerator());

	}
	
	/**
	 * Returns a File for the vicityCache folder under external storage, or null when storage is
	 * not mounted; the folder is not created here.
	 */
	public static File getSDPath(){
 	   File sdDir = null;
 	   boolean sdCardExist = Environment.getExternalStorageState()
 	                                                     .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if   (sdCardExist)   
        {                              
          sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/vicityCache/");   //获取根目录
       }
        
        
       return sdDir;
 	 }
	@Override
	public int getCount() {

		return list == null ? 0 : list.size();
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
		// A new row is inflated only when there is no recycled view; the holder is stored as the
		// tag so later calls skip findViewById.
		if (convertView == null) {
			mViewHolder = new ViewHolder2();
			convertView = inflater.inflate(R.layout.item_ttqimgview, null);
			mViewHolder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder2) convertView.getTag();
		}

			// The size is set again on every call, including on recycled rows.
			mViewHolder.img_pic.setLayoutParams(para);
		// Both branches call display, so every bound row, recycled or not, gets a new request; a
		// blank path is passed as "".
		if(!AbStrUtil.isEmpty(list.get(position).getPicturePath())){
			bitmapUtils.display(mViewHolder.img_pic, list.get(position).getPicturePath());
		}else{
			bitmapUtils.display(mViewHolder.img_pic,"");
		}
		
		return convertView;
	}

	class ViewHolder2 {
		ImageView img_pic;
		LinearLayout ll_picparent,ly;
	}
	
	/**
	 * Multiplies dp by the display density and truncates toward zero; 83dp at density 2.75 gives
	 * 228.25, returned as 228.
	 */
	public int Dp2Px(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.0f);
	}

}
