/*
 * Searches by a typed key or a tapped past term. search records the key through UserDao.addHistory
 * and then opens SearchResult with it. showHistory rebuilds the history area on each onResume, so
 * a term searched before leaving appears on return. Each map value from getHistory is one line of
 * tab-separated words, and each word becomes a TextView handled by wordListener.
 */
package com.garvaza.cruise.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.db.UserDao;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.pindai.R;

import java.util.Map;

/**
 * 搜索：输入关键字或点搜索历史，打开 SearchResult（"strGoodsSearchKey"）。历史记在本地数据库。
 */
public class SearchIndex extends BaseActivity {
	/**
	 * 历史中词与词之间的分隔，输入框是单行，打不出它
	 */
	private static final String SEPARATOR = "\t";
	private ImageButton btnBack;
	private EditText etSearch;
	private Button btnSearch;
	private TextView tvClear;
	private LinearLayout llHistory;
	private UserDao userDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_index);
		userDao = new UserDao(this);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		tvClear = (TextView) findViewById(R.id.tvClear);
		llHistory = (LinearLayout) findViewById(R.id.llHistory);
		btnBack.setOnClickListener(listener);
		btnSearch.setOnClickListener(listener);
		tvClear.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showHistory();
	}

	/**
	 * getHistory 把词按新到旧排成不足 16 个字的行，每行一排，每个词可点
	 */
	private void showHistory() {
		// Cleared first so repeated onResume calls do not stack duplicate lines.
		llHistory.removeAllViews();
		Map<Integer, String> history = userDao.getHistory(SEPARATOR);
		// Keys are read as 0 to size-1, so getHistory must use consecutive keys from 0; a gap
		// gives a null line and split throws.
		for (int i = 0; i < history.size(); i++) {
			LinearLayout line = new LinearLayout(this);
			for (String word : history.get(i).split(SEPARATOR)) {
				// Split yields empty pieces for a leading or doubled tab; they are skipped so no
				// blank, tappable word appears.
				if (word.length() == 0)
					continue;
				TextView tvWord = new TextView(this);
				tvWord.setText(word);
				tvWord.setTextSize(14);
				// Text size 14 is in sp, but padding is raw pixels, so spacing varies with screen
				// density.
				tvWord.setTextColor(0xFF333333);
				tvWord.setPadding(0, 24, 48, 24);
				tvWord.setOnClickListener(wordListener);
				line.addView(tvWord);
			}
			llHistory.addView(line);
		}
	}

	private void search(String key) {
		// Recorded before the result screen opens, so the term is already in history on return.
		userDao.addHistory(key);
		Intent intent = new Intent(mContext, SearchResult.class);
		intent.putExtra("strGoodsSearchKey", key);
		startActivity(intent);
	}

	private View.OnClickListener wordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tapped word also fills the box; it needs no empty check because showHistory
			// never draws empty words.
			String word = ((TextView) v).getText().toString();
			etSearch.setText(word);
			search(word);
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnSearch:
				String key = etSearch.getText().toString().trim();
				// Trimming first means input of only spaces is rejected too.
				if (key.equals("")) {
					Show("请输入搜索内容");
				} else {
					search(key);
				}
				break;
			case R.id.tvClear:
				// Redrawn at once so the cleared list shows without leaving the screen.
				userDao.delHistory();
				showHistory();
				break;
			}
		}
	};
}
