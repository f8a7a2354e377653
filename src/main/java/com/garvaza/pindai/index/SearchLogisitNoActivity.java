/*
 * Searches logistics records by a typed number and lists them. The search button rejects empty
 * input, stores the text in logisticNo and starts loadTask. loadTask calls
 * HostService.GetlogisticGetList on a background thread with that number, the user id, unchanged
 * empty filters and a fixed page. On the UI thread it then shows the results through a new
 * MyWuliuAdapter, or a message when none come back.
 */
package com.garvaza.pindai.index;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.MyWuliuAdapter;
import com.garvaza.cruise.model.LogisticGetList;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;

import java.util.List;

/**
 * 按运单号搜索
 */
public class SearchLogisitNoActivity extends BaseActivity implements MyWuliuAdapter.OnFinishActivity  {
	private ImageButton btnBack;
	private TextView tv_search;
	private EditText ed_search;

	private MyListView myListView;

	private MyWuliuAdapter adapter;
	private List<LogisticGetList> list;
	/**
	 * None of the address, sort or range filters is changed in this class, so they are always sent
	 * as empty strings and only logisticNo narrows the query.
	 */
	private String getGoodsCity = "";// 货源的城市
	private String getGoodsDistrict = "";// 货源的区域
	private String getGoodsTown = "";// 货源的乡镇
	private String getGoodsAddr = "";// 货源的详细地址
	private String sendGoodsCity = "";// 发货的城市
	private String sendGoodsDistrict = "";// 发货的区域
	private String sendGoodsTown = "";// 发货的乡镇
	private String sendGoodsAddr = "";// 发货的详细地址
	private String sortField = "";// 排序字段
	private String sortDeriction = "";// 排序方向
	private String weightRange = "";// 重量范围

	private String volumeRange = "";// 体积范围
	private String mCurrentDistrict = "";
	private String mCurrentDistrict1 = "";
	private String logisticNo = "";// 物流单号

	/**
	 * page and pagesize never change here, so every search asks only for the first five records.
	 */
	private int page = 1;
	private int pagesize = 5;
	private int userProxyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_logisit_no);
		findView();
		init();
	}

	private void init() {
		// A missing user name sends 0 as the user id; otherwise the name is parsed as an integer.
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer.parseInt(DemoApplication.getInstance().getUserName()) : 0;
		btnBack.setOnClickListener(listener);
		tv_search.setOnClickListener(listener);
		// The swipe layout gets a null mode, and no refresh or load listener is set here.
		mSwipeLayout.setMode(null);
	}

	private void findView() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tv_search = (TextView) findViewById(R.id.tv_search);
		ed_search = (EditText) findViewById(R.id.ed_search);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		myListView = (MyListView) findViewById(R.id.myListView);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.tv_search:
				// Empty text shows a prompt and sends no request; whitespace-only text passes this
				// check and is searched.
				if (ed_search.getText().toString().equals("")) {
					Show("请输入订单号!");
				} else {
					logisticNo = ed_search.getText().toString();
					// Each tap starts a new task, and its result replaces list.
					new loadTask().execute();
				}
				break;
			}
		}
	};

	private class loadTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The literal 3 sent here is the same value given to MyWuliuAdapter below.
			list = HostService.GetlogisticGetList(userProxyId, 3, logisticNo, getGoodsCity, getGoodsDistrict, getGoodsTown, getGoodsAddr, sendGoodsCity, sendGoodsDistrict, sendGoodsTown, sendGoodsAddr, sortField, sortDeriction, weightRange, volumeRange, page, pagesize);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// When the search finds nothing, only the message appears, and any earlier results
			// stay on screen.
			if(list.size()>0){
				mSwipeLayout.setVisibility(View.VISIBLE);
				// The activity is passed twice: as the context and as the OnFinishActivity
				// callback.
				adapter = new MyWuliuAdapter(SearchLogisitNoActivity.this, list, 3, SearchLogisitNoActivity.this);
				myListView.setAdapter(adapter);
			}else{
				Show("没有该订单");
			}
			
		};

	}


}
