/*
 * Full-screen popup for picking a region from app.mSortList, kept in pinyin order by
 * PinyinComparator. The constructor inflates the layout, shows the popup at once, and then calls
 * initViews to fill and wire the list. Typing in the search box reruns filterData on every change.
 * Nine quick-city labels copy their text into that box. The side letter bar jumps to the first
 * entry for a letter. Picking an entry sends its index and name through OnPopCityListener and
 * dismisses the popup. Back sends an empty id with the location label's text.
 */
package com.garvaza.pindai.index;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.cruise.adapter.SortAdapter;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.SortModel;
import com.garvaza.cruise.utils.PinyinComparator;
import com.garvaza.cruise.widget.ClearEditText;
import com.garvaza.cruise.widget.SideBar;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 右边弹出框
 */
public class PopRight extends PopupWindow {

	private SortAdapter sortAdapter;
	private ClearEditText mClearEditText;// 根据拼音来搜索

	/**
	 * Holds the same list object as app.mSortList, so sorting it here also reorders the
	 * application's shared list.
	 */
	private List<SortModel> SourceDateList;
	private PinyinComparator pinyinComparator;

	private Context mContext;

	private LinearLayout lvRight;
	private TextView dialog;
	private SideBar sideBar;
	private ListView sortListView;

	private TextView tvLocation;// 正在定位...  城市
	private DemoApplication app;

	public PopRight(Context context, View parent,OnPopCityListener onPopCityListener, DemoApplication app) {
		super(context);
		mContext = context;
		this.app = app;
		this.onPopCityListener = onPopCityListener;
		final View v = View.inflate(context, R.layout.pop_province, null);
		mTextView = new TextView[9];
		mTextView[0] = (TextView) v.findViewById(R.id.tvCity1);
		mTextView[1] = (TextView) v.findViewById(R.id.tvCity2);
		mTextView[2] = (TextView) v.findViewById(R.id.tvCity3);
		mTextView[3] = (TextView) v.findViewById(R.id.tvCity4);
		mTextView[4] = (TextView) v.findViewById(R.id.tvCity5);
		mTextView[5] = (TextView) v.findViewById(R.id.tvCity6);
		mTextView[6] = (TextView) v.findViewById(R.id.tvCity7);
		mTextView[7] = (TextView) v.findViewById(R.id.tvCity8);
		mTextView[8] = (TextView) v.findViewById(R.id.tvCity9);
		// Setting the search text fires the TextWatcher from initViews, so a tapped quick city
		// narrows the list to names matching it.
		for (int i = 0; i < mTextView.length; i++) {
			mTextView[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mClearEditText.setText(((TextView) v).getText());
				}
			});
		}

		tvLocation = (TextView) v.findViewById(R.id.tvLocation);
		ll_location = (LinearLayout) v.findViewById(R.id.ll_location);
		lvRight = (LinearLayout) v.findViewById(R.id.lvRight);
		lvRight.startAnimation(AnimationUtils.loadAnimation(context,R.anim.chat_slide_in_from_left));

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A non-null background lets outside touches and the Back key dismiss the popup on older
		// platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(v);
		// The popup is shown before sideBar, the list and the search box are looked up and before
		// initViews fills the list.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();

		sideBar = (SideBar) v.findViewById(R.id.sidrbar);
		dialog = (TextView) v.findViewById(R.id.dialog);
		sortListView = (ListView) v.findViewById(R.id.country_lvcountry);
		mClearEditText = (ClearEditText) v.findViewById(R.id.filter_edit);
		ImageButton btnBack = (ImageButton) v.findViewById(R.id.btnBack);

		// 正在定位
		tvLocation.setText(DemoApplication.loc.getCityName());

		ll_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DemoApplication.mapLocationClient.startLocation();
				// startLocation works asynchronously, so the label shows DoingCity until
				// setLocation rereads the located city name.
				tvLocation.setText(DemoApplication.DoingCity);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No region was chosen, so the id is empty and the name is whatever the location
				// label currently shows.
				onPopCityListener.OnPopCityClickListener("",tvLocation.getText().toString());
				dismiss();
			}
		});
		initViews();
	}

	public void setLocation(){
		tvLocation.setText(DemoApplication.loc.getCityName());
	}

	public LinearLayout getLinearLayout() {
		return lvRight;
	}

	private OnPopCityListener onPopCityListener;
	private TextView[] mTextView;
	private LinearLayout ll_location;

	public interface OnPopCityListener {
		void OnPopCityClickListener(String cityId,String cityName);
	}

	private void initViews() {
		// 实例化拼音比较器
		pinyinComparator = new PinyinComparator();

		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = sortAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no entry starts with that letter, and then
				// the list stays where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 在ListView得子项的点击事件时动态获得其上的内容呢
				SortModel item = (SortModel) sortAdapter.getItem(position);
				mClearEditText.clearFocus();
				// The entry's index is passed as the city id and its name as the city name.
				onPopCityListener.OnPopCityClickListener(item.getIndex(),item.getName());
				dismiss();
			}
		});
		SourceDateList = app.mSortList;

		// 根据a-z进行排序
		Collections.sort(SourceDateList, pinyinComparator);
		sortAdapter = new SortAdapter(mContext, SourceDateList);
		sortListView.setAdapter(sortAdapter);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.setHint("地区名，拼音首字母");
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// Empty input restores the full source list. Any other input builds a new list, so
		// SourceDateList itself is not filtered.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName().trim();
				String filterText = filterStr.toLowerCase().toString().trim();
				CommonModel model = app.characterParser.getSellingFilter(name);
				// An entry matches if its trimmed name contains the raw input, or if either string
				// from getSellingFilter starts with the lower-cased, trimmed input. Example:
				// typing " Bj " tests the names for " Bj " as typed, but tests the two filter
				// strings against "bj".
				if (name.indexOf(filterStr.toString()) != -1
						|| model.getRet().toLowerCase().startsWith(filterText)
						|| model.getRet2().toLowerCase().startsWith(filterText)) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		sortAdapter.updateListView(filterDateList);
	}
}
