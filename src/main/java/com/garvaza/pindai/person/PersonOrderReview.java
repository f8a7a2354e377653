/*
 * Lists a user's orders with four state tabs and pull-to-refresh plus load-more paging. The page,
 * state and mListAll fields are shared between the full-reload task, the load-more task and the
 * tab clicks. A full reload runs on create, on every resume, on refresh and after each tab click.
 * It refetches page 1 and rebuilds the adapter. Load-more appends the next page. Row taps open
 * OrderDetail with the row's current state. Adapter callbacks open FactoryIndex for flag 0 or
 * OrderDetail for flag 1.
 */
package com.garvaza.pindai.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.OrderListAdapter;
import com.garvaza.cruise.model.OrderModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.FactoryIndex;

import java.util.ArrayList;
import java.util.List;

public class PersonOrderReview extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, OrderListAdapter.FactoryInterfae {
    private LinearLayout llNodata;
    private ImageButton btnBack;
    private View lineAll, linePending, lineAccept, lineRefuse;
    private TextView tvPending, tvAccept, tvRefuse, tvAll;
    private SwipeRefreshLayout mSwipeLayout;
    private MyListView ListView;
    private OrderListAdapter mAdapter;
    /**
     * page tracks the last page fetched. state is the tab filter sent to the server; tab clicks
     * set it to 3, 0, 1 or 2, and at start it comes from the intent.
     */
    private int page, state, type;
    private int userProxyId;

    private Intent intent = new Intent();
    private Bundle bundle = new Bundle();
    /**
     * The list shown and held by the adapter. A reload swaps it for a new list, and load-more
     * extends it.
     */
    private List<OrderModel> mListAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_order_review);
        findViewById();
        initView();
    }

    private void findViewById() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        llNodata = (LinearLayout) findViewById(R.id.llNodata);
        linePending = findViewById(R.id.linePending);
        lineAccept = findViewById(R.id.lineAccept);
        lineRefuse = findViewById(R.id.lineRefuse);
        lineAll = findViewById(R.id.lineAll);
        tvPending = (TextView) findViewById(R.id.tvPending);
        tvAccept = (TextView) findViewById(R.id.tvAccept);
        tvRefuse = (TextView) findViewById(R.id.tvRefuse);
        tvAll = (TextView) findViewById(R.id.tvAll);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        ListView = (MyListView) findViewById(R.id.ListView);
    }

    private void initView() {
        // The starting intent must carry extras. Missing int keys read as 0.
        bundle = this.getIntent().getExtras();
        userProxyId = bundle.getInt("userProxyId");
        state = bundle.getInt("state");
        type = bundle.getInt("type");

        btnBack.setOnClickListener(listener);

        // The All tab is highlighted at start whatever state arrived. The first query still uses
        // the state extra, not the tab value 3.
        tvAll.setSelected(true);
        tvPending.setOnClickListener(listener);
        tvAccept.setOnClickListener(listener);
        tvRefuse.setOnClickListener(listener);
        tvAll.setOnClickListener(listener);

        mSwipeLayout.setColor(R.color.theme_bg, R.color.theme_bg, R.color.theme_bg, R.color.theme_bg);
        // Mode BOTH, together with the listeners below, lets the layout call both onRefresh and
        // onLoad.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        mSwipeLayout.setLoadNoFull(true);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);

        new loadAsyncTask().execute();
    }

    @Override
    protected void onResume() {
        // Android calls onResume right after onCreate, so the first display starts two full
        // reloads. It also refreshes the list on return from OrderDetail or FactoryIndex.
        super.onResume();
        new loadAsyncTask().execute();
    }

    @Override
    public void onRefresh() {
        new loadAsyncTask().execute();
    }

    @Override
    public void onLoad() {
        new MyAsyncTask().execute();
    }

    public class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {

        public loadAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs in the background. It resets paging so a reload always starts from page 1,
            // whatever load-more did before.
            page = 1;
            mListAll = HostService.GetOrder_QueryNew(userProxyId, "", "", "", state, page, 0, type);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mListAll.size() > 0) {
                llNodata.setVisibility(View.GONE);
                mSwipeLayout.setVisibility(View.VISIBLE);
                // Fewer than 16 rows marks the last page. For example, 5 rows turns load-more off,
                // while 16 turns it on.
                if (mListAll.size() < 16) {
                    mSwipeLayout.setCanLoad(false);
                } else {
                    mSwipeLayout.setCanLoad(true);
                }
                // Rebuilt on every reload around the fresh list. This screen passes 1 where
                // PersonOrderDo passes 0.
                mAdapter = new OrderListAdapter(PersonOrderReview.this, mContext, mListAll, 1, "");
                ListView.setAdapter(mAdapter);
                ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A row id of -1 is skipped. The position indexes mListAll directly, so
                        // the list and the adapter must stay in step.
                        if (id > -1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("state", state);
                            // Sends the order's own state string next to the screen's int tab
                            // state, so OrderDetail receives both.
                            bundle.putString("currentState",mListAll.get(position).getState());
                            bundle.putInt("type", type);
                            bundle.putInt("userProxyId", userProxyId);
                            bundle.putString("OrderNo", mListAll.get(position).getOrderNo());
                            Intent intent = new Intent();
                            intent.setClass(mContext, OrderDetail.class);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        }
                    }
                });
            } else {
                llNodata.setVisibility(View.VISIBLE);
                mSwipeLayout.setVisibility(View.GONE);
            }
            mSwipeLayout.setRefreshing(false);
        }
    }

    class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        List<OrderModel> _list = new ArrayList<OrderModel>();

        public MyAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Incremented before the request, so the query fetches the page after the last one
            // shown.
            page++;
            _list = HostService.GetOrder_QueryNew(userProxyId, "", "", "", state, page, 0, type);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // New rows are appended and the adapter is told to redraw. A short page also ends
            // paging.
            if (_list.size() > 0) {
                mListAll.addAll(_list);
                mAdapter.notifyDataSetChanged();
                if (_list.size() < 16) {
                    mSwipeLayout.setCanLoad(false);
                }
            } else {
                // An empty page rolls page back. For example, page 4 with no rows resets it to 3,
                // and load-more is then disabled.
                page--;
                mSwipeLayout.setCanLoad(false);
            }
            mSwipeLayout.setLoading(false);
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                // Each tab sets state, marks only its own label as selected and shows only its own
                // underline.
                case R.id.tvAll:
                    state = 3;
                    tvPending.setSelected(false);
                    tvAccept.setSelected(false);
                    tvRefuse.setSelected(false);
                    tvAll.setSelected(true);
                    lineAll.setVisibility(View.VISIBLE);
                    linePending.setVisibility(View.INVISIBLE);
                    lineAccept.setVisibility(View.INVISIBLE);
                    lineRefuse.setVisibility(View.INVISIBLE);

                    break;
                case R.id.tvPending:

                    state = 0;
                    tvPending.setSelected(true);
                    tvAccept.setSelected(false);
                    tvRefuse.setSelected(false);
                    tvAll.setSelected(false);
                    lineAll.setVisibility(View.INVISIBLE);
                    linePending.setVisibility(View.VISIBLE);
                    lineAccept.setVisibility(View.INVISIBLE);
                    lineRefuse.setVisibility(View.INVISIBLE);
                    break;
                case R.id.tvAccept:

                    state = 1;
                    tvPending.setSelected(false);
                    tvAccept.setSelected(true);
                    tvRefuse.setSelected(false);
                    tvAll.setSelected(false);
                    lineAll.setVisibility(View.INVISIBLE);
                    linePending.setVisibility(View.INVISIBLE);
                    lineAccept.setVisibility(View.VISIBLE);
                    lineRefuse.setVisibility(View.INVISIBLE);
                    break;
                case R.id.tvRefuse:

                    state = 2;
                    tvPending.setSelected(false);
                    tvAccept.setSelected(false);
                    tvRefuse.setSelected(true);
                    tvAll.setSelected(false);
                    lineAll.setVisibility(View.INVISIBLE);
                    linePending.setVisibility(View.INVISIBLE);
                    lineAccept.setVisibility(View.INVISIBLE);
                    lineRefuse.setVisibility(View.VISIBLE);
                    break;
            }
            // Shared by every case after the switch. Any click handled here, tab or back, starts a
            // full reload with the state just set.
            new loadAsyncTask().execute();
        }

    };

    @Override
    public void fc(OrderModel model, int flag, int position, int index) {
        // Flag 0 opens FactoryIndex for the order's factory, using its id and abbreviation.
        if (flag == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("factoryId", model.getFactoryId());
            bundle.putString("factoryName", model.getAbbreviation());
            Intent intent = new Intent();
            intent.setClass(mContext, FactoryIndex.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (flag == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("state", 0);
            bundle.putInt("type", 1);
            bundle.putInt("userProxyId", userProxyId);
            bundle.putString("OrderNo", model.getOrderNo());
            Intent intent = new Intent();
            intent.setClass(mContext, OrderDetail.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
