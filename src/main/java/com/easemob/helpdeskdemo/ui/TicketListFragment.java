/*
 * Lists the user's support tickets in pages of 16. loadAsyncTask resets page to 1 and replaces
 * both list and adapter. MyAsyncTask fetches the next page and appends it, turning load-more off
 * when a page comes back short or empty. Both tasks go through getTickets, which yields an empty
 * list on any parse failure. Tapping a row's details calls getTicketMessage, which finds the
 * ticket by id and runs commentAsyncTask to show its content and replies in a dialog.
 */
package com.easemob.helpdeskdemo.ui;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.domain.CommentEntity;
import com.easemob.helpdeskdemo.domain.TicketEntity;
import com.easemob.helpdeskdemo.ui.adapter.ShowLeaverMessageListAdapter;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的留言（工单）列表，下拉刷新、上拉加载更多，点“查看详情”显示留言内容和客服回复
 */
public class TicketListFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener,
		ShowLeaverMessageListAdapter.OnItemClickListeners {
	private SwipeRefreshLayout mSwipeLayout;
	private ListView listView;
	private RelativeLayout rlNoData;
	private ShowLeaverMessageListAdapter mAdapter;
	private List<TicketEntity> list = new ArrayList<TicketEntity>();
	/**
	 * Set to 0 on resume when no user is logged in; the requests are still sent with that value.
	 */
	private int userProxyId;
	/**
	 * Number of the last page loaded, starting at 1; both load tasks read and change it.
	 */
	private int page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ticket_list, container, false);
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		listView = (ListView) view.findViewById(R.id.listView);
		rlNoData = (RelativeLayout) view.findViewById(R.id.rlNoData);
		// BOTH turns on pull-down refresh, handled by onRefresh, and pull-up loading, handled by
		// onLoad.
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg,
				R.color.theme_bg, R.color.theme_bg);
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从留言界面回来时重新加载
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer
				.parseInt(DemoApplication.getInstance().getUserName()) : 0;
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

	@Override
	public void getTicketMessage(String TicketId) {
		for (TicketEntity ticket : list) {
			// Only the first ticket with a matching id is used.
			if (ticket.getId().equals(TicketId)) {
				new commentAsyncTask(ticket).execute();
				break;
			}
		}
	}

	private List<TicketEntity> getTickets(int page) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", userProxyId);
		map.put("page", page);
		// Must match the 16 used by the load tasks to decide whether more pages may exist.
		map.put("pageSize", 16);
		String res = HostService.CommonMethodResult(map, "helpdesk_getTicketList");
		try {
			// A null, empty or malformed response all end in an empty list, so callers never get
			// null.
			List<TicketEntity> tickets = new Gson().fromJson(res, new TypeToken<List<TicketEntity>>() {
			}.getType());
			if (tickets != null) {
				return tickets;
			}
		} catch (RuntimeException e) {
		}
		return new ArrayList<TicketEntity>();
	}

	private class loadAsyncTask extends AsyncTask<Void, Void, List<TicketEntity>> {

		@Override
		protected List<TicketEntity> doInBackground(Void... params) {
			page = 1;
			return getTickets(page);
		}

		@Override
		protected void onPostExecute(List<TicketEntity> result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the request ran; in that case the result
			// is dropped.
			if (getActivity() == null) {
				return;
			}
			list = result;
			if (list.size() > 0) {
				rlNoData.setVisibility(View.GONE);
				mSwipeLayout.setVisibility(View.VISIBLE);
				// A full first page allows loading more and a short one does not; e.g. 16 results
				// enable load-more, 9 do not.
				mSwipeLayout.setCanLoad(list.size() >= 16);
				// A new adapter is built on every reload because list now refers to a different
				// object.
				mAdapter = new ShowLeaverMessageListAdapter(list, getActivity(), TicketListFragment.this);
				listView.setAdapter(mAdapter);
			} else {
				// With no tickets the empty view is shown and the list area is hidden.
				rlNoData.setVisibility(View.VISIBLE);
				mSwipeLayout.setVisibility(View.GONE);
			}
			mSwipeLayout.setRefreshing(false);
		}
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, List<TicketEntity>> {

		@Override
		protected List<TicketEntity> doInBackground(Void... params) {
			// page is advanced before the request, so an empty result has to step it back.
			page++;
			return getTickets(page);
		}

		@Override
		protected void onPostExecute(List<TicketEntity> _list) {
			super.onPostExecute(_list);
			if (_list.size() > 0) {
				list.addAll(_list);
				// list is the same object the adapter holds, so appending and then notifying is
				// enough.
				mAdapter.notifyDataSetChanged();
				// A short page, e.g. 5 of 16, is taken as the last one; a full page leaves
				// load-more on.
				if (_list.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				}
			} else {
				// Undoes the increment so that page again names the last page that returned data.
				page--;
				mSwipeLayout.setCanLoad(false);
			}
			mSwipeLayout.setLoading(false);
		}
	}

	/**
	 * 取一条留言的回复，和留言内容一起显示
	 */
	private class commentAsyncTask extends AsyncTask<Void, Void, List<CommentEntity>> {
		private TicketEntity ticket;

		public commentAsyncTask(TicketEntity ticket) {
			this.ticket = ticket;
		}

		@Override
		protected List<CommentEntity> doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userProxyId", userProxyId);
			map.put("ticketId", ticket.getId());
			String res = HostService.CommonMethodResult(map, "helpdesk_getTicketComments");
			try {
				List<CommentEntity> comments = new Gson().fromJson(res, new TypeToken<List<CommentEntity>>() {
				}.getType());
				if (comments != null) {
					return comments;
				}
			} catch (RuntimeException e) {
			}
			return new ArrayList<CommentEntity>();
		}

		@Override
		protected void onPostExecute(List<CommentEntity> comments) {
			super.onPostExecute(comments);
			if (getActivity() == null) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			// The dialog text is the ticket's time and content, a blank line, then each reply as
			// author, time and content, or 暂无回复 when there are none; the final trim drops the
			// trailing blank lines.
			sb.append(ticket.getCreatedAt()).append("\n").append(ticket.getContent()).append("\n\n");
			if (comments.size() == 0) {
				sb.append("暂无回复");
			}
			for (CommentEntity comment : comments) {
				sb.append(comment.getCreator().getName()).append("  ").append(comment.getCreatedAt())
						.append("\n").append(comment.getContent()).append("\n\n");
			}
			new AlertDialog.Builder(getActivity()).setTitle("留言详情")
					.setMessage(sb.toString().trim()).setPositiveButton("确定", null).show();
		}
	}
}
