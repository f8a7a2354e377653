/*
 * Shows a paged list of factories filtered by series, type, district and town, with four filter
 * buttons that share one popup list. Background tasks first fetch the series (with their types)
 * and the city's districts, then the towns for the chosen district, and each filter change
 * requeries the factory list from page 1, while pull-up loading appends the next page. Filter
 * state lives in fields shared by click handlers and tasks: clickType tells the popup's item
 * listener which list it shows, the cur_pos fields hold highlighted entry IDs, and seriesId,
 * typeIds, district and town go into every query. Buttons 1 and 3 get their listener when the
 * first lookup task ends, button 4 when towns arrive, and button 2 only after a series is picked.
 */
package com.garvaza.cruise.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.cruise.adapter.CategoryListAdapter;
import com.garvaza.cruise.adapter.FactoryListAdapter;
import com.garvaza.cruise.model.FactoryListModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.FactoryIndex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class KindsFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{

	/**
	 * listView
	 */
	private MyListView mListView;
	/**
	 * Series, type, district and town filter buttons; their selected state marks the one whose
	 * popup is open.
	 */
	private Button btnClass1, btnClass2, btnClass3, btnClass4;
	private FactoryListAdapter mAdapter;
	private CategoryListAdapter categoryAdapter;
	private List<FactoryListModel> mListAll;
	/**
	 * IDs, not list positions, of the highlighted entry in the series, type, district and town
	 * lists, handed to CategoryListAdapter when a popup opens.
	 */
	private int cur_pos, cur_pos1, cur_pos2, cur_pos3;

	/** The pop win. */
	private PopupWindow mPopWin;
	private ListView rootList;
	/**
	 * Cancel/Ok bar, made visible only for the type list, the one list that allows several picks
	 * and waits for Ok before querying.
	 */
	private RelativeLayout rlButton;
	private TextView btnCancel, btnOk;
	/** 下拉菜单数据 **/
	private List<SampleModel> series, type, area, street;
	private ViewGroup mypopview;

	private int clickType;// 1:系列 2：分类 3：区域 4：街道

	private int seriesId;//系列标识
	/**
	 * Holds the adapter's selection as text; its first and last characters are cut off on Ok, or
	 * on dismiss when it starts with "[", before it is sent.
	 */
	private String typeIds = "";//分类标识
	private int subTypeId;//二级分类标识
	/**
	 * An empty district or town means no filter at that level; picking the title entries "区域" or
	 * "乡镇" sets them empty.
	 */
	private String city = "", district = "", town = "";

	private int page;//请求页面
	/**
	 * A page shorter than this means there are no further pages, which turns load-more off.
	 */
	private int pageSize = 5;//请求数据条数
	private String search = "";//搜索字串
	/**
	 * Scratch field each lookup writes into before its results are copied into series, area or
	 * street.
	 */
	private List<SampleModel> categoryData;

	//筛选按钮事件
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnClass1:
					if(!mPopWin.isShowing()){
						clickType = 1;
						btnClass1.setSelected(true);
						categoryAdapter = new CategoryListAdapter(getActivity(),series,cur_pos,0);
						rlButton.setVisibility(View.GONE);
						// Rows are 40dp each: up to five entries the list fits them exactly,
						// beyond that it is capped at 240dp (six rows) and scrolls. For example, 3
						// entries at density 2.0 give 3 × 80 = 240 px.
						if(series.size()<=5){
							rootList.getLayoutParams().height = series.size() * dip2px(getActivity(),40);
						}else{
							rootList.getLayoutParams().height = dip2px(getActivity(),240);
						}
						rootList.setAdapter(categoryAdapter);
						// Every filter's popup opens 1px below btnClass1, so all four share one
						// anchor.
						mPopWin.showAsDropDown(btnClass1,0,1);
					}
					break;
				case R.id.btnClass2:
					if(!mPopWin.isShowing()){
						// The type selection starts empty each time this popup opens, since the
						// adapter is rebuilt as well.
						typeIds = "";//先重置
						clickType = 2;
						btnClass2.setSelected(true);
						categoryAdapter = new CategoryListAdapter(getActivity(),type,cur_pos1,0);
						rlButton.setVisibility(View.VISIBLE);
						if(type.size()<=5){
							rootList.getLayoutParams().height = type.size() * dip2px(getActivity(),40);
						}else{
							rootList.getLayoutParams().height = dip2px(getActivity(),240);
						}
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(btnClass1,0,1);
					}
					break;
				case R.id.btnClass3:
					if(!mPopWin.isShowing()){
						clickType = 3;
						btnClass3.setSelected(true);
						categoryAdapter = new CategoryListAdapter(getActivity(),area,cur_pos2,0);
						rlButton.setVisibility(View.GONE);
						if(area.size()<=5){
							rootList.getLayoutParams().height = area.size() * dip2px(getActivity(),40);
						}else{
							rootList.getLayoutParams().height = dip2px(getActivity(),240);
						}
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(btnClass1,0,1);
					}
					break;
				case R.id.btnClass4:
					if(!mPopWin.isShowing()){
						clickType = 4;
						btnClass4.setSelected(true);
						categoryAdapter = new CategoryListAdapter(getActivity(),street,cur_pos3,0);
						rlButton.setVisibility(View.GONE);
						if(street.size()<=5){
							rootList.getLayoutParams().height = street.size() * dip2px(getActivity(),40);
						}else{
							rootList.getLayoutParams().height = dip2px(getActivity(),240);
						}
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(btnClass1,0,1);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_kinds, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here rather than in onCreateView because getView() returns the inflated layout only
		// after onCreateView has returned it.
		findView();
		init();
	}
	private void findView(){
		btnClass1 = (Button) getView().findViewById(R.id.btnClass1);
		btnClass2 = (Button) getView().findViewById(R.id.btnClass2);
		btnClass3 = (Button) getView().findViewById(R.id.btnClass3);
		btnClass4 = (Button) getView().findViewById(R.id.btnClass4);

		mListView = (MyListView) getView().findViewById(R.id.ListView);

		mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
	}
	private void init(){
		seriesId = 0;
		typeIds = "";
		subTypeId = 0;
		district = town = "";
		// Districts are looked up for this city; "上海市" is used when the application has no current
		// city.
		city = DemoApplication.DoingCity == null?"上海市":DemoApplication.DoingCity;
		// The popup, its list and all their listeners are rebuilt on each call, so refresh()
		// replaces them too.
		mypopview = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.popup_category, null);
		rootList = (ListView) mypopview.findViewById(R.id.rootcategory);
		rlButton = (RelativeLayout) mypopview.findViewById(R.id.rlButton);
		btnCancel = (TextView) mypopview.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});
		btnOk = (TextView) mypopview.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a selection text of "[3, 7]" this leaves "3, 7"; the dismiss listener then
				// finds no leading "[" and leaves it as is.
				if(typeIds.length()>0){
					typeIds = typeIds.substring(1,typeIds.length()-1);
				}
				mPopWin.dismiss();
				// Type changes reach the query only here; taps in the type list just update
				// typeIds.
				new loadAsyncTask().execute();
			}
		});
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				switch (clickType) {
					case 1:
						//系列选择
						btnClass1.setText(series.get(position).getParm1());
						cur_pos = series.get(position).getID();
						seriesId = cur_pos;//下面继续逻辑，先找出分类
						// A new series replaces the type list: a title entry with ID 0, then one
						// entry per TypeId/TypeName object in the series' Parm2 JSON array. On a
						// parse error the entries added so far are kept.
						type = new ArrayList<SampleModel>();
						SampleModel mTittle = new SampleModel();
						mTittle.setID(0);
						mTittle.setParm1("分类(可多选)");
						type.add(mTittle);
						try {
							JSONArray object = new JSONArray(series.get(position).getParm2());
							for(int i=0;i<object.length();i++){
								SampleModel model = new SampleModel();
								model.setID(object.getJSONObject(i).getInt("TypeId"));
								model.setParm1(object.getJSONObject(i).getString("TypeName"));
								type.add(model);
							}
						} catch (JSONException e) {
						}
						btnClass2.setText("分类");
						cur_pos1 = type.get(0).getID();
						typeIds="";
						btnClass1.setSelected(false);
						// The type button first becomes clickable here, once a series exists to
						// supply types.
						btnClass2.setOnClickListener(listener);
						mPopWin.dismiss();
						new loadAsyncTask().execute();
						break;
					case 2:
						//分类选择
						if(categoryAdapter.getSelect().contains(""+type.get(position).getID())){
							categoryAdapter.removSelect(position);
						}else{
							//如果是0表示不选具体分类，选择全部，既不加入筛选条件
							if(type.get(position).getID()!=0){
								categoryAdapter.addSelect(position);
							}
						}
						categoryAdapter.notifyDataSetChanged();
						// Position 0 is the title entry, so it never replaces the button text.
						if(position!=0){
							btnClass2.setText(type.get(position).getParm1());
						}
						cur_pos1 = type.get(position).getID();
						typeIds = categoryAdapter.getSelect().toString();
						break;
					case 3:
						//区域选择
						btnClass3.setText(area.get(position).getParm1());
						cur_pos2 = area.get(position).getID();
						if("区域".equals(area.get(position).getParm1())){
							district="";
						}else{
							district = area.get(position).getParm1();
						}
						btnClass3.setSelected(false);
						// streetAsyncTask reads the district from btnClass3's text in its
						// constructor, so the text must be set first; that task then reruns the
						// factory query itself.
						new streetAsyncTask().execute();
						mPopWin.dismiss();
						break;
					case 4:
						//街道选择
						btnClass4.setText(street.get(position).getParm1());
						if("乡镇".equals(street.get(position).getParm1())){
							town = "";
						}else{
							town = street.get(position).getParm1();
						}
						cur_pos3 = street.get(position).getID();
						btnClass4.setSelected(false);
						mPopWin.dismiss();
						//搜索数据
						new loadAsyncTask().execute();
						break;
					default:
						break;
				}
			}
		});
		// create a popup window for category list
		mPopWin = new PopupWindow(mypopview, getResources().getDisplayMetrics().widthPixels,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 设置为点击其他区域可自动消失
		mPopWin.setOutsideTouchable(true);
		// PopupWindow reacts to outside touches and the back key only when it has a background, so
		// an empty drawable is set.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.update();
		// Every way of closing the popup (Cancel, Ok, an item pick or an outside touch) clears the
		// highlight on all four buttons, and strips the brackets that Ok has not stripped.
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(typeIds.startsWith("[")) typeIds = typeIds.substring(1,typeIds.length()-1);
				btnClass1.setSelected(false);
				btnClass2.setSelected(false);
				btnClass3.setSelected(false);
				btnClass4.setSelected(false);
			}
		});
		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg, R.color.theme_bg, R.color.theme_bg);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);

		// 查询系列、类别、区域
		new navAsyncTask().execute();
		new loadAsyncTask().execute();
	}
	/**
	 * 重新刷新页面
	 */
	public void refresh(){
		// init resets all filters but keeps the loaded series and area lists; the district button
		// then shows the first area entry and towns are fetched again, which reloads the factory
		// list.
		init();
		if(area!=null&&area.size()>0){
			btnClass3.setText(area.get(0).getParm1());
			cur_pos2 = area.get(0).getID();
			new streetAsyncTask().execute();
		}
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 40dp at density 1.5 gives 60.5
		// → 60, at 2.0 gives 80.5 → 80.
		return (int) (dipValue * scale + 0.5f);
	}
	@Override
	public void onRefresh() {
		// Pull-down refresh requeries page 1 with the current filters.
		new loadAsyncTask().execute();
	}
	@Override
	public void onLoad() {
		// The page is raised before the task runs; if that page comes back empty, MyAsyncTask
		// lowers it again.
		page++;
		new MyAsyncTask().execute();
	}
	/**
	 * 查询系列，分类，区域
	 */
	class navAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		public navAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			//获取系列为系列筛选赋值
			categoryData = HostService.GetIndexNav("系列");
			if (categoryData != null) {
				series = new ArrayList<SampleModel>();
				for (int i = 0; i < categoryData.size(); i++) {
					series.add(categoryData.get(i));
				}
			}
			//默认获得第一个系列的分类
			if(series.size()>0){
				type = new ArrayList<SampleModel>();
				SampleModel mTittle = new SampleModel();
				mTittle.setID(0);
				mTittle.setParm1("分类(可多选)");
				type.add(mTittle);
				try {
					JSONArray object = new JSONArray(series.get(0).getParm2());
					for(int i=0;i<object.length();i++){
						SampleModel model = new SampleModel();
						model.setID(object.getJSONObject(i).getInt("TypeId"));
						model.setParm1(object.getJSONObject(i).getString("TypeName"));
						type.add(model);
					}
				} catch (JSONException e) {
				}
			}
			//获取区域为区域筛选赋值
			categoryData = HostService.GetDistrictByCity(city, "区域");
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
			super.onPostExecute(result);
			//绑定系列
			if(series.size()>0){
				btnClass1.setText(series.get(0).getParm1());
				cur_pos = series.get(0).getID();
			}
			//绑定分类
			if(type!=null){
				btnClass2.setText("分类");
				cur_pos1 = type.get(0).getID();
			}
			// Series and district become clickable once their lists are loaded; the type button
			// waits for a series pick.
			btnClass1.setOnClickListener(listener);
			btnClass3.setOnClickListener(listener);
		}

	}
	/**
	 * 查询街道
	 */
	class streetAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		String districtName = null;
		public streetAsyncTask() {
			// The district name is read from the button on the UI thread when the task is created,
			// not later in the background.
			districtName = btnClass3.getText().toString().trim();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			//获取街道为街道筛选赋值
			if(districtName.equals("区域")){
				street = new ArrayList<SampleModel>();
				SampleModel mTittle = new SampleModel();
				mTittle.setID(0);
				mTittle.setParm1("乡镇");
				street.add(mTittle);
			}else{
				categoryData = HostService.GetTownByDistrict(city,districtName, "乡镇");
				if (categoryData != null) {
					street = new ArrayList<SampleModel>();
					for (int i = 0; i < categoryData.size(); i++) {
						street.add(categoryData.get(i));
					}
				}
			}
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// "区域" gives the title entry alone; a district without towns, or a failed lookup,
			// gives no town either, so all three show the title and drop the town filter.
			if(btnClass3.getText().toString().trim().equals("区域") || street.size()<2){
				//绑定街道
				btnClass4.setText("乡镇");
				cur_pos3 = 0;
				town="";
			}else{
				//绑定街道
				btnClass4.setText(street.get(1).getParm1());
				cur_pos3 = street.get(1).getID();
				town = street.get(1).getParm1();
			}
			btnClass4.setOnClickListener(listener);
			//搜索数据
			new loadAsyncTask().execute();
		}
	}

	/**
	 * AsyncTask，控制进度条，并获取数据
	 */
	class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		public loadAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Each load resets to page 1 and replaces the list, dropping any pages appended by
			// load-more.
			page = 1;
			mListAll = new ArrayList<FactoryListModel>();
			mListAll = HostService.GetFactroyListPageTypes(search, seriesId, typeIds,subTypeId,"",district,town,0, page, pageSize);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mListAll.size() > 0) {
				mSwipeLayout.setVisibility(View.VISIBLE);
				// With pageSize 5, a first page of 3 rows turns load-more off; exactly 5 rows
				// leaves it on.
				if (mListAll.size() < pageSize) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				mAdapter = new FactoryListAdapter(getActivity(),mListAll);
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Only rows with a non-negative id open FactoryIndex, passing that
						// factory's ID and name; mListAll is read at click time, so rows appended
						// later are covered.
						if (arg3 > -1) {
							Bundle bundle = new Bundle();
							bundle.putInt("factoryId", mListAll.get(arg2).getFactoryId());
							bundle.putString("factoryName", mListAll.get(arg2).getFactoryName());
							Intent intent = new Intent();
							intent.setClass(getActivity(), FactoryIndex.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			}else{
				// An empty result hides the whole swipe container holding the list.
				mSwipeLayout.setVisibility(View.GONE);
			}
			// 停止刷新
			mSwipeLayout.setRefreshing(false);
		}
	}

	/**
	 * 背景执行上拉刷新
	 */
	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		List<FactoryListModel> _list = new ArrayList<FactoryListModel>();

		public MyAsyncTask() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			_list = new ArrayList<FactoryListModel>();
			_list = HostService.GetFactroyListPageTypes(search, seriesId, typeIds,subTypeId,"",district,town,0, page, pageSize);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (_list.size() > 0) {
				// Appends to the same list the adapter holds, so notifyDataSetChanged is enough to
				// show the new rows.
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				if (_list.size() < pageSize) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
			} else {
				// An empty page undoes onLoad's increment, so the next pull asks for the same page
				// again.
				page--;
				mSwipeLayout.setCanLoad(false);
			}
			mSwipeLayout.setLoading(false);
		}
	}
}
