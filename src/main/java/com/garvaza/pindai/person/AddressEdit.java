/*
 * Runs an Android screen for adding (editId 0) or editing (editId 1) a delivery address, and posts
 * the result through HostService under "PD_userPostAddressSave". A background task parses the
 * asset file "city2.json" into a province array and two maps: province to cities, and city to
 * districts. A Popup shows wheels for picking either province, city and district, or a street.
 * While a wheel turns, onChanged writes the add* names, which hold the pending choice. Confirming
 * copies them into the mCurrent* names and reloads the street list for that city and district. The
 * save task sends the mCurrent* names with the text fields.
 */
package com.garvaza.pindai.person;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the OnWheelChangedListener for all four wheels, so one onChanged call tells the wheels
 * apart by comparing references.
 */
public class AddressEdit extends BaseActivity implements OnWheelChangedListener {
	private RelativeLayout rlPostAddr,rlPostAddr_street,lvWindows;
	private TextView tvPopuTitle,tvShow,btnConfim,tvPostAddr_street,tvPostAddr_province,tvTitle,tvPostAddr,tvDefault;
	LinearLayout llAddress;
	ImageView ivCancle;
	WheelView wheel_province,wheel_city,wheel_district,wheel_street;
	private ImageButton btnBack;
	private View view;
	private EditText edAddress,etPostCode,etPostName,etPostTel;
	private Button btnOk;
	/**
	 * The add*Name fields track whatever the wheels show now. They survive a cancelled popup, so
	 * the next popup starts from them.
	 */
	private String postCode,postName,postTel,postAddress,strResult,addProvinceName,addCityName,addAreaName,addStreetName;
	private JSONObject mJsonObject;
	private Popup popup;private Bundle bundle;
	/**
	 * isDefault is 1 for the default address; postAddressId stays 0 in add mode and is sent as
	 * such.
	 */
	private int userProxyId,type,postAddressId,editId,isDefault=0;
	private String[] mProvinceDatas;
	private List<SampleModel> streetList = new ArrayList<SampleModel>();private Intent intent;
    /**
     * key - 城市 values - 区域
     */
    private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
    
    /**
     * key - 省 values - 城市
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * 当前选定的省、市、区、街道的名称
     */
    private String mCurrentProvinceName,mCurrentCityName,mCurrentAreaName,mCurrentStreetName;
    /**
     * Tells the next Popup which wheels to fill: true fills province, city and district; false
     * fills streets only.
     */
    private boolean isProvince=true;
    /**
     * Wheel indexes kept across popups; when a name is not found in a list, the index from before
     * is reused.
     */
    private int mCurrentProvinceItem,mCurrentCityItem,mCurrentAreaItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_edit);
		// Views are looked up before init, because init writes into them straight away.
		findViewById();init();
	}

	private void findViewById() {
		edAddress= (EditText) this.findViewById(R.id.edAddress);
		btnBack = (ImageButton) findViewById(R.id.btnBack);//返回按钮
		tvPostAddr_province = (TextView) findViewById(R.id.tvPostAddr_province);
		rlPostAddr = (RelativeLayout) findViewById(R.id.rlPostAddr_province);
		rlPostAddr_street = (RelativeLayout) findViewById(R.id.rlPostAddr_street);
		tvTitle= (TextView) findViewById(R.id.tvTitle);
		// Uses the same id as tvPostAddr_province, so both fields refer to one TextView; the
		// add-mode check on btnOk reads this text.
		tvPostAddr = (TextView) findViewById(R.id.tvPostAddr_province);
		tvDefault = (TextView) findViewById(R.id.tvDefault);
		tvPostAddr_street = (TextView) findViewById(R.id.tvPostAddr_street);
		etPostCode = (EditText) findViewById(R.id.etPostCode);
		etPostName = (EditText) findViewById(R.id.etPostName);
		etPostTel = (EditText) findViewById(R.id.etPostTel);
		btnOk = (Button) findViewById(R.id.btnOk);
		// The decor view serves as the anchor for each Popup's showAtLocation.
		view = getWindow().getDecorView();

	}
	private void init() {
		// The launching intent must carry extras, because userProxyId, type and editId are read
		// from this bundle right away.
		bundle = this.getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");
		type = bundle.getInt("type");editId=bundle.getInt("editId");
		switch (editId) {
		case 0:postAddressId=0;
			tvTitle.setText("添加收货地址");	
			// Keeps only the text before the first "省", so "Abc省" becomes "Abc"; a name without it
			// stays whole.
			addProvinceName = DemoApplication.loc.getProviceName().split("省")[0];
			addCityName = DemoApplication.loc.getCityName();
			addAreaName = DemoApplication.loc.getAreaName();
			break;
		case 1:tvTitle.setText("修改收货地址");	 
			postAddressId = bundle.getInt("postAddressId");
			postName = bundle.getString("postName");
			postTel = bundle.getString("postTel");
			postCode = bundle.getString("postCode");
			// The chained assignments set the confirmed and pending names to the same stored
			// values, so saving without opening the popup resends the stored region.
			mCurrentProvinceName=addProvinceName = bundle.getString("provinceName");
			mCurrentCityName=addCityName = bundle.getString("cityName");
			mCurrentAreaName=addAreaName = bundle.getString("districtName");
			mCurrentStreetName=addStreetName = bundle.getString("townName");
			postAddress = bundle.getString("postAddress");
			isDefault = bundle.getInt("isDefault");
			// Street loading starts before any popup exists; its onPostExecute skips updateStreets
			// while wheel_street is still null.
			new loadStreetTask().execute();
			etPostName.setText(postName);etPostCode.setText(postCode);etPostTel.setText(postTel);
			tvPostAddr_province.setText(addProvinceName+addCityName+addAreaName);
			tvPostAddr_street.setText(addStreetName);
			edAddress.setText(postAddress);
			if (isDefault == 1){
                 tvDefault.setTextColor(Color.parseColor("#1ab7c1"));
                 Drawable drawable= getResources().getDrawable(R.drawable.icon_morendizhi_light);
                 drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
                 tvDefault.setCompoundDrawables(drawable,null,null,null);
            }else{
            	tvDefault.setTextColor(Color.parseColor("#a1a1a1"));
            	Drawable drawable= getResources().getDrawable(R.drawable.icon_morendizhi_gray);
            	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvDefault.setCompoundDrawables(drawable,null,null,null);
            }
			// The hints repeat the stored values because postAsyncTask falls back to a field's
			// hint when its text is empty.
			etPostCode.setHint(postCode);etPostName.setHint(postName);etPostTel.setHint(postTel);
			break;
		default:
			break;
		}
		btnBack.setOnClickListener(listener);rlPostAddr.setOnClickListener(listener);tvDefault.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);rlPostAddr_street.setOnClickListener(listener);
		// Region data is parsed off the UI thread. A popup opened before parsing finishes finds
		// mProvinceDatas null and leaves the province wheel unfilled.
		new loadAddressTask().execute();
	}


	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:AddressEdit.this.finish();break;
			// Each tap builds a new Popup, which rebinds the wheel fields to the new views before
			// the visibility calls below run.
			case R.id.rlPostAddr_province:isProvince=true;popup =new Popup(view);
				wheel_province.setVisibility(View.VISIBLE);wheel_city.setVisibility(View.VISIBLE);wheel_district.setVisibility(View.VISIBLE);wheel_street.setVisibility(View.GONE);
				tvShow.setText(addProvinceName+addCityName+addAreaName);break;
			case R.id.rlPostAddr_street:isProvince=false;popup =new Popup(view);
				wheel_province.setVisibility(View.GONE);wheel_city.setVisibility(View.GONE);wheel_district.setVisibility(View.GONE);wheel_street.setVisibility(View.VISIBLE);
				tvShow.setText(addStreetName);break;
			case R.id.tvDefault:
				// Only switches the default on, with the highlight colour and the light icon;
				// tapping again does not switch it off.
				if (isDefault!=1) {
					isDefault=1;tvDefault.setTextColor(Color.parseColor("#1ab7c1"));
					 Drawable drawable= getResources().getDrawable(R.drawable.icon_morendizhi_light);
					 drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
					 tvDefault.setCompoundDrawables(drawable,null,null,null);
				}
				break;
			case R.id.btnOk:
				switch (editId) {
				case 0:
					// In add mode, saving is refused while the address view still holds "选择收货地址"
					// or while a postcode, name or phone field is blank after trimming.
					if (tvPostAddr.getText().toString().trim().equals("选择收货地址")) {Show("收货地址不可以为空！");
					}else if (etPostCode.getText().toString().trim().equals("")) {Show("邮政编码不可以为空！");
					}else if (etPostName.getText().toString().trim().equals("")) {Show("收货人姓名不可以为空！");
					}else if (etPostTel.getText().toString().trim().equals("")) {Show("联系电话不可以为空！");
					}else {new postAsyncTask().execute();}
					break;
				case 1:
					// Edit mode skips the checks; postAsyncTask fills blank fields from their
					// hints.
					new postAsyncTask().execute();
					break;

				default:
					break;
				}
				
				break;
			}
		}
	};
	
    /**
     * 更新省WheelView的信息
     */
    private void updateProvince()
    {
    	// Stays null until loadAddressTask has parsed the asset.
    	if (mProvinceDatas!=null) {
    		String[] province=new String[mProvinceDatas.length];
    		for (int i = 0; i < mProvinceDatas.length; i++) {
    			// Finds the wheel position of the pending name. For example, "B" in {"A","B","C"}
    			// gives 1; with no match, the previous index stays.
    			if (addProvinceName.equals(mProvinceDatas[i])) {
    				mCurrentProvinceItem=i;
				}
    			province[i] = mProvinceDatas[i];
			}
		    wheel_province.setAdapter(new ArrayWheelAdapter<String>(province,30,1));
		    wheel_province.setCurrentItem(mCurrentProvinceItem);
		}
    }
 
    /**
     * 根据当前的省，更新市WheelView的信息
     */
    public void updateCity()
    {
        // The lookup uses the exact province name from the asset, so a name not present there
        // falls through to the one-blank wheel.
        String[] cities = mCitisDatasMap.get(addProvinceName);
        if (cities != null) {
            String[] cit=new String[cities.length];
			for (int i = 0; i < cities.length; i++) {
	        	if (addCityName.equals(cities[i])) {
					mCurrentCityItem=i;
				}
	            cit[i]=cities[i];					
			}
    		wheel_city.setAdapter(new ArrayWheelAdapter<String>(cit,30,1));
    		wheel_city.setCurrentItem(mCurrentCityItem);    
		}else{
            // A province with no city list gets a one-item wheel holding an empty string, not
            // the cities of the province before.
            wheel_city.setAdapter(new ArrayWheelAdapter<String>(new String[]{""},30,1));
		}
    }
 
    /**
     * 更新区域
     */
    public void updateArea()
    {
        // Districts are keyed by city name alone; if two provinces list a city of the same name,
        // the map keeps the array put last.
        String[] areas = mAreaDatasMap.get(addCityName);
        if (areas != null) {
            for (int i = 0; i < areas.length; i++) {
            if (addAreaName.equals(areas[i])) {
				mCurrentAreaItem=i;
			}}
		}else{
            areas=new String[]{""};
		}
        // When no district list exists, the wheel shows a single empty entry.
        wheel_district.setAdapter(new ArrayWheelAdapter<String>(areas,30,3));
        wheel_district.setCurrentItem(mCurrentAreaItem);
    }
    
    // 街道列表的第一项不显示，从第二项开始填充
    private void updateStreets(){
    	// The first street entry is never shown, so at least two entries are needed. With fewer,
    	// the wheel and addStreetName keep their old contents.
    	if(streetList!=null&&streetList.size()>1) {
    		// With 4 entries, streets gets 3 slots, and streets[0] takes entry 1.
    		String[] streets=new String[streetList.size()-1];
    		for (int i=1;i<streetList.size();i++){
    			streets[i-1] = streetList.get(i).getParm1();
    		}
    		wheel_street.setAdapter(new ArrayWheelAdapter<String>(streets,30,1));
    		wheel_street.setCurrentItem(0);
    		// Opening or refilling the street wheel resets the pending street to the first one
    		// shown.
    		addStreetName = streets[0];
    	}
    }
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheel_province)
        {
            mCurrentProvinceItem = newValue;
            // A new province resets the pending city to that province's first city, and the
            // pending district to that city's first district. Both fall back to " " when no list
            // exists.
            addProvinceName = mProvinceDatas[newValue];
            addCityName = mCitisDatasMap.get(addProvinceName)==null?" ":mCitisDatasMap.get(addProvinceName)[0];
            // With no city or district list, the name becomes a single space, so the
            // concatenated display text gets no null in it.
            addAreaName= mAreaDatasMap.get(addCityName)==null?" ":mAreaDatasMap.get(addCityName)[0];
            updateCity();
            updateArea();
        }
        else if (wheel == wheel_city)
        {
            mCurrentCityItem = newValue;
            // No null check here: a city wheel can only be turned to a position of the list that
            // updateCity filled from this same map.
            addCityName = mCitisDatasMap.get(addProvinceName)[newValue];
            addAreaName= mAreaDatasMap.get(addCityName)==null?" ":mAreaDatasMap.get(addCityName)[0];
            updateArea();
        }
        else if (wheel == wheel_district)
        {
            mCurrentAreaItem = newValue;
            addAreaName = mAreaDatasMap.get(addCityName)[newValue];
        }
        else if(wheel==wheel_street){
        	// Adds 1 because wheel position 0 holds list entry 1, the first entry being skipped.
        	addStreetName= streetList.get(newValue+1).getParm1();
        }
        // The preview shows the street when the street wheel is up, and otherwise the joined
        // province, city and district names.
        if (wheel_street.getVisibility()==View.VISIBLE) {
        	tvShow.setText(addStreetName);
		}else{
			tvShow.setText(addProvinceName + addCityName+addAreaName);
		}

	}
	
    private void initJsonDataFromAssets(){
    	StringBuilder stringBuilder=new StringBuilder();
    	try {
			InputStream is=getAssets().open("city2.json");
			BufferedReader bf=new BufferedReader(new InputStreamReader(is));
			// Lines are joined without separators, which JSON parsing tolerates.
			String line = bf.readLine();
			while (line != null) {
				 stringBuilder.append(line);
				 line = bf.readLine();
			}
			is.close();
			// On a read or parse error the trace is printed and mJsonObject keeps its earlier
			// value.
			mJsonObject = new JSONObject(stringBuilder.toString().trim());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }    
    private void initDatas()
    {
        try
        {
            // Expected shape: "citylist" is an array of provinces with "p" (name) and "c"
            // (cities). Each city has "n" and "a" (districts), and each district has "s".
            JSONArray jsonArray = mJsonObject.getJSONArray("citylist");
            mProvinceDatas = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
                String province = jsonP.getString("p");
                mProvinceDatas[i] = province;                
                JSONArray jsonCity=null;
                try {
                	jsonCity = jsonP.getJSONArray("c");
				} catch (Exception e1) {continue;}  
                String[] cities = new String[jsonCity.length()];
                for (int j = 0; j < jsonCity.length(); j++)
                {
                        JSONObject jsonC = jsonCity.getJSONObject(j);
                        String cityName = jsonC.getString("n");
                        cities[j] = cityName;
                        
                        JSONArray jsonArea=null;
                        try {
                        	jsonArea = jsonC.getJSONArray("a");
						} catch (Exception e) {continue;}
                        String[] areas = new String[jsonArea.length()];
                        for (int k = 0; k < jsonArea.length(); k++)
                        {
                            JSONObject jsonA = jsonArea.getJSONObject(k);
                            String areaName = jsonA.getString("s");
                            areas[k] = areaName;
                        }
                        mAreaDatasMap.put(cityName, areas);
                }
                mCitisDatasMap.put(province, cities);
            }
 
        } catch (JSONException e){
            e.printStackTrace();
        }
        // The parsed tree is dropped once the arrays and maps are built.
        mJsonObject = null;
    }
    /**
     * Has no onPostExecute, so wheels already on screen are not refilled when parsing ends.
     */
    class loadAddressTask extends AsyncTask<Void, Integer, Boolean> {
    	protected Boolean doInBackground(Void... params) {
    		initJsonDataFromAssets();
    		initDatas();
			return true;
		}
    }
    /**
     * Filled only by onActivityResult.
     */
    private String provinceName,cityName,districtName,townName;
    public class postAsyncTask extends AsyncTask<Void, Void, Boolean> {
    	/**
    	 * The constructor runs on the UI thread, so reading the views here is allowed;
    	 * doInBackground only sends the prepared map.
    	 */
    	CommonModel model;Map<String, Object> map = new HashMap<String, Object>();
    	public postAsyncTask() {
    		try {
    			JSONObject object = new JSONObject();
        		// Each text field falls back to its hint when it is blank after trimming, which in
        		// edit mode is the stored value.
        		object.put("postName", etPostName.getText().toString().trim().equals("")?etPostName.getHint().toString().trim():etPostName.getText().toString().trim());
    			object.put("postTel", etPostTel.getText().toString().trim().equals("")?etPostTel.getHint().toString().trim():etPostTel.getText().toString().trim());    			
    			object.put("postCode", etPostCode.getText().toString().trim().equals("")?etPostCode.getHint().toString().trim():etPostCode.getText().toString().trim());
    			// The region sent is the last confirmed one (mCurrent*), not what the wheels show
    			// now.
    			object.put("provinceName", mCurrentProvinceName);
    			object.put("cityName", mCurrentCityName);
    			object.put("districtName", mCurrentAreaName);
    			object.put("townName", mCurrentStreetName);
    			object.put("postAddress", edAddress.getText().toString().trim());
    			object.put("isDefault", isDefault);
    			map.put("userProxyId", userProxyId);
    			// 0 in add mode, otherwise the id of the address being edited.
    			map.put("postAddressId", postAddressId);
    			map.put("strJson", object.toString());
			} catch (JSONException e) {e.printStackTrace();}
		}
    	@Override
    	protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// Blocking network call on the worker thread; the result is kept in model for
			// onPostExecute.
			model = HostService.CommonMethod(map, "PD_userPostAddressSave");
			return true;
		}
    	@Override
    	protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success it shows the saved message and closes the screen; otherwise it shows the
			// model's error text and stays.
			if(model.Success()){
				Show(getString(R.string.save_success));
				AddressEdit.this.finish();
        	}else{Show(model.Error());}
    	}
    }  	

   private class loadStreetTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Queries towns by the pending city and district names plus the fixed "街道" argument,
			// replacing streetList with the reply.
			streetList = HostService.GetTownByDistrict(addCityName, addAreaName, "街道");
			return true;
		}
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// wheel_street exists only after the first popup; after that, every finished load
			// refills the current street wheel.
			if (wheel_street!=null) {
				updateStreets();
			}
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode alone and ignores requestCode; only code 1 is handled.
		switch (resultCode) {
		case 1:	
			 strResult = data.getExtras().getString("result");
			 try {
				JSONObject jsonResult = new JSONObject(strResult);
				provinceName = jsonResult.getString("provinceName");
				cityName = jsonResult.getString("cityName");
				districtName = jsonResult.getString("districtName");
				townName = jsonResult.getString("townName");
				postAddress = jsonResult.getString("address");
			// Shows province, city, district, town and detail address joined with no separators.
			tvPostAddr.setText(provinceName+cityName+districtName+townName+postAddress);
			} catch (JSONException e) {e.printStackTrace();}
			break;
		default:
			break;
		}
	}
	
	private class Popup extends PopupWindow {

		@SuppressLint("CutPasteId")
		@SuppressWarnings("deprecation")
		public Popup(View parent) {

			// Each popup inflates a new layout, and the assignments below repoint the shared view
			// fields at it.
			View view = View.inflate(AddressEdit.this.getBaseContext(),R.layout.popu_shouhuo, null);
			lvWindows= (RelativeLayout) view.findViewById(R.id.lvWindows);
			lvWindows.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.center));
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			// Being focusable and touchable outside lets a tap outside close the popup.
			this.setOutsideTouchable(true);this.setFocusable(true);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
			this.update();
			llAddress = (LinearLayout) view.findViewById(R.id.llAddress);
			tvPopuTitle= (TextView) view.findViewById(R.id.tvPopuTitle);
			wheel_province = (WheelView) view.findViewById(R.id.wheel_province);
			wheel_city = (WheelView) view.findViewById(R.id.wheel_city);
			wheel_district = (WheelView) view.findViewById(R.id.wheel_district);
			wheel_street = (WheelView) view.findViewById(R.id.wheel_street);
			btnConfim= (TextView) view.findViewById(R.id.btnConfim);
			ivCancle = (ImageView) view.findViewById(R.id.ivCancle);tvShow = (TextView) view.findViewById(R.id.tvShow);
			// All four wheels report to onChanged, which tells them apart by reference.
			wheel_province.addChangingListener(AddressEdit.this);
			wheel_city.addChangingListener(AddressEdit.this);
			wheel_district.addChangingListener(AddressEdit.this);
			wheel_street.addChangingListener(AddressEdit.this);
			// Fills only the wheels for the chosen mode; the street wheel uses whatever streetList
			// holds now.
			if(isProvince){updateProvince();updateCity();updateArea();}else{updateStreets();}
			tvPopuTitle.setText("选择省、市、区");
			ivCancle.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Cancelling keeps the pending add* names, so the next popup opens on them and
					// the confirmed values stay unchanged.
					if (popup.isShowing()) popup.dismiss();
				}
			});
			btnConfim.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// In street mode only the street is confirmed; otherwise the province, city
					// and district are confirmed.
					if (wheel_street.getVisibility()==View.VISIBLE) {
						tvPostAddr_street.setText(addStreetName);mCurrentStreetName=addStreetName;
					}else{
						// A new city or district drops the street picked in the old one.
						if (!(addCityName+addAreaName).equals(mCurrentCityName+mCurrentAreaName)) {
							tvPostAddr_street.setText("");mCurrentStreetName="";
						}
						// Adds "省" back after the province name for display only; the stored name
						// stays without it.
						tvPostAddr_province.setText(addProvinceName+"省"+addCityName+addAreaName);
						mCurrentProvinceName = addProvinceName;mCurrentCityName = addCityName;
		                mCurrentAreaName = addAreaName;
					}
					// Streets are reloaded after every confirm, because the district may have
					// changed. Once the load finishes, updateStreets resets addStreetName to the
					// first street, but mCurrentStreetName keeps the last confirmed one (none after
					// a new city or district).
					new loadStreetTask().execute();
					if (popup.isShowing()) popup.dismiss();
				}
			});	
		}
	}

}
