/*
 * Runs the repair-request form: it loads the available repair cost types and the user's rooms from
 * the server, collects a cost type, room, time, contact details, text, up to six photos and up to
 * six voice recordings, then posts them all in one request. onCreate queues two Volley POSTs whose
 * listeners later fill servicId, mlist and propertyArray, so submitting before the type response
 * arrives only shows the "choose a service type" prompt. Photos and recordings each live in a pair
 * of parallel lists (display path plus server id) that are always added to and removed from at the
 * same index. The grid click listeners record the kind and position of the tapped item in type,
 * index2 and index3, which MyDialog then acts on. Two delete-mode flags redraw the grids and are
 * cleared by touching the scroll view or pressing a key.
 */
package com.beltario.user.repairservice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoMultipleActivity;
import com.beltario.user.audio.MediaRecorderUtil;
import com.beltario.user.audio.NetworkAudioPlayerDialog;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.passport.adapter.PropertyAdapterTwo;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ButtonSingle;
import com.beltario.user.view.CommonUtils;
import com.beltario.user.view.NumberProgressBar;
import com.beltario.user.view.ScrollViewIncludeListView;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own touch listener for the scroll view, click listener for the pull-down
 * arrow and the property dialog buttons, and item listener for the property list; the two grids
 * use their own anonymous listeners.
 */
public class RepairServiceActivity extends UserVolleyBaseActivity
        implements OnTouchListener, OnClickListener, OnItemClickListener {

    EditText et_name;
    EditText et_phone;
    ImageView img_back;
    Button btnSubmit;
    Button btnReview;
    ArrayAdapter<String> adapter;
    TextView typeView;
    ScrollViewIncludeListView gv;
    ScrollViewIncludeListView gv_radio;
    RadioAdapter rdAdapter;
    MyAdapter ImgAdapter;
    suggestAdapter sAdapter;
    EditText et_tsjy;
    TextView timepick;

    private PopupWindow mPopupWindow;
    private WheelMain wheelMain;


    Dialog dialog;
    private EditText tvRepairAddress;

    private View layout;
    private Dialog dialog_audio_recording;

    private AlertDialog.Builder builder_audio_recording;
    private AlertDialog.Builder builder_showtips_record;
    private Timer timer;
    private MediaRecorderUtil util;
    /**
     * Local path of the recording in progress, taken from MediaRecorderUtil when recording starts;
     * the handler uploads or deletes this file and onDestroy deletes it.
     */
    private String NewAudioName = "";
    ImageView img_camera;
    ImageView img_record;
    ImageView img_phone;
    /**
     * Paths shown in the photo grid; imgIdList holds the matching server ids in the same order,
     * and only the ids are sent on submit.
     */
    List<String> imgList = new ArrayList<String>();
    List<String> imgIdList = new ArrayList<String>();
    /**
     * Paths of uploaded recordings for the audio grid and playback; radioIdList holds their server
     * ids in the same order for the audioList field.
     */
    List<String> radioList = new ArrayList<String>();
    List<String> radioIdList = new ArrayList<String>();
    /**
     * One map per entry of the repairTypeList "list" array, with every JSON field turned into a
     * string; the type dialog reads the costName and costId keys.
     */
    List<Map<String, String>> mlist = new ArrayList<Map<String, String>>();
    /**
     * Either "img" or "radio", set by whichever grid was tapped last; MyDialog's view and delete
     * buttons branch on it.
     */
    String type = "img";
    /**
     * Filled only from a non-empty serviceId in the type response; while it stays empty the submit
     * button refuses to send. costId is set when a row is picked in the type dialog.
     */
    String servicId = "";
    String servicPhone = "";
    String costId = "";
    ScrollView ll_view;
    private boolean isShowDelete;
    private boolean isShowImageDelete;
    /**
     * Seconds elapsed in the current recording; it is reset to 0 for each recording and stops the
     * recording when it reaches 60.
     */
    private int counter = 0;

    int index = -1;
    /**
     * Grid positions of the tapped photo (index2) and recording (index3), used by MyDialog as
     * indexes into the parallel lists.
     */
    int index2 = 0;
    int index3 = 0;

    private ImageView iv_arrow;

    /**
     * Rooms returned by myRoom/list; checkedProperty is the selected room, and when it has
     * newRoomCode that code replaces the stored roomCode in the submitted request.
     */
    JSONArray propertyArray = new JSONArray();
    Dialog propertyDialog;
    PropertyAdapterTwo propertyAdapter;
    JSONObject checkedProperty = new JSONObject();
    public static final int REQUEST_ADD_PHOTO = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both init calls below only queue requests, so the form is usable before their responses
        // fill the type and room data.
        setContentView(R.layout.activity_repairservice_priview);
        initView();
        initTypeData();
        initPropertyData();
    }

    /**
     * Finds the views and wires every listener; et_tsjy is looked up after the submit listener is
     * created, but it is only read when that listener runs, by which point it has been assigned.
     */
    private void initView() {
        tvRepairAddress = (EditText) findViewById(R.id.tv_repair_address);
        iv_arrow = (ImageView) findViewById(R.id.iv_pulldown);
        iv_arrow.setOnClickListener(this);
        sAdapter = new suggestAdapter();

        img_back = (ImageView) findViewById(R.id.tv_top_location);
        img_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        ll_view = (ScrollView) findViewById(R.id.buses_list_layout);
        ll_view.setOnTouchListener(this);

        typeView = (TextView) findViewById(R.id.suggest_spinner);
        timepick = (TextView) findViewById(R.id.time);
        timepick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                initPopuptWindow();
            }
        });
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_name = (EditText) findViewById(R.id.et_name);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Drops a second tap that arrives too soon after the first, so one press cannot
                // queue two repairAdd requests.
                if (ButtonSingle.isFastDoubleClick()) {
                    return;
                } else {
                    // Sending needs a service id, a chosen cost type and either non-blank text or
                    // at least one recording. For example, an empty text box with one recording
                    // passes, while blank text and no recordings fall through to the prompts
                    // below.
                    if (servicId.length() >= 1 && costId.length() >= 1 && (et_tsjy.getText().toString().trim().length() > 0
                            || radioList.size() > 0)) {

                        // filterAlphabet strips every character outside the allowed set, so a
                        // changed string means the input held a disallowed character. For example,
                        // "abc" comes back unchanged and is sent, but an emoji is removed, the
                        // strings differ, and the request is refused.
                        String content = filterAlphabet(et_tsjy.getText().toString());
                        if (!content.equals(et_tsjy.getText().toString())) {
                            Toast.makeText(RepairServiceActivity.this.mContext, "不允许输入特殊字符和表情", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            sendRepairService();
                        }


                    } else {
                        // This branch is reached when the service or cost type is missing, or when
                        // the text is blank with no recordings; the second case asks for content,
                        // the first asks for a type.
                        if (servicId.length() >= 1 && costId.length() >= 1) {
                            if (et_tsjy.getText().toString().trim().length() < 1) {
                                Toast.makeText(RepairServiceActivity.this.mContext, "请填写维修内容或者录制语音", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(RepairServiceActivity.this.mContext, "请选择服务类型", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            }
        });

        typeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!CommonUtils.isFastDoubleClick()) {
                    showTypeDialog();
                }
            }
        });
        et_tsjy = (EditText) findViewById(R.id.et_tsjy);
        gv = (ScrollViewIncludeListView) findViewById(R.id.gv_img);
        gv_radio = (ScrollViewIncludeListView) findViewById(R.id.gv_radio);

        ImgAdapter = new MyAdapter();
        rdAdapter = new RadioAdapter();

        gv_radio.setAdapter(rdAdapter);
        gv.setAdapter(ImgAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The grid shows one trailing add cell while there are fewer than six photos. For
                // example, with 2 photos getCount is 3, so tapping position 2 (2 + 1 == 3) opens
                // the picker; with 6 photos imgList.size() < 6 fails and no tap adds.
                index2 = arg2;
                type = "img";

                int imgsize = ImgAdapter.getCount();
                if (imgList.size() < 6
                        && arg2 <= 5 && (arg2 + 1) == imgsize) {
                    // 拍照
                    tokephote();
                    isShowImageDelete = false;
                } else {
                    // In delete mode a tap removes the photo at once from both lists at the same
                    // index; otherwise it opens the view/delete sheet for the tapped photo.
                    if (isShowImageDelete) {
                        imgList.remove(arg2);
                        imgIdList.remove(arg2);
                        isShowImageDelete = false;
                        ImgAdapter.notifyDataSetChanged();
                    } else {
                        // 放大
                        dialog = new MyDialog(mContext, R.style.SelectDialog, "查看大图");
                        dialog.show();
                    }
                }
            }
        });

        gv_radio.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                type = "radio";
                index3 = arg2;

                int imgsize = rdAdapter.getCount();
                // 录音
                if ((arg2 + 1) == imgsize && imgsize <= 6 && radioList.size() < 6) {
                    showSoundRecordDialog();
                    isShowDelete = false;
                    rdAdapter.notifyDataSetChanged();
                } else {
                    // In delete mode the tap removes only the path from radioList; the MyDialog
                    // delete button also removes the matching entry from radioIdList.
                    if (isShowDelete) {

                        radioList.remove(arg2);
                        rdAdapter.notifyDataSetChanged();
                        isShowDelete = false;
                    } else {

                        dialog = new MyDialog(mContext, R.style.SelectDialog, "播放");
                        dialog.show();
                    }

                }
                rdAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 显示删除
     */
    public void setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        rdAdapter.notifyDataSetChanged();
    }

    /**
     * 显示删除
     */
    public void setIsShowImageDelete(boolean isShowImageDelete) {
        this.isShowImageDelete = isShowImageDelete;
        ImgAdapter.notifyDataSetChanged();
    }

    /**
     * Lists the cost types held in mlist; picking a row shows its costName and stores its costId.
     * The row listener dismisses the shared dialog field, which points to this dialog because it
     * is assigned below before the list can be tapped.
     */
    private void showTypeDialog() {
        Builder builder = new Builder(this);
        builder.setTitle("请选择服务类型");
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
        ListView mlistView = (ListView) v.findViewById(R.id.dialoglist);
        mlistView.setAdapter(sAdapter);
        mlistView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                typeView.setText(mlist.get(arg2).get("costName"));
                costId = mlist.get(arg2).get("costId");
                dialog.dismiss();
            }
        });
        builder.setView(v);

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Supplies one row per mlist entry showing its costName; a new row view is inflated for every
     * position and getItem returns null, so rows are read from mlist by position.
     */
    public class suggestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
            TextView tv = (TextView) view.findViewById(R.id.listtext);
            tv.setText(mlist.get(arg0).get("costName"));
            return view;
        }
    }


    /**
     * Opens the multi-photo picker, passing the current photo count under both "type" and "size";
     * results come back in onActivityResult under REQUEST_ADD_PHOTO.
     */
    public void tokephote() {
        Intent takePictureIntent = new Intent(mContext, PhotoMultipleActivity.class);
        takePictureIntent.putExtra("type", imgList.size());
        takePictureIntent.putExtra("size", imgList.size());
        this.startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code and a non-null result intent are checked; resultCode is not
        // consulted, so any returned intent is processed.
        if (requestCode == REQUEST_ADD_PHOTO && data != null) {
            // Returned paths are appended after the existing ones; null entries are skipped.
            List<String> mSamllPathList = (List<String>) data.getExtras().getSerializable("samllPath");
            for (int i = 0; i < mSamllPathList.size(); i++) {
                String url = mSamllPathList.get(i);
                if (url != null) {
                    imgList.add(url);
                }
            }
            // The returned ids are appended like the paths. MyDialog deletes from both lists by
            // the same index.
            List<String> mImageIdList = (List<String>) data.getExtras().getSerializable("imageId");
            if (mImageIdList != null) {
                imgIdList.addAll(mImageIdList);
            }
            ImgAdapter.notifyDataSetChanged();
        }


    }


    /**
     * 过滤除指定字符以外的字符（英文、数字、汉字、指定字符）
     *
     * @param alph
     */
    public static String filterAlphabet(String alph) {
        // The pattern is a negated character class: ASCII letters, digits, the CJK ideograph
        // range, the listed punctuation, spaces, parentheses and backslash are kept, and
        // replaceAll deletes every other character. For example, "ok!" is returned unchanged.
        String otherCha = "a-zA-Z0-9\\u4e00-\\u9fa5\\.,\u3002\uff0c\uff01!\u2026\u2026 + - * / ? \uff1f @ # \uff03 $ \uff04 % \uff05  & \ufe62 = \u300a \u300b \u3008 \u3009 \ufe5b \ufe5c \ufe6b \ufe56 \ufe60 \uff08 \uff09 ( ) \\ ";
        String regEx = "[^(" + otherCha + ")]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(alph);

        return m.replaceAll("");

    }


    /**
     * Posts the stored roomCode to repairTypeList; SuggestTypeListener fills servicId, servicPhone
     * and mlist from the reply.
     */
    public void initTypeData() {
        StringBuffer urlSb = new StringBuffer();
        String url = urlSb.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/service/special/repairTypeList")

                .toString();
        Log.i("111111", "URL=" + url);
        executeRequest(new JsonObjectRequest(Method.POST, url, getSuggestType(), SuggestTypeListener(), errorListener()));

    }


    private Listener<JSONObject> SuggestTypeListener() {

        return new Listener<JSONObject>() {
            public void onResponse(JSONObject jsonobject) {

                try {
                    Log.i("11111", "" + jsonobject);

                    // A missing or empty serviceId leaves servicId empty, which keeps the submit
                    // button from sending, and labels the type field as having no service type.
                    if (jsonobject.has("serviceId") && jsonobject.getString("serviceId").length() > 0) {
                        servicId = jsonobject.getString("serviceId");
                    } else {
                        Toast.makeText(RepairServiceActivity.this.mContext, "暂无服务类型", Toast.LENGTH_SHORT).show();
                        typeView.setText("暂无服务类型");

                    }

                    if (jsonobject.has("contactPhone") && jsonobject.getString("contactPhone").length() > 0) {
                        servicPhone = jsonobject.getString("contactPhone");


                    }
                    JSONArray jsonarr = jsonobject.getJSONArray("list");
                    Log.i("111111", "" + jsonarr);

                    // Each list entry is copied into mlist, which is not cleared first. Any
                    // exception, such as a missing "list" array, is logged and leaves only the
                    // rows added so far.
                    for (int i = 0; i < jsonarr.length(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        JSONObject jsonObj = (JSONObject) jsonarr.getJSONObject(i);
                        for (Iterator i2 = jsonObj.keys(); i2.hasNext(); ) {
                            String key = (String) i2.next();
                            String value = jsonObj.getString(key);
                            map.put(key, value);
                        }
                        mlist.add(map);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        };
    }


    /**
     * Request body for the type list; null is returned if building it throws.
     */
    public JSONObject getSuggestType() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {

            jsonObject.put("roomCode", Tools.getValue("roomCode"));

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return jsonObject;
    }


    /**
     * Posts the full request built by getSendRepairService to repairAdd; the reply is handled by
     * sendRepairServiceListener.
     */
    public void sendRepairService() {
        StringBuffer urlSb = new StringBuffer();
        urlSb.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/service/special/repairAdd");
        executeRequest(new JsonObjectRequest(Method.POST, urlSb.toString(), getSendRepairService(), sendRepairServiceListener(), errorListener()));
    }

    private Listener<JSONObject> sendRepairServiceListener() {

        return new Listener<JSONObject>() {
            public void onResponse(JSONObject jsonobject) {

                try {
                    // A result of "0" counts as success: the server message is shown and the
                    // activity closes. Any other result shows the message and keeps the form open
                    // with its data.
                    if (jsonobject.getString("result").toString().equals("0")) {
                        Toast.makeText(RepairServiceActivity.this.mContext, jsonobject.getString("message").toString(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(RepairServiceActivity.this.mContext, jsonobject.getString("message").toString() + "", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }

        };
    }

    /**
     * Builds the repairAdd body from the current form state. It returns null if any put throws.
     */
    public JSONObject getSendRepairService() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {

            jsonObject.put("userId", Tools.getValue("userId"));
            jsonObject.put("serviceId", servicId);

            // A room picked from the property list (or preselected by resetSelectProperty)
            // supplies its newRoomCode; otherwise the stored roomCode is used. smallCommunityCode
            // always comes from the stored value.
            if(checkedProperty.has("newRoomCode")){
                jsonObject.put("roomCode", checkedProperty.optString("newRoomCode"));
            }else{
                jsonObject.put("roomCode", Tools.getValue("roomCode"));
            }

            jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
            jsonObject.put("costId", costId);
            jsonObject.put("content", et_tsjy.getText().toString());
            // Sends whatever text the time view currently shows, whether or not a time was chosen
            // in the picker.
            jsonObject.put("needFinishedTime", timepick.getText().toString());
            jsonObject.put("contactPhone", et_phone.getText().toString());
            jsonObject.put("contactName", et_name.getText().toString());
            jsonObject.put("orderAddress", tvRepairAddress.getText().toString());
            // Each photo becomes {"pictrueId": id} in imgIdList order, and each recording becomes
            // {"audioId": id}; with none, an empty array is still sent.
            JSONArray arr_cache = new JSONArray();
            if (imgIdList.size() >= 1) {
                for (int i = 0; i < imgIdList.size(); i++) {
                    JSONObjectUtil obj_cache = new JSONObjectUtil();
                    obj_cache.put("pictrueId", imgIdList.get(i));
                    arr_cache.put(i, obj_cache);
                }

            }
            jsonObject.put("picList", arr_cache);
            JSONArray arr_audio = new JSONArray();
            if (radioIdList.size() >= 1) {
                for (int i = 0; i < radioIdList.size(); i++) {
                    JSONObjectUtil obj_audio = new JSONObjectUtil();
                    obj_audio.put("audioId", radioIdList.get(i));
                    arr_audio.put(i, obj_audio);

                }

            }
            jsonObject.put("audioList", arr_audio);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * Photo grid adapter: one cell per photo plus a trailing add cell while fewer than six exist.
     * For example, 0 photos gives 1 cell and 6 photos gives 6 cells.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyAdapter() {
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return imgList.size() < 6 ? imgList.size() + 1 : imgList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            View view = inflater.inflate(R.layout.item_imgview, null);
            ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);

            LinearLayout ly = (LinearLayout) view.findViewById(R.id.layout);

            LinearLayout ll_picparent = (LinearLayout) view.findViewById(R.id.ll_picparent);
            ImageView delete = (ImageView) view.findViewById(R.id.img_delete);
            // Cells at positions below imgList.size() switch from the add placeholder to the
            // photo, with the delete icon following isShowImageDelete; the trailing cell keeps the
            // layout's add appearance.
            if (imgList.size() >= 1) {
                if (position <= imgList.size() - 1) {

                    ll_picparent.setVisibility(View.GONE);
                    img_pic.setVisibility(View.VISIBLE);
                    PictureHelper.showPictureWithSquare(img_pic, imgList.get(position));

                    delete.setVisibility(isShowImageDelete ? View.VISIBLE : View.GONE);
                } else if (position == 6) {
                    ly.setVisibility(View.GONE);
                }
            }


            return view;
        }
    }


    /**
     * Audio grid adapter with the same count rule as MyAdapter: recordings plus one add slot while
     * fewer than six exist.
     */
    public class RadioAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public RadioAdapter() {
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return radioList.size() < 6 ? radioList.size() + 1 : radioList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            View view = inflater.inflate(R.layout.item_radioview, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);

            FrameLayout layout = (FrameLayout) view.findViewById(R.id.layout);

            ImageView delete = (ImageView) view.findViewById(R.id.img_delete);

            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_add);

            TextView tx_addradio = (TextView) view.findViewById(R.id.tx_addradio);
            ImageView img_addradio = (ImageView) view.findViewById(R.id.img_addradio);

            // Every position except the trailing add slot (position == radioList.size()) gets the
            // recording look, and its delete icon follows isShowDelete.
            if (radioList.size() >= 1) {
                if (position != radioList.size()) {
                    ll.setBackgroundResource(R.drawable.roundedrectangle);
                    tx_addradio.setVisibility(View.GONE);
                    img_addradio.setVisibility(View.GONE);
                    img.setVisibility(View.VISIBLE);

                    if (position <= radioList.size() - 1) {
                        if (isShowDelete) {
                            delete.setVisibility(View.VISIBLE);
                        } else {
                            delete.setVisibility(View.GONE);
                        }
                    } else if (position == 6) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }

    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {

        // Any press on the scroll view leaves both delete modes; returning false lets the scroll
        // view still handle the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShowImageDelete || isShowDelete) {
                Log.i("111111", "点击了");
                isShowImageDelete = false;
                isShowDelete = false;
                rdAdapter.notifyDataSetChanged();
                ImgAdapter.notifyDataSetChanged();
            }

        }
        return false;
    }

    /**
     * Action sheet for a tapped photo or recording, with view, delete and cancel buttons. The
     * constructor stores the first button's title in the activity field str_chakan, which onCreate
     * reads. Its buttons dismiss the activity's dialog field, which holds this instance because
     * the grid listener assigns it before calling show.
     */
    public class MyDialog extends Dialog {

        TextView btn_show;
        TextView btn_delet;
        TextView btn_cancle;


        public MyDialog(Context context, int theme, String title) {
            super(context, theme);
            str_chakan = title;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_sugesstion);

            btn_show = (TextView) findViewById(R.id.show);
            btn_show.setText(str_chakan);
            btn_show.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Passes every photo path plus the tapped one so the viewer can open at that
                    // photo.
                    if (type.equals("img")) {
                        Intent it = new Intent(mContext, ShowNetWorkImageActivity.class);
                        String[] strings = new String[imgList.size()];
                        for (int i = 0, j = imgList.size(); i < j; i++) {
                            strings[i] = imgList.get(i);
                        }
                        it.putExtra("urls", strings);
                        it.putExtra("nowImage", imgList.get(index2));
                        dialog.dismiss();
                        startActivity(it);

                    } else {
                        // Plays the tapped recording in a non-cancelable player dialog.
                        NetworkAudioPlayerDialog audioDialog = new NetworkAudioPlayerDialog(mContext, radioList.get(index3));
                        Log.i("1111111", radioList.get(index3));
                        audioDialog.setCancelable(false);


                        dialog.dismiss();
                        audioDialog.show();
                    }
                }
            });

            btn_delet = (TextView) findViewById(R.id.delet);
            btn_delet.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Removes the tapped entry from both parallel lists at the same index so paths
                    // and ids stay aligned.
                    if (type.equals("img")) {
                        imgList.remove(index2);
                        imgIdList.remove(index2);
                        ImgAdapter.notifyDataSetChanged();
                        dialog.dismiss();

                    } else {
                        radioList.remove(index3);
                        radioIdList.remove(index3);
                        rdAdapter.notifyDataSetChanged();

                        dialog.dismiss();
                    }
                }
            });
            btn_delet.setText("删除");

            btn_cancle = (TextView) findViewById(R.id.cancle);
            btn_cancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

        }
    }

    /**
     * While a delete mode is on, any key, including back, only clears both flags and redraws the
     * grids; super is not called, so back does not close the activity. Otherwise keys are handled
     * normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (isShowImageDelete || isShowDelete) {
            isShowImageDelete = false;
            isShowDelete = false;
            rdAdapter.notifyDataSetChanged();
            ImgAdapter.notifyDataSetChanged();

        } else {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    /**
     * Title for MyDialog's first button, written by the MyDialog constructor.
     */
    String str_chakan = "";
    String str_shanchu = "";
    String str_quxiao = "";

    /**
     * Asks for confirmation, then opens a non-cancelable recording dialog. OK stops and uploads
     * (status 1), cancel stops and deletes the file (status 2), and a 1-second timer advances a
     * 60-step progress bar and stops automatically, like OK, after 60 ticks.
     */
    private void showSoundRecordDialog() {

        builder_showtips_record = new Builder(mContext);
        builder_showtips_record.setTitle(getString(R.string.recording_sound));
        builder_showtips_record.setMessage(getString(R.string.record_sound_tips));
        builder_showtips_record.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LayoutInflater inflater = getLayoutInflater();

                // 创建自定义对话框的布局
                layout = inflater.inflate(R.layout.audio_record_layout, null);

                builder_audio_recording = new Builder(mContext);
                builder_audio_recording.setView(layout);
                builder_audio_recording.setCancelable(false);

                builder_audio_recording.setPositiveButton(getString(R.string.record_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 停止录音
                                stopRecord(1);
                                timer.cancel();
                                dialog_audio_recording.dismiss();
                            }
                        });

                builder_audio_recording.setNegativeButton(getString(R.string.record_cancle),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 停止录音
                                stopRecord(2);
                                timer.cancel();
                                dialog_audio_recording.dismiss();

                            }
                        });

                dialog_audio_recording = builder_audio_recording.show();

                final NumberProgressBar bnp = (NumberProgressBar) layout.findViewById(R.id.numberbar_record);
                bnp.setMax(60);
                counter = 0;
                timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // TimerTask runs on the timer thread, so the progress bar and counter are
                        // updated on the UI thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                bnp.incrementProgressBy(1);
                                counter++;
                                if (counter == 60) {
                                    stopRecord(1);
                                    timer.cancel();
                                    dialog_audio_recording.dismiss();
                                }
                            }
                        });
                    }
                }, 1000, 1000);

                // 开始录音
                util = new MediaRecorderUtil();
                util.initRecorder();
                NewAudioName = util.getAppRecoderPath();
            }
        });

        builder_showtips_record.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder_showtips_record.show();
    }

    /**
     * 录音结束
     **/
    private void stopRecord(int status) {
        Message msg = new Message();
        msg.what = status;
        handler.sendMessage(msg);
    }

    /**
     * 停止录音
     **/
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            util.stopRecorder();
            // 上传录音文件
            if (msg.what == 1) {
                File file = new File(NewAudioName);
                if (file.exists()) {
                    audioPath = NewAudioName;
                    startUploadAudio();
                    // When the upload progress dialog closes, a non-empty uploaded path and its id
                    // are appended to the parallel lists, then cleared so the next upload starts
                    // empty.
                    getUploadProcessdialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (getmAudioPath() != null && getmAudioPath().length() > 1) {

                                if (radioList.size() <= 6) {
                                    radioList.add(getmAudioPath());
                                    setmAudioPath("");
                                    radioIdList.add(getmAudioId());
                                    setmAudioId("");

                                    rdAdapter.notifyDataSetChanged();
                                }


                            }
                        }
                    });

                }
            } else if (msg.what == 2) {
                // 取消录音，删除录音文件
                File file = new File(NewAudioName);
                if (file.exists()) {
                    file.delete();
                }
            }

        }
    };

    /**
     * Cancels the timer, stops a recorder that is still running, and deletes the local file of the
     * most recent recording.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (util != null) {
            if (util.isRecorder()) {
                util.stopRecorder();
            }
            File file = new File(NewAudioName);
            if (file.exists()) {
                // 删除录音文件
                file.delete();
            }
        }
    }

    /**
     * Shows a date-time wheel centered on ll_parent, starting at the current time (Time.month
     * counts from 0). The activity window is dimmed to alpha 0.4 while it is open; both the OK
     * button and the dismiss listener restore alpha 1, so closing it by an outside touch also
     * undims.
     */
    private void initPopuptWindow() {
        View timepickerview = View.inflate(this, R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(RepairServiceActivity.this);
        wheelMain = new WheelMain(timepickerview, true);
        wheelMain.screenheight = screenInfo.getHeight();
        Time t = new Time();
        t.setToNow();
        int year = t.year;
        int month = t.month;
        int day = t.monthDay;
        int hour = t.hour; // 0-23
        int minute = t.minute;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        wheelMain.initDateTimePicker(year, month, day, hour, minute);
        mPopupWindow = new PopupWindow(timepickerview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable draw = new ColorDrawable(RepairServiceActivity.this.getResources().getColor(android.R.color.transparent));
        mPopupWindow.setBackgroundDrawable(draw);
        // 设置弹出窗体可点击
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        mPopupWindow.showAtLocation((View) RepairServiceActivity.this.findViewById(R.id.ll_parent), Gravity.CENTER, 0, 0);

        timepickerview.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                timepick.setText(wheelMain.getTime());
                mPopupWindow.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1;
                getWindow().setAttributes(lp);
            }
        });
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1;
                getWindow().setAttributes(lp);

            }
        });
    }

    /**
     * 得到缓存目录
     */
    protected File getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = new File(Environment.getExternalStorageDirectory() + "/vicityCache/");
        }
        return sdDir;
    }

    /**
     * 得到SD缓存文件夹大小（MB）
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);

            } else {
                size = size + fileList[i].length();

            }
        }
        return size / 1048576;
    }

    @Override
    public void onClick(View v) {
        // Only the pull-down arrow is handled: it hides the keyboard and toggles the room list.
        switch (v.getId()) {
            case R.id.iv_pulldown:
                AbViewUtil.colseVirtualKeyboard(RepairServiceActivity.this);
                showPropertyDialog(propertyArray, "请选择物业");
                break;
        }
    }

    /**
     * Message-style dialog with a title, content and confirm/cancel buttons; passportId is stored
     * as the confirm button's tag. Its width is the screen width minus 80dp, for example 1080px
     * minus 240px at density 3, giving 840px.
     */
    public void showPropertyDialog(String title, String content, String passportId) {
        if (propertyDialog == null) {
            int width = AbViewUtil.getDeviceWH(RepairServiceActivity.this)[0] - AbViewUtil.dip2px(RepairServiceActivity.this, 80f);
            View view = LayoutInflater.from(RepairServiceActivity.this).inflate(R.layout.dialog_meg_confirm, null);
            propertyDialog = new Dialog(RepairServiceActivity.this, R.style.loading_dialog);
            propertyDialog.setCancelable(true);
            propertyDialog.setCanceledOnTouchOutside(false);
            ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
            if (layoutParam != null) {
                layoutParam.width = width;
            }
            // The params class is chosen to match the root view's type, and the height is
            // MATCH_PARENT.
            if (view instanceof LinearLayout) {
                layoutParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

            } else if (view instanceof RelativeLayout) {
                layoutParam = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);

            } else if (view instanceof TableLayout) {
                layoutParam = new TableLayout.LayoutParams(width, TableLayout.LayoutParams.MATCH_PARENT);

            } else if (view instanceof ViewGroup) {
                layoutParam = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);

            }

            propertyDialog.setContentView(view, layoutParam);
        }
        TextView tv_msg_title = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);

        TextView tv_msg_content = (TextView) propertyDialog.findViewById(R.id.tv_msg_content);
        Button btn_msg_cancel = (Button) propertyDialog.findViewById(R.id.btn_msg_cancel);
        tv_msg_title.setText(title);
        tv_msg_content.setText(content);
        Button btn_msg_confirm = (Button) propertyDialog.findViewById(R.id.btn_msg_confirm);
        tv_msg_title.setText(title);
        tv_msg_content.setText(content);
        btn_msg_cancel.setOnClickListener(this);
        btn_msg_confirm.setOnClickListener(this);
        btn_msg_confirm.setTag(passportId);

        if (!propertyDialog.isShowing()) {
            propertyDialog.show();
        }
    }

    /**
     * Room list dialog, built once and reused through propertyDialog. The list view is looked up
     * again on later calls, and the adapter is created once then refreshed with the new array.
     * Calling this while the dialog is showing dismisses it, so the arrow toggles the dialog.
     */
    public void showPropertyDialog(JSONArray areaList, String title) {
        ListView listView = null;
        if (propertyDialog == null) {
            int width = AbViewUtil.getDeviceWH(RepairServiceActivity.this)[0] - AbViewUtil.dip2px(RepairServiceActivity.this, 80f);
            View view = LayoutInflater.from(RepairServiceActivity.this).inflate(R.layout.dialog_select_area, null);
            listView = (ListView) view.findViewById(R.id.lv_select_area);
            listView.setOnItemClickListener(this);
            LayoutInflater mInflater = LayoutInflater.from(RepairServiceActivity.this);
            propertyDialog = new Dialog(RepairServiceActivity.this, R.style.loading_dialog);
            propertyDialog.setCancelable(true);
            propertyDialog.setCanceledOnTouchOutside(true);
            ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
            if (layoutParam != null) {
                layoutParam.width = width;
            }
            if (view instanceof LinearLayout) {
                layoutParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

            } else if (view instanceof RelativeLayout) {
                layoutParam = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);

            } else if (view instanceof TableLayout) {
                layoutParam = new TableLayout.LayoutParams(width, TableLayout.LayoutParams.MATCH_PARENT);

            } else if (view instanceof ViewGroup) {
                layoutParam = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);

            }
            propertyDialog.setContentView(view, layoutParam);
        }
        if (listView == null) {
            listView = (ListView) propertyDialog.findViewById(R.id.lv_select_area);
        }
        TextView tv_msg_title = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);
        tv_msg_title.setText(title);
        if (propertyAdapter == null) {
            propertyAdapter = new PropertyAdapterTwo(areaList, RepairServiceActivity.this);
            listView.setAdapter(propertyAdapter);
        } else {
            propertyAdapter.setPropertyArray(areaList);
            propertyAdapter.notifyDataSetChanged();
        }

        if (!propertyDialog.isShowing()) {
            propertyDialog.show();

        } else {
            propertyDialog.dismiss();
        }
    }

    /**
     * Paged variant of the room-list body, with the page and a page size of 10 sent as strings.
     */
    public JSONObject getHouseAdress(int page) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("userId", Tools.getValue("userId"));
            jsonObject.put("indexPage", String.valueOf(page));
            jsonObject.put("pageSize", String.valueOf(10));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * Posts the userId to myRoom/list; HouseAdressListener stores the rooms and preselects one.
     */
    public void initPropertyData() {
        final String url = UrlConstants.getBcpServerUrl() + ":" + UrlConstants.getBcpServerPort() + "/mobileInterface/user/myRoom/list";
        executeRequest(new JsonObjectRequest(Method.POST, url, getHouseAdress(), HouseAdressListener(), errorListener()));
    }

    public JSONObject getHouseAdress() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("userId", Tools.getValue("userId"));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    private Listener<JSONObject> HouseAdressListener() {

        return new Listener<JSONObject>() {
            public void onResponse(JSONObject jsonobject) {
                try {

                    // Replaces the room array, then preselects the room matching the stored
                    // roomCode; a reply without "list" is logged and leaves the previous array.
                    propertyArray = jsonobject.getJSONArray("list");
                    resetSelectProperty();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicks from lists not backed by PropertyAdapterTwo are ignored. A valid pick closes the
        // dialog, becomes checkedProperty, and fills the address as community name followed by
        // room name.
        Adapter adapter = parent.getAdapter();
        if (adapter == null || !(adapter instanceof PropertyAdapterTwo)) {
            return;
        }
        if (propertyDialog != null) {
            propertyDialog.dismiss();
        }
        PropertyAdapterTwo propertyAdapter = (PropertyAdapterTwo) adapter;
        Object object = propertyAdapter.getItem(position);
        if (object == null || !(object instanceof JSONObject)) {
            return;
        }
        checkedProperty = (JSONObject) object;
        tvRepairAddress.setText(checkedProperty.optString("smallCommunityName") + checkedProperty.optString("roomName"));

    }

    /**
     * Marks the room whose newRoomCode equals the stored roomCode; every match overwrites the
     * previous one, so the last match wins. An empty or null array leaves the address and
     * checkedProperty unchanged.
     */
    public void resetSelectProperty() {
        if (propertyArray == null || propertyArray.length() == 0) {
            return;
        }
        for (int i = 0; i < propertyArray.length(); i++) {
            JSONObject object = propertyArray.optJSONObject(i);
            if (object == null) {
                continue;
            }
            if (Tools.getValue("roomCode").equals(object.optString("newRoomCode"))) {
                checkedProperty = object;
                tvRepairAddress.setText(checkedProperty.optString("smallCommunityName") + checkedProperty.optString("roomName"));
            }
        }

    }

}
