/*
 * Shows one text topic picked by the "page" and "pos" extras, with a back button. Only "Help"
 * fills the title and body from the string arrays; any other page keeps the layout's own text.
 */
package com.garvaza.cruise.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.pindai.R;

/**
 * 文字页：按 "page" 和 "pos" 显示一个主题。"Help" 是帮助中心的五个主题（res/values/help.xml）。
 */
public class SamplePage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_page);
		String page = getIntent().getStringExtra("page");
		// pos defaults to 0. A value outside the arrays throws ArrayIndexOutOfBoundsException, so
		// help_title and help_text must hold the same number of entries in matching order.
		int pos = getIntent().getIntExtra("pos", 0);
		if ("Help".equals(page)) {
			((TextView) findViewById(R.id.tvTitle)).setText(getResources().getStringArray(R.array.help_title)[pos]);
			((TextView) findViewById(R.id.tvContent)).setText(getResources().getStringArray(R.array.help_text)[pos]);
		}
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
