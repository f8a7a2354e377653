/*
 * A dialog that shows a worker's name, trade and phone number. In one mode the details and a call
 * button are shown at once. In the other, the user must first confirm their own phone number with
 * an SMS code. The isApply argument picks the mode: 1 shows the info panel, and 0 shows the
 * code-entry panel with a get-code button. In mode 0, btnCode runs postCodeAsyncTask to request a
 * code, and btnOk runs postMatchAsyncTask to check it. A successful check switches the dialog to
 * mode 1 and fires two more background requests. In mode 1, btnOk calls strPhone, asking for
 * CALL_PHONE permission first where needed.
 */
package com.garvaza.cruise.fragment;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.utils.ToastUtils;
import com.garvaza.pindai.R;

import java.util.HashMap;
import java.util.Map;

public class BookSearchDialogFragment extends DialogFragment {
	TextView btnOk, btnCancel;
	TextView tePhone;
	EditText etCode;
	TextView tvInfoType;
	
	/**
	 * strPhone is the worker's number that callPhone dials, userPhone is the user's own number
	 * sent with both code requests, and strCode mirrors the code field for the listener and the
	 * match task.
	 */
	private String strPhone = "",strCode = "",username = "",workType = "",userPhone = "";
	/**
	 * isApply is 0 while verification is pending and 1 once verified; postMatchAsyncTask moves it
	 * from 0 to 1, so the same btnOk changes from checking the code to placing the call.
	 */
	private int userProxyId,clickId,isApply;
	TextView btnCode;
	LinearLayout llEdit;
	RelativeLayout llShow;
	/**
	 * Passed to requestPermissions and compared in onRequestPermissionsResult; both sides must use
	 * this same value or the grant is ignored.
	 */
	public int REQUEST_CODE_ASK_CALL_PHONE = 1;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOk: //申请
				if (isApply == 0) {
					// Both the phone and the code must be non-empty; the non-short-circuit |
					// evaluates both lengths, which yields the same answer as || here.
					boolean lacksInput = (userPhone.length() <= 0) |  (strCode.length() <= 0);	
					if (lacksInput) {
						Toast.makeText(getActivity(), "请输入手机号码和验证码！", Toast.LENGTH_SHORT).show();
					} else {
						// The pattern accepts exactly 11 digits starting with 1, so "12345678901"
						// passes while "1234567890" (10 digits) or "22345678901" (wrong first
						// digit) fall to the irregular-phone toast.
						if (userPhone.matches("^(1[0-9][0-9])\\d{8}$")) {
							new postMatchAsyncTask().execute();
						} else {
							Toast.makeText(getActivity(),getString(R.string.phone_irregular), Toast.LENGTH_SHORT).show();	
						}
					}
				} else if (isApply == 1) {
					// Runtime permission checks exist only from API 23; on older devices the
					// install-time grant applies, so callPhone runs directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限  
					    int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);  
					    if (permission != PackageManager.PERMISSION_GRANTED) {  
					        // 没有拨打电话的权限，去申请，会弹出对话框  
					        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PHONE);  
					    } else {
					    	callPhone();
					    }  
					} else {  
					    callPhone();  
					}  
				};
				break;
			case R.id.btnCode://获取验证码
				// Requesting a code needs only the phone, so only the phone gets the emptiness and
				// format checks.
				if (userPhone.length() <= 0) {
					Toast.makeText(getActivity(), getString(R.string.phone_cannot_be_empty), Toast.LENGTH_SHORT).show();
				} else {
					if (userPhone.matches("^(1[0-9][0-9])\\d{8}$")) {
						new postCodeAsyncTask().execute();
					} else {
						Toast.makeText(getActivity(),getString(R.string.phone_irregular), Toast.LENGTH_SHORT).show();	
					}
				}
				break;
			case R.id.btnCancel:
				getDialog().dismiss();
				break;

			}
		}
	};
	/**
	 * Ignores other request codes; an empty grantResults, as when the request is interrupted, is
	 * treated as a denial and only shows the toast.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)  
	{  
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);  
	    if (requestCode == REQUEST_CODE_ASK_CALL_PHONE) {  
	        //PERMISSION_GRANTED :授权  
	        //PERMISSION_DENIED:拒绝  
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  
	            callPhone();  
	        } else {  
	            ToastUtils.show("电话权限被拒绝!");  
	        }  
	    }  
	}  

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Removes the dialog title bar; window features must be requested before the dialog's
		// content is installed, which happens after this view is returned.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.pop_apply, null);
		
		// All state comes from arguments, so the caller must set these keys; getInt returns 0 for
		// a missing key, which would open the dialog in verification mode.
		isApply = getArguments().getInt("isApply");
		strPhone = getArguments().getString("strPhone");
		username = getArguments().getString("username");
		workType = getArguments().getString("workType");
		clickId = getArguments().getInt("clickId");
		userProxyId = getArguments().getInt("userProxyId");
		userPhone = getArguments().getString("userPhone");
		
		llEdit = view.findViewById(R.id.llEdit);
		llShow = view.findViewById(R.id.rlShow);
		tePhone = view.findViewById(R.id.tePhone);
		etCode = view.findViewById(R.id.etCode);

		btnCode = view.findViewById(R.id.btnCode);
		btnOk = view.findViewById(R.id.btnOk);
		btnCancel = view.findViewById(R.id.btnCancel);
		tvInfoType = view.findViewById(R.id.tvInfoType);
		TextView tv1 = view.findViewById(R.id.tv1);
		TextView tv2 = view.findViewById(R.id.tv2);
		TextView tv3 = view.findViewById(R.id.tv3);
		TextView tv4 = view.findViewById(R.id.tv4);
		TextView tvName = view.findViewById(R.id.tvName);
		TextView tvArea = view.findViewById(R.id.tvArea);
		TextView tvType = view.findViewById(R.id.tvType);
		TextView tvPhone = view.findViewById(R.id.tvPhone);

		tePhone.setText(userPhone);
		// Copying the text on every change lets the click handler and postMatchAsyncTask read
		// strCode without querying the view; programmatic setText calls also pass through here.
		etCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {					
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				strCode = etCode.getText().toString();													
			}
		});
	
		tvInfoType.setText("工人信息");
		tv1.setText("姓名");
		tv3.setText("工种");
		tv4.setText("联系方式");
		tvName.setText(username);
		tvType.setText(workType);
		tvPhone.setText(strPhone);
		tvPhone.setTag(strPhone);

		btnOk.setOnClickListener(listener);
		btnCancel.setOnClickListener(listener);
		// The initial layout follows the mode; btnCode gets the listener only in mode 0, so in
		// mode 1 it is hidden and inert.
		if(isApply == 1){
			btnCode.setVisibility(View.GONE);
			llEdit.setVisibility(View.GONE);
			llShow.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.GONE);
			tvArea.setVisibility(View.GONE);
			btnOk.setText("立即申请");
			btnOk.setTextColor(Color.parseColor("#1ab7c1"));
		}else{
			tvInfoType.setText("申请免费联系");
			llEdit.setVisibility(View.VISIBLE);
			llShow.setVisibility(View.GONE);
			btnCode.setVisibility(View.VISIBLE);
			btnCode.setOnClickListener(listener);
		}		

		return view;
	}
	/**
	 * ACTION_CALL dials strPhone immediately, without a confirmation screen, and needs CALL_PHONE,
	 * which is why the click and permission paths are checked before reaching here.
	 */
	private void callPhone(){
		Intent intent = new Intent(Intent.ACTION_CALL,
		Uri.parse("tel:" + strPhone));
		startActivity(intent); 
	}
	/**
	 * Sends userPhone to userMsgCodeProc_app; doInBackground always returns true, so the real
	 * outcome is read from common in onPostExecute.
	 */
	public  class postCodeAsyncTask extends AsyncTask<Void, Void, Boolean> {
		CommonModel common ;
		@Override
		protected void onPreExecute() {				
		  super.onPreExecute();
		}
       @Override
       protected Boolean doInBackground(Void... params) {   	   	 	  		
		   Map<String, Object> model = new HashMap<>();
		   model.put("phoneNumber", userPhone);		  		   
		   String method = "userMsgCodeProc_app";
		   common = HostService.CommonMethod(model,method,"code");
	       return true;
       }
 	 
	     @Override
	     protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	                // The dialog may have been cancelled while the code was requested.
	                if (!isAdded()) {
	                	return;
	                }
	                if (common.Success()) {
	                	Toast.makeText(getActivity(), getString(R.string.sendcode), Toast.LENGTH_SHORT).show();
	                	// A ret longer than 4 characters is taken as the code and filled in. For
	                	// example, "123456" (6 characters) fills the field, while a 2-character
	                	// ret leaves it empty for the user to type.
	                	if (common.getRet().length() > 4) {
	                		etCode.setText(common.getRet());
	                		strCode = common.getRet();
	                	}
	                } else {
	                	Toast.makeText(getActivity(), common.Error(), Toast.LENGTH_SHORT).show();
	                }
	         }
	   }
	/**
	 * Sends userPhone and strCode to userCheckCode; as with the code task, the result lives in
	 * common rather than in the Boolean.
	 */
	public  class postMatchAsyncTask extends AsyncTask<Void, Void, Boolean> {
		CommonModel common ;
		@Override
		protected void onPreExecute() {				
		  super.onPreExecute();
		}
       @Override
       protected Boolean doInBackground(Void... params) {   	   	 	  		
		   Map<String, Object> model = new HashMap<>();
		   model.put("phoneNumber", userPhone);	
		   model.put("code", strCode);	
		   String method = "userCheckCode";
		   common = HostService.CommonMethod(model,method);
	       return true;
       }
 	 
	     @Override
	     protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	                // On success the views are set to the same layout onCreateView builds for mode
	                // 1. Then isApply becomes 1, so the next btnOk press calls. Clearing the field
	                // also resets strCode through the text watcher, and two fire-and-forget
	                // requests start.
	                if (common.Success()) {
	                	llEdit.setVisibility(View.GONE);
	                	llShow.setVisibility(View.VISIBLE);
	                	btnCode.setVisibility(View.GONE);
	                	tvInfoType.setText("工人信息");
	                	btnOk.setVisibility(View.VISIBLE);
	                	btnOk.setText("立即申请");
	        			btnOk.setTextColor(Color.parseColor("#1ab7c1"));
	        			isApply = 1;
	        			etCode.setText("");
	        			new postAsyncTask().execute();
	        			new GetPhoneNoAsyncTask().execute();
	                } else if (isAdded()) {
	                	Toast.makeText(getActivity(), common.Error(), Toast.LENGTH_SHORT).show();
	                }
	         }
	   }
	/**
	 * Posts clickId, userProxyId and type 1 to PE_getPhoneNumber; onPostExecute does not read
	 * common.
	 */
	class GetPhoneNoAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		CommonModel common;
	     public GetPhoneNoAsyncTask() {
		}
	    @Override
	     protected void onPreExecute() {			
          super.onPreExecute();
	    }
	    @Override
	    protected Boolean doInBackground(Void... params) {
	    	Map<String, Object> model = new HashMap<>();
	        model.put("id",clickId);
            model.put("userProxyId",userProxyId);
            model.put("type", 1);
           
            common = HostService.CommonMethod(model,"PE_getPhoneNumber");
	        return true;
	    }
	
	    @Override
	     protected void onPostExecute(Boolean result) { 	           
	        super.onPostExecute(result);
	         }
	   }
	/**
	 * Posts type 1, clickId under the key userProxyId, and mrId 0 to PE_clickCountAdd; the
	 * response is not read.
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
	    	Map<String, Object> model = new HashMap<>();    
            model.put("type", 1);
            model.put("userProxyId", clickId);
            model.put("mrId", 0);           
            common = HostService.CommonMethod(model,"PE_clickCountAdd");
	        return true;
	    }
	
	    @Override
	     protected void onPostExecute(Boolean result) { 	           
	        super.onPostExecute(result);
	         }
	   }

}
