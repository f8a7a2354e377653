/*
 * Hosts QuickFragment under a back button, passing the factoryId and factoryName extras on as the
 * fragment's arguments and reloading the fragment's data on every resume.
 */
package com.garvaza.cruise.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.pindai.R;

public class QuickOrder extends BaseActivity {
	private ImageView btnBack;
	private int factoryId;
	private String factoryName;
	private QuickFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_activity);
		// The launching intent must carry extras, since getExtras is dereferenced directly.
		factoryName = getIntent().getExtras().getString("factoryName");
		factoryId = getIntent().getExtras().getInt("factoryId");
		Bundle bundle  = new Bundle();
		bundle.putString("factoryName", factoryName);
		bundle.putInt("factoryId", factoryId);
		// A restored activity already has its fragment back, so only a fresh start adds one.
		if (savedInstanceState == null) {
			fragment = new QuickFragment();
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).show(fragment).commit();
		} else {
			// After recreation the restored fragment is found by container id, so onResume still
			// reaches it.
			fragment = (QuickFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		}
		btnBack=(ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		if( fragment!= null){
			// Rebuilds the popup and reruns loadAsyncTask, so series and types are fetched again
			// whenever the screen comes back.
			fragment.refresh();
		}
	}
}
