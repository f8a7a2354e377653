package com.easemob.helpdeskdemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvaza.pindai.R;

/**
 * Screen that lists the user's tickets, with a back button and a link that opens the form for a
 * new message.
 */
public class ShowLeaverMessageListActivity extends BaseActivity {
    private ImageButton btnBack;
    private TextView tv_sendLeaverMsg;
    private TicketListFragment ticketListFragment;
    private FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_leaver_message_list);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        tv_sendLeaverMsg = (TextView) this.findViewById(R.id.tv_sendLeaverMsg);
        //加载工单
        // The ticket list fragment goes into the R.id.frame container; commit() only schedules the
        // transaction, so the fragment is attached after this method returns. On a restore the
        // fragment manager brings the earlier fragment back, so none is added then.
        if (savedInstanceState == null) {
            ticketListFragment = new TicketListFragment();
            ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frame, ticketListFragment).commit();
        }

        tv_sendLeaverMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getBaseContext(), NewLeaverMsgAvtivitys.class);
                startActivity(it);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
