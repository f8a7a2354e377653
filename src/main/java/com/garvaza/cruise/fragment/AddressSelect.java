/*
 * Lets the user build a four-level address (province, city, district, town) from lists fetched
 * through HostService, add a free-text detail, and return it to the caller as JSON. Loading is a
 * chain: each level's AsyncTask ends by starting the next level's task, so province → city →
 * district → town reload in order. Tapping a level's TextView opens one shared popup list for that
 * level. Picking a row stores the row's ID, sets type to that level, and restarts the chain at
 * that level, so every level below it reloads. The field type decides which of those lower levels
 * jump to their first entry.
 */
package com.garvaza.cruise.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class AddressSelect extends BaseActivity {
	private ImageButton btnBack;
	private TextView tvProvince, tvCity, tvArea, tvStreet;
	private EditText etAddress;
	private Button btnOk;
	
	private PopupWindow mPopWin;
	private ViewGroup mypopview;
	private RelativeLayout rlButton;
	private SideBar sidrbar;
	private TextView dialog;
	private ListView rootList;
	/**
	 * Raw result of the latest fetch, shared by all four tasks; each task copies it into its own
	 * level list.
	 */
	private List<SampleModel> categoryData;
	private List<SampleModel> province;
	private List<SampleModel> city;
	private List<SampleModel> area;		//区/县/市
	private List<SampleModel> street;	//乡镇
	private CategoryListAdapter categoryAdapter;
	/**
	 * Level whose list the popup is showing (1 province to 4 town), set when the popup opens and
	 * read when a row is tapped.
	 */
	private int clickType;
	
	private String default_classes  ="";//默认分类
	/**
	 * These hold server IDs from getID(), not list indexes. 0 means nothing chosen, which the OK
	 * button rejects.
	 */
	private int  cur_pos;//当前选中的省份位置
	private int  cur_pos1;//当前选中的市区位置
	private int  cur_pos2;//当前选中的区县位置
	private int  cur_pos3;//当前选中的乡镇位置
	/**
	 * Level of the latest pick. Starts at 0, so the first load chain fills the lists but presets
	 * no city, district or town.
	 */
	private int type; //刷新类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_select);
		findViewById();
		init();
	}
	
	private void findViewById(){
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		tvProvince = (TextView)findViewById(R.id.tvProvince);
		tvCity = (TextView)findViewById(R.id.tvCity);
		tvArea = (TextView)findViewById(R.id.tvArea);
		tvStreet = (TextView)findViewById(R.id.tvStreet);
		etAddress = (EditText)findViewById(R.id.etAddress);
		btnOk = (Button)findViewById(R.id.btnOk);
	}
	
	private void init(){
		btnBack.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
		
		mypopview = (ViewGroup)this.getLayoutInflater().inflate(R.layout.popup_category, null);
		rlButton = (RelativeLayout)mypopview.findViewById(R.id.rlButton);
		sidrbar = (SideBar) mypopview.findViewById(R.id.sidrbar);
		dialog = (TextView) mypopview.findViewById(R.id.dialog);
		rootList = (ListView)mypopview.findViewById(R.id.rootcategory);		
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each case restarts the chain at the picked level before storing the pick. This
				// works because that task only refetches its own level, which doesn't depend on
				// the new pick. The next task, which does depend on it, starts from onPostExecute
				// on the main thread after this handler has returned.
				switch (clickType) {
				case 1:
					type = 1;
					new provinceAsyncTask().execute();
					tvProvince.setText(province.get(position).getParm1());
					cur_pos=province.get(position).getID();
					tvProvince.setSelected(false);
					// The lower levels only become tappable after a province has been picked.
					tvCity.setOnClickListener(listener);
					tvArea.setOnClickListener(listener);
					tvStreet.setOnClickListener(listener);
					break;
				case 2:
					type = 2;
					new cityAsyncTask().execute();
					tvCity.setText(city.get(position).getParm1());
					cur_pos1=city.get(position).getID();
					tvCity.setSelected(false);
					break;
				case 3:
					type = 3;
					new areaAsyncTask().execute();
					tvArea.setText(area.get(position).getParm1());
					cur_pos2=area.get(position).getID();
					tvArea.setSelected(false);
					break;
				case 4:
					type = 4;
					new streetAsyncTask().execute();
					tvStreet.setText(street.get(position).getParm1());
					cur_pos3=street.get(position).getID();
					tvStreet.setSelected(false);
					break;
				}
				
				// Dismissing runs the dismiss listener below, which clears the highlighted state
				// of all four fields.
				mPopWin.dismiss();
			}
		});
		// The popup is focusable and outside-touchable, and a background is set, so a tap outside
		// the list closes it.
		mPopWin = new PopupWindow(mypopview,getResources().getDisplayMetrics().widthPixels,ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.update();
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				tvProvince.setSelected(false);
				tvCity.setSelected(false);
				tvArea.setSelected(false);
				tvStreet.setSelected(false);
			}
		});
		
		// Starts the load chain; tvProvince gets its click listener only once the province list
		// has arrived.
		new provinceAsyncTask().execute();
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
				case R.id.btnBack:
					finish();
					break;
				case R.id.tvProvince:	//省份
					// An already open popup or an empty list makes the tap do nothing. The same
					// guard repeats for each level.
					if (!mPopWin.isShowing() && province.size()>0) {
						clickType = 1;
						tvProvince.setSelected(true);
						categoryAdapter = new CategoryListAdapter(
								mContext, province, cur_pos, 0);
						rlButton.setVisibility(View.GONE);
						sidrbar.setVisibility(View.GONE);

						// The list is capped at six rows. For example, 3 provinces at density 2.0
						// give 3 × 80 = 240 px, while 12 provinces give dip2px(240) = 480 px and
						// the list scrolls.
						if (province.size() <= 5)
							rootList.getLayoutParams().height = province.size() * dip2px(mContext, 40);
						else
							rootList.getLayoutParams().height = dip2px(
									mContext, 240);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(tvProvince, 0, 1);
					}
					break;
				case R.id.tvCity:		//城市
					if (!mPopWin.isShowing() && city.size()>0) {
						clickType = 2;
						tvCity.setSelected(true);
						categoryAdapter = new CategoryListAdapter(mContext, city, cur_pos1, 0);
						rlButton.setVisibility(View.GONE);
						sidrbar.setVisibility(View.GONE);

						if (city.size() <= 5)
							rootList.getLayoutParams().height = city.size() * dip2px(mContext, 40);
						else
							rootList.getLayoutParams().height = dip2px(mContext, 240);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(tvCity, 0, 1);
					}
					break;
				case R.id.tvArea:		//区/县
					if (!mPopWin.isShowing() && area.size()>0) {
						clickType = 3;
						tvArea.setSelected(true);
						categoryAdapter = new CategoryListAdapter(mContext, area, cur_pos2, 0);
						rlButton.setVisibility(View.GONE);
						sidrbar.setVisibility(View.GONE);

						if (area.size() <= 5)
							rootList.getLayoutParams().height = area.size() * dip2px(mContext, 40);
						else
							rootList.getLayoutParams().height = dip2px(mContext, 240);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(tvArea, 0, 1);
					}
					break;
				case R.id.tvStreet:		//乡镇
					if (!mPopWin.isShowing() && street.size()>0) {
						clickType = 4;
						tvStreet.setSelected(true);
						categoryAdapter = new CategoryListAdapter(mContext, street, cur_pos3, 0);
						rlButton.setVisibility(View.GONE);
						sidrbar.setVisibility(View.GONE);

						if (street.size() <= 5)
							rootList.getLayoutParams().height = street.size() * dip2px(mContext, 40);
						else
							rootList.getLayoutParams().height = dip2px(mContext, 240);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(tvStreet, 0, 1);
					}
					break;
				case R.id.btnOk:
					// Checks run from top level down, so only the first missing piece is reported.
					// Its break leaves the switch, but the keyboard is still hidden below.
					if (cur_pos == 0) {
						Show("请选择省/市/区");
						break;
					} else if (cur_pos1 == 0) {
						Show("请选择城市");
						break;
					} else if (cur_pos2 == 0) {
						Show("请选择区/县/市");
						break;
					} else if (cur_pos3 == 0) {
						Show("请选择乡镇");
						break;
					} else if (etAddress.getText().toString().trim().equals("")) {
						Show("请填写详细居住地点");
						break;
					}
					// If a put throws, the trace is printed and the partly filled object is still
					// returned.
					JSONObject object = new JSONObject();
					try {
						object.put("province", cur_pos);
						object.put("provinceName", tvProvince.getText().toString());
						object.put("city", cur_pos1);
						object.put("cityName", tvCity.getText().toString());
						object.put("district", cur_pos2);
						object.put("districtName", tvArea.getText().toString());
						object.put("town", cur_pos3);
						object.put("townName", tvStreet.getText().toString());
						object.put("address", etAddress.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Intent intent = new Intent();
					intent.putExtra("result", object.toString());
					// The caller gets result code 1 with the JSON string under the extra "result".
					setResult(1, intent);
					finish();
					break;
			}
			//隐藏输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	};
	
	/**
	 * The four tasks share one pattern: fetch in the background, then update the UI and start the
	 * next task in onPostExecute. doInBackground always returns true, so failure is only seen as a
	 * null fetch.
	 */
	class provinceAsyncTask extends AsyncTask<Void, Integer, Boolean>{
		public provinceAsyncTask()
		{
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Level 1 with parent 0 asks for the full province list.
			categoryData = HostService.GetProvince(1,0, default_classes);
			// A null fetch leaves the previous list, or null before any load, in place.
			if (categoryData != null) {
				province = new ArrayList<SampleModel>();
				for(int i=0;i<categoryData.size();i++)
				{
					province.add(categoryData.get(i));
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			tvProvince.setOnClickListener(listener);
			new cityAsyncTask().execute();
		}
	}
	
	class cityAsyncTask extends AsyncTask<Void, Integer, Boolean>{
		public cityAsyncTask()
		{
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Cities are fetched for the chosen province ID, which is 0 until a province is
			// picked.
			categoryData = HostService.GetProvince(2,cur_pos, default_classes);
			if (categoryData != null) {
				city = new ArrayList<SampleModel>();
				for(int i=0;i<categoryData.size();i++)
				{
					city.add(categoryData.get(i));
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a new province pick moves the city to its first entry, or to none when the
			// province has no cities. Other picks keep the user's city.
			if (type == 1) {
				tvCity.setText(city.size() > 0 ? city.get(0).getParm1() : "");
				cur_pos1=city.size() > 0 ? city.get(0).getID() : 0;
			}
			new areaAsyncTask().execute();
		}
	}
	
	class areaAsyncTask extends AsyncTask<Void, Integer, Boolean>{
		public areaAsyncTask()
		{
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Districts are fetched for the chosen city ID in cur_pos1.
			categoryData = HostService.GetProvince(3,cur_pos1, default_classes);
			if (categoryData != null) {
				area = new ArrayList<SampleModel>();
				for(int i=0;i<categoryData.size();i++)
				{
					area.add(categoryData.get(i));
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A province or city pick moves the district to its first entry, or to none when
			// there are no districts.
			if (type == 1 | type == 2) {
				cur_pos2=area.size() > 0 ? area.get(0).getID() : 0;
				tvArea.setText(area.size() > 0 ? area.get(0).getParm1() : "");
			}
			new streetAsyncTask().execute();
		}
	}
	
	/**
	 * Towns are looked up by city and district names, not IDs, via GetTownByDistrict.
	 */
	class streetAsyncTask extends AsyncTask<Void, Integer, Boolean>{
		String city = null;
		String area = null;
		public streetAsyncTask()
		{
			// The names are read in the constructor, on the main thread where the task is created,
			// because doInBackground runs off it. With no district chosen the name is empty.
			city = tvCity.getText().toString().trim();
			area = tvArea.getText().toString().trim();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			categoryData = HostService.GetTownByDistrict(city, area,default_classes);
			if (categoryData != null) {
				street = new ArrayList<SampleModel>();
				for(int i=0;i<categoryData.size();i++)
				{
					street.add(categoryData.get(i));
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Any higher-level pick moves the town to its first entry, or to none when there are
			// no towns. A town pick (type 4) keeps it.
			if (type == 1 | type == 2 | type == 3) {
				cur_pos3=street.size() > 0 ? street.get(0).getID() : 0;
				tvStreet.setText(street.size() > 0 ? street.get(0).getParm1() : "");
			}
		}
	}
	
	/**
	 * Converts dp to pixels, rounding to nearest. For example, 40 dp at density 1.5 gives 40 × 1.5
	 * + 0.5 = 60.5, which becomes 60.
	 */
	public static int dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
