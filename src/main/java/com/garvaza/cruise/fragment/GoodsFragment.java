/*
 * Shopping-cart screen that loads cart rows from a local database on a background task and shows
 * the count and total price of the checked rows. init runs from onActivityCreated, onResume and
 * refresh; it zeroes the totals and starts loadAsyncTask, whose onPostExecute builds a
 * ShopCartAdapter and binds it to the list. The adapter keeps checked state in ProductMap (keyed
 * by product ID) and FactoryMap (keyed by factory ID), and calls back into fc with an action code.
 * fc may update or delete database rows, and setGoods then recomputes the totals, the select list
 * and the select-all icon from ProductMap. saveProducts stores the checked count in
 * SharedPreferences and forwards it to the Handler given through setHandler. The select-all state
 * lives in the image's tag: "NorSelectAll" goes with icon_select and means everything is checked,
 * while "SelectAll" goes with icon_unselect.
 */
package com.garvaza.cruise.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.db.UserDao;
import com.garvaza.cruise.adapter.ShopCartAdapter;
import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.FactoryIndex;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GoodsFragment extends BaseFragment implements ShopCartAdapter.CharaShopInterfae, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    /**
     * Used only by fc to stamp UpdateTime when a quantity changes; it produces fourteen digits
     * with no separators.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式1
    /**
     * userProxyId is parsed from the logged-in user name in init, with 0 meaning no user. AllNum
     * adds up the quantities of all loaded rows. AllList is the number of checked rows.
     */
    private int userProxyId, AllNum, AllList;
    /**
     * Sum of quantity times unit price over the checked rows.
     */
    private double AllPrice;
    private Button btnSubmit;
    private UserDao dao;
    private TextView tvProNum, tvProAllPrice;
    private List<ShopCartModel> mListAll;
    private ListView mListView;
    private ImageButton ivLajitong;
    private CustomDialog.Builder builder;
    private ShopCartAdapter madapter;
    private ImageView imgSelectAll;
    private LinearLayout llNodata;
    private DecimalFormat numberf = new DecimalFormat("0.00");
    /**
     * Starts true and is cleared by onPostExecute when any row's factory is unchecked. setGoods
     * sets it back to true only when every row is checked. init reads it to pick the icon shown
     * before the load finishes.
     */
    private boolean isSelectedAll = true;
    private Handler handler;
    /**
     * Cart row IDs (getID, as strings) of the checked rows, joined with commas for OrderConfirm.
     * It stays null until a load finds rows or select-all is clicked.
     */
    private List<String> select;
    /**
     * Static, and refilled by onPostExecute with each loaded row's ID in list order.
     */
    public static List<Integer> productIds;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must run before init, because init and the load task write into these views.
        findView();
        init();
    }

    public void refresh() {
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because init also runs here, the cart is reloaded each time the fragment resumes. On
        // first display both onActivityCreated and onResume start a load.
        init();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void findView() {
        tvProNum = (TextView) getView().findViewById(R.id.tvProNum);
        tvProAllPrice = (TextView) getView().findViewById(R.id.tvProAllPrice);
        btnSubmit = (Button) getView().findViewById(R.id.btnSubmit2);
        mListView = (ListView) getView().findViewById(R.id.ListView);
        ivLajitong = (ImageButton) getView().findViewById(R.id.ivLajitong);
        imgSelectAll = (ImageView) getView().findViewById(R.id.imgSelectAll);
        llNodata = (LinearLayout) getView().findViewById(R.id.llNodata);
        ivLajitong.setOnClickListener(listener);
        btnSubmit.setOnClickListener(listener);
        imgSelectAll.setOnClickListener(listener);
    }

    /**
     * The intent and bundle are shared by all submit clicks, so the "select" extra is simply
     * overwritten each time.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgSelectAll:
                    //点击全选
                    if ("NorSelectAll".equals(imgSelectAll.getTag())) {
                        imgSelectAll.setImageResource(R.drawable.icon_unselect);
                        imgSelectAll.setTag("SelectAll");
                        updateUi(R.drawable.icon_unselect);
                        for (Map.Entry<Integer, Boolean> entry : madapter.ProductMap.entrySet()) {
                            entry.setValue(false);
                        }
                        for (Map.Entry<Integer, Boolean> entry : madapter.FactoryMap.entrySet()) {
                            entry.setValue(false);
                        }
                        AllList = 0;
                        AllPrice = 0.0;
                        select = new ArrayList<String>();
                        tvProNum.setText("共0件");
                        tvProAllPrice.setText("合计：¥0.00");
                        saveProducts(AllList);
                    } else {
                        imgSelectAll.setImageResource(R.drawable.icon_select);
                        imgSelectAll.setTag("NorSelectAll");
                        updateUi(R.drawable.icon_select);
                        for (Map.Entry<Integer, Boolean> entry : madapter.ProductMap.entrySet()) {
                            entry.setValue(true);
                        }
                        for (Map.Entry<Integer, Boolean> entry : madapter.FactoryMap.entrySet()) {
                            entry.setValue(true);
                        }
                        AllPrice = 0.0;
                        select = new ArrayList<String>();
                        for (int i = 0; i < mListAll.size(); i++) {
                            // Example: rows of 2 × 10.00 and 1 × 5.50 give AllPrice 25.5, which is
                            // shown as "合计：¥25.50".
                            AllPrice = AllPrice + mListAll.get(i).getProductCnt() * mListAll.get(i).getProductPrice();
                            select.add(mListAll.get(i).getID() + "");
                        }
                        AllList = mListAll.size();
                        saveProducts(AllList);
                        tvProNum.setText("共" + AllList + "件");
                        tvProAllPrice.setText("合计：¥" + numberf.format(AllPrice));
                    }
                    break;
                case R.id.btnSubmit2:
                    // A userProxyId of 0 means init found no user name, so the user is sent to
                    // login instead.
                    if (userProxyId == 0) {
                        Toast.makeText(getActivity(), getString(R.string.login_please), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        // Example: select ["12","15"] gives "12,15".
                        String selectJoined = "";
                        if (select != null) {
                            for (int i = 0; i < select.size(); i++) {
                                if (i == 0)
                                    selectJoined += select.get(i);
                                else
                                    selectJoined += "," + select.get(i);
                            }
                            // Submitting needs a non-empty cart table and at least one row checked
                            // in ProductMap. Every product ID in mListAll must have an entry in
                            // ProductMap, because the Boolean is unboxed.
                            if (dao.getShopCartList("").size() != 0) {
                                boolean canCommint = false;
                                for (int i = 0; i < mListAll.size(); i++) {
                                    if (madapter.ProductMap.get(mListAll.get(i).getProductId())) {
                                        canCommint = true;
                                    }
                                }
                                if (canCommint) {
                                    bundle.putString("select", selectJoined);
                                    intent.setClass(getActivity(), OrderConfirm.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else
                                    Toast.makeText(getActivity(), "没有可以提交的商品", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(getActivity(), "没有可以提交的商品", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getActivity(), "没有可以提交的商品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ivLajitong:
                    // madapter stays null until a load finds rows, so before that the trash button
                    // does nothing.
                    if (madapter != null) {
                        boolean isSelect = false;
                        for (int i = 0; i < mListAll.size(); i++) {
                            if (madapter.ProductMap.get(mListAll.get(i).getProductId())) {
                                isSelect = true;
                            }
                        }
                        if (isSelect) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                            builder.setMessage("确定删除选中的商品吗？");
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each checked row is looked up again by product ID, spec,
                                    // unit and color to get its database row ID, then deleted.
                                    // init then reloads the list.
                                    for (int i = 0; i < mListAll.size(); i++) {
                                        if (madapter.ProductMap.get(mListAll.get(i).getProductId())) {
                                            ShopCartModel data1 = mListAll.get(i);
                                            ShopCartModel item1 = dao.getShopCart(data1.getProductId(), data1.getProductSpecName(), data1.getProductUnit(), data1.getProductColor());
                                            dao.deleteShopCart(item1.getID());
                                        }
                                    }
                                    imgSelectAll.setImageResource(R.drawable.icon_select);
                                    imgSelectAll.setTag("NorSelectAll");
                                    init();
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else {
                            Toast.makeText(getActivity(), "请先选中需要删除的商品！", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;
            }
        }
    };
    /**
     * Database row matching the model passed to fc. The delete dialog and code 6 read it after fc
     * returns.
     */
    ShopCartModel item = null;

    /**
     * Builds a new dialog builder and DAO, reads the login and zeroes the counters before starting
     * the asynchronous load. The icon set below is provisional, because execute returns at once
     * and onPostExecute sets the icon again.
     */
    private void init() {
        builder = new CustomDialog.Builder(getActivity());
        // The user name must be numeric text, or parseInt throws NumberFormatException; a null
        // name maps to 0.
        userProxyId = DemoApplication.getInstance().getUserName() != null ? Integer.parseInt(DemoApplication.getInstance().getUserName()) : 0;
        dao = new UserDao(getActivity());
        AllNum = 0;
        AllList = 0;
        AllPrice = 0.0;
        new loadAsyncTask().execute();
        if (isSelectedAll) {
            imgSelectAll.setImageResource(R.drawable.icon_unselect);
            imgSelectAll.setTag("SelectAll");
        } else {
            imgSelectAll.setImageResource(R.drawable.icon_select);
            imgSelectAll.setTag("NorSelectAll");

        }
    }

    //点击全选的方法
    public void updateUi(int res) {
        // Sets both the product and the factory check icon on each child view currently laid out
        // in the list.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view1 = mListView.getChildAt(i);
            ImageView iv = (ImageView) view1.findViewById(R.id.imgSelect);
            ImageView iv_factory = (ImageView) view1.findViewById(R.id.imgSelectFactAll);
            //设置选中的图片
            iv.setImageResource(res);
            iv_factory.setImageResource(res);
        }
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Adapter callback, where count is an action code. Code 7 adds the rows in list to select, and
     * code 8 removes them and clears the select-all icon. Code 0 asks before deleting model, code
     * 6 opens FactoryIndex for item's factory, and codes 3 and 4 only recompute. Any other code
     * writes model's quantity. Codes 7 and 8 also fall into that last branch, because the second
     * if chain is separate from the first. setGoods rebuilds select from ProductMap, so after each
     * call select matches the map.
     */
    @Override
    public void fc(int count, final ShopCartModel model, final List<ShopCartModel> list) {
        // Removes any scroll listener from the list before handling the action.
        mListView.setOnScrollListener(null);
        item = null;
        if (model != null) {
            item = dao.getShopCart(model.getProductId(), model.getProductSpecName(), model.getProductUnit(), model.getProductColor());
            setGoods();
        }
        if (count == 7) {
            //全选工厂
            for (int i = 0; i < list.size(); i++) {
                ShopCartModel item1 = dao.getShopCart(list.get(i).getProductId(), list.get(i).getProductSpecName(), list.get(i).getProductUnit(), list.get(i).getProductColor());
                if (!select.contains("" + item1.getID())) {
                    select.add("" + item1.getID());
                }
                setGoods();
            }
        } else if (count == 8) {
            //取消全选工厂
            for (int i = 0; i < list.size(); i++) {
                ShopCartModel item1 = dao.getShopCart(list.get(i).getProductId(), list.get(i).getProductSpecName(), list.get(i).getProductUnit(), list.get(i).getProductColor());
                if (select.contains("" + item1.getID())) {
                    select.remove("" + item1.getID());
                }
            }
            imgSelectAll.setImageResource(R.drawable.icon_unselect);
            imgSelectAll.setTag("SelectAll");
            setGoods();
        }
        if (count == 0) {
            // Html.fromHtml on plain text, followed by toString, gives back the same text.
            builder.setMessage(Html.fromHtml("确认删除该商品？").toString());
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The product is dropped from ProductMap and the last matching row is removed
                    // from mListAll. If nothing matches, index stays 0 and the first row is
                    // removed. The factory is then removed from FactoryMap if a remaining row of
                    // that factory has no ProductMap entry.
                    madapter.ProductMap.remove(model.getProductId());
                    int factoryId = 0;
                    int index = 0;
                    for (int i = 0; i < mListAll.size(); i++) {
                        if (mListAll.get(i).getProductId() == model.getProductId()) {
                            factoryId = mListAll.get(i).getFactoryId();
                            index = i;
                        }
                    }
                    mListAll.remove(index);
                    for (int j = 0; j < mListAll.size(); j++) {
                        if (factoryId == mListAll.get(j).getFactoryId()) {
                            if (!madapter.ProductMap.containsKey(mListAll.get(j).getProductId())) {
                                madapter.FactoryMap.remove(factoryId);
                            }
                        }
                    }
                    // Each remaining factory's flag is recomputed, and it is true only when every
                    // remaining row of that factory is checked. Example: factory 5 with row A
                    // checked and row B unchecked gets false.
                    for (Map.Entry<Integer, Boolean> map : madapter.FactoryMap.entrySet()) {
                        int key = map.getKey();
                        boolean isselect = true;
                        for (int k = 0; k < mListAll.size(); k++) {
                            if (key == mListAll.get(k).getFactoryId()) {
                                if (!madapter.ProductMap.get(mListAll.get(k).getProductId())) {
                                    isselect = false;
                                }
                            }
                        }
                        if (isselect) {
                            madapter.FactoryMap.put(key, true);
                        } else {
                            madapter.FactoryMap.put(key, false);
                        }
                    }
                    // item must be non-null here, so model must have matched a database row.
                    // refresh reloads asynchronously, so AllList still holds the count from before
                    // the reload. Example: AllList 3 sends arg1 2.
                    dao.deleteShopCart(item.getID());
                    refresh();
                    dialog.dismiss();
                    // Unlike saveProducts, this path does not check handler for null, so
                    // setHandler must have been called first.
                    Message message = handler.obtainMessage();
                    message.arg1 = AllList - 1;
                    message.what = 0;
                    handler.sendMessage(message);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if (count == 6) {
            // Uses item, so model must be non-null and found in the database.
            Bundle bundle = new Bundle();
            bundle.putInt("factoryId", item.getFactoryId());
            bundle.putString("factoryName", item.getFactoryName());
            Intent intent = new Intent();
            intent.setClass(getActivity(), FactoryIndex.class);
            intent.putExtras(bundle);
            startActivity(intent);
            setGoods();
        } else if (count == 4) {
            setGoods();
        } else if (count == 3) {
            setGoods();
        } else {
            if (item != null) {
                // A quantity is only written when it is positive. The row to update is passed in
                // values as "ident", and UpdateTime is stamped with df.
                if (model.getProductCnt() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("UpdateTime", df.format(new Date()));
                    values.put("productCnt", model.getProductCnt());
                    values.put("ident", item.getID());
                    dao.updateShopCart(values);
                }
            }
            setGoods();
        }
    }

    /**
     * Recounts AllList, AllPrice and select from ProductMap. This needs madapter and an entry in
     * ProductMap for every loaded product.
     */
    private void setGoods() {
        AllPrice = 0.0;
        AllList = 0;
        select = new ArrayList<String>();
        boolean isSelecAll = true;
        for (int i = 0; i < mListAll.size(); i++) {
            if (madapter.ProductMap.get(mListAll.get(i).getProductId())) {
                AllPrice = AllPrice + mListAll.get(i).getProductCnt() * mListAll.get(i).getProductPrice();
                AllList++;
                select.add(mListAll.get(i).getID() + "");
            } else {
                isSelecAll = false;
            }
        }
        if (AllList < 0) {
            AllList = 0;
        }
        // isSelectedAll is only ever set to true here; a partial selection leaves it unchanged.
        if (isSelecAll) {
            imgSelectAll.setImageResource(R.drawable.icon_select);
            imgSelectAll.setTag("NorSelectAll");
            isSelectedAll = true;
        } else {
            imgSelectAll.setImageResource(R.drawable.icon_unselect);
            imgSelectAll.setTag("SelectAll");
        }
        tvProNum.setText("共 " + AllList + " 件");
        tvProAllPrice.setText("合计： ¥" + numberf.format(AllPrice));
        //保存到本地
        saveProducts(AllList);
    }

    /**
     * 保存购物车 商品数据
     */
    private void saveProducts(int num) {
        //保存购物车信息
        SharedPreferences share = getActivity().getSharedPreferences("Goodlist", getActivity().MODE_PRIVATE);
        // Writes num under "number" in the "Goodlist" preferences, and commit writes it
        // synchronously.
        SharedPreferences.Editor edit = share.edit();
        edit.putInt("number", num);
        edit.commit();
        // The message sends the field AllList rather than num, so callers set AllList before
        // calling. The empty-cart path relies on init having zeroed it.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.arg1 = AllList;
            message.what = 0;
            handler.sendMessage(message);
        }
    }

    /**
     * onPreExecute replaces mListAll with an empty list, and the background step replaces it with
     * every cart row. If the read fails, the empty list remains and the no-data view is shown.
     */
    private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mListAll = new ArrayList<ShopCartModel>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Empty filter string passed to getShopCartList.
                mListAll = dao.getShopCartList("");
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so it can touch the views directly.
            if (mListAll.size() > 0) {
                llNodata.setVisibility(View.GONE);
                AllPrice = 0.0;
                select = new ArrayList<String>();
                productIds = new ArrayList<Integer>();
                mListView.setVisibility(View.VISIBLE);
                // The loop below reads the new adapter's ProductMap and FactoryMap, so the adapter
                // is built first.
                madapter = new ShopCartAdapter(GoodsFragment.this, getActivity(), mListAll);
                // The local count shadows the field. It is copied to the field before saveProducts
                // so that the handler message carries the new count.
                int AllList = 0;
                for (int i = 0; i < mListAll.size(); i++) {
                    productIds.add(mListAll.get(i).getID());
                    if(!select.contains(mListAll.get(i).getID())){
                        AllNum = AllNum + mListAll.get(i).getProductCnt();
                        if(madapter.ProductMap.containsKey(mListAll.get(i).getProductId())){
                            if (madapter.ProductMap.get(mListAll.get(i).getProductId())) {
                                select.add(mListAll.get(i).getID()+"");
                                AllPrice = AllPrice + mListAll.get(i).getProductCnt() * mListAll.get(i).getProductPrice();
                                AllList++;
                            }
                        }
                    }
                    // Unboxed, so each row's factory needs an entry in FactoryMap. Any unchecked
                    // factory turns off the select-all icon.
                    if(!madapter.FactoryMap.get(mListAll.get(i).getFactoryId())){
                        isSelectedAll = false;
                    }
                }
                // Copies the count into the field so that saveProducts and later actions see the
                // new total.
                GoodsFragment.this.AllList = AllList;
                saveProducts(AllList);
                tvProNum.setText("共 " + AllList + "件");
                tvProAllPrice.setText("合计： ¥" + numberf.format(AllPrice));
                mListView.setAdapter(madapter);
                if (isSelectedAll) {
                    imgSelectAll.setImageResource(R.drawable.icon_select);
                    imgSelectAll.setTag("NorSelectAll");
                } else {
                    imgSelectAll.setImageResource(R.drawable.icon_unselect);
                    imgSelectAll.setTag("SelectAll");
                }
            } else {
                // Empty cart: hides the list, shows the no-data layout and reports 0 both to the
                // preferences and to the handler.
                llNodata.setVisibility(View.VISIBLE);
                imgSelectAll.setTag("SelectAll");
                imgSelectAll.setImageResource(R.drawable.icon_unselect);
                mListView.setVisibility(View.GONE);
                tvProNum.setText("共 " + 0 + "件");
                tvProAllPrice.setText("合计： ¥" + "0.0");
                saveProducts(0);
            }
        }
    }
}
