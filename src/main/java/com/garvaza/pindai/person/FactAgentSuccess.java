/*
 * Confirmation screen whose back and OK buttons both just close it.
 */
package com.garvaza.pindai.person;

import android.os.Bundle;
import android.view.View;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.pindai.R;

/**
 * 代理申请提交成功（FactAgentConfirm 之后）：提示和返回按钮。
 */
public class FactAgentSuccess extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fact_agent_success);
		findViewById(R.id.btnBack).setOnClickListener(listener);
		findViewById(R.id.btnOk).setOnClickListener(listener);
	}

	/**
	 * Field initializers run at construction, before onCreate, so the listener exists by the time
	 * it is attached.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
