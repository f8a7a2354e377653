/*
 * Shows the signed-in user's collected products in a grid and collected factories in a list, each
 * fetched from HostService by an AsyncTask keyed on the userProxyId passed in the intent extras.
 * The two tabs swap which view is visible and refetch its data, and item taps open ProductDetail
 * or FactoryIndex. The edit label toggles the visible adapter between modes 1 and 0 and, while in
 * mode 1, detaches item and tab taps. The adapters call back into getProductId or id, which
 * confirm with a dialog, remember the chosen item, post a removal request and start a reload.
 */
package com.garvaza.pindai.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.FactoryListAdapter;
import com.garvaza.cruise.adapter.ProductCollectAdapter;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.FactoryListModel;
import com.garvaza.cruise.model.ProductCollectModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.MyGridView;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.FactoryIndex;
import com.garvaza.pindai.index.ProductDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing both adapter callbacks lets each adapter report which row's remove control was
 * pressed straight back to this activity.
 */
public class PersonCollect extends BaseActivity implements FactoryListAdapter.getIsDelete,ProductCollectAdapter.deleteProduct {
	private ImageButton btnBack;
	private MyListView ListView;
	private LinearLayout tvNoData;
	private TextView tvEdit, tvCollectProduct, tvCollectFactory;
	private View lineCollectProduct, lineCollectFactory;
	private MyGridView GridView;
	private Bundle bundle = new Bundle();
	private List<FactoryListModel> mList = new ArrayList<FactoryListModel>();
	/**
	 * userProxyId comes from the extras and feeds every request; productId and factoryId hold the
	 * item picked for removal until the matching removal task reads them in doInBackground.
	 */
	private int userProxyId,productId,factoryId;
	private FactoryListAdapter mAdapter;
	/**
	 * Stays null until the first product load finishes; the edit toggle checks
	 * productCollectAdapter for null rather than this list.
	 */
	private List<ProductCollectModel> productList;
	private ProductCollectAdapter productCollectAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_collect);
		// Must run before initView, which attaches listeners to the views assigned here; it also
		// reads the extras and starts the first product fetch.
		findViewById();
		initView();
	}

	private void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		ListView = (MyListView) findViewById(R.id.ListView);
		tvNoData = (LinearLayout) findViewById(R.id.tvNoData);
		tvEdit = (TextView) findViewById(R.id.tvEdit);
		tvCollectProduct = (TextView) findViewById(R.id.tvCollectProduct);
		tvCollectFactory = (TextView) findViewById(R.id.tvCollectFactory);
		lineCollectProduct = findViewById(R.id.lineCollectProduct);
		lineCollectFactory = findViewById(R.id.lineCollectFactory);
		GridView = (MyGridView) findViewById(R.id.GridView);
		// Replaces the empty Bundle the field started with; the caller is expected to supply
		// "userProxyId", and Bundle.getInt yields 0 when the key is absent.
		bundle=getIntent().getExtras();
		userProxyId=bundle.getInt("userProxyId");
		new loadProductAsyncTask().execute();
	}

	private void initView() {
		tvEdit.setText("编辑");
		btnBack.setOnClickListener(listener);
		tvEdit.setOnClickListener(listener);
		tvCollectProduct.setOnClickListener(listener);
		tvCollectFactory.setOnClickListener(listener);
	}
	@Override
		protected void onResume() {
			super.onResume();
			// Runs on every return to the foreground, including the first start just after
			// onCreate, so the label reads "编辑" again and both tab listeners are reattached.
			initView();
		}
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.tvEdit:
				// The label text is the only record of edit state, so this string comparison
				// decides which way the toggle goes.
				if("编辑".equals(tvEdit.getText().toString())){
					tvEdit.setText("取消");
					if (ListView.getVisibility() == View.VISIBLE) {
						if(mAdapter!=null){
							mAdapter.setRefresh(mList, 1,PersonCollect.this);
							// Removing the item listener stops a tap in mode 1 from opening the
							// detail screen instead of acting on the row.
							ListView.setOnItemClickListener(null);
						}
					}else if(GridView.getVisibility() == View.VISIBLE){
						if(productCollectAdapter!=null){
							productCollectAdapter.setRefresh(productList,PersonCollect.this,1);
							GridView.setOnItemClickListener(null);
						}
					}
					// Tab taps are disabled while editing, so the hidden view cannot be brought up
					// with the visible adapter still in mode 1.
					tvCollectFactory.setOnClickListener(null);
					tvCollectProduct.setOnClickListener(null);
				}else{
					tvEdit.setText("编辑");
					if (ListView.getVisibility() == View.VISIBLE) {
						if(mAdapter!=null){
							mAdapter.setRefresh(mList, 0, PersonCollect.this);
							// Leaving edit mode restores the row-tap listener that was cleared
							// when editing began.
							listViewOnItemClick();
						}
					}else if(GridView.getVisibility()== View.VISIBLE){
						if(productCollectAdapter!=null){
							productCollectAdapter.setRefresh(productList, PersonCollect.this,0);
							grideViewOnItemClick();
						}
					}
					tvCollectFactory.setOnClickListener(listener);
					tvCollectProduct.setOnClickListener(listener);
				}
				break;
			case R.id.tvCollectProduct:
				// Selecting a tab colours its label #1ab7c1 and the other #a1a1a1, shows only its
				// underline and swaps the grid and list between VISIBLE and GONE.
				tvCollectProduct.setTextColor(Color.parseColor("#1ab7c1"));
				tvCollectFactory.setTextColor(Color.parseColor("#a1a1a1"));
				lineCollectProduct.setVisibility(View.VISIBLE);
				lineCollectFactory.setVisibility(View.INVISIBLE);
				GridView.setVisibility(View.VISIBLE);
				ListView.setVisibility(View.GONE);
				// Every switch to a tab refetches its data instead of reusing the previous result.
				new loadProductAsyncTask().execute();
				break;
			case R.id.tvCollectFactory:
				tvCollectProduct.setTextColor(Color.parseColor("#a1a1a1"));
				tvCollectFactory.setTextColor(Color.parseColor("#1ab7c1"));
				lineCollectProduct.setVisibility(View.INVISIBLE);
				lineCollectFactory.setVisibility(View.VISIBLE);
				GridView.setVisibility(View.GONE);
				ListView.setVisibility(View.VISIBLE);
				new loadFactoryAsyncTask().execute();
				break;
			}
		}
	};

	/**
	 * The fetch fills the task's own list off the UI thread. productList, which the grid taps read,
	 * and the views are set only in onPostExecute.
	 */
	class loadProductAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		List<ProductCollectModel> list;

		@Override
		protected Boolean doInBackground(Void... params) {
			list= HostService.GetMyProductCollect(userProxyId);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			productList=list;
			// On an empty result the grid's adapter is removed but the grid itself stays visible,
			// with the no-data panel shown over it.
			if(productList.size()>0){
				tvNoData.setVisibility(View.GONE);
				// A fresh adapter is built on each load, which drops any edit mode the previous
				// adapter was in.
				productCollectAdapter=new ProductCollectAdapter(PersonCollect.this, productList);
				GridView.setAdapter(productCollectAdapter);
				grideViewOnItemClick();
			}else{
				GridView.setAdapter(null);
				tvNoData.setVisibility(View.VISIBLE);
			}
		}

	}
	@Override
	public void getProductId(int productId) {
		// Stored in a field because cancleAsyncTask reads it on its background thread after the
		// dialog is confirmed.
		this.productId=productId;
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(Html.fromHtml("删除该收藏？").toString());
		builder.setPositiveButton("确定",
		new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming starts the removal and the grid reload as two separate tasks, and the
				// label goes back to "编辑" immediately.
				new cancleAsyncTask().execute();
				new loadProductAsyncTask().execute();
				tvEdit.setText("编辑");
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public void id(int currentId) {
		// The adapter reports a row position, so the factory id is looked up in mList at that
		// index; a position outside mList throws.
		this.factoryId=mList.get(currentId).getFactoryId();
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(Html.fromHtml("删除该收藏？").toString());
		builder.setPositiveButton("确定",
		new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same sequence as the product dialog, but the request goes to the factory action
				// and the list is reloaded.
				new collectAsyncTask().execute();
				new loadFactoryAsyncTask().execute();
				tvEdit.setText("编辑");
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 取消
	 * */
	class cancleAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel common;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userProxyId", userProxyId);
				map.put("productId", productId);
				map.put("status", 1);
				// Posts userProxyId, productId and status 1 to the "C_productCollect" action; the
				// factory task differs only in sending factoryId to "C_factoryCollect".
				common=HostService.CommonMethod(map, "C_productCollect");
				return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only success resets the label and tab listeners via initView; a failed request
			// changes nothing on screen.
			if(common.Success()){
				initView();
			}
		}

	}

	/***
	 * 取消厂家收藏
	 */
	class collectAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel common;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userProxyId", userProxyId);
				map.put("factoryId", factoryId);
				map.put("status", 1);
				common=HostService.CommonMethod(map, "C_factoryCollect");
				return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(common.Success()){
				initView();
			}
		}

	}

	private void grideViewOnItemClick() {
		GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Bundle bundle = new Bundle();
				// The product screen receives factoryId 0 and empty factoryName and Type strings,
				// so only productId identifies the tapped item.
				bundle.putInt("factoryId", 0);
				bundle.putString("factoryName", "");
				// Reads productList as it stands at tap time, which is always the list the current
				// adapter was built from, because both are replaced together in onPostExecute.
				bundle.putInt("productId", productList.get(position).getProductId());
				bundle.putString("Type", "");
				Intent intent = new Intent();
				intent.setClass(mContext, ProductDetail.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
		class loadFactoryAsyncTask extends AsyncTask<Void, Integer, Boolean> {
			List<FactoryListModel> list;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				// Fetched into the task's own list. mList, which the row taps read, is replaced
				// (not cleared) only below, together with the adapter.
				list=new ArrayList<FactoryListModel>();
				list=HostService.GetMyCollect(userProxyId);
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Assigning the task's list (instead of filling mList in place) keeps the row taps
				// reading the list the adapter shows.
				mList=list;

				if(mList.size()>0){
					tvNoData.setVisibility(View.GONE);
					mAdapter=new FactoryListAdapter(mContext, mList);
					ListView.setAdapter(mAdapter);
					listViewOnItemClick();
				}else{
					ListView.setAdapter(null);
					// Unlike the product path, an empty factory result also hides the list; for
					// example, after the last factory is removed the list goes GONE and only the
					// no-data panel remains.
					ListView.setVisibility(View.GONE);
					tvNoData.setVisibility(View.VISIBLE);
				}
			}
		}

	private void listViewOnItemClick() {
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Rows whose id is -1 are ignored, so only rows with a real id open the factory
				// page.
				if (id > -1) {
					Bundle bundle = new Bundle();
					bundle.putInt("factoryId", mList.get(position).getFactoryId());
					bundle.putString("factoryName",mList.get(position).getFactoryName());
					Intent intent = new Intent();
					intent.setClass(mContext, FactoryIndex.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

}
