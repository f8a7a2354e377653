/*
 * Shows one product's detail screen. Extras from the launching intent give productId, factoryId,
 * factoryName and Type. A background task then fetches the product, fills the image gallery, price
 * labels and HTML memo, and parses its spec JSON into colour, unit and spec lists. On the first
 * load a handler message picks the first spec row as the default selection. A popup lets the user
 * pick colour, unit, spec and count, and on confirm these are copied into shared fields (sid,
 * specName, unit, color, price, markprice, discount, cnt). The cart and buy-now buttons write
 * those fields into a cart row through the dao, while two other tasks read and toggle the
 * favourite state on the server.
 */
package com.garvaza.pindai.index;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.db.UserDao;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.fragment.LoginActivity;
import com.garvaza.cruise.fragment.MainActivity;
import com.garvaza.cruise.fragment.OrderConfirm;
import com.garvaza.cruise.fragment.PhotoViewActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.ProductListModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyPagerGalleryView;
import com.garvaza.cruise.widget.MyPagerGalleryView.MyOnItemClickListener;
import com.garvaza.pindai.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 产品详细信息
 * 
 */
public class ProductDetail extends BaseActivity {
	private ImageView btnBack, btnCart, iv_collect;
	private Button btnBuyNow, btnShopcartAdd, btnAdd;
	private MyPagerGalleryView gallery;
	private WebView webMemo;
	/**
	 * Stays true until the handler has applied the first spec row, and loadAsyncTask posts message
	 * 1 only while it is true.
	 */
	private boolean isFirst = true;
	/**
	 * Quantity chosen in the popup, starting at 1. The text watcher, the plus and minus buttons,
	 * the confirm check and both cart paths all share it.
	 */
	private int cnt = 1;
	private UserDao dao;
	/**
	 * Set just before collectAsyncTask runs and sent as its status parameter. The value is chosen
	 * from isCollect at click time.
	 */
	private int status = -1;// 1是取消喜爱，0是喜爱
	/**
	 * These describe the chosen spec row and, with productId, form the key passed to
	 * dao.getShopCart. The handler fills them first and confirm fills them later; color starts as
	 * an empty string.
	 */
	private String unit, specName, color = "";

	private String searchText = "";

	private LinearLayout ovalLayout;
	/**
	 * Rebuilt on each load from the PicUrl of every picture entry. The gallery click listener
	 * indexes into it by the tapped position.
	 */
	private List<String> urlImageList;
	private RelativeLayout rlProSpec, rlIntoFactory;
	private TextView tvF, tvProName, tvProType, tvPrice, tvPriceMark,
			tvDiscount, tvProSpec, tvProductIntroduces;
	/**
	 * img holds the first picture URL and is stored as productImg in the cart row. Type comes from
	 * the intent and is shown as the product type.
	 */
	private String factoryName, img, Type;
	private Bundle bundle;
	/**
	 * userProxyId is 0 when no user name is stored. Every action that needs a login checks for 0
	 * and opens LoginActivity instead.
	 */
	private int userProxyId, factoryId, productId;

	/**
	 * Re-reads the logged-in id, so after returning from LoginActivity the cart, buy and favourite
	 * actions work without recreating the screen. The stored user name must be numeric because it
	 * goes through Integer.parseInt.
	 */
	protected void onResume() {
		super.onResume();
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer
				.parseInt(DemoApplication.getInstance().getUserName()) : 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		findViewById();
		initView();

	}

	@SuppressWarnings("deprecation")
	private void findViewById() {
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		// 产品收藏
		gallery = (MyPagerGalleryView) findViewById(R.id.adgallerys);
		ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
		rlProSpec = (RelativeLayout) findViewById(R.id.rlProSpec);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnCart = (ImageView) findViewById(R.id.ivShopcar);
		rlIntoFactory = (RelativeLayout) findViewById(R.id.rlIntoFactory);
		btnShopcartAdd = (Button) findViewById(R.id.btnShopcartAdd);
		btnBuyNow = (Button) findViewById(R.id.btnBuyNow);
		tvF = (TextView) findViewById(R.id.tvF);
		tvProductIntroduces = (TextView) findViewById(R.id.tvProductIntroduces);
		tvProName = (TextView) findViewById(R.id.tvProName);
		tvProType = (TextView) findViewById(R.id.tvProType);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPriceMark = (TextView) findViewById(R.id.tvPriceMark);
		tvDiscount = (TextView) findViewById(R.id.tvDiscount);
		tvProSpec = (TextView) findViewById(R.id.tvProSpec);
		webMemo = (WebView) findViewById(R.id.webMemo);

	}

	/**
	 * Reads the launching extras and attaches one shared click listener to every clickable view.
	 * It also preloads the popup animations and starts the product load and the favourite-state
	 * check. The extras bundle must be present; getInt yields 0 for a missing productId or
	 * factoryId.
	 */
	private void initView() {
		dao = new UserDao(getBaseContext());
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer
				.parseInt(DemoApplication.getInstance().getUserName()) : 0;
		bundle = this.getIntent().getExtras();
		productId = bundle.getInt("productId");
		factoryId = bundle.getInt("factoryId");
		factoryName = bundle.getString("factoryName");
		// Shows the passed-in factory name at once. onPostExecute later replaces it with the name
		// the server returns.
		tvProductIntroduces.setText(factoryName);
		Type = bundle.getString("Type");
		btnBack.setOnClickListener(listener);
		iv_collect.setOnClickListener(listener);
		btnShopcartAdd.setOnClickListener(listener);
		btnBuyNow.setOnClickListener(listener);
		rlIntoFactory.setOnClickListener(listener);
		btnCart.setOnClickListener(listener);
		rlProSpec.setOnClickListener(listener);
		animBottomIn = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.anim_bottom_in);
		animBottomOut = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.anim_bottom_out);
		// Both tasks read productId and userProxyId, so those must be set above before the tasks
		// start.
		new loadAsyncTask().execute();
		new isCollectProduct().execute();
	}

	/**
	 * One listener serves the screen buttons and, through SpecPop, the popup's confirm and cancel
	 * buttons, dispatching on view id. Its bundle and intent are created once and reused across
	 * clicks, so extras put by one branch remain in later intents.
	 */
	private OnClickListener listener = new OnClickListener() {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			// Popup confirm copies the chosen colour and spec into the shared fields and reloads
			// the product so the price labels follow the new sid. It then updates the summary text
			// and closes the popup. A count of 0 only shows a message and leaves the popup open.
			case R.id.btnAdd:
				if (cnt == 0) {
					Show("数量不可以为零！");
				} else {
					if (mColor.size() > 0) {
						// Colour is read by the colour grid's highlighted position, since the
						// adapter shows mColor in list order.
						color = mColor.get(mColorAdapter.getSeclection()).getParm1();
					}
					if (mSpec.size() > 0) {
						// The spec is found by id, not position, because the grid may list only
						// the rows for the chosen unit. Example: rows sid 11 (unit A), 12 (unit
						// B), 13 (unit B) with unit B chosen show cells 12 and 13. Picking the
						// second cell gives sid 13, which matches index 2 of mSpec.
						sid = mSpecAdapter.getSeclectID();
						for (int i = 0; i < mSpec.size(); i++) {
							if (mSpec.get(i).getID() == sid) {
								specName = mSpec.get(i).getParm1();
								unit = mSpec.get(i).getParm5();
								price = Double.parseDouble(mSpec.get(i)
										.getParm3().equals("") ? "0" : mSpec
										.get(i).getParm3());
								discount = Double.parseDouble(mSpec.get(i)
										.getParm4());
								markprice = Double.parseDouble(mSpec.get(i)
										.getParm2());
							}

						}
					}
					// Reloading fetches the product again. Because isFirst is now false, the
					// default row is not reapplied and onPostExecute shows the prices of the new
					// sid.
					new loadAsyncTask().execute();
					if (color != null) {
						tvProSpec.setText(color + " " + specName + " " + unit);
					} else {
						tvProSpec.setText(specName + " " + unit);
					}
					specPop.dismiss();
				}
				break;
			case R.id.imgCancel:
				specPop.dismiss();
				break;
			// Opens the main screen on its cart tab and closes this one, or sends a logged-out
			// user to LoginActivity.
			case R.id.ivShopcar:
				if (userProxyId == 0) {
					Toast.makeText(mContext,
							getString(R.string.login_please), Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					MainActivity.startOnCartTab(ProductDetail.this, true);
					finish();
				}
				break;
			case R.id.btnShopcartAdd:
				if (userProxyId == 0) {
					Toast.makeText(mContext,
							getString(R.string.login_please), Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					// sid stays 0 until the handler or a confirm sets it, so 0 is treated as no
					// spec chosen.
					if (sid != 0) {
						// contentValues is a field reused across clicks, so every column is put
						// again each time. ident is removed for inserts so that an id left by an
						// earlier update is not sent.
						contentValues.put("factoryId", factoryId);
						contentValues.put("factoryName", factoryName);
						contentValues.put("userProxyId", userProxyId);
						contentValues.put("productId", productId);
						contentValues.put("productName",
								mProduct.getProductName());
						contentValues.put("productSpecID", sid);
						contentValues.put("productSpecName", specName);
						contentValues.put("productImg", img);
						contentValues.put("productUnit", unit);
						contentValues.put("productColor", color == null ? ""
								: color);
						contentValues.put("productPrice", price);
						contentValues.put("originalPrice", markprice);
						contentValues.put("discount", discount);
						// The existing row is looked up by product, spec name, unit and colour, so
						// the same product with another spec becomes a separate row.
						ShopCartModel model = dao.getShopCart(productId,
								specName, unit, color);
						contentValues.put("UpdateTime", df.format(new Date()));
						if (model == null) {
							contentValues.put("productCnt", cnt);
							contentValues.remove("ident");
							dao.addShopCart(contentValues);
						} else {
							// Adding to an existing row sums the quantities; for example, 2
							// already in the cart plus cnt 3 stores 5.
							contentValues.put("productCnt",
									cnt + model.getProductCnt());
							contentValues.put("ident", model.getID());
							dao.updateShopCart(contentValues);
						}
						Show("成功加入购物车！");
					} else {
						Show("请选择商品规格！");
					}

				}
				break;
			// Stores the current choice like the add button, except that an existing row is set to
			// cnt instead of a sum, so the order holds exactly the quantity on screen. It then
			// opens OrderConfirm with that row's id.
			case R.id.btnBuyNow:
				if (userProxyId == 0) {
					Toast.makeText(mContext,
							getString(R.string.login_please), Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					if (sid != 0) {
						contentValues.put("factoryId", factoryId);
						contentValues.put("factoryName", factoryName);
						contentValues.put("userProxyId", userProxyId);
						contentValues.put("productId", productId);
						contentValues.put("productName",
								mProduct.getProductName());
						contentValues.put("productSpecID", sid);
						contentValues.put("productSpecName", specName);
						contentValues.put("productImg", img);
						contentValues.put("productUnit", unit);
						contentValues.put("productColor", color);
						contentValues.put("productPrice", price);
						contentValues.put("originalPrice", markprice);
						contentValues.put("discount", discount);
						ShopCartModel model = dao.getShopCart(productId,
								specName, unit, color);
						contentValues.put("UpdateTime", df.format(new Date()));
						if (model == null) {
							contentValues.put("productCnt", cnt);
							contentValues.remove("ident");
							dao.addShopCart(contentValues);
						} else {
							contentValues.put("productCnt", cnt);
							contentValues.put("ident", model.getID());
							dao.updateShopCart(contentValues);
						}
						bundle.putInt("factoryId", factoryId);
						// The row is fetched again so that a freshly inserted row's id is known.
						// The id is passed as the string extra select.
						bundle.putString("select", ""
								+ dao.getShopCart(productId, specName, unit,
										color).getID());
						intent.setClass(mContext, OrderConfirm.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Show("请选择商品规格！");
					}
				}
				break;
			case R.id.iv_collect:// 产品收藏
				if (userProxyId == 0) {
					Toast.makeText(mContext,
							getString(R.string.login_please), Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					// The request is chosen from isCollect now, but isCollect itself flips only
					// after the server reports success.
					if (isCollect == true) {
						status = 1;
						new collectAsyncTask().execute();
					} else {
						status = 0;
						new collectAsyncTask().execute();
					}
				}
				break;
			case R.id.rlProSpec:
				// The first click builds the popup, which shows itself in its constructor. Later
				// clicks reshow the same instance, so earlier grid selections are kept. Until the
				// product has loaded with a spec row there is nothing to pick, so nothing opens.
				if (mSpec == null || mSpec.size() == 0) {
					break;
				}
				if (specPop == null) {
					specPop = new SpecPop(tvProSpec);
				} else {
					specPop.showAtLocation(tvProSpec, Gravity.TOP, 0, 0);
				}
				break;
			// Opens the factory page with the factoryId from the server response once loading has
			// finished, or with the intent's value before that.
			case R.id.rlIntoFactory:
				bundle.putString("factoryName", factoryName);
				bundle.putInt("factoryId", factoryId);
				intent.setClass(ProductDetail.this, FactoryIndex.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches the product on a worker thread and parses its picture and spec JSON into
	 * urlImageList, mColor, mUnit and mSpec. onPostExecute then updates the views on the main
	 * thread. The task runs once from initView and again after each popup confirm.
	 */
	class loadAsyncTask extends
			android.os.AsyncTask<Void, Integer, Boolean> {
		public loadAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The service call uses the factoryId and userProxyId current when the task executes.
			mProduct = HostService.GetProductInfo(productId, factoryId,
					userProxyId);
			urlImageList = new ArrayList<String>();
			if (mProduct.getProductPic() != null) {
				try {
					// An empty picture array throws at index 0 and leaves urlImageList empty, so
					// no gallery is started.
					JSONArray pics = new JSONArray(mProduct.getProductPic());
					img = pics.getJSONObject(0).getString("PicUrl");
					for (int i = 0; i < pics.length(); i++) {
						urlImageList
								.add(pics.getJSONObject(i).getString("PicUrl"));
					}
				} catch (JSONException e) {
				}
			}
			mColor = new ArrayList<SampleModel>();
			// unitstr holds each colour, and then each unit, seen so far between "[" and "]", so
			// only an exact repeat is skipped. For example, once "XL" is seen, a later "L" is
			// still listed, and a unit equal to a colour still appears in mUnit.
			String unitstr = "";
			if (mProduct.getProductStandard() != null) {
				try {
					JSONArray specs = new JSONArray(
							mProduct.getProductStandard());

					for (int i = 0; i < specs.length(); i++) {
						SampleModel model = new SampleModel();
						// Each colour entry keeps the sid of the first row it appeared in. The
						// popup uses only its position and text.
						model.setID(specs.getJSONObject(i).getInt("sid"));
						model.setParm1(specs.getJSONObject(i).getString("Color"));
						if (!unitstr.contains("[" + specs.getJSONObject(i).getString(
								"Color") + "]")) {
							unitstr += "[" + specs.getJSONObject(i).getString("Color") + "]";
							mColor.add(model);
						}

					}
				} catch (JSONException e) {
				}
			}
			mUnit = new ArrayList<SampleModel>();
			unitstr = "";
			if (mProduct.getProductStandard() != null) {
				try {
					JSONArray specs = new JSONArray(
							mProduct.getProductStandard());

					for (int i = 0; i < specs.length(); i++) {
						SampleModel model = new SampleModel();
						// Unit entries use their row index as ID. The unit grid is matched to spec
						// rows by text against Parm5, not by ID.
						model.setID(i);
						model.setParm1(specs.getJSONObject(i).getString("Unit"));
						if (!unitstr
								.contains("[" + specs.getJSONObject(i).getString("Unit") + "]")) {
							unitstr += "[" + specs.getJSONObject(i).getString("Unit") + "]";
							mUnit.add(model);
						}
					}
				} catch (JSONException e) {
				}
			}
			// mSpec keeps every row without de-duplication. Parm1 holds Standard, Parm2
			// originalPrice, Parm3 price (an empty price as "0", as confirming takes it), Parm4
			// discount, Parm5 Unit and Parm6 Color.
			mSpec = new ArrayList<SampleModel>();
			if (mProduct.getProductStandard() != null) {
				try {
					JSONArray specs = new JSONArray(
							mProduct.getProductStandard());
					for (int i = 0; i < specs.length(); i++) {
						SampleModel model = new SampleModel();
						model.setID(specs.getJSONObject(i).getInt("sid"));
						model.setParm1(specs.getJSONObject(i).getString("Standard"));
						model.setParm2(specs.getJSONObject(i).getString(
								"originalPrice"));
						model.setParm3(specs.getJSONObject(i).getString("price").equals("") ? "0"
								: specs.getJSONObject(i).getString("price"));
						model.setParm4(specs.getJSONObject(i).getString(
								"discount"));
						model.setParm5(specs.getJSONObject(i).getString("Unit"));
						model.setParm6(specs.getJSONObject(i).getString("Color"));
						model.setParmInt1(0);
						mSpec.add(model);
					}
					// Message 1 goes to the main-thread handler, so the default selection and
					// tvProSpec are set there rather than from this worker thread. It is sent only
					// on the first load and only when the spec array parsed without error.
					if (isFirst) {
						handle.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Tapping a gallery image opens PhotoViewActivity with the tapped index and that
			// single URL.
			if (urlImageList.size() > 0) {
				gallery.start(ProductDetail.this, urlImageList, null, 3000,
						ovalLayout, R.drawable.dot_focused,
						R.drawable.dot_normal, null, null);
				gallery.setMyOnItemClickListener(new MyOnItemClickListener() {
					@Override
					public void onItemClick(int curIndex) {
						Bundle bundle = new Bundle();
						bundle.putInt("ID", curIndex);
						bundle.putString("photos", urlImageList.get(curIndex));
						Intent intent = new Intent(mContext,
								PhotoViewActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			// Prices are shown only for a successful response: the first row while sid is 0,
			// otherwise the row whose sid matches. The discount is multiplied by 10 and truncated,
			// so a discount field of 8.5 shows as 85%.
			if (mProduct.Success()) {
				if (mProduct.getProductStandard() != null) {
					try {
						JSONArray specs = new JSONArray(
								mProduct.getProductStandard());
						if (sid == 0) {
							tvPrice.setText(specs.getJSONObject(0).getString(
									"price"));
							tvPriceMark.setText("¥"
									+ specs.getJSONObject(0).getString(
											"originalPrice"));
							tvPriceMark.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG);
							tvDiscount.setText((int) (Double.parseDouble(specs
									.getJSONObject(0).getString("discount")) * 10)
									+ "%");
							tvProType.setText(Type);
						} else {
							for (int i = 0; i < specs.length(); i++) {
								if (specs.getJSONObject(i).getInt("sid") == sid) {
									tvPrice.setText(specs.getJSONObject(i)
											.getString("price"));
									tvPriceMark.setText("¥"
											+ specs.getJSONObject(i).getString(
													"originalPrice"));
									tvPriceMark.getPaint().setFlags(
											Paint.STRIKE_THRU_TEXT_FLAG);
									tvDiscount.setText((int) (Double
											.parseDouble(specs.getJSONObject(i)
													.getString("discount")) * 10)
											+ "%");
									tvProType.setText(Type);
								}
							}
						}

					} catch (JSONException e) {
					}
				}
				// From here on, cart rows and the factory page use the server's factoryId and
				// factoryName instead of the intent's.
				factoryName = mProduct.getFactoryName();
				tvProductIntroduces.setText(factoryName);
				factoryId = mProduct.getFactoryId();
				tvProName
						.setText(factoryName + "-" + mProduct.getProductName());
				webMemo.getSettings().setDefaultTextEncodingName(encoding);
				String memo = mProduct.getMemo();
				// The memo arrives Base64-encoded. It is decoded and loaded into the WebView as
				// UTF-8 HTML with no base URL.
				String data = (new String(Base64.decode(memo.getBytes(),
						Base64.DEFAULT)));
				webMemo.loadDataWithBaseURL(null, data, mimeType, encoding,
						null);

			}
			// These labels become visible whatever the response, including a failed load.
			tvDiscount.setVisibility(View.VISIBLE);
			tvF.setVisibility(View.VISIBLE);

		}

	}

	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";

	/**
	 * Applies the first spec row as the default selection by copying its id, name, unit, colour
	 * and prices into the shared fields. It writes colour, name and unit into tvProSpec separated
	 * by spaces.
	 */
	Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mSpec.size() > 0) {
					sid = mSpec.get(0).getID();
					specName = mSpec.get(0).getParm1();
					unit = mSpec.get(0).getParm5();
					color = mSpec.get(0).getParm6();
					price = Double.parseDouble(mSpec.get(0).getParm3());
					markprice = Double.parseDouble(mSpec.get(0).getParm2());
					discount = Double.parseDouble(mSpec.get(0).getParm4());
					tvProSpec.setText(mSpec.get(0).getParm6() + "   "
							+ mSpec.get(0).getParm1() + "   "
							+ mSpec.get(0).getParm5());
					isFirst = false;
				}
				break;
			}
		}

	};

	/**
	 * Sends the favourite change with the status chosen at click time. On success it flips
	 * isCollect and swaps the heart icon; on failure nothing changes.
	 */
	class collectAsyncTask extends
			android.os.AsyncTask<Void, Integer, Boolean> {
		CommonModel common;

		public collectAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("userProxyId", userProxyId);
			properties.put("productId", productId);
			properties.put("status", status);
			String method = "C_productCollect";
			common = HostService.CommonMethod(properties, method);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				isCollect = !isCollect;
				if (isCollect) {
					iv_collect.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_love_s));
					Show("收藏成功!");
				} else {
					iv_collect.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_love_u));
					Show("收藏取消!");
				}

			}

		}

	}

	/**
	 * Last known favourite state. isCollectProduct sets it and collectAsyncTask flips it after a
	 * successful change.
	 */
	private boolean isCollect = false;

	/**
	 * Asks the server for this user's favourite state of the product. A successful response is
	 * taken as favourited and any other as not.
	 */
	class isCollectProduct extends
			android.os.AsyncTask<Void, Integer, Boolean> {
		CommonModel common = new CommonModel();

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("userProxyId", userProxyId);
			properties.put("productId", productId);
			String method = "C_getProductCollectState";
			common = HostService.CommonMethod(properties, method);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				iv_collect.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_love_s));
				isCollect = true;
			} else {
				iv_collect.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_love_u));
				isCollect = false;
			}
		}

	}

	// 选择颜色规格
	private ProductListModel mProduct;
	/**
	 * mColor and mUnit hold de-duplicated values for their grids, and mSpec holds every row.
	 * mSpecCur is the subset of mSpec that the spec grid shows.
	 */
	private List<SampleModel> mColor, mUnit, mSpec;
	private List<SampleModel> mSpecCur;
	/**
	 * Formats UpdateTime from year to seconds with no separators.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	private ClassAdapter mColorAdapter, mUnitAdapter, mSpecAdapter;
	/**
	 * Chosen spec id. The add and buy buttons refuse to act while it is 0.
	 */
	private int sid = 0;
	private SpecPop specPop;
	private Animation animBottomIn, animBottomOut;
	/**
	 * Values of the chosen spec as stored in the cart row: selling price, original price and the
	 * raw discount field.
	 */
	private double price, markprice, discount;
	private ContentValues contentValues = new ContentValues();
	/**
	 * Last tapped position in the unit grid. The popup constructor and the empty-text branch read
	 * mSpec at this index, not mSpecCur.
	 */
	private int mSpecPosition = 0;

	/**
	 * A full-screen, focusable popup that is built once and then reshown. The constructor inflates
	 * the layout, shows itself at the top of the parent, wires the quantity controls and fills
	 * three grids. Choices stay in the adapters until confirm copies them into the activity
	 * fields, so reopening shows the last highlights.
	 */
	public class SpecPop extends PopupWindow {
		public SpecPop(final View parent) {
			super(getBaseContext());
			View view = View.inflate(getBaseContext(),
					R.layout.pop_spec_select, null);
			final LinearLayout llMain = (LinearLayout) view
					.findViewById(R.id.llMain);
			llMain.startAnimation(animBottomIn);
			// btnAdd goes into the activity field because getBtnAdd writes the running total on
			// it. The popup must therefore exist before getBtnAdd is called.
			btnAdd = (Button) view.findViewById(R.id.btnAdd);
			ImageView imgCancel = (ImageView) view.findViewById(R.id.imgCancel);
			LinearLayout rlColor = (LinearLayout) view.findViewById(R.id.rlColor);
			LinearLayout rlUnit = (LinearLayout) view.findViewById(R.id.rlUnit);
			LinearLayout rlSpec = (LinearLayout) view.findViewById(R.id.rlSpec);
			final EditText acount = (EditText) view.findViewById(R.id.acount);
			LinearLayout minus = (LinearLayout) view.findViewById(R.id.minus);
			LinearLayout plus = (LinearLayout) view.findViewById(R.id.plus);
			GridView GridViewColor = (GridView) view
					.findViewById(R.id.GridViewColor);
			GridView GridViewUnit = (GridView) view
					.findViewById(R.id.GridViewUnit);
			final GridView GridViewSpec = (GridView) view
					.findViewById(R.id.GridViewSpec);
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			// The background drawable lets the popup respond to outside touches and Back.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			showAtLocation(parent, Gravity.TOP, 0, 0);
			update();
			acount.setText("" + cnt);
			btnAdd.setOnClickListener(listener);
			imgCancel.setOnClickListener(listener);
			// The starting unit price comes from mSpec at mSpecPosition (0 on first open), and the
			// label shows it times cnt. For example, price 12.5 with cnt 2 shows 25.00.
			unitPrice = Double.parseDouble(mSpec.get(mSpecPosition).getParm3());
			getBtnAdd(Double.parseDouble(mSpec.get(mSpecPosition).getParm3())
					* cnt);
			acount.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Empty text sets the count to 0 and prices from mSpec at mSpecPosition. Any
					// other edit parses the count and uses unitPrice.
					if (acount.getText().toString().length() < 1) {
						cnt = 0;
						getBtnAdd(Double.parseDouble(mSpec.get(mSpecPosition)
								.getParm3())
								* cnt);
					} else {
						if (acount.getText().toString().trim().equals("")) {
							cnt = 0;
						} else {
							cnt = Integer.parseInt(acount.getText().toString()
									.trim());
						}
						getBtnAdd(unitPrice * cnt);
					}
				}
			});
			plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting the text also fires afterTextChanged, which parses the same value
					// back, so cnt and the label stay in step.
					cnt++;
					acount.setText("" + cnt);
					getBtnAdd(unitPrice * cnt);
				}
			});
			minus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This button never takes the count below 0, and confirm refuses a count of 0.
					if (cnt > 0) {
						cnt--;
						acount.setText("" + cnt);
						getBtnAdd(unitPrice * cnt);
					}
				}
			});
			// The colour grid starts highlighted on its first cell. A tap only moves the
			// highlight, which confirm reads later.
			if (mColor.size() > 0) {
				mColorAdapter = new ClassAdapter(mColor, 0);
				mColorAdapter.setSeclection(0);
				GridViewColor.setAdapter(mColorAdapter);
				GridViewColor
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								mColorAdapter.setSeclection(arg2);
								mColorAdapter.notifyDataSetChanged();
							}
						});
				rlColor.setVisibility(View.VISIBLE);
			} else {
				rlColor.setVisibility(View.GONE);
			}
			if (mUnit.size() > 0) {
				mUnitAdapter = new ClassAdapter(mUnit, 0);
				mUnitAdapter.setSeclection(0);
				GridViewUnit.setAdapter(mUnitAdapter);
				GridViewUnit.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Choosing a unit rebuilds the spec grid from the mSpec rows whose Parm5
						// equals that unit's text, then selects the first of them and takes its
						// price as unitPrice. Example: unit B with rows sid 12 and 13 shows two
						// cells, selects sid 12 and prices the label from row 12.
						mSpecPosition = arg2;
						mUnitAdapter.setSeclection(arg2);
						mUnitAdapter.notifyDataSetChanged();
						mSpecCur = new ArrayList<SampleModel>();
						for (int i = 0; i < mSpec.size(); i++) {
							if (mUnit.get(arg2).getParm1()
									.equals(mSpec.get(i).getParm5())) {
								mSpecCur.add(mSpec.get(i));
							}
						}
						unitPrice = Double.parseDouble(mSpecCur.get(0)
								.getParm3());
						getBtnAdd(Double.parseDouble(mSpecCur.get(0)
								.getParm3()) * cnt);
						mSpecAdapter = new ClassAdapter(mSpecCur, 0);
						mSpecAdapter.setSeclection(0);
						mSpecAdapter.setSeclectId(mSpecCur.get(0).getID());
						GridViewSpec.setAdapter(mSpecAdapter);
						GridViewSpec
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										mSpecAdapter.setSeclection(arg2);
										mSpecAdapter.setSeclectId(mSpecCur.get(
												arg2).getID());
										mSpecAdapter.notifyDataSetChanged();

										unitPrice = Double
												.parseDouble(mSpecCur
														.get(arg2).getParm3());
										getBtnAdd(Double
												.parseDouble(mSpecCur.get(arg2)
														.getParm3()) * cnt);
									}
								});
					}
				});
				rlUnit.setVisibility(View.VISIBLE);
			} else {
				rlUnit.setVisibility(View.GONE);
			}
			// For the first spec grid, only the rows for the unit highlighted at index 0 are
			// shown, or every row when there are no units. The selected id starts at the first
			// row's sid and the highlight index at 0, so both point to the same cell.
			if (mSpec.size() > 0) {
				if (mUnit.size() > 0) {
					mSpecCur = new ArrayList<SampleModel>();
					for (int i = 0; i < mSpec.size(); i++) {
						if (mUnit
								.get(mUnitAdapter.getSeclection())
								.getParm1()
								.equals(mSpec.get(i)
										.getParm5())) {
							mSpecCur.add(mSpec.get(i));
						}
					}
					mSpecAdapter = new ClassAdapter(mSpecCur, 0);
					mSpecAdapter.setSeclectId(mSpecCur.get(0).getID());
				} else {
					mSpecCur = new ArrayList<SampleModel>();
					// In this branch mSpecCur is the same list object as mSpec.
					mSpecCur = mSpec;
					mSpecAdapter = new ClassAdapter(mSpecCur, 0);
					mSpecAdapter.setSeclectId(mSpecCur.get(0).getID());
				}
				GridViewSpec.setAdapter(mSpecAdapter);
				GridViewSpec.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						mSpecAdapter.setSeclection(arg2);
						mSpecAdapter.setSeclectId(mSpecCur.get(arg2).getID());
						mSpecAdapter.notifyDataSetChanged();
						unitPrice = Double.parseDouble(mSpecCur.get(arg2)
								.getParm3());
						getBtnAdd(Double.parseDouble(mSpecCur.get(arg2)
								.getParm3()) * cnt);
					}
				});
				rlSpec.setVisibility(View.VISIBLE);
			} else {
				rlSpec.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Writes the total on the confirm button with two decimals; for example, 12.5 times 3 is 37.5
	 * and shows as 37.50.
	 */
	private void getBtnAdd(double money) {
		btnAdd.setText("确定(¥:"
				+ new DecimalFormat("0.00").format(money).toString() + ")");
	}

	/**
	 * Price of the highlighted spec cell. The quantity controls multiply it by cnt.
	 */
	private double unitPrice;

	/**
	 * Grid adapter that shows each SampleModel's Parm1 as a text cell. It tracks a highlighted
	 * position (index) and, separately, a selected spec id (sid), which callers keep in step.
	 * getItem and getItemId return placeholders, so selections are read through getSeclection and
	 * getSeclectID.
	 */
	private class ClassAdapter extends BaseAdapter {
		private int index = 0;
		private int sid;
		private List<SampleModel> list;

		public ClassAdapter(List<SampleModel> list, int index) {
			this.list = list;
			this.index = index;
		}

		public void setSeclection(int position) {
			index = position;
		}

		public int getSeclection() {
			return index;
		}

		public void setSeclectId(int position) {
			sid = position;
		}

		public int getSeclectID() {
			return sid;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.pop_spec_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.text.setTag(list.get(position).getID());
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SampleModel item = list.get(position);
			// The highlighted cell gets the filled background with white text and the others the
			// outlined one with dark text. Text is set in both branches because cell views are
			// recycled.
			if (index == position) {
				holder.text.setText(item.getParm1());
				holder.text.setBackgroundResource(R.drawable.button_login);
				holder.text.setTextColor(Color.parseColor("#ffffff"));
			} else {
				holder.text.setText(item.getParm1());
				holder.text.setBackgroundResource(R.drawable.button_spec_kuang);
				holder.text.setTextColor(Color.parseColor("#333333"));
			}
			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}
}
