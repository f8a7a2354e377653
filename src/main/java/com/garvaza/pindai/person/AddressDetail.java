/*
 * Shows one address taken entirely from intent extras, with no server fetch, and offers back, edit
 * and delete. init copies the extras into fields and text views. tvChange forwards those same
 * fields with editId 1 to AddressEdit and closes this screen. btnDelete runs deleteAsyncTask with
 * postAddressId and closes the screen on success.
 */
package com.garvaza.pindai.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;

import java.util.HashMap;
import java.util.Map;

public class AddressDetail extends BaseActivity {

	private ImageButton btnBack;
	private TextView tvProvince,tvAddress,tvPostCode,tvPostName,tvPostPhone,tvChange;
	private Button btnDelete;
	private Intent intent;
	private Bundle bundle;
	private int userProxyId;
	private int postAddressId;
	private String postName;
	private String postTel;
	private String postCode;
	private String provinceName;
	private String cityName;
	private String districtName;
	private String townName;
	private String postAddress;
	/**
	 * This initial value is overwritten in init by the extra, which is 0 when it is missing.
	 */
	private int isDefault = 0;
	private int editId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_detail);
		findViewById();
		init();
	}
	
	private void findViewById() {  
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvChange = (TextView) findViewById(R.id.tvChange);
		tvProvince = (TextView) findViewById(R.id.tvProvince);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvPostCode = (TextView) findViewById(R.id.tvPostCode);
		tvPostName = (TextView) findViewById(R.id.tvPostName);
		tvPostPhone = (TextView) findViewById(R.id.tvPostPhone);
		btnDelete = (Button) findViewById(R.id.btnDelete);
	}
	
	private void init() {
		// The activity must be started with extras, or the calls below fail.
		bundle = getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");
		postAddressId = bundle.getInt("postAddressId");
		postName = bundle.getString("postName");
		postTel = bundle.getString("postTel");
		postCode = bundle.getString("postCode");
		provinceName = bundle.getString("provinceName");
		cityName = bundle.getString("cityName");
		districtName = bundle.getString("districtName");
		townName = bundle.getString("townName");
		postAddress = bundle.getString("postAddress");
		isDefault = bundle.getInt("isDefault");
		// The region parts are joined with no separator; a missing part shows up as the text
		// "null" through string concatenation.
		tvProvince.setText(provinceName+cityName+districtName+townName);
		tvAddress.setText(postAddress);
		tvPostCode.setText(postCode);
		tvPostName.setText(postName);
		tvPostPhone.setText(postTel);
		btnBack.setOnClickListener(listener);
		tvChange.setOnClickListener(listener);
		btnDelete.setOnClickListener(listener);
	}
	

	private View.OnClickListener listener = new View.OnClickListener() {
		// The listener keeps its own Bundle and Intent and reuses them for each change click.
		Bundle bundle = new Bundle();
		Intent intent=new Intent();
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvChange:
				bundle.putInt("editId", 1);
				bundle.putInt("userProxyId", userProxyId);
				bundle.putInt("postAddressId", postAddressId);
				bundle.putString("postName", postName);
				bundle.putString("postTel", postTel);
				bundle.putString("postCode", postCode);
				bundle.putString("provinceName", provinceName);
				bundle.putString("cityName", cityName);
				bundle.putString("districtName", districtName);
				bundle.putString("townName", townName);
				bundle.putString("postAddress", postAddress);
				bundle.putInt("isDefault", isDefault);
				intent.setClass(mContext, AddressEdit.class);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing here means that going back from AddressEdit does not return to this
				// screen.
				finish();
				break;
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnDelete:
				// Deletion starts right away, with no confirmation dialog.
				new deleteAsyncTask().execute();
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
			// Only the address id is sent; userProxyId is not part of the delete request.
			map.put("postAddressId", postAddressId);
			model= HostService.CommonMethod(map, "postAddressDelete");
			return true;
		}
		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// On success the screen closes; on failure it stays open and shows the server's error
			// text.
			if (model.Success()) {
				Show(getString(R.string.delete_success));
				finish();
			} else {
				Show(model.Error());
			}
		}
	}

}
