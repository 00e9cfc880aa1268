/*
 * Turns a list of news maps into rows that show a title, a square thumbnail and a publish date,
 * and opens the detail screen when a row is tapped. getView inflates a row only when it is not
 * given a recycled view. It keeps the row's three child views in an ObjectClass stored as the
 * view's tag, so recycled rows skip the lookups. Each map is read for newsTitle, picture (JSON
 * array text whose first element is the image), publishDate, htmlFilePath and id. The context must
 * be an Activity, because the click handler casts it to start the detail screen for a result.
 */
package com.beltario.user.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.beltario.user.R;
import com.beltario.user.news.activity.NewsDetailActivity;
import com.beltario.user.util.PictureHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class NewsListAdapter extends BaseAdapter {

    public Context context;
    public List<Map<String, Object>> list;
    private LayoutInflater layoutInflater;

    public NewsListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);

    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The row id is just the position, so ids do not stay with an item when the list is replaced
     * through setList.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TextView tx_newstitle;
        RoundedImageView img_news;
        TextView text_time;
        // A null convertView means no row is being recycled, so a new one is inflated and its
        // holder attached. Otherwise the holder in the tag gives the views without searching
        // again.
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.layout_news_lists_adapter, null);
            tx_newstitle = (TextView) convertView.findViewById(R.id.tx_newstitle);
            img_news = (RoundedImageView) convertView.findViewById(R.id.img_news);
            text_time = (TextView) convertView.findViewById(R.id.text_time);
            convertView.setTag(new ObjectClass(tx_newstitle, img_news, text_time));
        } else {
            ObjectClass objectclass = (ObjectClass) convertView.getTag();
            tx_newstitle = objectclass.tx_newstitle;
            img_news = objectclass.img_news;
            text_time = objectclass.text_time;
        }

        // A missing key, a null value or malformed picture JSON throws here and is only printed.
        // The fields after the failing one keep whatever the previous item put in a recycled row.
        try {


            tx_newstitle.setText(list.get(position).get("newsTitle")
                    .toString());

            /*
             * 图片按正方形加载
			 */
            JSONArray array = new JSONArray(list.get(position)
                    .get("picture").toString());

           // Only the first picture is shown. An empty array clears the image so a recycled row
           // does not keep an old thumbnail.
           if (array != null && array.length()>0) {

                    Object picObj = array.get(0);
                    PictureHelper.showPictureWithSquare(img_news,picObj.toString());

            } else {
                img_news.setImageDrawable(null);
            }

            text_time.setText(list.get(position).get("publishDate")
                    .toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The listener is rebuilt on every bind so it captures this row's position. It reads the
        // field list at click time, so a list swapped in by setList is the one used.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context,
                        NewsDetailActivity.class);
                intent.putExtra("html_File_Path", list.get(position)
                        .get("htmlFilePath").toString());
                // Both extras go to NewsDetailActivity, and the request code 1001 comes back to
                // whatever activity this adapter's context is.
                intent.putExtra(NewsDetailActivity.NEWS_ID, list.get(position).get("id").toString());
                // 开启一个activity,并且让其返回结果
                ((Activity) context).startActivityForResult(intent,
                        1001);

            }
        });

        return convertView;
    }

    /**
     * Holder kept in each row's tag. The constructor's third argument is stored as the date view.
     */
    private final class ObjectClass {
        TextView tx_newstitle;
        RoundedImageView img_news;
        TextView text_time;

        public ObjectClass(TextView tx_newstitle,
                           RoundedImageView img_news, TextView remarks) {
            this.tx_newstitle = tx_newstitle;
            this.img_news = img_news;
            this.text_time = remarks;
        }

    }
    /**
     * 更新数据列表
     */
    public void setList(List<Map<String, Object>> initList){
        // Only replaces the reference; rows change after notifyDataSetChanged or the next layout
        // pass.
        this.list=initList;
    }
}
