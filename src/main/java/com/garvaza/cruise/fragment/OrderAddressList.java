/*
 * Shows a screen titled with the address string, whose list sits in a swipe layout that reports
 * pull-to-refresh and load-more to this activity. Views are looked up once in onCreate. Each
 * resume reads the signed-in user name and wires the back and right buttons to one shared click
 * listener. The right button sends a user with no name to the login screen with a prompt;
 * otherwise it opens the address editor, passing the name parsed as an integer user id.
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
 * 收货地址.
 */
public class OrderAddressList extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private ImageView btnBack, btnRight;
	private TextView tvTitle;
	private TextView bg;
	private ListView mListView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private List<AddressModel> mListAll;
	private AddressAdapter mAdapter;
	/**
	 * User name from DemoApplication, read on each resume; null means nobody is signed in, and the
	 * right button branches on it.
	 */
	private String ident_owner;

	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_common_10);
		findViewById();
		tvTitle.setText(getString(R.string.address));
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setOnLoadListener(this);
	}

	private void findViewById() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnRight = (ImageView) findViewById(R.id.btnRight);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mListView = (ListView) findViewById(R.id.listview);
		bg = (TextView) findViewById(R.id.bg);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();

	}

	private void initView() {
		// Read on every resume, so a login made on the login screen this activity started is
		// picked up when the user comes back.
		ident_owner = DemoApplication.getInstance().getUserName();
		btnBack.setOnClickListener(listener);

		View blank2 = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.list_header, null, false);
		// Runs on every resume, so each return to this screen adds another header-layout view
		// below the list.
		mListView.addFooterView(blank2);
		btnRight.setOnClickListener(listener);

		if (ident_owner != null) {
		}

	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onRefresh() {
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One Intent is built per click, and only the right-button branch fills and starts it.
			Intent it = new Intent();

			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnRight:
				if (ident_owner == null) {
					it.setClass(getBaseContext(), LoginActivity.class);
					startActivity(it);
					Show(getString(R.string.login_please));
				} else {
					it.setClass(getBaseContext(), com.garvaza.pindai.person.AddressEdit.class);
					// The name goes through Integer.parseInt, so it must be a decimal integer
					// string; any other name throws NumberFormatException here.
					it.putExtra("userProxyId", Integer.parseInt(ident_owner));
					startActivity(it);
				}

				break;
			default:
				break;
			}
		}
	};

}
