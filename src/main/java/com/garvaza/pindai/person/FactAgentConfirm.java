/*
 * Shows the agency request chosen on the previous screen and submits it. initView reads the
 * address, series, kind, factory names, comma-joined factory ids, level and proxy id from the
 * launching intent and fills the labels. The OK button then posts the proxy id, ids and level to
 * the server's CRM_ProxyBatch method on a background task. On success it opens the success screen
 * and finishes; otherwise it shows the server's error text.
 */
package com.garvaza.pindai.person;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;

import java.util.HashMap;
import java.util.Map;

public class FactAgentConfirm extends BaseActivity {
	private ImageButton btnBack;
	private TextView tvAddress,tvSeries,tvAgentKind,tvFactName;
	private EditText etName,etTel;
	private Button btnOk;

/**
 * factIds arrives as the comma-separated id list built by the list screen.
 */
private String address,series,kind,factName,factIds;
private int userProxyId,proxyLv;
    private Intent intent = new Intent();
    private Bundle bundle = new Bundle();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fact_agent_confirm);
		findViewById();
		initView();
	}

private void findViewById() {
	btnBack = (ImageButton) findViewById(R.id.btnBack);

	tvAddress = (TextView) findViewById(R.id.tvAddress);
	tvSeries = (TextView) findViewById(R.id.tvSeries);
	tvAgentKind = (TextView) findViewById(R.id.tvAgentKind);
	tvFactName = (TextView) findViewById(R.id.tvFactName);
	
	etName = (EditText) findViewById(R.id.etName);
	etTel = (EditText) findViewById(R.id.etTel);
	btnOk = (Button) findViewById(R.id.btnOk);
}

private void initView() {
	// Replaces the empty bundle field with the intent's extras; the keys read here match the ones
	// the list screen puts.
	bundle = this.getIntent().getExtras();
	userProxyId = bundle.getInt("userProxyId");
	address = bundle.getString("address");
	series = bundle.getString("series");
	kind = bundle.getString("kind");
	factName = bundle.getString("factName");
	factIds = bundle.getString("factIds");
	proxyLv = bundle.getInt("proxyLv");
	tvAddress.setText(address);
	tvSeries.setText(series);
	tvAgentKind.setText(kind);
	tvFactName.setText(factName);
	btnBack.setOnClickListener(listener);
	btnOk.setOnClickListener(listener);
}

private View.OnClickListener listener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnOk:
            	new postAsyncTask().execute();
                break;
            }
    	// Runs after every click, back included, so the keyboard is hidden whichever button was
    	// pressed.
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
};

class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {
	CommonModel model;
	public postAsyncTask(){
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userProxyId", userProxyId);
		map.put("factoryIds", factIds);
		map.put("proxyLv", proxyLv);
		model = HostService.CommonMethod(map, "CRM_ProxyBatch", "errorMsg");
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// On failure the text shown to the user comes from model.Error().
		if (model.Success()) {
			Show("提交成功！");
			intent = new Intent(mContext,
					FactAgentSuccess.class);
			startActivity(intent);
			// Finishes right after starting the success screen, so going back from there skips
			// this one.
			finish();	
		}else{
			Show(model.Error());
		}
		
	}
}

}
