/*
 * Lets the owner refuse or accept an order whose id, total price, user id and user name arrive as
 * intent extras, optionally with a discount and a remark. The discount field recomputes orderPrice
 * as totalPrice*discount/10 whenever its text changes and again when it loses focus, then shows
 * the result as the discounted price. Either button sets state (2 to refuse, 1 to accept) and
 * starts postAsyncTask, which sends order_Check and closes the screen on success.
 */
package com.garvaza.pindai.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class OrderManage extends BaseActivity {
	private ImageView btnBack;
	private Button btnRrfuse, btnAccept;
	private TextView tvOrdNo, tvOrdAllPrice, tvOrdDisPrice;
	private EditText tvOrdDiscount, tvOrdRemark;

	private Bundle bundle;

	private int page, orderId,userId, state;
	private double totalPrice, discount, orderPrice;
	private String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_manage);

		findViewById();
		init();
	}

	// 绑定控件
	private void findViewById() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnRrfuse = (Button) findViewById(R.id.btnRrfuse);
		btnAccept = (Button) findViewById(R.id.btnAccept);
		tvOrdNo = (TextView) findViewById(R.id.tvOrdNo);
		tvOrdAllPrice = (TextView) findViewById(R.id.tvOrdAllPrice);
		tvOrdDiscount = (EditText) findViewById(R.id.tvOrdDiscount);
		tvOrdDisPrice = (TextView) findViewById(R.id.tvOrdDisPrice);
		tvOrdRemark = (EditText) findViewById(R.id.tvOrdRemark);
	}

	private void init() {
		bundle = getIntent().getExtras();
		orderId=bundle.getInt("orderId");
		userId=bundle.getInt("userId");
		userName=bundle.getString("userName");
		totalPrice=bundle.getDouble("totalPrice");
		// Accepting without typing a discount therefore sends the full total.
		orderPrice=totalPrice;
		tvOrdNo.setText(orderId+"");
		tvOrdAllPrice.setText(totalPrice+"元");
		tvOrdDisPrice.setText(totalPrice+"元");
		
		tvOrdDiscount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Total 150 with discount 8 gives 120.
					readDiscount();
					orderPrice=totalPrice*discount/10;
					// The price is shown unformatted here, e.g. "112.5元", while the text watcher
					// shows one decimal.
					tvOrdDisPrice.setText(orderPrice+"元");
				}
			}
		});
		
		tvOrdDiscount.addTextChangedListener(new TextWatcher() {//文本改变监听
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so the shown price follows the field while it is typed.
				readDiscount();
				orderPrice=totalPrice*discount/10;
				tvOrdDisPrice.setText(new DecimalFormat("0.0").format(orderPrice)+"元");
			}
		});
		

		btnBack.setOnClickListener(listener);
		btnRrfuse.setOnClickListener(listener);
		btnAccept.setOnClickListener(listener);
	}

	/**
	 * Sets discount from the field. An empty field, one that is no number such as ".", or a
	 * discount outside 0<discount<=10 means a discount of 10, i.e. the full price.
	 */
	private void readDiscount() {
		try {
			discount=Double.parseDouble(tvOrdDiscount.getText().toString().equals("")?"10":tvOrdDiscount.getText().toString());
		} catch (NumberFormatException e) {
			discount=10;
		}
		if (!(discount>0&&discount<=10)) discount=10;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnRrfuse:
				// state must be set before the task is created, because its constructor copies
				// state, orderPrice and the remark into the request map.
				state = 2;
				new postAsyncTask().execute();
				break;
			case R.id.btnAccept:
				state = 1;
				new postAsyncTask().execute();
				break;
			default:
				break;
			}
		}
	};

	public class postAsyncTask extends AsyncTask<Void, Void, Boolean> {
		CommonModel model = new CommonModel();
		Map<String, Object> map = new HashMap<String, Object>();

		/**
		 * Builds the request on the UI thread when the task is created. A remark is sent only when
		 * it is non-blank after trimming, and the price goes out with one decimal, e.g. 120 as
		 * "120.0".
		 */
		public postAsyncTask() {
			map.put("orderId", orderId);
			map.put("state", state);
			map.put("orderPrice", new DecimalFormat("0.0").format(orderPrice));
			if (!tvOrdRemark.getText().toString().trim().equals("")) {
				map.put("ownerRemark", tvOrdRemark.getText().toString().trim());
			}
			map.put("userId", userId);
			map.put("userName", userName);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			model = HostService.CommonMethod(map,
					"order_Check", "");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the screen closes. Otherwise it stays open with the server's error shown,
			// and another tap sends a new request.
			if (model.Success()) {
				Show("已处理");
				finish();
			} else {
				Show(model.Error());
			}
		}
	}
}
