/*
 * Binds each order map from the activity's list to a row showing the order code, content, a
 * coloured status label and a time. getView inflates a row once and caches its four TextViews in
 * an ObjectClass tag, reusing them when the ListView recycles that row. setlist only swaps the
 * reference, so the caller must call notifyDataSetChanged for the rows to redraw.
 */
package com.beltario.user.repairservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltario.user.R;

import java.util.List;
import java.util.Map;

/**
 * 维修服务列表Adapter
 */
public class RepairServiceListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    /**
     * Shared with the activity; getCount and getView read it live, so entries added there show
     * after a data-change notification.
     */
    private List<Map<String, Object>> list;
    private Context context;
    public RepairServiceListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }
    public void setlist(List<Map<String,Object>> list){
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tx_repair_title;// 订单编号
        TextView tx_repair_processed;// 是否已处理
        TextView tx_repair_content;// 订单内容
        TextView tx_repair_time;// 提交时间

         // Inflates only when no recycled view is passed in; the holder tag lets later calls skip
         // the findViewById lookups.
         if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.repair_service_list_model, null);
            tx_repair_title = (TextView) convertView.findViewById(R.id.tx_repair_title);
            tx_repair_processed = (TextView) convertView.findViewById(R.id.tx_repair_processed);
            tx_repair_content = (TextView) convertView.findViewById(R.id.tx_repair_content);
            tx_repair_time = (TextView) convertView.findViewById(R.id.tx_repair_time);

            convertView.setTag(new ObjectClass(tx_repair_title, tx_repair_processed, tx_repair_content, tx_repair_time));
        } else {
            ObjectClass objectclass = (ObjectClass) convertView.getTag();
            tx_repair_title = objectclass.tx_repair_title;
            tx_repair_processed = objectclass.tx_repair_processed;
            tx_repair_content = objectclass.tx_repair_content;
            tx_repair_time = objectclass.tx_repair_time;
        }

        // Every value is read with toString, so a row missing serviceContent, formCode,
        // serviceStatus or receiveTime throws here; the catch prints it and the row keeps whatever
        // text it held, including text from a recycled row.
        try {
            // Blank or whitespace-only content clears the field so recycled text is not shown.
            if (list.get(position).get("serviceContent").toString().trim().length() != 0) {
                tx_repair_content.setText(list.get(position).get("serviceContent").toString());
            } else tx_repair_content.setText("");
            // A non-blank code such as A1 shows as the order label followed by A1; a blank code
            // shows the no-order text.
            if (list.get(position).get("formCode").toString().trim().length() != 0) {
                tx_repair_title.setText("维修服务订单:" + list.get(position).get("formCode").toString());
            } else {
                tx_repair_title.setText("暂无维修服务订单");
            }

            // Codes 2, 3 and 4 share one label and colour. Any other non-empty code, such as 5,
            // clears the label, so the recycled row does not keep its previous status.
            if (list.get(position).get("serviceStatus").toString().trim().length() != 0) {
                // Status 0 and 1 each get their own label and colour, and 6 gets a third.
                if ("0".equals(list.get(position).get("serviceStatus").toString())) {
                    tx_repair_processed.setText("未处理");
                    tx_repair_processed.setTextColor(context.getResources().getColor(R.color.color_f78071));
                } else if ("1".equals(list.get(position).get("serviceStatus").toString())) {
                    tx_repair_processed.setText("处理中");
                    tx_repair_processed.setTextColor(context.getResources().getColor(R.color.color_fca764));
                } else if ("2".equals(list.get(position).get("serviceStatus").toString())) {
                    tx_repair_processed.setText("已处理");
                    tx_repair_processed.setTextColor(context.getResources().getColor(R.color.color_1d80f3));
                } else if ("3".equals(list.get(position).get("serviceStatus").toString())) {
                    tx_repair_processed.setText("已处理");
                    tx_repair_processed.setTextColor(context.getResources().getColor(R.color.color_1d80f3));
                } else if ("4".equals(list.get(position).get("serviceStatus").toString())) {
                    tx_repair_processed.setText("已处理");
                    tx_repair_processed.setTextColor(context.getResources().getColor(R.color.color_1d80f3));
                } else if ("6".equals(list.get(position).get("serviceStatus").toString())) {
                    tx_repair_processed.setText("已退单");
                    tx_repair_processed.setTextColor(context.getResources().getColor(R.color.color_8fd16e));
                } else {
                    tx_repair_processed.setText("");
                }
            } else {
                tx_repair_processed.setText("");
            }
            // receiveTime is shown only when serviceStatus is non-blank; otherwise the time field
            // is cleared.
            if (list.get(position).get("serviceStatus").toString().trim().length() != 0) {
                tx_repair_time.setText(list.get(position).get("receiveTime").toString());

            } else {
                tx_repair_time.setText("");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }


    /**
     * 传递值对象
     */
    private final class ObjectClass {
        /**
         * Holds the four TextViews found in one inflated row, stored as that row's tag.
         */
        TextView tx_repair_title;// 订单编号
        TextView tx_repair_processed;// 是否已处理
        TextView tx_repair_content;// 订单内容
        TextView tx_repair_time;// 提交时间
        public ObjectClass(TextView tx_repair_title, TextView tx_repair_processed, TextView tx_repair_content, TextView tx_repair_time) {
            this.tx_repair_title = tx_repair_title;
            this.tx_repair_processed = tx_repair_processed;
            this.tx_repair_content = tx_repair_content;
            this.tx_repair_time = tx_repair_time;
        }
    }
}
