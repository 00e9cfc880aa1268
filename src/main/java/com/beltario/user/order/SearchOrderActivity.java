/*
 * Searches the user's orders by free text and shows paged results in a pull-to-refresh list. A
 * search can start from the keyboard search action, the search icon or a tapped suggestion. The
 * icon and the suggestion also save the text to a comma-separated history in SharedPreferences.
 * Each new search resets the paging state and posts the text, page and registered mobile to the
 * shop server. A response replaces orderDataList or adds to it depending on isFirst. Pulling down
 * restarts the search, and pulling up loads the next page while the server reports more pages.
 */
package com.beltario.user.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.order.Vo.OrderVo;
import com.beltario.user.order.Vo.SearchAutoData;
import com.beltario.user.order.adapter.SearchAutoAdapter;
import com.beltario.user.order.adapter.TotalOrderAdapter;
import com.beltario.user.util.AnalysisOrderUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchOrderActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {
	/* 返回 */
	private TextView backImg;
	private EditText mAutoEdit;
	/* 智能搜索结果 */
	private ListView mAutoListView;
	/* 搜索到的订单列表 */
	private PullToRefreshListView orderListView;
	/* 无消息 */
	private TextView noMessageTv;

	/* 历史记录的key */
	public static final String SEARCH_HISTORY = "search_history";
	/**
	 * True while the next response is page 1 of a new search. Every new search sets it, and the
	 * first successful page clears it.
	 */
	private boolean isFirst = true;
	/**
	 * Total page count reported by the server as pageNum. It is 0 until a first page arrives.
	 */
	private int totalnum = 0;
	/**
	 * 1-based page sent with the next request. Only onPullUpToRefresh increments it; every new
	 * search resets it to 1.
	 */
	private int page = 1;

	private TotalOrderAdapter adapter;
	private ArrayList<OrderVo> orderDataList;
	private SearchAutoAdapter mSearchAutoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_order);
		initView();
	}

	/**
	 * 组件初始化
	 */
	private void initView() {
		backImg = (TextView) findViewById(R.id.img_back);
		backImg.setOnClickListener(this);
		// 没有消息
		noMessageTv = (TextView) findViewById(R.id.tv_no_message);

		orderListView = (PullToRefreshListView) findViewById(R.id.ll_order_list);
		// 智能结果
		mAutoListView = (ListView) findViewById(R.id.lv_search);
		mSearchAutoAdapter = new SearchAutoAdapter(this);
		mAutoListView.setAdapter(mSearchAutoAdapter);
		// A tapped suggestion is copied into the field, the order list is shown, the text is saved
		// to history and a fresh search starts from page 1.
		mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				SearchAutoData searchAutoData = (SearchAutoData) mSearchAutoAdapter
						.getItem(position);
				mAutoEdit.setText(searchAutoData.getContent());
				ShowSearchOrder();

				saveSearchHistory();
				initData();
			}
		});
		// The suggestion listener above reads this field only when an item is tapped, by which
		// time this assignment has run.
		mAutoEdit = (EditText) findViewById(R.id.auto_edit);
		findViewById(R.id.img_search_label).setOnClickListener(this);
		// Replaces the click handler set on the back text above with the cancel behaviour.
		BtnIsCancel();

		mAutoEdit
				.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean isClear = false;
						// Only the keyboard's search action is consumed (returns true). Blank text
						// hides the keyboard but sends no request.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) mAutoEdit
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(), 2);
							if (mAutoEdit.getText().toString().trim().length() > 0) {
								initData();
							}
							isClear = true;
						}
						return isClear;
					}
				});

		adapter = new TotalOrderAdapter(this);
		orderListView.setAdapter(adapter);
	}

	/**
	 * Resets paging so the response is treated as page 1 of a new search, then sends the request.
	 */
	private void initData() {
		isFirst = true;
		totalnum = 0;
		page = 1;
		RequestServer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back: {
			this.finish();
			break;
		}
		case R.id.img_search_label: {
			saveSearchHistory();
			// Same reset as initData, after saving the text to history. The request is sent even
			// when the text is blank.
			isFirst = true;
			totalnum = 0;
			page = 1;
			RequestServer();
			break;
		}
		}
	}

	private void saveSearchHistory() {
		String content = mAutoEdit.getText().toString().trim();
		// Blank text is never stored.
		if (content.length() >= 1) {
			SharedPreferences sp = getSharedPreferences(
					SearchOrderActivity.SEARCH_HISTORY,
					Context.MODE_PRIVATE);
			// History is one string with a trailing comma. For example, stored "b,a," and new text
			// "a" splits to [b, a], drops "a", puts it first and saves "a,b,". Because "".split
			// returns one element, the list is never empty at this point.
			String[] tmpHistory = sp.getString(
					SearchOrderActivity.SEARCH_HISTORY, "").split(",");
			List<String> history = new ArrayList<String>(
					Arrays.asList(tmpHistory));
			if (history.size() > 0) {
				for (int i = 0; i < history.size(); i++) {
					if (content.equals(history.get(i))) {
						history.remove(i);
						break;
					}
				}
				history.add(0, content);
			}

			if (history.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < history.size(); i++) {
					sb.append(history.get(i) + ",");
				}
				sp.edit()
						.putString(SearchOrderActivity.SEARCH_HISTORY,
								sb.toString()).commit();
			} else {
				sp.edit()
						.putString(SearchOrderActivity.SEARCH_HISTORY,
								content + ",").commit();
			}
		}
	}

	// 请求服务器获取数据
	public void RequestServer() {
		// 用户订单数据 version=3.0
		StringBuffer sbf = new StringBuffer();
		// Same PHP entry as the other order calls, using the search sub-module, version 3.0.
		sbf.append(UrlConstants.getShopServerUrl()).append(":")
				.append(UrlConstants.getShopServerPort())
				.append("/appInterface.php?m=order&s=search&version=3.0");
		executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(),
				getOrderListInfo(), responseOrderListener(), errorListener()));
	}

	public JSONObject getOrderListInfo() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("act", "search");
			// The untrimmed field text is sent, and page is the current page value.
			jsonObject.put("search_text", mAutoEdit.getText().toString());
			jsonObject.put("page", page);
			jsonObject.put("user", Tools.getValue("registerMobile"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	// 获取数据错误
	@Override
	protected Response.ErrorListener errorListener() {
		// On a network error, the no-result text is shown and the left text goes back to being a
		// cancel button.
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrortoast();
				dismissdialog();
				ShowNoMessage();
				BtnIsCancel();
			}
		};
	}

	private Response.Listener<JSONObject> responseOrderListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				System.out.println("-------模糊搜索------"+jsonobject);
				try {
					// Runs before parsing, so every response resets the button and ends any pull
					// animation, even one that later fails in the catch.
					BtnIsCancel();
					orderListView.onRefreshComplete();
					if (jsonobject.has("result")
							&& "0".equals(jsonobject.getString("result"))) {
						// 搜索成功
						orderListView.setMode(PullToRefreshBase.Mode.BOTH);
						// On the first page the list is replaced even if it is empty. isFirst is
						// cleared whether or not pageNum parses.
						if (isFirst) {
							try {
								totalnum = Integer.parseInt(jsonobject
										.get("pageNum").toString());
								if (totalnum <= page) {
									orderListView
											.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							initAdapter(jsonobject);
							
							isFirst = false;
						} else {
							try {
								// For later pages, an empty list shows the no-result text and
								// hides the rows already loaded. A missing list key throws and
								// also ends in the no-result text.
								if (jsonobject.toString().length() != 0
										&& jsonobject.getJSONArray("list")
												.length() != 0) {
									try {
										totalnum = Integer
												.parseInt(jsonobject.get(
														"pageNum").toString());
										if (totalnum <= page) {
											orderListView
													.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

										}
										initAdapter(jsonobject);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								
								} else {
									ShowNoMessage();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ShowNoMessage();

							}
						}
					} else {
						// A result other than "0" shows the server's message and the no-result
						// text.
						ToastUtils.showToast(SearchOrderActivity.this,
								jsonobject.optString("message"));
						ShowNoMessage();
					}
				} catch (Exception e) {
					// Any other exception while handling the response falls back to the no-result
					// text.
					e.printStackTrace();
					ShowNoMessage();
				}
			}
		};
	}

	/**
	 * orderDataList is replaced for the first page and appended to for later pages. An empty result hides the list and shows the
	 * no-message text.
	 */
	private void initAdapter(JSONObject jsonobject) {
		if (isFirst) {
			// AnalysisOrderUtil parses the orders with the "all" filter. A later page relies on
			// orderDataList having been created by a first-page response.
			orderDataList = AnalysisOrderUtil.analysisOrder(jsonobject, "all");
		} else {
			orderDataList.addAll(AnalysisOrderUtil.analysisOrder(jsonobject, "all"));
		}
		if (orderDataList.size() > 0) {
			orderListView.setVisibility(View.VISIBLE);
			noMessageTv.setVisibility(View.GONE);
		} else {
			orderListView.setVisibility(View.GONE);
			noMessageTv.setVisibility(View.VISIBLE);
		}
		adapter.setOrderDataList(orderDataList);
		adapter.notifyDataSetChanged();

		// The refresh listener is attached only once results have loaded, so pulling before a
		// successful search sends no request.
		orderListView.setOnRefreshListener(refreshListener);
	}
	private void ShowSearchHistory() {
		mAutoListView.setVisibility(View.VISIBLE);
		orderListView.setVisibility(View.GONE);
		noMessageTv.setVisibility(View.GONE);
	}

	private void ShowSearchOrder() {
		mAutoListView.setVisibility(View.GONE);
		orderListView.setVisibility(View.VISIBLE);
		noMessageTv.setVisibility(View.GONE);
	}

	private void ShowNoMessage() {
		mAutoListView.setVisibility(View.GONE);
		orderListView.setVisibility(View.GONE);
		noMessageTv.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns the left text into a cancel button that finishes the screen. It runs at startup, on
	 * every response and on every error.
	 */
	private void BtnIsCancel() {
		backImg.setText(getResources().getString(R.string.button_cancel));

		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void BtnIsSearch() {
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				initData();
			}
		});
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			initData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// A next page is requested only while the server reports more pages than the current
			// one. For example, totalnum 3 on page 2 requests page 3, after which 3 > 3 fails and
			// pull-up loads nothing. isFirst stays false, so the new page is added to the list.
			if (totalnum > page) {
				++page;
				RequestServer();
			}
		}
	};
}
