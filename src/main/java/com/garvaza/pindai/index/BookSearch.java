/*
 * Shows a list of workers loaded from HostService, filtered by work type and distance around a
 * latitude/longitude, and opens a dialog for a tapped worker. Coordinates come straight from
 * DemoApplication.loc when its city equals DemoApplication.DoingCity; otherwise loadLatAndLng
 * geocodes the city name and then starts the list load. classAsyncTask builds the two filter
 * option lists, and only then are the filter buttons given their click listener. One shared
 * PopupWindow shows either list, and a pick updates workType or districtName and reloads. A tap on
 * a worker records index and clickId, and isApplyAsyncTask uses them to fill the dialog's
 * arguments.
 */
package com.garvaza.pindai.index;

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
import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.CategoryListAdapter;
import com.garvaza.cruise.adapter.WorkerAdapter;
import com.garvaza.cruise.fragment.BookSearchDialogFragment;
import com.garvaza.cruise.fragment.LoginActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SideBar;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WorkerAdapter calls OnItemClick with the row view, and its tag is parsed as the position in
 * mList.
 */
public class BookSearch extends BaseActivity implements
		WorkerAdapter.OnItemClickClass{

	private MyListView listView;
	private WorkerAdapter mAdapter;
	private List<UserModel> mList;
	private ListView rootList;
	private RelativeLayout rlButton;
	private SideBar sidrbar;
	private Button btnClass1, btnClass2;
	private ImageButton btnBack;
	private List<SampleModel> worktype;
	private List<SampleModel> area;
	private CategoryListAdapter categoryAdapter;
	private PopupWindow mPopWin;
	private ViewGroup mypopview;
	/**
	 * clickType is 1 while the work-type list is in the popup and 2 for the distance list, and it
	 * picks the branch in the rootList item handler. userProxyId is 0 when the application has no
	 * user name, and OnItemClick treats 0 as not logged in.
	 */
	public int clickType, userProxyId;
	public int clickId;// 点的的是那个职位
	/**
	 * Position in mList of the last tapped worker, set together with clickId in OnItemClick and
	 * read by isApplyAsyncTask.
	 */
	public int index ;
	public int isApply = 0;
	private String lat;
	private String lng;
	private String city = "上海市";
	private String provinceName = "";
	/**
	 * Distance filter sent to GetPEList as a string: "0" when the first entry "距离" is picked,
	 * otherwise "15", "30" or "45".
	 */
	private String districtName = "0";// 距离
	public String strPhone = "", strCode = "";
	/**
	 * Empty when the first entry "维修工种" is picked, otherwise the chosen label is sent as the
	 * work-type filter.
	 */
	public String userName = "", workType = "";
	private UserModel user ;
	/**
	 * One fragment instance, given fresh arguments before each show.
	 */
	BookSearchDialogFragment  bookSearchDialogFragment = new BookSearchDialogFragment();
	// 筛选列表当前选中项
	public int cur_pos = 0, cur_pos1 = 0;

	/**
	 * findView must run before init, because init attaches listeners to the buttons it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_search);
		findView();
		init();
	}

	private void findView() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnClass1 = (Button) findViewById(R.id.btnClass1);
		btnClass2 = (Button) findViewById(R.id.btnClass2);
		listView = (MyListView) findViewById(R.id.listView);
	}

	private void init() {
		// Integer.parseInt throws if the stored user name is not numeric.
		userProxyId = null !=DemoApplication.getInstance().getUserName()?Integer.parseInt(DemoApplication.getInstance().getUserName()):0;
		city = null == DemoApplication.loc.getCityName() ? "上海市" : DemoApplication.loc.getCityName();
		// Inside DoingCity the device coordinates are used at once; elsewhere the city name is
		// geocoded first, and that task starts the list load when it gets coordinates.
		if (city.equals(DemoApplication.DoingCity)) {
			lat = "" + DemoApplication.loc.getLatitude();
			lng = "" + DemoApplication.loc.getLongitude();
			new loadAsyncTask().execute();
		} else {
			new loadLatAndLng().execute();
		}
		btnBack.setOnClickListener(listener);
		// The popup view is inflated once and reused for both filters, with only its adapter and
		// height changing.
		mypopview = (ViewGroup) getLayoutInflater().inflate(R.layout.popup_category, null);
		rootList = (ListView) mypopview.findViewById(R.id.rootcategory);
		rlButton = (RelativeLayout) mypopview.findViewById(R.id.rlButton);
		sidrbar = (SideBar) mypopview.findViewById(R.id.sidrbar);
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// position indexes worktype or area, whichever list clickType says the adapter was
				// built from.
				switch (clickType) {
				case 1: // 工种
					btnClass1.setText(worktype.get(position).getParm1());
					cur_pos = worktype.get(position).getID();
					if(worktype.get(position).getParm1().equals("维修工种"))
						workType = "";
					else
						workType = worktype.get(position).getParm1();
					break;
				case 2: // 距离
					btnClass2.setText(area.get(position).getParm1());
					cur_pos1 = area.get(position).getID();
					// For example, picking "30km" sets districtName to "30"; a label not matched
					// here leaves the previous value.
					if(area.get(position).getParm1().equals("距离"))
						districtName = "0";
					else if(area.get(position).getParm1().equals("15km"))
						districtName = "15";
					else if(area.get(position).getParm1().equals("30km"))
						districtName = "30";
					else if(area.get(position).getParm1().equals("45km"))
						districtName = "45";
					break;
				}
				// Dismissing also clears both buttons' selected state through the dismiss
				// listener, then the list reloads with the new filter and the current lat and lng.
				mPopWin.dismiss();
				new loadAsyncTask().execute();
			}
		});
		// Full screen width and focusable; outside touch together with a background drawable lets
		// a tap outside close it.
		mPopWin = new PopupWindow(mypopview, getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.update();
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				btnClass1.setSelected(false);
				btnClass2.setSelected(false);
			}
		});
		// The filter buttons get their listener only when this task ends, so worktype and area are
		// filled before either popup can open.
		new classAsyncTask().execute();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnClass1:// 工种
				// Ignored while the popup is already open.
				if (!mPopWin.isShowing() && worktype.size() >0 ) {
					clickType = 1;
					btnClass1.setSelected(true);
					categoryAdapter = new CategoryListAdapter(mContext,worktype, cur_pos, 1);
					rlButton.setVisibility(View.GONE);
					// Next, rootList is sized before its adapter is set: five or fewer rows get
					// 40dp each, and longer lists are capped at 240dp. The seven work types
					// therefore get 240dp.
					sidrbar.setVisibility(View.GONE);
					// 处理了高度后再处理内容
					if (worktype.size() <= 5)
						rootList.getLayoutParams().height =worktype.size() * dip2px(mContext, 40);
					else
						rootList.getLayoutParams().height = dip2px(mContext, 240);
					rootList.setAdapter(categoryAdapter);
					mPopWin.showAsDropDown(btnClass1, 0, 1);
				}
				break;
			case R.id.btnClass2:// 距离
				// Opens only when the popup is closed and the distance list exists and is
				// non-empty.
				if (!mPopWin.isShowing()&&null !=area && area.size() > 0) {
					clickType = 2;
					btnClass2.setSelected(true);
					categoryAdapter = new CategoryListAdapter(mContext, area,cur_pos1, 0);
					rlButton.setVisibility(View.GONE);
					sidrbar.setVisibility(View.GONE);
					// 处理了高度后再处理内容
					if (area.size() <= 5)
						rootList.getLayoutParams().height = area.size() * dip2px(mContext, 40);
					else
						rootList.getLayoutParams().height = dip2px(mContext,240);
					rootList.setAdapter(categoryAdapter);
					mPopWin.showAsDropDown(btnClass1, 0, 1);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Loads the worker list for the current filters and, in the same run, the logged-in user's
	 * info, which isApplyAsyncTask reads for userPhone.
	 */
	class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		public loadAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			mList = new ArrayList<UserModel>();
			mList = HostService.GetPEList(workType, lat, lng, districtName);
			user = HostService.GetuserGetInfo(userProxyId);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// An empty result clears the list by removing its adapter.
			if (mList.size() > 0) {
				mAdapter = new WorkerAdapter(mContext, mList,BookSearch.this,1);
				listView.setAdapter(mAdapter);
			} else {
				listView.setAdapter(null);
			}
		}

	}

	// 工种和距离赋值
	class classAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		public classAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Each work-type entry's ID equals its array index, so cur_pos 0 highlights the first
			// entry. Distance entries get no ID set.
			worktype = new ArrayList<SampleModel>();
			String dataStr[] = { "维修工种", "项目经理(包工头)", "水电工","木工", "泥瓦工", "油漆工", "杂工" };
			for (int i = 0; i < dataStr.length; i++) {
				SampleModel model = new SampleModel();
				model.setID(i);
				model.setParm1(dataStr[i]);
				worktype.add(model);
			}
			String dataDis[] = { "距离", "15km", "30km", "45km" };
			area = new ArrayList<SampleModel>();
			for (int i = 0; i < dataDis.length; i++) {
				SampleModel sampleModel = new SampleModel();
				sampleModel.setParm1(dataDis[i]);
				area.add(sampleModel);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (worktype.size() > 0)
				btnClass1.setOnClickListener(listener);
			if (area.size() > 0)
				btnClass2.setOnClickListener(listener);
		}

	}

	/**
	 * Converts dp to pixels, adding 0.5 so the int cast rounds to the nearest value. For example,
	 * 40dp at density 1.5 gives 60.5, which truncates to 60.
	 */
	public static int dip2px(Context content, int dp) {
		float scale = content.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}



	// 通过地址拿到经纬度
	private class loadLatAndLng extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Expected as "lat,lng"; the part before the first comma becomes lat and the next part
		 * becomes lng.
		 */
		String latLng = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			// The city name is passed for both arguments, and the Boolean result is not read by
			// onPostExecute.
			latLng = HostService.GetLatLng(city, city);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// With no coordinates a toast is shown and the list is not loaded.
			if (null == latLng || latLng.equals("")) {
				Show("没有改地址的数据！");
			} else {
				// For example, "31.2,121.5" gives lat "31.2" and lng "121.5".
				lat = latLng.split(",")[0];
				lng = latLng.split(",")[1];
				// 经纬度拿到了后再刷新数据
				new loadAsyncTask().execute();
			}
		}
	}

	/**
	 * Asks the server for the check state of worker clickId for this user, then shows the dialog
	 * either way.
	 */
	class isApplyAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		public isApplyAsyncTask() {
		}

		CommonModel common;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", clickId);
			map.put("userProxyId", userProxyId);
			map.put("type", 1);
			common = HostService.CommonMethod(map,"PE_getCheckState");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Both branches build the same arguments from mList[index] and the user loaded
			// earlier; only isApply (1 on success, 0 otherwise) differs.
			if (common.Success()) {
				isApply = 1;
				strPhone = "";
				userName = mList.get(index).getUsername();
				Bundle bundle = new Bundle();
				bundle.putInt("isApply", 1);
				bundle.putString("strPhone", mList.get(index).getTel());;
				bundle.putString("username", userName);
				bundle.putString("workType", mList.get(index).getWorkType());
				bundle.putInt("clickId", mList.get(index).getID());
				bundle.putInt("userProxyId", userProxyId);
				bundle.putString("userPhone", user.getPhoneNo());
				bookSearchDialogFragment.setArguments(bundle);
				bookSearchDialogFragment.show(getFragmentManager(),"BookSearchDialog");
			} else {
				isApply = 0;
				strPhone = "";
				userName = mList.get(index).getUsername();
				Bundle bundle = new Bundle();
				bundle.putInt("isApply", 0);
				bundle.putString("strPhone", mList.get(index).getTel());;
				bundle.putString("username", userName);
				bundle.putString("workType", mList.get(index).getWorkType());
				bundle.putInt("clickId", mList.get(index).getID());
				bundle.putInt("userProxyId", userProxyId);
				bundle.putString("userPhone", user.getPhoneNo());
				bookSearchDialogFragment.setArguments(bundle);
				bookSearchDialogFragment.show(getFragmentManager(),"BookSearchDialog");
			}
		}
	}

	/**
	 * Sends the same id, userProxyId and type keys as the check-state request to
	 * "PE_getPhoneNumber", and keeps the reply in common.
	 */
	class GetPhoneNoAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		public GetPhoneNoAsyncTask() {
		}

		CommonModel common;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", clickId);
			map.put("userProxyId", userProxyId);
			map.put("type", 1);
			common = HostService.CommonMethod(map,"PE_getPhoneNumber");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Posts to "PE_clickCountAdd" with the tapped worker's clickId under the key userProxyId, type
	 * 1 and mrId 0.
	 */
	class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		public postAsyncTask() {
		}

		CommonModel common;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", 1);
			map.put("userProxyId", clickId);
			map.put("mrId", 0);
			common = HostService.CommonMethod(map,"PE_clickCountAdd");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * With no logged-in user it shows a prompt and opens LoginActivity. Otherwise it sets clickId
	 * and index from the tag before starting isApplyAsyncTask, which reads both after its request
	 * returns.
	 */
	@Override
	public void OnItemClick(View v) {
		if (userProxyId == 0) {
			Toast.makeText(mContext,getString(R.string.login_please),Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(mContext,LoginActivity.class);
			startActivity(intent);
		} else {
			clickId = mList.get(Integer.parseInt(v.getTag().toString())).getID();
			index = Integer.parseInt(v.getTag().toString());
			new isApplyAsyncTask().execute();
		}

	}


}
