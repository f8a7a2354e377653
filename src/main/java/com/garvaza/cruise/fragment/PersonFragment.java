/*
 * Shows the signed-in user's personal centre, a grid of entries that each open another screen, and
 * switches it between a signed-out and a signed-in mode. findView caches every view, then init
 * reads the current user id from the application singleton. With no id, every entry is routed to a
 * login prompt; with an id, loadAsyncTask fetches the profile off the main thread and, on success,
 * shows the greeting and avatar and rebinds the entries to the real click handler. That handler
 * reads userProxyId, authStatus and authType, which init and the task set, and passes them to the
 * chosen screen as intent extras.
 */
package com.garvaza.cruise.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.pindai.R;
import com.garvaza.pindai.person.AddressActivity;
import com.garvaza.pindai.person.InfoEditActivity;
import com.garvaza.pindai.person.PersonAgentCenter;
import com.garvaza.pindai.person.PersonAuditRequest;
import com.garvaza.pindai.person.PersonCollect;
import com.garvaza.pindai.person.PersonConsultation;
import com.garvaza.pindai.person.PersonFactApply;
import com.garvaza.pindai.person.PersonInfo;
import com.garvaza.pindai.person.PersonOrderReview;
import com.garvaza.pindai.person.PersonOrderUndo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PersonFragment extends Fragment {

	private RelativeLayout rlPerson;
	private TextView tvUserName;
	/**
	 * Copied from the loaded profile in onPostExecute and forwarded as extras; both stay 0 until a
	 * profile load succeeds, and a failed or skipped load leaves the previous values in place.
	 */
	private int authStatus;
	private int authType;
	private Button tvChangePwd;
	private Button tvMyWuliuaddress;
	private Button tvMycollect, tvMynote, tvMyid, tvMydaili, tvMyshop,
			tvMywcldd, tvMydaichuli, tvMydshqq, tvMyjycg, tvMyjysb;
	private Button btnLogin, tvMyddclzx, tvMyaddress;
	private Button btnReg;
	private ImageButton btnSetting;
	private ImageView imguserFace;
	private TextView tvMyAlldd;
	/**
	 * 0 means nobody is signed in; any other value is the numeric id parsed from the application's
	 * stored user name, recomputed on every init call and read by the click handlers.
	 */
	private int userProxyId;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_personal,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView has to run before init, since init dereferences the cached view fields;
		// getView() returns the inflated layout only once onCreateView has returned it.
		findView();
		init();
	}

	/**
	 * Caches each view from the inflated layout so init, the listeners and the task can use them
	 * without further lookups.
	 */
	private void findView() {
		rlPerson=(RelativeLayout)getView().findViewById(R.id.rlPerson);
		tvUserName = (TextView) getView().findViewById(R.id.tvUserName);
		tvChangePwd=(Button)getView().findViewById(R.id.tvChangePwd);
		tvMyWuliuaddress=(Button)getView().findViewById(R.id.tvMyWuliuaddress);
		imguserFace = (ImageView) getView().findViewById(R.id.imguserFace);
		tvMynote = (Button) getView().findViewById(R.id.tvMynote);
		tvMyid = (Button) getView().findViewById(R.id.tvMyid);
		tvMydaili = (Button) getView().findViewById(R.id.tvMydaili);
		tvMyshop = (Button) getView().findViewById(R.id.tvMyshop);
		tvMycollect = (Button) getView().findViewById(R.id.tvMycollect);
		tvMyaddress = (Button) getView().findViewById(R.id.tvMyaddress);
		tvMywcldd = (Button) getView().findViewById(R.id.tvMywcldd);
		tvMydaichuli = (Button) getView().findViewById(R.id.tvMydaichuli);
		// This field is bound to the tvMydaishenhe id, and the listener's switch matches on that
		// same id, so the field name and the case label differ.
		tvMydshqq = (Button) getView().findViewById(R.id.tvMydaishenhe);
		btnLogin = (Button) getView().findViewById(R.id.btnLogin);
		tvMyddclzx = (Button) getView().findViewById(R.id.tvMyddclzx);
		btnReg = (Button) getView().findViewById(R.id.btnReg);
		tvMyjycg = (Button) getView().findViewById(R.id.tvMyjycg);
		tvMyjysb = (Button) getView().findViewById(R.id.tvMyjysb);
		btnSetting = (ImageButton) getView().findViewById(R.id.btnSetting);
		tvMyAlldd = (TextView) getView().findViewById(R.id.tvMyAlldd);
	}

	private void init() {
		// Get Activity resources
		Resources activityRes = getResources();
		// Get user metrics
		DisplayMetrics userMetrics = activityRes.getDisplayMetrics();
		// A null user name gives 0 and selects the signed-out branch; a name such as "1024" gives
		// 1024 and starts the profile load. Any other name must be a decimal int, because parseInt
		// throws on anything else.
		userProxyId = DemoApplication.getInstance().getUserName() == null ? 0
				: Integer.parseInt(DemoApplication.getInstance().getUserName());
		// The login and register buttons get their listeners in both modes; btnLogin uses
		// loginListener, so it shows the login toast before opening LoginActivity.
		btnLogin.setOnClickListener(loginListener);
		btnReg.setOnClickListener(listener);
		// In the signed-out branch every entry gets loginListener, so no feature screen can be
		// opened with an id of 0.
		if (userProxyId == 0) {
			tvUserName.setVisibility(View.GONE);
			btnLogin.setVisibility(View.VISIBLE);
			btnReg.setVisibility(View.VISIBLE);

			tvMyddclzx.setOnClickListener(loginListener);
			tvMynote.setOnClickListener(loginListener);
			tvMyid.setOnClickListener(loginListener);
			tvMydaili.setOnClickListener(loginListener);
			tvMyshop.setOnClickListener(loginListener);
			tvMycollect.setOnClickListener(loginListener);
			tvMyaddress.setOnClickListener(loginListener);
			tvMywcldd.setOnClickListener(loginListener);
			tvMydaichuli.setOnClickListener(loginListener);
			tvMydshqq.setOnClickListener(loginListener);

			// tvChangePwd and imguserFace also prompt for login here, so after a logout they no
			// longer keep the listener that a loaded profile gave them.
			tvChangePwd.setOnClickListener(loginListener);
			imguserFace.setOnClickListener(loginListener);
			btnSetting.setOnClickListener(loginListener);
			tvMyWuliuaddress.setOnClickListener(loginListener);

			tvMyjycg.setOnClickListener(loginListener);
			tvMyjysb.setOnClickListener(loginListener);
			tvMyAlldd.setOnClickListener(loginListener);
			// Resets the avatar to the bundled default, replacing any image loaded for an earlier
			// user.
			imguserFace.setImageResource(R.drawable.icon_middle);
		} else {
			// The views keep their current visibility and listeners until the task finishes; the
			// switch to signed-in mode happens only in onPostExecute, and only when the profile
			// came back non-null.
			new loadAsyncTask().execute();
		}
	}

	/**
	 * Shows a "please log in" toast and opens LoginActivity, whichever view was clicked.
	 */
	private OnClickListener loginListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(getActivity(), getString(R.string.login_please),
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	};

	private OnClickListener listener = new OnClickListener() {
		// One Intent and one Bundle are created with the listener and reused by every click, so
		// extras put for an earlier destination stay in the bundle and travel with later intents
		// too.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		@Override
		public void onClick(View v) {

			// Most cases first check for an active, available network, then put userProxyId plus
			// any case-specific values into the bundle and start the target screen. With no
			// network they only show a toast.
			switch (v.getId()) {
			case R.id.btnLogin:
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.btnReg:
				intent.setClass(getActivity(), RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.btnSetting:
				ConnectivityManager con = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo network = con.getActiveNetworkInfo();
				// getActiveNetworkInfo returns null when no network is active, so the null check
				// has to come before isAvailable.
				if (network != null && network.isAvailable()) {
					intent.setClass(getActivity(), MySetting.class);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.imguserFace:
				ConnectivityManager conn = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo netWorkInfor = conn.getActiveNetworkInfo();
				if (netWorkInfor != null && netWorkInfor.isAvailable()) {
					// The extra keys are case-sensitive strings; PersonInfo receives "AuthType"
					// here, while the tvMyid case sends "authType" to a different screen.
					bundle.putInt("userProxyId", userProxyId);
					bundle.putInt("authStatus", authStatus);
					bundle.putInt("AuthType", authType);
					intent.setClass(getActivity(), PersonInfo.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvMynote:
				ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					bundle.putInt("authStatus", authStatus);
					bundle.putInt("AuthType", authType);
					intent.setClass(getActivity(), PersonInfo.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvChangePwd:
				// The change-password entry has no network check and passes editId 3, which
				// selects which field InfoEditActivity edits.
				bundle.putInt("editId", 3);
				bundle.putInt("userProxyId", userProxyId);
				intent.setClass(getActivity(), InfoEditActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.tvMycollect:
				ConnectivityManager connectivity = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					intent.setClass(getActivity(), PersonCollect.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			// Four entries open PersonOrderUndo with type 0 and differ only in "state": 3 here, 0
			// for tvMywcldd, 1 for tvMyjycg and 2 for tvMyjysb. The receiving screen tells the
			// lists apart by these numbers.
			case R.id.tvMyAlldd:
				ConnectivityManager manager = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo NetInfo = manager.getActiveNetworkInfo();
				if (NetInfo != null && NetInfo.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					bundle.putInt("state", 3);
					bundle.putInt("type", 0);
					intent.setClass(getActivity(), PersonOrderUndo.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvMywcldd:
				ConnectivityManager conn2 = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo net2 = conn2.getActiveNetworkInfo();
				if (net2 != null && net2.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					bundle.putInt("state", 0);
					bundle.putInt("type", 0);
					intent.setClass(getActivity(), PersonOrderUndo.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvMyjycg:
				ConnectivityManager cm = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo nw = cm.getActiveNetworkInfo();
				if (nw != null && nw.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					bundle.putInt("state", 1);
					bundle.putInt("type", 0);
					intent.setClass(getActivity(), PersonOrderUndo.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvMyjysb:
				ConnectivityManager jysbManager = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo info = jysbManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					bundle.putInt("state", 2);
					bundle.putInt("type", 0);
					intent.setClass(getActivity(), PersonOrderUndo.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvMyddclzx:
				ConnectivityManager Manager = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo cnetInfo = Manager.getActiveNetworkInfo();
				if (cnetInfo != null && cnetInfo.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					intent.setClass(getActivity(), PersonConsultation.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// This entry is the only one that shows its offline toast with LENGTH_SHORT;
					// the others use LENGTH_LONG.
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tvMyaddress:
				ConnectivityManager Manager2 = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo cNetInfo2 = Manager2.getActiveNetworkInfo();
				if (cNetInfo2 != null && cNetInfo2.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					// AddressActivity receives type 1 along with the user id.
					bundle.putInt("type", 1);
					intent.setClass(getActivity(), AddressActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvMyWuliuaddress:
				ConnectivityManager wuliuConnectivityManager = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo wuliuInfo = wuliuConnectivityManager
						.getActiveNetworkInfo();
				if (wuliuInfo != null && wuliuInfo.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					intent.setClass(getActivity(), WuLiuActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvMyid:
				ConnectivityManager idConnect = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo idInfo = idConnect.getActiveNetworkInfo();
				if (idInfo != null && idInfo.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					bundle.putInt("authStatus", authStatus);
					// The key here is "authType" with a lower-case a, unlike the "AuthType" key
					// sent to PersonInfo.
					bundle.putInt("authType", authType);
					intent.setClass(getActivity(), AuthoSplashActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvMydaili:
				ConnectivityManager connect = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo dailiInfo = connect.getActiveNetworkInfo();
				if (dailiInfo != null && dailiInfo.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					intent.setClass(getActivity(), PersonAgentCenter.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvMyshop:
				ConnectivityManager connectionManager = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo factoryInfo = connectionManager
						.getActiveNetworkInfo();
				if (factoryInfo != null && factoryInfo.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					intent.setClass(getActivity(), PersonFactApply.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvMydaichuli:
				ConnectivityManager manage = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo daichuliInfo = manage.getActiveNetworkInfo();
				if (daichuliInfo != null && daichuliInfo.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					// Opens PersonOrderReview rather than PersonOrderUndo, with state 3 and type
					// 1.
					bundle.putInt("state", 3);
					bundle.putInt("type", 1);
					intent.setClass(getActivity(), PersonOrderReview.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.tvMydaishenhe:
				ConnectivityManager pManager = (ConnectivityManager) getActivity()
						.getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo pNetInfo = pManager.getActiveNetworkInfo();
				if (pNetInfo != null && pNetInfo.isAvailable()) {
					bundle.putInt("userProxyId", userProxyId);
					intent.setClass(getActivity(), PersonAuditRequest.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "亲，网络连了么？",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Re-running init on every resume picks up a login or logout done in another screen. When a
	 * user is signed in, each resume starts a fresh profile load.
	 */
	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	/**
	 * Runs the profile fetch on a background thread and applies the result on the UI thread, where
	 * it writes the outer fragment's fields and views.
	 */
	class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Replaced in doInBackground by whatever HostService returns, which may be null.
		 */
		UserModel model = new UserModel();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the main thread; the returned flag is always true, so onPostExecute relies
			// on the null check of model instead.
			model = HostService.GetuserGetInfo(userProxyId);
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// When the fetch gives null, nothing changes: the views keep the state and listeners
			// they had before init started the task.
			if (model != null) {
				authType = model.getAuthType();
				authStatus = model.getAuthStatus();
				// A null name shows an empty string and an empty name shows the placeholder
				// nickname. Otherwise the greeting wraps the name: a name "abc" yields the
				// greeting prefix, "abc", a line break, then the welcome line.
				tvUserName.setText(model.getName() == null ? "" : (model.getName().equals("") ? "昵称" :
					"你好！" + model.getName() + "\n" + "欢迎来到品代网!"));
				// Publishes the company name, phone number and avatar URL on the application
				// singleton, where other screens can read them.
				DemoApplication.getInstance().setComanyName(
						model.getCompanyName());
				DemoApplication.getInstance().setPhoneNum(model.getPhoneNo());
				DemoApplication.getInstance().setUserIcon(model.getUserFace());
				// ImageLoader fetches the avatar URL asynchronously into imguserFace, using the
				// shared head-image display options.
				ImageLoader.getInstance().displayImage(
						model.getUserFace(),
						imguserFace, GarvazaConstans.optionsHead);
				tvUserName.setVisibility(View.VISIBLE);
				btnLogin.setVisibility(View.GONE);
				btnReg.setVisibility(View.GONE);

				// Moves every entry from loginListener to the real handler; this is the only place
				// the signed-in handlers are attached.
				tvMyddclzx.setOnClickListener(listener);
				tvMynote.setOnClickListener(listener);
				tvMyid.setOnClickListener(listener);
				tvMydaili.setOnClickListener(listener);
				tvMyshop.setOnClickListener(listener);
				tvMycollect.setOnClickListener(listener);
				tvMyaddress.setOnClickListener(listener);
				tvMywcldd.setOnClickListener(listener);
				tvMydaichuli.setOnClickListener(listener);
				tvMydshqq.setOnClickListener(listener);

				btnSetting.setOnClickListener(listener);
				tvChangePwd.setOnClickListener(listener);
				tvMyWuliuaddress.setOnClickListener(listener);

				tvMyjycg.setOnClickListener(listener);
				tvMyjysb.setOnClickListener(listener);
				tvMyAlldd.setOnClickListener(listener);
				imguserFace.setOnClickListener(listener);
			}
		}
	}

}
