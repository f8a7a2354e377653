/*
 * Shows a user's postal addresses, fetched through HostService, and lets each row be picked,
 * edited, made default or deleted. onCreate and every onResume run init, which reads userProxyId
 * and type from the launching intent and starts loadAsyncTask. That task replaces mList and builds
 * a new AddressAdapter, whose row actions come back through addressStatue. The background tasks
 * read id fields that the UI thread sets just before starting them, and a successful delete starts
 * another load. When type is 2, tapping a row returns its postAddressId as "result" with result
 * code 1 and finishes.
 */
package com.garvaza.pindai.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.AddressAdapter;
import com.garvaza.cruise.model.AddressModel;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressActivity extends BaseActivity implements
		AddressAdapter.editAddress {

	private ImageButton btnBack;
	private Button btnSubmit;
	private MyListView ListView;
	private LinearLayout tvNoData;
	/**
	 * Owner id from the launching extras, sent with each load and set-default request and passed
	 * on to AddressEdit.
	 */
	private int userProxyId;
	/**
	 * Only the value 2 is ever checked; it turns on both reading postAddressId and returning a row
	 * on tap.
	 */
	private int type;
	private AddressAdapter mAdapter;
	/**
	 * Rows from the last load; positions given to addressStatue and to item clicks index into this
	 * list, so it must match the adapter's data.
	 */
	private List<AddressModel> mList;
	private Intent intent = new Intent();
	/**
	 * init replaces this Bundle with the launching extras, so the edit keys from addressStatue and
	 * the pick "result" are written into that same extras Bundle.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * The tasks take no parameters, so ids reach them through fields: postAddressId is the
	 * caller's current choice, deleteAddressId is the delete target and defaultAddressId is the
	 * set-default target.
	 */
	private int postAddressId,deleteAddressId,defaultAddressId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_activity);	
		findViewById();
		init();
	}
	
	private void findViewById() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		ListView = (MyListView) findViewById(R.id.ListView);
		tvNoData = (LinearLayout) findViewById(R.id.tvNoData);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}
	
	private void init() {
		// The activity must be started with extras; getInt gives 0 for any missing key.
		bundle = getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");
		type =  bundle.getInt("type");
		// type 2: the list is opened to pick an address for the caller
		if(type == 2) {
			postAddressId = bundle.getInt("postAddressId");
		}
		btnBack.setOnClickListener(listener);
		btnSubmit.setOnClickListener(listener);
		// Each call starts a fresh load, so the list is fetched again whenever init runs.
		new loadAsyncTask().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume makes changes saved in AddressEdit appear when the user comes back.
		init();
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		// This listener keeps its own Intent and Bundle, separate from the activity fields, and
		// reuses them on every click.
		Intent intent=new Intent();
		Bundle bundle = new Bundle();
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSubmit:
				// editId 0 is sent with only userProxyId, whereas addressStatue sends editId 1
				// together with all of the row's fields.
				bundle.putInt("editId", 0);
				bundle.putInt("userProxyId", userProxyId);
				intent.setClass(mContext, AddressEdit.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.btnBack:
				finish();
				break;
			}
		}
	};

	public class deleteAsyncTask extends AsyncTask<Void, Void, Boolean> {
		CommonModel model;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("postAddressId", deleteAddressId);
			// The response is kept in model for onPostExecute; the returned Boolean is always true
			// and is not used to decide anything.
			model= HostService.CommonMethod(map, "postAddressDelete");
			return true;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// On success the list reloads so the deleted row goes away; on failure the server's
			// error text is shown.
			if (model.Success()) {
				Show(getString(R.string.delete_success));
				new loadAsyncTask().execute();
			} else {
				Show(model.Error());
			}
		}
	}

	class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		public loadAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			mList = new ArrayList<AddressModel>();
			// onPostExecute calls size() on the result, so this call must return a list rather
			// than null.
			mList = HostService.GetPostAddress(userProxyId);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean temp) {
			super.onPostExecute(temp);
			if (mList.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				// A new adapter is built on every load, with this activity as its editAddress
				// callback and the caller's postAddressId passed through.
				mAdapter = new AddressAdapter(AddressActivity.this, mContext,mList,postAddressId);
				ListView.setAdapter(mAdapter);
				ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(type == 2){
							// The result intent carries the launching extras plus "result",
							// because bundle was set to those extras in init.
							bundle.putInt("result", mList.get(position).getPostAddressId());
							intent.putExtras(bundle);
							setResult(1,intent);
							finish();
						}
					}
				});

			} else {
				// Clearing the adapter removes stale rows, for example after the last address has
				// been deleted.
				ListView.setAdapter(null);
				tvNoData.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void addressStatue(int state, final int position) {
		if(state == 0){
			defaultAddressId = mList.get(position).getPostAddressId();
			new defaultAsyncTask().execute();
			new loadAsyncTask().execute();
		}
		if (state == 1) {
			// Every field of the row is copied so AddressEdit can prefill its form; the same
			// Intent field is reused on each call.
			bundle.putInt("editId", 1);
			bundle.putInt("userProxyId", userProxyId);
			bundle.putInt("postAddressId", mList.get(position).getPostAddressId());
			bundle.putString("postName", mList.get(position).getPostName());
			bundle.putString("postTel", mList.get(position).getPostTel());
			bundle.putString("postCode", mList.get(position).getPostCode());
			bundle.putString("provinceName", mList.get(position).getProvinceName());
			bundle.putString("cityName", mList.get(position).getCityName());
			bundle.putString("districtName", mList.get(position).getDistrictName());
			bundle.putString("townName", mList.get(position).getTownName());
			bundle.putString("postAddress", mList.get(position).getPostAddress());
			bundle.putInt("isDefault", mList.get(position).getIsDefault());
			intent.setClass(mContext, AddressEdit.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		if (state == 2) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("是否要删除该条物流地址？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The id is read when the user confirms, not when the dialog opens.
					deleteAddressId = mList.get(position).getPostAddressId();
					new deleteAsyncTask().execute();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	public class defaultAsyncTask extends AsyncTask<Void, Void, Boolean> {
		CommonModel model;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userProxyId", userProxyId);
			map.put("postAddressId", defaultAddressId);
			// Both the owner and the address id are sent; onPostExecute only shows a success or
			// failure message and does not reload.
			model= HostService.SetDefaultPostAddr(map, "defaultPostAddr","");
			return true;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			if (model.Success()) {
				Show("设置默认成功");
			} else {
				Show("设置默认失败");
			}
		}
	}
}
