/*
 * Lets a user look up one of their orders by number and file a consultation or complaint against
 * it. A lookup runs on a background task, fills the list with the matching orders and records the
 * first result's id and number. The submit button needs both that recorded id and non-empty text,
 * so a lookup must succeed before anything can be sent. Submission posts the order and text to the
 * server's order_Complain method and, on success, shows a dialog whose confirm button closes the
 * screen. Tapping a row opens that order's detail, and the adapter calls back into fc to open a
 * factory's page.
 */
package com.garvaza.pindai.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.ConcultationListAdapter;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.OrderModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.ClearEditText;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.FactoryIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's callback so that list rows can hand an order back to fc.
 */
public class ConfimConcultation extends BaseActivity implements ConcultationListAdapter.FactoryInterfae {
    private ClearEditText editSearch;
    private ClearEditText editContent;
    private ImageButton ivBtnEnter;
    private ImageButton btnBack;
    private MyListView myListView;
    private Button btConcultation;
    private ConcultationListAdapter concultationListAdapter;
    private String dateStart = "";
    private String dateEnd = "";
    private String orderNum = "";
    /**
     * state and type are only forwarded: type goes to the adapter, and both go to the order detail
     * screen.
     */
    private int state = -1;
    private int pageIndex = 1;
    private int pageSize = 10;
    private int type = 0;
    private int userProxyId = 0;
    /**
     * Zero means no order has been found yet, and submit is refused while it stays zero.
     */
    private int orderId = 0;
    private List<OrderModel> orderModels = new ArrayList<OrderModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confim_concultation);
        findView();
        init();
    }

    private void init() {
        // The proxy id comes from the launching screen and is sent with both the lookup and the
        // complaint.
        userProxyId = getIntent().getExtras().getInt("userProxyId");
        ivBtnEnter.setOnClickListener(listener);
        btnBack.setOnClickListener(listener);
        btConcultation.setOnClickListener(listener);
    }

    private void findView() {
        editSearch = (ClearEditText) findViewById(R.id.editSearch);
        editContent = (ClearEditText) findViewById(R.id.editContent);
        myListView = (MyListView) findViewById(R.id.ListView);
        ivBtnEnter = (ImageButton) findViewById(R.id.ivBtnEnter);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btConcultation = (Button) findViewById(R.id.btConcultation);
    }


    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
                case R.id.ivBtnEnter:
                    if (TextUtils.isEmpty(editSearch.getText().toString())) {
                        Toast.makeText(ConfimConcultation.this, "订单号不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        new loadAsyncTask().execute();
                    }
                    break;
                case R.id.btConcultation:
                    // Both the text and a recorded order are needed; orderId is set only by a
                    // lookup that returned rows.
                    if (TextUtils.isEmpty(editContent.getText().toString()) || orderId == 0) {
                        Toast.makeText(ConfimConcultation.this, "请先查询出订单，再提交投诉内容！", Toast.LENGTH_SHORT).show();
                    } else {
                        new confimAsyncTask().execute();
                    }
                    break;
            }
        }
    };

    private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        String search = null;

        /**
         * Captures the search text in the constructor, which runs on the UI thread when the task
         * is created, so doInBackground never reads the view.
         */
        public loadAsyncTask() {
            this.search = editSearch.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Always asks for page 1, since pageIndex is never advanced; the empty strings and
            // zeros are passed through as they stand.
            orderModels = HostService.GetOrder_QueryNew(userProxyId,
                    search, "", "",
                    0, pageIndex, 0, 0);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // orderModels was replaced wholesale by the result, so the adapter and item listener
            // are rebuilt on every successful lookup.
            if (orderModels.size() > 0) {
                concultationListAdapter = new ConcultationListAdapter(ConfimConcultation.this, mContext, orderModels, type);
                myListView.setAdapter(concultationListAdapter);
                myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("state", state);
                        bundle.putInt("type", type);
                        bundle.putInt("userProxyId", userProxyId);
                        // The row's own order, from the list the adapter shows: a later lookup
                        // replaces orderModels (and a failed one clears the search box).
                        OrderModel row = (OrderModel) parent.getItemAtPosition(position);
                        bundle.putInt("factoryId", row.getFactoryId());
                        bundle.putString("OrderNo", row.getOrderNo());
                        Intent intent = new Intent();
                        intent.setClass(mContext, OrderDetail.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                // Only the first row becomes the complaint target, even when several orders come
                // back.
                orderId = orderModels.get(0).getOrderId();
                orderNum = orderModels.get(0).getOrderNo();
            } else {
                Toast.makeText(mContext, "查询不到该订单！", Toast.LENGTH_SHORT).show();
                // A failed lookup clears the search box but keeps orderId and orderNum from any
                // earlier successful lookup.
                editSearch.setText("");
            }
        }
    }

    private class confimAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        CommonModel commonModel;
        /**
         * Read when the task is constructed on the UI thread, so later edits to the box don't
         * change what is sent.
         */
        String content = editContent.getText().toString();

        @Override
        protected Boolean doInBackground(Void... params) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("OrderId", orderId);
                obj.put("OrderNo", orderNum);
                obj.put("ComplainContent", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The complaint is nested as a JSON string under strJson, e.g.
            // {"OrderId":42,"OrderNo":"A1","ComplainContent":"late"}, beside the plain
            // userProxyId.
            String strJson = obj.toString();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userProxyId", userProxyId);
            map.put("strJson", strJson);
            commonModel = HostService.CommonMethod(map, "order_Complain");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Nothing is shown on failure; the dialog appears only once the server reports
            // success.
            if (commonModel.Success()) {
                CustomDialog.Builder builder = new CustomDialog.Builder(ConfimConcultation.this);
                builder.setMessage("确定您的咨询/投诉内容？");
                // The request has already been sent by now, so confirming only shows the toast and
                // closes the screen, and cancel just dismisses the dialog. toString() keeps only
                // the text of the span, so the label is the plain word.
                builder.setPositiveButton(Html.fromHtml("<font color=blue>确定</font>").toString(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Show("提交成功");
                        finish();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Called by the adapter with a row's order; opens that order's factory page with its id, and
     * with its abbreviation as the name.
     */
    @Override
    public void fc(OrderModel orderModel) {
        Bundle bundle = new Bundle();
        bundle.putInt("factoryId", orderModel.getFactoryId());
        bundle.putString("factoryName", orderModel.getAbbreviation());
        Intent intent = new Intent();
        intent.setClass(mContext, FactoryIndex.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
