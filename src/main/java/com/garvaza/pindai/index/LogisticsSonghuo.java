/*
 * Shows a paged list of delivery orders fetched through HostService, plus one popup that holds
 * three panels: sort options, pickup and delivery district/street wheels, and weight/volume
 * ranges. The click listener and the wheel callback write the filter criteria into shared string
 * fields. loadTask reads those fields to fetch page 1, and myTask reads the same fields to append
 * later pages. District rows load once per init. getStreetTask reloads street rows, and which
 * lists it refetches is chosen by currrentItem. A grab request comes back from the adapter through
 * qd and runs qiangDanTask, which opens GrabOfResult on success.
 */
package com.garvaza.pindai.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.LogisticsSonghuoAdapter;
import com.garvaza.cruise.fragment.LoginActivity;
import com.garvaza.cruise.fragment.LogisticSonghuoDetail;
import com.garvaza.cruise.model.LogisticGetList;
import com.garvaza.cruise.model.LogisticGrab;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Acts as its own pull-refresh and pull-load listener, as the change listener for all four wheels,
 * and as the adapter's QiangDan callback, so each of these events lands in a method of this class.
 */
public class LogisticsSonghuo extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, OnWheelChangedListener, LogisticsSonghuoAdapter.QiangDan{
	private ImageButton btnBack;
	private Button btnClass1,btnClass2,btnClass3;
	private ViewGroup popuView;
	private PopupWindow popupWindow;
	private TextView tvZjthrq,tvZjdhrq,tvZjfbhrq,tvZhpx,tvCancleAddress,tvConfimAddress,tvCancleZhineng,tvConfimZhineng;
	private MyListView listView;
	/**
	 * Rows backing the list view. loadTask replaces it and myTask appends to it; item clicks index
	 * into it by position, so it must hold the rows currently shown.
	 */
	private List<LogisticGetList> list = new ArrayList<LogisticGetList>();
	/**
	 * Holds only the page most recently fetched by myTask, before it is merged into list.
	 */
	private List<LogisticGetList> _list = new ArrayList<LogisticGetList>();
	private WheelView wheelDaohuoArea,wheelDaohuoStreet,wheelTihuoArea,wheelTihuoStreet;
	private LinearLayout llAddressSelect,llZhinengshaixuan,llZonghe,llTihuoSelect,llDaohuoSelect;
	/**
	 * Criteria passed to GetlogisticGetList; a wheel left on index 0 or a cleared panel stores an
	 * empty string here.
	 */
	private String getGoodsCity ="",getGoodsDistrict="",getGoodsTown="",getGoodsAddr="",sendGoodsCity ="",sendGoodsDistrict="",sendGoodsTown="",sendGoodsAddr="",sortField="",sortDeriction="",weightRange="",volumeRange="";
	private LogisticsSonghuoAdapter adapter;
	/**
	 * Pickup (mCurrentDistrict) and delivery (mCurrentDistrict1) district names; getStreetTask
	 * uses them for street lookups and onChanged uses them for the summary labels.
	 */
	private String mCurrentDistrict = "",mCurrentDistrict1 = "",logisticNo = "";
	/**
	 * One-based page number; loadTask sets it to 1 and myTask moves it forward, or back on an
	 * empty page.
	 */
	private int page = 1;
	/**
	 * currrentItem picks which street lists getStreetTask refetches: 0 means both, 1 means
	 * delivery only, and the initial -1 also means both. The two street flags are 1 while a
	 * specific district or street is chosen and 0 for the all-areas entry.
	 */
	private int currrentItem = -1,isDaoHuoStreet = 0,isTiHuoStreet = 0;
	private List<SampleModel> districtList = new ArrayList<SampleModel>();
	private List<SampleModel> streetList = new ArrayList<SampleModel>(),streetList1 = new ArrayList<SampleModel>();
	private EditText edWeight1,edWeight2,edVolume1,edVolume2;
	private TextView tvShowDaohuo,tvShowTihuo;
	/**
	 * When false, updateStreets leaves the pickup street wheel untouched; a delivery district
	 * change clears it and a pickup district change sets it.
	 */
	private boolean isGetStreet = true;
	private RelativeLayout rlNoData;
	private RelativeLayout rlTihuoSelectAddress,rlDaohuoSelectAddress;
	private LogisticGrab logisticGrab;
	/**
	 * logisticId is copied in by qd so qiangDanTask can read it on its background thread;
	 * userProxyId is 0 when no user name is available.
	 */
	private int logisticId,userProxyId;
	private int grabid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logisticssonghuo_activity);
		
		// findView must run first because init attaches listeners to the views it looks up.
		findView();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume always follows onCreate, so on first launch init runs twice. It also reruns
		// after returning from login, which repeats the login check, the list load and the
		// district and street loads.
		init();
	}
	
	private void init(){
		
		// A null user name gives 0, meaning not logged in; any other value must parse as an int or
		// parseInt throws.
		userProxyId = DemoApplication.getInstance().getUserName()!=null ?  Integer.parseInt(DemoApplication.getInstance().getUserName()) : 0;
		
		// On every init, both the pickup and delivery cities and district names restart from the
		// current location.
		getGoodsCity = DemoApplication.loc.getCityName();
		sendGoodsCity = DemoApplication.loc.getCityName();
		mCurrentDistrict = DemoApplication.loc.getAreaName();
		mCurrentDistrict1 = DemoApplication.loc.getAreaName();
		
		btnBack.setOnClickListener(listener);
		btnClass1.setOnClickListener(listener);
		btnClass2.setOnClickListener(listener);
		btnClass3.setOnClickListener(listener);
		tvZjthrq.setOnClickListener(listener);
		tvZjdhrq.setOnClickListener(listener);
		tvZjfbhrq.setOnClickListener(listener);
		tvZhpx.setOnClickListener(listener);
		rlDaohuoSelectAddress.setOnClickListener(listener);
		rlTihuoSelectAddress.setOnClickListener(listener);
		
		tvConfimAddress.setOnClickListener(listener);
		tvConfimZhineng.setOnClickListener(listener);
		tvCancleAddress.setOnClickListener(listener);
		tvCancleZhineng.setOnClickListener(listener);
		
		// Without a user id, the list is not loaded and login is opened. The district and street
		// lookups below still run, because they do not depend on the user.
		if(userProxyId == 0){
			Toast.makeText(mContext, getString(R.string.login_please), Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
		}else{
			new loadTask().execute();
		}
		
		// These two tasks run independently. With currrentItem still -1, getStreetTask fetches
		// both street lists from the location's area name without waiting for the district list.
		new getDistrictByCityTask().execute();
		new getStreetTask().execute();
	}
	
	private void findView(){
		popuView = (ViewGroup) getLayoutInflater().inflate(R.layout.songhuo_popu, null);  
		// A single popup is reused for all three tabs; each tab only changes which inner panel is
		// visible.
		popupWindow=new PopupWindow(popuView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so the outside-touchable setting can dismiss the popup on
		// older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		tvZjthrq = (TextView) popuView.findViewById(R.id.tvZjthrq);
		tvZjdhrq = (TextView) popuView.findViewById(R.id.tvZjdhrq);
		tvZjfbhrq = (TextView) popuView.findViewById(R.id.tvZjfbrq);
		tvZhpx = (TextView) popuView.findViewById(R.id.tvZhpx);
		wheelTihuoArea = (WheelView) popuView.findViewById(R.id.wheelTihuoArea);
		wheelTihuoStreet = (WheelView) popuView.findViewById(R.id.wheelTihuoStreet);
		wheelDaohuoArea = (WheelView) popuView.findViewById(R.id.wheelDaohuoArea);
		wheelDaohuoStreet = (WheelView) popuView.findViewById(R.id.wheelDaohuoStreet);
		// The no-data panel comes from the activity layout, unlike the popup views around it.
		rlNoData = (RelativeLayout) findViewById(R.id.rlNoData);
		rlTihuoSelectAddress = (RelativeLayout) popuView.findViewById(R.id.rlSelectTihuoAddress);
		rlDaohuoSelectAddress = (RelativeLayout) popuView.findViewById(R.id.rlSelectDaohuoAddress);
		llAddressSelect = (LinearLayout) popuView.findViewById(R.id.llAddressSelect);
		llZhinengshaixuan = (LinearLayout) popuView.findViewById(R.id.llZhinengshaixuan);
		llZonghe = (LinearLayout) popuView.findViewById(R.id.llZonghe);	
		llTihuoSelect = (LinearLayout) popuView.findViewById(R.id.llTihuoSelect);
		llDaohuoSelect  = (LinearLayout) popuView.findViewById(R.id.llDaohuoSelect);
		tvConfimAddress = (TextView) popuView.findViewById(R.id.tvConfimAddress);
		tvCancleAddress = (TextView) popuView.findViewById(R.id.tvCancleAddress);
		tvConfimZhineng = (TextView) popuView.findViewById(R.id.tvConfimZhineng);
		tvCancleZhineng = (TextView) popuView.findViewById(R.id.tvCancleZhineng);
		tvShowTihuo = (TextView) popuView.findViewById(R.id.tvShowTihuo);
		tvShowDaohuo = (TextView) popuView.findViewById(R.id.tvShowDaohuo);
		edWeight1 = (EditText) popuView.findViewById(R.id.edWeight1);
		edWeight2 = (EditText) popuView.findViewById(R.id.edWeight2);
		edVolume1 = (EditText) popuView.findViewById(R.id.edVolume1);
		edVolume2 = (EditText) popuView.findViewById(R.id.edVolume2);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnClass1 = (Button) findViewById(R.id.btnClass1);
		btnClass2 = (Button) findViewById(R.id.btnClass2);
		btnClass3 = (Button) findViewById(R.id.btnClass3);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		listView = (MyListView) findViewById(R.id.listView);
		// The listeners set below route pull-down to onRefresh, which reloads page 1, and pull-up
		// to onLoad, which appends the next page.
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg,
				R.color.theme_bg, R.color.theme_bg);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.btnBack:
				finish();
				break;
			// Sort tab. Like the other two tabs, it toggles the popup and clears criteria, so a
			// load made after switching tabs does not carry filters from the previous panel.
			case R.id.btnClass1:
				//设置综合排序滚轮显示
				llZonghe.setVisibility(View.VISIBLE);
				llAddressSelect.setVisibility(View.GONE);
				llZhinengshaixuan.setVisibility(View.GONE);
				
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(v);
				}
				
				// The option whose label matches the button text is highlighted; these strings
				// must stay identical to those set by the tvZjthrq, tvZjdhrq, tvZjfbrq and tvZhpx
				// cases, or nothing is highlighted.
				if(btnClass1.getText().toString().equals("最近提货日期")){
					tvZjthrq.setTextColor(Color.parseColor("#1ab7c1"));
					tvZjdhrq.setTextColor(Color.parseColor("#a1a1a1"));
					tvZjfbhrq.setTextColor(Color.parseColor("#a1a1a1"));
					tvZhpx.setTextColor(Color.parseColor("#a1a1a1"));
				}else if(btnClass1.getText().toString().equals("最近到货日期")){
					tvZjthrq.setTextColor(Color.parseColor("#a1a1a1"));
					tvZjdhrq.setTextColor(Color.parseColor("#1ab7c1"));
					tvZjfbhrq.setTextColor(Color.parseColor("#a1a1a1"));
					tvZhpx.setTextColor(Color.parseColor("#a1a1a1"));
				}else if(btnClass1.getText().toString().equals("最近发布日期")){
					tvZjthrq.setTextColor(Color.parseColor("#a1a1a1"));
					tvZjdhrq.setTextColor(Color.parseColor("#a1a1a1"));
					tvZjfbhrq.setTextColor(Color.parseColor("#1ab7c1"));
					tvZhpx.setTextColor(Color.parseColor("#a1a1a1"));
				}else if(btnClass1.getText().toString().equals("全部")){
					tvZjthrq.setTextColor(Color.parseColor("#a1a1a1"));
					tvZjdhrq.setTextColor(Color.parseColor("#a1a1a1"));
					tvZjfbhrq.setTextColor(Color.parseColor("#a1a1a1"));
					tvZhpx.setTextColor(Color.parseColor("#1ab7c1"));
				}
				
				weightRange = "";
				sortField = "";
				sortDeriction = "";
				volumeRange = "";
				getGoodsDistrict = "";
				getGoodsTown = "";
				sendGoodsDistrict = "";
				sendGoodsTown = "";
				break;
			case R.id.btnClass2:
				llZonghe.setVisibility(View.GONE);
				llAddressSelect.setVisibility(View.VISIBLE);
				llZhinengshaixuan.setVisibility(View.GONE);
				
				wheelDaohuoArea.addChangingListener(LogisticsSonghuo.this);
				wheelDaohuoStreet.addChangingListener(LogisticsSonghuo.this);
				
				wheelTihuoArea.addChangingListener(LogisticsSonghuo.this);
				wheelTihuoStreet.addChangingListener(LogisticsSonghuo.this);
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(v);
				}
				
				// Wheel positions are read back as indexes into the same lists the wheel adapters
				// were built from. Index 0 is the all-areas placeholder the tasks put at slot 0,
				// so it maps to an empty string.
				if(wheelTihuoStreet.getCurrentItem() == 0){
					getGoodsTown = "";
				}else{
					getGoodsTown = streetList.get(wheelTihuoStreet.getCurrentItem()).getParm1();
				}
				
				if(wheelDaohuoStreet.getCurrentItem() == 0){
					sendGoodsTown = "";
				}else{
					sendGoodsTown = streetList1.get(wheelDaohuoStreet.getCurrentItem()).getParm1();
				}
				
				if(wheelTihuoArea.getCurrentItem() == 0){
					getGoodsDistrict = "";
				}else{
					getGoodsDistrict = districtList.get(wheelTihuoArea.getCurrentItem()).getParm1();
				}
				
				if(wheelDaohuoArea.getCurrentItem() == 0){
					sendGoodsDistrict = "";
				}else{
					sendGoodsDistrict = districtList.get(wheelDaohuoArea.getCurrentItem()).getParm1();
				}
				
				// Weight, volume and sort are cleared, so the address panel's confirm loads with
				// address criteria only.
				weightRange = "";
				sortField = "";
				sortDeriction = "";
				volumeRange = "";
				
				sortField = "";
				sortDeriction = "";
				break;
			case R.id.btnClass3:
				llZonghe.setVisibility(View.GONE);
				llAddressSelect.setVisibility(View.GONE);
				llZhinengshaixuan.setVisibility(View.VISIBLE);
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAsDropDown(v);
				}
				
				// Address criteria and sort are cleared here, but weight and volume keep the
				// values from the last confirm.
				getGoodsDistrict = "";
				getGoodsTown = "";
				sendGoodsDistrict = "";
				sendGoodsTown = "";
				sortField = "";
				sortDeriction = "";
				break;
			// Sorts by pickup date, descending. Cities and district names go back to the current
			// location and towns and ranges are cleared before the reload; the district criteria
			// were already cleared when this tab opened.
			case R.id.tvZjthrq:
				
				btnClass1.setText("最近提货日期");
				
				sortField = "getGoodsDate";
				sortDeriction = "desc";
				getGoodsCity = DemoApplication.loc.getCityName();
				sendGoodsCity = DemoApplication.loc.getCityName();
				mCurrentDistrict = DemoApplication.loc.getAreaName();
				mCurrentDistrict1 = DemoApplication.loc.getAreaName();
				sendGoodsTown = "";
				getGoodsTown = "";
				weightRange = "";
				volumeRange ="";
				
				new loadTask().execute();
				popupWindow.dismiss();
				break;
			case R.id.tvZjdhrq:
				btnClass1.setText("最近到货日期");
				sortField = "sendGoodsDateStart";
				sortDeriction = "desc";
				getGoodsCity = DemoApplication.loc.getCityName();
				sendGoodsCity = DemoApplication.loc.getCityName();
				mCurrentDistrict = DemoApplication.loc.getAreaName();
				mCurrentDistrict1 = DemoApplication.loc.getAreaName();
				sendGoodsTown = "";
				getGoodsTown = "";
				weightRange ="";
				volumeRange ="";
				new loadTask().execute();
				popupWindow.dismiss();
				break;
			// Only sortField is emptied here; sortDeriction keeps whatever the tab opening left,
			// which is an empty string.
			case R.id.tvZjfbrq:
				btnClass1.setText("最近发布日期");
				userProxyId = DemoApplication.getInstance().getUserName()!=null ?  Integer.parseInt(DemoApplication.getInstance().getUserName()) : 0;
				getGoodsCity = DemoApplication.loc.getCityName();
				sendGoodsCity = DemoApplication.loc.getCityName();
				mCurrentDistrict = DemoApplication.loc.getAreaName();
				mCurrentDistrict1 = DemoApplication.loc.getAreaName();
				sendGoodsTown = "";
				getGoodsTown = "";
				weightRange ="";
				volumeRange ="";
				sortField = "";
				new loadTask().execute();
				popupWindow.dismiss();
				break;
			case R.id.tvZhpx:
				btnClass1.setText("全部");
				userProxyId = DemoApplication.getInstance().getUserName()!=null ?  Integer.parseInt(DemoApplication.getInstance().getUserName()) : 0;
				getGoodsCity = DemoApplication.loc.getCityName();
				sendGoodsCity = DemoApplication.loc.getCityName();
				mCurrentDistrict = DemoApplication.loc.getAreaName();
				mCurrentDistrict1 = DemoApplication.loc.getAreaName();
				sendGoodsTown = "";
				getGoodsTown = "";
				weightRange ="";
				volumeRange ="";
				sortField = "";
				new loadTask().execute();
				popupWindow.dismiss();
				break;
			// Shows or hides the pickup street picker; unlike the delivery case, it does not
			// change which street lists are reloaded.
			case R.id.rlSelectTihuoAddress:
				
				if(llTihuoSelect.getVisibility() == View.GONE){
					llTihuoSelect.setVisibility(View.VISIBLE);
				}else{
					llTihuoSelect.setVisibility(View.GONE);
				}
				break;
			case R.id.rlSelectDaohuoAddress:
				if(llDaohuoSelect.getVisibility() == View.GONE){
					llDaohuoSelect.setVisibility(View.VISIBLE);
				}else{
					llDaohuoSelect.setVisibility(View.GONE);
				}
				// Later street reloads fetch only the delivery streets, until a pickup district
				// change sets this back to 0.
				currrentItem = 1;
				break;
			case R.id.tvCancleAddress:
				// Resets the labels and address criteria but not the wheel positions, and neither
				// reloads nor closes the popup.
				isDaoHuoStreet = 0;
				isTiHuoStreet = 0;
				tvShowDaohuo.setText("所有地区-所有地区");
				tvShowTihuo.setText("所有地区-所有地区");
				
				getGoodsDistrict = "";
				getGoodsTown = "";
				sendGoodsDistrict = "";
				sendGoodsTown = "";
				sortField = "";
				sortDeriction = "";
				break;
			case R.id.tvConfimAddress:
				// Loads with the address criteria already written by btnClass2 and onChanged.
				new loadTask().execute();
				popupWindow.dismiss();
				break;
			case R.id.tvCancleZhineng:
				weightRange = "";
				sortField = "";
				sortDeriction = "";
				volumeRange = "";
				edWeight1.setText("");
				edWeight2.setText("");
				edVolume1.setText("");
				edVolume2.setText("");
				break;
			case R.id.tvConfimZhineng:
				
				// A lone first value is sent as is, and two values are joined with a comma. For
				// example, 5 and 20 give "5,20", 5 alone gives "5", and both empty give "". A
				// second value without a first shows a toast and breaks out, so nothing reloads
				// and the popup stays open.
				if(TextUtils.isEmpty(edWeight2.getText().toString())){
					weightRange = edWeight1.getText().toString();
				}else{
					if(TextUtils.isEmpty(edWeight1.getText().toString())){
						Toast.makeText(LogisticsSonghuo.this, "请输入重量初值范围！", Toast.LENGTH_SHORT).show();
						break;
					}else{
						weightRange = edWeight1.getText().toString() + "," + edWeight2.getText().toString();
					}
				}
				
				// If this check fails, weightRange has already been updated even though no load
				// runs.
				if(TextUtils.isEmpty(edVolume2.getText().toString())){
					volumeRange = edVolume1.getText().toString();
				}else{
					if(TextUtils.isEmpty(edVolume1.getText().toString())){
						Toast.makeText(LogisticsSonghuo.this, "请输入体积初值范围！", Toast.LENGTH_SHORT).show();
						break;
					}else{
						volumeRange = edVolume1.getText().toString() + "," + edVolume2.getText().toString();
					}
				}
				new loadTask().execute();
				popupWindow.dismiss();
				hideInputKeyBord();
				break;
			}
		}
	};
	
	@Override
	public void onLoad() {
		// Appends the next page using the criteria currently in the fields.
		new myTask().execute();
	}

	@Override
	public void onRefresh() {
		// loadTask also sets page to 1 itself, so this mainly keeps the field consistent before
		// the task starts.
		page = 1;
		new loadTask().execute();
	}
	
	/**
	 * 更新区县滚轮
	 */
	private void updateAreas() {
		
		String[] district;
		
		// With no districts, a single blank label is used. Both district wheels share the same
		// labels, so the same index means the same district in either wheel.
		if (districtList.size() > 0) {
			district = new String[districtList.size()];
			for (int i = 0; i < districtList.size(); i++) {
				district[i] = districtList.get(i).getParm1();
			}
		} else {
			district = new String[] { "" };
		}
		wheelDaohuoArea.setAdapter(new ArrayWheelAdapter<String>(district,10,3));
		// Index 1 preselects the entry after the all-areas placeholder at index 0.
		wheelDaohuoArea.setCurrentItem(1);
		
		wheelTihuoArea.setAdapter(new ArrayWheelAdapter<String>(district,10,3));
		wheelTihuoArea.setCurrentItem(1);
	}
	
	/**
	 * 更新街道滚轮
	 */
	private void updateStreets() {
		
		// The pickup wheel is rebuilt only when isGetStreet is set. After a delivery district
		// change it keeps its items, because getStreetTask did not refetch streetList.
		if(streetList!=null && isGetStreet){
			String[] tihuoStreets = new String[streetList.size()];
			
			for (int i = 0; i < streetList.size(); i++) {
				tihuoStreets[i] = streetList.get(i).getParm1();
			}
			
			wheelTihuoStreet.setAdapter(new ArrayWheelAdapter<String>(tihuoStreets,10,3));
			wheelTihuoStreet.setCurrentItem(1);
		}
		
		// The delivery street wheel is rebuilt whenever its list exists.
		if (streetList1 != null) {

			String[] daohuoStreets = new String[streetList1.size()];

			for (int i = 0; i < streetList1.size(); i++) {
				daohuoStreets[i] = streetList1.get(i).getParm1();
			}
			
			wheelDaohuoStreet.setCurrentItem(1);
			wheelDaohuoStreet.setAdapter(new ArrayWheelAdapter<String>(daohuoStreets,10,3));
		}
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Delivery district changed. Only the delivery streets are refetched (currrentItem 1), and
		// the pickup wheel is left alone (isGetStreet false). For example, index 3 stores
		// districtList.get(3)'s name as the district, clears the town, starts a street lookup and
		// shows "name-".
		if (wheel == wheelDaohuoArea) {
			isGetStreet = false;
			mCurrentDistrict1 = districtList.get(newValue).getParm1();
			
			if(newValue == 0){
				sendGoodsDistrict = "";
			}else{
				sendGoodsDistrict = mCurrentDistrict1;
			}
			sendGoodsTown = "";
			currrentItem = 1;

			if (wheel.getCurrentItem() != 0) {
				new getStreetTask().execute();
				isDaoHuoStreet = 1;
			}else{
				isDaoHuoStreet = 0;
			}
			
			tvShowDaohuo.setText(mCurrentDistrict1 + "-");
			
		} else if (wheel == wheelDaohuoStreet) {
			// Street positions index streetList1 directly, so this wheel must have been built from
			// that list.
			String street = streetList1.get(newValue).getParm1();
			tvShowDaohuo.setText(mCurrentDistrict1 + "-" + street);

			if(newValue == 0){
				sendGoodsTown = "";
			}else{
				sendGoodsTown = street;
			}
			if(wheel.getCurrentItem() == 0){
				isDaoHuoStreet = 0;
			}else{
				isDaoHuoStreet = 1;
			}
			
		} else if (wheel == wheelTihuoStreet) {
			
			// Pickup street changed; index 0 is the placeholder and stores an empty town.
			String street = streetList.get(newValue).getParm1();
			if(newValue == 0){
				getGoodsTown = "";
			}else{
				getGoodsTown = street;
			}
			tvShowTihuo.setText(mCurrentDistrict + "-" + street);
			
			if(wheelTihuoStreet.getCurrentItem() == 0){
				isTiHuoStreet = 0;
			}else{
				isTiHuoStreet = 1;
			}
			
		} else if (wheel == wheelTihuoArea) {
			// Pickup district changed. Both street lists are refetched (currrentItem 0) and both
			// street wheels rebuilt (isGetStreet true); the town resets until a street is picked.
			isGetStreet = true;
			
			mCurrentDistrict = districtList.get(newValue).getParm1();
			
			currrentItem = 0;
			
			if(newValue == 0){
				getGoodsDistrict = "";
			}else{
				getGoodsDistrict = mCurrentDistrict;
			}
			getGoodsTown = "";

			if (wheel.getCurrentItem() != 0) {
				new getStreetTask().execute();
				isTiHuoStreet = 1;
			}else{
				isTiHuoStreet = 0;
			}
			
			tvShowTihuo.setText(mCurrentDistrict+"-");
		}
	}
	
	/**
	 * 隐藏软键盘
	 */
	private void hideInputKeyBord() {
		// The keyboard is toggled only while an input method is active, so this hides the keyboard
		// the range fields opened.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Replaces the whole list with page 1 for the current criteria, then rebuilds the adapter on
	 * the UI thread.
	 */
	private class loadTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			page = 1;
			// The criteria fields are read on the background thread, so a change made while this
			// runs may or may not be included.
			list = HostService.GetlogisticGetList(0, 2, logisticNo, getGoodsCity, getGoodsDistrict, getGoodsTown, getGoodsAddr, sendGoodsCity, sendGoodsDistrict, sendGoodsTown,
					sendGoodsAddr, sortField, sortDeriction, weightRange, volumeRange, page,0);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (list.size() > 0) {
				
				rlNoData.setVisibility(View.GONE);
				// Fewer than 16 rows is treated as the last page and pull-up is turned off. For
				// example, 12 rows disable loading, while 16 or more keep it on.
				if (list.size() < 16) {

					page = 1;
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				mSwipeLayout.setVisibility(View.VISIBLE);
				// A new adapter is built for every load; it receives this activity, whose qd
				// method implements the adapter's QiangDan callback for grab requests.
				adapter = new LogisticsSonghuoAdapter(LogisticsSonghuo.this,LogisticsSonghuo.this,list,userProxyId);
				listView.setAdapter(adapter);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(LogisticsSonghuo.this, LogisticSonghuoDetail.class);
						Bundle bundle = new Bundle();
						// The detail screen receives the order id under the key "LogisticId".
						bundle.putInt("LogisticId", list.get(position).getLogisticId());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}else{
				rlNoData.setVisibility(View.VISIBLE);
				// The rows of an earlier load go too, so no tap reaches them through the panel.
				listView.setAdapter(null);
			}
			// Runs on both the data and no-data paths, so the refresh spinner always stops.
			mSwipeLayout.setRefreshing(false);
		}
	}

	private class myTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// The page number is advanced before the request. The new rows are appended to list
			// on the UI thread, in onPostExecute.
			page++;
			
			_list = HostService.GetlogisticGetList(0, 2, logisticNo, getGoodsCity, getGoodsDistrict, getGoodsTown, getGoodsAddr, sendGoodsCity, sendGoodsDistrict, sendGoodsTown,
					sendGoodsAddr, sortField, sortDeriction, weightRange, volumeRange, page,0);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// An empty page steps page back, so a later load requests the same number again. For
			// example, if page 3 returns no rows, page returns to 2 and pull-up is turned off.
			if (_list.size() > 0) {
				list.addAll(_list);
				// Rows are appended to the list the adapter was built on, then it is notified to
				// redraw.
				adapter.notifyDataSetChanged();
				if (_list.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				}
			} else {
				page--;
				mSwipeLayout.setCanLoad(false);
			}
			mSwipeLayout.setLoading(false);
		}
	}
	
	/**
	 * 获取区县查询
	 * 
	 */
	private class getDistrictByCityTask extends
			AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// District rows for the pickup city only; the same list fills both the pickup and
			// delivery district wheels.
			districtList = HostService.GetDistrictByCity(getGoodsCity, "区");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (districtList.size() > 0) {
				
				// The first returned row is overwritten, not shifted, so index 0 becomes the
				// all-areas entry that every wheel handler maps to an empty string.
				SampleModel s = new SampleModel();
				s.setParm1("所有地区");
				districtList.set(0, s);
				
				updateAreas();
			} else {
				// On an empty result the wheels keep their previous items.
				Show("网络错误");
			}
		}
	}
	
	/**
	 * 获取街道查询
	 * 
	 */
	private class getStreetTask extends
			AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Both lookups use getGoodsCity as the city, so delivery streets come from the pickup
			// city too.
			if(currrentItem == 0){
				streetList = HostService.GetTownByDistrict(getGoodsCity, mCurrentDistrict, "街道");
				streetList1 = HostService.GetTownByDistrict(getGoodsCity, mCurrentDistrict1, "街道");
			}else if(currrentItem == 1){
				streetList1 = HostService.GetTownByDistrict(getGoodsCity, mCurrentDistrict1, "街道");
			}else {
				streetList1 = HostService.GetTownByDistrict(getGoodsCity, mCurrentDistrict1, "街道");
				streetList = HostService.GetTownByDistrict(getGoodsCity, mCurrentDistrict, "街道");
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// One placeholder instance is placed at slot 0 of both lists. If streetList is null,
			// neither list is patched and no wheel is rebuilt.
			SampleModel s = new SampleModel();
			s.setParm1("所有地区");
			
			if (streetList != null) {
				
				if(streetList.size() >0){
					streetList.set(0, s);
				}
				
				if (streetList1 != null && streetList1.size() > 0) {
					streetList1.set(0, s);
				}

				updateStreets();
			}
		}
	}
	
	/**
	 * Sends the grab for the stored order on behalf of the current user, then reports the outcome.
	 */
	private class qiangDanTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			logisticGrab = HostService.GetlogisticGrab(userProxyId, logisticId);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(logisticGrab.isSuccess()){
				Toast.makeText(LogisticsSonghuo.this, "抢单成功", Toast.LENGTH_SHORT).show();
				
				// On success, the result screen gets both the order id and the grab id that qd
				// stored.
				Intent intent = new Intent(LogisticsSonghuo.this, GrabOfResult.class);
				Bundle bundle = new Bundle();
				
				bundle.putInt("logisticId", logisticId);
				bundle.putInt("grabid", grabid);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Toast.makeText(LogisticsSonghuo.this, "抢单失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void qd(int logisticId,int grabid) {
		if(logisticId != 0){
			
			this.logisticId = logisticId;
			this.grabid = grabid;
			
			new qiangDanTask().execute();
		}
	}
}
