/*
 * Lets the user pick a province, city, district, product series and agent kind from drop-down
 * lists in one shared popup, then opens FactAgentList with those choices. Startup begins a
 * province load and a series load; each province load chains into a city load and that into a
 * district load, each keyed by the ID chosen one level up. A tap on a text view sets clickType and
 * fills the shared list, and the single item-click handler branches on clickType to store the
 * choice. Picking an agent kind builds a JSON filter and an address string from the stored list
 * positions and starts the next screen.
 */
package com.garvaza.pindai.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.CategoryListAdapter;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人代理的申请页面
 */
public class PersonFactApply extends BaseActivity{
	
	private ImageButton btnBack;
	private TextView tvProvince;//省
	private TextView tvCity;//地级市
	private TextView tvArea;//区
	private TextView tvSSeries;//品系
	private TextView tvAgentKind;//选择代理商种类
	
	private PopupWindow mPopWin;
	private ViewGroup mypopview;
	private ListView rootList;
	
	private CategoryListAdapter categoryAdapter;
	private RelativeLayout rlButton;
	
	private List<SampleModel> province;
	private List<SampleModel> city;
	private List<SampleModel> area;
	private List<SampleModel> categoryData;
	private List<SampleModel> agentKind;
	private List<SampleModel> series;
	
	private String default_classes ="";
	/**
	 * The cur_pos fields hold server IDs of the current choices: cur_pos and cur_pos1 are the
	 * parent keys for the city and district queries, and each is passed to CategoryListAdapter
	 * when its list is shown.
	 */
	private int cur_pos;//省级代码
	private int cur_pos1;//市级代码
	private int cur_pos2;//区级代码
	private int cur_pos3;//品系代码
	private int cur_pos4;//种类代码
	
	/**
	 * The pos fields hold list indexes that case 5 uses to read names back out of the lists, so a
	 * lower level's index is reset to 0 whenever its list is reloaded after a higher choice.
	 */
	private int pos;//省级列表位置
	private int pos1;//市级列表位置
	private int pos2;//区级列表位置
	private int pos3;//品系列表位置
	private int pos4;//种类列表位置
	
	/**
	 * type records which level was picked last; the chained tasks' onPostExecute reads it to
	 * decide whether to auto-fill the first city and district. clickType records which list the
	 * popup is showing.
	 */
	private int type;
	private int clickType;
	private int userProxyId;
	
	/**
	 * bundle is replaced in initView by the incoming extras, so the keys added in case 5 go on top
	 * of whatever the caller passed and are forwarded together.
	 */
	private Intent intent = new Intent();
	private Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_fact_apply);
		findViewById();
		initView();
	}
	
	private void findViewById(){
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvProvince = (TextView) findViewById(R.id.tvProvince);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvArea = (TextView) findViewById(R.id.tvArea);
		tvSSeries = (TextView) findViewById(R.id.tvSSeries);
		tvAgentKind = (TextView) findViewById(R.id.tvAgentKind);
	}
	
	private void initView(){
		bundle = getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");
		btnBack.setOnClickListener(listener);
		
		// One popup view and one ListView serve all five pickers; only the adapter and height
		// change per tap.
		mypopview = (ViewGroup) getLayoutInflater().inflate( R.layout.popup_category, null);
		rootList = (ListView) mypopview.findViewById(R.id.rootcategory);
		rlButton = (RelativeLayout) mypopview.findViewById(R.id.rlButton);
		
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (clickType) {
				case 1:
					type = 1;
					//查询省，随后查询地级市
					new provinceAsyncTask().execute();
					
					// The city, district and series pickers get their listeners only here, so they
					// do nothing until a province is chosen. The reloaded province task's
					// onPostExecute starts the city load, which runs after this handler returns
					// and so reads the cur_pos set below.
					tvProvince.setText(province.get(position).getParm1());
					cur_pos = province.get(position).getID();
					pos = position;
					// Index 0 matches the first city and district that cityAsyncTask and
					// areaAsyncTask write into the views when type is 1.
					pos1 = 0;
					pos2 = 0;
					tvProvince.setSelected(false);
					tvCity.setOnClickListener(listener);
					tvArea.setOnClickListener(listener);
					tvSSeries.setOnClickListener(listener);
					break;
				case 2:
					type = 2;
					//查询地级市，随后查询区
					// The area task is started from this task's onPostExecute, which runs after
					// cur_pos1 below is set. So the areas are loaded for the newly chosen city.
					new cityAsyncTask().execute();
					
					tvCity.setText(city.get(position).getParm1());
					cur_pos1 = city.get(position).getID();
					pos1 = position;
					// pos2 is 0 because areaAsyncTask fills in the first district when type is 2.
					pos2 = 0;
					pos4 = 0;
					tvCity.setSelected(false);
					break;
				case 3:
					type = 3;
					//查询区
					new areaAsyncTask().execute();
					
					tvArea.setText(area.get(position).getParm1());
					cur_pos2 = area.get(position).getID();
					pos2 = position;
					pos4 = 0;
					tvArea.setSelected(false);
					break;
				case 4:
					type = 4;
					tvSSeries.setText(series.get(position).getParm1());
					cur_pos3 = series.get(position).getID();
					pos3 = position;
					pos4 = 0;
					tvSSeries.setSelected(false);
					// The agent kind picker becomes active only once a series has been chosen.
					tvAgentKind.setOnClickListener(listener);
					break;
				case 5:
					type = 5;
					tvAgentKind.setText(agentKind.get(position).getParm1());
					cur_pos4 = agentKind.get(position).getID();
					pos4 = position;
					tvAgentKind.setSelected(false);
					
					// Example: with pos 2, pos1 0, pos2 1, the address reads province[2] - city[0]
					// - district[1]. SeriesId is sent as a string by concatenating the ID onto an
					// empty string, and Lv carries the agent kind ID 1 to 3.
					intent = new Intent(mContext, FactAgentList.class);
					bundle.putInt("Lv", cur_pos4);
					bundle.putInt("userProxyId", userProxyId);
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("DistrictName", area.get(pos2).getParm1());
						jsonObject.put("CityName", city.get(pos1).getParm1());
						jsonObject.put("SeriesId", "" + series.get(pos3).getID());
						jsonObject.put("ProvinceName", province.get(pos).getParm1());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					bundle.putString("strJson", jsonObject.toString());
					bundle.putString("address", province.get(pos).getParm1() + " - " + city.get(pos1).getParm1() + " - " + area.get(pos2).getParm1());
					bundle.putString("series", series.get(pos3).getParm1());
					bundle.putString("kind", agentKind.get(pos4).getParm1());
					intent.putExtras(bundle);
					startActivity(intent);
					break;
				}
				
				// Runs after every case; the dismiss listener then clears the selected state on
				// all five views.
				mPopWin.dismiss();
			}
		});
		
		/* 第一个参数是布局文件的view ，第二个参数是popwindow 的宽度，第三个参数是popwindow 的高度，最后一个参数是popwindow 是否获取焦点*/
		mPopWin = new PopupWindow(mypopview,getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT,true);
		            //设置点击窗口外边窗口消失
		mPopWin.setOutsideTouchable(true);
		// A background drawable is what lets outside touches dismiss a PopupWindow on older
		// Android versions.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());//点击窗外消失
		mPopWin.update();
		
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				tvProvince.setSelected(false);
				tvCity.setSelected(false);
				tvArea.setSelected(false);
				tvSSeries.setSelected(false);
				tvAgentKind.setSelected(false);
			}
		});
		
		// All tasks write to the shared categoryData field and then copy it into their own level
		// list.
		new provinceAsyncTask().execute();
		
		new seriesAsyncTask().execute();
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				PersonFactApply.this.finish();
				break;
			case R.id.tvProvince:
				// Each picker opens only when the popup is hidden and its list is non-empty.
				if(!mPopWin.isShowing()){
					if(province.size() > 0){
						clickType = 1;
						tvProvince.setSelected(true);
						categoryAdapter = new CategoryListAdapter(mContext,province,cur_pos,0);
						rlButton.setVisibility(View.GONE);
						// Up to five rows get 40dp each, longer lists a fixed 240dp. At density
						// 2.0, three provinces give 3 × 80 = 240px and eight give 480px.
						if(province.size() <= 5){
							rootList.getLayoutParams().height = province.size()
									* PersonFactApply.dip2px(mContext, 40);
						}else{
							rootList.getLayoutParams().height = PersonFactApply.dip2px(mContext, 240);
						}
						
						rootList.setAdapter(categoryAdapter);
						// Drops the popup 1px below the tapped view.
						mPopWin.showAsDropDown(tvProvince, 0, 1);
					}
				}
				break;
			case R.id.tvCity:
				if(!mPopWin.isShowing()){
					if(city.size() > 0){
						clickType = 2;
						tvCity.setSelected(true);
						categoryAdapter = new CategoryListAdapter(mContext,city,cur_pos1,0);
						rlButton.setVisibility(View.GONE);
						if(city.size() <= 5){
							rootList.getLayoutParams().height = city.size()
									* PersonFactApply.dip2px(mContext, 40);
						}else{
							rootList.getLayoutParams().height = PersonFactApply.dip2px(mContext, 240);
						}
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(tvCity, 0, 1);
					}
				}
				break;
			case R.id.tvArea:
				if(!mPopWin.isShowing()){
					if(area.size() > 0){
						clickType = 3;
						tvArea.setSelected(true);
						categoryAdapter = new CategoryListAdapter(mContext,area,cur_pos2,0);
						rlButton.setVisibility(View.GONE);
						if(area.size() <= 5){
							rootList.getLayoutParams().height = area.size()
									* PersonFactApply.dip2px(mContext, 40);
						}else{
							rootList.getLayoutParams().height = PersonFactApply.dip2px(mContext, 240);
						}
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(tvArea, 0, 1);
					}
				}
				break;
			case R.id.tvAgentKind:
				if(!mPopWin.isShowing()){
					if(agentKind.size() > 0){
						clickType = 5;
						tvAgentKind.setSelected(true);
						categoryAdapter = new CategoryListAdapter(mContext,agentKind,cur_pos4,0);
						rlButton.setVisibility(View.GONE);
						if(agentKind.size() <= 5){
							rootList.getLayoutParams().height = agentKind.size()
									* PersonFactApply.dip2px(mContext, 40);
						}else{
							rootList.getLayoutParams().height = PersonFactApply.dip2px(mContext, 240);
						}
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(tvAgentKind, 0, 1);
					}
				}
				break;
			case R.id.tvSSeries:
				if(!mPopWin.isShowing()){
					if(series.size() > 0){
						clickType = 4;
						tvSSeries.setSelected(true);
						categoryAdapter = new CategoryListAdapter(mContext,series,cur_pos3,0);
						rlButton.setVisibility(View.GONE);
						if(series.size() <= 5){
							rootList.getLayoutParams().height = series.size()
									* PersonFactApply.dip2px(mContext, 40);
						}else{
							rootList.getLayoutParams().height = PersonFactApply.dip2px(mContext, 240);
						}
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(tvSSeries, 0, 1);
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 40dp at
		// density 1.5 gives 60.5, stored as 60; at 1.33 it gives 53.7, stored as 53.
		return (int) (dip * scale + 0.5f);
	}
	
	/**
	 * Loads level 1 with parent 0. A null result leaves the previous province list in place.
	 */
	class provinceAsyncTask extends AsyncTask<Void, Integer, Boolean>{

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			categoryData = HostService.GetProvince(1,0,default_classes);
			if(categoryData != null){
				province = new ArrayList<SampleModel>();
				for (int i = 0; i < categoryData.size(); i++) {
					province.add(categoryData.get(i));
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result){
			// The province picker is enabled only after the first province load finishes.
			tvProvince.setOnClickListener(listener);
			
			//查询地级市
			new cityAsyncTask().execute();
		}
	}
	
	class cityAsyncTask extends AsyncTask<Void, Integer, Boolean>{

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Level 2 keyed by the chosen province ID; at startup cur_pos is still 0.
			categoryData = HostService.GetProvince(2,cur_pos,default_classes);
			if(categoryData != null){
				city = new ArrayList<SampleModel>();
				for (int i = 0; i < categoryData.size(); i++) {
					city.add(categoryData.get(i));
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result){
			// Only after a province pick is the first city written into the view and its ID kept
			// as the district query key.
			if(type == 1){
				tvCity.setText(city.get(0).getParm1());
				cur_pos1 = city.get(0).getID();
			}
			
			//查询区
			new areaAsyncTask().execute();
		}
	}
	
	class areaAsyncTask extends AsyncTask<Void, Integer, Boolean>{

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Level 3 keyed by the city ID.
			categoryData = HostService.GetProvince(3,cur_pos1,default_classes);
			if(categoryData != null){
				area = new ArrayList<SampleModel>();
				for (int i = 0; i < categoryData.size(); i++) {
					area.add(categoryData.get(i));
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result){
			// After a province or city pick, the first district becomes the shown choice.
			if(type == 1 | type == 2){
				cur_pos2 = area.get(0).getID();
				tvArea.setText(area.get(0).getParm1());
			}
		}
	}
	
	class seriesAsyncTask extends AsyncTask<Void, Integer, Boolean>{

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		/**
		 * Series come from GetIndexNav; the agent kinds are a fixed local list with IDs 1 to 3,
		 * and the chosen ID is sent on as Lv.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			
			//品系
			categoryData = HostService.GetIndexNav("");
			if(categoryData != null){
				series = new ArrayList<SampleModel>();
				for (int i = 0; i < categoryData.size(); i++) {
					series.add(categoryData.get(i));
				}
			}
			
			agentKind = new ArrayList<SampleModel>();
			SampleModel generalAgent = new SampleModel();
			generalAgent.setID(1);
			generalAgent.setParm1("总代理");
			SampleModel regionalAgent = new SampleModel();
			regionalAgent.setID(2);
			regionalAgent.setParm1("区域代理");
			SampleModel townAgent = new SampleModel();
			townAgent.setID(3);
			townAgent.setParm1("乡镇代理");
			
			agentKind.add(generalAgent);
			agentKind.add(regionalAgent);
			agentKind.add(townAgent);
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result){
		}
	}
}
