/*
 * Shows the current user's logistics orders in a paged list and switches between two kinds of
 * order, held in type as 0 or 1. onCreate finds the views, wires the listeners, then runs loadTask
 * for page 1. The two tabs change type and rerun loadTask, and pull-down refresh does the same.
 * Pull-up raises page and runs loadMoreTask, which appends that page to the list. Both tasks share
 * page, type and list, and a short page turns loading off. The filter and sort strings are never
 * changed from empty in this class.
 */
package com.garvaza.pindai.index;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.MyWuliuAdapter;
import com.garvaza.cruise.model.LogisticGetList;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的物流信息
 */
public class LogisticsMyWuliu extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	private ImageButton btnBack;
	private MyListView myListView;
	private List<LogisticGetList> list;

	private List<LogisticGetList> listAll = new ArrayList<LogisticGetList>();
	private MyWuliuAdapter adapter;

	private View lineMinefahuo, lineMinesonghuo;

	/**
	 * Parsed from the logged-in user name: null gives 0, and a non-numeric name makes parseInt
	 * throw NumberFormatException during onCreate.
	 */
	private int userProxyId;// 当前用户的id

	private int type;// 0,发货单,1,送货单
	private String getGoodsCity = "", getGoodsDistrict = "",getGoodsTown="", getGoodsAddr = "";
	private String sendGoodsCity = "", sendGoodsDistrict = "",sendGoodsTown="", sendGoodsAddr = "";
	/**
	 * These strings and the address fields below are sent unchanged to every list request in both
	 * tasks.
	 */
	private String sortField = "", sortDeriction = "";
	private String weightRange = "";
	private String volumeRange = "";
	private String mCurrentDistrict = "", mCurrentDistrict1 = "";
	private String logisticNo = "";// 运单编号
	private int page = 1;
	/**
	 * Page size sent to the server and also the threshold for "more pages exist": a page with
	 * fewer rows than this is treated as the last.
	 */
	private int pagesize = 5;
	
	private TextView tvMineFahuo,tvMinesonghuo;
	private RelativeLayout rlNoData;
	private ImageView iv_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywuliu_activity);

		// findView must run before init, because init attaches listeners to the views that
		// findView fetches.
		findView();
		init();

		new loadTask().execute();
	}

	private void init() {
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer
				.parseInt(DemoApplication.getInstance().getUserName()) : 0;
		btnBack.setOnClickListener(listener);
		tvMineFahuo.setOnClickListener(listener);
		iv_search.setOnClickListener(listener);
		tvMinesonghuo.setOnClickListener(listener);
		
		// 下拉刷新与上拉加载
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg,
				R.color.theme_bg, R.color.theme_bg);
	}

	private void findView() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		myListView = (MyListView) findViewById(R.id.myListView);

		tvMineFahuo = (TextView) findViewById(R.id.tvMineFahuo);
		tvMinesonghuo = (TextView) findViewById(R.id.tvMinesonghuo);
		lineMinefahuo = findViewById(R.id.lineMinefahuo);
		lineMinesonghuo = findViewById(R.id.lineMinesonghuo);
		rlNoData = (RelativeLayout) findViewById(R.id.rlNoData);
		iv_search = (ImageView) findViewById(R.id.iv_search);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.tvMineFahuo:
				// Switching tab changes type before loadTask starts, so its background request and
				// the adapter it builds both use the new type.
				type = 0;
				lineMinefahuo.setVisibility(View.VISIBLE);
				lineMinesonghuo.setVisibility(View.INVISIBLE);
				tvMineFahuo.setTextColor(Color.parseColor("#1ab7c1"));
				tvMinesonghuo.setTextColor(Color.parseColor("#a1a1a1"));
				new loadTask().execute();
				break;
			case R.id.tvMinesonghuo:
				type = 1;
				lineMinefahuo.setVisibility(View.INVISIBLE);
				lineMinesonghuo.setVisibility(View.VISIBLE);
				tvMineFahuo.setTextColor(Color.parseColor("#a1a1a1"));
				tvMinesonghuo.setTextColor(Color.parseColor("#1ab7c1"));
				new loadTask().execute();
				break;

			case R.id.iv_search:
				Intent intent = new Intent(mContext,SearchLogisitNoActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		page = 1;
		new loadTask().execute();
	}

	@Override
	public void onLoad() {
		// The page number is raised before the task starts so the request asks for the next page,
		// e.g. page 1 already shown gives a request for page 2.
		page++;
		new loadMoreTask().execute();
	}

	private class loadTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// This replaces list with the first page of results. The fields read here are the
			// filters in effect when the task runs.
			page = 1;
			// Runs off the UI thread, and onPostExecute reads list right after, so list is only
			// replaced by this assignment.
			list = HostService.GetlogisticGetList(userProxyId, type, logisticNo,
					getGoodsCity, getGoodsDistrict,getGoodsTown, getGoodsAddr,
					sendGoodsCity, sendGoodsDistrict,sendGoodsTown, sendGoodsAddr,sortField,
					sortDeriction, weightRange, volumeRange, page,pagesize);
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (list.size() > 0) {
				rlNoData.setVisibility(View.GONE);
				// 判断是否可以加载更多
				if (list.size() < pagesize) {
					page = 1;
					mSwipeLayout.setCanLoad(false);
					// 隐藏加载更多
				} else {
					mSwipeLayout.setCanLoad(true);
				}

				mSwipeLayout.setVisibility(View.VISIBLE);
				// A new adapter is built over list each time, so the view shows exactly the rows
				// of this first page.
				adapter = new MyWuliuAdapter(LogisticsMyWuliu.this, list,type);
				myListView.setAdapter(adapter);
			} else {
				rlNoData.setVisibility(View.VISIBLE);
			}
			// The refresh spinner is stopped on both branches, including when no rows came back.
			mSwipeLayout.setRefreshing(false);
		}
	}

	private class loadMoreTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Each loadMoreTask instance holds its own result list, so two tasks do not overwrite each
		 * other's page.
		 */
		List<LogisticGetList> _list = new ArrayList<LogisticGetList>();

		@Override
		protected Boolean doInBackground(Void... params) {
			_list = HostService.GetlogisticGetList(userProxyId, type, logisticNo,
					getGoodsCity, getGoodsDistrict,getGoodsTown, getGoodsAddr,
					sendGoodsCity, sendGoodsDistrict,sendGoodsTown, sendGoodsAddr,sortField,
					sortDeriction, weightRange, volumeRange, page,pagesize);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (_list.size() > 0) {
				// list keeps growing with every page appended, so after pages 1 and 2 of 5 rows it
				// holds 10 rows.
				list.addAll(_list);
				rlNoData.setVisibility(View.GONE);
				// listAll is emptied each time and refilled from list.
				listAll.clear();
				for(int i=0;i<list.size();i++){
					listAll.add(list.get(i));
				}
				// 判断是否可以加载更多
				if (_list.size() < pagesize) {
					page = 1;
					mSwipeLayout.setCanLoad(false);
					// 隐藏加载更多
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				mSwipeLayout.setVisibility(View.VISIBLE);
				adapter = new MyWuliuAdapter(LogisticsMyWuliu.this, listAll,type);
				myListView.setSelection(adapter.getCount());
				myListView.setAdapter(adapter);
			} else {
				// When the next page is empty the rows on screen stay as they are and only this
				// toast appears.
				Toast.makeText(LogisticsMyWuliu.this, "没有更多数据", Toast.LENGTH_SHORT)
						.show();
			}
			// The loading indicator is cleared on both branches, so pull-up can be tried again.
			mSwipeLayout.setLoading(false);
		}
	}

}
