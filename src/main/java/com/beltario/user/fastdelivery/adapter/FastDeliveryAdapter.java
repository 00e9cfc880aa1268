/*
 * Drives a fast-delivery product list in which each row shows a goods item's price, stock and the
 * quantity held in a local database cart, with plus and minus buttons that edit that cart. Every
 * quantity change goes through changeBuyCount, which clamps the value against stock and purchase
 * limits, and then addOrderFastDelivery, which saves, updates or deletes cart rows and redraws the
 * settlement bar's count and total from a fresh read of the table. Products with several specs use
 * one shared popup; initStandardData builds its radio groups and getCheckedStandard turns the
 * chosen options into a single spec entry. The settle button posts the whole cart to a
 * confirm-order endpoint and opens the confirm screen when the call succeeds. State such as
 * buyCount, standardArray, the limit fields and the popup views lives in fields shared by all
 * rows, and list and goodsDetails must stay index-aligned.
 */
package com.beltario.user.fastdelivery.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.makeramen.RoundedImageView;
import com.beltario.user.R;
import com.beltario.user.base.VolleyBaseAdapter;
import com.beltario.user.fastdelivery.activity.FastDeliveryConfirmOrderActivity;
import com.beltario.user.fastdelivery.activity.FastDeliveryDetailActivity;
import com.beltario.user.fastdelivery.activity.FastDeliveryMainActivity;
import com.beltario.user.fastdelivery.activity.FastDeliverySearchActivity;
import com.beltario.user.fastdelivery.fragment.FastDeliverySubtractDialogFragment;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyRequestManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastDeliveryAdapter extends VolleyBaseAdapter {

    /**
     * Cast to Activity for inflating the popup and calling startActivityForResult. It must also be
     * a FragmentActivity when the minus button opens the spec-removal dialog.
     */
    public Context context;
    /**
     * Row maps for display. getView reads "id", "pic", "name" and "stock" with toString, so a
     * missing key throws. Entry i must describe the same product as goodsDetails at index i.
     */
    public List<Map<String, Object>> list;
    /**
     * Its label carries the cart quantity, and it is made clickable only while that quantity is
     * above 0. Its click listener calls request().
     */
    private Button btn_settlement;
    private TextView tx_allprice;
    private LinearLayout ll_settlement;
    private LayoutInflater layoutInflater;
    /**
     * Sum of nums over every local cart row, recomputed from the database after each change. A
     * value of 0 turns the settle button gray and disables it.
     */
    private int cache = 0;
    /**
     * Running cart total. It stays null until the first row is summed and is only read when cache
     * is above 0, which means at least one row was added to it.
     */
    private BigDecimal price_cache = null;
    /**
     * Snapshot of cart rows. The constructor, setList and getGoodsParams load every row into it,
     * while the row buttons replace it with one product's rows, so getLoaclGoodsCartVo searches
     * whichever list was loaded last.
     */
    private List<GoodsCartVo> goodsCartVo;

    /**
     * Badge showing the number of cart rows rather than total quantity; it is set only through
     * refreshShopCartNumUI.
     */
    private TextView tv_shop_cart_sum;
    private PullToRefreshListView pull_goods;
    /**
     * Product detail objects, parallel to list. The row buttons, changeBuyCount and
     * addOrderFastDelivery read "id", "stock", "limit_status", "limit_num", "limit_price",
     * "price", "buyNumber", "porperty" and "setmeal" from the entry at a row's position.
     */
    private JSONArray goodsDetails;

    /**
     * Spec entries ("porperty") of the product being edited, each with "id", "setmeal", "price",
     * "stock" and limit keys. It is set to null for plain row edits, so changeBuyCount and
     * getCheckedStandard treat the product as spec-less. When set, it is the JSONArray held inside
     * goodsDetails, so writes to its objects also change goodsDetails.
     */
    private JSONArray standardArray = new JSONArray();
    /**
     * Spec dimensions of the product being edited. Each entry's "meal" is a comma-separated option
     * list and "field_name" is its label; initStandardData builds one radio group per entry.
     */
    private JSONArray setmealArray = new JSONArray();

    //    规格
    PopupWindow standardPopWindow;
    /**
     * Popup widgets, bound once in initStandardPopWindow and reused for every product. ll_standard
     * holds one inflated item per dimension and is what getCheckedStandard scans.
     */
    ScrollView ll_standard_parent;
    LinearLayout ll_standard;
    TextView tv_standard_stock;
    TextView tv_standard_price;
    LinearLayout ll_sun;
    ImageView iv_count_minus;
    EditText et_count;
    ImageView iv_count_add;
    TextView tv_quota;
    Button btn_confirm;

    /**
     * Overwritten by every getView call with that row's id, so it holds the most recently bound
     * row rather than a chosen one. confirmOrder sends it as "pid".
     */
    String productId;
    /**
     * Last chosen option label for each radio group index. getCheckedStandard fills it, and
     * initStandardData uses it to re-check the same option the next time the popup is built.
     */
    String[] checkedText;
    /**
     * Written by the radio listener for the stock label only. changeBuyCount declares a local
     * variable with the same name and never reads this field.
     */
    int maxStock = 10;//规格选择商品实际库存

    /**
     * Last "cart_sum" parsed from a FAST_DELIVERY_ADD_ORDER response. It keeps its previous value
     * when that text does not parse as an integer.
     */
    int shopGoodsNum = 0;//购物车数量

    public static final int FAST_DELIVERY_DETAIL_LOAD = 1000;
    /**
     * Used as the startActivityForResult code for the detail and confirm screens;
     * FAST_DELIVERY_ADD_ORDER and CONFIRM_ORDER select branches in successResponseListener.
     */
    public static final int FAST_DELIVERY_COLLECT = 1001;
    public static final int FAST_DELIVERY_ADD_ORDER = 1002;
    public static final int FAST_DELIVERY_BUY_NOW = 1003;
    public static final int SHOP_CART_SUM = 1004;
    public static final int CONFIRM_ORDER = 1005;

    /**
     * Purchase-limit state shared by the radio listener and changeBuyCount. changeBuyCount resets
     * both this field and limit_num from the product's "limit_num" and "buyNumber" on every call,
     * so the remaining allowance it applies is limit_num - alreadyBuyNum at product level.
     */
    int alreadyBuyNum = 0;
    int limit_num;
    int localShopCartCount = 0;//该商品在购物车中的数量
    /**
     * Quantity accepted by the latest changeBuyCount call, for either a row or the popup.
     * addOrderFastDelivery and confirmOrder read it, so changeBuyCount must run first. A value of
     * 0 or less makes addOrderFastDelivery delete the product from the cart.
     */
    int buyCount = 0;//购买某个商品的数量
    /**
     * Count used for spec-less popup builds. Every radio choice resets it to 1.
     */
    int listBuyCount;//购买某个不限规格的商品的数量

    /**
     * Shared by twoDecimalPlaces. The "0.00" pattern always prints two decimals and at least one
     * integer digit, so 0.5 prints as "0.50".
     */
    DecimalFormat myformat = new DecimalFormat("0.00");


    /**
     * Binds the settlement bar children, which must exist inside ll_settlement, then computes the
     * cart summary from the database and builds the spec popup once. A DbException while loading
     * is only logged and leaves goodsCartVo null, which shows an empty cart.
     */
    public FastDeliveryAdapter(final Context context, final List<Map<String, Object>> list, LinearLayout ll_settlement,
                               final TextView tv_shop_cart_sum, JSONArray goodsDetails, PullToRefreshListView pull_goods) {
        this.pull_goods = pull_goods;
        this.goodsDetails = goodsDetails;
        this.tv_shop_cart_sum = tv_shop_cart_sum;
        this.context = context;
        this.list = list;
        this.btn_settlement = (Button) ll_settlement.findViewById(R.id.btn_settlement);
        this.tx_allprice = (TextView) ll_settlement.findViewById(R.id.tx_allprice);
        this.ll_settlement = ll_settlement;
        this.layoutInflater = LayoutInflater.from(context);

        cache = 0;//本地购物车商品数量
        price_cache = null;//本地购物车商品总价格
        try {
            goodsCartVo = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);//获取本地数据库购物车中商品
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        // Each row adds its nums to cache and nums times its unit price to the total, using
        // limit_price when limit_status is 1 and price otherwise. Example: a limited row at 9.9 ×
        // 2 and a normal row at 5 × 1 give cache 3 and ￥24.80. Integer.parseInt throws on an empty
        // or non-numeric limit_status or nums, and that exception is not caught here.
        if (goodsCartVo != null && goodsCartVo.size() > 0) {
            for (GoodsCartVo vo : goodsCartVo) {
                if (1 == Integer.parseInt(vo.getLimit_status())) {
                    cache += Integer.parseInt(vo.getNums());
                    if (price_cache == null) {
                        // new BigDecimal(double) keeps the exact binary value of the product, so
                        // the total can carry tiny fractions that only twoDecimalPlaces rounds
                        // away for display.
                        price_cache = new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums()));
                    } else {
                        price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums())));
                    }
                } else {
                    cache += Integer.parseInt(vo.getNums());
                    if (price_cache == null) {
                        price_cache = new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums()));
                    } else {
                        price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums())));
                    }

                }
            }
        }
        tx_allprice.setVisibility(View.INVISIBLE);
        final TextView tx_price = (TextView) ll_settlement.findViewById(R.id.tx_price);
        tx_price.setVisibility(View.INVISIBLE);
        // A positive quantity makes the button blue and clickable with a label such as "立即结算(3)";
        // otherwise the bar shows ￥0.00 and the button is disabled. The same block recurs in
        // setList and in both branches of addOrderFastDelivery.
        if (cache > 0) {
            tx_allprice.setVisibility(View.VISIBLE);
            tx_price.setVisibility(View.VISIBLE);
            tx_allprice.setText("￥" + twoDecimalPlaces(price_cache.doubleValue()));
            btn_settlement.setText("立即结算(" + cache + ")");
            btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);
            btn_settlement.setClickable(true);
            // setOnClickListener replaces any earlier listener, so repeated recomputes leave a
            // single handler on the button.
            btn_settlement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    request();
                }
            });
        } else {
            tx_allprice.setVisibility(View.VISIBLE);
            tx_price.setVisibility(View.VISIBLE);
            tx_allprice.setText("￥0.00");
            btn_settlement.setText("立即结算");
            btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);

            btn_settlement.setClickable(false);

        }
        // Builds the popup last; the context must be an Activity to inflate its layout.
        initStandardPopWindow();
    }

    /**
     * 更新本地数据库中购物车数据
     */
    public void updateGoodsCartVo(GoodsCartVo newGoodsCartVo) throws DbException {
        // Matches on both id and setmeal, so only the row for that product and spec is rewritten;
        // other specs of the same product are left unchanged.
        DataBaseHelper.getInstance().getDbUtilsInstance(context).update(newGoodsCartVo, WhereBuilder
                .b("id", "=", newGoodsCartVo.getId()).and("setmeal", "=", newGoodsCartVo.getSetmeal()));
    }

    /**
     * 用商品详情刷新本地购物车中已有商品的数据
     */
    public void saveGoodsCartVo(JSONObject jo) throws DbException {
        // Refreshes one product's cart rows from a detail JSON. For each "porperty" spec, the
        // matching row takes the product-level name, limits, picture and bought count, plus that
        // spec's own price and stock. Without specs, the row takes price and stock from the
        // product itself. Rows are found in the in-memory goodsCartVo list rather than the
        // database, products missing from that list are skipped, and a DbException from the update
        // reaches the caller.
        JSONArray arr = jo.optJSONArray("porperty");

        if (arr != null && arr.length() > 0) {
            for (int j = 0; j < arr.length(); j++) {
                JSONObject standardObj = arr.optJSONObject(j);

                GoodsCartVo goodsCartVo = getLoaclGoodsCartVo(jo.optString("id"), standardObj.optString("id"));

                if (goodsCartVo != null) {
                    goodsCartVo.setId(jo.optString("id"));
                    goodsCartVo.setName(jo.optString("name"));
                    goodsCartVo.setLimit_num(jo.optString("limit_num"));
                    goodsCartVo.setLimit_status(jo.optString("limit_status"));
                    goodsCartVo.setLimit_price(jo.optString("limit_price"));
                    goodsCartVo.setBuyedNumCount(jo.optString("buyNumber"));
                    goodsCartVo.setPic(jo.optString("pic"));

                    goodsCartVo.setPrice(standardObj.optString("price"));
                    goodsCartVo.setStock(standardObj.optString("stock"));

                    updateGoodsCartVo(goodsCartVo);
                }
            }
        } else {
            GoodsCartVo goodsCartVo = getLoaclGoodsCartVo(jo.optString("id"), "");
            if (goodsCartVo != null) {
                goodsCartVo.setId(jo.optString("id"));
                goodsCartVo.setName(jo.optString("name"));
                goodsCartVo.setLimit_num(jo.optString("limit_num"));
                goodsCartVo.setLimit_status(jo.optString("limit_status"));
                goodsCartVo.setLimit_price(jo.optString("limit_price"));
                goodsCartVo.setBuyedNumCount(jo.optString("buyNumber"));
                goodsCartVo.setPic(jo.optString("pic"));

                goodsCartVo.setPrice(jo.optString("price"));
                goodsCartVo.setStock(jo.optString("stock"));

                updateGoodsCartVo(goodsCartVo);
            }
        }
    }

    /**
     * Linear scan of the cached list for the first row with this goods id whose setmeal is null or
     * equal to standardId. A row with a null setmeal therefore matches any standardId. Returns
     * null when the cache is null or empty or when nothing matches.
     */
    public GoodsCartVo getLoaclGoodsCartVo(String goodsId, String standardId) {
        if (goodsCartVo == null || goodsCartVo.size() == 0) {
            return null;
        }
        for (int i = 0; i < goodsCartVo.size(); i++) {
            GoodsCartVo i_goodsCartVo = goodsCartVo.get(i);

            if (i_goodsCartVo != null && i_goodsCartVo.getId() != null && i_goodsCartVo.getId().equals(goodsId)) {
                if (i_goodsCartVo.getSetmeal() == null || i_goodsCartVo.getSetmeal().equals(standardId)) {
                    return i_goodsCartVo;
                }

            }
        }
        return null;
    }

    public int getCount() {
        // A null list reports zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Swaps in new rows and details together so they stay index-aligned, reloads the cart from the
     * database and redraws the settlement bar the same way the constructor does. A DbException
     * from the load is thrown after both lists have been replaced but before the totals change.
     * notifyDataSetChanged is not called here.
     */
    public void setList(final List<Map<String, Object>> list, JSONArray goodsDetails) throws DbException {
        this.goodsDetails = goodsDetails;
        this.list = list;
        goodsCartVo = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);
        cache = 0;
        price_cache = null;
        if (goodsCartVo != null && goodsCartVo.size() > 0) {
            for (GoodsCartVo vo : goodsCartVo) {
                if (1 == Integer.parseInt(vo.getLimit_status())) {
                    cache += Integer.parseInt(vo.getNums());
                    if (price_cache == null) {
                        price_cache = new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums()));
                    } else {
                        price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums())));
                    }
                } else {
                    cache += Integer.parseInt(vo.getNums());
                    if (price_cache == null) {
                        price_cache = new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums()));
                    } else {
                        price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums())));
                    }
                }
            }
        }

        tx_allprice.setVisibility(View.INVISIBLE);
        final TextView tx_price = (TextView) ll_settlement.findViewById(R.id.tx_price);
        tx_price.setVisibility(View.INVISIBLE);
        if (cache > 0) {
            tx_allprice.setVisibility(View.VISIBLE);
            tx_price.setVisibility(View.VISIBLE);
            tx_allprice.setText("￥" + twoDecimalPlaces(price_cache.doubleValue()));
            btn_settlement.setText("立即结算(" + cache + ")");
            btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);
            btn_settlement.setClickable(true);
            btn_settlement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    request();
                }
            });
        } else {
            tx_allprice.setVisibility(View.VISIBLE);
            tx_price.setVisibility(View.VISIBLE);
            btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
            btn_settlement.setClickable(false);
            tx_allprice.setText("￥0.00");
            btn_settlement.setText("立即结算");
        }
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(final int position) {
        // The position doubles as the id, so ids do not follow a product when the list changes.
        return position;
    }


    /**
     * Binds one product row. It reuses the ViewHolder from a recycled view, sets the badges and
     * prices from the row map, reads this product's quantity from the cart table, colours the plus
     * and minus icons by stock and limits, and attaches click handlers that capture this position.
     * Every call runs a database query.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView tx_goodname;
        TextView tx_nowgoodprice;
        RoundedImageView img_good;
        RatingBar rating_serviceefficiency;
        final EditText et_goodnum;
        ImageView btn_add;
        ImageView btn_subtraction;
        TextView tx_goodStock;
        TextView tx_pricestatus;
        TextView tx_goodprice;
        TextView tx_status;
        RelativeLayout rl_isnew;
        LinearLayout ll_nowprice;

        if (convertView == null) {
            // Inflating with a null parent ignores the root's XML layout params. A new view is
            // tagged with its ViewHolder so later recycled calls read the children from the tag.
            convertView = layoutInflater.inflate(R.layout.listmodel_fastdelivery, null);
            //初始化组件
            tx_goodname = (TextView) convertView.findViewById(R.id.tx_goodname);
            tx_nowgoodprice = (TextView) convertView.findViewById(R.id.tx_nowgoodprice);
            img_good = (RoundedImageView) convertView.findViewById(R.id.img_good);
            rating_serviceefficiency = (RatingBar) convertView.findViewById(R.id.rating_serviceefficiency);
            et_goodnum = (EditText) convertView.findViewById(R.id.et_goodnum);
            btn_add = (ImageView) convertView.findViewById(R.id.btn_add);
            btn_subtraction = (ImageView) convertView.findViewById(R.id.btn_subtraction);
            tx_goodStock = (TextView) convertView.findViewById(R.id.tx_goodStock);
            tx_pricestatus = (TextView) convertView.findViewById(R.id.tx_pricestatus);
            tx_goodprice = (TextView) convertView.findViewById(R.id.tx_goodprice);
            tx_status = (TextView) convertView.findViewById(R.id.tx_status);
            rl_isnew = (RelativeLayout) convertView.findViewById(R.id.rl_isnew);
            ll_nowprice = (LinearLayout) convertView.findViewById(R.id.ll_nowprice);
            convertView.setTag(new ViewHolder(tx_goodname, tx_nowgoodprice, img_good, rating_serviceefficiency, et_goodnum, btn_add, btn_subtraction, tx_goodStock, tx_pricestatus, tx_goodprice, tx_status, rl_isnew, ll_nowprice));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            tx_goodname = viewHolder.tx_goodname;
            tx_nowgoodprice = viewHolder.tx_nowgoodprice;
            img_good = viewHolder.img_good;
            rating_serviceefficiency = viewHolder.rating_serviceefficiency;
            et_goodnum = viewHolder.et_goodnum;
            btn_add = viewHolder.btn_add;
            btn_subtraction = viewHolder.btn_subtraction;
            tx_goodStock = viewHolder.tx_goodStock;
            tx_pricestatus = viewHolder.tx_pricestatus;
            tx_goodprice = viewHolder.tx_goodprice;
            tx_status = viewHolder.tx_status;
            rl_isnew = viewHolder.rl_isnew;
            ll_nowprice = viewHolder.ll_nowprice;
        }

        productId = list.get(position).get("id").toString();
        tx_pricestatus.setTextColor(context.getResources().getColor(R.color.color_e2e2e2));
        // The value must be the String "1"; String.equals returns false for an Integer 1 stored in
        // the map.
        if (list.get(position).containsKey("is_new") && "1".equals(list.get(position).get("is_new"))) {
            rl_isnew.setVisibility(View.VISIBLE);
        } else {
            rl_isnew.setVisibility(View.GONE);
        }
        // The limit tag is shown only when limit_status is "1" and limit_num is a positive number.
        // When limit_status is absent or empty, neither branch runs and tx_status keeps the
        // visibility the recycled view already had.
        if (list.get(position).containsKey("limit_status") && !AbStrUtil.isEmpty(list.get(position).get("limit_status").toString())) {
            if ("1".equals(list.get(position).get("limit_status").toString())) {
                if (list.get(position).containsKey("limit_num") && AbStrUtil.isNumber(list.get(position).get("limit_num").toString()) && Integer.parseInt(list.get(position).get("limit_num").toString()) > 0) {
                    tx_status.setVisibility(View.VISIBLE);
                } else {
                    tx_status.setVisibility(View.GONE);
                }
            } else {
                tx_status.setVisibility(View.GONE);
            }
        }
        // With a limit_num key, a limited product whose limit_num is above 0 shows "限购价:" with
        // limit_price at 14sp; any other product shows "现价:" with price at 18sp. Without the key
        // only the price text is set, so the label's colour is the default set just above while
        // its text and the price size come from the recycled view. Integer.parseInt throws on a
        // non-numeric limit_status.
        if (list.get(position).containsKey("limit_num") && !"".equals(list.get(position).get("limit_num").toString()) && list.get(position).get("limit_num").toString() != null) {
            if (list.get(position).containsKey("limit_status") && 1 == Integer.parseInt(list.get(position).get("limit_status").toString()) && (Integer.parseInt(list.get(position).get("limit_num").toString()) > 0)) {
                tx_pricestatus.setText("限购价:");
                tx_pricestatus.setTextColor(context.getResources().getColor(R.color.color_f78071));
                tx_nowgoodprice.setText("￥" + list.get(position).get("limit_price").toString());
                tx_nowgoodprice.setTextSize(14);
            } else {
                tx_pricestatus.setText("现价:");
                tx_pricestatus.setTextColor(context.getResources().getColor(R.color.color_888888));
                tx_nowgoodprice.setText("￥" + list.get(position).get("price").toString());
                tx_nowgoodprice.setTextSize(18);
            }
        } else {
            tx_nowgoodprice.setText("￥" + list.get(position).get("price").toString());
        }
        // A market_price of 0 hides the strike-through block and a positive one is drawn struck
        // out. Float.parseFloat throws on a non-numeric value, and a negative value matches
        // neither branch.
        if (list.get(position).containsKey("market_price")) {

            if (0 == Float.parseFloat(list.get(position).get("market_price").toString())) {
                ll_nowprice.setVisibility(View.INVISIBLE);

            } else if (0 < Float.parseFloat(list.get(position).get("market_price").toString())) {
                tx_goodprice.setText("￥" + list.get(position).get("market_price").toString());
                // setFlags replaces the paint's entire flag set with the strike-through flag,
                // which is why antialiasing is switched back on right after.
                tx_goodprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tx_goodprice.getPaint().setAntiAlias(true);//抗锯齿
            }
        } else {
            ll_nowprice.setVisibility(View.INVISIBLE);
        }
        // Icons and count are reset before the cart is read, because a recycled view still shows
        // another product's state.
        btn_subtraction.setImageResource(R.drawable.subtraction_gray);
        btn_add.setImageResource(R.drawable.plus_green);
        et_goodnum.setText("0");
        List<GoodsCartVo> list_cache = null;
        try {
            // All cart rows of this product, one per spec, are summed; for example, spec rows
            // holding 2 and 3 show 5. A DbException leaves the count at 0.
            list_cache = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(
                    Selector.from(GoodsCartVo.class).where(WhereBuilder.b("id", "=", list.get(position).get("id").toString())));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list_cache != null && list_cache.size() > 0) {
            int num = 0;
            for (int i = 0; i < list_cache.size(); i++) {
                GoodsCartVo vo = list_cache.get(i);
                num += Integer.parseInt(vo.getNums());
            }
            et_goodnum.setText(String.valueOf(num));
        }
        if (Integer.parseInt(et_goodnum.getText().toString()) > 0) {
            btn_subtraction.setImageResource(R.drawable.subtraction_green);
        }

        // The plus icon turns gray once the count reaches the cap. For a limited product the cap
        // is limit_num when stock covers it and stock otherwise; for other products it is stock.
        // When "buyedNumCount" is present, the already-bought amount is added to the count first.
        // Example: stock 10, limit 3, bought 1 and 2 in the cart make 3, which is not below 3, so
        // the icon is gray. These checks parse "stock" and, for limited products, "limit_num", and
        // throw if either is missing.
        if (list.get(position).containsKey("buyedNumCount")) {
            if (list.get(position).containsKey("limit_status") && 1 == Integer.parseInt(list.get(position).get("limit_status").toString())) {
                if (Integer.parseInt(list.get(position).get("stock").toString()) >= Integer.parseInt(list.get(position).get("limit_num").toString())) {
                    if (Integer.parseInt(et_goodnum.getText().toString()) + Integer.parseInt(list.get(position).get("buyedNumCount").toString()) < Integer.parseInt(list.get(position).get("limit_num").toString())) {
                        btn_add.setImageResource(R.drawable.plus_green);
                    } else {
                        btn_add.setImageResource(R.drawable.plus_gray);
                    }
                } else if (Integer.parseInt(list.get(position).get("stock").toString()) < Integer.parseInt(list.get(position).get("limit_num").toString())) {
                    if (Integer.parseInt(et_goodnum.getText().toString()) + Integer.parseInt(list.get(position).get("buyedNumCount").toString()) < Integer.parseInt(list.get(position).get("stock").toString())) {
                        btn_add.setImageResource(R.drawable.plus_green);
                    } else {
                        btn_add.setImageResource(R.drawable.plus_gray);
                    }
                }
            } else {
                if (Integer.parseInt(et_goodnum.getText().toString()) + Integer.parseInt(list.get(position).get("buyedNumCount").toString()) < Integer.parseInt(list.get(position).get("stock").toString())) {
                    btn_add.setImageResource(R.drawable.plus_green);
                } else {
                    btn_add.setImageResource(R.drawable.plus_gray);
                }
            }
        } else {
            if (list.get(position).containsKey("limit_status") && 1 == Integer.parseInt(list.get(position).get("limit_status").toString())) {
                if (Integer.parseInt(list.get(position).get("stock").toString()) >= Integer.parseInt(list.get(position).get("limit_num").toString())) {
                    if (Integer.parseInt(et_goodnum.getText().toString()) < Integer.parseInt(list.get(position).get("limit_num").toString())) {
                        btn_add.setImageResource(R.drawable.plus_green);
                    } else {
                        btn_add.setImageResource(R.drawable.plus_gray);
                    }
                } else if (Integer.parseInt(list.get(position).get("stock").toString()) < Integer.parseInt(list.get(position).get("limit_num").toString())) {
                    if (Integer.parseInt(et_goodnum.getText().toString()) < Integer.parseInt(list.get(position).get("stock").toString())) {
                        btn_add.setImageResource(R.drawable.plus_green);
                    } else {
                        btn_add.setImageResource(R.drawable.plus_gray);
                    }
                }
            } else {
                if (Integer.parseInt(et_goodnum.getText().toString()) < Integer.parseInt(list.get(position).get("stock").toString())) {
                    btn_add.setImageResource(R.drawable.plus_green);
                } else {
                    btn_add.setImageResource(R.drawable.plus_gray);
                }
            }
        }
        PictureHelper.showPictureWithSquare(img_good, list.get(position).get("pic").toString());
        tx_goodname.setText(list.get(position).get("name").toString());
        tx_goodStock.setText(list.get(position).get("stock").toString());
        // 减少按钮操作

        final EditText text = et_goodnum;
        // With several spec rows in the cart, the decrement goes to
        // FastDeliverySubtractDialogFragment with the product id, which requires a
        // FragmentActivity context. With one row, that row drops by one through changeBuyCount and
        // addOrderFastDelivery. With no row, nothing happens.
        btn_subtraction.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                List<GoodsCartVo> list_cache = null;
                try {
                    list_cache = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(
                            Selector.from(GoodsCartVo.class).where(WhereBuilder.b("id", "=", list.get(position).get("id").toString())));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (list_cache != null && list_cache.size() > 1) {
                    FastDeliverySubtractDialogFragment fdsdf = new FastDeliverySubtractDialogFragment();
                    FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", list.get(position).get("id").toString());
                    fdsdf.setArguments(bundle);
                    fdsdf.show(ft, "fdsdf");
                } else if (list_cache != null && list_cache.size() == 1) {
                    // The shared field now holds only this product's rows, which narrows what
                    // getLoaclGoodsCartVo can find until the next full reload.
                    goodsCartVo = list_cache;
                    if (Integer.parseInt(goodsCartVo.get(0).getNums()) > 0) {
                        GoodsCartVo vo = goodsCartVo.get(0);
                        int iCount = Integer.parseInt(vo.getNums()) - 1;
                        // Nulling standardArray and clearing the popup groups makes
                        // getCheckedStandard return null, so both calls treat this as a plain edit
                        // of the single existing row. Example: a row at 1 becomes 0,
                        // changeBuyCount sets buyCount to 0, and addOrderFastDelivery deletes the
                        // product's rows.
                        standardArray = null;
                        ll_standard.removeAllViews();
                        changeBuyCount(iCount, false, position, text);
                        addOrderFastDelivery(position, text);
                    }
                }
            }
        });

        //添加按钮操作
        btn_add.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("---------" + position);
                // Loads this product's spec list and dimensions into the shared fields that
                // changeBuyCount, getCheckedStandard and addOrderFastDelivery read. With more than
                // one spec the popup opens, anchored to the pull-to-refresh list. goodsDetails
                // needs an object at this position, or optJSONObject returns null and this line
                // throws.
                standardArray = goodsDetails.optJSONObject(position).optJSONArray("porperty");
                setmealArray = goodsDetails.optJSONObject(position).optJSONArray("setmeal");
                if (setmealArray != null && setmealArray.length() > 0 && standardArray != null && standardArray.length() > 0) {
                    if (standardArray.length() > 1) {
                        showStandardPopWindow(pull_goods, 0, position, text);
                    } else if (standardArray.length() == 1) {
                        // Only the first cart row of the product is read, so its nums plus one
                        // becomes the target count, or 1 when the product is not in the cart yet.
                        String proId = goodsDetails.optJSONObject(position).optString("id");
                        try {
                            goodsCartVo = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(
                                    Selector.from(GoodsCartVo.class).where(WhereBuilder.b("id ", "=", proId)));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        int nums = 0;
                        if (goodsCartVo != null && goodsCartVo.size() > 0) {
                            GoodsCartVo vo = goodsCartVo.get(0);
                            nums = Integer.parseInt(vo.getNums()) + 1;
                        } else {
                            nums = 1;
                        }
                        changeBuyCount(nums, false, position, text);
                        addOrderFastDelivery(position, text);
                    }
                } else {
                    try {
                        goodsCartVo = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(
                                Selector.from(GoodsCartVo.class).where(WhereBuilder.b("id", "=", goodsDetails.optJSONObject(position).optString("id"))));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    int nums = 0;
                    if (goodsCartVo != null && goodsCartVo.size() > 0) {
                        GoodsCartVo cartVo = goodsCartVo.get(0);
                        nums = Integer.parseInt(cartVo.getNums()) + 1;
                    } else {
                        nums = 1;
                    }
                    // Clearing standardArray and the popup groups makes getCheckedStandard return
                    // null, so the write goes to the product's first cart row or to a new row
                    // without a spec.
                    standardArray = null;
                    ll_standard.removeAllViews();
                    changeBuyCount(nums, false, position, text);
                    addOrderFastDelivery(position, text);
                }
            }
        });
        // Tapping elsewhere on the row opens the detail screen for this product with request code
        // FAST_DELIVERY_COLLECT.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, FastDeliveryDetailActivity.class);
                intent.putExtra("productId", list.get(position).get("id").toString());
                ((Activity) context).startActivityForResult(intent, FAST_DELIVERY_COLLECT);

            }
        });
        return convertView;
    }

    //立即结算   获取订单总体信息
    public void request() {
        // Posts the whole cart for confirmation. It shows the progress dialog, calls
        // VolleyRequestManager.cancelAll with this adapter, and sends getGoodsParams as the body.
        // Responses go to getGoodsListener; a network error shows the error toast and dismisses
        // the dialog.
        showprocessdialog(context);
        VolleyRequestManager.cancelAll(this);
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(UrlConstants.getShopPrefixAndPortUrl()).append("/appInterface.php?m=order&s=confirm_order&version=3.0");
        executeRequest(new JsonObjectRequest(Request.Method.POST, urlBuffer.toString(), getGoodsParams(), getGoodsListener(), //提交参数
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        showErrortoast(context);
                        dismissdialog();
                    }
                }));
    }

    //获取订单参数
    public JSONObject getGoodsParams() {
        // Builds the fields action, user, from and houseNo, plus productid as an array with one
        // {pid, num, spec_id} per cart row whose nums is above 0; spec_id is "0" for a row without
        // setmeal. Example: product A ×2 with no spec and product B ×1 with spec 7 give two
        // entries, spec_id 0 and 7. Any exception, including a null row list, makes the method
        // return null.
        JSONObjectUtil jsonObject = new JSONObjectUtil();

        try {
            jsonObject.put("action", "show");
            jsonObject.put("user", Tools.getValue("registerMobile"));
            jsonObject.put("from", "product");
            jsonObject.put("houseNo", Tools.getValue("roomCode"));
            // The "show" value is a placeholder that the array replaces at the end; if an
            // exception occurs in between, the method returns null instead.
            jsonObject.put("productid", "show");
            JSONArray arr = new JSONArray();
            // 订单参数需加载本地购物车商品
            goodsCartVo = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);

            if (goodsCartVo.size() > 0) {
                for (GoodsCartVo vo : goodsCartVo) {
                    // Rows with zero or negative nums stay in the table but are left out of the
                    // order.
                    if (Integer.parseInt(vo.getNums()) > 0) {
                        JSONObject obj = new JSONObject();
                        obj.put("pid", vo.getId());
                        obj.put("num", vo.getNums());
                        if (AbStrUtil.isEmpty(vo.getSetmeal())) {
                            obj.put("spec_id", "0");
                        } else {
                            obj.put("spec_id", vo.getSetmeal());
                        }
                        arr.put(obj);
                    }
                }
            }
            jsonObject.put("productid", arr);
            return jsonObject;

        } catch (Exception e) {
            e.printStackTrace();
            try {
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Result "0" opens the confirm-order screen with the full response JSON as
     * "fast_delivery_list". Result "2" shows the message in a dialog, but only when the host is
     * FastDeliveryMainActivity or FastDeliverySearchActivity. Any other result is shown as a
     * toast. A missing "message" makes getString throw a JSONException, which is caught and only
     * logged, so nothing is shown.
     */
    private Response.Listener<JSONObject> getGoodsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                dismissdialog();
                try {
                    if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {
                        Intent intent = new Intent(context, FastDeliveryConfirmOrderActivity.class);
                        intent.putExtra("fast_delivery_list", jsonobject.toString());
                        intent.putExtra("fromMode", "product");
                        ((Activity) context).startActivityForResult(intent, FAST_DELIVERY_COLLECT);
                    } else if ("2".equals(jsonobject.optString("result"))) {
                        if (context instanceof FastDeliveryMainActivity) {
                            FastDeliveryMainActivity deliveryMainActivity = (FastDeliveryMainActivity) context;
                            deliveryMainActivity.showPropertyDialog("提示", jsonobject.getString("message"), false);
                        } else if (context instanceof FastDeliverySearchActivity) {
                            FastDeliverySearchActivity deliverySearchActivity = (FastDeliverySearchActivity) context;
                            deliverySearchActivity.showPropertyDialog("提示", jsonobject.getString("message"), false);
                        }
                    } else {
                        Toast.makeText(context, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * 初始化规格选择弹出窗口
     */
    private void initStandardPopWindow() {
        // Built only once; later calls find a non-null window and do nothing. The window spans the
        // screen width. The second setBackgroundDrawable replaces the transparent one, and alpha
        // 125 of 255 lets roughly half of what lies behind show through. Focusable with outside
        // touches enabled.
        int ScreenWidth = AbViewUtil.getDeviceWH(context)[0];
        if (standardPopWindow == null) {
            View popview = ((Activity) context).getLayoutInflater().inflate(R.layout.select_specification, null);
            standardPopWindow = new PopupWindow(popview, ScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            standardPopWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
            standardPopWindow.setFocusable(true);
            standardPopWindow.setOutsideTouchable(true);
            standardPopWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.black));
            standardPopWindow.getBackground().setAlpha(125);

            // Taps on the content root outside the inner panel dismiss the popup.
            standardPopWindow.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    standardPopWindow.dismiss();
                }
            });

            LinearLayout linearLayout = (LinearLayout) standardPopWindow.getContentView().findViewById(R
                    .id.ll_standard_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            // The panel starts 48dp plus the status bar height below the top, because the window
            // is shown at 0,0 with no gravity. ll_standard_layout must sit in a RelativeLayout, or
            // the cast throws.
            layoutParams.topMargin = AbViewUtil.dip2px(context, 48) + AbViewUtil.getStatusBarHeight(context);
            // 拦截内容区域点击，避免关闭弹窗
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Bound once, so every later popup build, for any product, reuses these views and
            // rewires their listeners.
            ll_standard_parent = (ScrollView) popview.findViewById(R.id.sl_standard_parent);
            ll_standard = (LinearLayout) popview.findViewById(R.id.ll_standard);
            tv_standard_stock = (TextView) popview.findViewById(R.id.tv_standard_stock);
            tv_standard_price = (TextView) popview.findViewById(R.id.tv_standard_price);
            ll_sun = (LinearLayout) popview.findViewById(R.id.ll_sun);
            iv_count_minus = (ImageView) popview.findViewById(R.id.iv_count_minus);
            et_count = (EditText) popview.findViewById(R.id.et_count);
            iv_count_add = (ImageView) popview.findViewById(R.id.iv_count_add);
            tv_quota = (TextView) popview.findViewById(R.id.tv_quota);
            btn_confirm = (Button) popview.findViewById(R.id.btn_confirm);
        }
    }

    /**
     * Fills the popup for the product at position with one labelled radio group per dimension in
     * setmealArray, checking the first option or the previously chosen one. It must run after the
     * add button has set standardArray and setmealArray for that product. Without dimensions, the
     * option area is hidden and the row count is re-validated with listBuyCount.
     */
    public void initStandardData(final int position, final EditText et_goodnum) {
        int itemMargin = AbViewUtil.dip2px(context, 5);
        if (setmealArray != null && setmealArray.length() > 0) {
            // checkedText is reallocated whenever the dimension count differs from its size, and
            // is otherwise reused for later products.
            if (checkedText == null || checkedText.length != setmealArray.length()) {
                checkedText = new String[setmealArray.length()];
            }
            ll_standard_parent.setVisibility(View.VISIBLE);
            ll_standard.setVisibility(View.VISIBLE);
            ll_standard.removeAllViews();
            for (int i = 0; i < setmealArray.length(); i++) {
                JSONObject jsonObject = setmealArray.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }

                // Dimensions that are null or have an empty option list are skipped, so the group
                // index can fall behind the setmeal index.
                String meal = jsonObject.optString("meal");
                if (TextUtils.isEmpty(meal)) {
                    continue;
                }

                // Options are split on commas; getCheckedStandard later re-joins the chosen labels
                // with commas, in group order, to rebuild a spec's "setmeal" key.
                String[] split = meal.split(",");

                View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_standard, null);
                TextView tv_standard_label = (TextView) view.findViewById(R.id.tv_standard_label);
                RadioGroup rg_standard = (RadioGroup) view.findViewById(R.id.rg_standard);
                rg_standard.setTag(i);

                RadioButton checkedView = null;

                // Fires for each option that becomes checked, including the programmatic check
                // made below while later groups are not yet added. Those early calls see only part
                // of the label string, so getCheckedStandard finds no spec unless standardArray
                // has a single entry, and the count is left alone. The full combination resolves
                // once the last group is checked.
                rg_standard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                        if (radioButton.isChecked()) {
                            JSONObject checked = getCheckedStandard();
                            if (checked != null) {
                                try {
                                    // A missing stock defaults to 0; a non-numeric value keeps the
                                    // previous maxStock.
                                    maxStock = Integer.parseInt(checked.optString("stock", "0"));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                String limit_status = goodsDetails.optJSONObject(position).optString("limit_status");
                                String limit_buy = checked.optString("limit_buy");
                                String buy_spec_nums = checked.optString("buy_spec_nums");
                                // Spec-level "limit_buy" and "buy_spec_nums" drive the quota
                                // label, and non-numeric values become 0. changeBuyCount, called
                                // just below, overwrites both fields from product-level data.
                                limit_num = AbStrUtil.isNumber(limit_buy) ? Integer.parseInt(limit_buy) : 0;
                                alreadyBuyNum = AbStrUtil.isNumber(buy_spec_nums) ? Integer.parseInt(buy_spec_nums) : 0;

                                if ("1".equals(limit_status) && limit_num > 0) {
                                    tv_quota.setVisibility(View.VISIBLE);
                                    tv_quota.setText("限购" + limit_num + "个");
                                } else {
                                    tv_quota.setVisibility(View.GONE);
                                }
                                tv_standard_stock.setVisibility(View.VISIBLE);
                                String format = "剩余库存:%s";
                                tv_standard_stock.setText(String.format(format, maxStock));
                                // Every new choice restarts the popup count at 1; for example,
                                // picking size M after choosing 3 of size S shows 1.
                                listBuyCount = buyCount = 1;
                                changeBuyCount(buyCount, true, position, et_count);
                            } else if (standardArray == null || standardArray.length() == 0) {
                                tv_standard_stock.setVisibility(View.GONE);
                                listBuyCount = buyCount = 1;
                                changeBuyCount(buyCount, true, position, et_count);
                            }
                        }
                    }
                });

                // Radio ids are the option index, so ids repeat across groups, and every lookup
                // goes through the owning group. The first option is checked by default unless
                // another option's text equals the remembered choice for this group; with options
                // "S,M,L" and "M" remembered, M is checked.
                for (int j = 0; j < split.length; j++) {
                    RadioButton radioButton = createStandardRadio(split[j], j, split[j]);
                    rg_standard.addView(radioButton);

                    if (j == 0) {
                        checkedView = radioButton;
                    } else if (checkedText[i] != null && checkedText[i].equals(split[j])) {
                        checkedView = radioButton;
                    }
                }

                // These three listeners are reassigned on every dimension, so the last assignment
                // wins. All of them capture the same position, and confirm captures the row field.
                iv_count_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeBuyCount(buyCount - 1, true, position, et_count);
                    }
                });
                iv_count_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeBuyCount(buyCount + 1, true, position, et_count);
                    }
                });
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addOrderFastDelivery(position, et_goodnum);
                        if (standardPopWindow != null) {
                            standardPopWindow.dismiss();
                        }
                    }
                });

                tv_standard_label.setText(new StringBuilder().append(jsonObject.optString("field_name")).append
                        (":").toString());
                // The item is attached before the check below, so the listener's
                // getCheckedStandard call can already see this group.
                ll_standard.addView(view);

                if (checkedView != null) {
                    checkedView.setChecked(true);
                }

                // The buttons' params are RadioGroup.LayoutParams because the group generated them
                // in addView. Each button gets 5dp left and right margins, about 10dp between
                // neighbours.
                for (int j = 0; j < rg_standard.getChildCount(); j++) {
                    View v = rg_standard.getChildAt(j);
                    if (v != null && v instanceof RadioButton) {
                        RadioGroup.LayoutParams layoutParams = (RadioGroup.LayoutParams) v.getLayoutParams();
                        layoutParams.leftMargin = itemMargin;
                        layoutParams.rightMargin = itemMargin;

                        v.setLayoutParams(layoutParams);
                    }
                }
            }
        } else {
            // Spec-less products only re-validate the row quantity with listBuyCount; the popup's
            // option area is hidden.
            changeBuyCount(listBuyCount, false, position, et_goodnum);
            ll_standard_parent.setVisibility(View.GONE);
            ll_standard.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the checked label of each radio group in ll_standard in order, for example "Red,L",
     * and records each label in checkedText. It then returns the standardArray entry whose
     * "setmeal" equals that string. With a single spec, that entry is returned without comparing.
     * A group without a checked option, no match, or a null or empty standardArray gives null.
     */
    public JSONObject getCheckedStandard() {
        String checkStandard = "";
        for (int i = 0; i < ll_standard.getChildCount(); i++) {
            View view = ll_standard.getChildAt(i).findViewById(R.id.rg_standard);
            if (view == null || !(view instanceof RadioGroup)) {
                continue;
            }

            RadioGroup radioGroup = (RadioGroup) ll_standard.getChildAt(i).findViewById(R.id.rg_standard);
            RadioButton checkedRadioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
            if (checkedRadioButton == null) {
                return null;
            }
            // Indexed by child position, which equals the setmeal index only when no dimension was
            // skipped.
            checkedText[i] = checkedRadioButton.getText().toString();
            if (i == 0) {
                checkStandard = checkedRadioButton.getText().toString();
            } else {
                checkStandard = new StringBuilder(checkStandard).append(",").append(checkedRadioButton.getText()
                        .toString()).toString();
            }
        }

        if (standardArray != null && standardArray.length() > 0) {
            if (standardArray.length() == 1) {
                return standardArray.optJSONObject(0);
            } else {
                for (int i = 0; i < standardArray.length(); i++) {
                    JSONObject jsonObject = standardArray.optJSONObject(i);
                    if (checkStandard.equals(jsonObject.optString("setmeal"))) {
                        return jsonObject;
                    }
                }
            }
        }

        return null;
    }

    public String twoDecimalPlaces(double value) {
        // DecimalFormat rounds half-even by default; for example, 3.456 prints as "3.46" and 5.0
        // as "5.00".
        return myformat.format(value);
    }

    // 修改购买数量并刷新加减按钮状态，isEt 为 true 时操作规格弹窗中的数量
    public boolean changeBuyCount(int isCount, boolean isEt, final int position, EditText et_goodnum) {
        // Clamps the requested quantity isCount, writes the result to the given EditText, and in
        // most branches stores it in buyCount. It also recolours the matching plus and minus icons
        // and updates the popup's price label. isEt marks popup edits. With more than one spec,
        // the popup's own EditText and icons are used; otherwise the icons are found next to
        // et_goodnum. Returns false only when a multi-spec product has no resolved selection.
        String limit_status = goodsDetails.optJSONObject(position).optString("limit_status");
        int maxStock;
        // Stock comes from the resolved spec when there is one, otherwise from the product;
        // Integer.parseInt throws if that "stock" is empty.
        JSONObject checked = getCheckedStandard();
        if (checked != null) {
            maxStock = Integer.parseInt(checked.optString("stock"));
            alreadyBuyNum = 0;
        } else {
            maxStock = Integer.parseInt(goodsDetails.optJSONObject(position).optString("stock"));
        }
        // Both limit fields are reset from product-level "limit_num" and "buyNumber" on every
        // call, so the 0 set just above for a resolved spec, and the spec values stored by the
        // radio listener, do not survive.
        if (AbStrUtil.isEmpty(goodsDetails.optJSONObject(position).optString("limit_num"))) {
            limit_num = 0;
        } else {
            limit_num = Integer.parseInt(goodsDetails.optJSONObject(position).optString("limit_num"));
        }
        if (AbStrUtil.isEmpty(goodsDetails.optJSONObject(position).optString("buyNumber"))) {
            alreadyBuyNum = 0;
        } else {
            alreadyBuyNum = Integer.parseInt(goodsDetails.optJSONObject(position).optString("buyNumber"));
        }
        ImageView temp_iv_count_add;
        ImageView temp_iv_count_minus;
        // Text of the field being edited, compared with the target so setText runs only when the
        // shown value would change.
        String buyCount_string = et_goodnum.getText().toString();
        if (standardArray != null && standardArray.length() > 1) {
            temp_iv_count_add = iv_count_add;
            temp_iv_count_minus = iv_count_minus;
            if (checked == null) {
                ToastUtils.showToast(context, "请先选择规格");
                return false;
            }
            String maxStockStr = checked.optString("stock");
            if (AbStrUtil.isEmpty(maxStockStr) && AbStrUtil.isNumber(maxStockStr)) {
                maxStock = Integer.parseInt(maxStockStr);
            }
        } else {

            // The row's plus and minus icons must be descendants of et_goodnum's parent, as in the
            // row layout, for these lookups to succeed.
            View parentView = (View) et_goodnum.getParent();
            temp_iv_count_add = (ImageView) parentView.findViewById(R.id.btn_add);
            temp_iv_count_minus = (ImageView) parentView.findViewById(R.id.btn_subtraction);
        }
        String tempBuyCount;
        // Current popup text, or "0" before the popup is bound; the zero and limit branches
        // compare against it.
        if (et_count != null) {
            tempBuyCount = et_count.getText().toString();
        } else {
            tempBuyCount = "0";
        }
        // Branches are tested in order and the first match wins: popup minimum, zero, over stock,
        // remaining limit, limit already used, plain limit, within stock. The popup never goes
        // below 1; pressing minus at 1 keeps 1 and grays minus. Plus is grayed too when stock is 1
        // or the limit leaves no room for a second unit.
        if (isCount <= 1 && isEt) {
            if (!"1".equals(buyCount_string)) {
                et_count.setText(String.valueOf(buyCount = 1));
            }
            if (maxStock == 1) {
                temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
            } else {
                if ("1".equals(limit_status) && limit_num == 1) {
                    temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
                } else if ("1".equals(limit_status) && limit_num - alreadyBuyNum == 1) {
                    temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
                } else if ("1".equals(limit_status) && limit_num <= alreadyBuyNum && limit_num > 0) {
                    temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
                } else {
                    temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_green));
                }
            }
            temp_iv_count_minus.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_gray));
            et_count.setSelection(et_count.getText().toString().length());
        } else if (isCount <= 0) {
            if (standardArray != null && standardArray.length() > 1 && isEt) {
                if (!"0".equals(tempBuyCount)) {
                    et_count.setText(String.valueOf(buyCount = 0));
                }
            } else {
                if (!"0".equals(buyCount_string)) {
                    et_goodnum.setText(String.valueOf(buyCount = 0));
                }
            }
            if (maxStock == 0) {
                temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
            } else {
                temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_green));
            }
            temp_iv_count_minus.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_gray));
            et_goodnum.setSelection(et_goodnum.getText().toString().length());
        } else if (isCount > maxStock) {
            ToastUtils.showToast(context, "库存不足");
            if (standardArray != null && standardArray.length() > 1) {
                et_count.setText(String.valueOf(buyCount = maxStock));
            } else {
                et_goodnum.setText(String.valueOf(buyCount = maxStock));
            }
            temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
            et_goodnum.setSelection(et_goodnum.getText().toString().length());
        } else if ("1".equals(limit_status) && isCount >= limit_num - alreadyBuyNum && limit_num - alreadyBuyNum > 0 && limit_num > 0 && alreadyBuyNum > 0) {
            StringBuffer buffer = new StringBuffer();
            if (isCount > (limit_num - alreadyBuyNum)) {
                buffer.append("此商品限购").append(limit_num).append("个").append(",");
                buffer.append("你已购买").append(alreadyBuyNum).append("个").append(",");
                buffer.append("现只能购买").append(limit_num - alreadyBuyNum).append("个");
                ToastUtils.showToast(context, buffer.toString());
            }
            if (standardArray != null && standardArray.length() > 1) {
                if (!String.valueOf(isCount).equals(tempBuyCount)) {
                    et_count.setText(String.valueOf(buyCount = (limit_num - alreadyBuyNum)));
                }
            } else {
                if (!String.valueOf(isCount).equals(buyCount_string)) {
                    et_goodnum.setText(String.valueOf(buyCount = (limit_num - alreadyBuyNum)));
                }
            }
            et_goodnum.setSelection(et_goodnum.getText().toString().length());
            temp_iv_count_minus.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_green));
            temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
        } else if ("1".equals(limit_status) && limit_num > 0 && limit_num <= alreadyBuyNum) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("此商品限购").append(limit_num).append("个").append(",您已购买数量已经超过限购数");
            ToastUtils.showToast(context, buffer.toString());
            if (standardArray != null && standardArray.length() > 1) {
                if (!"0".equals(tempBuyCount)) {
                    et_count.setText(String.valueOf(buyCount = 0));
                }
            } else {
                if (!"0".equals(buyCount_string)) {

                    et_goodnum.setText(String.valueOf(buyCount = 0));
                }
            }
            et_goodnum.setSelection(et_goodnum.getText().toString().length());
            temp_iv_count_minus.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_gray));
            temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
        } else if ("1".equals(limit_status) && isCount >= limit_num && limit_num > 0) {
            if (isCount > limit_num) {
                ToastUtils.showToast(context, "该商品每人限购" + limit_num + "个");
                if (standardArray != null && standardArray.length() > 1) {
                    et_count.setText(String.valueOf(String.valueOf(buyCount = limit_num)));
                } else {
                    et_goodnum.setText(String.valueOf(buyCount = limit_num));
                }
            }
            if (isCount == limit_num) {
                if (!String.valueOf(isCount).equals(et_goodnum.getText().toString())) {
                    if (standardArray != null && standardArray.length() > 1) {
                        et_count.setText(String.valueOf(String.valueOf(buyCount = limit_num)));
                    } else {

                        et_goodnum.setText(String.valueOf(buyCount = limit_num));
                    }
                }
            }
            et_goodnum.setSelection(et_goodnum.getText().toString().length());
            temp_iv_count_minus.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_green));
            temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
        } else if (isCount <= maxStock) {
            temp_iv_count_minus.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_green));
            if (isCount == maxStock) {
                temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
            } else {
                temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_green));
            }
            if (standardArray != null && standardArray.length() > 1) {
                if (!buyCount_string.equals(String.valueOf(isCount))) {
                    et_count.setText(String.valueOf(buyCount = isCount));
                } else {
                    buyCount = isCount;
                }
            } else {
                if (!buyCount_string.equals(String.valueOf(isCount))) {
                    et_goodnum.setText(String.valueOf(buyCount = isCount));
                } else {
                    buyCount = isCount;

                }
            }
            et_goodnum.setSelection(et_goodnum.getText().toString().length());
        } else {
            if (standardArray != null && standardArray.length() > 1) {
                et_count.setText(String.valueOf(buyCount = maxStock));
            } else {
                et_goodnum.setText(String.valueOf(buyCount = maxStock));
            }
            et_goodnum.setSelection(et_goodnum.getText().toString().length());
            ToastUtils.showToast(context, "库存不足");
            temp_iv_count_minus.setImageDrawable(context.getResources().getDrawable(R.drawable.subtraction_green));
            temp_iv_count_add.setImageDrawable(context.getResources().getDrawable(R.drawable.plus_gray));
        }

        int curPos = 0;
        BigDecimal curPrice = null;

        // The unit price is limit_price for a limited product, else the chosen spec's price, else
        // the product price, and the label shows it multiplied by buyCount. Example: limit_price
        // 9.9 with buyCount 3 shows "￥29.70". The popup label is updated even for row edits, and
        // an empty price string throws when parsed.
        if ("1".equals(goodsDetails.optJSONObject(position).optString("limit_status"))) {
            if (curPos == 0) {
                curPrice = new BigDecimal(Double.parseDouble(goodsDetails.optJSONObject(position).optString
                        ("limit_price")));
            }
        } else if (checked != null) {
            if (curPos == 0) {
                curPrice = new BigDecimal(Double.parseDouble(checked.optString("price")));
            }
        } else {
            if (curPos == 0) {
                curPrice = new BigDecimal(goodsDetails.optJSONObject(position).optString("price"));
            }
        }

        tv_standard_price.setText("￥" + twoDecimalPlaces(curPrice.doubleValue() * buyCount));
        return true;
    }

    /**
     * Rebuilds the popup content, then toggles the window: it is shown at the screen's top-left
     * with no gravity when hidden and dismissed when already showing. The content is rebuilt even
     * on the dismiss path, and resId is stored as the confirm button's tag.
     */
    public void showStandardPopWindow(View view, int resId, int position, EditText et_goodnum) {
        initStandardData(position, et_goodnum);

        if (!standardPopWindow.isShowing()) {
            standardPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        } else {
            standardPopWindow.dismiss();
        }
        btn_confirm.setTag(resId);
    }

    /**
     * Writes buyCount for the product at position into the cart table, then refreshes the badge
     * and settlement bar from a fresh read of every row. A positive count inserts a row or updates
     * the matching spec's row. Zero or less deletes every row of the product, whatever its spec.
     * changeBuyCount must have set buyCount first.
     */
    public void addOrderFastDelivery(final int position, EditText et_goodnum) {
        JSONObject standardJson = getCheckedStandard();
        // The selection check applies only when the product has more than one spec and more than
        // one dimension; otherwise a null selection falls through to the product's first cart row.
        if (standardArray != null && standardArray.length() > 1 && setmealArray != null && setmealArray.length() > 1 && standardJson == null) {
            ToastUtils.showToast(context, "请选择商品规格");
        } else {
            List<GoodsCartVo> list = null;
            int sum = 0;
            try {
                list = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (list == null) {
                sum = 0;
            } else {
                // The row count, not the quantity, feeds the badge, so two specs of one product
                // count as 2.
                sum = list.size();
            }
            String proId = goodsDetails.optJSONObject(position).optString("id");
            List<GoodsCartVo> list2 = null;
            try {
                list2 = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(
                        Selector.from(GoodsCartVo.class).where(WhereBuilder.b("id", "=", proId)));
            } catch (DbException e) {
                e.printStackTrace();
            }
            int tempBuyCount = 0;
            // Sums the cart quantities of this product's specs into tempBuyCount and copies each
            // into its spec entry as "buyNum", which also changes the matching object inside
            // goodsDetails. Example: spec rows of 2 and 1 give 3.
            if (standardArray != null && list2 != null) {

                for (int i = 0; i < standardArray.length(); i++) {
                    JSONObject jsonObject = standardArray.optJSONObject(i);

                    for (int j = 0; j < list2.size(); j++) {

                        GoodsCartVo itemGoodsCartVo = list2.get(j);
                        if (jsonObject.optString("id").equals(itemGoodsCartVo.getSetmeal())) {
                            try {
                                jsonObject.put("buyNum", itemGoodsCartVo.getNums());
                                tempBuyCount += Integer.parseInt(itemGoodsCartVo.getNums());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            GoodsCartVo goodsCartVo = null;
            // Without a resolved spec, the product's first cart row is the target. With one, the
            // target is the row whose setmeal equals the spec id, or the last such row if there
            // are several.
            if (standardJson == null && list2 != null && list2.size() > 0) {
                goodsCartVo = list2.get(0);
            } else if (standardJson != null && list2 != null) {
                for (int i = 0; i < list2.size(); i++) {
                    GoodsCartVo itemGoodsCartVo = list2.get(i);
                    if (standardJson.optString("id").equals(itemGoodsCartVo.getSetmeal())) {
                        goodsCartVo = list2.get(i);
                    }
                }
            }
            // A positive count saves or updates; otherwise the product is removed from the cart
            // below.
            if (buyCount > 0) {
                if (goodsCartVo == null) {
                    goodsCartVo = new GoodsCartVo();
                    if (standardJson != null) {
                        goodsCartVo.setId(proId);
                        goodsCartVo.setNums(String.valueOf(buyCount));
                        goodsCartVo.setPic(goodsDetails.optJSONObject(position).optString("pic"));
                        goodsCartVo.setPrice(standardJson.optString("price", "0"));

                        goodsCartVo.setStock(goodsDetails.optJSONObject(position).optString("stock"));
                        goodsCartVo.setName(goodsDetails.optJSONObject(position).optString("name"));
                        goodsCartVo.setLimit_num(goodsDetails.optJSONObject(position).optString("limit_num"));
                        goodsCartVo.setLimit_status(goodsDetails.optJSONObject(position).optString("limit_status"));
                        goodsCartVo.setLimit_price(goodsDetails.optJSONObject(position).optString("limit_price", "0"));
                        goodsCartVo.setBuyedNumCount(goodsDetails.optJSONObject(position).optString("buyNumber", "0"));

                        goodsCartVo.setSetmeal(standardJson.optString("id"));
                        goodsCartVo.setSetmealName(standardJson.optString("setmeal"));

                        goodsCartVo.setSpec_buyedNumCount("0");
                        goodsCartVo.setSpec_limit_num(standardJson.optString("limit_buy"));
                        goodsCartVo.setSpec_limit_price(standardJson.optString("price"));
                        goodsCartVo.setSpec_limit_status(standardJson.optString("limit_status"));
                        goodsCartVo.setSpecStock(standardJson.optString("stock"));

                        goodsCartVo.setPic(goodsDetails.optJSONObject(position).optString("pic"));
                        goodsCartVo.setNums(String.valueOf(buyCount));

                        // The row field shows the product's total across specs: the new spec's
                        // count plus the other specs already in the cart, for example 1 + 3 = 4.
                        et_goodnum.setText(String.valueOf(buyCount + tempBuyCount));
                    } else {
                        goodsCartVo.setId(proId);
                        goodsCartVo.setNums(String.valueOf(buyCount));
                        goodsCartVo.setPic(goodsDetails.optJSONObject(position).optString("pic"));
                        goodsCartVo.setPrice(goodsDetails.optJSONObject(position).optString("price", "0"));
                        goodsCartVo.setLimit_num(goodsDetails.optJSONObject(position).optString("limit_num"));

                        goodsCartVo.setStock(goodsDetails.optJSONObject(position).optString("stock"));
                        goodsCartVo.setName(goodsDetails.optJSONObject(position).optString("name"));
                        goodsCartVo.setLimit_num(goodsDetails.optJSONObject(position).optString("limit_num"));
                        goodsCartVo.setLimit_status(goodsDetails.optJSONObject(position).optString("limit_status"));
                        goodsCartVo.setLimit_price(goodsDetails.optJSONObject(position).optString("limit_price", "0"));
                        goodsCartVo.setBuyedNumCount(goodsDetails.optJSONObject(position).optString("buyNumber", "0"));

                        goodsCartVo.setPic(goodsDetails.optJSONObject(position).optString("pic"));
                    }
                    try {
                        // A save failure is only logged; the totals below are still recomputed
                        // from whatever the table holds.
                        DataBaseHelper.getInstance().getDbUtilsInstance(context).save(goodsCartVo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A popup count on a multi-spec goods that already has a row for the chosen spec
                    // is added to the stored quantity, so it acts as an increment. In every other case the
                    // stored quantity is overwritten, because the list field already holds the
                    // absolute count. Example: spec row at 2 plus a popup count of 1 gives 3,
                    // while a list row at 2 changed to 3 stores 3.
                    if (standardJson != null) {
                        if (standardArray != null && standardArray.length() > 1) {
                            goodsCartVo.setNums(String.valueOf(Integer.parseInt(goodsCartVo.getNums()) + buyCount));
                            try {
                                DataBaseHelper.getInstance().getDbUtilsInstance(context).update(goodsCartVo,
                                        WhereBuilder.b("id", "=", goodsCartVo.getId()).and("setmeal", "=", standardJson.optString("id")));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            refreshShopCartNumUI(sum);
                            // tempBuyCount was summed before this update, so it already includes
                            // this spec's old quantity. With only this spec at 2 and a popup count
                            // of 1, the call receives 3 and clamps it in the popup.
                            changeBuyCount(buyCount +
                                    tempBuyCount, true, position, et_goodnum);
                        } else {
                            // A single-spec product keeps one row, which is overwritten by id
                            // alone with the absolute count.
                            goodsCartVo.setNums(String.valueOf(buyCount));
                            try {
                                DataBaseHelper.getInstance().getDbUtilsInstance(context).update(goodsCartVo,
                                        WhereBuilder.b("id", "=", goodsCartVo.getId()));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            et_goodnum.setText(String.valueOf(buyCount));
                            refreshShopCartNumUI(sum);

                        }
                    } else {
                        goodsCartVo.setNums(String.valueOf(buyCount));
                        try {
                            DataBaseHelper.getInstance().getDbUtilsInstance(context).update(goodsCartVo,
                                    WhereBuilder.b("id", "=", goodsCartVo.getId()));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        et_goodnum.setText(String.valueOf(buyCount));
                        refreshShopCartNumUI(sum);

                    }
                }
                //更新购物车数量
                List<GoodsCartVo> list3 = null;
                // Re-reading every row after the write keeps the badge and totals in line with the
                // table rather than with values held in memory.
                try {
                    list3 = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (list3 == null) {
                    sum = 0;
                } else {
                    sum = list3.size();
                }
                refreshShopCartNumUI(sum);
                //更新总金额
                cache = 0;
                price_cache = null;
                // Same total as the constructor: nums times limit_price for rows with limit_status
                // 1, nums times price otherwise.
                if (list3.size() > 0) {
                    for (GoodsCartVo vo : list3) {
                        if (1 == Integer.parseInt(vo.getLimit_status())) {
                            cache += Integer.parseInt(vo.getNums());
                            if (price_cache == null) {
                                price_cache = new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums()));
                            } else {
                                price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums())));
                            }
                        } else {
                            cache += Integer.parseInt(vo.getNums());
                            if (price_cache == null) {
                                price_cache = new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums()));
                            } else {
                                price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums())));
                            }

                        }
                    }
                }
                tx_allprice.setVisibility(View.INVISIBLE);
                final TextView tx_price = (TextView) ll_settlement.findViewById(R.id.tx_price);
                tx_price.setVisibility(View.INVISIBLE);
                // Identical bar update to the constructor's; only the source of the rows differs.
                if (cache > 0) {
                    tx_allprice.setVisibility(View.VISIBLE);
                    tx_price.setVisibility(View.VISIBLE);
                    tx_allprice.setText("￥" + twoDecimalPlaces(price_cache.doubleValue()));
                    btn_settlement.setText("立即结算(" + cache + ")");
                    btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);
                    btn_settlement.setClickable(true);
                    btn_settlement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            request();
                        }
                    });
                } else {
                    tx_allprice.setVisibility(View.VISIBLE);
                    tx_price.setVisibility(View.VISIBLE);
                    btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
                    btn_settlement.setClickable(false);
                    tx_allprice.setText("￥0.00");
                    btn_settlement.setText("立即结算");
                }
            } else {
                try {
                    // Deletes by id only, so taking any spec down to zero removes every spec of
                    // the product from the cart.
                    DataBaseHelper.getInstance().getDbUtilsInstance(context).delete(GoodsCartVo.class, WhereBuilder.b("id", "=", proId));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                List<GoodsCartVo> list3 = null;
                try {
                    list3 = DataBaseHelper.getInstance().getDbUtilsInstance(context).findAll(GoodsCartVo.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (list3 == null) {
                    sum = 0;
                } else {
                    sum = list3.size();
                }
                refreshShopCartNumUI(sum);
                cache = 0;
                price_cache = null;
                // The totals are recomputed from the remaining rows exactly as after an insert or
                // update.
                if (list3.size() > 0) {
                    for (GoodsCartVo vo : list3) {
                        if (1 == Integer.parseInt(vo.getLimit_status())) {
                            cache += Integer.parseInt(vo.getNums());
                            if (price_cache == null) {
                                price_cache = new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums()));
                            } else {
                                price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getLimit_price()) * Integer.parseInt(vo.getNums())));
                            }
                        } else {
                            cache += Integer.parseInt(vo.getNums());
                            if (price_cache == null) {
                                price_cache = new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums()));
                            } else {
                                price_cache = price_cache.add(new BigDecimal(Double.parseDouble(vo.getPrice()) * Integer.parseInt(vo.getNums())));
                            }

                        }
                    }
                }
                tx_allprice.setVisibility(View.INVISIBLE);
                final TextView tx_price = (TextView) ll_settlement.findViewById(R.id.tx_price);
                tx_price.setVisibility(View.INVISIBLE);
                if (cache > 0) {
                    tx_allprice.setVisibility(View.VISIBLE);
                    tx_price.setVisibility(View.VISIBLE);
                    tx_allprice.setText("￥" + twoDecimalPlaces(price_cache.doubleValue()));
                    btn_settlement.setText("立即结算(" + cache + ")");
                    btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);
                    btn_settlement.setClickable(true);
                    btn_settlement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            request();
                        }
                    });
                } else {
                    tx_allprice.setVisibility(View.VISIBLE);
                    tx_price.setVisibility(View.VISIBLE);
                    btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
                    btn_settlement.setClickable(false);
                    tx_allprice.setText("￥0.00");
                    btn_settlement.setText("立即结算");
                }
            }
        }
    }

    /**
     * Holds a row's child views in the convertView tag so recycled rows skip findViewById. Fields
     * are assigned once in the constructor and never reassigned.
     */
    private final class ViewHolder {
        TextView tx_goodname;
        TextView tx_nowgoodprice;
        RoundedImageView img_good;
        RatingBar rating_serviceefficiency;
        EditText et_goodnum;
        ImageView btn_add;
        ImageView btn_subtraction;
        TextView tx_goodStock;
        TextView tx_pricestatus;
        TextView tx_goodprice;
        TextView tx_status;
        RelativeLayout rl_isnew;
        LinearLayout ll_nowprice;

        public ViewHolder(TextView tx_goodname, TextView tx_nowgoodprice, RoundedImageView img_good, RatingBar rating_serviceefficiency, EditText et_goodnum, ImageView btn_add, ImageView btn_subtraction, TextView tx_goodStock, TextView tx_pricestatus, TextView tx_goodprice, TextView tx_status, RelativeLayout rl_isnew, LinearLayout ll_nowprice) {
            this.tx_nowgoodprice = tx_nowgoodprice;
            this.tx_goodname = tx_goodname;
            this.img_good = img_good;
            this.rating_serviceefficiency = rating_serviceefficiency;
            this.et_goodnum = et_goodnum;
            this.btn_add = btn_add;
            this.btn_subtraction = btn_subtraction;
            this.tx_goodStock = tx_goodStock;
            this.tx_pricestatus = tx_pricestatus;
            this.tx_goodprice = tx_goodprice;
            this.tx_status = tx_status;
            this.rl_isnew = rl_isnew;
            this.ll_nowprice = ll_nowprice;
        }
    }

    /**
     * 确认购买
     */
    public void buyNowFastDelivery() {
        // Buy-now path. It requires a resolved spec whenever the product has both spec and
        // dimension data, and a buyCount above 0, before posting a single-product order through
        // confirmOrder. Unlike addOrderFastDelivery, a single spec is enough to trigger the
        // selection check.
        JSONObject standardJson = getCheckedStandard();
        if (standardArray != null && standardArray.length() > 0
                && setmealArray != null && setmealArray.length() > 0
                && standardJson == null) {
            ToastUtils.showToast(context, "请选择商品规格");
        } else {
            if (buyCount <= 0) {
                ToastUtils.showToast(context, "请输入购买数量");
                return;
            }
            confirmOrder(standardJson);
        }
    }

    /**
     * 立即购买或结算购买后 的确认订单接口
     */
    public void confirmOrder(JSONObject standardJson) {
        // Posts a one-item order holding productId (the row bound last by getView), buyCount, and
        // the chosen spec id or "0", together with the values stored under "registerMobile",
        // "roomCode" and "smallCommunityCode". The base URL comes from getShopServerUrl, while
        // request() uses getShopPrefixAndPortUrl. A JSONException is only logged, and the partly
        // built body is still sent.
        showprocessdialog(context);
        StringBuffer urlBuffer = new StringBuffer(UrlConstants.getShopServerUrl());
        urlBuffer.append("/appInterface.php?m=order&s=confirm_order&version=3.0");
        String url = urlBuffer.toString();
        JSONObjectUtil jsonRequest = new JSONObjectUtil();

        try {
            jsonRequest.put("action", "show");
            jsonRequest.put("user", Tools.getValue("registerMobile"));
            jsonRequest.put("from", "product");
            jsonRequest.put("houseNo", Tools.getValue("roomCode"));
            jsonRequest.put("smallUnitCode", Tools.getValue("smallCommunityCode"));

            JSONArray productList = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pid", productId);
            jsonObject.put("num", buyCount);
            if (standardJson != null) {
                jsonObject.put("spec_id", standardJson.optString("id"));
            } else {
                jsonObject.put("spec_id", "0");
            }
            productList.put(jsonObject);
            jsonRequest.put("productid", productList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the full URL and body at debug level, including the values read under
        // "registerMobile" and "roomCode".
        Log.d("cloudVicinity", "请求数据: url:" + url + " param:" + jsonRequest);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, successResponseListener(CONFIRM_ORDER, ""), errorListener());
        executeRequest(request);
    }

    /**
     * Acts on requestcode only when the result is "0". CONFIRM_ORDER opens the confirm screen with
     * request code 1001, the same value as FAST_DELIVERY_COLLECT, and FAST_DELIVERY_ADD_ORDER
     * updates the badge from "cart_sum". Other codes do nothing, and any result other than "0"
     * shows the server's message as a toast.
     */
    private Response.Listener<JSONObject> successResponseListener(final int requestcode, final String collect) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                dismissdialog();
                if ("0".equals(jsonobject.optString("result"))) {
                    switch (requestcode) {
                        case CONFIRM_ORDER:
                            Intent intent = new Intent(context, FastDeliveryConfirmOrderActivity.class);
                            intent.putExtra("fast_delivery_list", jsonobject.toString());
                            intent.putExtra("fromMode", "product");
                            intent.putExtra("productId", productId);
                            intent.putExtra("userId", Tools.getValue("userId"));
                            ((Activity) context).startActivityForResult(intent, 1001);
                            break;
                        case FAST_DELIVERY_ADD_ORDER:
                            try {
                                // A non-numeric "cart_sum" is only logged, and the badge is
                                // redrawn with the previous shopGoodsNum.
                                shopGoodsNum = Integer.parseInt(jsonobject.optString("cart_sum"));
                            } catch (NumberFormatException numberFormatException) {
                                numberFormatException.printStackTrace();
                            }
                            refreshShopCartNumUI(shopGoodsNum);
//                    放入成功，不显示dialog
                            ToastUtils.showToast(context, "放入购物车成功");
                            break;
                    }
                } else {
                    ToastUtils.showToast(context, jsonobject.optString("message"));
                }
            }
        };
    }


    /**
     * Inflates one option button. resId becomes its view id and is the option index, so ids repeat
     * across groups; value goes into the tag.
     */
    public RadioButton createStandardRadio(String Text, int resId, Object value) {
        RadioButton radioButton = (RadioButton) ((Activity) context).getLayoutInflater().inflate(R.layout
                .radio_standard, null);
        radioButton.setId(resId);
        radioButton.setText(Text);
        radioButton.setTag(value);
        return radioButton;
    }

    /**
     * 刷新购物车数量
     */
    public void refreshShopCartNumUI(int number) {
        // Hidden for 0 or less, the number itself for 1 to 99, and "99+" above that; for example,
        // 120 shows "99+".
        if (number > 0) {
            tv_shop_cart_sum.setVisibility(View.VISIBLE);
            if (number > 99) {
                tv_shop_cart_sum.setText("99+");
            } else if (number <= 99) {
                tv_shop_cart_sum.setText(String.valueOf(number));
            }
        } else {
            tv_shop_cart_sum.setVisibility(View.GONE);
        }
    }
}
