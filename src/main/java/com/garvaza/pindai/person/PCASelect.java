/*
 * Lets the user pick a province, a city and a district from three cascading lists loaded through
 * HostService, then returns the chosen IDs and names as a JSON string in the result intent.
 * Loading runs as a chain: the province task starts the city task, which starts the district task.
 * Each task reads the ID picked at the level above from the shared fields cur_pos and cur_pos1.
 * One popup list serves all three levels, and clickType tells the item handler which level it
 * shows.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.CategoryListAdapter;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.SideBar;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for picking a province, city and district. Results are returned to the calling activity
 * through setResult.
 */
public class PCASelect extends BaseActivity{
	private ImageButton btnBack;
	private TextView tvProvince;
	private TextView tvCity;
	private TextView tvArea;
	private Button btnOk;
	
	private String default_classes="";
	private CategoryListAdapter categoryAdapter;
	private List<SampleModel> province;
	private List<SampleModel> categoryData;
	private List<SampleModel> city;
	private List<SampleModel> area;
	/**
	 * An ID of 0 means nothing is chosen at that level; the OK handler relies on this and asks for
	 * a choice when it finds 0.
	 */
	private int cur_pos=0;//省cur_pos ID
	private int cur_pos1=0;//市cur_pos1 ID
	private int cur_pos2=0;//区cur_pos2 ID
	/**
	 * The level the user last picked (1 province, 2 city, 3 district). The city and district tasks
	 * read it to decide whether to replace the levels below with the first entry of the fresh
	 * list.
	 */
	private int type;
	/**
	 * 浮动窗口全部组件
	 */
	private ViewGroup mypopview;
	private PopupWindow mPopWin;
	// popwindow组建
	private RelativeLayout rlButton;
	private ListView rootList;
	/** Dialog */
	private TextView dialog;

	/** 右侧(排序)index */
	private SideBar sidrbar;
	private int pos; // 一级目录index
	private int pos1;// 二级目录index
	private int pos2;// 三级目录index
	private int pos3;
	/**
	 * 浮动窗口列表点击响应 1:省 2:市 3:区
	 **/
	private int clickType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_city_area_select);
		// Must run before initView, which attaches listeners to the views looked up here.
		findViewById();
		
		initView();
	}
	
	private void findViewById() {
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		tvProvince = (TextView)findViewById(R.id.tvProvince);
		tvCity = (TextView)findViewById(R.id.tvCity);
		tvArea = (TextView)findViewById(R.id.tvArea);
		btnOk = (Button)findViewById(R.id.btnOk);
	}
	
	/**
	 * Builds the popup once and reuses it for all three levels, then starts loading provinces.
	 */
	private void initView() {
		btnBack.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
		mypopview = (ViewGroup) getLayoutInflater().inflate(R.layout.popup_category, null);
		// 分页选择
		rlButton = (RelativeLayout) mypopview.findViewById(R.id.rlButton);
		// 右侧(排序)index
		sidrbar = (SideBar) mypopview.findViewById(R.id.sidrbar);
		dialog = (TextView) mypopview.findViewById(R.id.dialog);
		rootList = (ListView) mypopview.findViewById(R.id.rootcategory);
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (clickType) {
				case 1:
					type=1;
					// The city task only starts in this task's onPostExecute, after cur_pos below
					// has been set on this thread, so the cities come from the newly picked
					// province.
					new provinceAsyncTask().execute();
					tvProvince.setText(province.get(position).getParm1());
					cur_pos=province.get(position).getID();
					pos = position;
					tvProvince.setSelected(false);
					// City and district become clickable only once a province has been picked.
					tvCity.setOnClickListener(listener);
					tvArea.setOnClickListener(listener);
					
					break;
				case 2:
					type=2;
					// The city list is reloaded for the unchanged cur_pos. Because type is 2, the
					// city task leaves the city alone and then reloads districts using the
					// cur_pos1 set below.
					new cityAsyncTask().execute();
					tvCity.setText(city.get(position).getParm1());
					cur_pos1=city.get(position).getID();
					pos1 = position;
					tvCity.setSelected(false);
					
					break;
				case 3:
					type=3;
					new areaAsyncTask().execute();
					tvArea.setText(area.get(position).getParm1());
					cur_pos2=area.get(position).getID();
					pos2 = position;
					tvArea.setSelected(false);
					
					break;
				}
				// Dismissing triggers the dismiss listener, which clears the highlighted state on
				// all three labels.
				mPopWin.dismiss();
			}

		});
		// 创建PopupWindow对象
		mPopWin = new PopupWindow(mypopview, getResources()
				.getDisplayMetrics().widthPixels,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		// 需要设置一下此参数，点击外边可消失
		mPopWin.setOutsideTouchable(true);
		// 设置背景色
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.update();
		// Clears the highlight however the popup closes, including a touch outside it.
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tvProvince.setSelected(false);
				tvCity.setSelected(false);
				tvArea.setSelected(false);
			
			}
		});
		// tvProvince gets its click listener only when this load finishes, so the popup cannot
		// open on an empty province list.
		new provinceAsyncTask().execute();
		
	}
	private View.OnClickListener listener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				PCASelect.this.finish();
				break;
			case R.id.btnOk:
				// Checks run top-down, so the message names the first level still unset.
				if(cur_pos==0){
					Show("请选择省/市/区");
				}else if(cur_pos1==0){
					Show("请选择城市");
				}else if(cur_pos2==0){
					Show("请选择区/县/市");
				}else {
					// For example, the result might be
					// {"province":11,"provinceName":"…","city":1101,"cityName":"…","district":110101,"districtName":"…"};
					// a JSONException only prints a trace and sends whatever fields were set.
					JSONObject object=new JSONObject();
					try {
						object.put("province", cur_pos);
						object.put("provinceName", tvProvince.getText().toString());
						object.put("city", cur_pos1);
						object.put("cityName", tvCity.getText().toString());
						object.put("district", cur_pos2);
						object.put("districtName", tvArea.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Intent intent=new Intent();
					intent.putExtra("result", object.toString());
					// Result code 1 is used, not RESULT_OK (which is -1), so the caller must check
					// for 1.
					PCASelect.this.setResult(1, intent);
					PCASelect.this.finish();
				}
				break;
			case R.id.tvProvince:
				// Opens nothing while the popup is already showing or the list is null or empty.
				if (!mPopWin.isShowing() && province != null && province.size() > 0) {
					clickType = 1;
					tvProvince.setSelected(true);
					categoryAdapter = new CategoryListAdapter(mContext,
							province, cur_pos, 0);
					rlButton.setVisibility(View.GONE);
					sidrbar.setVisibility(View.GONE);

					// At density 2, three items give 3 × 80 = 240 px. Any list longer than five is
					// capped at 240 dp (480 px) and scrolls.
					if (province.size() <= 5) {
						rootList.getLayoutParams().height = (province
								.size() * dip2px(mContext, 40));
					} else {
						rootList.getLayoutParams().height = dip2px(
								mContext, 240);
					}
					rootList.setAdapter(categoryAdapter);
					// Drops the popup 1 px below the tapped label.
					mPopWin.showAsDropDown(tvProvince, 0, 1);
				}
				break;
			case R.id.tvCity:
				if (!mPopWin.isShowing() && city != null && city.size() > 0) {
					clickType = 2;
					tvCity.setSelected(true);
					categoryAdapter = new CategoryListAdapter(mContext,
							city, cur_pos1, 0);
					rlButton.setVisibility(View.GONE);
					sidrbar.setVisibility(View.GONE);
					
					if (city.size() <= 5) {
						rootList.getLayoutParams().height = (city
								.size() * dip2px(mContext, 40));
					} else {
						rootList.getLayoutParams().height = dip2px(
								mContext, 240);
					}
					rootList.setAdapter(categoryAdapter);
					mPopWin.showAsDropDown(tvCity, 0, 1);
				}
				break;
			case R.id.tvArea:
				if (!mPopWin.isShowing() && area != null&&area.size()>0) {
					clickType = 3;
					tvArea.setSelected(true);
					categoryAdapter = new CategoryListAdapter(mContext,
							area, cur_pos2, 0);
					rlButton.setVisibility(View.GONE);
					sidrbar.setVisibility(View.GONE);
					
					if (area.size() <= 5) {
						rootList.getLayoutParams().height = (area
								.size() * dip2px(mContext, 40));
					} else {
						rootList.getLayoutParams().height = dip2px(
								mContext, 240);
					}
					rootList.setAdapter(categoryAdapter);
					mPopWin.showAsDropDown(tvArea, 0, 1);
				}
				break;

			}
		}
	};
	
	// 异步加载省份
	class provinceAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Level 1 with parent 0 asks for the top-level list. If the call returns null,
			// province keeps its previous list.
			categoryData = HostService.GetProvince(1,0,
					default_classes);
			if (categoryData != null) {
				province = new ArrayList<SampleModel>();
				for (int i = 0; i < categoryData.size(); i++) {
					province.add(categoryData.get(i));
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			tvProvince.setOnClickListener(listener);
			// Cities load after provinces, using whatever cur_pos holds at that point (0 on first
			// load).
			new cityAsyncTask().execute();
		}
	}
	// 异步加载城市
	class cityAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Fetches level 2 under the province ID cur_pos. categoryData is shared by all three
			// tasks, and each task copies it into its own list.
			categoryData = HostService.GetProvince(2,cur_pos,
					default_classes);
			if (categoryData != null) {
				city = new ArrayList<SampleModel>();
				for (int i = 0; i < categoryData.size(); i++) {
					city.add(categoryData.get(i));
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a new province pick (type 1) resets the city to the first entry; the first load
			// (type 0) leaves cur_pos1 at 0.
			if(type==1 && city != null && city.size() > 0){
				tvCity.setText(city.get(0).getParm1());
				cur_pos1=city.get(0).getID();
			}else if(type==1){
				// A province without cities keeps no city of the province picked before.
				tvCity.setText("");
				cur_pos1=0;
			}
			
			// Districts are always reloaded after cities, so they follow whatever cur_pos1 now
			// holds.
			new areaAsyncTask().execute();
		}
	}
	// 异步加载区县
	class areaAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			categoryData = HostService.GetProvince(3,cur_pos1,
					default_classes);
			if (categoryData != null) {
				area = new ArrayList<SampleModel>();
				for (int i = 0; i < categoryData.size(); i++) {
					area.add(categoryData.get(i));
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The non-short-circuit | gives the same result as || here. A city or province pick
			// resets the district to the first entry, while type 3 keeps the user's district
			// choice.
			if(type==1|type==2){
				if(area!=null&&area.size()>0){
					cur_pos2=area.get(0).getID();
					tvArea.setText(area.get(0).getParm1());
				}else {
					// This shows a placeholder name only; cur_pos2 goes back to 0, so the district
					// of the city picked before is not returned and OK asks for one.
					cur_pos2=0;
					tvArea.setText("其他");
				}
			}
		}
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 40 dp at density 1.5 gives 60
		// + 0.5, which truncates to 60 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
