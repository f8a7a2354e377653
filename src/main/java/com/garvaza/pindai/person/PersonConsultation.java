/*
 * Shows the signed-in user's consultation list with pull-to-refresh and load-more paging, and
 * opens the screens for submitting a new consultation or viewing one item. loadAsyncTask fetches
 * page 1 and replaces the list and adapter. MyAsyncTask fetches the next page and appends it to
 * that same list. Both tasks share the page counter and the list field, and both decide from the
 * row count whether further loading stays enabled.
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

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.ConcultationAdapter;
import com.garvaza.cruise.model.ConcultationModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.List;

/****
 * 我的--咨询
 */
public class PersonConsultation extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private Button btConcultation;// 提交咨询

	private ImageButton btnBack;// 返回

	private MyListView myListView;// 显示listview

	private RelativeLayout rlNoData;// 无数据布局
	private ConcultationAdapter concultationAdapter;// adapter

	private List<ConcultationModel> list;// 咨询列表

	/**
	 * Read from the launch intent, with -1 when absent. It is sent to both list fetches and passed
	 * on to the submit screen.
	 */
	private int userProxyId;// 中介ID
	private int state;
	/**
	 * The last page fetched. A refresh sets it to 1, load-more increments it, and an empty
	 * load-more result rolls it back.
	 */
	private int page;

	/**
	 * Shared by the back and submit buttons, which it tells apart by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:// 返回
				finish();
				break;

			case R.id.btConcultation:// 提交咨询
				
				intent.setClass(PersonConsultation.this, ConfimConcultation.class);
				intent.putExtra("userProxyId", userProxyId);
				startActivity(intent);
				break;

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_consultation);
		findView();
		initView();

	}

	/******
	 * 找到对应控件
	 */
	private void findView() {
		myListView = (MyListView) findViewById(R.id.listView1);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		btConcultation = (Button) findViewById(R.id.btConcultation);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		rlNoData = (RelativeLayout) findViewById(R.id.rlNoData);

	}

	/******
	 * 初始化控件
	 */
	private void initView() {
		// The rest of this method uses the views bound in findView, so findView must run first.
		userProxyId=getIntent().getIntExtra("userProxyId", -1);
		state=getIntent().getIntExtra("state", -1);
		// With BOTH, a pull down calls onRefresh and a pull up calls onLoad on this activity.
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg,
				R.color.theme_bg, R.color.theme_bg);
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		btnBack.setOnClickListener(listener);
		btConcultation.setOnClickListener(listener);
		new loadAsyncTask().execute();

	}

	/****
	 * 加载更多
	 */
	@Override
	public void onLoad() {
		new MyAsyncTask().execute();
	}

	/****
	 * 刷新
	 */
	@Override
	public void onRefresh() {

		new loadAsyncTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also reloads page 1 whenever the screen comes back into view.
		new loadAsyncTask().execute();
	}

	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		Intent intent = new Intent();
		List<ConcultationModel> _list;

		@Override
		protected Boolean doInBackground(Void... params) {
			// A refresh always starts again from page 1 and replaces the whole list (in
			// onPostExecute, on the main thread).
			page=1;
			_list = HostService.GetComplainList(userProxyId,-1, page, 0);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			list = _list;
			// An empty result shows the no-data layout and hides the swipe layout, so neither pull
			// action is reachable.
			if (list.size() > 0) {
				rlNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				// Under 16 rows is treated as the last page. For example, 15 rows disables
				// load-more, while 16 rows enables it.
				if(list.size()<16){
					mSwipeLayout.setCanLoad(false);
				}else{
					mSwipeLayout.setCanLoad(true);
				}
				// A new adapter is built around the new list on every refresh. Load-more then
				// appends to this same list object.
				concultationAdapter = new ConcultationAdapter(
						PersonConsultation.this, list);
				myListView.setAdapter(concultationAdapter);
				myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						intent.setClass(PersonConsultation.this, PersonConcultationDetail.class);
						// The position indexes the list field, so rows appended by load-more are
						// also clickable.
						intent.putExtra("ComplainId", list.get(position).getComplainId());
						startActivity(intent);
					}
				});

			} else {
				rlNoData.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.GONE);
			}
			mSwipeLayout.setRefreshing(false);
		}

	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<ConcultationModel> _list = new ArrayList<ConcultationModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			page++;
			_list = HostService.GetComplainList(userProxyId,-1, page, 0);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (_list.size() > 0) {
				// Appended to the same list the adapter holds, so notifyDataSetChanged shows the
				// new rows.
				list.addAll(_list);
				concultationAdapter.notifyDataSetChanged();
				// A short page ends paging. A full page leaves loading enabled for another pull.
				if(_list.size()<16){
					mSwipeLayout.setCanLoad(false);
				}
			} else {
				page--;
				mSwipeLayout.setCanLoad(false);
				
			}

			// Clears the load indicator whether or not rows arrived.
			mSwipeLayout.setLoading(false);

		}
	}

}
