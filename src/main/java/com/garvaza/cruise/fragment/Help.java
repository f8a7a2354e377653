/*
 * Runs a help menu screen with five topic buttons, each of which opens SamplePage, and a back
 * image that closes the screen. onCreate sets the layout, then findViewById stores the six views
 * in fields, then initView attaches one shared listener to each of them. The fields must be filled
 * before the listeners are set. For each click the listener builds a new Intent, always tagged
 * page=Help, and picks which SamplePage entry to show through the integer pos extra.
 */
package com.garvaza.cruise.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.pindai.R;

public class Help extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        // The lookups must come after setContentView, because before it there are no views to
        // find. They must also come before initView, which dereferences every field they fill.
        findViewById();

        initView();
    }

    /**
     * 初始化组件
     */
    private void findViewById() {
        // Each call here passes an id, so it resolves to the Activity's own findViewById(int) and
        // not to this private no-argument method of the same name.
        btnTradeTip = (Button) findViewById(R.id.btnTradeTip);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnQuestion = (Button) findViewById(R.id.btnQuestion);
        btnSafety = (Button) findViewById(R.id.btnSafety);
        btnOrder = (Button) findViewById(R.id.btnOrder);
        btnService = (Button) findViewById(R.id.btnService);
    }

    private Button btnTradeTip;
    private Button btnQuestion;
    private Button btnSafety;
    private Button btnOrder;
    private Button btnService;
    /**
     * 返回
     */
    private ImageView btnBack;

    /**
     * 初始化组件值及监听器
     */
    private void initView() {
        btnTradeTip.setOnClickListener(listener);
        btnBack.setOnClickListener(listener);
        btnQuestion.setOnClickListener(listener);
        btnSafety.setOnClickListener(listener);
        btnOrder.setOnClickListener(listener);
        btnService.setOnClickListener(listener);
    }

    /**
     * The pos values follow the button order on screen: trade tips 0, questions 1, safety 2,
     * ordering 3, customer service 4. Every SamplePage launch also carries page=Help.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent it = new Intent();
            it.putExtra("page", "Help");
            switch (v.getId()) {
                case R.id.btnService:
                    //联系客服
                    it.putExtra("pos", 4);
                    it.setClass(getBaseContext(),
                            com.garvaza.cruise.fragment.SamplePage.class);
                    startActivity(it);
                    break;

                case R.id.btnTradeTip:
                    //交易提醒
                    it.putExtra("pos", 0);
                    it.setClass(getBaseContext(),
                            com.garvaza.cruise.fragment.SamplePage.class);
                    startActivity(it);
                    break;
                case R.id.btnQuestion:
                    //常见问答
                    it.putExtra("pos", 1);
                    it.setClass(getBaseContext(),
                            com.garvaza.cruise.fragment.SamplePage.class);
                    startActivity(it);
                    break;
                case R.id.btnSafety:
                    //安全指引
                    it.putExtra("pos", 2);
                    it.setClass(getBaseContext(),
                            com.garvaza.cruise.fragment.SamplePage.class);
                    startActivity(it);
                    break;
                case R.id.btnOrder:
                    //订货流程
                    it.putExtra("pos", 3);
                    it.setClass(getBaseContext(),
                            com.garvaza.cruise.fragment.SamplePage.class);
                    startActivity(it);
                    break;
                //返回
                case R.id.btnBack:
                    // Finishing returns to the previous screen; the Intent built above for this
                    // click goes unused.
                    Help.this.finish();
                    break;


            }
        }
    };

}
