/*
 * Feeds a ListView with collected commodities, one row per MyCollectCommodityVo, and tracks which
 * rows the user has ticked. getView inflates or reuses a row, keeps its five views in an
 * ObjectClass tag, fills text and picture from the list item, and binds a checkbox whose listener
 * writes into idSet. Selections are stored as ids, not positions: a plain product id, or the group
 * id with a "group" prefix. Callers read them through getIdSet. Changes made by IsCheckBoxClick or
 * the list setter show only when rows are next bound by getView.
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
import com.beltario.user.mycollect.Vo.MyCollectCommodityVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.PictureHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * @Description: 收藏的商品ListViewAdapter
 */
public class CollectCommodityAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * These view fields are overwritten on every getView call, so they only hold the row currently
     * being bound.
     */
    private ImageView goodsPictureImg;
    private TextView companyNameTv;
    private TextView goodsTitleTv;
    private TextView goodsIntrTv;
    private CheckBox cbox_choice;
    private Context context;
    /**
     * When true, getView hides each row's checkbox; it starts true, so rows show no checkbox until
     * IsCheckBoxClick(false) is called.
     */
    private boolean isCheck = true;
    /**
     * Ids of ticked rows, keyed by product id or by "group" plus group id; it outlives view
     * recycling and list replacement and is emptied only by clearIdSet.
     */
    private Set<String> idSet = new HashSet<String>();
    /**
     * May be null; getCount then reports no rows.
     */
    ArrayList<MyCollectCommodityVo> collectCommodityVoList;

    public CollectCommodityAdapter(Context context,
                                   ArrayList<MyCollectCommodityVo> collectCommodityVoList) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.collectCommodityVoList = collectCommodityVoList;
    }

    public void IsCheckBoxClick(boolean isCheck) {
        // Only stores the flag that getView reads, so rows already on screen keep their old
        // checkbox visibility until they are bound again.
        this.isCheck = isCheck;
    }

    /**
     * @Title: getSDPath
     * @return File 缓存目录，sd卡不存在时返回null
     */
    protected File getSDPath() {
        // Builds a File for a vicityCache folder under the external storage root only when the
        // state is MEDIA_MOUNTED; constructing the File names the path but does not create the
        // folder.
        File sdDir = null;

        // 判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);

        // 如果存在则获取根目录获取文件对象
        if (sdCardExist) {
            sdDir = new File(Environment.getExternalStorageDirectory()
                    + "/vicityCache");
        }
        // 不存在时返回null
        return sdDir;
    }

    public ArrayList<MyCollectCommodityVo> getCollectCommodityVoList() {
        return collectCommodityVoList;
    }

    public void setCollectCommodityVoList(
            ArrayList<MyCollectCommodityVo> collectCommodityVoList) {
        // Replaces the reference without clearing idSet, so ids ticked earlier stay selected and
        // tick any new item carrying the same id.
        this.collectCommodityVoList = collectCommodityVoList;
    }

    /*
     * @Description: 获取商品的数量
     */
    @Override
    public int getCount() {
        return collectCommodityVoList == null ? 0 : collectCommodityVoList.size();
    }

    /*
     * @Description:得到某条data
     */
    @Override
    public Object getItem(int position) {
        // Returns the item itself; getView casts it back to MyCollectCommodityVo.
        return collectCommodityVoList.get(position);
    }

    /*
     * @Description:返回位置作为id
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so it changes when the list changes; selection therefore
        // relies on idSet rather than on item ids.
        return position;
    }

    /**
     * 复用convertView，通过tag中缓存的控件填充数据
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated and its views looked up once; a recycled row takes them from the
        // ObjectClass tag, which only this branch sets.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.collectcommoditydata, null);
            cbox_choice = (CheckBox) convertView.findViewById(R.id.cbox_choice);
            companyNameTv = (TextView) convertView.findViewById(R.id.tv_company_name);
            goodsTitleTv = (TextView) convertView.findViewById(R.id.tv_goods_title);
            goodsIntrTv = (TextView) convertView.findViewById(R.id.tv_goods_intr);
            goodsPictureImg = (ImageView) convertView.findViewById(R.id.iv_goods_picture);
            goodsTitleTv = (TextView) convertView.findViewById(R.id.tv_goods_title);
            goodsIntrTv = (TextView) convertView.findViewById(R.id.tv_goods_intr);
            goodsPictureImg = (ImageView) convertView.findViewById(R.id.iv_goods_picture);
            // Argument order must match the ObjectClass constructor: checkbox, company, title,
            // intro, picture.
            convertView.setTag(new ObjectClass(cbox_choice, companyNameTv, goodsTitleTv, goodsIntrTv, goodsPictureImg));
        } else {
            ObjectClass obj = (ObjectClass) convertView.getTag();
            cbox_choice = obj.cbox_choice;
            companyNameTv = obj.companyNameTv;
            goodsTitleTv = obj.goodsTitleTv;
            goodsIntrTv = obj.goodsIntrTv;
            goodsPictureImg = obj.goodsPictureImg;
        }
        /*
         * 如果没有图片，则不设置
         */
        if (!AbStrUtil.isEmpty(((MyCollectCommodityVo) getItem(position)).getImage())) {
            PictureHelper.showPictureWithSquare(goodsPictureImg, ((MyCollectCommodityVo) getItem(position)).getImage());
        }
        // Each text view is blanked when its value is empty, so a recycled row does not keep the
        // previous item's text.
        if (!AbStrUtil.isEmpty(((MyCollectCommodityVo) getItem(position)).getCompany())) {
            //企业名称
            companyNameTv.setText(((MyCollectCommodityVo) getItem(position)).getCompany());
        } else {
            companyNameTv.setText("");
        }
        if (!AbStrUtil.isEmpty(((MyCollectCommodityVo) getItem(position)).getPname())) {
            //商品名称
            goodsTitleTv.setText(((MyCollectCommodityVo) getItem(position)).getPname());
        } else {
            goodsTitleTv.setText("");
        }
        // The price gets a yuan sign in front, e.g. price "25" is shown as "￥25".
        if (!AbStrUtil.isEmpty(((MyCollectCommodityVo) getItem(position)).getPrice())) {
            //商品价格
            goodsIntrTv.setText("￥" + ((MyCollectCommodityVo) getItem(position)).getPrice());
        } else {
            goodsIntrTv.setText("");
        }
        if (!AbStrUtil.isEmpty(((MyCollectCommodityVo) getItem(position)).getImage())) {
            //商品图片
            PictureHelper.showPictureWithSquare(goodsPictureImg, ((MyCollectCommodityVo) getItem(position)).getImage());
        } else {
            // Clearing the drawable for an item without an image stops a recycled row from showing
            // an old picture.
            goodsPictureImg.setImageDrawable(null);
        }
        // The recycled checkbox still carries the previous row's listener; removing it first keeps
        // setChecked below from adding or removing that other row's ids.
        cbox_choice.setOnCheckedChangeListener(null);
        // A row shows as ticked if either its product id or its prefixed group id is in idSet.
        cbox_choice.setChecked(idSet.contains(((MyCollectCommodityVo) getItem(position)).getPid())
                || idSet.contains("group" + ((MyCollectCommodityVo) getItem(position)).getGroupPid()));
        cbox_choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                /*
                 * 获取商品id和团购商品id
				 */
                String shopId = ((MyCollectCommodityVo) getItem(position)).getPid();
                String GroupId = ((MyCollectCommodityVo) getItem(position)).getGroupPid();
                // A group id of "0" stays unprefixed and is then never added; any other value is
                // prefixed, e.g. "7" becomes "group7".
                if (!"0".equals(GroupId)){
                    GroupId = "group" + ((MyCollectCommodityVo) getItem(position)).getGroupPid();
                }
                // Example: pid "12" with group id "0" adds only "12"; pid "0" with group id "7"
                // adds only "group7".
                if (isChecked) {
                    /*
                     * 如果选中，将id加入idSet当中
					 */
                    if (!"0".equals(shopId)) {
                        idSet.add(shopId);
                    }
                    if (!"0".equals(GroupId)) {
                        idSet.add(GroupId);
                    }
                } else {
                    /*
                     * 如果取消选择，将id从idSet中删除
					 */
                    if (idSet.contains(shopId)) {
                        idSet.remove(shopId);
                    }
                    if (idSet.contains(GroupId)) {
                        idSet.remove(GroupId);
                    }
                }
            }
        });

        // Visibility is set on every bind because a recycled row may carry the other state.
        if (isCheck) {
            cbox_choice.setVisibility(View.GONE);
        } else {
            cbox_choice.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * @Title: getIdSet
     * @return Set<String> 已选中的id
     */
    public Set<String> getIdSet() {
        // Returns the adapter's own set rather than a copy, so callers see later ticks and any
        // change they make reaches the adapter.
        return idSet;
    }

    public void clearIdSet() {
        // Empties every selection; checkboxes on screen update only when their rows are bound
        // again.
        idSet.clear();
    }

}
