/*
 * Shows lists of SampleModel rows fetched from HostService, chosen by four tabs. The My tab runs
 * myloadAsyncTask, which fills ListView from GetMyProxy. The other three tabs set Lv to 1, 2 or 3
 * and run loadAsyncTask, which fetches page 1 of GetFactoryProxy, filtered by the region JSON in
 * strJson, into ListView2 inside the swipe layout. Pull-to-refresh reruns loadAsyncTask, and
 * load-more runs MyAsyncTask, which shares page, Lv, strJson, mListAll and mAdapter with it.
 * Picking a region in PCASelect rebuilds strJson and reloads, and tapping a row in either list
 * opens FactoryIndex with that row's ID and Parm2.
 */
package com.garvaza.pindai.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.FactProxyListAdapter;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.FactoryIndex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both swipe listeners so the layout's pull-down gesture calls onRefresh and its
 * load-more gesture calls onLoad.
 */
public class PersonAgentCenter extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	private Intent intent = new Intent();
	private Bundle bundle = new Bundle();

	private ImageButton btnBack;
	private ImageButton btnAddress;
	private MyListView ListView;
	private MyListView ListView2;
	private View lineAgentMy;
	private View lineAgentZhong;
	private View lineAgentTui;
	private View lineAgentXiang;
	private TextView tvAgentMy;
	private TextView tvAgentZhong;
	private TextView tvAgentTui;
	private TextView tvAgentXiang;
	private RelativeLayout tvNoData;
	private SwipeRefreshLayout mSwipeLayout;

	private String strResult = "";
	/**
	 * Read once from the launch extras and passed to every fetch.
	 */
	private int userProxyId;
	/**
	 * Region filter sent with each GetFactoryProxy call: a fixed default region at start, then
	 * rebuilt from whatever PCASelect returns.
	 */
	private String strJson;
	/**
	 * Tab number passed to GetFactoryProxy, set to 1, 2 or 3 by the tab handlers and left at its
	 * default 0 until one of them is tapped.
	 */
	private int Lv;
	/**
	 * Set to 1 by loadAsyncTask, raised by MyAsyncTask and lowered again when a load-more returns
	 * nothing, so it names the last page that added rows.
	 */
	private int page;
	private String provinceName;
	private String cityName;
	private String districtName;
	private FactProxyListAdapter mAdapter;
	private List<SampleModel> mList;
	private List<SampleModel> mListAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_agent_center);
		// Must run before initView, which attaches listeners to the fields filled here.
		findViewById();
		initView();
	}

	private void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnAddress = (ImageButton) findViewById(R.id.btnAddress);
		ListView = (MyListView) findViewById(R.id.ListView);
		ListView2 = (MyListView) findViewById(R.id.ListView2);
		lineAgentMy = findViewById(R.id.lineAgentMy);
		lineAgentZhong = findViewById(R.id.lineAgentZhong);
		lineAgentTui = findViewById(R.id.lineAgentTui);
		lineAgentXiang = findViewById(R.id.lineAgentXiang);
		tvAgentMy = (TextView) findViewById(R.id.tvAgentMy);
		tvAgentZhong = (TextView) findViewById(R.id.tvAgentZhong);
		tvAgentTui = (TextView) findViewById(R.id.tvAgentTui);
		tvAgentXiang = (TextView) findViewById(R.id.tvAgentXiang);
		tvNoData = (RelativeLayout) findViewById(R.id.tvNoData);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}

	private void initView() {
		// Expects the launching intent to carry extras holding userProxyId.
		bundle = getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");
		JSONObject jObj = new JSONObject();
		// A JSONException here is only logged, and strJson still takes whatever keys were put.
		try {
			jObj.put("DistrictName", "西湖区");
			jObj.put("CityName", "杭州市");
			jObj.put("SeriesId", "0");
			jObj.put("ProvinceName", "浙江");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		strJson = jObj.toString();
		// The My tab starts selected to match the first load below, which fills ListView.
		tvAgentMy.setSelected(true);

		btnBack.setOnClickListener(listener);
		btnAddress.setOnClickListener(listener);
		tvAgentMy.setOnClickListener(listener);
		tvAgentZhong.setOnClickListener(listener);
		tvAgentTui.setOnClickListener(listener);
		tvAgentXiang.setOnClickListener(listener);

		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg, R.color.theme_bg, R.color.theme_bg);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);

		new myloadAsyncTask().execute();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Each tab case marks its own label and underline and clears the other three, then
			// starts the fetch that tab needs.
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnAddress:
				Intent intent = new Intent();
				intent.setClass(mContext, PCASelect.class);
				// Request code 1. The answer is handled in onActivityResult, which matches result
				// code 1.
				startActivityForResult(intent, 1);
				break;
			case R.id.tvAgentMy:
				tvAgentMy.setSelected(true);
				tvAgentZhong.setSelected(false);
				tvAgentTui.setSelected(false);
				tvAgentXiang.setSelected(false);
				lineAgentMy.setVisibility(View.VISIBLE);
				lineAgentZhong.setVisibility(View.INVISIBLE);
				lineAgentTui.setVisibility(View.INVISIBLE);
				lineAgentXiang.setVisibility(View.INVISIBLE);
				ListView.setVisibility(View.VISIBLE);
				// The My tab hides the swipe layout so only ListView shows.
				mSwipeLayout.setVisibility(View.GONE);
				btnAddress.setVisibility(View.GONE);
				new myloadAsyncTask().execute();
				break;
			case R.id.tvAgentZhong:
				tvAgentMy.setSelected(false);
				tvAgentZhong.setSelected(true);
				tvAgentTui.setSelected(false);
				tvAgentXiang.setSelected(false);
				lineAgentMy.setVisibility(View.INVISIBLE);
				lineAgentZhong.setVisibility(View.VISIBLE);
				lineAgentTui.setVisibility(View.INVISIBLE);
				lineAgentXiang.setVisibility(View.INVISIBLE);
				// ListView2's swipe layout is shown later, only once loadAsyncTask gets rows.
				ListView.setVisibility(View.GONE);
				// Lv is set before execute so doInBackground reads the new tab's value.
				Lv = 1;
				btnAddress.setVisibility(View.VISIBLE);
				new loadAsyncTask().execute();
				break;
			case R.id.tvAgentTui:
				tvAgentMy.setSelected(false);
				tvAgentZhong.setSelected(false);
				tvAgentTui.setSelected(true);
				tvAgentXiang.setSelected(false);
				lineAgentMy.setVisibility(View.INVISIBLE);
				lineAgentZhong.setVisibility(View.INVISIBLE);
				lineAgentTui.setVisibility(View.VISIBLE);
				lineAgentXiang.setVisibility(View.INVISIBLE);
				ListView.setVisibility(View.GONE);
				Lv = 2;
				btnAddress.setVisibility(View.VISIBLE);
				new loadAsyncTask().execute();
				break;
			case R.id.tvAgentXiang:
				tvAgentMy.setSelected(false);
				tvAgentZhong.setSelected(false);
				tvAgentTui.setSelected(false);
				tvAgentXiang.setSelected(true);
				lineAgentMy.setVisibility(View.INVISIBLE);
				lineAgentZhong.setVisibility(View.INVISIBLE);
				lineAgentTui.setVisibility(View.INVISIBLE);
				lineAgentXiang.setVisibility(View.VISIBLE);
				ListView.setVisibility(View.GONE);
				Lv = 3;
				btnAddress.setVisibility(View.VISIBLE);
				new loadAsyncTask().execute();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 replaces strJson with the picked region. Any other result keeps the
		// previous filter, and either way the paged list reloads below.
		switch (resultCode) {
		case 1:
			// The result must be a JSON string with provinceName, cityName and districtName. A
			// missing key throws before strJson is rebuilt, so the old filter stays.
			strResult = data.getExtras().getString("result");
			try {
				JSONObject jsonResult = new JSONObject(strResult);
				provinceName = jsonResult.getString("provinceName");
				cityName = jsonResult.getString("cityName");
				districtName = jsonResult.getString("districtName");

				JSONObject jObj = new JSONObject();
				try {
					jObj.put("DistrictName", districtName);
					jObj.put("CityName", cityName);
					jObj.put("SeriesId", "0");
					jObj.put("ProvinceName", provinceName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				strJson = jObj.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		}
		new loadAsyncTask().execute();
	}

	/**
	 * Fetches the unpaged GetMyProxy list for userProxyId off the main thread and binds it to
	 * ListView.
	 */
	class myloadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		List<SampleModel> list;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			list = new ArrayList<SampleModel>();
			list = HostService.GetMyProxy(userProxyId, "");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// mList, which the row taps read, changes only here on the main thread.
			mList = list;
			// With no rows, only the no-data view changes, and ListView keeps any adapter it had.
			if (mList.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				mAdapter = new FactProxyListAdapter(mContext, mList);
				ListView.setAdapter(mAdapter);
				ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// Rows with a negative id are skipped and open nothing.
						if (arg3 > -1) {
							Bundle bundle = new Bundle();
							bundle.putInt("factoryId", mList.get(position).getID());
							bundle.putString("factoryName", mList.get(position).getParm2());
							Intent intent = new Intent();
							intent.setClass(mContext, FactoryIndex.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			} else {
				tvNoData.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Full reload of ListView2 for the current Lv and strJson, used by tab taps, region changes
	 * and pull-to-refresh.
	 */
	public class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {
		List<SampleModel> list;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Every refresh, tab switch and region change restarts at page 1 and replaces mListAll
			// (in onPostExecute, on the main thread) instead of appending.
			page = 1;
			list = HostService.GetFactoryProxy(userProxyId, Lv, strJson, page, 0);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mListAll = list;
			if (mListAll.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				// A first page under 16 rows is taken as the last page. For example, 10 rows turn
				// load-more off, and 16 or more turn it on.
				if (mListAll.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}

				// The adapter wraps mListAll itself, so MyAsyncTask's addAll followed by
				// notifyDataSetChanged shows appended rows without a new adapter.
				mAdapter = new FactProxyListAdapter(mContext, mListAll);
				ListView2.setAdapter(mAdapter);

				ListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						if (arg3 > -1) {
							Bundle bundle = new Bundle();
							bundle.putInt("factoryId", mListAll.get(position).getID());
							bundle.putString("factoryName", mListAll.get(position).getParm2());
							Intent intent = new Intent();
							intent.setClass(mContext, FactoryIndex.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});

			} else {
				tvNoData.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.GONE);
			}

			// Runs on both branches so the refresh spinner stops even when nothing came back.
			mSwipeLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		// A pull-down discards appended pages and starts again from page 1.
		new loadAsyncTask().execute();
	}

	@Override
	public void onLoad() {
		// Load-more only fetches the next page, leaving the rows already shown in place.
		new MyAsyncTask().execute();
	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<SampleModel> _list = new ArrayList<SampleModel>();

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Load-more advances the page before fetching. onPostExecute appends onto mListAll, the
			// list the current ListView2 adapter wraps, so the adapter must still be the one
			// loadAsyncTask built.
			page++;
			_list = HostService.GetFactoryProxy(userProxyId, Lv, strJson, page, 0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Example: with page at 2, page 3 is fetched. Seven rows are appended and load-more
			// turns off because 7 is under 16. Sixteen rows keep it on. No rows put page back to 2
			// and turn it off.
			if (_list.size() > 0) {
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				if (_list.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				}
			} else {
				page--;
				mSwipeLayout.setCanLoad(false);
			}
			// Clears the load-more indicator whatever the fetch returned.
			mSwipeLayout.setLoading(false);
		}
	}

}
