/*
 * Lists the logistics addresses of one kind (type 1 or 2) for a userProxyId in the current city,
 * and lets the user add, edit, delete or pick one. getWuliuAddress fetches the list for the
 * current type and hands it to a WuliuAdapter, whose row actions call back into addressStatue to
 * edit or, after a confirm dialog, delete. With addressType 0 the two tabs switch type and reload;
 * with addressType 1 or 2 the tabs are hidden, type is fixed, and tapping a row returns that row's
 * district, town and address to the caller through setResult and finishes. The fields type,
 * wuliuAddressModels, bundle and intent are shared by the click handlers and tasks and read at the
 * moment each one runs.
 */
package com.garvaza.cruise.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.WuliuAdapter;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.WuliuAddressModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.pindai.R;
import com.garvaza.pindai.person.WuliuAddressEdit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WuLiuActivity extends BaseActivity implements WuliuAdapter.editAddress {
    private TextView tvCTihuoAddress, tvDaohuoAddress, tvTitle;
    private View lineTihuoAddress, lineDaohuoAddress;
    private MyListView ListView;
    private Button btnSubmit;
    private List<WuliuAddressModel> wuliuAddressModels;
    /**
     * Selects which list is fetched, is passed to the edit screen, and is used as the result code
     * when a row is picked.
     */
    private int type = 1;

    private WuliuAdapter wuliuAdapter;

    /**
     * Location names captured once in init; cityName filters the fetched list and both are passed
     * to the adapter.
     */
    private String cityName = "", privanceName = "";
    /**
     * One Bundle and one Intent are reused for every screen launch and for the picked-row result;
     * each use overwrites the keys it sets.
     */
    private Bundle bundle = new Bundle();
    private Intent intent = new Intent();

    private ImageButton btnBack;
    private LinearLayout tvNoData, llAdd, llLine;
    /**
     * Read from the launch extras; getExtras() must be non-null or init throws.
     */
    private int userProxyId;
    /**
     * Carries the chosen row's id from the delete dialog to deleteAsyncTask, which reads it in the
     * background.
     */
    private int postAddressId1;
    /**
     * 0 (the default when the extra is absent) means manage mode with tabs; 1 or 2 means pick mode
     * for that type.
     */
    private int addressType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuliu_activity);
        findView();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes additions and edits made in WuliuAddressEdit show on
        // return.
        new getWuliuAddress().execute();
    }

    private void init() {

        userProxyId = getIntent().getExtras().getInt("userProxyId");
        addressType = getIntent().getIntExtra("addressType", 0);// 判断从哪个类跳转过来。

        privanceName = DemoApplication.loc.getProviceName();
        cityName = DemoApplication.loc.getCityName();
        btnSubmit.setOnClickListener(listener);
        tvCTihuoAddress.setOnClickListener(listener);
        tvDaohuoAddress.setOnClickListener(listener);
        btnBack.setOnClickListener(listener);

        // In pick mode type is fixed to addressType and the add area and tab underlines are
        // hidden; any other value keeps type at 1 and the tabs active.
        switch (addressType) {
            case 1:
                type = 1;
                llAdd.setVisibility(View.GONE);
                lineTihuoAddress.setVisibility(View.GONE);
                lineDaohuoAddress.setVisibility(View.GONE);
                tvTitle.setText("提货地址");
                break;

            case 2:
                type = 2;
                llAdd.setVisibility(View.GONE);
                lineTihuoAddress.setVisibility(View.GONE);
                lineDaohuoAddress.setVisibility(View.GONE);
                tvTitle.setText("到货地址");
                break;

            default:
                break;
        }

        new getWuliuAddress().execute();

    }

    /**
     * 控件绑定
     */
    private void findView() {
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        ListView = (MyListView) findViewById(R.id.ListView);
        tvNoData = (LinearLayout) findViewById(R.id.tvNoData);
        lineTihuoAddress = findViewById(R.id.lineTihuoAddress);
        lineDaohuoAddress = findViewById(R.id.lineDaohuoAddress);
        tvCTihuoAddress = (TextView) findViewById(R.id.tvCTihuoAddress);
        tvDaohuoAddress = (TextView) findViewById(R.id.tvDaohuoAddress);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        llAdd = (LinearLayout) findViewById(R.id.llAdd);
        llLine = (LinearLayout) findViewById(R.id.llAdd);
        tvTitle = (TextView) findViewById(R.id.tvTitle);


    }

    /**
     * 监听
     */
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;

                case R.id.tvCTihuoAddress:
                    // Each tab sets type, restyles both tab labels and underlines, relabels the
                    // add button and fetches the list for the new type.
                    type = 1;
                    tvCTihuoAddress.setTextColor(Color.parseColor("#1ab7c1"));
                    tvDaohuoAddress.setTextColor(Color.parseColor("#a1a1a1"));
                    lineTihuoAddress.setVisibility(View.VISIBLE);
                    lineDaohuoAddress.setVisibility(View.INVISIBLE);
                    btnSubmit.setText("新增提货地址");
                    new getWuliuAddress().execute();
                    break;
                case R.id.tvDaohuoAddress:
                    type = 2;
                    tvCTihuoAddress.setTextColor(Color.parseColor("#a1a1a1"));
                    tvDaohuoAddress.setTextColor(Color.parseColor("#1ab7c1"));
                    lineTihuoAddress.setVisibility(View.INVISIBLE);
                    lineDaohuoAddress.setVisibility(View.VISIBLE);
                    btnSubmit.setText("新增到货地址");
                    new getWuliuAddress().execute();
                    break;
                case R.id.btnSubmit:

                    // editId 0 asks the edit screen to create a new address of the current type;
                    // both branches differ only in the type value sent.
                    if (type == 1) {
                        //如果选择的事提货地址的话
                        // 跳到添加提货地址界面。
                        bundle.putInt("editId", 0);
                        bundle.putInt("type", type);
                        bundle.putInt("userProxyId", userProxyId);
                        intent.setClass(mContext, WuliuAddressEdit.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (type == 2) {
                        // 跳到添加到货地址界面。
                        bundle.putInt("editId", 0);
                        bundle.putInt("type", type);
                        bundle.putInt("userProxyId", userProxyId);

                        intent.setClass(mContext, WuliuAddressEdit.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    @Override
    public void addressStatue(int state, final int position) {
        // State 1 edits and state 2 deletes the row at position; the adapter supplies both values.
        if (state == 1) {
            // editor
            bundle.putInt("editId", 1);
            bundle.putInt("userProxyId", userProxyId);
            bundle.putInt("postAddressId",
                    wuliuAddressModels.get(position).getPostAddressId());
            bundle.putString("provinceName", DemoApplication.loc.getProviceName());
            bundle.putString("cityName", DemoApplication.loc.getCityName());
            bundle.putString("districtName",
                    wuliuAddressModels.get(position).getDistrictName());
            bundle.putString("townName",
                    wuliuAddressModels.get(position).getTownName());
            bundle.putString("postAddress",
                    wuliuAddressModels.get(position).getPostAddress());
            bundle.putInt("type", type);
            intent.setClass(mContext, WuliuAddressEdit.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (state == 2) {
            // delete
            // postAddressDelete
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("是否要删除该条物流地址？");
            builder.setPositiveButton("是",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog,
                                            int which) {
                            // Read from wuliuAddressModels at click time, so position must still
                            // index the list that was on screen.
                            postAddressId1 = wuliuAddressModels.get(position).getPostAddressId();
                            new deleteAsyncTask().execute();
                            new getWuliuAddress().execute();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("否",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(android.content.DialogInterface dialog,
                                            int which) {

                            dialog.dismiss();
                        }
                    });

            builder.create().show();

        }

    }

    /**
     * 删除一个地址
     */
    public class deleteAsyncTask extends AsyncTask<Void, Void, Boolean> {
        CommonModel model;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Map<String, Object> map = new HashMap<>();
            // The delete request carries only the address id and goes to the server method named
            // postAddressDelete.
            map.put("postAddressId", postAddressId1);

            model = HostService.CommonMethod(map, "postAddressDelete");

            return true;
        }

        protected void onPostExecute(Boolean Result) {
            super.onPostExecute(Result);
            // On failure the server's error text is shown instead of the success string.
            if (model.Success()) {
                Show(getString(R.string.delete_success));
            } else {
                Show(model.Error());
            }
        }
    }

    /**
     * 获取物流地址列表
     */
    class getWuliuAddress extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, Object> map = new HashMap<>();
            // The list request sends userProxyId, the current city and the current type to
            // getlogsticAddr.
            map.put("userProxyId", userProxyId);

            map.put("city", cityName);
            map.put("type", type);

            wuliuAddressModels = HostService.GetlogsticAddr(map,
                    "getlogsticAddr", "");

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A null or empty result is treated as no addresses.
            if (wuliuAddressModels != null && wuliuAddressModels.size() > 0) {

                tvNoData.setVisibility(View.GONE);
                // Passing this activity as the editAddress callback is what routes the adapter's
                // edit and delete actions to addressStatue.
                wuliuAdapter = new WuliuAdapter(WuLiuActivity.this, mContext,
                        wuliuAddressModels, privanceName, cityName);
                ListView.setAdapter(wuliuAdapter);
                ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        //如果是提货或者到货就把填写的地址传值回去
                        if (addressType != 0) {

                            /**
                             * 此处传的是计算运费的地址
                             */
                            intent.putExtra("tihuodistrictname", wuliuAddressModels.get(arg2).getDistrictName());
                            intent.putExtra("daohuotownname", wuliuAddressModels.get(arg2).getTownName());
                            intent.putExtra("daohuoaddress", wuliuAddressModels.get(arg2).getPostAddress());

                            // The result code is the address type, 1 or 2, so the caller can tell
                            // which kind was picked; the extras use the same keys for both kinds.
                            setResult(type, intent);
                            finish();

                        }

                    }
                });
            } else {
                // Clearing the adapter removes rows left from the previous type before the empty
                // view is shown.
                ListView.setAdapter(null);
                tvNoData.setVisibility(View.VISIBLE);
            }
        }
    }
}
