/*
 * Shows an Android screen that lists proxy applications for the user whose userProxyId comes in
 * the launch extras, filtered by a status tab, and lets the user accept or reject each entry.
 * loadAsyncTask fetches page 1 for the current status and replaces the list and adapter.
 * MyAsyncTask appends the next page when the swipe layout asks to load more. postAsyncTask sends
 * the decision and then reruns loadAsyncTask. The tasks share the activity fields page, status,
 * mListAll, mAdapter, userRequestId and isPass, so a load-more only works after a first load has
 * created mListAll and mAdapter.
 */
package com.garvaza.pindai.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.RequestListAdapter;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonAuditRequest extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {

	private ImageButton btnBack;
	private RelativeLayout rlNoData;
	private TextView tvAll, tvPending, tvAccept, tvRefuse;
	private List<SampleModel> mListAll;
	private RequestListAdapter mAdapter;
	private SwipeRefreshLayout mSwipeLayout;
	private MyListView ListView;
	private View lineAll, linePending, lineAccept, lineRefuse;
	private Intent intent = new Intent();
	private Bundle bundle = new Bundle();
	/**
	 * page is the last page fetched, reset to 1 by each full load; status is the filter sent to
	 * HostService.GetProxyApply, starting at 3, the value the All tab sets.
	 */
	private int page, status = 3;
	/**
	 * postion, userRequestId and isPass hold the row picked in the dialog and the decision, handed
	 * to postAsyncTask through these fields rather than as task arguments.
	 */
	private int userProxyId, userRequestId, isPass, postion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_audit_request);
		findViewById();
		initView();
	}

	private void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		rlNoData = (RelativeLayout) findViewById(R.id.rlNoData);
		lineAll = findViewById(R.id.lineAll);
		linePending = findViewById(R.id.linePending);
		lineAccept = findViewById(R.id.lineAccept);
		lineRefuse = findViewById(R.id.lineRefuse);
		tvAll = (TextView) findViewById(R.id.tvAll);
		tvPending = (TextView) findViewById(R.id.tvPending);
		tvAccept = (TextView) findViewById(R.id.tvAccept);
		tvRefuse = (TextView) findViewById(R.id.tvRefuse);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		ListView = (MyListView) findViewById(R.id.ListView);
	}

	private void initView() {
		// The launching intent must carry extras with userProxyId, because getExtras() returns
		// null when there are none and the next line would then throw.
		bundle = getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");

		btnBack.setOnClickListener(listener);
		tvAll.setSelected(true);
		tvAll.setOnClickListener(listener);
		tvPending.setOnClickListener(listener);
		tvAccept.setOnClickListener(listener);
		tvRefuse.setOnClickListener(listener);

		// 设置下拉刷新的按钮的颜色
		mSwipeLayout.setColor(R.color.theme_bg,R.color.theme_bg,R.color.theme_bg,R.color.theme_bg);
		// 设置上拉加载和下拉刷新
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);

		// 监听刷新和加载事件
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);

		// The first fetch runs with status 3, matching the All tab that was just selected.
		new loadAsyncTask().execute();
	}

	/**
	 * Full reload: in the background it fetches page 1 for the current status, then on the UI
	 * thread it replaces mListAll, builds a new adapter with click handlers and toggles between
	 * the list and the empty view.
	 */
	public class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {
		List<SampleModel> list;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Resetting page here makes a later load-more continue from page 2 under the new
			// status.
			page = 1;
			list = HostService.GetProxyApply(userProxyId, status, page, 0);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mListAll = list;
			if (mListAll.size() > 0) {
				rlNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				// A first page of fewer than 16 rows is taken as the whole result, so load-more is
				// turned off. For example, 10 rows disable it and 16 rows enable it.
				if (mListAll.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				mAdapter = new RequestListAdapter(mContext, mListAll, status,
						new RequestListAdapter.OnItemClickClass() {

							@Override
							public void OnItemClick(View v) {
								// The adapter puts the row index in the clicked view's tag, and
								// the dialog buttons later use it to look up the entry in
								// mListAll.
								postion = (Integer) v.getTag();
								CustomDialog.Builder builder = new CustomDialog.Builder(
										PersonAuditRequest.this);
								builder.setMessage(Html.fromHtml(
										"对该请求进行审核").toString());
								// 设置正面的按钮
								builder.setPositiveButton(
										"接受",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The ID is read when the button is pressed, so it
												// comes from whatever mListAll holds at that moment.
												userRequestId = mListAll.get(
														postion).getID();
												isPass = 0;
												new postAsyncTask().execute();

												dialog.dismiss();
											}
										});
								// 设置反面的按钮
								builder.setNegativeButton(
										"拒绝",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												userRequestId = mListAll.get(
														postion).getID();
												// The negative button sends isPass 1, and the
												// positive button sends 0.
												isPass = 1;
												new postAsyncTask().execute();

												dialog.dismiss();

											}
										});
								// 创建对话框
								builder.create().show();
							}
						});
				ListView.setAdapter(mAdapter);
			} else {
				rlNoData.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.GONE);
			}
			// Stops the pull-to-refresh spinner whether or not rows came back.
			mSwipeLayout.setRefreshing(false);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab sets its status code (All 3, Pending 0, Accept 1, Refuse 2) and shows only
			// its own underline and selected state.
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.tvAll:
				status = 3;
				tvAll.setSelected(true);
				tvPending.setSelected(false);
				tvAccept.setSelected(false);
				tvRefuse.setSelected(false);
				lineAll.setVisibility(View.VISIBLE);
				linePending.setVisibility(View.INVISIBLE);
				lineAccept.setVisibility(View.INVISIBLE);
				lineRefuse.setVisibility(View.INVISIBLE);
				break;
			case R.id.tvPending:
				status = 0;
				tvPending.setSelected(true);
				tvAccept.setSelected(false);
				tvRefuse.setSelected(false);
				tvAll.setSelected(false);
				lineAll.setVisibility(View.INVISIBLE);
				linePending.setVisibility(View.VISIBLE);
				lineAccept.setVisibility(View.INVISIBLE);
				lineRefuse.setVisibility(View.INVISIBLE);
				break;
			case R.id.tvAccept:
				status = 1;
				tvPending.setSelected(false);
				tvAccept.setSelected(true);
				tvRefuse.setSelected(false);
				tvAll.setSelected(false);
				lineAll.setVisibility(View.INVISIBLE);
				linePending.setVisibility(View.INVISIBLE);
				lineAccept.setVisibility(View.VISIBLE);
				lineRefuse.setVisibility(View.INVISIBLE);
				break;
			case R.id.tvRefuse:
				status = 2;
				tvPending.setSelected(false);
				tvAccept.setSelected(false);
				tvRefuse.setSelected(true);
				tvAll.setSelected(false);
				lineAll.setVisibility(View.INVISIBLE);
				linePending.setVisibility(View.INVISIBLE);
				lineAccept.setVisibility(View.INVISIBLE);
				lineRefuse.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// Runs after the switch for every click, so changing tabs reloads from page 1 with the
			// new status.
			new loadAsyncTask().execute();
		}
	};

	@Override
	public void onRefresh() {
		// A pull-down refresh is the same full reload as a tab change.
		new loadAsyncTask().execute();
	}

	/**
	 * Load-more: page is bumped before the fetch and rolled back if nothing comes back. For
	 * example, page 1 becomes 2, an empty result sets it back to 1, and further loading is
	 * switched off.
	 */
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
			// 页面自动加1
			page++;
			_list = HostService.GetProxyApply(userProxyId, status, page, 0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (_list.size() > 0) {
				// New rows go into the same list object the adapter holds, so notifyDataSetChanged
				// is enough to show them.
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();

				if (_list.size() < 16) {// 如果小于 16 的话显示没有了更多的数据了
					mSwipeLayout.setCanLoad(false);
				}
			} else {// 如果返回的数据为空的话 将页面减1
				page--;
				mSwipeLayout.setCanLoad(false);
			}
			// Clears the loading indicator in both branches.
			mSwipeLayout.setLoading(false);
		}
	}

	@Override
	public void onLoad() {
		// Called by the swipe layout when the user pulls up for more rows, and only while
		// setCanLoad(true) is in effect.
		new MyAsyncTask().execute();
	}

	/**
	 * Sends the accept or reject choice through HostService.CommonMethod with the action name
	 * "CRM_ProxyPass", then shows the result message.
	 */
	public class postAsyncTask extends AsyncTask<Void, Void, Boolean> {
		CommonModel model = new CommonModel();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The request's own ID (userRequestId) is sent under the key userProxyId, not the
			// userProxyId field of this activity.
			map.put("userProxyId", userRequestId);
			map.put("isPass", isPass);
			model = HostService.CommonMethod(map, "CRM_ProxyPass", "");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (model.Success()) {
				Show("审核成功！");
				// On success the list is reloaded from page 1 so the changed entry shows under the
				// current filter.
				new loadAsyncTask().execute();
			} else
				Show(model.Error());
		}
	}

}
