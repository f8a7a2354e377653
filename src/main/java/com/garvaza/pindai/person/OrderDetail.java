/*
 * Shows one order, fetched in the background by order number, and lets the owner refuse it or
 * accept it at a price that may be discounted. onCreate binds the views, then init reads the
 * intent extras and starts loadAsyncTask, which fills mListAll; the first entry supplies every
 * header label and the starting price, and the adapter lists the entries. Refuse sends an
 * order_Check request with checkState 2 straight away. Accept opens the Popu window, where a
 * discount is turned into a new price before the request goes out with checkState 1. Both paths
 * share orderprice, checkState and mListAll, and close the screen when the server reports success.
 */
package com.garvaza.pindai.person;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.OrderListAdapter;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.OrderModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.FactoryIndex;
import com.garvaza.pindai.index.ProductDetail;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderDetail extends BaseActivity implements OrderListAdapter.FactoryInterfae {
	private ImageView btnBack;
	private Button btnRefuse, btnAccept, btnSubmit;
	private LinearLayout Bottom, llRemark;
	private MyListView ListView;
	// listview数据list
	private List<OrderModel> mListAll;
	// listadapter
	private OrderListAdapter mAdapter;
	private View view;
	private Bundle bundle;

	/**
	 * page is reset to 1 before each load; userProxyId, the order number in searchText, state and
	 * type come from the intent extras and are passed unchanged to the query.
	 */
	private int page, userProxyId;
	private String searchText = "";
	private int state;
	private int checkState;// （1.接收，2.拒绝）
	private String currentState = "";
	/**
	 * The price sent with order_Check starts as the loaded order price and is replaced by the
	 * discounted total when Accept is submitted with a computed value; it is sent with two
	 * decimals, so 120 goes out as "120.00".
	 */
	private double orderprice;

	private TextView tvOrdNo, tvOrdTime, tvOrdName, tvOrdTel, tvOrdRela,
			tvPostCode, tvAddress, tvNamePhone, tvRemark, tvOrdStatu;
	private TextView tvDiscountEnd, tvUpdateDiscount, edTotalPrice,tvDiscountContent;
	private EditText edDiscount;
	private RelativeLayout rlWindows;
	private ImageView ivCancle;
	private DecimalFormat number = new DecimalFormat("0.00");// 保留两位小数
	/**
	 * Selects the layout. With 0 the action bar and remark row are hidden and only Back is wired;
	 * with 1 Refuse and Accept are wired; any other value changes neither.
	 */
	private int type;
	/**
	 * The Accept window now open; its own listeners dismiss it through this field.
	 */
	private Popu popu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);

		findViewById();
		init();
	}

	// 绑定控件
	private void findViewById() {

		// The screen's own window. Its only use here is as the anchor view passed to Popu.
		view = getWindow().getDecorView();
		btnBack = (ImageView) findViewById(R.id.btnBack);
		Bottom = (LinearLayout) findViewById(R.id.Bottom);
		llRemark = (LinearLayout) findViewById(R.id.llRemark);
		btnRefuse = (Button) findViewById(R.id.btnRefuse);
		btnAccept = (Button) findViewById(R.id.btnAccept);
		ListView = (MyListView) findViewById(R.id.ListView);
		tvOrdNo = (TextView) findViewById(R.id.tvOrdNo);
		tvOrdTime = (TextView) findViewById(R.id.tvOrdTime);
		tvOrdName = (TextView) findViewById(R.id.tvOrdName);
		tvOrdTel = (TextView) findViewById(R.id.tvOrdTel);
		tvOrdRela = (TextView) findViewById(R.id.tvOrdRela);
		tvPostCode = (TextView) findViewById(R.id.tvPostCode);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvNamePhone = (TextView) findViewById(R.id.tvNamePhone);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvOrdStatu = (TextView) findViewById(R.id.tvOrdStatu);
	}

	/**
	 * Expects the extras userProxyId, OrderNo, state, currentState and type; currentState is shown
	 * as the status text as given.
	 */
	private void init() {
		bundle = getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");
		searchText = bundle.getString("OrderNo");
		state = bundle.getInt("state");
		currentState = bundle.getString("currentState");
		type = bundle.getInt("type");
		tvOrdStatu.setText(currentState);

		// The list and all order labels are filled only when this task finishes, so mListAll is
		// unset until then, and Refuse and Accept do nothing before.
		new loadAsyncTask().execute();// 加载订单列表及单地址

		switch (type) {
		case 0:
			Bottom.setVisibility(View.GONE);
			llRemark.setVisibility(View.GONE);
			break;
		case 1:
			btnAccept.setOnClickListener(listener);
			btnRefuse.setOnClickListener(listener);
			// The bar, and with it both buttons, is shown only when state is 0.
			if (state != 0) {
				Bottom.setVisibility(View.GONE);
			} else {
				Bottom.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

		btnBack.setOnClickListener(listener);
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
			case R.id.btnRefuse:
				// Refuse and Accept act only on an order on screen (mAdapter is set with it).
				if (mAdapter == null) break;
				// A refusal sends the price loaded with the order, unchanged.
				checkState = 2;
				new postAsyncTask().execute();
				break;
			case R.id.btnAccept:
				if (mAdapter == null) break;
				// The constructor shows the discount window itself; the order is then sent only
				// from that window's Submit button.
				popu = new Popu(OrderDetail.this.view);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called by the adapter. Flag 0 opens the store page for the entry's factory. Flag 2 parses
	 * the entry's product JSON array and opens the product at index, passing its ProductId and
	 * Type. Any other flag is ignored, and a JSON error only prints the stack trace.
	 */
	@Override
	public void fc(OrderModel model, int flag, int position, int index) {
		if (flag == 0) {// 点击商店
			Bundle bundle = new Bundle();
			bundle.putInt("factoryId", model.getFactoryId());
			bundle.putString("factoryName", model.getAbbreviation());

			Intent intent = new Intent();
			intent.setClass(this.mContext, FactoryIndex.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (flag == 2) {// 点击商品
			try {
				Bundle bundle = new Bundle();
				bundle.putInt("factoryId", model.getFactoryId());
				bundle.putString("factoryName", model.getAbbreviation());
				JSONArray proList = new JSONArray(model.getProducts());
				bundle.putInt("productId",
						proList.getJSONObject(index).getInt("ProductId"));
				bundle.putString("Type", proList.getJSONObject(index)
						.getString("Type"));
				Intent intent = new Intent();
				intent.setClass(this.mContext, ProductDetail.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the order query off the UI thread, then fills the screen on the UI thread.
	 */
	public class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Only page 1 is requested, with empty strings for the two other filters.
			page = 1;
			mListAll = HostService.GetOrder_QueryNew(userProxyId, searchText,
					"", "", state, page, 0, type);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// An empty result leaves every label blank and mAdapter null, so Refuse and Accept
			// stay inert.
			if (mListAll.size() > 0) {
				// listdata填充
				mAdapter = new OrderListAdapter(OrderDetail.this, mContext, mListAll, 0, "detail");
				ListView.setAdapter(mAdapter);

				ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
					}
				});

				// Only the first entry feeds the header: its order price seeds orderprice, and its
				// number and date go to the labels.
				orderprice = mListAll.get(0).getOrderPrice();
				tvOrdNo.setText(mListAll.get(0).getOrderNo());
				tvOrdTime.setText(mListAll.get(0).getOrderDate());
				
				// Type 0 fills only the remark here; type 1 also fills the buyer name, the phone,
				// and the location with the level name. In both cases the remark row shows only
				// for a non-empty remark.
				switch (type) {
				case 0:
					if (!mListAll.get(0).getRemark().equals("")) {
						llRemark.setVisibility(View.VISIBLE);
						tvRemark.setText(mListAll.get(0).getRemark());
					} else {
						llRemark.setVisibility(View.GONE);
					}
					break;
				case 1:
					tvOrdName.setText(mListAll.get(0).getPostName());
					tvOrdTel.setText(mListAll.get(0).getPostPhone());
					tvOrdRela.setText(mListAll.get(0).getLocation() + " "
							+ mListAll.get(0).getLvName());
					if (!mListAll.get(0).getRemark().equals("")) {
						llRemark.setVisibility(View.VISIBLE);
						tvRemark.setText(mListAll.get(0).getRemark());
					} else {
						llRemark.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				
				tvPostCode.setText(mListAll.get(0).getZipCode());
				// The postal address may hold parts joined by "_". "A_B" shows A and B on two
				// lines and "A" shows on one line; with three or more parts only the first two are
				// shown.
				String[] addressArr = mListAll.get(0).getPostAddress()
						.split("_");
				if (addressArr.length > 1) {
					tvAddress.setText(mListAll.get(0).getPostAddress()
							.split("_")[0]
							+ "\n"
							+ mListAll.get(0).getPostAddress().split("_")[1]);
				} else {
					tvAddress.setText(mListAll.get(0).getPostAddress()
							.split("_")[0]);
				}
				tvNamePhone.setText(mListAll.get(0).getPostName() + " "
						+ mListAll.get(0).getPostPhone());

			}
		}
	}

	/**
	 * Sends order_Check with the first entry's order id, user id and post name, plus checkState
	 * and orderprice, which must be set before execute. On success it shows a notice and closes
	 * the screen; on failure it shows the server's error.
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
			map.put("orderId", mListAll.get(0).getOrderId());
			map.put("state", checkState);
			map.put("orderPrice", number.format(orderprice));
			map.put("userId", mListAll.get(0).getUserProxyId());
			map.put("userName", mListAll.get(0).getPostName());

			model = HostService.CommonMethod(map, "order_Check", "");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (model.Success()) {
				Show("已处理");
				finish();
			} else {
				Show(model.Error());
			}
		}
	}

	/**
	 * A full-screen discount window, shown at the centre of the anchor as soon as it is
	 * constructed. The total field starts at the order total, Update turns the typed discount into
	 * a price in tvDiscountEnd, and Submit sends the acceptance with that price.
	 */
	private class Popu extends PopupWindow {
		public Popu(final View view) {
			// 内容区域
			View pView=View.inflate(getBaseContext(),R.layout.popu_detal_order, null);
			rlWindows = (RelativeLayout) pView.findViewById(R.id.rlWindows);
			rlWindows.setAnimation(AnimationUtils.loadAnimation(OrderDetail.this,
					R.anim.center));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setOutsideTouchable(true);
			setFocusable(true);
			setContentView(pView);
			showAtLocation(view, Gravity.CENTER, 0, 0);
			update();

			// These lookups overwrite the activity's fields of the same names each time the window
			// opens.
			edTotalPrice = (TextView) pView.findViewById(R.id.edTotalPrice);
			edDiscount = (EditText) pView.findViewById(R.id.edDiscount);
			tvDiscountEnd = (TextView) pView.findViewById(R.id.tvDiscountEnd);
			ivCancle = (ImageView) pView.findViewById(R.id.ivCancle);
			tvUpdateDiscount = (TextView) pView.findViewById(R.id.tvUpdateDiscount);
			btnSubmit = (Button) pView.findViewById(R.id.btnSubmit);
			tvDiscountContent = (TextView) pView.findViewById(R.id.tvDiscountContent);
			
			// The total is written as a double's string, so 150.0 becomes "150.0", and Update
			// parses it back.
			edTotalPrice.setText(mListAll.get(0).getTotalPrice()+"");
			tvDiscountContent.setText("您可以直接接受订单,则折扣数默认为10;\n折扣数需用数字填写,范围为0<折扣数<=10;\n填写8,折扣数为8折,填写7.5,折扣数为7.5折;");
			
			ivCancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// popu refers to this window, because the field is assigned when the
					// constructor returns, before any click can arrive.
					if (popu.isShowing()) {
						popu.dismiss();
					}
					
				}
			});
			
			// Gaining focus toggles the soft keyboard and asks for it to be shown for the field's
			// window.
			edDiscount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						imm.showSoftInputFromInputMethod(v.getWindowToken(),
								InputMethodManager.SHOW_FORCED);

					}
				}
			});
			
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A computed price wins. If none was computed but a discount was typed, the
					// acceptance goes out with the loaded order price. Only when both fields are
					// empty is the user asked to update the price first.
					if (!tvDiscountEnd.getText().toString().isEmpty()) {
						orderprice = Double.parseDouble(tvDiscountEnd.getText().toString());
					}else if (edDiscount.getText().toString().isEmpty()) {
						Show("请更新折扣价!");
						return;
					}
					
					// The window is dismissed right after the request starts; the screen closes
					// later, and only if the server reports success.
					checkState = 1;
					new postAsyncTask().execute();
					
					if (popu.isShowing()) {
						popu.dismiss();
					}
				}
			});
			
			tvUpdateDiscount.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty field, or one still holding that fixed prompt text, keeps the full
					// total.
					if (edDiscount.getText().toString().isEmpty()||"填写折扣数".equals(edDiscount.getText().toString())) {
						tvDiscountEnd.setText(""+mListAll.get(0).getTotalPrice());
					}else{
						double totalPrice=Double.parseDouble(edTotalPrice.getText().toString());
						double discount;
						try {
							discount=Double.parseDouble(edDiscount.getText().toString());
						} catch (NumberFormatException e) {
							discount=10;
						}
						// Not a number, or outside 0<discount<=10 as the note says: no discount, as for an
						// empty field.
						if (!(discount>0&&discount<=10)) discount=10;
						// For example, a total of 150 with a discount of 7.5 gives 150*7.5/10 =
						// "112.50".
						tvDiscountEnd.setText(number.format(totalPrice*discount/10));
					}
				}
			});
		}
	}
}
