/*
 * Builds an order confirmation screen from the cart rows the calling screen selected, shows a
 * delivery address, and places the order with the server. onCreate reads the intent extras and
 * loads the cart rows from the local UserDao in the background, which fills the list and the
 * total. onResume and the address picker's result load the user's addresses from HostService and
 * copy the picked or default one into the post* fields. Submitting turns the cart rows into one
 * order JSON per distinct factory id and sends them all in one "order_Place" call. On success it
 * clears the cart maps, deletes the ordered rows and opens BuySuccessfully.
 */
package com.garvaza.cruise.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.db.UserDao;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.OrderConfirmAdapter;
import com.garvaza.cruise.adapter.ShopCartAdapter;
import com.garvaza.cruise.model.AddressModel;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.pindai.R;
import com.garvaza.pindai.person.AddressActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirm extends BaseActivity {
	private ImageView btnBack;
	private Button btnSubmit;
	private TextView tvProAllPrice,tvProvince,tvAddress,tvNamePhone;
	private MyListView mListView;
	private EditText etRemark;
    private TextView tvAddAddr,AddAddress;
	private RelativeLayout selAddress;
	/**
	 * Selection string from the extras, passed to dao.getShopCartList to choose which cart rows
	 * are ordered.
	 */
	private String select, str;
	private List<AddressModel> mList;
	private List<ShopCartModel> mListAll;
	private Bundle bundle;
	private int factoryId;
	private OrderConfirmAdapter madapter;
	/**
	 * One order JSON text per factory, rebuilt on each submit.
	 */
	private List<String> mJsonList = new ArrayList<String>();
	/**
	 * Delivery fields copied from the chosen address; they stay empty strings if no loaded address
	 * matches.
	 */
	private String postAddress = "", postName = "", postPhone = "", zipCode = "", remark = "";
	/**
	 * Ids of the cart rows placed in the order, deleted from the local cart after success.
	 */
	private List<Integer> goodsIds = new ArrayList<Integer>();
	private int AllNum;
	private double AllPrice;
	private UserDao dao;
	/**
	 * Distinct factory ids as strings in first-seen order; each entry becomes one order.
	 */
	private List<String> factIds = new ArrayList<String>();
	private int userProxyId;
	private String totalPrice;
	/**
	 * Two fixed decimals, e.g. 12.5 is shown as "12.50".
	 */
	private DecimalFormat numberf = new DecimalFormat("0.00");
	/**
	 * 0 means no address has been picked, so the default-flagged address is shown; otherwise it
	 * holds the id returned by the picker.
	 */
	private int postAddressId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirm);
		findViewById();
		initView();
	}

	private void findViewById() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		tvProAllPrice = (TextView) findViewById(R.id.tvProAllPrice);
		tvProvince = (TextView) findViewById(R.id.tvProvince);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvNamePhone = (TextView) findViewById(R.id.tvNamePhone);
		mListView = (MyListView) findViewById(R.id.ListView);
		tvAddAddr=(TextView)findViewById(R.id.tvAddAddr);
		etRemark = (EditText) findViewById(R.id.etRemark);
		selAddress = (RelativeLayout) findViewById(R.id.selAddress);
		AddAddress= (TextView) findViewById(R.id.AddAddress);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume and already starts a load after a pick, so this
		// check keeps the addresses from loading twice.
		if (postAddressId == 0) {
			new loadAsyncTask().execute();
		}

	}

	private void initView() {
		dao = new UserDao(getBaseContext());
		// The user name is parsed as the numeric user id; with no name the id is 0.
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer
				.parseInt(DemoApplication.getInstance().getUserName()) : 0;
		// The starting intent must carry extras holding "factoryId" and "select".
		bundle = getIntent().getExtras();
		factoryId = bundle.getInt("factoryId");
		select = bundle.getString("select");

		btnBack.setOnClickListener(listener);
		btnSubmit.setOnClickListener(listener);
		selAddress.setOnClickListener(listener);

		// Cart rows load once per creation, so AllPrice is summed only once.
		new loadSelectAsyncTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode rather than requestCode; code 1 carries the picked address id
		// under "result".
		switch (resultCode) {
		case 1:
			tvAddAddr.setVisibility(View.GONE);
			postAddressId = data.getExtras().getInt("result");
			new loadAsyncTask().execute();
			break;
		default:
			break;
		}
	}

	// 根据选中的加载
	public class loadSelectAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		String res;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mListAll = dao.getShopCartList(select);
				// Collects distinct factory ids, e.g. rows from factories 3, 5, 3 give ["3", "5"].
				for (int i = 0; i < mListAll.size(); i++) {
					if (!factIds.contains(mListAll.get(i).getFactoryId() + "")) {
						factIds.add(mListAll.get(i).getFactoryId() + "");
					}
				}
			} catch (Exception e) {
				// On any failure the list is empty, so nothing is shown and a submit builds no
				// orders.
				mListAll = new ArrayList<ShopCartModel>();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mListAll.size() > 0) {
				madapter = new OrderConfirmAdapter(mContext, mListAll);
				mListView.setAdapter(madapter);
				// Counts cart rows, not units.
				AllNum = mListAll.size();

				for (int i = 0; i < mListAll.size(); i++) {
					// Sums count × price per row, e.g. 2 × 10.5 + 1 × 3 = 24, shown as "合计：
					// 24.00".
					AllPrice = AllPrice + mListAll.get(i).getProductCnt()
							*  mListAll.get(i).getProductPrice();
				}
				tvProAllPrice.setText("合计： " + numberf.format(AllPrice));
			}

		}
	}

	// 加载邮寄地址
	public class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		String res;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			mList = new ArrayList<AddressModel>();
			// Replaces the list created above with the service's result.
			mList = HostService.GetPostAddress(userProxyId);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					// An entry whose id equals postAddressId fills the fields. With no pick (id 0),
					// an entry flagged isDefault == 1 does instead.
					if (mList.get(i).getPostAddressId() == postAddressId) {
						tvProvince.setText(mList.get(i).getProvinceName()
								+ mList.get(i).getCityName()
								+ mList.get(i).getDistrictName()
								+ mList.get(i).getTownName());
						tvAddress.setText(mList.get(i).getPostAddress());
						tvNamePhone.setText(mList.get(i).getPostName()
								.trim() + "  " + mList.get(i).getPostTel());
						// Stored as province + "省" + city + district + town + "_" + street detail,
						// unlike the displayed text, which has no "省" or "_".
						postAddress = mList.get(i).getProvinceName()
								+ "省"
								+ mList.get(i).getCityName()
								+ mList.get(i).getDistrictName()
								+ mList.get(i).getTownName() + "_"
								+ mList.get(i).getPostAddress();
						postName = mList.get(i).getPostName();
						postPhone = mList.get(i).getPostTel();
						zipCode = mList.get(i).getPostCode();

					} else if (postAddressId == 0 && mList.get(i).getIsDefault() == 1) {
					    tvAddAddr.setVisibility(View.GONE);
						tvProvince.setText(mList.get(i).getProvinceName()
								+ mList.get(i).getCityName()
								+ mList.get(i).getDistrictName()
								+ mList.get(i).getTownName());
						tvAddress.setText(mList.get(i).getPostAddress());
						tvNamePhone.setText(mList.get(i).getPostName()
								.trim() + "  " + mList.get(i).getPostTel());
						postAddress = mList.get(i).getProvinceName() + "省"
								+ mList.get(i).getCityName()
								+ mList.get(i).getDistrictName()
								+ mList.get(i).getTownName() + "_"
								+ mList.get(i).getPostAddress();
						postName = mList.get(i).getPostName();
						postPhone = mList.get(i).getPostTel();
						zipCode = mList.get(i).getPostCode();
	
					}
				}

			}else{
			    // With no addresses, the add-address prompt is shown and the fields keep their
			    // earlier values.
			    tvAddAddr.setVisibility(View.VISIBLE);
			    
			}

		}
	}

	// 确认下单
	private class confirmAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		CommonModel model;

		public confirmAsyncTask() {
			// Read in the constructor, which runs on the UI thread, because doInBackground runs on
			// another thread.
			remark = etRemark.getText().toString();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// 重新提交时不带上次的订单
			mJsonList.clear();
			// Ids are collected afresh so only rows from this submit get deleted on success.
			goodsIds.clear();
			if (mListAll.size() > 0) {
				// Outer loop per factory, inner loop picks that factory's rows and sums its
				// subtotal.
				for (int j = 0; j < factIds.size(); j++) {
					List<String> proStr = new ArrayList<String>();
					double totalprice = 0.00;

					for (int i = 0; i < mListAll.size(); i++) {
						if (factIds.get(j).equals(mListAll.get(i).getFactoryId() + "")) {
							goodsIds.add(mListAll.get(i).getID());
							totalprice = totalprice + mListAll.get(i).getProductCnt()
									* mListAll.get(i).getProductPrice() ;
							JSONObject object = new JSONObject();
							try {
								object.put("ProductId", mListAll.get(i).getProductId() + "");
								object.put("Standard",
										mListAll.get(i).getProductSpecName());
									object.put("OriginalPrice", mListAll.get(i).getOriginalPrice() + "");
									object.put("Price", mListAll.get(i).getProductPrice() + "");
									object.put("Unit", mListAll.get(i).getProductUnit());
									object.put("Color", mListAll.get(i).getProductColor());
									object.put("Num", mListAll.get(i).getProductCnt() + "");
								proStr.add(object.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// ArrayList's toString wraps the items in brackets and joins them with ", ",
					// which gives JSON array text since each item is a JSON object's text.
					String detailsPart = "\"detailes\":" + proStr;
					JSONObject object2 = new JSONObject();
					try {
						object2.put("factoryId", factIds.get(j));
						object2.put("postAddress", postAddress.trim());
						object2.put("postName", postName);
						object2.put("postPhone", postPhone);
						object2.put("zipCode", zipCode);
						// Both price fields carry the same factory subtotal, as text.
						object2.put("totalPrice", totalprice + "");
						object2.put("orderPrice", totalprice + "");
						object2.put("remark", remark);

						// Strips object2's outer braces so its fields can be spliced after the
						// details, giving {"detailes":[...],"factoryId":"3",...}.
						String fieldsPart = object2.toString().substring(1,
								object2.toString().length() - 1);
						String orderJson = "{" + detailsPart + "," + fieldsPart + "}";
						mJsonList.add(orderJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			String orderDetail = "";
			// Joins the order texts with commas, giving {"orders":[o1,o2]} once wrapped below.
			for (int i = 0; i < mJsonList.size(); i++) {
				if (i == 0) {
					orderDetail = orderDetail + mJsonList.get(i);
				} else {
					orderDetail = orderDetail + "," + mJsonList.get(i);
				}

			}
			String ordersPart = "\"orders\":[" + orderDetail + "]";

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userProxyId", userProxyId);
			map.put("strJson", "{" + ordersPart + "}");
			// 调用下单接口
			model = HostService.CommonMethod(map, "order_Place", "ident");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (model.Success()) {
				// On success the shared cart maps are cleared and the ordered rows are removed
				// from this user's local cart.
				ShopCartAdapter.FactoryMap.clear();
				ShopCartAdapter.ProductMap.clear();
				dao.deleteShopCart(goodsIds, userProxyId + "");

				Show("下单成功！");
				Intent intent = new Intent();
				// Reuses the incoming bundle, so BuySuccessfully also receives the original
				// extras, with these keys overwritten.
				bundle.putInt("userProxyId", userProxyId);
				bundle.putInt("state", 0);
				bundle.putInt("type", 0);
				bundle.putInt("factoryId", 0);
				intent.setClass(mContext, BuySuccessfully.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			} else {
				// Re-enabled on failure so the user can retry after reading the error.
				btnSubmit.setEnabled(true);
				Show(model.Error());
			}
		}

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSubmit:
				// An order can only be submitted once at least one address has loaded. The button
				// stays off while the order is sent, so a second tap places no second order.
				if (mList.size() == 0) {
					Show("请添加收货地址!");
				} else {
					btnSubmit.setEnabled(false);
					new confirmAsyncTask().execute();
				}
				break;
			case R.id.selAddress:
				// The picker gets the same reused bundle with type 2 and the current pick; request
				// code 1 routes its answer to onActivityResult.
				bundle.putInt("userProxyId", userProxyId);
				bundle.putInt("type", 2);
				bundle.putInt("postAddressId", postAddressId);
				intent.setClass(mContext, AddressActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				break;

			default:
				break;
			}
		}
	};

}
