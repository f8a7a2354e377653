/*
 * Lists one factory's products in a grid with pull-down refresh, load-more paging and a category
 * filter popup. loadAsyncTask resets to page 1 and replaces both mListAll and the grid adapter.
 * MyAsyncTask fetches the next page and appends it to the same list. kindsAsyncTask flattens each
 * category's sub types into kinds and turns on the filter button only when categories arrive.
 * Choosing a sub type in the popup sets seriesId, typeId and subTypeId, which every product query
 * sends, and then reloads from page 1.
 */
package com.garvaza.pindai.index;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.KindsAdapter;
import com.garvaza.cruise.adapter.ProductListAdapter;
import com.garvaza.cruise.model.ProductListModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyGridView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductMore extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener{
	/**
	 * seriesId, typeId and subTypeId start at 0 and go into every product query; only a pick in
	 * the filter popup changes them.
	 */
	private int factoryId,seriesId,typeId,subTypeId,userProxyId;
	private ImageView btnBack,btnScreen;
	private Bundle bundle;
	private MyGridView GridView;
	private ProductListAdapter mAdapter;
	private List<ProductListModel> mListAll;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Number of the last page loaded: loadAsyncTask resets it to 1, and MyAsyncTask advances it,
	 * stepping it back when a page comes back empty.
	 */
	private int page=1;
	private List<SampleModel> categoryData;
	/**
	 * One entry per sub type, filled on a background thread by kindsAsyncTask; the popup's item
	 * tags are positions in this list.
	 */
	private List<ProductListModel> kinds=new ArrayList<ProductListModel>();
	private KindsAdapter kindsAdapter;
	private PopupWindow mPopWin;
	private ViewGroup mypopview;
	private ListView rootList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_more);
		findViewById();
		initView();
	}
	private void findViewById(){
		btnBack=(ImageView)findViewById(R.id.btnBack);
		btnScreen=(ImageView)findViewById(R.id.btnScreen);
		GridView=(MyGridView)findViewById(R.id.GridView);
		mSwipeLayout=(SwipeRefreshLayout)findViewById(R.id.swipe_container);
	}
	private void initView(){
		// The user name is parsed as an integer id, and 0 is sent when no user name is set.
		userProxyId=DemoApplication.getInstance().getUserName()!=null?Integer.parseInt(DemoApplication.getInstance().getUserName()):0;
		
		bundle=getIntent().getExtras();
		// The launching intent must carry extras; otherwise bundle is null and this call throws.
		factoryId=bundle.getInt("factoryId");
		mypopview=(ViewGroup)getLayoutInflater().inflate(R.layout.popup_category, null);
		rootList=(ListView)mypopview.findViewById(R.id.rootcategory);
		// Full screen width and focusable; the outside-touchable flag plus a background drawable
		// let a tap outside the popup dismiss it.
		mPopWin=new PopupWindow(mypopview,getResources().getDisplayMetrics().widthPixels,ViewGroup.LayoutParams.MATCH_PARENT,true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.update();
		
		
		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg, R.color.theme_bg, R.color.theme_bg);
		// BOTH enables pull-down refresh, which calls onRefresh, and bottom loading, which calls
		// onLoad.
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this); 
		// Products and categories load at the same time; the filter button does nothing until
		// kindsAsyncTask's onPostExecute attaches the listener.
		new loadAsyncTask().execute();
		new kindsAsyncTask().execute();
		
		
	}
	@Override
	public void onRefresh() {
		new loadAsyncTask().execute();
	}
	@Override
	public void onLoad() {
		new MyAsyncTask().execute();
	}
	class kindsAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		
		public kindsAsyncTask() {
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			categoryData=HostService.GetProductTypeByfid(factoryId, "");
			if(categoryData!=null){
				for(int i=0;i<categoryData.size();i++){
					try {
						// each type carries its sub types as a JSON array
						JSONArray object = new JSONArray(categoryData.get(i).getParm2());	
						for(int j=0;j<object.length();j++){
							ProductListModel pproductListModel=new ProductListModel();
							// Each entry copies its parent type's series id, id and name next to
							// one sub type, so a type with two sub types adds two entries.
							pproductListModel.setSeriesId(categoryData.get(i).getParmInt1());
							pproductListModel.setTypeId(categoryData.get(i).getID());
							pproductListModel.setTypeName(categoryData.get(i).getParm1());
							pproductListModel.setSubTypeId(object.getJSONObject(j).getInt("SubTypeId"));
							pproductListModel.setSubTypeName(object.getJSONObject(j).getString("SubTypeName"));
							kinds.add(pproductListModel);
						}
					} catch (JSONException e) {
					}
						
				}
			}
			
			return true;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			// The filter opens only when categories came back, so the popup is never shown over a
			// missing list.
			if(categoryData!=null&&categoryData.size()>0){
				btnScreen.setOnClickListener(listener);
			}
		}
	}
	
	public class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Starting again from page 1 lets both refresh and a filter change discard earlier
			// paging.
			page=1;
			mListAll = HostService.GetProductByFids("",factoryId+"",seriesId,typeId,subTypeId,userProxyId,page,0);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(mListAll!=null){
				mSwipeLayout.setVisibility(View.VISIBLE);
				// A page shorter than 16 counts as the last one: 10 items turns off load-more, and
				// 16 keeps it on.
				if (mListAll.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				// A new adapter over the new list replaces the old one, so pages appended earlier
				// are dropped.
				mAdapter=new ProductListAdapter(mContext, mListAll);
		        GridView.setAdapter(mAdapter);
		        GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// arg2 indexes mListAll, which the adapter shows, so the detail screen
						// gets that product's id and type.
						if(arg3>-1){
							Bundle bundle=new Bundle();	
							bundle.putInt("factoryId",factoryId);
							bundle.putInt("productId", mListAll.get(arg2).getProductId());
							bundle.putString("Type", mListAll.get(arg2).getType());
							Intent intent=new Intent();
							intent.setClass(mContext, ProductDetail.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			}else{
				// A null result hides the whole list area instead of showing an empty grid.
				mSwipeLayout.setVisibility(View.GONE);
			}
			
			mSwipeLayout.setRefreshing(false);
			// The back button only starts working once the first product load has finished.
			btnBack.setOnClickListener(listener);
		}
	}
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<ProductListModel> _list=new ArrayList<ProductListModel>();
		public MyAsyncTask() {}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The page is advanced before the request; onPostExecute steps it back on an empty
			// result, so the next load asks for the same page again.
			page=page+1;
			_list = HostService.GetProductByFids("",factoryId+"",seriesId,typeId,subTypeId,userProxyId,page,0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (_list.size() > 0) {
				// Appends to the list the adapter already shows, on the UI thread.
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				// A short page that still has items is appended, and it also ends paging.
				if (_list.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				}
			}else{
				page=page-1;
				mSwipeLayout.setCanLoad(false);
			}
			// The loading indicator is cleared in both branches.
			mSwipeLayout.setLoading(false);
		}
	}
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnScreen:
				if(!mPopWin.isShowing()){
					// The adapter is rebuilt each time the popup opens, over the same kinds list.
					kindsAdapter=new KindsAdapter(mContext, kinds,new KindsAdapter.OnItemClickClass(){
						@Override
						public void OnItemClick(View v) {						
							// The tag holds the clicked row's position in kinds.
							int position=(Integer) v.getTag();
							seriesId=kinds.get(position).getSeriesId();
							typeId=kinds.get(position).getTypeId();
							subTypeId=kinds.get(position).getSubTypeId();
							mPopWin.dismiss();
							new loadAsyncTask().execute();
							}});
					rootList.setAdapter(kindsAdapter);
					mPopWin.showAsDropDown(btnScreen,0,1);
				}
				break;
			}
		}
	};
}
