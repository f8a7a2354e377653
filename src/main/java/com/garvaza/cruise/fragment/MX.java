/*
 * An address screen with a swipe-refreshable list. onCreate binds the views, sets the title and
 * registers the activity as the refresh and load callback. onResume calls initView every time the
 * screen returns, and initView re-reads the current user name. The right title button then uses
 * that name: with no user it opens LoginActivity, otherwise it opens AddressEdit for that user.
 */
package com.garvaza.cruise.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.AddressAdapter;
import com.garvaza.cruise.model.AddressModel;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;

import java.util.List;

/**
 * Address list screen with a refreshable list. The title button leads to login or to
 * AddressEdit.
 */
public class MX extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	/**
	 * Paging begins at page 1.
	 */
	private int page = 1;// 默认第一页
	private ImageView btnBack, btnRight;
	private ListView mListView;
	private TextView tvTitle,bg;
	private SwipeRefreshLayout swipeRefreshLayout;
	private List<AddressModel> mListAll;
	/**
	 * The logged-in user name, or null when nobody is logged in. It is refreshed on each resume.
	 */
	private String ident_owner;
	private ImageView imgBg;
	private Bundle bundle;
	private AddressAdapter mAdapter;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnRight:
				// A null name means no login, so the user is sent to LoginActivity with a prompt.
				// Otherwise the name is parsed into the "userProxyId" extra, e.g. "1024" becomes
				// 1024.
				if(ident_owner==null){
					it.setClass(getBaseContext(), LoginActivity.class);
					startActivity(it);
					Show(getString(R.string.login_please));
				}else{
					it.setClass(getBaseContext(), com.garvaza.pindai.person.AddressEdit.class);
					it.putExtra("userProxyId", Integer.parseInt(ident_owner));
					startActivity(it);
				}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_common_10);	
		findViewById();
		tvTitle.setText(getString(R.string.address));
		// This activity itself receives both the pull-to-refresh and the load-more callbacks.
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setOnLoadListener(this);

	}

	private void findViewById() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnRight = (ImageView) findViewById(R.id.btnRight);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mListView = (ListView) findViewById(R.id.listview);
		bg = (TextView)findViewById(R.id.bg);
		imgBg = (ImageView) findViewById(R.id.imgBg);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);

	}

	protected void onResume() {
		super.onResume();
		// Running initView on each resume means that a user who logs in from the right button and
		// comes back is seen with the new name.
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		// Keeps the restored state in the bundle field before the superclass restores its views.
		bundle = inState;
		super.onRestoreInstanceState(inState);

	}

	private void initView() {
		ident_owner = DemoApplication.getInstance().getUserName();
		btnBack.setOnClickListener(listener);
		View blank = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.list_header, null, false);
		mListView.addFooterView(blank);
		btnRight.setOnClickListener(listener);
		if(ident_owner!=null){
	}	
	}

	@Override
	public void onRefresh() {
 
	}

	@Override
	public void onLoad() {

	}

}
