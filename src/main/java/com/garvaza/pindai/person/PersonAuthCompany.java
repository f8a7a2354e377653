/*
 * Runs a company identity-verification screen. loadAsyncTask fetches the current record and,
 * depending on its status, fills the form, locks or unlocks it and attaches click handlers. The
 * submit button then does one of two things: it advances the three-step wizard in postFunction
 * (check text fields, require uploaded pictures, send everything as one JSON string), or it asks
 * for a modification through applyAsyncTask. Each chosen picture is compressed, Base64-encoded and
 * uploaded on its own, and the returned path lands in one of five picture fields that the wizard
 * checks and sends. A wheel popup switches the licence type, which changes which fields and
 * pictures are shown and required.
 */
package com.garvaza.pindai.person;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.byl.imageselector.MultiImageSelectorActivity;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业实名认证页面
 */
public class PersonAuthCompany extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener, OnWheelChangedListener {

	/**
	 * Only its refresh listener is set, in initView; loadAsyncTask turns its refreshing indicator
	 * off when the load ends.
	 */
	private SwipeRefreshLayout mSwipeLayout;
	private ImageButton btnBack;
	private TextView tvTitle;
	/**
	 * Verification status from the server, set in loadAsyncTask. Values 0 to 6 select the branches
	 * there and in the submit handler. It is set to -1 after a successful submission or
	 * modification request, and the submit switch has no case for -1, so further presses do
	 * nothing.
	 */
	private int authStatus;
	private Bundle bundle;
	private View view;
	/**
	 * Step containers. llNav holds the step tabs, ll_base the text form and ll_finish the final
	 * step; llpic5 to llpic7 are the picture blocks that setLicenseType shows, hides or moves.
	 */
	private LinearLayout llNav, ll_finish, ll_base, llpic5, llpic6, llpic7;
	private TextView tvWiriteMessage, tvFinish, tvUploadPic, tvSelectCompLicense;
	private View lineWriteMessage, lineUploadPic, lineFinish;
	/**
	 * Rows whose visibility follows the licence type; postFunction only requires a field when its
	 * row is VISIBLE.
	 */
	private RelativeLayout rlTaxCode, rlZhuceNum, rlSocialCode, rlPic;
	/**
	 * Picture buttons. img4 to img8 start the picker with request codes 4 to 8, which
	 * onActivityResult maps to picId 1 to 5.
	 */
	private ImageButton img4, img5, img6, img7, img8;
	private Button btnSubmit, btnSave;

	private EditText etSocialCode, etCompName, etZhuceNum, etContactName, etContactPhone, etTaxCode, etBank, etBankAccount;
	private int userProxyId;
	/**
	 * Record id sent with submissions and modification requests. It stays "0" for a first
	 * submission and takes the server's id for every other status.
	 */
	private String CAId = "0";
	/**
	 * 0 means three separate certificates and 1 the combined licence. It is set from the server on
	 * load and by the popup's save button, and read by setLicenseType and by step 2 of
	 * postFunction.
	 */
	private int LicenseType;
	private String UserProxyId;
	private String CompanyName;
	private String BusinessLicense;
	private String ContactName;
	private String ContactPhone;
	/**
	 * Server paths of uploaded pictures, where an empty string means not uploaded yet.
	 * picUploadAsyncTask or status 3 of the load fills them; step 2 of postFunction checks them
	 * and step 3 sends them.
	 */
	private String BusinessLicensePic = "";
	private String OrganizationCodePic = "";
	private String TaxRegistrationCertificatePic = "";
	private String CorporationIDCardPic = "";
	private String CorporationIDCardPic1 = "";
	private String TaxCode;
	private String Bank;
	private String BankAccount;
	private String SocialCode;
	/**
	 * Chooses which picture field the next upload result goes to: 1 business licence, 2
	 * organisation code, 3 tax registration, 4 ID card front, 5 ID card back.
	 */
	private int picId;
	private ImageView isPass;
	/**
	 * JSON body built in step 3 of postFunction. postAsyncTask reads it in the background, so it
	 * must be assigned before that task starts.
	 */
	private String strJson;
	/**
	 * Local file path of the last picture picked for each button, used for the preview and as the
	 * source handed to imgUp.
	 */
	private String mSelectPath4 = "";
	private String mSelectPath5 = "";
	private String mSelectPath6 = "";
	private String mSelectPath7 = "";
	private String mSelectPath8 = "";
	/**
	 * Base64 text of the most recently compressed picture; each picUploadAsyncTask copies it when
	 * it is created.
	 */
	private String imgUp;
	private int navType = 1; // 判断是哪一步; 1:填写资料; 2:上传图片; 3:完成;
	private RelativeLayout lvWindows;
	private WheelView wheel;
	/**
	 * Index chosen on the licence wheel. It is reset to 0 each time the popup opens, updated by
	 * onChanged and read by the popup's save button.
	 */
	private int currentItem = 0;
	private TextView tvShow;
	private ImageView iv_cancle;
	/**
	 * Static, so it outlives this activity instance: the status 1 congratulation dialog appears at
	 * most once per process.
	 */
	private static boolean isAutho = true;
	/**
	 * The open licence popup; its save and cancel buttons dismiss it through this field.
	 */
	private Popu popu; // 弹出框设置

	/**
	 * Shared click handler. Apart from the licence selector, views only receive it inside
	 * loadAsyncTask, so until the load returns the back and submit buttons do not respond.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		// Reused holder; each picture case replaces it with a fresh picker intent.
		Intent intent = new Intent();

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack: // 返回
				finish();
				break;
			// currentItem is reset before the popup opens, so saving without turning the wheel
			// selects the three-certificate type.
			case R.id.tvSelectCompLicense: // 选择三证或者三证合一
				currentItem = 0;
				popu = new Popu(view);
				break;
			// Each picture case opens the picker for a single image with the camera offered. The
			// request code, 4 to 8, is the only thing that tells onActivityResult which slot was
			// tapped.
			case R.id.img4: // 营业执照
				intent = new Intent(PersonAuthCompany.this, MultiImageSelectorActivity.class);
				intent.putExtra("show_camera", true);
				intent.putExtra("max_select_count", 1);
				intent.putExtra("select_count_mode", 0);
				startActivityForResult(intent, 4);
				break;
			case R.id.img5: // 组织机构证件
				intent = new Intent(PersonAuthCompany.this, MultiImageSelectorActivity.class);
				intent.putExtra("show_camera", true);
				intent.putExtra("max_select_count", 1);
				intent.putExtra("select_count_mode", 0);
				startActivityForResult(intent, 5);
				break;
			case R.id.img6: // 税务登记证件
				intent = new Intent(PersonAuthCompany.this, MultiImageSelectorActivity.class);
				intent.putExtra("show_camera", true);
				intent.putExtra("max_select_count", 1);
				intent.putExtra("select_count_mode", 0);
				startActivityForResult(intent, 6);
				break;
			case R.id.img7: // 法人身份证件正面
				intent = new Intent(PersonAuthCompany.this, MultiImageSelectorActivity.class);
				intent.putExtra("show_camera", true);
				intent.putExtra("max_select_count", 1);
				intent.putExtra("select_count_mode", 0);
				startActivityForResult(intent, 7);
				break;
			case R.id.img8: // 法人身份证件反面
				intent = new Intent(PersonAuthCompany.this, MultiImageSelectorActivity.class);
				intent.putExtra("show_camera", true);
				intent.putExtra("max_select_count", 1);
				intent.putExtra("select_count_mode", 0);
				startActivityForResult(intent, 8);
				break;
			case R.id.btnSubmit: // 下一步
				// The action depends on the loaded status: 0 and 3 advance the wizard; 1, 4 and 6
				// send a modification request; 2, 5 and -1 do nothing.
				switch (authStatus) { // 判断按钮状态
				case 0: // 未认证
					// A first submission must not carry an existing record id.
					CAId = "0";
					postFunction();
					break;
				case 1: // 认证通过
					new applyAsyncTask().execute();
					break;
				case 2: // 审核中（申请修改）
					break;
				case 3: // 修改申请通过
					// Keeps the CAId loaded from the server, so the submission carries the
					// existing record id.
					postFunction();
					break;
				case 4: // 修改申请不通过
					new applyAsyncTask().execute();
					break;
				case 5: // 提交认证申请
					break;
				case 6: // 认证未通过
					new applyAsyncTask().execute();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be looked up before initView, which registers listeners on them and starts
		// the load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_auth_company);
		findViewById();
		initView();
	}

	/**
	 * 控件初始化
	 */
	private void findViewById() {
		// The screen's own window, used only as the parent passed to the license popup.
		view = getWindow().getDecorView();
		llpic5 = (LinearLayout) findViewById(R.id.llpic5);
		llpic6 = (LinearLayout) findViewById(R.id.llpic6);
		llpic7 = (LinearLayout) findViewById(R.id.llpic7);
		llNav = (LinearLayout) findViewById(R.id.llNav);
		ll_base = (LinearLayout) findViewById(R.id.ll_base);
		ll_finish = (LinearLayout) findViewById(R.id.ll_finish);
		rlTaxCode = (RelativeLayout) findViewById(R.id.rlTaxCode);
		rlZhuceNum = (RelativeLayout) findViewById(R.id.rlZhuceNum);
		rlSocialCode = (RelativeLayout) findViewById(R.id.rlSocialCode);
		rlPic = (RelativeLayout) findViewById(R.id.rlPic);
		isPass = (ImageView) findViewById(R.id.isPass);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvWiriteMessage = (TextView) findViewById(R.id.tvWiriteMessage);
		tvFinish = (TextView) findViewById(R.id.tvFinish);
		tvUploadPic = (TextView) findViewById(R.id.tvUploadPic);
		tvSelectCompLicense = (TextView) findViewById(R.id.tvSelectCompLicense);
		lineWriteMessage = findViewById(R.id.lineWriteMessage);
		lineUploadPic = findViewById(R.id.lineUploadPic);
		lineFinish = findViewById(R.id.lineFinish);
		img4 = (ImageButton) this.findViewById(R.id.img4);
		img5 = (ImageButton) this.findViewById(R.id.img5);
		img6 = (ImageButton) this.findViewById(R.id.img6);
		img7 = (ImageButton) this.findViewById(R.id.img7);
		img8 = (ImageButton) this.findViewById(R.id.img8);
		btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
		etSocialCode = (EditText) this.findViewById(R.id.etSocialCode);
		etCompName = (EditText) this.findViewById(R.id.etCompName);
		etZhuceNum = (EditText) this.findViewById(R.id.etZhuceNum);
		etContactName = (EditText) this.findViewById(R.id.etContactName);
		etContactPhone = (EditText) this.findViewById(R.id.etContactPhone);
		etTaxCode = (EditText) this.findViewById(R.id.etTaxCode);
		etBank = (EditText) this.findViewById(R.id.etBank);
		etBankAccount = (EditText) this.findViewById(R.id.etBankAccount);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container); // 下拉刷新
	}

	/**
	 * 界面组件初始化
	 */
	private void initView() {
		// The caller must put userProxyId in the extras; Bundle.getInt gives 0 when the key is
		// absent.
		bundle = getIntent().getExtras();
		userProxyId = bundle.getInt("userProxyId");
		// Only the refresh listener is registered, and onRefresh is empty, so pulling down does
		// not reload the record.
		mSwipeLayout.setLoadNoFull(false);
		mSwipeLayout.setOnRefreshListener(this);
		tvSelectCompLicense.setOnClickListener(listener);
		// Starts the status load; its result decides how the rest of the screen behaves.
		new loadAsyncTask().execute();
	}

	/*************************************************************************
	 * 认证申请提交操作
	 *************************************************************************/
	private void postFunction() {
		// Called on each submit press in status 0 or 3. navType decides whether this press
		// validates step 1, validates step 2, or sends the data.
		if (navType == 1) { // 第一步: 填写资料
			// Hidden rows are skipped, so with LicenseType 1 neither the registration number nor
			// the tax code is required.
			if (rlZhuceNum.getVisibility() == View.VISIBLE && etZhuceNum.getText().toString().equals("")) {
				Show("注册号不可以为空！");
			} else if (rlTaxCode.getVisibility() == View.VISIBLE && etTaxCode.getText().toString().equals("")) {
				Show("税号不可以为空！");
			} else {
				// With the combined licence the credit code must be present and exactly 18
				// characters long; for example, 17 characters stops here with the format message.
				if (rlSocialCode.getVisibility() == View.VISIBLE) {
					if (etSocialCode.getText().toString().equals("")) {
						Show("统一社会信用代码不可以为空！");
						return;
					}
					if (etSocialCode.length() != 18) {
						Show("统一社会信用代码格式不对！");
						return;
					}
				}
				// Each check returns on the first empty field, so only one message appears per
				// press.
				if (etCompName.getText().toString().equals("")) {
					Show("公司名不可以为空！");
					return;
				} else if (etContactName.getText().toString().equals("")) {
					Show("联系人姓名不可以为空！");
					return;
				} else if (etContactPhone.getText().toString().equals("")) {
					Show("联系人电话不可以为空！");
					return;
				} else if (etBank.getText().toString().equals("")) {
					Show("开户银行不可以为空！");
					return;
				} else if (etBankAccount.getText().toString().equals("")) {
					Show("银行账号不可以为空！");
					return;
				} else if (etContactPhone.length() != 11) {
					Show("手机号码格式不对");
					return;
				}
				// Moves to the picture step: hides the text form, shows the pictures, and
				// highlights the second tab and its underline.
				ll_base.setVisibility(View.GONE);
				rlPic.setVisibility(View.VISIBLE);
				tvWiriteMessage.setTextColor(Color.parseColor("#a1a1a1"));
				tvUploadPic.setTextColor(Color.parseColor("#1ab7c1"));
				tvFinish.setTextColor(Color.parseColor("#a1a1a1"));
				lineWriteMessage.setVisibility(View.INVISIBLE);
				lineUploadPic.setVisibility(View.VISIBLE);
				lineFinish.setVisibility(View.INVISIBLE);
				navType = 2;
			}
		} else if (navType == 2) { // 第二步: 上传图片
			// A three-certificate licence needs all three certificate pictures, the combined
			// licence only the business licence, and any other type skips these checks.
			if (LicenseType == 0) { // 判断营业执照是哪一类
				if (BusinessLicensePic.equals("")) {
					Show("请上传营业执照！");
					return;
				} else if (OrganizationCodePic.equals("")) {
					Show("请上传组织机构代码证件照！");
					return;
				} else if (TaxRegistrationCertificatePic.equals("")) {
					Show("请上传税务登记证件照！");
					return;
				}
			} else if (LicenseType == 1) {
				if (BusinessLicensePic.equals("")) {
					Show("请上传营业执照！");
					return;
				}
			}
			// Both sides of the ID card are required whatever the licence type.
			if (CorporationIDCardPic.equals("")) {
				Show("请上传企业法人身份证件照！");
			} else if (CorporationIDCardPic1.equals("")) {
				Show("请上传法人身份证件照反面！");
			} else {
				// Moves to the final step and relabels the button; the next press takes the
				// navType 3 branch and sends the data.
				btnSubmit.setText("我知道了");
				rlPic.setVisibility(View.GONE);
				ll_finish.setVisibility(View.VISIBLE);
				tvWiriteMessage.setTextColor(Color.parseColor("#a1a1a1"));
				tvUploadPic.setTextColor(Color.parseColor("#a1a1a1"));
				tvFinish.setTextColor(Color.parseColor("#1ab7c1"));
				lineWriteMessage.setVisibility(View.INVISIBLE);
				lineUploadPic.setVisibility(View.INVISIBLE);
				lineFinish.setVisibility(View.VISIBLE);
				navType = 3;
			}
		} else if (navType == 3) { // 第三步: 完成，提交数据
			// Appending "" turns each Editable into a String; fields for the licence type not in
			// use are still read and sent with their current text.
			UserProxyId = userProxyId + "";
			CompanyName = etCompName.getText() + "";
			BusinessLicense = etZhuceNum.getText() + "";
			ContactName = etContactName.getText() + "";
			ContactPhone = etContactPhone.getText() + "";
			TaxCode = etTaxCode.getText() + "";
			Bank = etBank.getText() + "";
			BankAccount = etBankAccount.getText() + "";
			SocialCode = etSocialCode.getText() + "";

			// Every key is sent on every submission, including picture paths left empty for the
			// unused licence type.
			JSONObject object = new JSONObject();
			try {
				object.put("CAId", CAId);
				object.put("UserProxyId", UserProxyId);
				object.put("CompanyName", CompanyName);
				object.put("BusinessLicense", BusinessLicense);
				object.put("TaxCode", TaxCode);
				object.put("SocialCode", SocialCode);
				object.put("LicenseType", LicenseType);
				object.put("Bank", Bank);
				object.put("BankAccount", BankAccount);
				object.put("ContactName", ContactName);
				object.put("ContactPhone", ContactPhone);
				object.put("BusinessLicensePic", BusinessLicensePic);
				object.put("OrganizationCodePic", OrganizationCodePic);
				object.put("TaxRegistrationCertificatePic", TaxRegistrationCertificatePic);
				object.put("CorporationIDCardPic", CorporationIDCardPic);
				object.put("CorporationIDCardPic1", CorporationIDCardPic1);
				strJson = object.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// postAsyncTask reads strJson from the field during its background step.
			new postAsyncTask().execute();
		}
	}

	/**
	 * 调用相册选择图片操作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each block handles one request code. A cancelled pick, with a result code other than
		// RESULT_OK, leaves that slot's preview and uploaded path unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4 && resultCode == RESULT_OK) {
			// Reads index 0 of the picker's select_result list, since the picker was limited to
			// one image.
			mSelectPath4 = data.getStringArrayListExtra("select_result").get(0);
			if (mSelectPath4 != null) {
				// Shows the local file as a preview straight away, before the upload finishes.
				ImageLoader.getInstance().displayImage("file://" + mSelectPath4, img4);
				// picId tells the picUploadAsyncTask started next which picture field gets the
				// returned path. Each upload keeps the picId it started with.
				picId = 1;
				imgUp(mSelectPath4);
			}
		}
		if (requestCode == 5 && resultCode == RESULT_OK) {
			mSelectPath5 = data.getStringArrayListExtra("select_result").get(0);
			if (mSelectPath5 != null) {
				ImageLoader.getInstance().displayImage("file://" + mSelectPath5, img5);
				// Request code 5 maps to picId 2, the organisation code picture; every block
				// follows the same rule of request code minus 3.
				picId = 2;
				imgUp(mSelectPath5);
			}
		}
		if (requestCode == 6 && resultCode == RESULT_OK) {
			mSelectPath6 = data.getStringArrayListExtra("select_result").get(0);
			if (mSelectPath6 != null) {
				ImageLoader.getInstance().displayImage("file://" + mSelectPath6, img6);
				picId = 3;
				imgUp(mSelectPath6);
			}
		}
		if (requestCode == 7 && resultCode == RESULT_OK) {
			mSelectPath7 = data.getStringArrayListExtra("select_result").get(0);
			if (mSelectPath7 != null) {
				ImageLoader.getInstance().displayImage("file://" + mSelectPath7, img7);
				picId = 4;
				imgUp(mSelectPath7);
			}
		}
		if (requestCode == 8 && resultCode == RESULT_OK) {
			mSelectPath8 = data.getStringArrayListExtra("select_result").get(0);
			if (mSelectPath8 != null) {
				ImageLoader.getInstance().displayImage("file://" + mSelectPath8, img8);
				picId = 5;
				imgUp(mSelectPath8);
			}
		}
	}

	/**
	 * 压缩并上传图片
	 * 
	 * @param selectPath
	 *            图片路径
	 */
	private void imgUp(String selectPath) {
		// revitionImageSize supplies the Bitmap to encode; an IOException is printed and leaves
		// bmp null, so the encoding step is skipped.
		Bitmap bmp = null;
		try {
			bmp = revitionImageSize(selectPath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (bmp != null)// 不为空才进行编码
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG quality 10 out of 100 keeps the Base64 payload small at the cost of image
			// detail.
			bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
			byte[] bytes = baos.toByteArray();
			// Base64.DEFAULT inserts line breaks into the encoded text.
			imgUp = Base64.encodeToString(bytes, Base64.DEFAULT);
		}
		// The task copies picId and imgUp in its field initialisers here, so it uses the values
		// set just before this call.
		new picUploadAsyncTask().execute();
	}

	/**
	 * 设置图片显示
	 */
	private void setImageAdd(UserModel model) {
		// An empty URL shows the add placeholder so the slot looks unfilled; otherwise the server
		// image is loaded into the button.
		if (model.getBusinessLicensePic().equals("")) { // 营业执照图片
			img4.setImageResource(R.drawable.add_rect);
		} else {
			ImageLoader.getInstance().displayImage(model.getBusinessLicensePic(), img4);
		}
		if (model.getOrganizationCodePic().equals("")) { // 组织机构图片
			img5.setImageResource(R.drawable.add_rect);
		} else {
			ImageLoader.getInstance().displayImage(model.getOrganizationCodePic(), img5);
		}
		if (model.getTaxRegistrationCertificatePic().equals("")) { // 税务图片
			img6.setImageResource(R.drawable.add_rect);
		} else {
			ImageLoader.getInstance().displayImage(model.getTaxRegistrationCertificatePic(), img6);
		}
		if (model.getCorporationIDCardPic().equals("")) { // 身份证正面图片
			img7.setImageResource(R.drawable.add_rect);
		} else {
			ImageLoader.getInstance().displayImage(model.getCorporationIDCardPic(), img7);
		}
		if (model.getCorporationIDCardPic1().equals("")) { // 身份证反面图片
			img8.setImageResource(R.drawable.add_rect);
		} else {
			ImageLoader.getInstance().displayImage(model.getCorporationIDCardPic1(), img8);
		}
	}

	/**
	 * 判断营业执照类型并动态设置布局
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setLicenseType(int LicenseType) {
		// 0 shows the registration number and tax code rows plus the organisation and tax
		// pictures. Any other value shows only the credit code row and hides those two pictures.
		if (LicenseType == 0) {
			rlSocialCode.setVisibility(View.GONE);
			rlZhuceNum.setVisibility(View.VISIBLE);
			rlTaxCode.setVisibility(View.VISIBLE);
			tvSelectCompLicense.setText("三证");
			llpic5.setVisibility(View.VISIBLE);
			llpic6.setVisibility(View.VISIBLE);
			// Places the ID card front block 210 pixels down while the two extra pictures are
			// visible, and at the top when they are hidden; setMargins takes pixel values.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(345, 210, 0, 0);
			llpic7.setLayoutParams(params);
		} else {
			rlSocialCode.setVisibility(View.VISIBLE);
			rlZhuceNum.setVisibility(View.GONE);
			rlTaxCode.setVisibility(View.GONE);
			tvSelectCompLicense.setText("三证合一");
			llpic5.setVisibility(View.GONE);
			llpic6.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(345, 0, 0, 0);
			llpic7.setLayoutParams(params);
		}
	}

	/*************************************************************************
	 * 监听界面刷新
	 *************************************************************************/
	@Override
	public void onRefresh() {
	}

	/**
	 * Both refresh callbacks are empty; only the refresh listener is registered, in initView.
	 */
	@Override
	public void onLoad() {
	}

	/*************************************************************************
	 * 企业认证信息加载类定义
	 *************************************************************************/
	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Holds the server's record; onPostExecute skips all status handling when it is null.
		 */
		private UserModel model;

		public loadAsyncTask() {
			model = new UserModel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread. The task always returns true, so success is judged only by
			// whether model is null.
			model = HostService.GetAuthInfo(userProxyId, 1);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (model != null) {
				// authStatus and LicenseType are stored for the submit handler and postFunction
				// before the branches below use them.
				authStatus = model.getAuthStatus();
				LicenseType = model.getLicenseType();
				// Applies the default layout for the stored type; several status branches then set
				// the same rows again.
				setLicenseType(LicenseType);
				CustomDialog.Builder builder = new CustomDialog.Builder(PersonAuthCompany.this);
				switch (authStatus) {
				// Fresh form: step 1 is shown, the pictures are hidden, and every handler,
				// including the picture buttons, is attached.
				case 0: // 未认证
					tvTitle.setText("实名认证-未认证");
					builder.setMessage(Html.fromHtml("想要成为代理用户，请马上进行实名认证!").toString());
					builder.setPositiveButton("我知道了", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					ll_base.setVisibility(View.VISIBLE);
					rlPic.setVisibility(View.GONE);
					llNav.setVisibility(View.VISIBLE);
					// Shown on every status 0 load, unlike the status 1 dialog, which isAutho
					// limits to once.
					builder.create().show();
					btnBack.setOnClickListener(listener);
					btnSubmit.setOnClickListener(listener);
					img4.setOnClickListener(listener);
					img5.setOnClickListener(listener);
					img6.setOnClickListener(listener);
					img7.setOnClickListener(listener);
					img8.setOnClickListener(listener);
					btnSubmit.setText("填写完毕后，下一步");
					btnSubmit.setBackgroundResource(R.color.theme_bg);
					break;
				case 1: // 认证通过
					tvTitle.setText("实名认证-认证通过");
					// Status 1 shows the locked record with the approved badge, and the submit
					// button becomes a modification request.
					if (isAutho) {
						builder.setMessage(Html.fromHtml("您已通过认证\n恭喜您！").toString());
						builder.setPositiveButton("我知道了", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
						isAutho = false;
					}
					llNav.setVisibility(View.GONE);
					ll_base.setVisibility(View.VISIBLE);
					rlPic.setVisibility(View.VISIBLE);
					// The string form of the server id is kept for applyAsyncTask.
					CAId = model.getCAId() + "";
					etCompName.setText(model.getCompanyName());
					etContactName.setText(model.getContactName());
					etContactPhone.setText(model.getContactPhone());
					etBank.setText(model.getBank());
					etBankAccount.setText(model.getBankAccount());
					if (model.getLicenseType() == 0) {
						rlZhuceNum.setVisibility(View.VISIBLE);
						rlTaxCode.setVisibility(View.VISIBLE);
						rlSocialCode.setVisibility(View.GONE);
						// Only the identifiers for the stored licence type are filled; the other
						// rows stay hidden and empty.
						etZhuceNum.setText(model.getBusinessLicense());
						etTaxCode.setText(model.getTaxCode());
						tvSelectCompLicense.setText("三证");
					} else if (model.getLicenseType() == 1) {
						rlSocialCode.setVisibility(View.VISIBLE);
						rlZhuceNum.setVisibility(View.GONE);
						rlTaxCode.setVisibility(View.GONE);
						etSocialCode.setText(model.getSocialCode());
						tvSelectCompLicense.setText("三证合一");
					}
					setImageAdd(model);
					// Removing the key listener stops keyboard editing but keeps the text visible;
					// the grey colour marks the field as locked.
					etCompName.setKeyListener(null);
					etZhuceNum.setKeyListener(null);
					etContactName.setKeyListener(null);
					etContactPhone.setKeyListener(null);
					etTaxCode.setKeyListener(null);
					etBank.setKeyListener(null);
					etBankAccount.setKeyListener(null);
					etSocialCode.setKeyListener(null);
					tvSelectCompLicense.setKeyListener(null);
					tvSelectCompLicense.setTextColor(getResources().getColor(R.color.gray_light));
					etCompName.setTextColor(getResources().getColor(R.color.gray_light));
					etZhuceNum.setTextColor(getResources().getColor(R.color.gray_light));
					etContactName.setTextColor(getResources().getColor(R.color.gray_light));
					etContactPhone.setTextColor(getResources().getColor(R.color.gray_light));
					etTaxCode.setTextColor(getResources().getColor(R.color.gray_light));
					etBank.setTextColor(getResources().getColor(R.color.gray_light));
					etBankAccount.setTextColor(getResources().getColor(R.color.gray_light));
					etSocialCode.setTextColor(getResources().getColor(R.color.gray_light));
					isPass.setVisibility(View.VISIBLE);
					isPass.setImageResource(R.drawable.icon_ytgsh);
					// No picture listeners are attached here, so the pictures cannot be replaced
					// in this status.
					btnBack.setOnClickListener(listener);
					btnSubmit.setOnClickListener(listener);
					btnSubmit.setText("申请修改");
					btnSubmit.setBackgroundResource(R.color.theme_bg);
					break;
				// Pending modification: the record is locked, and btnSubmit gets no listener in
				// this branch, so the grey button does nothing.
				case 2: // 审核中
					tvTitle.setText("实名认证-申请修改");
					builder.setMessage(Html.fromHtml("您正在申请修改\n请耐心等待！").toString());
					builder.setPositiveButton("我知道了", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					CAId = model.getCAId() + "";
					llNav.setVisibility(View.GONE);
					ll_base.setVisibility(View.VISIBLE);
					rlPic.setVisibility(View.VISIBLE);
					etCompName.setText(model.getCompanyName());
					etContactName.setText(model.getContactName());
					etContactPhone.setText(model.getContactPhone());
					etBank.setText(model.getBank());
					etBankAccount.setText(model.getBankAccount());
					if (model.getLicenseType() == 0) {
						rlZhuceNum.setVisibility(View.VISIBLE);
						rlTaxCode.setVisibility(View.VISIBLE);
						rlSocialCode.setVisibility(View.GONE);
						etZhuceNum.setText(model.getBusinessLicense());
						etTaxCode.setText(model.getTaxCode());
						tvSelectCompLicense.setText("三证");
					} else if (model.getLicenseType() == 1) {
						rlSocialCode.setVisibility(View.VISIBLE);
						rlZhuceNum.setVisibility(View.GONE);
						rlTaxCode.setVisibility(View.GONE);
						etSocialCode.setText(model.getSocialCode());
						tvSelectCompLicense.setText("三证合一");
					}
					setImageAdd(model);
					etCompName.setKeyListener(null);
					etZhuceNum.setKeyListener(null);
					etContactName.setKeyListener(null);
					etContactPhone.setKeyListener(null);
					etTaxCode.setKeyListener(null);
					etBank.setKeyListener(null);
					etBankAccount.setKeyListener(null);
					etSocialCode.setKeyListener(null);
					tvSelectCompLicense.setKeyListener(null);
					tvSelectCompLicense.setTextColor(getResources().getColor(R.color.gray_light));
					etCompName.setTextColor(getResources().getColor(R.color.gray_light));
					etZhuceNum.setTextColor(getResources().getColor(R.color.gray_light));
					etContactName.setTextColor(getResources().getColor(R.color.gray_light));
					etContactPhone.setTextColor(getResources().getColor(R.color.gray_light));
					etTaxCode.setTextColor(getResources().getColor(R.color.gray_light));
					etBank.setTextColor(getResources().getColor(R.color.gray_light));
					etBankAccount.setTextColor(getResources().getColor(R.color.gray_light));
					etSocialCode.setTextColor(getResources().getColor(R.color.gray_light));
					btnBack.setOnClickListener(listener);
					btnSubmit.setText("申请修改中...");
					btnSubmit.setBackgroundResource(R.drawable.button_gray);
					break;
				// Modification approved: the form is filled and stays editable, the step tabs
				// reappear, and all picture buttons are active, so the wizard can run again.
				case 3: // 修改通过
					tvTitle.setText("实名认证-修改申请通过");
					builder.setMessage(Html.fromHtml("您的修改申请已通过\n可修改认证！").toString());
					builder.setPositiveButton("我知道了", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					llNav.setVisibility(View.VISIBLE);
					ll_base.setVisibility(View.VISIBLE);
					rlPic.setVisibility(View.GONE);
					CAId = model.getCAId() + "";
					etCompName.setText(model.getCompanyName());
					etContactName.setText(model.getContactName());
					etContactPhone.setText(model.getContactPhone());
					etBank.setText(model.getBank());
					etBankAccount.setText(model.getBankAccount());
					if (model.getLicenseType() == 0) {
						tvSelectCompLicense.setText("三证");
						rlZhuceNum.setVisibility(View.VISIBLE);
						rlTaxCode.setVisibility(View.VISIBLE);
						rlSocialCode.setVisibility(View.GONE);
						etZhuceNum.setText(model.getBusinessLicense());
						etTaxCode.setText(model.getTaxCode());
					} else if (model.getLicenseType() == 1) {
						tvSelectCompLicense.setText("三证合一");
						rlSocialCode.setVisibility(View.VISIBLE);
						rlZhuceNum.setVisibility(View.GONE);
						rlTaxCode.setVisibility(View.GONE);
						etSocialCode.setText(model.getSocialCode());
					}
					setImageAdd(model);
					// Reuses the existing pictures so step 2 passes without uploading again. split
					// treats server_url as a regular expression, and [1] keeps the text after its
					// first match. For example, a URL made of server_url followed by /img/a.jpg
					// becomes /img/a.jpg.
					BusinessLicensePic = model.getBusinessLicensePic().equals("") ? ""
							: model.getBusinessLicensePic().split(getString(R.string.server_url))[1];
					// With the combined licence the organisation and tax paths are cleared, so
					// they are sent empty.
					if (LicenseType == 0) {
						OrganizationCodePic = model.getOrganizationCodePic().equals("") ? ""
								: model.getOrganizationCodePic().split(getString(R.string.server_url))[1];
						TaxRegistrationCertificatePic = model.getTaxRegistrationCertificatePic().equals("") ? ""
								: model.getTaxRegistrationCertificatePic().split(getString(R.string.server_url))[1];
					} else if (LicenseType == 1) {
						OrganizationCodePic = "";
						TaxRegistrationCertificatePic = "";
					}
					CorporationIDCardPic = model.getCorporationIDCardPic().equals("") ? ""
							: model.getCorporationIDCardPic().split(getString(R.string.server_url))[1];
					CorporationIDCardPic1 = model.getCorporationIDCardPic1().equals("") ? ""
							: model.getCorporationIDCardPic1().split(getString(R.string.server_url))[1];
					btnBack.setOnClickListener(listener);
					btnSubmit.setOnClickListener(listener);
					img4.setOnClickListener(listener);
					img5.setOnClickListener(listener);
					img6.setOnClickListener(listener);
					img7.setOnClickListener(listener);
					img8.setOnClickListener(listener);
					btnSubmit.setText("填写完毕后，下一步");
					btnSubmit.setBackgroundResource(R.color.theme_bg);
					break;
				// Modification refused: the record is locked, and pressing submit sends a new
				// modification request.
				case 4: // 修改申请不通过
					tvTitle.setText("实名认证-修改申请失败");
					builder.setMessage(Html.fromHtml("您的修改申请失败\n请联系客服！").toString());
					builder.setPositiveButton("我知道了", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					llNav.setVisibility(View.GONE);
					ll_base.setVisibility(View.VISIBLE);
					rlPic.setVisibility(View.VISIBLE);
					builder.create().show();
					CAId = model.getCAId() + "";
					etCompName.setText(model.getCompanyName());
					etContactName.setText(model.getContactName());
					etContactPhone.setText(model.getContactPhone());
					etBank.setText(model.getBank());
					etBankAccount.setText(model.getBankAccount());
					if (model.getLicenseType() == 0) {
						tvSelectCompLicense.setText("三证");
						rlZhuceNum.setVisibility(View.VISIBLE);
						rlTaxCode.setVisibility(View.VISIBLE);
						rlSocialCode.setVisibility(View.GONE);
						etZhuceNum.setText(model.getBusinessLicense());
						etTaxCode.setText(model.getTaxCode());
					} else if (model.getLicenseType() == 1) {
						tvSelectCompLicense.setText("三证合一");
						rlSocialCode.setVisibility(View.VISIBLE);
						rlZhuceNum.setVisibility(View.GONE);
						rlTaxCode.setVisibility(View.GONE);
						etSocialCode.setText(model.getSocialCode());
					}
					setImageAdd(model);
					etCompName.setKeyListener(null);
					etZhuceNum.setKeyListener(null);
					etContactName.setKeyListener(null);
					etContactPhone.setKeyListener(null);
					etTaxCode.setKeyListener(null);
					etBank.setKeyListener(null);
					etBankAccount.setKeyListener(null);
					etSocialCode.setKeyListener(null);
					tvSelectCompLicense.setKeyListener(null);
					tvSelectCompLicense.setTextColor(getResources().getColor(R.color.gray_light));
					etCompName.setTextColor(getResources().getColor(R.color.gray_light));
					etZhuceNum.setTextColor(getResources().getColor(R.color.gray_light));
					etContactName.setTextColor(getResources().getColor(R.color.gray_light));
					etContactPhone.setTextColor(getResources().getColor(R.color.gray_light));
					etTaxCode.setTextColor(getResources().getColor(R.color.gray_light));
					etBank.setTextColor(getResources().getColor(R.color.gray_light));
					etBankAccount.setTextColor(getResources().getColor(R.color.gray_light));
					etSocialCode.setTextColor(getResources().getColor(R.color.gray_light));
					btnBack.setOnClickListener(listener);
					btnSubmit.setOnClickListener(listener);
					btnSubmit.setText("申请修改");
					btnSubmit.setBackgroundResource(R.color.theme_bg);
					break;
				// Submitted and under review: the record is locked and the grey button gets no
				// listener.
				case 5: // 提交认证申请
					tvTitle.setText("实名认证-提交认证");
					builder.setMessage(Html.fromHtml("您正在进行审核\n请耐心等待！").toString());
					builder.setPositiveButton("我知道了", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					llNav.setVisibility(View.GONE);
					ll_base.setVisibility(View.VISIBLE);
					rlPic.setVisibility(View.VISIBLE);
					builder.create().show();
					CAId = model.getCAId() + "";
					etCompName.setText(model.getCompanyName());
					etContactName.setText(model.getContactName());
					etContactPhone.setText(model.getContactPhone());
					etBank.setText(model.getBank());
					etBankAccount.setText(model.getBankAccount());
					if (model.getLicenseType() == 0) {
						tvSelectCompLicense.setText("三证");
						rlZhuceNum.setVisibility(View.VISIBLE);
						rlTaxCode.setVisibility(View.VISIBLE);
						rlSocialCode.setVisibility(View.GONE);
						etZhuceNum.setText(model.getBusinessLicense());
						etTaxCode.setText(model.getTaxCode());
					} else if (model.getLicenseType() == 1) {
						tvSelectCompLicense.setText("三证合一");
						rlSocialCode.setVisibility(View.VISIBLE);
						rlZhuceNum.setVisibility(View.GONE);
						rlTaxCode.setVisibility(View.GONE);
						etSocialCode.setText(model.getSocialCode());
					}
					setImageAdd(model);
					etCompName.setKeyListener(null);
					etZhuceNum.setKeyListener(null);
					etContactName.setKeyListener(null);
					etContactPhone.setKeyListener(null);
					etTaxCode.setKeyListener(null);
					etBank.setKeyListener(null);
					etBankAccount.setKeyListener(null);
					etSocialCode.setKeyListener(null);
					tvSelectCompLicense.setKeyListener(null);
					tvSelectCompLicense.setTextColor(getResources().getColor(R.color.gray_light));
					etCompName.setTextColor(getResources().getColor(R.color.gray_light));
					etZhuceNum.setTextColor(getResources().getColor(R.color.gray_light));
					etContactName.setTextColor(getResources().getColor(R.color.gray_light));
					etContactPhone.setTextColor(getResources().getColor(R.color.gray_light));
					etTaxCode.setTextColor(getResources().getColor(R.color.gray_light));
					etBank.setTextColor(getResources().getColor(R.color.gray_light));
					etBankAccount.setTextColor(getResources().getColor(R.color.gray_light));
					etSocialCode.setTextColor(getResources().getColor(R.color.gray_light));
					btnBack.setOnClickListener(listener);
					btnSubmit.setText("提交审核中...");
					btnSubmit.setBackgroundResource(R.drawable.button_gray);
					break;
				// Verification refused: the record is locked and shows the rejected badge; submit
				// sends a modification request, as in statuses 1 and 4.
				case 6: // 认证未通过
					tvTitle.setText("实名认证-认证不通过");
					builder.setMessage(Html.fromHtml("您未通过审核\n请重新修改！").toString());
					builder.setPositiveButton("我知道了", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					llNav.setVisibility(View.VISIBLE);
					ll_base.setVisibility(View.VISIBLE);
					rlPic.setVisibility(View.GONE);
					builder.create().show();
					CAId = model.getCAId() + "";
					etCompName.setText(model.getCompanyName());
					etContactName.setText(model.getContactName());
					etContactPhone.setText(model.getContactPhone());
					etBank.setText(model.getBank());
					etBankAccount.setText(model.getBankAccount());
					if (model.getLicenseType() == 0) {
						tvSelectCompLicense.setText("三证");
						rlZhuceNum.setVisibility(View.VISIBLE);
						rlTaxCode.setVisibility(View.VISIBLE);
						rlSocialCode.setVisibility(View.GONE);
						etZhuceNum.setText(model.getBusinessLicense());
						etTaxCode.setText(model.getTaxCode());
					} else if (model.getLicenseType() == 1) {
						tvSelectCompLicense.setText("三证合一");
						rlSocialCode.setVisibility(View.VISIBLE);
						rlZhuceNum.setVisibility(View.GONE);
						rlTaxCode.setVisibility(View.GONE);
						etSocialCode.setText(model.getSocialCode());
					}
					setImageAdd(model);
					etCompName.setKeyListener(null);
					etZhuceNum.setKeyListener(null);
					etContactName.setKeyListener(null);
					etContactPhone.setKeyListener(null);
					etTaxCode.setKeyListener(null);
					etBank.setKeyListener(null);
					etBankAccount.setKeyListener(null);
					etSocialCode.setKeyListener(null);
					tvSelectCompLicense.setKeyListener(null);
					tvSelectCompLicense.setTextColor(getResources().getColor(R.color.gray_light));
					etCompName.setTextColor(getResources().getColor(R.color.gray_light));
					etZhuceNum.setTextColor(getResources().getColor(R.color.gray_light));
					etContactName.setTextColor(getResources().getColor(R.color.gray_light));
					etContactPhone.setTextColor(getResources().getColor(R.color.gray_light));
					etTaxCode.setTextColor(getResources().getColor(R.color.gray_light));
					etBank.setTextColor(getResources().getColor(R.color.gray_light));
					etBankAccount.setTextColor(getResources().getColor(R.color.gray_light));
					etSocialCode.setTextColor(getResources().getColor(R.color.gray_light));
					isPass.setVisibility(View.VISIBLE);
					isPass.setImageResource(R.drawable.icon_wtgsh);
					btnBack.setOnClickListener(listener);
					btnSubmit.setOnClickListener(listener);
					btnSubmit.setText("申请修改");
					btnSubmit.setBackgroundResource(R.color.theme_bg);
					break;
				default:
					break;
				}
			}
			// The refresh indicator is turned off whatever the outcome, including a null model.
			mSwipeLayout.setRefreshing(false);
		}
	}

	/*************************************************************************
	 * 认证申请提交类定义
	 */
	private class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private CommonModel model;

		public postAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Sends the user id and the JSON body; strJson must already hold the step 3 data.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userProxyId", userProxyId);
			map.put("strJson", strJson);
			model = HostService.CommonMethod(map, "CRM_companyAuthUpLoad", "ident");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the form and picture buttons are locked and authStatus becomes -1 before
			// the activity closes, so presses during closing do nothing.
			if (model.Success()) {
				Show("提交成功！");
				etCompName.setKeyListener(null);
				etZhuceNum.setKeyListener(null);
				etContactName.setKeyListener(null);
				etContactPhone.setKeyListener(null);
				etTaxCode.setKeyListener(null);
				etBank.setKeyListener(null);
				etBankAccount.setKeyListener(null);
				etSocialCode.setKeyListener(null);
				tvSelectCompLicense.setKeyListener(null);
				tvSelectCompLicense.setTextColor(getResources().getColor(R.color.gray_light));
				etCompName.setTextColor(getResources().getColor(R.color.gray_light));
				etZhuceNum.setTextColor(getResources().getColor(R.color.gray_light));
				etContactName.setTextColor(getResources().getColor(R.color.gray_light));
				etContactPhone.setTextColor(getResources().getColor(R.color.gray_light));
				etTaxCode.setTextColor(getResources().getColor(R.color.gray_light));
				etBank.setTextColor(getResources().getColor(R.color.gray_light));
				etBankAccount.setTextColor(getResources().getColor(R.color.gray_light));
				etSocialCode.setTextColor(getResources().getColor(R.color.gray_light));
				img4.setClickable(false);
				img5.setClickable(false);
				img6.setClickable(false);
				img7.setClickable(false);
				img8.setClickable(false);
				authStatus = -1;
				btnSubmit.setClickable(false);
				btnSubmit.setText("提交审核中...");
				btnSubmit.setBackgroundResource(R.drawable.button_gray);
				// Closes the screen; opening it again runs a new load and shows the updated status
				// from the server.
				finish();
			} else {
				Show(model.Error());
			}
		}
	}

	/*************************************************************************
	 * 图片上传类定义
	 ************************************************************************/
	private class picUploadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private CommonModel model;
		// Taken from the activity when the upload starts, so a later selection cannot redirect it.
		private final int picId = PersonAuthCompany.this.picId;
		private final String imgUp = PersonAuthCompany.this.imgUp;

		public picUploadAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Sends the Base64 text captured when the task was created.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", imgUp);
			model = HostService.CommonMethod2(map, "sys_PicUploadBase64", "serverIP", "picUrl");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The value from getRet2 goes into the field chosen by the captured picId. A failure
			// leaves that field unchanged, so step 2 still reports the picture as missing if it
			// was empty.
			if (model.Success()) {
				switch (picId) {
				case 1: // 营业执照
					BusinessLicensePic = model.getRet2();
					break;
				case 2: // 组织机构
					OrganizationCodePic = model.getRet2();
					break;
				case 3: // 税务登记证件
					TaxRegistrationCertificatePic = model.getRet2();
					break;
				case 4: // 法人证件正面
					CorporationIDCardPic = model.getRet2();
					break;
				case 5: // 法人证件反面
					CorporationIDCardPic1 = model.getRet2();
					break;
				default:
					break;
				}
			} else {
				Show(model.Error());
			}
		}
	}

	/*************************************************************************
	 * 营业执照类型选择框类定义
	 */
	private class Popu extends PopupWindow {

		public Popu(View parent) {
			// Builds the licence selector. It assigns the activity's lvWindows, wheel, tvShow,
			// btnSave and iv_cancle fields, which onChanged and the buttons below use.
			View view = View.inflate(PersonAuthCompany.this, R.layout.popu_selectlicense, null);
			lvWindows = (RelativeLayout) view.findViewById(R.id.lvWindows);
			lvWindows.startAnimation(AnimationUtils.loadAnimation(PersonAuthCompany.this, R.anim.center));
			setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
			setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
			// Full screen, focusable and closed by outside touches, so it acts as a modal chooser.
			setOutsideTouchable(true);
			setFocusable(true);
			setContentView(view);
			// Shown at the centre of the decor view passed in by the click handler.
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			update();
			iv_cancle = (ImageView) view.findViewById(R.id.iv_cancle);
			btnSave = (Button) view.findViewById(R.id.btnSave);
			wheel = (WheelView) view.findViewById(R.id.wheel);
			tvShow = (TextView) view.findViewById(R.id.tvShow);
			// The activity itself receives wheel changes through onChanged, which updates
			// currentItem and the preview text.
			wheel.addChangingListener(PersonAuthCompany.this);
			wheel.setAdapter(new ArrayWheelAdapter<String>(new String[] { "三证", "三证合一" }, 30, 3));
			btnSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The outer popu field refers to this window by the time a button can be
					// pressed, since it is assigned when the constructor returns. currentItem 0
					// selects three certificates, any other value the combined licence, and
					// setLicenseType then lays out the form again.
					if (currentItem == 0) {
						if (popu.isShowing()) {
							popu.dismiss();
							LicenseType = 0;
							setLicenseType(LicenseType);
						}
					} else {
						if (popu.isShowing()) {
							popu.dismiss();
							LicenseType = 1;
							setLicenseType(LicenseType);
						}
					}
				}
			});
			// Cancel only closes the popup: LicenseType and the layout stay as they were, though
			// currentItem keeps any wheel change.
			iv_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popu.dismiss();
				}
			});
		}

	}

	/**
	 * 营业执照类型滚轮监听
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only the first wheel entry maps to 0; every other index maps to 1, matching the two
		// entries in the adapter.
		if (newValue == 0) {
			currentItem = 0;
			tvShow.setText("三证");
		} else {
			currentItem = 1;
			tvShow.setText("三证合一");
		}

	}

	/**
	 * 修改申请提交服务类定义
	 */
	private class applyAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		private CommonModel model;

		public applyAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Only the record id is sent; CAId was filled from the server in statuses 1, 4 and 6,
			// the ones that start this task.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("CAId", CAId);
			model = HostService.CommonMethod(map, "companyAuthModifyApply");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success authStatus becomes -1 and the button is disabled, so no second request
			// can be sent from this screen. Unlike postAsyncTask, this task leaves the activity
			// open.
			if (model.Success()) {
				Show("提交申请！");
				authStatus = -1;
				btnSubmit.setClickable(false);
				btnSubmit.setText("申请修改中...");
				btnSubmit.setBackgroundResource(R.drawable.button_gray);
			} else {
				Show(model.Error());
			}
		}
	}
}
