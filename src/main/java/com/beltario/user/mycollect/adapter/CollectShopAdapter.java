/*
 * Feeds a ListView with collected shops from a list of MyCollectShopVo and records ticked shops by
 * id in idSet. getView inflates or reuses a row, keeps its seven views in an ObjectClass1 tag,
 * writes labelled text and the logo, then wires and restores a checkbox. The img_top_right_click
 * flag decides whether those checkboxes are hidden. Callers read or reset the selection through
 * getIdSet and clearIdSet. Unlike the commodity adapter, getItem hands back the position, so row
 * data is read from myCollectShopList directly.
 */
package com.beltario.user.mycollect.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.mycollect.Vo.MyCollectShopVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.PictureHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * @Description: 收藏的店铺ListViewAdapter
 */
public class CollectShopAdapter extends BaseAdapter {

    // 为true时隐藏选择框
    private boolean img_top_right_click = true;
    private LayoutInflater layoutInflater;
    /**
     * These view fields are reassigned on every getView call and only hold the row being bound.
     */
    private TextView goodsTitleTv;
    private ImageView goodsPicImg;
    // 店铺营业时间
    private TextView businessHoursTv;
    // 店铺（关注量）
    private TextView attentionTv;
    // 店铺 (主营商品)
    private TextView mainProductTv;
    // 店铺地址
    private TextView addressTv;
    private Context context;
    JSONObject jsonobj;
    // 存放店铺id
    private Set<String> idSet = new HashSet<String>();

    // 定义var存放店铺信息
    private ArrayList<MyCollectShopVo> myCollectShopList;

    /*
     * 创建一个构造函数，传入context和alldata myCollectShopList
     */
    public CollectShopAdapter(Context context, ArrayList<MyCollectShopVo> myCollectShopList) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.myCollectShopList = myCollectShopList;
    }

    /**
     * @return 缓存目录，sd卡不存在时返回null
     * @Title: getSDPath
     */
    protected File getSDPath() {
        // Names a vicityCache folder under the external storage root when the state is
        // MEDIA_MOUNTED, otherwise null; the folder is not created here.
        File sdDir = null;

        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        //如果存在则获取根目录获取文件对象
        if (sdCardExist) {
            sdDir = new File(Environment.getExternalStorageDirectory() + "/vicityCache");
        }
        //不存在时返回null
        return sdDir;
    }

    public boolean isImg_top_right_click() {
        return img_top_right_click;
    }

    /**
     * Pass false to show checkboxes; rows pick up the change only when next bound.
     */
    public void setImg_top_right_click(boolean img_top_right_click) {
        this.img_top_right_click = img_top_right_click;
    }

    public ArrayList<MyCollectShopVo> getMyCollectShopList() {
        return myCollectShopList;
    }

    public void setMyCollectShopList(ArrayList<MyCollectShopVo> myCollectShopList) {
        // Replaces the list without touching idSet, so earlier ticks still apply to any shop with
        // the same id.
        this.myCollectShopList = myCollectShopList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return myCollectShopList == null ? 0 : myCollectShopList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the shop; a caller wanting the shop must index
        // myCollectShopList itself.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 复用convertView，通过tag中缓存的控件填充数据
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckBox cbox_choice;
        // A fresh row is inflated and looked up once; a recycled row takes its views from the
        // ObjectClass1 tag, which only this branch sets.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.collectshopdata, null);
            cbox_choice = (CheckBox) convertView.findViewById(R.id.cbox_choice);
            //定义var存放列表中的店铺信息，包括Image和各类信息
            goodsTitleTv = (TextView) convertView.findViewById(R.id.tv_goods_title);
            // 店铺营业时间
            businessHoursTv = (TextView) convertView.findViewById(R.id.tv_business_hours);
            // 店铺（关注量）
            attentionTv = (TextView) convertView.findViewById(R.id.tv_attention);
            // 店铺 (主营商品)
            mainProductTv = (TextView) convertView.findViewById(R.id.tv_main_product);
            // 店铺地址
            addressTv = (TextView) convertView.findViewById(R.id.tv_address);
            goodsPicImg = (ImageView) convertView.findViewById(R.id.iv_goods_picture);
            // Argument order must match the ObjectClass1 constructor: checkbox, title, hours,
            // attention, main product, address, logo.
            convertView.setTag(new ObjectClass1(cbox_choice, goodsTitleTv, businessHoursTv, attentionTv, mainProductTv, addressTv, goodsPicImg));
        } else {
            ObjectClass1 obj = (ObjectClass1) convertView.getTag();
            cbox_choice = obj.cbox_choice;
            goodsTitleTv = obj.goodsTitleTv;
            businessHoursTv = obj.businessHoursTv;
            attentionTv = obj.attentionTv;
            mainProductTv = obj.mainProductTv;
            addressTv = obj.addressTv;
            goodsPicImg = obj.goodsPicImg;
        }
        // Each text view is blanked when its value is empty, so a recycled row does not keep the
        // previous shop's text.
        if (!AbStrUtil.isEmpty(myCollectShopList.get(position).getCompany())) {
            goodsTitleTv.setText(myCollectShopList.get(position).getCompany());
        } else {
            goodsTitleTv.setText("");
        }
        // Hours show only when both ends exist, e.g. start "09:00" and end "21:00" give
        // "营业：09:00-21:00"; if either is empty the line is blank.
        if (!AbStrUtil.isEmpty(myCollectShopList.get(position).getStartTime()) && !AbStrUtil.isEmpty(myCollectShopList.get(position).getEndTime())) {
            businessHoursTv.setText("营业：" + myCollectShopList.get(position).getStartTime() + "-" + myCollectShopList.get(position).getEndTime());
        } else {
            businessHoursTv.setText("");
        }
        if (!AbStrUtil.isEmpty(myCollectShopList.get(position).getShopCollect())) {
            attentionTv.setText("关注：" + myCollectShopList.get(position).getShopCollect());
        } else {
            attentionTv.setText("");
        }
        if (!AbStrUtil.isEmpty(myCollectShopList.get(position).getMainPro())) {
            mainProductTv.setText("主营：" + myCollectShopList.get(position).getMainPro());
        } else {
            mainProductTv.setText("");
        }
        if (!AbStrUtil.isEmpty(myCollectShopList.get(position).getArea())) {
            addressTv.setText("地址：" + myCollectShopList.get(position).getArea());
        } else {
            addressTv.setText("");
        }
        if (!AbStrUtil.isEmpty(myCollectShopList.get(position).getLogo())) {
            PictureHelper.showPictureWithSquare(goodsPicImg, myCollectShopList.get(position).getLogo());
        } else {
            // Clearing the drawable keeps a recycled row from showing the previous shop's logo.
            goodsPicImg.setImageDrawable(null);
        }
        // Attaching this row's listener before setChecked below replaces the recycled row's
        // listener, so restoring the state can only call back with this row's own id.
        cbox_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                /*
                 * 获取店铺id
				 */
                String shopId = myCollectShopList.get(position).getId();
                if (isChecked) {
                    /*
                     * 如果选中，将店铺id加入idSet当中
					 */
                    idSet.add(shopId);
                } else {
                    /*
                     * 如果取消选择，将店铺id从idSet中删除
					 */
                    if (idSet.contains(shopId)) {
                        idSet.remove(shopId);
                    }
                }
            }
        });

        // setChecked calls the listener only on a change, and then it adds or removes the same id
        // whose presence idSet already records, so idSet stays the same.
        cbox_choice.setChecked(idSet.contains(myCollectShopList.get(position).getId()));

        // Visibility is set on every bind because a recycled row may carry the other state.
        if (img_top_right_click) {
            cbox_choice.setVisibility(View.GONE);
        } else {
            cbox_choice.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * @Title: getIdSet
     * @return Set<String> 已选中的店铺id
     */
    public Set<String> getIdSet() {
        // Returns the adapter's own set rather than a copy, so changes made by the caller reach
        // the adapter.
        return idSet;
    }

    public void clearIdSet() {
        // Empties every selection; checkboxes on screen update only when their rows are bound
        // again.
        idSet.clear();
    }

}
