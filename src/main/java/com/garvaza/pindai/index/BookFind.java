/*
 * Paged list of repair requests. Page 1 loads on create and on pull-down, and each load-more asks
 * for the page after the last one shown, all through loadAsyncTask. onPostExecute merges the page
 * into mList, which the adapter shows, and reopens the swipe layout's loading gate. A page shorter
 * than PAGE_SIZE stops further loads. Tapping a row's phone sends a view count in the background
 * and opens a confirm dialog that calls the number.
 */
package com.garvaza.pindai.index;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.WorkerAdapter;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报修信息：所有用户在线的维修需求，下拉刷新、上拉加载。点电话记一次查看，可拨给发布人。
 */
public class BookFind extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener, WorkerAdapter.OnItemClickClass {
	/**
	 * Rows per request, shared with BookRecord. It is also the threshold for whether another page
	 * may exist.
	 */
	static final int PAGE_SIZE = 16;
	private ImageButton btnBack;
	private MyListView listView;
	private TextView tvNoData;
	private WorkerAdapter mAdapter;
	private List<UserModel> mList = new ArrayList<UserModel>();
	/**
	 * The last page merged into mList. It is set in onPostExecute, not when a request starts.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_find);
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
		// Lets load-more run even when the first page does not fill the screen.
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		mAdapter = new WorkerAdapter(mContext, mList, this, 2);
		listView.setAdapter(mAdapter);
		// Loads the first page into the empty list.
		new loadAsyncTask(1).execute();
	}

	/**
	 * 答复是 UserModel 行的 JSON 数组；失败时为空列表。BookRecord 也用它。
	 */
	static List<UserModel> getList(Map<String, Object> map, String method) {
		try {
			// Any exception is swallowed and a null parse gives an empty list, so callers never
			// get null. An empty page then also ends paging.
			List<UserModel> list = new Gson().fromJson(HostService.CommonMethodResult(map, method),
					new TypeToken<List<UserModel>>() {}.getType());
			if (list != null)
				return list;
		} catch (Exception e) {
		}
		return new ArrayList<UserModel>();
	}

	@Override
	public void onRefresh() {
		new loadAsyncTask(1).execute();
	}

	@Override
	public void onLoad() {
		// The page after the last merged one. The swipe layout's mLoading gate blocks a second
		// onLoad until onPostExecute clears it.
		new loadAsyncTask(page + 1).execute();
	}

	@Override
	public void OnItemClick(View v) {
		// The adapter tags each clickable view with its row index. A tag that is not a number
		// throws here.
		UserModel model = mList.get(Integer.parseInt(v.getTag().toString()));
		// Counted before the dialog, so cancelling the call still records the view.
		new clickAsyncTask(model.getMRId()).execute();
		call(mContext, model.getOwnerName(), model.getTel());
	}

	/**
	 * 问一句后拨打 tel。BookRecord 也用它。
	 */
	static void call(final Context context, String name, final String tel) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage("拨打" + name + "的电话" + tel + "？");
		builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL dials at once without the dialer screen and needs the CALL_PHONE
				// permission.
				context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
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
			map.put("workType", "");
			map.put("cityName", "");
			map.put("page", p);
			map.put("pageSize", PAGE_SIZE);
			return getList(map, "PE_getMRListAll");
		}

		@Override
		protected void onPostExecute(List<UserModel> result) {
			super.onPostExecute(result);
			// Page 1 replaces the list, so a refresh drops rows loaded earlier.
			if (p == 1)
				mList.clear();
			page = p;
			mList.addAll(result);
			mAdapter.notifyDataSetChanged();
			// A full page of 16 rows may have a successor. A 9-row page or an empty failed fetch
			// stops load-more until a refresh recomputes this.
			mSwipeLayout.setCanLoad(result.size() >= PAGE_SIZE);
			// The empty state shows only when nothing at all is loaded.
			tvNoData.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
			mSwipeLayout.setRefreshing(false);
			// Must run on every response, or the layout's mLoading stays set and load-more never
			// fires again.
			mSwipeLayout.setLoading(false);
		}
	}

	/**
	 * 记一次查看（type 2 为维修需求）
	 */
	class clickAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		Map<String, Object> map = new HashMap<String, Object>();

		public clickAsyncTask(int mrId) {
			map.put("type", 2);
			map.put("mrId", mrId);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Fire and forget: the answer is not read.
			HostService.CommonMethod(map, "PE_clickCountAdd");
			return true;
		}
	}
}
