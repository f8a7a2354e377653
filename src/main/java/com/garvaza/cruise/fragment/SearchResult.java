/*
 * Shows the factories that match a search key passed in the launching intent, as a list that can
 * be pulled down to reload and pulled up to append more. A pull down, or any call to initView,
 * runs loadAsyncTask, which resets page to 1, replaces mListAll with the first page and builds a
 * new FactoryListAdapter over that list. A pull up runs MyAsyncTask, which asks for the next page
 * and appends it to the same mListAll, so it relies on an earlier first-page load having created
 * mAdapter. Tapping a row opens FactoryIndex with that factory's id and name.
 */
package com.garvaza.cruise.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.FactoryListAdapter;
import com.garvaza.cruise.model.FactoryListModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.FactoryIndex;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {

    private ImageView btnBack;
    private LinearLayout tvNoData;
    private ListView mListView;
    private FactoryListAdapter mAdapter;
    private String strGoodsSearchKey="";
    /**
     * Page number of the last request: set to 1 by each full reload, raised by one before each
     * load-more, and lowered again when a load-more returns no rows.
     */
    private int page;
    /**
     * Rows on screen; the adapter is built over this exact list object, so rows appended here show
     * after notifyDataSetChanged.
     */
    private List<FactoryListModel> mListAll;
    private Bundle bundle;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * 监听
     */

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the back button is handled; any other view id falls through and does nothing.
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        // Views must be bound before initView, which sets listeners on them.
        findViewById();
        initView();
    }

    /**
     * 控件初始化
     */
    private void findViewById() {
        // 返回
        btnBack = (ImageView) findViewById(R.id.btnBack);
        tvNoData = (LinearLayout) findViewById(R.id.tvNoData);
        mListView = (MyListView) findViewById(R.id.ListView);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-reads the search key from the intent and reloads page 1.
        initView();
    }

    private void initView() {
        btnBack.setOnClickListener(listener);

        bundle=getIntent().getExtras();
        // The launching intent must carry extras; without them getExtras() gives null and this
        // call throws.
        strGoodsSearchKey=bundle.getString("strGoodsSearchKey");

        mSwipeLayout.setColor(R.color.theme_bg,
                R.color.theme_bg, R.color.theme_bg, R.color.theme_bg);
        // BOTH turns on both gestures: pulling down calls onRefresh and pulling up calls onLoad.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        mSwipeLayout.setLoadNoFull(true);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);

        // 显示列表
        new loadAsyncTask().execute();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        bundle = savedInstanceState;

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        new loadAsyncTask().execute();
    }

    @Override
    public void onLoad() {
        new MyAsyncTask().execute();
    }
    /**
     * 显示工厂列表
     *
     */
    class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // A full reload always starts from page 1 whatever load-more had reached.
            page = 1;
            mListAll = new ArrayList<>();
            mListAll = HostService.GetFactroyListPage(strGoodsSearchKey, 0, "", 0, "", "", "", -1, page, 0);
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // onPostExecute reads size(), so the service result is expected to be non-null.
            if (mListAll.size() > 0) {
                tvNoData.setVisibility(View.GONE);
                mSwipeLayout.setVisibility(View.VISIBLE);
                // With 10 rows the pull-up load is turned off; with 16 or more it is turned on.
                if (mListAll.size() < 16) {
                    mSwipeLayout.setCanLoad(false);
                } else {
                    mSwipeLayout.setCanLoad(true);
                }


                // A fresh adapter on each reload drops the rows that earlier load-mores appended.
                mAdapter = new FactoryListAdapter(SearchResult.this, mListAll);
                mListView.setAdapter(mAdapter);

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0,
                                            View arg1, int position, long id) {
                        if (id > -1) {

                            // 传递的参数
                            Bundle bundle = new Bundle();
                            // position indexes mListAll directly, which matches the rows shown
                            // because the adapter holds the same list.
                            bundle.putInt("factoryId",
                                    mListAll.get(position).getFactoryId());
                            bundle.putString("factoryName",
                                    mListAll.get(position).getFactoryName());

                            // 跳转指定的类
                            Intent intent = new Intent();
                            intent.setClass(SearchResult.this,
                                    FactoryIndex.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                mSwipeLayout.setVisibility(View.GONE);
            }

            // The refresh spinner is stopped in both the found and empty cases.
            mSwipeLayout.setRefreshing(false);
        }

    }

    class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        List<FactoryListModel> _list = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            _list = new ArrayList<>();
            // Raised before the request, so after a first load (page 1) this asks for page 2.
            page++;
            _list = HostService.GetFactroyListPage(strGoodsSearchKey, 0, "", 0, "", "", "", -1, page, 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (_list.size() > 0) {
                // The rows go into the same list object the adapter was built with, on the UI
                // thread, so notifyDataSetChanged is enough to show them.
                mListAll.addAll(_list);
                mAdapter.notifyDataSetChanged();
                // A short page, for example 7 rows, turns load-more off but keeps the raised page
                // number.
                if (_list.size() < 16) {
                    mSwipeLayout.setCanLoad(false);
                }
            } else {
                // Puts page back, for example from 3 to 2, so it again names the last page that
                // returned rows.
                page--;
                mSwipeLayout.setCanLoad(false);
            }
            // Ends the pull-up indicator whether or not rows were added.
            mSwipeLayout.setLoading(false);
        }
    }
}
