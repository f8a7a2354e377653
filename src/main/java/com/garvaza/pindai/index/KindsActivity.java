/*
 * Shows the products of one series as a grid and narrows them with three drop-down filters: brand,
 * category and subcategory. The series comes from the launching intent. Two background tasks then
 * load the brands and the categories, and each attaches the click listeners for its filter buttons
 * only when it finishes. Every filter change runs loadAsyncTask, which refetches page one with the
 * current factoryIds, typeId and subTypeId; pulling up runs MyAsyncTask, which appends the next
 * page. One PopupWindow serves all three filters, and clickType tells its list handler which
 * filter it is serving.
 */
package com.garvaza.pindai.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.CategoryListAdapter;
import com.garvaza.cruise.adapter.ProductListAdapter;
import com.garvaza.cruise.model.ProductListModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.model.SortModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.utils.PinyinComparator;
import com.garvaza.cruise.widget.MyGridView;
import com.garvaza.cruise.widget.SideBar;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.cruise.widget.SwipeRefreshLayout.Mode;
import com.garvaza.cruise.widget.SwipeRefreshLayout.OnLoadListener;
import com.garvaza.cruise.widget.SwipeRefreshLayout.OnRefreshListener;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 产品分类浏览画面
 * 
 */
public class KindsActivity extends BaseActivity implements
		OnRefreshListener, OnLoadListener {

	private ImageView btnBack;
	private TextView tvTitle;
	private Bundle bundle;

	private MyGridView GridView;
	private ProductListAdapter mAdapter;
	/**
	 * Current product results. Each full load replaces this list and each appended page extends it
	 * in place; the grid adapter is built on this same list object.
	 */
	private List<ProductListModel> mListAll;
	private SwipeRefreshLayout mSwipeLayout;

	private Button btnClass1;
	private Button btnClass2;
	private Button btnClass3;

	private String city = "上海市";// 目标地址 默认上海市
	private int inputType;// 选择的系列
	private int clickType;// 弹出框类别 1品牌2类别3子类别
	private int seriesId;// 系列ID
	private int typeId;// 大分类ID
	private int subTypeId;// 子分类ID

	private List<SampleModel> categoryData;
	private List<SampleModel> subtype;
	private List<SampleModel> type;
	private List<SampleModel> factory;

	private CategoryListAdapter categoryAdapter;
	private PopupWindow mPopWin;
	private ViewGroup mypopview;

	private ListView rootList;
	private RelativeLayout rlButton;

	private int cur_pos;// 品牌选择
	private int cur_pos1;// 类别选择
	private int cur_pos2;// 子类别选择

	private TextView btnCancel;
	private TextView btnOk;
	private TextView dialog;
	private SideBar sidrbar;
	/**
	 * Holds a bracketed selection while the brand popup is open and the bare inner text once it
	 * closes; it is empty when no brand has been chosen.
	 */
	private String factoryIds = "";// 选择品牌
	private PinyinComparator pinyinComparator = new PinyinComparator();// 首字母排序
	private int userProxyId;
	/**
	 * One-based page number sent with the product query. Every full load resets it to 1 and every
	 * append raises it by one.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kinds);
		findView();
		init();
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnBack = (ImageView) findViewById(R.id.btnBack);

		btnClass1 = (Button) findViewById(R.id.btnClass1);
		btnClass2 = (Button) findViewById(R.id.btnClass2);
		btnClass3 = (Button) findViewById(R.id.btnClass3);

		GridView = (MyGridView) findViewById(R.id.GridView);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}

	private void init() {
		// The logged-in user name is parsed as a numeric proxy ID; with no user, the query gets 0.
		userProxyId = DemoApplication.getInstance().getUserName() == null ? 0
				: Integer.parseInt(DemoApplication.getInstance().getUserName());
		city = DemoApplication.DoingCity == null ? "上海市"
				: DemoApplication.DoingCity;

		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(listener);
		bundle = this.getIntent().getExtras();
		// inputType 0 to 5 maps to seriesId 1 to 6. Any other value leaves seriesId at 0 and the
		// title unchanged.
		inputType = bundle.getInt("inputType");
		switch (inputType) {
		case 0:
			tvTitle.setText("管材管道");
			seriesId = 1;
			break;
		case 1:
			tvTitle.setText("厨房卫浴");
			seriesId = 2;
			break;
		case 2:
			tvTitle.setText("灯具开关");
			seriesId = 3;
			break;
		case 3:
			tvTitle.setText("板材五金");
			seriesId = 4;
			break;
		case 4:
			tvTitle.setText("油漆涂料");
			seriesId = 5;
			break;
		case 5:
			tvTitle.setText("电线电缆");
			seriesId = 6;
			break;
		default:
			break;
		}

		// The popup view is inflated once and reused by all three filters; only its adapter,
		// heights and visible controls change per filter.
		mypopview = (ViewGroup) this.getLayoutInflater().inflate(
				R.layout.popup_category, null);
		rootList = (ListView) mypopview.findViewById(R.id.rootcategory);
		rlButton = (RelativeLayout) mypopview.findViewById(R.id.rlButton);
		sidrbar = (SideBar) mypopview.findViewById(R.id.sidrbar);
		dialog = (TextView) mypopview.findViewById(R.id.dialog);
		btnCancel = (TextView) mypopview.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});
		btnOk = (TextView) mypopview.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 去掉列表字符串两端的括号
				if (factoryIds.length() > 0)
					factoryIds = factoryIds.substring(1,
							factoryIds.length() - 1);
				// Stripping happens before dismiss, so the dismiss listener finds no leading
				// bracket and does not strip a second time. For example, "[12, 7]" becomes "12,
				// 7", and the reload sends that.
				mPopWin.dismiss();
				new loadAsyncTask().execute();
			}
		});

		rootList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// clickType is set when a filter button opens the popup, and it decides which list
				// the tapped position indexes into.
				switch (clickType) {
				case 1:
					// Brand taps toggle. A brand already in the selection is removed; otherwise it
					// is added unless its ID is 0. This lets several brands be picked before OK.
					if (categoryAdapter.getSelect().contains(
							"" + factory.get(position).getID())) {
						categoryAdapter.removSelect(position);
					} else {
						if (factory.get(position).getID() != 0)
							categoryAdapter.addSelect(position);
					}
					categoryAdapter.notifyDataSetChanged();

					// The button shows the name of the last tapped brand, whether that tap added
					// it or removed it.
					btnClass1.setText(factory.get(position).getParm1());
					cur_pos = factory.get(position).getID();
					// This stores the selection with its brackets still on. The OK button, or any
					// other closing of the popup, strips them.
					factoryIds = categoryAdapter.getSelect().toString();
					break;
				case 2:
					btnClass2.setText(type.get(position).getParm1());
					cur_pos1 = type.get(position).getID();
					typeId = cur_pos1;
					// Choosing a category rebuilds the subcategory list from that category's
					// embedded JSON, led by an ID 0 entry. The subcategory filter is then reset to
					// that entry before the reload.
					subtype = new ArrayList<SampleModel>();
					SampleModel mTittle = new SampleModel();
					mTittle.setID(0);
					mTittle.setParm1("分类");
					subtype.add(mTittle);
					// If the JSON fails to parse, subtype keeps the entries added before the
					// error, which is at least the leading ID 0 entry.
					try {
						JSONArray obj = new JSONArray(type.get(position)
								.getParm2());
						for (int i = 0; i < obj.length(); i++) {
							SampleModel mInfo = new SampleModel();
							mInfo.setID(obj.getJSONObject(i)
									.getInt("subTypeId"));
							mInfo.setParm1(obj.getJSONObject(i).getString(
									"subTypeName"));
							subtype.add(mInfo);
						}

					} catch (JSONException e) {

					}

					btnClass3.setText("分类");
					cur_pos2 = subtype.get(0).getID();
					subTypeId = cur_pos2;

					btnClass2.setSelected(false);
					mPopWin.dismiss();
					new loadAsyncTask().execute();
					break;
				case 3:
					// Subcategory picks apply at once: the popup closes and page one is reloaded
					// with the new subTypeId.
					btnClass3.setText(subtype.get(position).getParm1());
					cur_pos2 = subtype.get(position).getID();
					subTypeId = cur_pos2;
					btnClass3.setSelected(false);
					mPopWin.dismiss();
					new loadAsyncTask().execute();
					break;
				}
			}
		});

		// The window is focusable so it takes touches and key events while shown.
		mPopWin = new PopupWindow(mypopview, getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT, true);

		mPopWin.setOutsideTouchable(true);
		// On older platform versions a PopupWindow dismisses on an outside touch only when it has
		// a background, so an empty drawable is set.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.update();
		mPopWin.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				// Cancel and outside touches also keep the brand selection, only without
				// reloading. The startsWith check skips a value that OK has already stripped.
				if (factoryIds.startsWith("["))
					factoryIds = factoryIds.substring(1, factoryIds.length() - 1);
				btnClass1.setSelected(false);
				btnClass2.setSelected(false);
				btnClass3.setSelected(false);
			}
		});

		mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg,
				R.color.theme_bg, R.color.theme_bg);
		mSwipeLayout.setMode(Mode.BOTH);
		mSwipeLayout.setLoadNoFull(true);
		// Both listeners are this activity: onRefresh reloads page one and onLoad appends the next
		// page.
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);

		// The two lookups run independently. Brand data enables btnClass1; category data enables
		// btnClass2 and btnClass3 and starts the first product load.
		new factoryAsyncTask().execute();
		new seriesAsyncTask().execute();
	}

	/**
	 * 将 dip 单位的值转换为 px
	 */
	public static int dip2px(Context context, int dipValue) {
		// Adding 0.5 before the int cast rounds a positive value to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/* 返回及品牌、类别、子类别按钮的点击事件 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				KindsActivity.this.finish();
				break;
			case R.id.btnClass1:
				// The popup opens only when it is closed and brands have loaded. Opening resets
				// factoryIds to empty before any brand is tapped.
				if (!mPopWin.isShowing() && factory != null && factory.size() > 0) {
					factoryIds = "";
					clickType = 1;
					btnClass1.setSelected(true);
					categoryAdapter = new CategoryListAdapter(mContext, factory,
							cur_pos, 1);
					rlButton.setVisibility(View.VISIBLE);
					sidrbar.setVisibility(View.VISIBLE);
					sidrbar.setTextView(dialog);
					// 设置右侧触摸监听
					sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
						@Override
						public void onTouchingLetterChanged(String s) {
							// 该字母首次出现的位置
							int position = categoryAdapter
									.getPositionForSection(s.toLowerCase()
											.charAt(0));
							if (position != -1) {
								rootList.setSelection(position);
							}
						}
					});

					// Up to two brands, the list is 80 dp per row; from three brands on it is
					// fixed at 240 dp and scrolls. For example, two rows at density 2.0 give 2 *
					// 160 = 320 px.
					if (factory.size() <= 2) {
						rootList.getLayoutParams().height = factory.size()
								* dip2px(mContext, 80);
						sidrbar.getLayoutParams().height = factory.size()
								* dip2px(mContext, 80);
					} else {
						rootList.getLayoutParams().height = dip2px(mContext, 240);
						sidrbar.getLayoutParams().height = dip2px(mContext, 240);
					}
					rootList.setAdapter(categoryAdapter);
					// All three filters drop the popup down from btnClass1, 1 px below it, so it
					// always opens in the same place.
					mPopWin.showAsDropDown(btnClass1, 0, 1);
				}
				break;
			case R.id.btnClass2:
				if (!mPopWin.isShowing() && type != null && type.size() > 0) {
					clickType = 2;
					btnClass2.setSelected(true);
					categoryAdapter = new CategoryListAdapter(mContext, type,
							cur_pos1, 0);
					// Category and subcategory picks close the popup on a single tap, so the
					// OK/Cancel row and the letter index are hidden.
					rlButton.setVisibility(View.GONE);
					sidrbar.setVisibility(View.GONE);

					// Rows are 40 dp here, so up to five rows take at most 200 dp, and six or more
					// are capped at 240 dp.
					if (type.size() <= 5) {
						rootList.getLayoutParams().height = type.size()
								* dip2px(mContext, 40);
					} else {
						rootList.getLayoutParams().height = dip2px(mContext, 240);
					}

					rootList.setAdapter(categoryAdapter);
					mPopWin.showAsDropDown(btnClass1, 0, 1);
				}
				break;
			case R.id.btnClass3:
				if (!mPopWin.isShowing() && subtype != null && subtype.size() > 0) {
					clickType = 3;
					btnClass3.setSelected(true);
					categoryAdapter = new CategoryListAdapter(mContext, subtype,
							cur_pos2, 0);
					rlButton.setVisibility(View.GONE);
					sidrbar.setVisibility(View.GONE);

					if (subtype.size() <= 5) {
						rootList.getLayoutParams().height = subtype.size()
								* dip2px(mContext, 40);
					} else {
						rootList.getLayoutParams().height = dip2px(mContext, 240);
					}

					rootList.setAdapter(categoryAdapter);
					mPopWin.showAsDropDown(btnClass1, 0, 1);
				}
				break;
			default:
				break;
			}

		}
	};

	class seriesAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) { // 大分类
			// Only categories are fetched here. The first category's subcategories are built from
			// its embedded JSON so that btnClass3 has data before any category is picked.
			categoryData = HostService.GetTypeBySeriesId(seriesId, "系列");
			if (categoryData != null) {
				// type is replaced only when the fetch returns data; on null it keeps its previous
				// value.
				type = new ArrayList<SampleModel>();
				for (int i = 0; i < categoryData.size(); i++) {
					type.add(categoryData.get(i));
				}
			}

			if (type != null && type.size() > 0) {
				subtype = new ArrayList<SampleModel>();
				SampleModel mTittle = new SampleModel();
				mTittle.setID(0);
				mTittle.setParm1("分类");
				subtype.add(mTittle);
				try {
					JSONArray obj = new JSONArray(type.get(0).getParm2());
					for (int i = 0; i < obj.length(); i++) {
						SampleModel mInfo = new SampleModel();
						mInfo.setID(obj.getJSONObject(i).getInt("subTypeId"));
						mInfo.setParm1(obj.getJSONObject(i).getString(
								"subTypeName"));
						subtype.add(mInfo);
					}

				} catch (JSONException e) {

				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The first category and its ID 0 subcategory entry become the starting filters for
			// the first product load.
			if (type != null && type.size() > 0) {
				cur_pos1 = type.get(0).getID();
				typeId = cur_pos1;
			}

			if (subtype != null && subtype.size() > 0) {
				cur_pos2 = subtype.get(0).getID();
				subTypeId = cur_pos2;
			}

			btnClass2.setOnClickListener(listener);
			btnClass3.setOnClickListener(listener);

			// The first product load waits for this task, so it runs with the starting category
			// filter already set.
			new loadAsyncTask().execute();
		}

	}

	class factoryAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) { // 品牌
			// Brands are converted to SortModel only so they can be sorted by PinyinComparator on
			// the sort letters in Parm2. They are then converted back, which leaves factory in
			// letter order for the side index.
			categoryData = HostService.Getfactorylist(seriesId);
			if (categoryData != null) {
				List<SortModel> data = new ArrayList<SortModel>();

				for (int i = 0; i < categoryData.size(); i++) {
					SortModel model = new SortModel();
					model.setIndex("" + categoryData.get(i).getID());
					model.setName(categoryData.get(i).getParm1());
					model.setSortLetters(categoryData.get(i).getParm2());
					data.add(model);
				}

				// 根据a-z进行排序源数据
				Collections.sort(data, pinyinComparator);
				factory = new ArrayList<SampleModel>();
				for (int i = 0; i < data.size(); i++) {
					SampleModel model = new SampleModel();
					// The ID makes the round trip as a string, and parseInt turns it back into the
					// same int.
					model.setID(Integer.parseInt(data.get(i).getIndex()));
					model.setParm1(data.get(i).getName());
					model.setParm2(data.get(i).getSortLetters());

					factory.add(model);
				}

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// cur_pos starts at the first brand in sorted order, and factoryIds starts empty.
			if (factory != null && factory.size() > 0) {
				btnClass1.setText("厂家");
				cur_pos = factory.get(0).getID();
				factoryIds = "";
			}

			// btnClass1 gets its listener even when no brands loaded; the guard in the listener
			// then keeps the popup closed.
			btnClass1.setOnClickListener(listener);
		}

	}

	public class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Every run starts over from page one and replaces mListAll, whatever page onLoad had
			// reached.
			page = 1;
			mListAll = HostService.GetProductByFids("", factoryIds, seriesId,
					typeId, subTypeId, userProxyId, page, 0);
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			if (mListAll != null) {
				mSwipeLayout.setVisibility(View.VISIBLE);
				// A result of fewer than 16 items is treated as the last page and turns pull-up
				// loading off; 16 or more allows asking for page 2.
				if (mListAll.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				} else {
					mSwipeLayout.setCanLoad(true);
				}
				// A new adapter is built on the new list each time, and MyAsyncTask later appends
				// to this same list.
				mAdapter = new ProductListAdapter(mContext, mListAll);
				GridView.setAdapter(mAdapter);
				GridView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Rows whose id is -1 are ignored. Any other tap opens ProductDetail with
						// the product's IDs, type and brand name.
						if (arg3 > -1) {
							Bundle bundle = new Bundle();
							bundle.putInt("factoryId", mListAll.get(arg2)
									.getFactoryId());
							bundle.putInt("productId", mListAll.get(arg2)
									.getProductId());
							bundle.putString("Type", mListAll.get(arg2)
									.getType());
							bundle.putString("factoryName", mListAll.get(arg2)
									.getFactoryName());
							Intent intent = new Intent();
							intent.setClass(mContext, ProductDetail.class);
							intent.putExtras(bundle);
							KindsActivity.this.startActivity(intent);
						}
					}

				});

			} else {
				// A null result hides the grid instead of showing an empty one.
				mSwipeLayout.setVisibility(View.GONE);
			}
			mSwipeLayout.setRefreshing(false);

			btnBack.setOnClickListener(listener);
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		new loadAsyncTask().execute();
	}

	@Override
	public void onLoad() {
		// The page is raised before the task runs, and MyAsyncTask lowers it again if that page
		// comes back empty.
		page++;
		new MyAsyncTask().execute();
	}

	class MyAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * _list is replaced in the background, and a null result becomes an empty list so that
		 * onPostExecute can test its size.
		 */
		List<ProductListModel> _list = new ArrayList<ProductListModel>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			_list = HostService.GetProductByFids("", factoryIds, seriesId,
					typeId, subTypeId, userProxyId, page, 0);
			if (_list == null)
				_list = new ArrayList<ProductListModel>();
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// Items are appended to mListAll here, on the UI thread. A short page ends loading,
			// and an empty page undoes the page increment.
			if (_list.size() > 0) {
				if (mListAll != null)
					mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged();
				// For example, if page 2 returns 9 items they are added and further loading stops,
				// while a full 16 leaves loading on.
				if (_list.size() < 16) {
					mSwipeLayout.setCanLoad(false);
				}
			} else {
				page--;
				mSwipeLayout.setCanLoad(false);
			}
			// The pull-up indicator is ended whatever the result was.
			mSwipeLayout.setLoading(false);
		}
	}

}
