/*
 * Shows a list of maps, one map per row, in a list view. Each row's "company" value goes into a
 * text view, and its image view is sized from a width passed to the constructor. Row views are
 * cached in an ObjectClass stored as the view's tag. setlist only swaps the list reference.
 */
package com.beltario.user.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;

import java.util.List;
import java.util.Map;

public class SaleListAdapter extends BaseAdapter{
    
    private Context context;                        
    private LayoutInflater layoutInflater;          
    private List<Map<String, Object>> list;
    /**
     * A width in pixels. Each image gets this width minus 24, and half of that as its height.
     */
    int imgwhith=0;
    
    public SaleListAdapter(Context context,List<Map<String, Object>> list, int imgwhith){
        this.context = context;                       
        this.imgwhith = imgwhith; 
        layoutInflater=LayoutInflater.from(context); 
        this.list = list;
    }
    
    public void setlist(List<Map<String, Object>> list){
    	this.list = list;
    }
    
  //获取items的数量
    @Override
    public int getCount() {
    	// A null list counts as empty.
    	return list == null?0:list.size();
    }
    //获取每一项的内容
    @Override
    public Object getItem(int position) {
    	return list.get(position);
    }
    //获取每一项id
    @Override
    public long getItemId(int position) {
    	return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ObjectClass objectclass=null;
        TextView tx_store_name;
        ImageView img_repair;
        if(convertView==null) {
            convertView = layoutInflater.inflate(R.layout.item_sale_list, null);
            tx_store_name = (TextView)convertView.findViewById(R.id.tx_store_name);
	
            img_repair = (ImageView)convertView.findViewById(R.id.img_repair);
            ViewGroup.LayoutParams para = img_repair.getLayoutParams();
            // Sizing happens only on inflation, and recycled rows keep it. Example: imgwhith 400
            // gives width 376 and height 188.
            para.width = (imgwhith - 24);
            para.height =  ((imgwhith - 24)*1/2);
            img_repair.setLayoutParams(para);
            
            convertView.setTag(new ObjectClass(tx_store_name,img_repair));
        }else{
            objectclass=(ObjectClass)convertView.getTag();
            tx_store_name=objectclass.tx_store_name;
            img_repair=objectclass.img_repair;
        }

        // A blank company leaves the text unchanged. A missing key throws, the exception is caught
        // here, and the row is still returned.
        try{
            if(list.get(position).get("company").toString().trim().length() > 0){
            	tx_store_name.setText(list.get(position).get("company").toString());
            }
        }catch(Exception e){
            e.printStackTrace();
        } 
        return convertView;
    }
    // 封装一个类
    private final class ObjectClass {
    	TextView tx_store_name;
        ImageView img_repair;
        public ObjectClass(TextView tx_store_name,ImageView img_repair){
             this.tx_store_name=tx_store_name;
             this.img_repair=img_repair;
        }
    }
}
