/*
 * Lets a resident file a property-service request made of a chosen service type, free text, photos
 * and voice recordings, and posts it to the server. Creating the view sends the type-list request,
 * and only its response builds mlist and calls initView, which wires the submit button, the type
 * picker and the two grids. Photos return from PhotoMultipleActivity through onActivityResult, and
 * recordings come from the record dialog through the handler and an upload. Each path list is kept
 * index-aligned with an id list, and both grids offer an add tile only while fewer than six items
 * are held. The delete-mode flags and both grid adapters are static, so the static onKeyDown can
 * clear the flags and refresh the grids.
 */
package com.beltario.user.online_customer_service.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoMultipleActivity;
import com.beltario.user.audio.MediaRecorderUtil;
import com.beltario.user.audio.NetworkAudioPlayerDialog;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ButtonSingle;
import com.beltario.user.view.CommonUtils;
import com.beltario.user.view.NumberProgressBar;
import com.beltario.user.view.ScrollViewIncludeListView;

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
 * 在线客服：物业服务
 */
public class PropertyServiceFragment extends UserVolleyBaseFragment implements View.OnTouchListener {
    /**
     * Assigned in the type-list response rather than in initView, so it can be used only after
     * that response has arrived.
     */
    TextView type_spinner;
    ScrollViewIncludeListView gv;
    ScrollView ll_view;
    ScrollViewIncludeListView gv_radio;
    ImageView img_camera;
    ImageView img_record;
    Button btn_review;              //查看按钮
    EditText et_tsjy;               //投诉建议

    Button btn_submit;          //投诉提交按钮
    /**
     * Set to "img" or "radio" by the last grid click; MyDialog reads it to decide which list its
     * view and delete buttons act on.
     */
    String type = "img";
    public static final int REQUEST_ADD_PHOTO = 1;
    private LayoutInflater inflater;
    ArrayAdapter<String> adapter;
    suggestAdapter sAdapter;
    /**
     * Static, like rdAdapter, so the static onKeyDown can refresh it; each initView call replaces
     * both with new instances.
     */
    static MyAdapter ImgAdapter;
    static RadioAdapter rdAdapter;
    /**
     * img_list holds image paths and imgIdList holds the matching server ids at the same
     * positions, and every removal takes the same index from both; radio_list and radioIdList pair
     * recording paths with audio ids in the same way.
     */
    List<String> img_list = new ArrayList<String>();
    List<String> imgIdList = new ArrayList<String>();
    List<String> radio_list = new ArrayList<String>();
    List<String> radioIdList = new ArrayList<String>();
    /**
     * Service types from the last type-list response, one map per entry holding every key of that
     * JSON object as a string; the picker reads serviceName, serviceId, serviceCode and costId.
     */
    List<Map<String, String>> mlist;
    /**
     * Positions of the last clicked photo cell and recording cell, kept for MyDialog, which acts
     * on them after the click has returned.
     */
    int index2 = 0;
    int index3 = 0;
    String serviceId = "";
    String serviceCode = "";
    /**
     * Shared by the type picker and MyDialog; each of them dismisses through this field, so it
     * must hold the dialog currently on screen.
     */
    Dialog dialog;
    /**
     * When true, the recording cells show a delete icon and a tap removes the item instead of
     * opening MyDialog; isShowImageDelete does the same for photos.
     */
    private static boolean isShowDelete;

    private static boolean isShowImageDelete;
    int index = -1;
    /**
     * Stays empty until a type is chosen; submit needs it to be at least two characters long.
     */
    private String costId = "";

    private View view;
    private View layout;
    private MediaRecorderUtil util;
    private AlertDialog.Builder builder_audio_recording;
    private AlertDialog.Builder builder_showtips_record;
    private Timer timer;
    private Dialog dialog_audio_recording;
    /**
     * Path of the file the current recording is written to, taken from MediaRecorderUtil when
     * recording starts.
     */
    private String NewAudioName = "";
    /**
     * Seconds elapsed in the current recording; the 60th tick ends the recording.
     */
    private int counter = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The view is inflated once and kept in a field, so a returning fragment reuses it; if it
        // is still attached to an old parent, that parent's children are cleared so the view can
        // be added again.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_property_service, null);
        // 复用已创建的视图前，先从原父布局中移除
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeAllViewsInLayout();
        // Every call sends a new type-list request, and its response runs initView again with
        // fresh adapters.
        initTypeData();
        return view;
    }

    /**
     * Must run after mlist and type_spinner are set, which the type-list response guarantees; it
     * binds the views, creates the adapters and installs every click handler.
     */
    public void initView() {
        sAdapter = new suggestAdapter();
        ll_view = (ScrollView) view.findViewById(R.id.buses_list_layout);
        ll_view.setOnTouchListener(this);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //防止快速点击
                if (ButtonSingle.isFastDoubleClick()) {
                    return;
                }
                // Submits only when a service id exists, costId has at least two characters, and
                // there is either non-blank text or at least one recording. Example: a type is
                // chosen, costId is "12", the text is blank and one recording exists, so the
                // request is sent. When a type is chosen but this test fails, the next branch
                // prompts only if the text is blank.
                if ((serviceId.length() >= 1) && (costId.length() > 1) && ((et_tsjy.getText().toString().trim().length() > 0) || radio_list.size() > 0)) {
                    // filterAlphabet strips disallowed characters, so any difference from the raw
                    // text means such characters were typed; "ok😀" filters to "ok", and the
                    // request is refused.
                    String content = filterAlphabet(et_tsjy.getText().toString());
                    if (!content.equals(et_tsjy.getText().toString())) {
                        Toast.makeText(getActivity(), "不允许输入特殊字符和表情", Toast.LENGTH_SHORT).show();
                    } else {
                        sendServiceData();
                    }
                } else if ((serviceId.length() >= 1) && (serviceCode.length() >= 1)) {
                    if (et_tsjy.getText().toString().trim().length() < 1) {
                        Toast.makeText(getActivity(), "请填写您的投诉意见或者录制语音", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "请选择服务类型", Toast.LENGTH_SHORT).show();
                }
            }
        });
        type_spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!CommonUtils.isFastDoubleClick()) {
                    showTypeDialog();
                }
            }
        });
        type_spinner.setSelected(false);
        et_tsjy = (EditText) view.findViewById(R.id.et_tsjy);
        gv = (ScrollViewIncludeListView) view.findViewById(R.id.gv_img);
        gv_radio = (ScrollViewIncludeListView) view.findViewById(R.id.gv_radio);
        ImgAdapter = new MyAdapter();
        rdAdapter = new RadioAdapter();
        gv_radio.setAdapter(rdAdapter);
        gv.setAdapter(ImgAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                index2 = arg2;
                type = "img";
                int imgsize = ImgAdapter.getCount();
                // The trailing add tile exists only while fewer than six photos are held, so a tap
                // on the last cell opens the picker. Example: two photos give three cells, and
                // tapping position 2 adds a photo, while tapping 0 or 1 views or deletes that
                // photo.
                if (img_list.size() < 6 && arg2 <= 5 && arg2 + 1 == imgsize) {
                    tokephote();
                    isShowImageDelete = false;
                } else {
                    if (isShowImageDelete) {
                        // In delete mode a tap removes the photo and its id at the same index,
                        // then leaves delete mode.
                        img_list.remove(arg2);
                        imgIdList.remove(arg2);
                        ImgAdapter.notifyDataSetChanged();
                        isShowImageDelete = false;
                    } else {
                        dialog = new MyDialog(getActivity(), R.style.SelectDialog, "查看大图");
                        dialog.show();
                    }
                }
            }
        });
        gv_radio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                type = "radio";
                index3 = arg2;
                int imgsize = rdAdapter.getCount();
                // Same add-tile rule as the photo grid, but it opens the recording prompt instead
                // of the picker.
                if (((arg2 + 1) == imgsize) && (imgsize <= 6) && (radio_list.size() < 6)) {
                    showSoundRecordDialog();
                    isShowDelete = false;
                    rdAdapter.notifyDataSetChanged();
                } else {
                    if (isShowDelete) {
                        radio_list.remove(arg2);
                        radioIdList.remove(arg2);
                        rdAdapter.notifyDataSetChanged();
                        isShowDelete = false;
                    } else {
                        dialog = new MyDialog(getActivity(), R.style.SelectDialog, "播放");
                        dialog.show();
                    }
                }
                rdAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Public switch for the recording delete mode; the adapter is refreshed so the icons appear or
     * vanish at once.
     */
    public void setIsShowDelete(boolean showDelete) {
        isShowDelete = showDelete;
        rdAdapter.notifyDataSetChanged();
    }

    public void setIsShowImageDelete(boolean showDelete) {
        isShowImageDelete = showDelete;
        ImgAdapter.notifyDataSetChanged();
    }

    /**
     * Removes every character outside the bracketed class: Latin letters, digits, CJK ideographs
     * from U+4E00 to U+9FA5, spaces and the listed punctuation. Callers compare the result with
     * the input instead of using it, so any removal means the text is rejected; an empty string
     * stays empty and passes.
     */
    public static String filterAlphabet(String alph) {
        String regEx = "[^(a-zA-Z0-9\\u4e00-\\u9fa5\\.,。，！!…… + - * / ? ？ @ # ＃ $ ＄ % ％  & ﹢ = 《 》 〈 〉 ﹛ ﹜ ﹫ ﹖ ﹠ （ ） ( ) \\ )]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(alph);
        return m.replaceAll("");
    }

    private void showTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择服务类型");
        // The list reuses sAdapter over mlist, so the choices are the types from the last
        // response.
        View v = inflater.inflate(R.layout.dialog_item, null);
        ListView mlistView = (ListView) v.findViewById(R.id.dialoglist);
        mlistView.setAdapter(sAdapter);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Copies the chosen type's name to the label and its three ids into the fields
                // that submit checks and sendServiceParams sends; a key missing from the map gives
                // null.
                type_spinner.setText(mlist.get(arg2).get("serviceName"));
                serviceId = mlist.get(arg2).get("serviceId");
                serviceCode = mlist.get(arg2).get("serviceCode");
                costId = mlist.get(arg2).get("costId");
                // 关闭对话框
                dialog.dismiss();
            }
        });
        builder.setView(v);
        // Stored in the shared dialog field before any row can be clicked, so the row listener's
        // dismiss closes this picker.
        dialog = builder.create();
        dialog.show();
    }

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
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item, null);
            TextView tv = (TextView) view.findViewById(R.id.listtext);
            tv.setText(mlist.get(arg0).get("serviceName"));
            return view;
        }
    }

    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Adds one trailing add tile while fewer than six photos are held: 0 photos give 1
            // cell, 5 give 6, and 6 give 6 with no add tile.
            return img_list.size() < 6 ? img_list.size() + 1 : img_list.size();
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
        public View getView(int position, View arg1, ViewGroup arg2) {
            View view = inflater.inflate(R.layout.item_imgview, null);
            ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
            LinearLayout ly = (LinearLayout) view.findViewById(R.id.layout);
            LinearLayout ll_picparent = (LinearLayout) view.findViewById(R.id.ll_picparent);
            ImageView delete = (ImageView) view.findViewById(R.id.img_delete);
            // Cells past the photo list keep the layout's default look, which is the add tile; the
            // position-6 branch hides the layout of a seventh cell.
            if (img_list.size() >= 1) {
                if (position <= img_list.size() - 1) {
                    ll_picparent.setVisibility(View.GONE);
                    img_pic.setVisibility(View.VISIBLE);
                    PictureHelper.showPictureWithSquare(img_pic, img_list.get(position));
                    delete.setVisibility(isShowImageDelete ? View.VISIBLE : View.GONE);
                } else if (position == 6) {
                    ly.setVisibility(View.GONE);
                }
            }
            return view;
        }

    }

    public class RadioAdapter extends BaseAdapter {
        /**
         * Its own inflater from the activity, which shadows the fragment's inflater field inside
         * this adapter.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public int getCount() {
            return radio_list.size() < 6 ? radio_list.size() + 1 : radio_list.size();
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
        public View getView(int position, View arg1, ViewGroup arg2) {
            View view = inflater.inflate(R.layout.item_radioview, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.layout);
            ImageView delete = (ImageView) view.findViewById(R.id.img_delete);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_add);
            TextView tx_addradio = (TextView) view.findViewById(R.id.tx_addradio);
            ImageView img_addradio = (ImageView) view.findViewById(R.id.img_addradio);
            // The cell at position radio_list.size() is the add tile and keeps its default look;
            // every other cell is restyled as a recording with an optional delete icon.
            if (radio_list.size() >= 1 && position != radio_list.size()) {
                ll.setBackgroundResource(R.drawable.roundedrectangle);
                tx_addradio.setVisibility(View.GONE);
                img_addradio.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                if (position <= radio_list.size() - 1) {
                    delete.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
                } else if (position == 6) {
                    view.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    /**
     * Passes the current photo count under both "type" and "size"; the result returns to
     * onActivityResult under REQUEST_ADD_PHOTO.
     */
    public void tokephote() {
        Intent takePictureIntent = new Intent(getActivity(), PhotoMultipleActivity.class);
        takePictureIntent.putExtra("type", img_list.size());
        takePictureIntent.putExtra("size", img_list.size());
        startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADD_PHOTO:
                // A null Intent leaves both lists unchanged.
                if (data != null) {
                    List<String> mSamllPathList = (List<String>) data.getExtras().getSerializable("samllPath");
                    for (int i = 0; i < mSamllPathList.size(); i++) {
                        String url = mSamllPathList.get(i);
                        // Only non-null paths from "samllPath" are appended, while every id under
                        // "imageId" is appended to imgIdList.
                        if (url != null) {
                            img_list.add(url);
                        }
                    }

                    imgIdList.addAll((List<String>) data.getExtras().getSerializable("imageId"));
                    ImgAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    public void initTypeData() {
        StringBuffer urlSb = new StringBuffer();
        // The URL is the server address, a colon, the port and then the type-list path; the body
        // carries userId and smallCommunityCode from getSuggestType.
        urlSb.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/customer/typeList");
        String url = urlSb.toString();
        JsonObjectRequest jsonObjectRequest;
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, getSuggestType(), SuggestTypeListener(), errorListener());
        executeRequest(jsonObjectRequest);
    }

    private Response.Listener<JSONObject> SuggestTypeListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // A fresh list replaces the old one on every response.
                    mlist = new ArrayList<Map<String, String>>();
                    Log.i("1111122222", jsonobject + "");
                    JSONArray jsonarr = jsonobject.getJSONArray("list");
                    //当服务类型为空时提示
                    type_spinner = (TextView) view.findViewById(R.id.suggest_spinner);
                    // An empty array leaves mlist empty and the picker with no rows, so the label
                    // states that there are no types instead of prompting for one.
                    if (jsonarr.length() == 0) {
                        type_spinner.setText("暂无服务类型");
                    } else {
                        type_spinner.setText("请选择服务类型");
                    }
                    for (int i = 0; i < jsonarr.length(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        JSONObject jsonObj = jsonarr.getJSONObject(i);
                        // Every key of the entry is copied, with its value converted by getString,
                        // so numbers arrive as strings.
                        Iterator<String> it = jsonObj.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = jsonObj.getString(key);
                            map.put(key, value);
                        }
                        mlist.add(map);
                    }
                    // initView runs only if parsing succeeded; a JSON error such as a missing list
                    // key is printed, and the form stays unwired.
                    initView();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Returns null if building the body throws.
     */
    public JSONObject getSuggestType() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("userId", Tools.getValue("userId"));
            jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    public void sendServiceData() {
        StringBuffer urlSb = new StringBuffer();
        // Same address as initTypeData but with the add path; the body comes from
        // sendServiceParams, built at this moment from the current fields and lists.
        urlSb.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/customer/add");
        String url = urlSb.toString();
        JsonObjectRequest jsonObjectRequest;
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, sendServiceParams(), sendServiceListener(), errorListener());
        executeRequest(jsonObjectRequest);
    }

    private Response.Listener<JSONObject> sendServiceListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // A result of "0" means success, and any other value shows the server's
                    // message. The activity finishes in both cases, but not when reading result or
                    // message throws.
                    if (jsonobject.getString("result").toString().equals("0")) {
                        Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), jsonobject.getString("message").toString() + "", Toast.LENGTH_SHORT).show();
                    }
                    getActivity().finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Checks the text again with filterAlphabet and returns null after a toast if the text was
     * altered; otherwise it sends the raw text, not the filtered copy.
     */
    public JSONObject sendServiceParams() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            String content = filterAlphabet(et_tsjy.getText().toString());
            if (!content.equals(et_tsjy.getText().toString())) {
                Toast.makeText(getActivity(), "不允许输入特殊字符和表情", Toast.LENGTH_SHORT).show();
                return null;
            } else {
                jsonObject.put("userId", Tools.getValue("userId"));
                jsonObject.put("serviceId", serviceId);
                jsonObject.put("serviceCode", serviceCode);
                jsonObject.put("roomCode", Tools.getValue("roomCode"));
                jsonObject.put("consultingContent", et_tsjy.getText().toString());
                jsonObject.put("costId", costId);
                JSONArray arr_cache;
                arr_cache = new JSONArray();
                // Each id becomes an object {"pictrueId": id} at the same index; with no ids the
                // array is still sent, empty. The audioList below follows the same rule with
                // "audioId".
                if (imgIdList.size() >= 1) {
                    for (int i = 0; i < imgIdList.size(); i++) {
                        JSONObject obj_cache = new JSONObject();
                        obj_cache.put("pictrueId", imgIdList.get(i));
                        arr_cache.put(i, obj_cache);
                    }
                }
                jsonObject.put("picList", arr_cache);
                JSONArray arr_audio;
                arr_audio = new JSONArray();
                if (radioIdList.size() >= 1) {
                    for (int i = 0; i < radioIdList.size(); i++) {
                        JSONObject obj_audio = new JSONObject();
                        obj_audio.put("audioId", radioIdList.get(i));
                        arr_audio.put(i, obj_audio);
                    }
                }
                jsonObject.put("audioList", arr_audio);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    /**
     * Action dialog for one photo or recording, chosen by type together with index2 or index3; its
     * first button's label comes from the constructor, and its second always reads delete.
     */
    public class MyDialog extends Dialog {
        public MyDialog(Context context, int theme, String title) {
            super(context);
            // The title is stored in the outer str_chakan field and read when onCreate sets the
            // first button.
            str_chakan = title;
        }

        TextView btn_show, btn_delet, btn_cancle;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_sugesstion);
            btn_show = (TextView) findViewById(R.id.show);
            btn_show.setText(str_chakan);
            btn_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // For photos, every path goes to the viewer, with the tapped one as nowImage;
                    // for recordings, the tapped path plays in a dialog that cannot be cancelled.
                    if (type.equals("img")) {
                        Intent it = new Intent(getActivity(), ShowNetWorkImageActivity.class);
                        String[] strings;
                        strings = new String[img_list.size()];
                        int j = img_list.size();
                        for (int i = 0; i < j; i++) {
                            strings[i] = img_list.get(i);
                        }
                        it.putExtra("urls", strings);
                        it.putExtra("nowImage", img_list.get(index2));
                        // Dismisses through the outer dialog field, which holds this MyDialog
                        // because the grid click assigned it before calling show.
                        dialog.dismiss();
                        startActivity(it);
                    } else {
                        NetworkAudioPlayerDialog d = new NetworkAudioPlayerDialog(getActivity(), radio_list.get(index3));
                        Log.i("1111111", radio_list.get(index3));
                        d.setCancelable(false);
                        dialog.dismiss();
                        d.show();
                    }
                }
            });
            btn_delet = (TextView) findViewById(R.id.delet);
            btn_delet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Removes the path and the id at the remembered index from the paired lists.
                    if (type.equals("img")) {
                        img_list.remove(index2);
                        imgIdList.remove(index2);
                        ImgAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    } else {
                        radio_list.remove(index3);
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

    // 添加语音
    private void showSoundRecordDialog() {
        // Two steps: a confirm dialog, then on yes a non-cancelable recording dialog with a
        // 60-step progress bar. Recording ends through its confirm button, its cancel button or
        // the 60-second limit.
        builder_showtips_record = new AlertDialog.Builder(getActivity());
        builder_showtips_record.setTitle(getString(R.string.recording_sound));
        builder_showtips_record.setMessage(getString(R.string.record_sound_tips));
        builder_showtips_record.setPositiveButton(com.beltario.user.R.string.str_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                layout = inflater.inflate(R.layout.audio_record_layout, null);
                builder_audio_recording = new AlertDialog.Builder(getActivity());
                builder_audio_recording.setView(layout);
                builder_audio_recording.setCancelable(false);
                builder_audio_recording.setPositiveButton(getString(R.string.record_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopRecord(1);
                        timer.cancel();
                        dialog_audio_recording.dismiss();
                    }
                });
                builder_audio_recording.setNegativeButton(getString(R.string.record_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopRecord(2); // 删除
                        timer.cancel();
                        dialog_audio_recording.dismiss();
                    }
                });
                dialog_audio_recording = builder_audio_recording.show();
                NumberProgressBar bnp = (NumberProgressBar) layout.findViewById(R.id.numberbar_record);
                bnp.setMax(60); // 最长录音六十秒
                // Reset so each recording counts from zero.
                counter = 0;
                timer = new Timer();
                // Ticks every 1000 ms after a first delay of 1000 ms, off the UI thread; each tick
                // moves to the UI thread to advance the bar and the counter, and the 60th tick
                // stops the recording as if it were confirmed. A tick is skipped once the fragment
                // has no activity.
                timer.schedule(new TimerTask() {
                    public void run() {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {       // UI thread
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

                // Button clicks and timer ticks arrive only after this method returns, so util and
                // NewAudioName are set before any stop is requested.
                util = new MediaRecorderUtil();
                util.initRecorder();
                NewAudioName = util.getAppRecoderPath();
            }
        });
        builder_showtips_record.setNegativeButton(com.beltario.user.R.string.str_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder_showtips_record.show();
    }

    /**
     * Posts 1 (keep and upload) or 2 (discard) to handler, which stops the recorder and then acts
     * on that code.
     */
    private void stopRecord(int type) {
        Message msg = new Message();
        msg.what = type;
        handler.sendMessage(msg);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The recorder is stopped in both cases before the file is uploaded or deleted.
            util.stopRecorder();
            if (msg.what == 1) { // 录音完成
                File file = new File(NewAudioName);
                // Only an existing file is uploaded. When the upload progress dialog closes, the
                // resulting path and id are appended together and then reset to empty, so a later
                // dismiss adds nothing twice; a path of one character or less is ignored.
                if (file.exists()) {
                    audioPath = NewAudioName;
                    startUploadAudio();
                    getUploadProcessdialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            if (getmAudioPath() != null && getmAudioPath().length() > 1 && radio_list.size() <= 6) {
                                radio_list.add(getmAudioPath());
                                setmAudioPath("");
                                radioIdList.add(getmAudioId());
                                setmAudioId("");
                                rdAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else if (msg.what == 2) { // 删除录音
                File file = new File(NewAudioName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    };

    /**
     * If a recording is still on screen, the timer, the recorder and the dialog are stopped so
     * that none of them outlives the fragment; the partial file is kept.
     */
    @Override
    public void onDestroy() {
        if (dialog_audio_recording != null && dialog_audio_recording.isShowing()) {
            timer.cancel();
            util.stopRecorder();
            dialog_audio_recording.dismiss();
        }
        super.onDestroy();
    }

    String str_chakan = "";
    String str_shanchu = "";
    String str_quxiao = "";

    /**
     * Any touch-down on the scroll view leaves both delete modes; returning false lets the scroll
     * view still handle the touch.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isShowImageDelete || isShowDelete) {
                isShowImageDelete = false;
                isShowDelete = false;
                rdAdapter.notifyDataSetChanged();
                ImgAdapter.notifyDataSetChanged();
            }
        }
        return false;
    }

    /**
     * Static key hook: it leaves both delete modes and refreshes both grids, which needs initView
     * to have set the static adapters; it returns true whether or not a mode was active.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isShowImageDelete || isShowDelete) {
            isShowImageDelete = false;
            isShowDelete = false;
            rdAdapter.notifyDataSetChanged();
            ImgAdapter.notifyDataSetChanged();
        }
        return true;
    }
}
