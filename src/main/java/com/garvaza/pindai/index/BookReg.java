/*
 * Lists entries fetched for userProxyId page by page in a swipe layout that supports
 * pull-to-refresh and load-more, and lets each entry be marked through PE_setCompleated or
 * deleted. loadAsyncTask resets to page 1 and rebuilds the adapter, while MyAsyncTask fetches the
 * next page and appends it; both share the page counter and mList. Item actions store the entry's
 * id in clickId and confirm through a dialog before running postAsyncTask or deleteAsyncTask. A
 * successful action reloads from page 1. init runs from onCreate and again from every onResume, so
 * returning from BookPublish refetches the list.
 */
package com.garvaza.pindai.index;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.WorkerAdapter;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookReg extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private ImageButton btnBack;
	private Button btnPublish;
	private MyListView listView;
	private WorkerAdapter mAdapter;
	/**
	 * city falls back to the same default in init when DemoApplication.DoingCity is null, and the
	 * other filters start empty.
	 */
	private String city = "上海市", workType = "", provinceName = "", districtName = "";
	/**
	 * clickId holds the id of the entry last chosen by a click or long press. It is read by
	 * postAsyncTask or deleteAsyncTask when they run.
	 */
	private int userProxyId, clickId;
	/**
	 * The last page requested. It is set to 1 by loadAsyncTask, incremented by MyAsyncTask, and
	 * stepped back when that page comes back empty.
	 */
	private int page;
	/**
	 * The rows shown by mAdapter. Each first-page load replaces it, and each load-more extends it.
	 */
	private List<UserModel> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_reg);
		findView();
		init();
	}

	private void findView() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnPublish = (Button) findViewById(R.id.btnPublish);
		listView = (MyListView) findViewById(R.id.listView);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}

	private void init() {
		// 0 is used when no user name is stored, and a non-numeric name makes parseInt throw.
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer.parseInt(DemoApplication.getInstance().getUserName()) : 0;
		city = DemoApplication.DoingCity == null ? "上海市" : DemoApplication.DoingCity;
		
		btnBack.setOnClickListener(listener);
		btnPublish.setOnClickListener(listener);
		
		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg, R.color.theme_bg, R.color.theme_bg);
        // BOTH pairs with the two listeners set below: pulling triggers onRefresh, and loading
        // more triggers onLoad.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        mSwipeLayout.setLoadNoFull(true);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        
        // Starts a first-page fetch each time init runs.
        new loadAsyncTask().execute();
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		// One Intent is reused across clicks, and its target class is set again before each start.
		Intent intent = new Intent();
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnPublish:
				intent.setClass(mContext, BookPublish.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * Scales dp by display density and adds 0.5 before truncating, so 3 dp at density 1.5 gives
	 * 4.5 + 0.5 = 5.
	 */
	public static int dip2px(Context context, int dipValue) {
		float fScale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * fScale + 0.5f);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        //调用init重新拉取数据
        init();
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 1.
		new loadAsyncTask().execute();
	}

	@Override
	public void onLoad() {
		// Load-more fetches the page after the current one.
		new MyAsyncTask().execute();
	}
	
	//异步获取，首次加载数据
	class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		public loadAsyncTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
		    // page and mList are written here on the background thread and read on the UI thread
		    // in onPostExecute.
		    page = 1;
	    	mList = new ArrayList<UserModel>();
	    	// The four empty strings and the trailing 0 are passed unchanged in both fetches in
	    	// this class.
	    	mList = HostService.GetMRList(userProxyId, "", "", "", "", page, 0);
	    	
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(mList.size()>0){
				mSwipeLayout.setVisibility(View.VISIBLE);
		        // 16 rows is taken as a full page. With 16 rows load-more is enabled, and with 15
		        // or fewer it is disabled.
		        if(mList.size()<16){
		        	mSwipeLayout.setCanLoad(false);
		        } else {
		        	mSwipeLayout.setCanLoad(true);
		        }
		        
		    	// A new adapter bound to the new mList replaces the old one on each first-page
		    	// load. The 3 is passed to WorkerAdapter as given.
		    	mAdapter = new WorkerAdapter(mContext, mList, new WorkerAdapter.OnItemClickClass() {
					@Override
					public void OnItemClick(View v) {
						// The clicked view's tag holds its row index as text. Only rows whose
						// state is 0 open the confirmation, and other states ignore the click.
						if(mList.get(Integer.parseInt(v.getTag().toString())).getState() == 0){
							clickId = mList.get(Integer.parseInt(v.getTag().toString())).getMRId();
							
							CustomDialog.Builder builder = new CustomDialog.Builder(BookReg.this);
							builder.setMessage(Html.fromHtml("确定下线？").toString());
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Sends clickId as it stands when the button is pressed.
									new postAsyncTask().execute();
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
					}
				}, 3);
		    	
		    	listView.setAdapter(mAdapter);
		    	
		    	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The long press uses the adapter position directly, rather than the view
						// tag used by the item callback.
						clickId = mList.get(position).getMRId();
						
						CustomDialog.Builder builder = new CustomDialog.Builder(BookReg.this);
						builder.setMessage(Html.fromHtml("删除当前需求？").toString());
						builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new deleteAsyncTask().execute();
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						builder.create().show();
						
						// Returning false reports the long press as not consumed.
						return false;
					}
				});
			}else{
				// When the first page is empty, the whole swipe layout is hidden.
				mSwipeLayout.setVisibility(View.GONE);
			}
			
			// Ends the refresh indicator whether or not rows came back.
			mSwipeLayout.setRefreshing(false);
		}
	}
	
	//异步获取，加载更多
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<UserModel> _list = new ArrayList<UserModel>();
		public MyAsyncTask() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			_list = new ArrayList<UserModel>();
			// Incremented before the fetch, so after a first load at page 1 this requests page 2.
			page++;
	    	_list = HostService.GetMRList(userProxyId, "", "", "", "", page, 0);
	    	
	        return null;
	    }
	
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// If page 2 returns 5 rows, they are appended and load-more is turned off. If it
			// returns none, page drops back to 1 and load-more is turned off.
			if(_list.size()>0){
				// New rows are appended to the same list the adapter shows, on the UI thread.
				mList.addAll(_list);
				mAdapter.notifyDataSetChanged();
	            if(_list.size()<16){
	            	mSwipeLayout.setCanLoad(false);
	            }
			} else {
				page--;
				mSwipeLayout.setCanLoad(false);
			}
	        // Clears the loading indicator in every case.
	        mSwipeLayout.setLoading(false);
		}
	}
	
	/**
	 * Sends clickId to PE_setCompleated. On success the acknowledgement button reloads the list
	 * from page 1, and on failure the service error is shown.
	 */
	class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel common;
		public postAsyncTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mrId", clickId);
			common = HostService.CommonMethod(map, "PE_setCompleated");
	    	
			// Always returns true, and the outcome is read from common.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(BookReg.this);
				builder.setMessage(Html.fromHtml("您已成功下线！").toString());
				
				builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new loadAsyncTask().execute();
						dialog.dismiss();
					}
				});
	
				builder.create().show();
			} else {
            	Show(common.Error());
			}
		}
	}
	
	/**
	 * Deletes the entry in clickId and, when the service reports success, reloads from page 1
	 * without showing a dialog.
	 */
	public class deleteAsyncTask extends AsyncTask<Void, Void, Boolean>{
		CommonModel common;
        public deleteAsyncTask() {
        	
        }
 
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
  
        @Override
        protected Boolean doInBackground(Void... arg0) {
        	Map<String, Object> map = new HashMap<String, Object>();
        	map.put("mrId", clickId);
        	common = HostService.CommonMethod(map, "PE_deleteMR");
	    	
	        return true;
        }
  
        @Override
        protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				new loadAsyncTask().execute();
			} else {
            	Show(common.Error());
			}
        }
	}
}
