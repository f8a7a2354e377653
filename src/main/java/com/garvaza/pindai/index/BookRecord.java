/*
 * The user's call records, paged like BookFind. loadAsyncTask fetches page p for this user with
 * BookFind's PAGE_SIZE and shared getList. Page 1 replaces mList, later pages append, and each
 * response reopens the swipe layout's loading gate. Tapping a row's phone goes straight to
 * BookFind.call, with no view count.
 */
package com.garvaza.pindai.index;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.WorkerAdapter;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约记录：用户已获取号码（PE_getPhoneNumber）的师傅，新的在前，可直接拨打。
 */
public class BookRecord extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener, WorkerAdapter.OnItemClickClass {
	private ImageButton btnBack;
	private MyListView listView;
	private TextView tvNoData;
	private WorkerAdapter mAdapter;
	private List<UserModel> mList = new ArrayList<UserModel>();
	/**
	 * page holds the last page merged, the base for the next load-more.
	 */
	private int userProxyId, page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_record);
		// The logged-in user name doubles as the numeric id. With no user it is 0, and a name that
		// is not a number throws NumberFormatException here.
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer.parseInt(DemoApplication.getInstance().getUserName()) : 0;
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		listView = (MyListView) findViewById(R.id.listView);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg, R.color.theme_bg, R.color.theme_bg);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		// Lets load-more run even when the records do not fill the screen.
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		mAdapter = new WorkerAdapter(mContext, mList, this, 1);
		listView.setAdapter(mAdapter);
		// Loads page 1 at once; onRefresh repeats this.
		new loadAsyncTask(1).execute();
	}

	@Override
	public void onRefresh() {
		new loadAsyncTask(1).execute();
	}

	@Override
	public void onLoad() {
		// The page after the last merged one. The layout will not call this again until
		// onPostExecute calls setLoading(false).
		new loadAsyncTask(page + 1).execute();
	}

	@Override
	public void OnItemClick(View v) {
		// Row index from the view's tag, set by the adapter.
		UserModel model = mList.get(Integer.parseInt(v.getTag().toString()));
		BookFind.call(mContext, model.getUsername(), model.getTel());
	}

	/**
	 * 取第 p 页；第 1 页替换列表，其后各页接在后面。不足一页即不再加载。
	 */
	class loadAsyncTask extends AsyncTask<Void, Integer, List<UserModel>> {
		int p;

		public loadAsyncTask(int p) {
			this.p = p;
		}

		@Override
		protected List<UserModel> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Scopes the request to the user read in onCreate, which is 0 when nobody is logged
			// in.
			map.put("userProxyId", userProxyId);
			map.put("page", p);
			map.put("pageSize", BookFind.PAGE_SIZE);
			return BookFind.getList(map, "PE_getRecordList");
		}

		@Override
		protected void onPostExecute(List<UserModel> result) {
			super.onPostExecute(result);
			if (p == 1)
				mList.clear();
			page = p;
			mList.addAll(result);
			mAdapter.notifyDataSetChanged();
			// Fewer rows than a full page means the end was reached.
			mSwipeLayout.setCanLoad(result.size() >= BookFind.PAGE_SIZE);
			tvNoData.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
			mSwipeLayout.setRefreshing(false);
			// Reopens load-more; skipping this would block every later load.
			mSwipeLayout.setLoading(false);
		}
	}
}
