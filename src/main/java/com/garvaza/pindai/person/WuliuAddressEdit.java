/*
 * Form to add or change one logistics address. init reads the caller's extras: in edit mode they
 * fill every field, otherwise province and city come from the app's current location. District and
 * town are picked from server lists fetched by pickAsyncTask, and the town list depends on the
 * chosen district. The confirm button validates the form, then postAsyncTask saves and closes on
 * success. The pick dialog writes districtName and townName, and the save reads them.
 */
package com.garvaza.pindai.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新增（editId 0）或修改（editId 1）一个物流地址，"type" 1 提货、2 到货。省、市是定位所在，
 * 区县和街道从服务器取，存到物流地址（WuLiuActivity 按定位城市列出）。
 */
public class WuliuAddressEdit extends BaseActivity {
	private ImageButton btnBack;
	private TextView tvTitle, tvCity, tvDistrict, tvTown;
	private EditText edAddress;
	private Button btnOk;
	/**
	 * Ints from the extras. getInt gives 0 for a missing key, so postAddressId is 0 when adding.
	 */
	private int userProxyId, type, editId, postAddressId;
	/**
	 * District and town start empty, so the "choose a district first" checks work when adding.
	 */
	private String provinceName, cityName, districtName = "", townName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuliu_address_edit);
		findView();
		init();
	}

	private void findView() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvDistrict = (TextView) findViewById(R.id.tvDistrict);
		tvTown = (TextView) findViewById(R.id.tvTown);
		edAddress = (EditText) findViewById(R.id.edAddress);
		btnOk = (Button) findViewById(R.id.btnOk);
	}

	private void init() {
		// The launching Intent must carry extras; without them getExtras is null and the reads
		// below fail.
		Bundle bundle = getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");
		type = bundle.getInt("type");
		editId = bundle.getInt("editId");
		if (editId == 1) {
			postAddressId = bundle.getInt("postAddressId");
			provinceName = bundle.getString("provinceName");
			cityName = bundle.getString("cityName");
			districtName = bundle.getString("districtName");
			townName = bundle.getString("townName");
			edAddress.setText(bundle.getString("postAddress"));
		} else {
			// When adding, province and city are fixed to the current location and cannot be
			// changed on this screen.
			provinceName = DemoApplication.loc.getProviceName();
			cityName = DemoApplication.loc.getCityName();
		}
		// For example, editId 1 with type 2 gives 修改到货地址. Any type other than 1 counts as arrival.
		tvTitle.setText((editId == 1 ? "修改" : "新增") + (type == 1 ? "提货地址" : "到货地址"));
		tvCity.setText(provinceName + cityName);
		tvDistrict.setText(districtName);
		tvTown.setText(townName);
		btnBack.setOnClickListener(listener);
		tvDistrict.setOnClickListener(listener);
		tvTown.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.tvDistrict:
				new pickAsyncTask(true).execute();
				break;
			case R.id.tvTown:
				// Towns are looked up by district, so a district must be chosen first.
				if (districtName.equals(""))
					Show("请先选择区县");
				else
					new pickAsyncTask(false).execute();
				break;
			case R.id.btnOk:
				// Checked in order: district, then a non-blank address. The town may stay empty.
				if (districtName.equals("")) {
					Show("请选择区县");
				} else if (edAddress.getText().toString().trim().equals("")) {
					Show("详细地址不可以为空！");
				} else {
					new postAsyncTask().execute();
				}
				break;
			}
		}
	};

	/**
	 * 取定位城市的区县（district 为 true）或所选区县的街道，列出供选。换区县时街道清空。
	 */
	class pickAsyncTask extends AsyncTask<Void, Integer, List<SampleModel>> {
		boolean district;

		public pickAsyncTask(boolean district) {
			this.district = district;
		}

		@Override
		protected List<SampleModel> doInBackground(Void... params) {
			// Both lookups use the city from init, and the town lookup also needs the chosen
			// districtName.
			return district ? HostService.GetDistrictByCity(cityName, "")
					: HostService.GetTownByDistrict(cityName, districtName, "");
		}

		@Override
		protected void onPostExecute(final List<SampleModel> result) {
			super.onPostExecute(result);
			// An empty answer shows a message and opens no dialog.
			if (result.size() == 0) {
				Show("暂无可选项");
				return;
			}
			String[] names = new String[result.size()];
			for (int i = 0; i < names.length; i++) {
				// Parm1 is the shown name and also the value that gets stored.
				names[i] = result.get(i).getParm1();
			}
			new AlertDialog.Builder(WuliuAddressEdit.this).setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (district) {
						districtName = result.get(which).getParm1();
						// A new district invalidates the old town, so the town is cleared and must
						// be picked again.
						townName = "";
					} else {
						townName = result.get(which).getParm1();
					}
					// Both labels are refreshed for either kind of pick, which also blanks the
					// town label after a district change.
					tvDistrict.setText(districtName);
					tvTown.setText(townName);
				}
			}).show();
		}
	}

	class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel model;
		Map<String, Object> map = new HashMap<String, Object>();

		/**
		 * Runs on the main thread when the task is created, so the EditText is read here rather
		 * than in doInBackground.
		 */
		public postAsyncTask() {
			map.put("userProxyId", userProxyId);
			map.put("postAddressId", postAddressId);
			map.put("type", type);
			Map<String, Object> address = new HashMap<String, Object>();
			address.put("provinceName", provinceName);
			address.put("cityName", cityName);
			address.put("districtName", districtName);
			address.put("townName", townName);
			address.put("postAddress", edAddress.getText().toString().trim());
			// The address parts travel as one JSON string inside the request map.
			map.put("strJson", new Gson().toJson(address));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Always returns true. The outcome is carried in model and read in onPostExecute.
			model = HostService.CommonMethod(map, "logisticAddressSave");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the screen closes. Otherwise the server's error text is shown and the
			// form stays open.
			if (model.Success()) {
				Show(getString(R.string.save_success));
				finish();
			} else {
				Show(model.Error());
			}
		}
	}
}
