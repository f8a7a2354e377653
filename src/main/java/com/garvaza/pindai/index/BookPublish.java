/*
 * Collects a request form (name, phone, a work type picked from a popup list, an area returned by
 * AddressSelect, and a description), validates it, and submits it as JSON through HostService.
 * onCreate calls findView before init, and that order matters because init attaches listeners to
 * the views found first. In this class the address parts are filled only in onActivityResult. The
 * publish click packs those parts and the form into strJson, which postAsyncTask then sends with
 * userProxyId. A successful send shows a dialog whose button closes the activity, and a failure
 * shows the returned error.
 */
package com.garvaza.pindai.index;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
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
import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.ChoiceAdapter;
import com.garvaza.cruise.fragment.AddressSelect;
import com.garvaza.cruise.fragment.LoginActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookPublish extends BaseActivity {
	private ImageButton btnBack;
	private Button btnPublish;
	private RelativeLayout btnSelClass, btnSelArea;
    private TextView tvClass, tvArea;
	private EditText etName, etPhone, etContent;
	private String strPhone;
	private ChoiceAdapter choiceAdapter;
	private ViewGroup mypopview;
	private PopupWindow mPopWin;
	private ListView rootList;
	private List<SampleModel> worktype;
	/**
	 * Index into worktype of the chosen work type. It starts at 0, is updated by the popup row
	 * click, and is handed to each new ChoiceAdapter.
	 */
	private int cur_pos = 0;
	/**
	 * Parsed from the app's user name. A value of 0 means no login was found, and the publish
	 * click then goes to LoginActivity instead.
	 */
	private int userProxyId;
	/**
	 * JSON body built on the publish click and read by postAsyncTask in the background, so it must
	 * be assigned before execute.
	 */
	private String strJson;
	
	/**
	 * Address parts parsed in onActivityResult. They stay null until an area result arrives and
	 * are then copied into the request JSON.
	 */
	private String strResult, provinceName, cityName, districtName, townName, postAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_publish);
		findView();
		init();
	}

	private void findView() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnPublish = (Button) findViewById(R.id.btnPublish);
		btnSelClass = (RelativeLayout) findViewById(R.id.btnSelClass);
		btnSelArea = (RelativeLayout) findViewById(R.id.btnSelArea);
		tvClass = (TextView) findViewById(R.id.tvClass);
		tvArea = (TextView) findViewById(R.id.tvArea);
		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etContent = (EditText) findViewById(R.id.etContent);
	}

	private void init() {
		// A non-numeric user name makes Integer.parseInt throw NumberFormatException here.
		userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer.parseInt(DemoApplication.getInstance().getUserName()) : 0;
		btnBack.setOnClickListener(listener);
		btnPublish.setOnClickListener(listener);
		btnSelClass.setOnClickListener(listener);
		btnSelArea.setOnClickListener(listener);
		
    	worktype = new ArrayList<SampleModel>();
    	// Each label gets an ID equal to its list position (0 to 5), so cur_pos indexes both.
    	String[] dataStr = {"项目经理(包工头)", "水电工", "木工", "泥瓦工", "油漆工", "杂工"};
    	for(int i=0;i<dataStr.length;i++) {
    		SampleModel model = new SampleModel();
    		model.setID(i);
    		model.setParm1(dataStr[i]);
    		worktype.add(model);
    	}

    	mypopview = (ViewGroup) this.getLayoutInflater().inflate(R.layout.pop_select, null);
        rootList = (ListView) mypopview.findViewById(R.id.rootcategory);
        // choiceAdapter is set before this can run, because the popup is only shown after an
        // adapter has been created and attached.
        rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cur_pos = position;
				tvClass.setText(worktype.get(cur_pos).getParm1());
				choiceAdapter.notifyDataSetChanged();
				mPopWin.dismiss();
			}
		});
        //实例化popupWindow
        mPopWin = new PopupWindow(mypopview, getResources().getDisplayMetrics().widthPixels,ViewGroup.LayoutParams.MATCH_PARENT,true);
        // The window spans the full screen width and, because the last constructor argument is
        // true, takes focus. Setting a background drawable together with outside-touchable lets a
        // tap outside dismiss it.
        mPopWin.setOutsideTouchable(true);
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.update();
	}
	
	/**
	 * Scales dp by display density and adds 0.5 before truncating, which rounds positive results:
	 * 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(Context context, int dipValue) {
		float fScale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * fScale + 0.5f);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The trimmed phone is read on every click, though only the publish branch uses it.
			strPhone = etPhone.getText().toString().trim();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnPublish:
				if(userProxyId==0){
					Toast.makeText(mContext, getString(R.string.login_please), Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					// The checks run in this order and stop at the first failure, each showing one
					// message.
					if(etName.getText().toString().equals("")) {
						Show("请输入姓名！");
					} else if (etPhone.getText().toString().equals("")) {
						Show("请输入联系号码!");
					} else if (!strPhone.matches("^(1[0-9][0-9])\\d{8}$")) {
						Show("手机号码不符合格式!");
					} else if (tvClass.getText().toString().equals("")) {
						Show("请选择工种！");
					} else if (tvArea.getText().toString().equals("")) {
						Show("请选择维修区域！");
					} else if (etContent.getText().toString().equals("")) {
						Show("请输入维修内容！");
					} else {
						JSONObject object = new JSONObject();
						try {
							object.put("ownerName", etName.getText().toString());
							object.put("ownerPhone", etPhone.getText().toString());
							object.put("provinceName", provinceName);
							object.put("cityName", cityName);
							object.put("districtName", districtName);
							object.put("townName", townName);
							object.put("address", postAddress);
							object.put("workType", tvClass.getText().toString());
							object.put("description", etContent.getText().toString());
							strJson = object.toString();
							
							// strJson is assigned just before the task starts, and the task reads
							// it in doInBackground.
							new postAsyncTask().execute();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case R.id.btnSelClass:
				// The same button toggles the popup, so a second tap while it is showing only
				// dismisses it.
				if (mPopWin.isShowing()) {
					mPopWin.dismiss();
				}
				else {
					if (worktype.size() > 0) {
						// A fresh adapter is built on each opening so that it receives the current
						// cur_pos.
						choiceAdapter = new ChoiceAdapter(mContext, worktype, cur_pos);
						rootList.setAdapter(choiceAdapter);
						mPopWin.showAtLocation(btnSelClass, Gravity.NO_GRAVITY, 0, 0);
					}

				}

				break;
			case R.id.btnSelArea:
				Intent intent = new Intent();
				intent.setClass(mContext, AddressSelect.class);
				// Request code 1. The reply is handled in onActivityResult, which matches on
				// resultCode 1.
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
			// Runs after every branch, including back and publish.
			InputMethodManager imm = (InputMethodManager) BookPublish.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
		}
	};
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        switch(resultCode)  
        {  
        // Only resultCode 1 is handled, and any other result leaves the area unchanged.
        case 1:  
            Bundle bundle = data.getExtras();  
            this.strResult = bundle.getString("result");  
            
            try {
				// getString throws on a missing key, so fields are filled in order until the first
				// absent one. For example, if townName is missing, province, city and district are
				// updated, town and address keep their old values, and tvArea is not updated.
				JSONObject jsonResult = new JSONObject(strResult);
				

				provinceName = jsonResult.getString("provinceName");
				cityName = jsonResult.getString("cityName");
				districtName = jsonResult.getString("districtName");
				townName = jsonResult.getString("townName");
				postAddress = jsonResult.getString("address");
	            
				// The five parts are joined with no separator.
				tvArea.setText(provinceName + cityName + districtName + townName + postAddress);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            break;  
        }  
    }
	
	/**
	 * Sends the request once. common holds the service reply and is read on the UI thread after
	 * the background call.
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
			map.put("userProxyId", userProxyId);
			map.put("strJson", strJson);
			common = HostService.CommonMethod(map, "PE_insertMR");
	    	
			// Always returns true, so the outcome is judged from common in onPostExecute.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (common.Success()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(BookPublish.this);
				builder.setMessage(Html.fromHtml("您已成功发布！").toString());
				
				// Confirming closes the dialog and then finishes the activity.
				builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
	
				builder.create().show();
			} else {
            	Show(common.Error());
			}
		}
	}
}
