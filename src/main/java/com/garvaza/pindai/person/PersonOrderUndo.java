/*
 * Shows a paged list of orders filtered by a numeric state, with four tabs that switch the filter
 * and restyle the tab row, pull-to-refresh, load-more, and taps that open either an order's detail
 * or its factory's page. Start-up reads the ids, state and type from the launching Intent, then
 * loadAsyncTask fetches page 1 and builds a fresh adapter. MyAsyncTask fetches the next page and
 * appends it to the same list. Both tasks share the page, mListAll and state fields, so load-more
 * expects a prior page-1 load to have set mListAll and mAdapter.
 */
package com.garvaza.pindai.person;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.OrderListAdapter;
import com.garvaza.cruise.model.OrderModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.FactoryIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * 未处理订单
 * @name PersonOrderUndo
 */
public class PersonOrderUndo extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener,OrderListAdapter.FactoryInterfae{

	private SwipeRefreshLayout mSwipeLayout;
	private MyListView ListView;
	/**
	 * 1-based number of the last page shown; reset to 1 by a refresh and moved forward or back by
	 * load-more.
	 */
	private int page;
	/**
	 * Backs the adapter and the click handler; a refresh replaces it, and load-more appends to it
	 * in place.
	 */
	private List<OrderModel> mListAll;
	private LinearLayout llNodata;
	private OrderListAdapter mAdapter;
	private TextView tvAll,tvWeiChuLi,tvBeiAccept,tvBeiRefuse;
	private ImageButton btnBack;
	private View lineAll,lineWeiChuLi,lineBeiAccept,lineBeiRefuse;
	private Intent intent = new Intent();
	private Bundle bundle = new Bundle();
	/**
	 * Also sent as the state filter on every query and forwarded to the detail screen, so a tab
	 * click changes both what is fetched and what a later tap passes on.
	 */
	private int state;//状态 0未处理 1被接手 2被拒 3全部
	private int type;
	/**
	 * Not used in the query; it is only forwarded to the order detail screen.
	 */
	private int userProxyId,factoryId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_order_undo);
		findViewById();
		initView();
	}
	private void findViewById() {
		llNodata = (LinearLayout) findViewById(R.id.llNodata);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		ListView = (MyListView) findViewById(R.id.ListView);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		tvAll = (TextView)findViewById(R.id.tvAll);
		tvWeiChuLi = (TextView)findViewById(R.id.tvWeiChuLi);
		tvBeiAccept = (TextView)findViewById(R.id.tvBeiAccept);
		tvBeiRefuse = (TextView)findViewById(R.id.tvBeiRefuse);
		lineAll = findViewById(R.id.lineAll);
		lineWeiChuLi = findViewById(R.id.lineWeiChuLi);
		lineBeiAccept = findViewById(R.id.lineBeiAccept);
		lineBeiRefuse = findViewById(R.id.lineBeiRefuse);
	}
	private void initView() {
		// Requires the launching Intent to carry extras, since bundle is dereferenced at once; a
		// missing key reads as 0, so an absent state selects the state-0 tab.
		bundle = getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");
		state = bundle.getInt("state");
		type = bundle.getInt("type");
		factoryId = bundle.getInt("factoryId");
		btnBack.setOnClickListener(listener);
		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg, R.color.theme_bg, R.color.theme_bg);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);		
		tvAll.setOnClickListener(listener);
		tvWeiChuLi.setOnClickListener(listener);
		tvBeiAccept.setOnClickListener(listener);
		tvBeiRefuse.setOnClickListener(listener);
		// The fetch starts before the tabs are styled, but its result is applied on the UI thread
		// only after this method returns.
		new loadAsyncTask().execute();
		// A state outside 0 to 3 leaves the tab row as the layout defines it, though the fetch
		// above still uses that value.
		switch (state) {
		case 0:
			tvAll.setTextColor(Color.parseColor("#a1a1a1"));
			tvWeiChuLi.setTextColor(Color.parseColor("#1ab7c1"));
			tvBeiAccept.setTextColor(Color.parseColor("#a1a1a1"));
			tvBeiRefuse.setTextColor(Color.parseColor("#a1a1a1"));
			lineAll.setVisibility(View.INVISIBLE);
			lineWeiChuLi.setVisibility(View.VISIBLE);
			lineBeiAccept.setVisibility(View.INVISIBLE);
			lineBeiRefuse.setVisibility(View.INVISIBLE);
			break;
		case 1:
			tvAll.setTextColor(Color.parseColor("#a1a1a1"));
			tvWeiChuLi.setTextColor(Color.parseColor("#a1a1a1"));
			tvBeiAccept.setTextColor(Color.parseColor("#1ab7c1"));
			tvBeiRefuse.setTextColor(Color.parseColor("#a1a1a1"));
			lineAll.setVisibility(View.INVISIBLE);
			lineWeiChuLi.setVisibility(View.INVISIBLE);
			lineBeiAccept.setVisibility(View.VISIBLE);
			lineBeiRefuse.setVisibility(View.INVISIBLE);
			break;
		case 2:
			tvAll.setTextColor(Color.parseColor("#a1a1a1"));
			tvWeiChuLi.setTextColor(Color.parseColor("#a1a1a1"));
			tvBeiAccept.setTextColor(Color.parseColor("#a1a1a1"));
			tvBeiRefuse.setTextColor(Color.parseColor("#1ab7c1"));
			lineAll.setVisibility(View.INVISIBLE);
			lineWeiChuLi.setVisibility(View.INVISIBLE);
			lineBeiAccept.setVisibility(View.INVISIBLE);
			lineBeiRefuse.setVisibility(View.VISIBLE);
			break;
		case 3:
			tvAll.setTextColor(Color.parseColor("#1ab7c1"));
			tvWeiChuLi.setTextColor(Color.parseColor("#a1a1a1"));
			tvBeiAccept.setTextColor(Color.parseColor("#a1a1a1"));
			tvBeiRefuse.setTextColor(Color.parseColor("#a1a1a1"));
			lineAll.setVisibility(View.VISIBLE);
			lineWeiChuLi.setVisibility(View.INVISIBLE);
			lineBeiAccept.setVisibility(View.INVISIBLE);
			lineBeiRefuse.setVisibility(View.INVISIBLE);
			break;
		}
	}
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		new loadAsyncTask().execute();
	}
	public class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// Each refresh restarts paging, so a load-more after it asks for page 2.
			page = 1;
			mListAll = HostService.GetOrder_QueryNew(userProxyId, "", "", "", state, page, 0,type);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);					
			if (mListAll.size() > 0) {
				llNodata.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				// A batch under 16 rows is taken as the last one: 10 rows disables load-more,
				// while 16 leaves it on so the next pull asks for page 2.
				if (mListAll.size() <16) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				// A new adapter is built on every refresh; passing this activity lets the adapter
				// call back into fc.
				mAdapter = new OrderListAdapter(PersonOrderUndo.this,
						mContext, mListAll, 0, "");
				ListView.setAdapter(mAdapter);
				ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Rows with a negative id are skipped; the position then indexes mListAll
						// directly.
						if (arg3 > -1) {
							Bundle bundle = new Bundle();
							// Reads the current state field at tap time, so a tab switched after
							// loading is what gets forwarded.
							bundle.putInt("state",state);
							bundle.putString("currentState",mListAll.get(arg2).getState());
							bundle.putInt("type",type);
							bundle.putInt("userProxyId",userProxyId);
							bundle.putInt("factoryId",factoryId);
							bundle.putString("OrderNo",mListAll.get(arg2).getOrderNo());
							Intent intent = new Intent();
							intent.setClass(mContext,
									OrderDetail.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			} 
			else {
				llNodata.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.GONE);
			}
			// Ends the refresh spinner on both the empty and non-empty paths.
			mSwipeLayout.setRefreshing(false);
		}
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoad() {
		new MyAsyncTask().execute();
	}
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<OrderModel> _list = new ArrayList<OrderModel>();

		public MyAsyncTask() {
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Advances the shared page before fetching, so the request is for the page after the
			// last one shown.
			page++;
			_list = HostService.GetOrder_QueryNew(userProxyId, "", "", "", state, page, 0,type);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Example: page 2 returns 16 rows, which are appended and keep load-more on; page 3
			// then returns 0 rows, so the else branch steps page back to 2 and turns load-more
			// off.
			if (_list.size() > 0) {
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				if (_list.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				}
			} else {
				// Undoes the increment so page still names the last page actually displayed.
				page--;
				mSwipeLayout.setCanLoad(false);
			}
			// Clears the loading indicator whatever the batch held.
			mSwipeLayout.setLoading(false);
		}
	}
	/**
	 * Each tab case highlights its own label and underline, greys the other three, sets the
	 * matching state, and reloads from page 1.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.tvAll:
				tvAll.setTextColor(Color.parseColor("#1ab7c1"));
				tvWeiChuLi.setTextColor(Color.parseColor("#a1a1a1"));
				tvBeiAccept.setTextColor(Color.parseColor("#a1a1a1"));
				tvBeiRefuse.setTextColor(Color.parseColor("#a1a1a1"));
				lineAll.setVisibility(View.VISIBLE);
				lineWeiChuLi.setVisibility(View.INVISIBLE);
				lineBeiAccept.setVisibility(View.INVISIBLE);
				lineBeiRefuse.setVisibility(View.INVISIBLE);
				state = 3;				
				new loadAsyncTask().execute();
				break;
			case R.id.tvWeiChuLi:
				tvAll.setTextColor(Color.parseColor("#a1a1a1"));
				tvWeiChuLi.setTextColor(Color.parseColor("#1ab7c1"));
				tvBeiAccept.setTextColor(Color.parseColor("#a1a1a1"));
				tvBeiRefuse.setTextColor(Color.parseColor("#a1a1a1"));
				lineAll.setVisibility(View.INVISIBLE);
				lineWeiChuLi.setVisibility(View.VISIBLE);
				lineBeiAccept.setVisibility(View.INVISIBLE);
				lineBeiRefuse.setVisibility(View.INVISIBLE);
				state = 0;				
				new loadAsyncTask().execute();
				break;
			case R.id.tvBeiAccept:
				tvAll.setTextColor(Color.parseColor("#a1a1a1"));
				tvWeiChuLi.setTextColor(Color.parseColor("#a1a1a1"));
				tvBeiAccept.setTextColor(Color.parseColor("#1ab7c1"));
				tvBeiRefuse.setTextColor(Color.parseColor("#a1a1a1"));
				lineAll.setVisibility(View.INVISIBLE);
				lineWeiChuLi.setVisibility(View.INVISIBLE);
				lineBeiAccept.setVisibility(View.VISIBLE);
				lineBeiRefuse.setVisibility(View.INVISIBLE);
				state = 1;				
				new loadAsyncTask().execute();
				break; 
			case R.id.tvBeiRefuse:
				tvAll.setTextColor(Color.parseColor("#a1a1a1"));
				tvWeiChuLi.setTextColor(Color.parseColor("#a1a1a1"));
				tvBeiAccept.setTextColor(Color.parseColor("#a1a1a1"));
				tvBeiRefuse.setTextColor(Color.parseColor("#1ab7c1"));
				lineAll.setVisibility(View.INVISIBLE);
				lineWeiChuLi.setVisibility(View.INVISIBLE);
				lineBeiAccept.setVisibility(View.INVISIBLE);
				lineBeiRefuse.setVisibility(View.VISIBLE);
				state = 2;				
				new loadAsyncTask().execute();
			}
		}
	};
	/**
	 * 进入工厂主页
	 */
	@Override
	public void fc(OrderModel order, int flag, int position, int index) {
		// Only flag 0 opens the factory home page. Every other flag is ignored.
		if (flag==0) {
			// Forwards the tapped order's factory id and its abbreviation, under the key
			// factoryName, to the factory page.
			Bundle bundle = new Bundle();
			bundle.putInt("factoryId",order.getFactoryId());
			bundle.putString("factoryName", order.getAbbreviation());
			Intent intent = new Intent();
			intent.setClass(mContext, FactoryIndex.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
