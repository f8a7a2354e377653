/*
 * Shows one factory's detail page, which opens with a factory id and name taken from the launching
 * intent. A background task then fetches the factory record, two certificate picture lists and the
 * user's favourite state, and fills the views when it finishes. Three tab labels switch between
 * the profile memo with one picture grid, the other picture grid, and an empty news tab by
 * toggling selection and visibility. The service, agency and favourite buttons need a non-zero
 * userProxyId and otherwise send the user to LoginActivity. The fields factoryId, userProxyId, lv,
 * status and isCollect are written on the main thread and read by the background tasks.
 */
package com.garvaza.pindai.index;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.fragment.LoginActivity;
import com.garvaza.cruise.fragment.PhotoViewActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.FactoryListModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.MyGridView;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.ActionSheet;

/**
 * Implements the ActionSheet listener so that the agency-level sheet opened by showActionSheet
 * reports the chosen button back to onOtherButtonClick.
 */
public class FactoryDetail extends BaseActivity implements ActionSheet.ActionSheetListener {
	/**
	 * Passed with encoding to loadDataWithBaseURL when the decoded memo is shown in webMemo1.
	 */
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";
	private Bundle bundle;
	/**
	 * Holds the category 0 certificate pictures, which are visible only while the honour tab is
	 * selected.
	 */
	private MyGridView GridView0;
	private Button btnAgency;
	private RelativeLayout rlLogo;
	private ImageView imgFact;
	private ImageView imgLogo;
	private ImageView imgCollect;
	private TextView tvTitle;
	private TextView tvFactName;
	private TextView tvFactSlogan;
	private TextView tvFactProfile;
	private TextView tvFactHonor;
	private TextView tvFactNews;
	private View lineProfile;
	private View lineHonor;
	private View lineNews;
	private FactoryListModel mFactory;
	/**
	 * Read once from the intent extras in initView; every server request in this class sends it.
	 */
	private int factoryId;
	/**
	 * Agency level 1, 2 or 3, set from the action sheet index in onOtherButtonClick and read by
	 * postAsyncTask.
	 */
	private int lv;
	/**
	 * Numeric form of the logged-in user name; 0 means no user and is the value every guarded
	 * click handler tests.
	 */
	private int userProxyId;
	/**
	 * 1 asks the server to remove the favourite and 0 to add it; set just before each
	 * collectAsyncTask starts.
	 */
	private int status;
	private ImageView btnBack;
	private ImageView btnService;
	private String factoryName;
	/**
	 * Holds the category 1 certificate pictures, shown together with the memo on the profile tab.
	 */
	private MyGridView GridView1;
	private WebView webMemo1;
	private List<SampleModel> mPicShow0;
	private List<SampleModel> mPicShow1;
	private PicAdapter mPicAdapter;
	/**
	 * Mirrors the server's favourite state: set from the load result and flipped only when a
	 * favourite request succeeds.
	 */
	private boolean isCollect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factory_detail);
		// Must run before initView, which writes to tvFactName and attaches listeners to the tab
		// labels.
		findViewById();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again so that coming back from LoginActivity picks up the new user.
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer
				.parseInt(DemoApplication.getInstance().getUserName()) : 0;
	}

	private void findViewById() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnService = (ImageView) findViewById(R.id.btnService);
		imgFact = (ImageView) findViewById(R.id.imgFact);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		imgCollect = (ImageView) findViewById(R.id.imgCollect);
		btnAgency = (Button) findViewById(R.id.btnAgency);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvFactName = (TextView) findViewById(R.id.tvFactName);
		tvFactSlogan = (TextView) findViewById(R.id.tvFactSlogan);
		tvFactProfile = (TextView) findViewById(R.id.tvFactProfile);
		tvFactHonor = (TextView) findViewById(R.id.tvFactHonor);
		tvFactNews = (TextView) findViewById(R.id.tvFactNews);
		lineProfile = findViewById(R.id.lineProfile);
		lineHonor = findViewById(R.id.lineHonor);
		lineNews = findViewById(R.id.lineNews);
		rlLogo = (RelativeLayout) findViewById(R.id.rlLogo);

		webMemo1 = (WebView) findViewById(R.id.webMemo1);
		GridView1 = (MyGridView) findViewById(R.id.GridView1);
		GridView0 = (MyGridView) findViewById(R.id.GridView0);
	}

	private void initView() {
		// A null user name maps to 0, the not-logged-in value; a non-numeric name would make
		// parseInt throw.
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer
				.parseInt(DemoApplication.getInstance().getUserName()) : 0;
		bundle = this.getIntent().getExtras();
		// Bundle.getInt yields 0 when the key is absent.
		factoryId = bundle.getInt("factoryId");
		factoryName = bundle.getString("factoryName");
		tvFactName.setText(factoryName);

		// Only the selected state of the profile label is set here; indicator lines and content
		// visibility keep their layout values until a tab is clicked.
		tvFactProfile.setSelected(true);
		tvFactProfile.setOnClickListener(listener);
		tvFactHonor.setOnClickListener(listener);
		tvFactNews.setOnClickListener(listener);

		// Runs once per creation, not in onResume, so coming back from login refreshes userProxyId
		// but does not refetch the favourite state.
		new loadAsyncTask().execute();

	}

	/**
	 * Performs all four server calls in doInBackground and touches views only in onPostExecute, on
	 * the main thread.
	 */
	class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		CommonModel common = new CommonModel();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			mFactory = new FactoryListModel();
			mFactory = HostService.GetFactoryInfoById(factoryId);

			mPicShow1 = new ArrayList<SampleModel>();
			// The second argument picks the certificate category: 1 feeds GridView1 for the
			// profile tab and 0 feeds GridView0 for the honour tab.
			mPicShow1 = HostService.GetCertificateByFid(factoryId, 1);
			mPicShow0 = new ArrayList<SampleModel>();
			mPicShow0 = HostService.GetCertificateByFid(factoryId, 0);

			// A successful result from this lookup is treated as "already a favourite" for this
			// user and factory.
			String methodName = "C_getCollectState";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userProxyId", userProxyId);
			map.put("factoryid", factoryId);
			common = HostService.CommonMethod(map, methodName);
			// Always true; onPostExecute decides everything from the returned models, not from
			// this flag.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// An empty list leaves that grid without an adapter; mPicAdapter ends up referring to
			// the last adapter created.
			if (mPicShow1.size() > 0) {
				mPicAdapter = new PicAdapter(mPicShow1);
				GridView1.setAdapter(mPicAdapter);
			}
			if (mPicShow0.size() > 0) {
				mPicAdapter = new PicAdapter(mPicShow0);
				GridView0.setAdapter(mPicAdapter);
			}
			// Banner, logo, memo and slogan are filled only when the factory request succeeded;
			// the favourite icon and buttons below are set either way.
			if (mFactory.Success()) {
				ImageLoader.getInstance().displayImage(mFactory.getBanner(),
						imgFact, GarvazaConstans.optionsBanner);
				ImageLoader.getInstance().displayImage(mFactory.getLogo(),
						imgLogo, GarvazaConstans.options);

				// Tapping the banner or logo opens PhotoViewActivity with that single image URL
				// under "photos", the same key the picture grid uses.
				imgFact.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("photos", mFactory.getBanner());
						Intent intent1 = new Intent(mContext,
								PhotoViewActivity.class);
						intent1.putExtras(bundle);
						startActivity(intent1);
					}
				});
				imgLogo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("photos", mFactory.getLogo());
						Intent intent1 = new Intent(mContext,
								PhotoViewActivity.class);
						intent1.putExtras(bundle);
						startActivity(intent1);
					}
				});
				webMemo1.getSettings().setDefaultTextEncodingName("utf-8");
				// the memo arrives Base64-encoded HTML
				byte[] bytes = mFactory.getMemo().getBytes();
				String data = new String(Base64.decode(bytes, Base64.DEFAULT));
				webMemo1.loadDataWithBaseURL(null, data, mimeType, encoding,
						null);
				tvFactSlogan
						.setText(mFactory.getSlogan().equals("") ? "无"
								: mFactory.getSlogan());
			}
			// A failed lookup shows the outline icon and treats the factory as not a favourite.
			if (common.Success()) {
				imgCollect.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_love_s));
				isCollect = true;
			} else {
				imgCollect.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_love_u));
				isCollect = false;
			}

			// These buttons get their listener only after the load finishes, so they do nothing
			// while the request is running.
			btnBack.setOnClickListener(listener);
			btnService.setOnClickListener(listener);
			btnAgency.setOnClickListener(listener);

			// These views are revealed only once the load has completed.
			rlLogo.setVisibility(View.VISIBLE);
			tvFactSlogan.setVisibility(View.VISIBLE);
			imgCollect.setVisibility(View.VISIBLE);

			// Attached after isCollect is set, so the first tap sends the status that matches the
			// icon.
			imgCollect.setOnClickListener(listener);
		}
	}

	/**
	 * One listener serves every button and tab and dispatches on the clicked view's id.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.tvFactProfile:
				tvFactProfile.setSelected(true);
				tvFactHonor.setSelected(false);
				tvFactNews.setSelected(false);

				lineProfile.setVisibility(View.VISIBLE);
				lineHonor.setVisibility(View.INVISIBLE);
				lineNews.setVisibility(View.INVISIBLE);

				// The profile tab shows the memo and the category 1 grid, the honour tab only the
				// category 0 grid, and the news tab hides all three.
				webMemo1.setVisibility(View.VISIBLE);
				GridView1.setVisibility(View.VISIBLE);
				GridView0.setVisibility(View.GONE);
				break;
			case R.id.tvFactHonor:
				tvFactProfile.setSelected(false);
				tvFactHonor.setSelected(true);
				tvFactNews.setSelected(false);

				lineProfile.setVisibility(View.INVISIBLE);
				lineHonor.setVisibility(View.VISIBLE);
				lineNews.setVisibility(View.INVISIBLE);

				webMemo1.setVisibility(View.GONE);
				GridView1.setVisibility(View.GONE);
				GridView0.setVisibility(View.VISIBLE);
				break;
			case R.id.tvFactNews:
				tvFactProfile.setSelected(false);
				tvFactHonor.setSelected(false);
				tvFactNews.setSelected(true);

				lineProfile.setVisibility(View.INVISIBLE);
				lineHonor.setVisibility(View.INVISIBLE);
				lineNews.setVisibility(View.VISIBLE);

				webMemo1.setVisibility(View.GONE);
				GridView1.setVisibility(View.GONE);
				GridView0.setVisibility(View.GONE);
				break;
			case R.id.btnService:
				// With no user, shows a toast and opens LoginActivity; onResume rereads
				// userProxyId on return, so the next tap passes.
				if (userProxyId == 0) {
					Toast.makeText(mContext,
							getString(R.string.login_please), Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							FactoryDetail.this);
					builder.setMessage("确定拨打电话？");
					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// ACTION_CALL places the call directly instead of opening the
									// dialer, which Android allows only with the CALL_PHONE
									// permission.
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:-5972"));

									startActivity(intent);
									dialog.dismiss();

								}
							});
					builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				break;
			case R.id.btnAgency:
				if (userProxyId == 0) {
					Toast.makeText(mContext,
							getString(R.string.login_please), Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					// The theme is applied before the sheet is built so that it picks up the
					// ActionSheetStyleIOS7 attributes.
					setTheme(R.style.ActionSheetStyleIOS7);
					showActionSheet();
				}
				break;
			case R.id.imgCollect:
				if (userProxyId == 0) {
					Toast.makeText(mContext,
							getString(R.string.login_please), Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					// The status sent is the opposite of the current state: a favourite (isCollect
					// true) sends 1 to remove it.
					if (isCollect) {
						status = 1;// 取消收藏
						new collectAsyncTask().execute();
					} else {
						status = 0;// 收藏
						new collectAsyncTask().execute();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public void showActionSheet() {
		// Three buttons at indexes 0 to 2 map to lv 1 to 3 in onOtherButtonClick; a touch outside
		// the sheet does not close it.
		ActionSheet
				.createBuilder(this.getApplicationContext(),
						getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("申请总代理", "申请区域代理", "申请乡镇代理")
				.setCancelableOnTouchOutside(false).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Example: the second button has index 1, so lv becomes 2 before the request starts.
		switch (index) {
		case 0:// 总代理
			lv = 1;
			break;
		case 1:// 区代理
			lv = 2;
			break;
		case 2:// 乡代理
			lv = 3;
			break;
		default:
			break;
		}
		new postAsyncTask().execute();
	}

	/**
	 * Sends factory, user and level to the server, then shows a confirmation dialog on success or
	 * the server's error text otherwise.
	 */
	class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		CommonModel common;

		public postAsyncTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("factoryId", factoryId);
			map.put("userProxyId", userProxyId);
			map.put("lv", lv);
			common = HostService.CommonMethod(map, "CRM_ProxyApplyLv");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						FactoryDetail.this);

				builder.setMessage(Html
						.fromHtml("您已提交申请\n请等待审核")
						.toString());
				builder.setPositiveButton("我知道了",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						FactoryDetail.this);

				// fromHtml strips any markup in the server's error text, and toString drops
				// styling, so the dialog receives plain text.
				builder.setMessage(Html
						.fromHtml(common.Error())
						.toString());
				builder.setPositiveButton("我知道了",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}

		}
	}

	/**
	 * Builds one grid cell per SampleModel, using getParm1 as the image URL and photo-viewer
	 * argument and getParm2 as the caption.
	 */
	private class PicAdapter extends BaseAdapter {
		private List<SampleModel> list;

		public PicAdapter(List<SampleModel> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; getView reads the list directly, so the
			// grids never need them.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Each view is inflated and tagged only when no recycled view is offered; a recycled
			// view already carries its ViewHolder in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.pop_picshow_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.img = (ImageView) convertView.findViewById(R.id.img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TextView tv = holder.text;
			// Final so that the click listener below captures this position's item; the listener
			// is replaced on every bind, so a recycled cell opens its current image.
			final SampleModel item = list.get(position);
			tv.setText(item.getParm2());

			ImageLoader
					.getInstance()
					.displayImage(
							item.getParm1(),
									holder.img, GarvazaConstans.options);
			holder.img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("photos", item.getParm1());
								Intent intent = new Intent(mContext,
										PhotoViewActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});


			return convertView;
		}

		 class ViewHolder {

			 TextView text;
			 ImageView img;
			 }

	}

	/**
	 * Sends the favourite change selected by status and updates the icon and isCollect only on
	 * success; a failure leaves both unchanged and shows nothing.
	 */
	class collectAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		CommonModel common;

		public collectAsyncTask() {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String methodName = "C_factoryCollect";
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userProxyId", userProxyId);
			map.put("factoryId", factoryId);
			map.put("status", status);
			common = HostService.CommonMethod(map, methodName);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				// Flips the local state instead of asking the server again: with isCollect true
				// and status 1 sent, success gives false, the outline icon and the cancellation
				// toast.
				isCollect = !isCollect;
				if (isCollect) {
					imgCollect.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_love_s));
					Show("收藏成功");
				} else {
					imgCollect.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_love_u));
					Show("收藏取消");
				}
			}

		}
	}
}
