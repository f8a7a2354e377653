/*
 * Lists factories a user can apply to act as agent for, lets them pick several, and passes the
 * picks to the confirmation screen. The filter (proxy id, level and a JSON string) comes from the
 * launching intent, and every GetFactoryProxy fetch uses it in pages of 20. A pull-to-refresh
 * reruns loadAsyncTask, which resets to page one and builds a fresh adapter. Loading more runs
 * MyAsyncTask, which appends the next page to the same list. The adapter keeps the selection as id
 * strings and names, and the OK button joins them into the values FactAgentConfirm reads.
 */
package com.garvaza.pindai.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.FactAgentListAdapter;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyGridView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.List;

public class FactAgentList extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{
	private ImageButton btnBack;
	private Button btnOk;
	private TextView tvNum;
	private MyGridView GridView;
	private RelativeLayout tvNoData;
	/**
	 * factName and factIds are rebuilt on each OK press rather than accumulated.
	 */
	private String address, series, kind, strJson,factName="",factIds="";
	private int userProxyId,Lv;
	private List<SampleModel> mListAll;
	private Intent intent = new Intent();
	private Bundle bundle = new Bundle();

	private SwipeRefreshLayout mSwipeLayout;
	private FactAgentListAdapter mAdapter;
	/**
	 * Number of the last page fetched; each full load sets it to 1 and loading more moves it.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fact_agent_list);
		findViewById();
		initView();
	}

	private void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvNum = (TextView) findViewById(R.id.tvNum);
		GridView = (MyGridView) findViewById(R.id.GridView);
		tvNoData = (RelativeLayout) findViewById(R.id.tvNoData);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}

	private void initView() {
		bundle = this.getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");
		address = bundle.getString("address");
		series = bundle.getString("series");
		kind = bundle.getString("kind");
		Lv = bundle.getInt("Lv");
		strJson = bundle.getString("strJson");
		btnBack.setOnClickListener(listener);
		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg, R.color.theme_bg, R.color.theme_bg);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		// The first load starts as soon as the views are wired.
		new loadAsyncTask().execute();
	}
	@Override
	public void onRefresh() {
		new loadAsyncTask().execute();
	}

	@Override
	public void onLoad() {
		new MyAsyncTask().execute();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnOk:
				// mAdapter is non-null here because this listener is attached to OK only after a
				// load that returned rows.
				if(mAdapter.getSelect().size()>0){
					// rebuild names and ids from the current selection
					factName="";
					factIds="";
					for (int i = 0; i < mAdapter.getSelectName().size(); i++) {	
						if(i==0){
							factName+=mAdapter.getSelectName().get(i);				
						}else{
							factName=factName+"\n"+mAdapter.getSelectName().get(i);
																		
						}

					}
					// Ids are joined with commas and names with newlines; a selection of ids "12"
					// and "7" gives "12,7".
					for (int i = 0; i < mAdapter.getSelect().size(); i++) {	
						if(i==0){
							factIds+=mAdapter.getSelect().get(i);				
						}else{
							factIds=factIds+","+mAdapter.getSelect().get(i);
																		
						}

					}
					intent = new Intent(mContext,
							FactAgentConfirm.class);
					// The incoming extras bundle is reused, so its own keys travel on too; Lv is
					// forwarded under the name proxyLv.
					bundle.putInt("userProxyId", userProxyId);
					bundle.putString("address", address);
					bundle.putString("series", series);
					bundle.putString("kind", kind);
					bundle.putString("factName", factName);
					bundle.putString("factIds", factIds);
					bundle.putInt("proxyLv", Lv);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Show("请选择代理厂家!");
				}
				break;
			}
		}
	};


	public class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		

		@Override
		protected Boolean doInBackground(Void... params) {
			// Resetting here makes a refresh always restart from the first page, whatever page
			// loading more had reached.
			page = 1;
			mListAll = HostService.GetFactoryProxy(userProxyId,Lv,strJson,page,20);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mListAll.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				// A short first page means there is nothing more, so loading more is switched off;
				// a full page of 20 allows it.
				if (mListAll.size() < 20) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				// A new adapter replaces the old one on every refresh.
				mAdapter = new FactAgentListAdapter(
						mContext, mListAll);
				GridView.setAdapter(mAdapter);
				GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Toggles the row: selection is matched by the row's ID as a string, so
						// the row is removed if present and added otherwise, and the counter then
						// shows the new count.
						if (id > -1) {
							if (mAdapter.getSelect().contains(mListAll.get(position).getID()+"")) {					
								mAdapter.removSelect(position);
							} else {
								mAdapter.addSelect(position);
							}
							tvNum.setText("已选择 "+mAdapter.getSelect().size()+" 个");
							mAdapter.notifyDataSetChanged();
							
						}
					}
				
				});	
				
				btnOk.setOnClickListener(listener);
			} else {
				tvNoData.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.GONE);
				
			}
			// Stops the refresh spinner whether or not rows came back.
			mSwipeLayout.setRefreshing(false);
		}
	}
	
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<SampleModel> _list = new ArrayList<SampleModel>();

		public MyAsyncTask() {
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}	
		@Override
		protected Void doInBackground(Void... params) {
			// Advanced before the fetch; e.g. after page 1 this asks for page 2.
			page++;
			_list = HostService.GetFactoryProxy(userProxyId,Lv,strJson,page,20);
			// Appends to the same list the adapter shows; the adapter is told of the change in
			// onPostExecute.
			mListAll.addAll(_list);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (_list.size()>0) {
				mAdapter.notifyDataSetChanged();
				// A partial page is the last one, so no further loads are offered.
				if (_list.size() < 20) {
					mSwipeLayout.setCanLoad(false);
				}
			} else {
				// An empty page undoes the advance, e.g. page 3 returning nothing puts page back
				// to 2, and loading is turned off.
				page--;
				mSwipeLayout.setCanLoad(false);
			}
			// Ends the load-more indicator in both cases.
			mSwipeLayout.setLoading(false);
		}
	}
}
