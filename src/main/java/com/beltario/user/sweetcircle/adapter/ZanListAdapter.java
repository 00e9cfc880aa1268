/*
 * Shows a row of small square pictures for the users who liked a post, loading each ZanListData
 * picture through an xUtils BitmapUtils set up in the constructor. The tile size comes from the
 * screen width so that seven fit across. getCount limits the row to seven when type is empty and
 * shows the whole list otherwise. getView reuses rows through a ViewHolder2 tag and requests every
 * picture path from the loader.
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
import com.beltario.user.sweetcircle.data.ZanListData;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;

import java.io.File;
import java.util.List;

public class ZanListAdapter extends BaseAdapter {
	Context mContext;
	List<ZanListData> list;
	LinearLayout.LayoutParams para;
	String type ="";
	BitmapUtils bitmapUtils;
	private LayoutInflater inflater;
	public ZanListAdapter(Context context,String type,List<ZanListData> list) {
		mContext = context;
		this.type = type;
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
		int[] wh = AbViewUtil.getDeviceWH(mContext);
		// Side is (screen width − 177dp) / 7; on a 720px screen at density 2 that is (720 − 354) /
		// 7 = 52.28, truncated to 52px.
		para =new LinearLayout.LayoutParams( (wh[0]-Dp2Px(mContext, 177))/7,
				(wh[0]-Dp2Px(mContext, 177))/7);
		bitmapUtils =new BitmapUtils(mContext) ;
		// When external storage is mounted, this instance replaces the one above; getSDPath
		// returns null otherwise. The disk limit is 104,857,600 bytes.
		File sdPath = getSDPath();
		if (sdPath != null) {
			bitmapUtils = new BitmapUtils(mContext,sdPath.getAbsolutePath(),30,1024*1024*100);
		}
		// One placeholder drawable serves both while loading and after a failed load.
		bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.square_default_diagram));
		bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.square_default_diagram));
		
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configThreadPoolSize(3);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configDiskCacheFileNameGenerator(new MD5FileNameGenerator());
	
	
	}
	
	/**
	 * Gives the vicityCache folder under external storage, or null when storage is not mounted.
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
		// An empty type caps the count at 7, e.g. 12 likes show 7 squares, while a non-empty type
		// shows all 12; lists of 7 or fewer always show every entry. The list must be non-null
		// here.
		if(list.size()>7&&type.equals("")){
			return 7;
		}else if(list.size()>7&&!type.equals("")){
			return list.size();
		}else{
			return list.size();
		}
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
			convertView = inflater.inflate(R.layout.item_sharemen, null);
			mViewHolder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
			
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder2) convertView.getTag();
		}
		// The tile size is applied to recycled rows as well.
		mViewHolder.img_pic.setLayoutParams(para);
		
		// Both branches call display, with a blank path passed as "", so each bound row makes a
		// new request.
		if(!AbStrUtil.isEmpty(list.get(position).getPicturePath())){
			bitmapUtils.display(mViewHolder.img_pic, list.get(position).getPicturePath());
		}else{
			bitmapUtils.display(mViewHolder.img_pic,"");
		}
		
		return convertView;
	}
	class ViewHolder2 {
		ImageView img_pic;
	}
/**
 * Multiplies dp by the density and truncates toward zero; 177dp at density 1.5 is 265.5, returned
 * as 265.
 */
public int Dp2Px(Context context, int dp) {
		
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.0f);
		
	}

}
