/*
 * Shows a dialog listing every cart row stored under one id, plain goods or set meals, each with
 * minus and plus controls, and writes the edited counts to the local database only on confirm.
 * onCreateView loads the rows, keeps them in a parallel array and builds one item view per row
 * whose clicks call changeBuyCount. changeBuyCount clamps the requested count against stock and
 * per-person limits, updates the count text and icons, and stores the result on the row object.
 * Confirm then deletes rows whose count is zero, updates the others, asks the host activity to
 * refresh and dismisses.
 */
package com.beltario.user.fastdelivery.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.fastdelivery.activity.FastDeliveryMainActivity;
import com.beltario.user.fastdelivery.activity.FastDeliverySearchActivity;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.ToastUtils;

import java.util.List;

public class FastDeliverySubtractDialogFragment extends DialogFragment {
    private Button btn_confirm;//确认按钮
    private LinearLayout ll_goods_parent;
    /**
     * Read from the "id" fragment argument on each onCreateView, so the caller must supply that
     * argument.
     */
    private String id;//商品id或者商品套餐id
    /**
     * Several rows can share one id; when writing back, the setmeal column tells them apart, as
     * the confirm handler shows.
     */
    private List<GoodsCartVo> goodsCartVo;//根据id查询到的商品列表
    //缓存页面对应的GoodsCartVo对象
    private GoodsCartVo[] cache_goodsCartVo;
    /**
     * Inflated once and kept, so a repeated onCreateView reuses the same root view.
     */
    private View view;

    /**
     * Does the whole setup: window styling, the database load, the confirm handler and one item
     * view per row, then returns the cached root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去除标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置dialogFragment背景为透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(view==null){
            view=inflater.inflate(R.layout.dialogfragment_fastdelivery_subtract,null);
        }
        //获取上个页面穿过来的id
        id = getArguments().getString("id");
        //查询数据库中id相同的商品
        try {
            // xUtils query for all GoodsCartVo rows whose id column equals the argument; on
            // DbException the trace is printed and goodsCartVo keeps whatever it held before.
            goodsCartVo = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(Selector.from(GoodsCartVo.class).where(WhereBuilder.b("id","=",id)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        //初始化缓存GoodsCart对象
        cache_goodsCartVo = new GoodsCartVo[goodsCartVo.size()];
        // Copies references, not values, so an edit through a slot also changes the matching
        // element of goodsCartVo.
        for (int i = 0; i < goodsCartVo.size(); i++) {
            cache_goodsCartVo[i] = goodsCartVo.get(i);
        }
        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        // Until this button is pressed, plus and minus change only the in-memory objects; nothing
        // reaches the database.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //遍历缓存数组，购买数量为0的删除，不为0的更新到数据库里面去。
                if (cache_goodsCartVo.length > 0) {
                    for (int i = 0; i < cache_goodsCartVo.length; i++) {
                        // Counts are stored as strings and parsed on each check; a negative count
                        // matches neither branch and leaves its row untouched.
                        if (Integer.parseInt(cache_goodsCartVo[i].getNums()) == 0) {//数据库中的数量为0时，删除该购物车记录
                            if (AbStrUtil.isEmpty(cache_goodsCartVo[i].getSetmeal())) {//判断是否为套餐（空的是普通商品大于0的是套餐）
                                // A plain item is deleted by id alone, so every row carrying that
                                // id is removed, not only this one.
                                try {
                                    DataBaseHelper.getInstance().getDbUtilsInstance(
                                            getActivity()).delete(
                                            GoodsCartVo.class, WhereBuilder.b("id", "=", cache_goodsCartVo[i].getId()));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // A set-meal row is matched on both id and setmeal, so only
                                    // that variant is removed.
                                    DataBaseHelper.getInstance().getDbUtilsInstance(
                                            getActivity()).delete(
                                           GoodsCartVo.class, WhereBuilder.b("id", "=", cache_goodsCartVo[i].getId()).and("setmeal", "=", cache_goodsCartVo[i].getSetmeal()));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (Integer.parseInt(cache_goodsCartVo[i].getNums()) > 0) {//数量大于0时更新数据库

                            if (AbStrUtil.isEmpty(cache_goodsCartVo[i].getSetmeal())) {//普通商品，直接按id更新缓存实体类。
                                try {
                                    // update writes the whole cached object to every row whose id
                                    // matches.
                                    DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).update(cache_goodsCartVo[i], WhereBuilder.b("id", "=", cache_goodsCartVo[i].getId()));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Here the setmeal column narrows the update to the one
                                    // set-meal variant.
                                    DataBaseHelper.getInstance().getDbUtilsInstance(
                                            getActivity()).update(cache_goodsCartVo[i], WhereBuilder.b("id", "=", cache_goodsCartVo[i].getId()).and("setmeal", "=", cache_goodsCartVo[i].getSetmeal()));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                //回调刷新列表
                try{
                    // The host is tried as FastDeliverySearchActivity first; if that cast throws,
                    // the catch falls back to FastDeliveryMainActivity, so the refresh callback
                    // needs one of those two as host.
                    FastDeliverySearchActivity fastDeliverySearchActivity=(FastDeliverySearchActivity)getActivity();
                    fastDeliverySearchActivity.onFinishEditDialog();
                }catch (Exception e){
                    e.printStackTrace();
                    FastDeliveryMainActivity fastDeliveryMainActivity=(FastDeliveryMainActivity)getActivity();
                    fastDeliveryMainActivity.onFinishEditDialog();
                }
                // Dismissing comes after the database writes and the refresh callback, so the
                // callback runs once every write has been issued.
                dismiss();
            }
        });
        //动态添加支持缓存加减的商品
        ll_goods_parent = (LinearLayout) view.findViewById(R.id.ll_goods_parent);
        for (int i = 0; i < goodsCartVo.size(); i++) {
            // pos indexes cache_goodsCartVo in the same order as goodsCartVo; these final locals
            // let the click listeners below capture this row.
            final int pos = i;
            View v = inflater.inflate(R.layout.layout_subtract_dialog_ietm, null);
            final GoodsCartVo vo = goodsCartVo.get(i);
            TextView tx_good = (TextView) v.findViewById(R.id.tx_good);
            final ImageView btn_subtraction = (ImageView) v.findViewById(R.id.btn_subtraction);
            final ImageView btn_add = (ImageView) v.findViewById(R.id.btn_add);
            final TextView et_goodnum = (TextView) v.findViewById(R.id.et_goodnum);
            // A set meal shows its set-meal name; a plain item, whose setmealName is empty, shows
            // the item name.
            if (AbStrUtil.isEmpty(vo.getSetmealName())) {
                tx_good.setText(vo.getName());
            } else {
                tx_good.setText(vo.getSetmealName());
            }
            // getNums() returns a String, so setText shows it as text rather than treating it as a
            // resource id.
            et_goodnum.setText(vo.getNums());

            //获取商品的最大库存限制条件
            String maxStockStr = vo.getSpecStock();
            // Only specStock is consulted here and the ceiling is 0 when it is missing or
            // non-numeric; changeBuyCount also falls back to stock.
            int maxStock = 0;
            if (!AbStrUtil.isEmpty(maxStockStr) && AbStrUtil.isNumber(maxStockStr)) {
                maxStock = Integer.parseInt(maxStockStr);
                //购物车加减页面的加减控制
            }
            // For a count above zero only the minus icon is set, and for zero only the minus icon
            // turns gray; in both cases the plus icon keeps whatever the item layout gives it.
            if (Integer.parseInt(vo.getNums()) > 0) {//当前商品数量大于0时，减法变成可用状态
                btn_subtraction.setImageResource(R.drawable.subtraction_green);
            } else if (Integer.parseInt(vo.getNums()) == 0) {//购物车中商品数量为0时，减法按钮变成不可用状态
                btn_subtraction.setImageResource(R.drawable.subtraction_gray);
            } else if (Integer.parseInt(vo.getNums()) == maxStock) {//购物车中商品数量与商品库存量相等时，加法按钮变成不可用状态
                btn_add.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
            } else if ("1".equals(vo.getSpec_limit_status()) && Integer.parseInt(vo.getNums())>=
                    Integer.parseInt(vo.getSpec_limit_num()) &&
                    Integer.parseInt(vo.getLimit_num())>0) {//已加入订单的商品达到单规格该商品最大限购数量
                btn_subtraction.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.subtraction_green));
                btn_add.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
            }else if ("1".equals(vo.getSpec_limit_status()) &&
                    Integer.parseInt(vo.getNums())>=Integer.parseInt(vo.getSpec_limit_num())-Integer.parseInt(vo.getSpec_buyedNumCount()) &&
                    Integer.parseInt(vo.getSpec_limit_num())-Integer.parseInt(vo.getSpec_buyedNumCount())>0 &&
                    Integer.parseInt(vo. getSpec_limit_num())>0 &&
                    Integer.parseInt(vo. getSpec_buyedNumCount())>0) {//已加入订单和已购买的总数达到单规格该商品最大限购数量
                btn_subtraction.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.subtraction_green));
                btn_add.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
            } else if ("1".equals(vo.getSpec_limit_status()) && Integer.parseInt(vo.getSpec_limit_num())>0 &&
                    Integer.parseInt(vo.getSpec_limit_num())<=Integer.parseInt(vo.getSpec_buyedNumCount())) {//购买规格的商品已经超过最大限购数量，加法减法都不可用
                btn_subtraction.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.subtraction_gray));
                btn_add.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
            } else if (Integer.parseInt(vo.getNums()) <= maxStock) {//当前商品数量不大于最大库存的时候
                btn_subtraction.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.subtraction_green));
                if (Integer.parseInt(vo.getNums()) == maxStock) {//当前商品数量等于最大库存的时候
                    btn_add.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
                } else {
                    btn_add.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_green));
                }
            } else {//当前商品数量超过最大库存时，加法按钮变成不可用状态
                btn_subtraction.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.subtraction_green));
                btn_add.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
            }

            btn_subtraction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Because cache_goodsCartVo[pos] is vo itself, this check holds and
                    // vo.getNums() already carries the count left by the previous click; e.g.
                    // starting at 3 with no clamping, two presses request 2 and then 1.
                    if (cache_goodsCartVo[pos].equals(vo)) {//如果未进行过修改，则认为还未得到改变值
                        // Minus does nothing once the count is 0, so this button never requests a
                        // count below zero.
                        if (Integer.parseInt(vo.getNums()) > 0) {//商品数量大于0时
                            cache_goodsCartVo[pos] = changeBuyCount(Integer.parseInt(vo.getNums()) - 1, false, pos, vo, et_goodnum, btn_subtraction, btn_add);
                        }
                    } else {//如果进行过修改，则使用修改之后的新值
                        if (Integer.parseInt(cache_goodsCartVo[pos].getNums()) > 0) {//商品数量大于0时
                            //接受新的返回值
                            cache_goodsCartVo[pos] = changeBuyCount(Integer.parseInt(vo.getNums()) - 1, false, pos, cache_goodsCartVo[pos], et_goodnum, btn_subtraction, btn_add);
                        }
                    }
                }
            });
            btn_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (cache_goodsCartVo[pos].equals(vo)) {//如果未进行过修改，则认为还未得到改变值
                        // Plus is only passed on while the count is below specStock, or when
                        // specStock is not a number. Stock and the per-person limits are then
                        // checked inside changeBuyCount.
                        if (AbStrUtil.isEmpty(vo.getSpecStock()) || !AbStrUtil.isNumber(vo.getSpecStock()) || Integer.parseInt(vo.getNums()) < Integer.parseInt(vo.getSpecStock())) {//当前商品数量小于最大库存的时候
                            // The request is the current count plus one; e.g. count 2 with
                            // specStock 5 asks for 3, which changeBuyCount then checks against the
                            // limits.
                            cache_goodsCartVo[pos] = changeBuyCount(Integer.parseInt(vo.getNums()) + 1, false, pos, vo, et_goodnum, btn_subtraction, btn_add);
                        }
                    } else {//如果进行过修改，则使用修改之后的新值
                        if (AbStrUtil.isEmpty(cache_goodsCartVo[pos].getSpecStock()) || !AbStrUtil.isNumber(cache_goodsCartVo[pos].getSpecStock()) || Integer.parseInt(cache_goodsCartVo[pos].getNums()) < Integer.parseInt(cache_goodsCartVo[pos].getSpecStock())) {//当前商品数量小于最大库存的时候
                            //接受新的返回值
                            cache_goodsCartVo[pos] = changeBuyCount(Integer.parseInt(vo.getNums()) + 1, false, pos, cache_goodsCartVo[pos], et_goodnum, btn_subtraction, btn_add);
                        }
                    }
                }
            });
            // Item views are appended in row order, so the n-th child of ll_goods_parent edits
            // cache_goodsCartVo[n].
            ll_goods_parent.addView(v);
        }
        return view;
    }

    /**
     * 加减的单击事件
     */
    public GoodsCartVo changeBuyCount(int changeNum, boolean isEditChange, int position, GoodsCartVo vo, TextView et_goodnum, ImageView btn_jian, ImageView btn_jia) {
        // changeNum is the requested new count; the method clamps it, shows it in et_goodnum,
        // recolors minus (btn_jian) and plus (btn_jia), writes change into vo and returns vo.
        // change stays 0 in any path that does not assign it, and that 0 is what gets written.
        // Every shown caller passes isEditChange as false.
        int change = 0;
        // Only a limit_status of "1" enables the per-person purchase checks below; any other value
        // skips them.
        String limit_status = vo.getLimit_status();
        int limit_num = 0;
        int alreadyBuyNum = 0;
        // Empty limit_num and spec_buyedNumCount count as 0; non-empty values are parsed with no
        // numeric check.
        if (AbStrUtil.isEmpty(vo.getLimit_num())) {
            limit_num = 0;
        } else {
            limit_num = Integer.parseInt(vo.getLimit_num());
        }
        if (AbStrUtil.isEmpty(vo.getSpec_buyedNumCount())) {
            alreadyBuyNum = 0;
        } else {
            alreadyBuyNum = Integer.parseInt(vo.getSpec_buyedNumCount());
        }
        // The stock ceiling prefers specStock, falls back to stock and is 0 when neither is
        // numeric; with 0, any positive request lands in the stock-shortage branch and is clamped
        // to 0.
        String maxStockStr = vo.getSpecStock();
        int maxStock = 0;
        if (!AbStrUtil.isEmpty(maxStockStr) && AbStrUtil.isNumber(maxStockStr)) {
            maxStock = Integer.parseInt(maxStockStr);
        } else if (!AbStrUtil.isEmpty(vo.getStock()) && AbStrUtil.isNumber(vo.getStock())) {
            maxStock = Integer.parseInt(vo.getStock());
        }
        // buyCountStr is vo's count before this change; tempBuyCount is what the row shows, or "0"
        // when there is no text view.
        String buyCountStr = vo.getNums();//这是数据库的购买数量
        String tempBuyCount = "0";
        if (et_goodnum != null) {
            tempBuyCount = et_goodnum.getText().toString();//这是页面上显示的购买数量
        }
        // At or below zero the row shows 0 if either count is not already 0, minus turns gray, and
        // plus also turns gray when there is no stock.
        if (changeNum <= 0) {
            if (!"0".equals(buyCountStr)) {
                change = 0;
                et_goodnum.setText(String.valueOf(change));
            }
            if (!"0".equals(tempBuyCount)) {
                change = 0;
                et_goodnum.setText(String.valueOf(change));
            }
            if (maxStock == 0) {//当商品库存量为0时，需要将加按钮设置为不可用
                btn_jia.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
            }
            btn_jian.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.subtraction_gray));
        } else if (changeNum > maxStock) {
            ToastUtils.showToast(getActivity(), "库存不足");
            change = maxStock;
            et_goodnum.setText(String.valueOf(maxStock));
            btn_jia.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
        } else if (
                "1".equals(limit_status) &&
                changeNum >= limit_num && limit_num > 0) {
            // Per-person limit reached or passed: e.g. limit_num 3 and changeNum 4 shows the limit
            // toast and clamps to 3, while changeNum 3 only rewrites the text when the row shows
            // something else.
            if (changeNum > limit_num) {
                ToastUtils.showToast(getActivity(), "该商品每人限购" + limit_num + "个");
                change = limit_num;
                et_goodnum.setText(String.valueOf(limit_num));
            }
            if (changeNum == limit_num && !String.valueOf(changeNum).equals(et_goodnum.getText().toString())) {
                change = limit_num;
                et_goodnum.setText(String.valueOf(limit_num));
            }
            btn_jian.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.subtraction_green));
            btn_jia.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
        } else if ("1".equals(limit_status) && changeNum >= limit_num - alreadyBuyNum &&
                (limit_num - alreadyBuyNum) > 0 && limit_num > 0 && alreadyBuyNum > 0) {
            // Applies when part of the limit was already bought, so the cap is limit_num minus
            // alreadyBuyNum; e.g. limit 5 with 2 bought caps at 3, and a request of 4 shows the
            // toast and sets 3. change is assigned only when changeNum differs from the stored
            // count.
            StringBuffer tipsText = new StringBuffer();
            if (changeNum > limit_num - alreadyBuyNum) {
                tipsText.append("此商品限购").append(limit_num).append("个,");//此商品限购4个
                tipsText.append("你已购买").append(alreadyBuyNum).append("个,");//你已购买3个
                tipsText.append("现只能购买").append(limit_num - alreadyBuyNum).append("个");//现只能购买1个
                ToastUtils.showToast(getActivity(), tipsText.toString());
            }
            if (!String.valueOf(changeNum).equals(buyCountStr)) {
                change = limit_num - alreadyBuyNum;
                et_goodnum.setText(String.valueOf(limit_num - alreadyBuyNum));
            }
            btn_jian.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.subtraction_green));
            btn_jia.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
        } else if ("1".equals(limit_status) && limit_num > 0 && limit_num <= alreadyBuyNum) {
            // Past purchases have used up the whole limit, so the row is reset to 0 and both
            // buttons turn gray.
            StringBuffer tipsText = new StringBuffer();
            tipsText.append("此商品限购").append(limit_num).append("个,").append("您已购买数量已经超过限购数");
            ToastUtils.showToast(getActivity(), tipsText.toString());
            if (!"0".equals(buyCountStr)) {
                change = 0;
                et_goodnum.setText(String.valueOf(change));
            }
            btn_jian.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.subtraction_gray));
            btn_jia.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
        } else if (changeNum <= maxStock) {

            // Within stock and limits change takes changeNum, and plus turns gray exactly at the
            // ceiling; e.g. maxStock 5 with changeNum 5 grays plus, while 4 keeps it green.
            btn_jian.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.subtraction_green));
            if (changeNum == maxStock) {//当前商品数量等于最大库存的时候
                btn_jia.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
            } else {
                btn_jia.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_green));
            }
            // The text is rewritten only when the value differs from the stored count and
            // isEditChange is false.
            if (!buyCountStr.equals(String.valueOf(changeNum)) && !isEditChange) {
                change = changeNum;
                et_goodnum.setText(String.valueOf(changeNum));
            } else {
                change = changeNum;
            }
        } else {
            change = maxStock;
            et_goodnum.setText(String.valueOf(maxStock));
            ToastUtils.showToast(getActivity(), "库存不足");

            btn_jian.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.subtraction_green));
            btn_jia.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.plus_gray));
        }
        //保存新的购买数量
        if (change >= 0) {
            // Writes the result onto vo itself; since vo is the object held in cache_goodsCartVo,
            // the confirm button later persists this value.
            vo.setNums(String.valueOf(change));
        }
        return vo;
    }
}
