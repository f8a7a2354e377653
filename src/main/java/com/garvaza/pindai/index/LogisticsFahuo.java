/*
 * Runs a screen for posting a freight request: the user picks pick-up and delivery addresses and
 * goods details in other activities, picks a pick-up date with a two-hour slot and a delivery date
 * range in a wheel popup, fetches a reference price, then submits. Wheel changes land in the
 * shared curr_year, curr_month, curr_day and curr_time fields, which the popup's confirm handler
 * reads. That handler moves through two steps, tracked by selectDate. Publishing needs the
 * reference price first, because it checks that tvCankaoPrice is filled. Pricing geocodes both
 * addresses, then calls the price service, and both it and submission read the goods bundle
 * returned by AddGoodsInfo.
 */
package com.garvaza.pindai.index;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.fragment.AddGoodsInfo;
import com.garvaza.cruise.fragment.LoginActivity;
import com.garvaza.cruise.fragment.WuLiuActivity;
import com.garvaza.cruise.model.GetDistanceMarkPrices;
import com.garvaza.cruise.model.LogisticSubmit;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.pindai.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsFahuo extends BaseActivity implements
		OnWheelChangedListener{
	/**
	 * Base of the year wheel, which covers START_YEAR to START_YEAR+90; a wheel index maps to a
	 * year as index + START_YEAR, so 2024 sits at index 64.
	 */
	private static int START_YEAR = 1960;
	
	 /**
	  * REQUEST_FAHUO and REQUEST_TIHUO are the request codes for the two WuLiuActivity launches,
	  * while onActivityResult tells the two results apart by resultCode 1 and 2.
	  */
	 public static int REQUEST_FAHUO = 34;  //发货
	 public static int REQUEST_TIHUO = 17;  //提货
	/**
	 * Serves both as the request code for AddGoodsInfo and as the resultCode value
	 * onActivityResult treats as returned goods details.
	 */
	public static int REQUEST_GOODS_INFO = 0;
	private TextView tvTihuoAddress,tvShouhuoAddress,tvTihuoDate,tvDaohuoDate;
	private TextView tvAddGoodsInfo,tvCankaoPrice,tvUpdate,tvShow,tvTitle;
	private Button btnPop_bg,btnPublish;
	private EditText edAddressDetail,edMyGivePrice,edThanksprice;
	private RelativeLayout rlTihuoAddress,rlShouhuoAddress,rlTihuoDate,rlDaohuoDate,rlAddGoodsInfo;
	private ImageButton btnBack;
	private RelativeLayout lvWindows;
	private TextView btnConfim;
	private ImageView ivCancle;
	private LinearLayout llAddress,llDate;
	/**
	 * Replaced by a new Popup each time a date row is tapped; the cancel and confirm handlers
	 * dismiss whichever popup this field holds.
	 */
	private Popup popup;
	private JSONObject mJsonObject;
	private String[] mProvinceDatas;
	/**
	 * Filled by initDatas on a background thread; mAreaDatasMap maps a city name to its district
	 * names and feeds the district wheel, and mCitisDatasMap maps a province to its cities.
	 */
	private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	private Bundle bundle;
	/**
	 * Seeded from DemoApplication.loc in init; the province and city are sent as both the pick-up
	 * and the delivery province and city.
	 */
	private String mCurrentProviceName = "";
	private String mCurrentCityName = "";
	private String mCurrentAreaName = "";
	private String mCurrentStreetName = "";
	/**
	 * Replaced whole by loadStreetTask; entry 0 is skipped by updateStreets and by the +1 offset
	 * in onChanged.
	 */
	private List<SampleModel> streetList = new ArrayList<SampleModel>();
	/**
	 * Both hold "lat,lng" text: getDistanceMarkPrices reads part 0 as latitude and part 1 as
	 * longitude.
	 */
	private String tiHuoLatLng;
	private String shouHuoLatLng; 
	/**
	 * 2 means the pick-up date popup and 3 the delivery date popup; at 1 or below, the preview
	 * shows city plus district instead of a date.
	 */
	private int currentItem = 0;
	/**
	 * Step of the date popup: "date" while choosing a day, "time" once the first confirm has been
	 * pressed.
	 */
	private String selectDate = "date";
	/**
	 * Current wheel picks; curr_month is 1-based and curr_hour is only used to preselect the slot
	 * wheel.
	 */
	private int curr_year,curr_month,curr_day,curr_hour;
	private Calendar calendar;
	private WheelView wheel1,wheel2,wheel3;
	private WheelView wheel_year, wheel_month, wheel_day;
	/**
	 * sdf parses the "年月日" labels built from the curr_ fields; sdf1 parses the "y-M-d HH:mm"
	 * string built from the slot end.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Day counts come from these lists: 31 days for months_big, 30 for months_little, and February
	 * for neither.
	 */
	String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
	String[] months_little = { "4", "6", "9", "11" };
	private List<String> list_big;
	private List<String> list_little;
	private View view;
	private LogisticSubmit logisticSubmit;
	private int userProxyId;
	/**
	 * Twelve two-hour slots; the slot for hour h is at index h/2, so 15:xx gives index 7,
	 * "14:00-16:00".
	 */
	private String[] timeString = { "00:00-2:00","2:00-4:00", "4:00-6:00", "6:00-8:00", "8:00-10:00", "10:00-12:00", "12:00-14:00",
			"14:00-16:00", "16:00-18:00", "18:00-20:00","20:00-22:00","22:00-24:00"};
	/**
	 * Holds the start of the delivery range as shown, ending in "~".
	 */
	private String daohuoDate1 = "";
	private String daohuoDate2 = "";
	/**
	 * Current slot text; split("-")[1] gives its end, so "22:00-24:00" yields "24:00".
	 */
	private String curr_time = "00:00-2:00";
	private GetDistanceMarkPrices getDistanceMarkPrices;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run before init, because init attaches listeners to the views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_fahuo);
		findView();
		init();
	}
	
	
	/**
	 * Address and date parts collected from activity results and the popup, read later by the
	 * price and submit tasks.
	 */
	private String tiHuoAreaName = "";
	private String tiHuoTownName = "";
	private String tiHuoGoodsAddr = "";
	private String tiHuoDate = "";
	private String tiHuoTime = "";
	private String daoHuoAreaName = "";
	private String daoHuoTownName = "";
	private String daoHuoGoodsAddr = "";
	private String daoHuoDateStart = "";
	private String daoHuoDateEnd = "";
	private void init() {
		// A null user name becomes 0, which the publish path treats as not logged in.
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer.parseInt(DemoApplication.getInstance().getUserName()) : 0;
		mCurrentProviceName = DemoApplication.loc.getProviceName();
		mCurrentCityName = DemoApplication.loc.getCityName();
		mCurrentAreaName = DemoApplication.loc.getAreaName();
		mCurrentStreetName = DemoApplication.loc.getStreatName();
		
		// Snapshot of the current date sets the initial wheel positions; Calendar.MONTH is
		// 0-based, hence the +1.
		calendar = Calendar.getInstance();
		curr_year = calendar.get(Calendar.YEAR);
		curr_month = calendar.get(Calendar.MONTH) + 1;
		curr_day = calendar.get(Calendar.DATE);
		curr_hour = calendar.get(Calendar.HOUR_OF_DAY);
		
		
		btnBack.setOnClickListener(listener);
		rlTihuoAddress.setOnClickListener(listener);
		rlShouhuoAddress.setOnClickListener(listener);
		rlTihuoDate.setOnClickListener(listener);
		rlDaohuoDate.setOnClickListener(listener);
		rlAddGoodsInfo.setOnClickListener(listener);
		tvUpdate.setOnClickListener(listener);
		btnPublish.setOnClickListener(listener);

		// Loads the province, city and district data from assets and the street list for the
		// seeded city and district, both off the UI thread.
		new loadTask().execute();
		new loadStreetTask().execute();
	}


	private void findView() {
		// Decor view used as the anchor when showing each Popup.
		view = getWindow().getDecorView();
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		rlTihuoAddress = (RelativeLayout) findViewById(R.id.rlTihuoAddress);
		rlShouhuoAddress = (RelativeLayout) findViewById(R.id.rlShouhuoAddress);
		rlTihuoDate = (RelativeLayout) findViewById(R.id.rlTihuoDate);
		rlDaohuoDate = (RelativeLayout) findViewById(R.id.rlDaohuoDate);
		rlAddGoodsInfo = (RelativeLayout) findViewById(R.id.rlAddGoodsInfo);
		tvUpdate = (TextView) findViewById(R.id.tvUpdate);
		btnPublish = (Button) findViewById(R.id.btnPublish);
		btnPop_bg = (Button) findViewById(R.id.btnPop_bg);
		tvTihuoAddress = (TextView) findViewById(R.id.tvTihuoAddress);
		tvShouhuoAddress = (TextView) findViewById(R.id.tvShouhuoAddress);
		tvTihuoDate = (TextView) findViewById(R.id.tvTihuoDate);
		tvDaohuoDate = (TextView) findViewById(R.id.tvDaohuoDate);
		tvAddGoodsInfo = (TextView) findViewById(R.id.tvAddGoodsInfo);
		tvCankaoPrice = (TextView) findViewById(R.id.tvCankaoPrice);
		edMyGivePrice = (EditText) findViewById(R.id.edMyGivePrice);
		edThanksprice = (EditText) findViewById(R.id.edThanksprice);
	}



	private OnClickListener listener = new OnClickListener() {
		// One Intent is reused across clicks, and setClass changes its target each time.
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			// Re-read on every click, so a login finished after the screen opened is picked up.
			userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer.parseInt(DemoApplication.getInstance().getUserName()) : 0;
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.tvUpdate:
				// Checks fields in order and toasts for the first empty one; the price lookup
				// starts only when all five are set.
				if (TextUtils.isEmpty(tvTihuoAddress.getText().toString())) {
					Toast.makeText(LogisticsFahuo.this, "请选择提货地址", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(tvShouhuoAddress.getText().toString())) {
					Toast.makeText(LogisticsFahuo.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(tvTihuoDate.getText().toString())) {
					Toast.makeText(LogisticsFahuo.this, "请选择提货日期", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(tvDaohuoDate.getText().toString())) {
					Toast.makeText(LogisticsFahuo.this, "请选择到货日期", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(tvAddGoodsInfo.getText().toString())) {
					Toast.makeText(LogisticsFahuo.this, "请选择物品信息", Toast.LENGTH_SHORT).show();
				}else {
					// Starts the geocode task, whose completion starts the price task.
					new getLngLatTask().execute();
				}
				break;
			case R.id.btnPublish:
				if (TextUtils.isEmpty(tvTihuoAddress.getText().toString())) {
					Toast.makeText(LogisticsFahuo.this, "请选择提货地址", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(tvShouhuoAddress.getText().toString())) {
					Toast.makeText(LogisticsFahuo.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(tvTihuoDate.getText().toString())) {
					Toast.makeText(LogisticsFahuo.this, "请选择提货日期", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(tvDaohuoDate.getText().toString())) {
					Toast.makeText(LogisticsFahuo.this, "请选择到货日期", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(tvAddGoodsInfo.getText().toString())) {
					Toast.makeText(LogisticsFahuo.this, "请选择物品信息", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(edMyGivePrice.getText().toString())) {
					Toast.makeText(LogisticsFahuo.this, "请给出你的价格", Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(tvCankaoPrice.getText().toString())){
					Toast.makeText(LogisticsFahuo.this, "请更新你的参考价", Toast.LENGTH_SHORT).show();
				}else {
					// A user id of 0 sends the user to the login screen instead of publishing.
					if (userProxyId == 0) {
						Toast.makeText(mContext, getString(R.string.login_please), Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						startActivity(intent);
					}else {
						CustomDialog.Builder builder = new CustomDialog.Builder(LogisticsFahuo.this);
						builder.setMessage("是否发布？");
						builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
						});
						builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Publishing runs only after the user confirms in the
										// dialog.
										new logisticSubmitTask().execute();
									}
								});

						builder.create().show();
					}
			}
			break;
			case R.id.rlTihuoAddress:
				// Opens the address picker as the pick-up address (addressType 1); its result
				// arrives in onActivityResult.
				intent.setClass(LogisticsFahuo.this, WuLiuActivity.class);
				intent.putExtra("addressType", 1);
				intent.putExtra("userProxyId", userProxyId);
				startActivityForResult(intent, REQUEST_TIHUO);
				break;
			case R.id.rlShouhuoAddress:
				intent.setClass(LogisticsFahuo.this, WuLiuActivity.class);
				intent.putExtra("addressType", 2);
				intent.putExtra("userProxyId", userProxyId);
				startActivityForResult(intent, REQUEST_FAHUO);
				break;
			case R.id.rlTihuoDate:
				// currentItem has to be set before new Popup, because the constructor reads it for
				// its preview text; tvTitle, llAddress, edAddressDetail and llDate are assigned
				// inside that constructor, so the lines after it rely on it having run.
				currentItem = 2;
				popup = new Popup(view);
				tvTitle.setText("选择提货日期");
				btnPop_bg.setVisibility(View.VISIBLE);
				llAddress.setVisibility(View.GONE);
				edAddressDetail.setVisibility(View.GONE);
				llDate.setVisibility(View.VISIBLE);
				// Loads the date wheels from the curr_ fields, so a popup reopens at the last
				// picked date.
				updateDate();
				break;
			case R.id.rlDaohuoDate:
				currentItem = 3;
				popup = new Popup(view);
				tvTitle.setText("选择到货日期");
				btnPop_bg.setVisibility(View.VISIBLE);
				edAddressDetail.setVisibility(View.GONE);
				llAddress.setVisibility(View.GONE);
				llDate.setVisibility(View.VISIBLE);
				updateDate();
				break;
			case R.id.rlAddGoodsInfo:
				intent.setClass(LogisticsFahuo.this, AddGoodsInfo.class);
				startActivityForResult(intent, REQUEST_GOODS_INFO);
				break;
			default:
				break;
			}

		}
	};

	
	private void updateDate() {
		// Year wheel has 91 values, 1960 to 2050, and is positioned at curr_year - START_YEAR.
		list_big = Arrays.asList(months_big);
		list_little = Arrays.asList(months_little);
		wheel_year.setAdapter(new NumericWheelAdapter(START_YEAR, START_YEAR+90));
		wheel_year.setLabel("年");
		wheel_year.setCyclic(true);
		wheel_year.setCurrentItem(curr_year - START_YEAR);

		wheel_month.setAdapter(new NumericWheelAdapter(1, 12));
		wheel_month.setLabel("月");
		wheel_month.setCyclic(true);
		wheel_month.setCurrentItem(curr_month - 1);

		updateDay();
	}
	
	private void updateDay() {
		wheel_day.setCyclic(true);
		// February gets 29 days in leap years: 2024 and 2000 pass the test, while 1900 fails the
		// %400 test and gets 28.
		if (list_big.contains(String.valueOf(curr_month))) {
			wheel_day.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list_little.contains(String.valueOf(curr_month))) {
			wheel_day.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			if ((curr_year % 4 == 0 && curr_year % 100 != 0) || curr_year % 400 == 0)
				wheel_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wheel_day.setAdapter(new NumericWheelAdapter(1, 28));
		}

		wheel_day.setLabel("日");
		// Positions the day wheel by index, using curr_day - 1.
		wheel_day.setCurrentItem(curr_day - 1);
	}
	
	
	private void updateAreas() {
		String[] areas = mAreaDatasMap.get(mCurrentCityName);

		// A city missing from the map gets a single blank entry, so the wheel is never empty.
		if (areas == null) {
			areas = new String[] { "" };
		}
		wheel2.setAdapter(new ArrayWheelAdapter<String>(areas, 100, 3));
	}
	
	private void updateStreets() {
		// Needs at least two entries because entry 0 is skipped; four entries give three streets.
		// The first street also becomes mCurrentStreetName.
		if (streetList != null && streetList.size() > 1) {
			String[] streets = new String[streetList.size()-1];
			for (int i = 1; i < streetList.size(); i++) {
				streets[i - 1] = streetList.get(i).getParm1();
			}
			wheel3.setAdapter(new ArrayWheelAdapter<String>(streets, 100, 3));
			wheel3.setCurrentItem(0);
			mCurrentStreetName = streets[0];
		}
	}
	
	
	/**
	 * Each Popup inflates its own layout and shows itself centred over parent, then points the
	 * activity's wheel, label and button fields at its views, so those fields always refer to the
	 * newest popup.
	 */
	private class Popup extends PopupWindow {

		public Popup(View parent) {
			View view = View.inflate(getBaseContext(), R.layout.popu_logistics,
					null);
			lvWindows = (RelativeLayout) view.findViewById(R.id.lvWindows);
			lvWindows.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.center));
			// 设置外部可点击
			this.setOutsideTouchable(true);
			/* 设置弹出窗口特征 */
			// 设置视图
			this.setContentView(view);
			// 设置弹出窗体的宽和高
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// 刷新状态
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
			this.update();
			
			llAddress = (LinearLayout) view.findViewById(R.id.llAddress);
			llDate = (LinearLayout) view.findViewById(R.id.llDate);
			wheel1 = (WheelView) view.findViewById(R.id.wheel1);
			wheel2 = (WheelView) view.findViewById(R.id.wheel2);
			wheel3 = (WheelView) view.findViewById(R.id.wheel3);
			wheel_year = (WheelView) view.findViewById(R.id.wheel_year);
			wheel_month = (WheelView) view.findViewById(R.id.wheel_month);
			wheel_day = (WheelView) view.findViewById(R.id.wheel_day);
			btnConfim = (TextView) view.findViewById(R.id.btnConfim);
			ivCancle = (ImageView) view.findViewById(R.id.ivCancle);
			tvShow = (TextView) view.findViewById(R.id.tvShow);
			tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			edAddressDetail = (EditText) view.findViewById(R.id.edAddressDetail);
			ivCancle.setVisibility(View.VISIBLE);
			wheel1.addChangingListener(LogisticsFahuo.this);
			wheel2.addChangingListener(LogisticsFahuo.this);
			wheel3.addChangingListener(LogisticsFahuo.this);
			
			wheel_year.addChangingListener(LogisticsFahuo.this);
			wheel_month.addChangingListener(LogisticsFahuo.this);
			wheel_day.addChangingListener(LogisticsFahuo.this);
			
			// Starts a fresh street load; wheel3 is now set, so its onPostExecute refills the
			// street wheel.
			new loadStreetTask().execute();
			
			updateAreas();
			updateStreets();
			// Initial preview: city and district for address use, otherwise the current date.
			if (currentItem <= 1 ) {
				tvShow.setText(mCurrentCityName+mCurrentAreaName);
			} else {
				tvShow.setText(curr_year + "年" + curr_month + "月" + curr_day + "日");
			}
			
			edAddressDetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					edAddressDetail.setCursorVisible(true);
				}
			});
			btnConfim.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm works in two presses. The first moves from "date" to "time", and the
					// second validates, stores the values and dismisses.
					switch (currentItem) {
					// Pick-up, first press: hides the date wheels, shows the slot wheel and writes
					// the chosen day without a slot into the label.
					case 2:
						if ("date".equals(selectDate)) {
							selectDate = "time";
							wheel1.setVisibility(View.VISIBLE);
							wheel2.setVisibility(View.GONE);
							wheel3.setVisibility(View.GONE);
							llAddress.setVisibility(View.VISIBLE);
							llDate.setVisibility(View.GONE);
							
							wheel1.setAdapter(new ArrayWheelAdapter<String>(timeString, 10,1));
							// Preselects the slot holding the current hour; hour 9 gives index 4,
							// "8:00-10:00". curr_time changes only when wheel1 moves.
							wheel1.setCurrentItem(curr_hour / 2);
							tvTihuoDate.setText(curr_year + "年"
									+ curr_month + "月" + curr_day
									+ "日");
							
						}else {
							selectDate = "date";
							// Builds the slot end from the chosen day; for 2024-5-3 and
							// "14:00-16:00" it gives "2024-5-3 16:00". A past end is rejected and
							// the popup stays at the time step. Under SimpleDateFormat's default
							// lenient parsing, "24:00" rolls over to 00:00 of the next day.
							String time = curr_year + "-" +curr_month
									+ "-" + curr_day + " "+ curr_time.split("-")[1];
							try {
								if (sdf1.parse(time).getTime() < new Date().getTime()) {
									Show("不能小于当前时间");
									tvShow.setText("");
									return;
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							tvTihuoDate.setText(curr_year + "年"
									+ curr_month + "月" + curr_day
									+ "日 "+curr_time);
							popup.dismiss();
							btnPop_bg.setVisibility(View.GONE);
							// Date and slot are stored apart from the label text, because the
							// submit JSON sends them as separate fields.
							tiHuoDate = curr_year + "年"
									+ curr_month + "月" + curr_day
									+ "日";
							tiHuoTime = curr_time;
						}
						
						break;
					case 3:
						// Delivery, first press: the picked day becomes the range start, ending in
						// "~", and the same date wheels then choose the end.
						if ("date".equals(selectDate)) {
							selectDate = "time";
							tvShow.setText(curr_year + "年"
									+ curr_month + "月" + curr_day
									+ "日~");
							daohuoDate1 = tvShow.getText().toString();
						}else {
							try {
								// The start may be no more than one day (86,400,000 ms) before
								// now, so today passes. A failure resets to the date step so the
								// start is picked again. The next branch rejects a start later
								// than the picked end, but stays at the time step.
								if (sdf.parse(tvShow.getText().toString().split("~")[0]).getTime() < new Date().getTime() -60*60*24*1000) {
									Show("不能小于当前时间");
									selectDate = "date";
									return;
								}else if (sdf.parse(tvShow.getText().toString().split("~")[0]).getTime() > sdf.parse(curr_year+"年"+curr_month
										+"月"+curr_day+"日").getTime()) {
									Toast.makeText(LogisticsFahuo.this, "到货日期不能在今天之前！", Toast.LENGTH_SHORT).show();;
									return;
								}
							} catch (ParseException e) {
								e.printStackTrace();
								return;
							}
							selectDate = "date";
							// The label shows the full range "start~end".
							tvDaohuoDate.setText(daohuoDate1 + curr_year + "年" + curr_month + "月" + curr_day + "日");
							tvShow.setText(tvShow.getText().toString()+ curr_year + "年"
									+ curr_month + "月" + curr_day
									+ "日");
							popup.dismiss();
							btnPop_bg.setVisibility(View.GONE);
							
							// daoHuoDateStart keeps the trailing "~", which the submit task strips
							// off.
							daoHuoDateStart = daohuoDate1;
							daoHuoDateEnd = curr_year + "年"
							+ curr_month + "月" + curr_day
							+ "日";
						}
						break;
					default:
						break;
					}
					
				}
			});

			ivCancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					btnPop_bg.setVisibility(View.GONE);
				}
			});
			// However the popup closes (cancel, back or an outside touch), the dimmed cover goes, and
			// a pick left at its time step is dropped: the next popup starts at the date step, and
			// the pick-up label shows the stored date and slot again.
			this.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					btnPop_bg.setVisibility(View.GONE);
					if ("time".equals(selectDate)) {
						selectDate = "date";
						if (currentItem == 2) {
							tvTihuoDate.setText(tiHuoDate.length() > 0 ? tiHuoDate + " " + tiHuoTime : "");
						}
					}
				}
			});
		}

	}
	
	// 调用WheelView控件的change事件
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Finds which wheel moved by identity, updates the matching field, then rebuilds the
		// preview text from the current popup and step.
		if (wheel == wheel2) {
			// Looks up the district by wheel position in the current city's array, then reloads
			// streets for that district.
			mCurrentAreaName = mAreaDatasMap.get(mCurrentCityName)[newValue];
			new loadStreetTask().execute();
		} else if (wheel == wheel3) {
			// The +1 matches updateStreets skipping entry 0.
			mCurrentStreetName = streetList.get(newValue+1).getParm1();
		} else if (wheel == wheel_year) {
			curr_year = wheel_year.getCurrentItem() + START_YEAR;
		} else if (wheel == wheel_month) {
			curr_month = wheel_month.getCurrentItem() + 1;
			// A month change rebuilds the day wheel so its length fits the new month.
			updateDay();
		} else if (wheel == wheel_day) {
			curr_day = wheel_day.getCurrentItem() + 1;
		} else if (wheel == wheel1) {
			curr_time = timeString[newValue];
		}
		if (currentItem <= 1) {
			tvShow.setText(mCurrentCityName+mCurrentAreaName);
		} else {
			if (selectDate.equals("time")) {
				// At the time step, the pick-up preview shows date plus slot, and the delivery
				// preview shows start plus the end being chosen.
				if (currentItem == 2) {
					tvShow.setText(curr_year + "年"
							+ curr_month + "月" + curr_day
							+ "日~"+curr_time);
				}else if (currentItem == 3) {
					tvShow.setText(daohuoDate1+curr_year + "年"
							+ curr_month + "月" + curr_day
							+ "日");
				}
			}else {
				tvShow.setText(curr_year + "年"
						+ curr_month + "月" + curr_day
						+ "日");
			}
		}
		
	}
	
	
	// 步骤02 从Assets中读取Json文件,并装载到map中
	private void initJsonDataFromAssets() {
		// Reads the whole asset into one string; on an IO or JSON error, mJsonObject keeps its
		// previous value.
		StringBuilder sb = new StringBuilder();
		try {
			InputStream is = getAssets().open("city2.json");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String st = br.readLine();
			while (st != null) {
				sb.append(st);
				st = br.readLine(); // 一次读一行
			}
			is.close();
			mJsonObject = new JSONObject(sb.toString().trim());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 步骤03 解析Json格式数据,循环省市县保存下来
	private void initDatas() {
		try {
			// Expects citylist[] of {p, c[] of {n, a[] of {s}}}. A province without "c" keeps its
			// name but gets no city entry, and a city without "a" gets no district entry.
			JSONArray jsonArray = mJsonObject.getJSONArray("citylist"); // 获取citylist
			mProvinceDatas = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonP = jsonArray.getJSONObject(i); // 省节点
				String province = jsonP.getString("p"); // 获取省节点的p值

				mProvinceDatas[i] = province; // 保存到数组

				JSONArray jsonCs = null;
				try {
					jsonCs = jsonP.getJSONArray("c"); // 获取省节点下城市的节点
				} catch (Exception e1) {
					continue;
				}
				String[] mCitiesDatas = new String[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {

					JSONObject jsonCity = jsonCs.getJSONObject(j); // 城市节点

					String city = jsonCity.getString("n"); // 获取城市节点下n的值

					mCitiesDatas[j] = city; // 保存到数组

					JSONArray jsonAreas = null;
					try {
						jsonAreas = jsonCity.getJSONArray("a"); // 获取城市节点下a的值
					} catch (Exception e) {
						continue;
					}

					String[] mAreasDatas = new String[jsonAreas.length()];

					for (int k = 0; k < jsonAreas.length(); k++) {
						JSONObject jsonArea = jsonAreas.getJSONObject(k); // 县区节点

						String area = jsonArea.getString("s"); // 获取县区节点下s值

						mAreasDatas[k] = area; // 保存到数组
					}

					// 放到mAreasDatasMap中
					mAreaDatasMap.put(city, mAreasDatas);

				}
				// 放到mCitisDatasMap中
				mCitisDatasMap.put(province, mCitiesDatas);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Drops the parsed tree once its names are copied into the arrays and maps.
		mJsonObject = null;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == REQUEST_GOODS_INFO) {
			if (data != null) {
				bundle = data.getExtras();
				tvAddGoodsInfo.setText("信息填写完整！");
			}
		}else if (resultCode == 1) {
			tvTihuoAddress.setText(data.getExtras().getString("tihuodistrictname")+data.getExtras().getString("daohuotownname"));
			tiHuoTownName = data.getExtras().getString("daohuotownname");
			tiHuoGoodsAddr = data.getExtras().getString("daohuoaddress");
			tiHuoAreaName = data.getExtras().getString("tihuodistrictname");
		}else if (resultCode == 2) {
			tvShouhuoAddress.setText(data.getExtras().getString("tihuodistrictname")+data.getExtras().getString("daohuotownname"));
			daoHuoTownName = data.getExtras().getString("daohuotownname");
			daoHuoGoodsAddr = data.getExtras().getString("daohuoaddress");
			daoHuoAreaName = data.getExtras().getString("tihuodistrictname");
		}
	}

	
	private class loadStreetTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// Fetches the street list for the current city and district, passing the "街道" type; it
			// runs from init, from each Popup and on district wheel changes.
			streetList = HostService.GetTownByDistrict(mCurrentCityName, mCurrentAreaName,
					"街道");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (wheel3 != null) {
				updateStreets();
			}
		}
	}
	
	private class loadTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// Parsing runs off the UI thread, and nothing waits for it, so the area maps can still
			// be empty when a popup opens.
			initJsonDataFromAssets();
			initDatas();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
	
	
	private class logisticSubmitTask extends AsyncTask<Void, Integer, Boolean>{
		/**
		 * The JSON is built in the constructor, on the UI thread, when the user confirms, so it
		 * captures the field values at that moment.
		 */
		JSONObject object = new JSONObject();
		public logisticSubmitTask() {
			try {
				object.put("ownerId", userProxyId);//(int)
				object.put("getGoodsProvince", mCurrentProviceName);//(String)
				object.put("getGoodsCity", mCurrentCityName);//(String)
				object.put("getGoodsDistrict", tiHuoAreaName);//(String)
				object.put("getGoodsTown", tiHuoTownName);//(String)
				object.put("getGoodsAddr", tiHuoGoodsAddr);//(String)
				object.put("sendGoodsProvince", mCurrentProviceName);//(String)
				object.put("sendGoodsCity", mCurrentCityName);//(String)
				object.put("sendGoodsDistrict", daoHuoAreaName);//(String)
				object.put("sendGoodsTown", daoHuoTownName);//(String)
				object.put("sendGoodsAddr", daoHuoGoodsAddr);//(String)
				object.put("getGoodsDate", tiHuoDate);//(String)
				object.put("getGoodsTime", tiHuoTime);//(String)
				// Strips the trailing "~", so "2024年5月3日~" becomes "2024年5月3日".
				object.put("sendGoodsDateStart", daoHuoDateStart.split("~")[0]);//(String)
				object.put("sendGoodsDateEnd", daoHuoDateEnd);//(String)
				// Goods fields come from the bundle AddGoodsInfo returned, under its own key
				// names.
				object.put("goodsType", bundle.getString("HuowuType"));//(String)
				object.put("goodsCharacter", bundle.getString("HuowuTezheng"));//(String)
				object.put("goodsWeight", bundle.getString("HuowuHigh"));//(String)
				object.put("goodsVolume", bundle.getString("HuowuVolume"));//(String)
				object.put("goodsQuantity", bundle.getString("HuowuNum"));//(String)
				object.put("goodsUnit", bundle.getString("HuowuUnit"));//(String)
				object.put("goodsBeUnload", bundle.getBoolean("isXiehuo"));
				object.put("goodsBeload", bundle.getBoolean("isZhuanghuo"));
				object.put("goodsBeyond", bundle.getString("goodsBeyond"));
				object.put("remark", bundle.getString("beizhu"));//(String)
				object.put("referencePrice", tvCankaoPrice.getText().toString());//(String)
				object.put("myOffer", edMyGivePrice.getText().toString());//(String)
				object.put("fee", edThanksprice.getText().toString());//(String)
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Sends the user id together with the whole request as one JSON string.
			map.put("userProxyId", userProxyId);
			map.put("strJson", object.toString());
			logisticSubmit = HostService.getLogisticSubmit(map,"logisticSubmit");
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success, clears AddGoodsInfo's shared bundle, opens GrabOfResult with -1 for both
			// ids and closes this screen.
			if(logisticSubmit.isSuccess()){
				Toast.makeText(LogisticsFahuo.this, "发布成功", Toast.LENGTH_SHORT).show();
				AddGoodsInfo.bundle.clear();
				Intent intent = new Intent(LogisticsFahuo.this,GrabOfResult.class);
				Bundle bundle = new Bundle();
				bundle.putInt("logisticId", -1);
				bundle.putInt("grabid", -1);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}else {
				Toast.makeText(LogisticsFahuo.this, "发布失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class getLngLatTask extends AsyncTask<Void, Integer, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			// Geocodes each address using the current city plus district, town and detailed
			// address joined together.
			tiHuoLatLng = HostService.GetLatLng(mCurrentCityName, tiHuoAreaName+tiHuoTownName+tiHuoGoodsAddr);
			shouHuoLatLng = HostService.GetLatLng(mCurrentCityName, daoHuoAreaName+daoHuoTownName+daoHuoGoodsAddr);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Chaining here means the price request runs only after both coordinates are stored.
			new getDistanceMarkPrices().execute();
		}
	}
	
	private class getDistanceMarkPrices extends AsyncTask<Void, Integer, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			// For "30.5,114.3", nDepLat gets "30.5" and nDepLng gets "114.3"; the arrival point is
			// split the same way.
			map.put("nDepLng", tiHuoLatLng.split(",")[1]);
			map.put("nDepLat",tiHuoLatLng.split(",")[0]);
			map.put("nArrLng", shouHuoLatLng.split(",")[1]);
			map.put("nArrLat",shouHuoLatLng.split(",")[0]);
			// Weight, volume and the load and unload flags come from the goods bundle.
			map.put("dTonnage", bundle.getString("HuowuHigh"));
			map.put("dCubage", bundle.getString("HuowuVolume"));
			map.put("bLoad", bundle.getBoolean("isZhuanghuo"));
			map.put("bUnload", bundle.getBoolean("isXiehuo"));
			getDistanceMarkPrices = HostService.GetDistanceMarkPrice("GetDistanceMarkPrices",map);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success, the total fills tvCankaoPrice, which lets the publish check pass; on
			// failure, the service's error text is shown.
			if (getDistanceMarkPrices.isSuccess()) {
				tvCankaoPrice.setText(getDistanceMarkPrices.getTotal_prices());
			}else {
				Toast.makeText(LogisticsFahuo.this, getDistanceMarkPrices.getError(), Toast.LENGTH_SHORT).show();;
			}
		}
	}
	
}
