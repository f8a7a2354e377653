/*
 * Shows one page at a time of a user's orders for a given state and type, with two tabs that
 * switch the state between 1 and 2 and reload. A full reload (at start, on pull-to-refresh or on a
 * tab change) starts again from page 1 and rebuilds the list, the adapter and the empty view.
 * Load-more asks for the next page and appends it. Both tasks share the page, state and list
 * fields. Taps on a row open OrderDetail, and adapter callbacks can open FactoryIndex.
 */
package com.garvaza.pindai.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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

public class PersonOrderDo extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener, OrderListAdapter.FactoryInterfae {
    private ImageButton btnBack;
    private SwipeRefreshLayout mSwipeLayout;
    private RelativeLayout rlNoData;
    private View lineAccepted, lineDenied;
    private TextView tvAccepted, tvDenied;

    private MyListView ListView;
    private OrderListAdapter mAdapter;
    /**
     * page is the last page number requested: a full reload sets it to 1, each load-more raises
     * it, and an empty page lowers it again. state and type go into every query and are passed on
     * to OrderDetail.
     */
    private int page, state, type;
    private int userProxyId;

    private Intent intent = new Intent();
    private Bundle bundle = new Bundle();

    /**
     * The rows on screen. A full reload replaces the whole list; load-more appends to it.
     */
    private List<OrderModel> mListAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_order_do);
        findViewById();
        initView();
    }

    private void findViewById() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        ListView = (MyListView) findViewById(R.id.ListView);
        lineAccepted = findViewById(R.id.lineAccepted);
        lineDenied = findViewById(R.id.lineDenied);
        tvAccepted = (TextView) findViewById(R.id.tvAccepted);
        tvDenied = (TextView) findViewById(R.id.tvDenied);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        rlNoData = (RelativeLayout) findViewById(R.id.rlNoData);

    }

    private void initView() {
        // The starting intent must carry extras. An int key that is missing reads as 0 from
        // Bundle.getInt.
        bundle = this.getIntent().getExtras();
        userProxyId = bundle.getInt("userProxyId");
        state = bundle.getInt("state");
        type = bundle.getInt("type");
        // The Accepted tab is highlighted at start whatever state arrived; only the state extra
        // decides what the first load requests.
        tvAccepted.setSelected(true);

        btnBack.setOnClickListener(listener);
        tvAccepted.setOnClickListener(listener);
        tvDenied.setOnClickListener(listener);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);

        new loadAsyncTask().execute();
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
            // Runs on the background thread. Resetting page here makes every full reload begin at
            // page 1, even after several load-more calls.
            page = 1;
            // Only userProxyId, state, page and type vary between calls. The other arguments are
            // the same in every query of this screen.
            mListAll = HostService.GetOrder_QueryNew(userProxyId, "", "", "", state, page, 0, type);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mListAll.size() > 0) {
                mSwipeLayout.setVisibility(View.VISIBLE);
                // A page with fewer than 16 rows is taken as the last one. For example, 10 rows
                // turns load-more off, while 16 rows leaves it on so the next swipe asks for page
                // 2.
                if (mListAll.size() < 16) {
                    mSwipeLayout.setCanLoad(false);
                } else {
                    mSwipeLayout.setCanLoad(true);
                }
                rlNoData.setVisibility(View.GONE);
                // A new adapter is built on each reload with the list just fetched, and load-more
                // later notifies this adapter after appending.
                mAdapter = new OrderListAdapter(PersonOrderDo.this, mContext, mListAll, 0, "");
                ListView.setAdapter(mAdapter);
                ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows whose id is -1 are ignored. The position is used directly as an
                        // index into mListAll.
                        if (id > -1) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("state", state);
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
                mSwipeLayout.setVisibility(View.GONE);
                rlNoData.setVisibility(View.VISIBLE);
            }
            // Stops the refresh indicator in both branches, including when the list comes back
            // empty.
            mSwipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        new loadAsyncTask().execute();
    }

    @Override
    public void onLoad() {
        // execute() queues tasks on AsyncTask's serial executor, so a load-more and a reload run
        // one after the other. Both still change page and mListAll.
        new MyAsyncTask().execute();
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
            // Raised before the query, so the request is for the page after the last one loaded.
            page++;
            _list = HostService.GetOrder_QueryNew(userProxyId, "", "", "", state, page, 0, type);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (_list.size() > 0) {
                mListAll.addAll(_list);
                mAdapter.notifyDataSetChanged();
                // A short page means no further pages, so load-more is turned off while the rows
                // just fetched are kept.
                if (_list.size() < 16) {
                    mSwipeLayout.setCanLoad(false);
                }
            } else {
                // Undoes the increment, so page again names the last page that had rows. For
                // example, if page 3 comes back empty, page returns to 2.
                page--;
                mSwipeLayout.setCanLoad(false);
            }
            // Ends the load indicator whether or not rows arrived.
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
                case R.id.tvAccepted:
                    tvAccepted.setSelected(true);
                    tvDenied.setSelected(false);
                    lineAccepted.setVisibility(View.VISIBLE);
                    lineDenied.setVisibility(View.INVISIBLE);
                    // Switching tab only changes state and reloads from page 1. The rows already
                    // shown are dropped when the new list arrives.
                    state = 1;
                    new loadAsyncTask().execute();
                    break;
                case R.id.tvDenied:
                    tvAccepted.setSelected(false);
                    tvDenied.setSelected(true);
                    lineAccepted.setVisibility(View.INVISIBLE);
                    lineDenied.setVisibility(View.VISIBLE);
                    state = 2;
                    new loadAsyncTask().execute();
                    break;
            }
        }
    };

    /**
     * Only flag 0 acts. It opens FactoryIndex using the model's factory id and abbreviation.
     */
    @Override
    public void fc(OrderModel model, int flag, int position, int index) {
        if (flag == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("factoryId", model.getFactoryId());
            bundle.putString("factoryName", model.getAbbreviation());
            Intent intent = new Intent();
            intent.setClass(mContext, FactoryIndex.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
