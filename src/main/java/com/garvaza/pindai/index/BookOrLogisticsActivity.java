/*
 * This screen shows one of two button panels, booking or logistics, chosen by an integer passed in
 * the launching intent. onCreate sets the layout, calls findView to bind the view fields, and then
 * calls init, which needs those fields. init shows the current city name from DemoApplication.loc
 * in both location labels, picks the panel, and attaches the shared listener only to that panel's
 * buttons and to the back button. The listener switches on the clicked view's id and either
 * finishes the screen or starts the matching activity.
 */
package com.garvaza.pindai.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.pindai.R;

public class BookOrLogisticsActivity extends BaseActivity {

	private TextView tvLocation;
	private TextView tvLocation1;
	private TextView tvTitle;
	private ImageButton btnBack;
	private LinearLayout llBook;
	private LinearLayout llLogistics;
	private RelativeLayout btnSearch;
	private RelativeLayout btnFind;
	private RelativeLayout btnReg;
	private RelativeLayout btnRecord;
	private RelativeLayout btnFahuo;
	private RelativeLayout btnSonghuo;
	private RelativeLayout btnMyWuliu;

	private Bundle bundle;
	/**
	 * A value of 1 selects the booking panel and 2 the logistics panel. Any other value, including
	 * 0 when the extra is absent, leaves both panels as the layout declares them.
	 */
	private int inputType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_logistics);
		// This order is required: init dereferences the view fields that findView assigns, so
		// calling it first would fail on null fields.
		findView();
		init();
	}

	private void findView() {
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvLocation1 = (TextView) findViewById(R.id.tvLocation1);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		llBook = (LinearLayout) findViewById(R.id.llBook);
		llLogistics = (LinearLayout) findViewById(R.id.llLogistics);
		btnSearch = (RelativeLayout) findViewById(R.id.btnSearch);
		btnFind = (RelativeLayout) findViewById(R.id.btnFind);
		btnReg = (RelativeLayout) findViewById(R.id.btnReg);
		btnRecord = (RelativeLayout) findViewById(R.id.btnRecord);
		btnFahuo = (RelativeLayout) findViewById(R.id.btnFahuo);
		btnSonghuo = (RelativeLayout) findViewById(R.id.btnSonghuo);
		btnMyWuliu = (RelativeLayout) findViewById(R.id.btnMyWuliu);
	}

	private void init() {
		tvLocation.setText("当前定位城市[" + DemoApplication.loc.getCityName() + "]");
		tvLocation1.setText("当前定位城市[" + DemoApplication.loc.getCityName() + "]");
		// The launcher must supply extras, because getExtras returns null when the intent carries
		// none and the next line would then throw. Bundle.getInt returns 0 for a missing key,
		// which falls through to the default branch.
		bundle = getIntent().getExtras();
		inputType = bundle.getInt("inputType");
		switch (inputType) {
		case 1:
			tvTitle.setText("装修人员与预约");
			llBook.setVisibility(View.VISIBLE);
			llLogistics.setVisibility(View.GONE);
			btnSearch.setOnClickListener(listener);
			btnFind.setOnClickListener(listener);
			btnReg.setOnClickListener(listener);
			btnRecord.setOnClickListener(listener);
			break;
		case 2:
			tvTitle.setText("品代物流系统");
			llBook.setVisibility(View.GONE);
			llLogistics.setVisibility(View.VISIBLE);
			btnFahuo.setOnClickListener(listener);
			btnSonghuo.setOnClickListener(listener);
			btnMyWuliu.setOnClickListener(listener);
			break;

		default:
			break;
		}
		// The back button is wired in every branch, including the default one, so the screen can
		// always be closed.
		btnBack.setOnClickListener(listener);
	}

	/**
	 * Field initializers run when the instance is constructed, before onCreate, so this listener
	 * is already non-null when init attaches it.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		// One Intent is reused for every click, and each setClass call replaces the target
		// component set by the previous click.
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSearch:
				intent.setClass(mContext, BookSearch.class);
				startActivity(intent);
				break;
			case R.id.btnFind:
				intent.setClass(mContext, BookFind.class);
				startActivity(intent);
				break;
			case R.id.btnReg:
				intent.setClass(mContext, BookReg.class);
				startActivity(intent);
				break;
			case R.id.btnRecord:
				intent.setClass(mContext, BookRecord.class);
				startActivity(intent);
				break;
			case R.id.btnFahuo:
				intent.setClass(mContext, LogisticsFahuo.class);
				startActivity(intent);
				break;
			case R.id.btnSonghuo:
				intent.setClass(mContext, LogisticsSonghuo.class);
				startActivity(intent);
				break;
			case R.id.btnMyWuliu:
				intent.setClass(mContext, LogisticsMyWuliu.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
