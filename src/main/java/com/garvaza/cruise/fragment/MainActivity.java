/*
 * Hosts five tabbed screens in one container and tracks a cart-count badge on the bottom bar.
 * onCreate builds the five fragments, or takes back restored ones, and shows one. The tab click
 * listener hides the current fragment, shows the chosen one, refreshes it and redraws the badge
 * from the "Goodlist" preferences, while a Handler lets the cart fragment push the count directly.
 * Static flags set by startOnCartTab, startOnHomeTab or the connection listener are read in
 * onResume and onCreate to switch tabs or send the user to LoginActivity. onResume also starts a
 * once-per-instance background load of follow lists and an upgrade check that can open an update
 * popup.
 */
package com.garvaza.cruise.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.NotificationUpdateActivity;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.DemoHelper;
import com.easemob.helpdeskdemo.db.UserDao;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.easemob.helpdeskdemo.utils.PreferenceManager;
import com.easemob.util.EMLog;
import com.garvaza.cruise.model.AppUpgradeModel;
import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.utils.ToastUtils;
import com.garvaza.pindai.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends BaseActivity implements EMEventListener {
    /**
     * Tag passed to EMLog when a conflict or removed-account dialog fails to build or show.
     */
    protected static final String TAG = "MainActivity";
    // 账号在别处登录
    public static boolean isConflict = false;
    // 账号被移除
    private static boolean isCurrentAccountRemoved = false;
    /**
     * The two resume flags are read once by onResume and then reset to false. They are static so
     * another screen can set them before this instance resumes. When logout is true, every
     * onResume hides the badge, and nothing in this class sets it back to false.
     */
    public static boolean showCartOnResume = false, showHomeOnResume = false, logout = false;
    /**
     * Replaced with a new empty HashMap each time initView runs. loadAsyncTask builds its own
     * local map of the same name instead.
     */
    private static Map<String, Object> map;

    /**
     * 检查当前用户是否被删除
     */
    public static boolean getCurrentAccountRemoved() {
        // Set to true only by showAccountRemovedDialog, and nothing in this class resets it.
        return isCurrentAccountRemoved;
    }

    private MyConnectionListener myConnectionListener;
    /**
     * Static handle to the latest instance built through the normal onCreate path. Nothing in this
     * class clears it.
     */
    public static MainActivity activity;
    // 底部栏5个选项的图标和文字
    private TextView btn_index, btv_good, btn_classify, btn_product, btn_apply, btn_personal;
    // 账号在别处登录dialog
    private boolean isConflictDialogShow;
    // 帐号被移除的dialog
    private boolean isAccountRemovedDialogShow;
    /**
     * Unregistered in onDestroy inside a try block that ignores any exception.
     */
    private BroadcastReceiver internalDebugReceiver;
    //定义文本视图数组
    private TextView[] mTabs;
    // 用于展示内容的fragment
    private IndexFragment fragment1;
    private KindsFragment fragment2;
    private QuickFragment fragment3;
    private GoodsFragment fragment4;
    private PersonFragment fragment5;
    private Fragment[] fragments;
    // 当前fragment的index
    private int currentTabIndex;
    /**
     * index is the tab picked by the last click or resume switch, and number is the last badge
     * count drawn. lear is compared with PreferenceManager's stored value to decide whether the
     * first-run guide overlay appears.
     */
    private int index, number, lear = 1;
    private UserDao dao;
    /**
     * Time of the last Back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;
    /**
     * User name read in onCreate. loadAsyncTask sends it as both ident_owner and ident_liker, and
     * a null or empty value skips that load.
     */
    private String ident_owner;
    /**
     * The window's decor view, which serves as the anchor for the update popup.
     */
    private View view;
    private ShopCartModel model;

    /**
     * Cleared by the first onResume that has a user name, so loadAsyncTask runs at most once per
     * instance.
     */
    private boolean popshow = true;

    /**
     * Created on the first detection of a new version and shown again with showAtLocation on later
     * detections.
     */
    private PopUpdate popUpdate;
    /**
     * Written by loadAsyncTask on its background thread, then read in onPostExecute and in the
     * PopUpdate constructor.
     */
    private AppUpgradeModel VerModel;
    /**
     * Guide overlay holding the four step images that listener2 walks through.
     */
    private RelativeLayout rlFirst;
    private ImageView imgStep1, imgStep2, imgStep3, imgStep4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ident_owner = DemoApplication.getInstance().getUserName();
        // 如果被移除
        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
            DemoHelper.getInstance().logout(false, null);
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {// 在别处登录
            // The conflict case opens login without calling logout here, unlike the
            // removed-account branch above.
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // Only set on this path, so the two restore-to-login branches never publish themselves
            // as the static activity.
            activity = this;
            setContentView(R.layout.activity_main);
            view = getWindow().getDecorView();
            // Must run before the restore branch below, because that branch reads mTabs, which
            // initView fills.
            initView();
            // A restored activity already has its five fragments back, in the order they were added.
            List<Fragment> restored = getSupportFragmentManager().getFragments();
            // On restore, each position is cast to its fragment type. The manager's list must
            // therefore hold exactly these five at indexes 0 to 4, or the casts and get calls
            // throw.
            fragment1 = savedInstanceState == null ? new IndexFragment() : (IndexFragment) restored.get(0);
            fragment2 = savedInstanceState == null ? new KindsFragment() : (KindsFragment) restored.get(1);
            fragment3 = savedInstanceState == null ? new QuickFragment() : (QuickFragment) restored.get(2);
            fragment4 = savedInstanceState == null ? new GoodsFragment() : (GoodsFragment) restored.get(3);
            fragment5 = savedInstanceState == null ? new PersonFragment() : (PersonFragment) restored.get(4);
            fragments = new Fragment[]{
                    fragment1, fragment2, fragment3, fragment4, fragment5
            };
            // A fresh start adds all five fragments in one transaction and hides four of them, so
            // later tab switches only need hide and show. The isAdded checks elsewhere are a
            // fallback.
            if (savedInstanceState == null) {
                // 添加显示第一个fragment
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment1).add(R.id.fragment_container, fragment2)
                        .add(R.id.fragment_container, fragment3).add(R.id.fragment_container, fragment4).add(R.id.fragment_container, fragment5)
                        .hide(fragment2).hide(fragment3).hide(fragment4).hide(fragment5).show(fragment1).commit();
            } else {
                // The tab that was showing stays the current one.
                for (int i = 0; i < fragments.length; i++)
                    if (!fragments[i].isHidden()) index = currentTabIndex = i;
                // The loop above takes the last visible fragment as the current tab, and keeps 0
                // if none is visible. initView selected tab 0, so it is cleared first. For
                // example, a restored tab 3 ends with tab 0 off and tab 3 on, and a restored tab 0
                // ends selected again.
                mTabs[0].setSelected(false);
                mTabs[currentTabIndex].setSelected(true);
            }
            // Registers the connection listener only after the UI exists. Neither restore-to-login
            // branch reaches it.
            init();
        }
    }

    /**
     * Sets the static flag after startActivity returns, which still comes before the new
     * instance's onResume reads it. Because startActivity is asynchronous, onResume sees
     * showCartOnResume true, switches to tab 3 and clears it.
     */
    public static void startOnCartTab(Context context, Boolean flag) {
        // The intent carries no extras. The tab choice travels only through the static flag, and a
        // null flag throws NullPointerException when it is unboxed into the boolean field.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        MainActivity.showCartOnResume = flag;
    }

    /**
     * Same as startOnCartTab, but showHomeOnResume makes onResume switch to tab 0 and then
     * clears it.
     */
    public static void startOnHomeTab(Context context, Boolean flag) {
        // Same launch-then-flag order as startOnCartTab. A null flag also throws on unboxing.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        MainActivity.showHomeOnResume = flag;
    }

    private void init() {
        myConnectionListener = new MyConnectionListener();
        // Matched by removeConnectionListener in onDestroy.
        EMChatManager.getInstance().addConnectionListener(myConnectionListener);
    }

    /**
     * 初始化组件
     */
    private void initView() {
        btn_index = (TextView) findViewById(R.id.btn_index);
        btv_good = (TextView) findViewById(R.id.btv_good);
        btn_classify = (TextView) findViewById(R.id.btn_classify);
        btn_product = (TextView) findViewById(R.id.btn_product);
        btn_personal = (TextView) findViewById(R.id.btn_personal);
        btn_apply = (TextView) findViewById(R.id.btn_apply);

        rlFirst = (RelativeLayout) findViewById(R.id.rlFirst);
        imgStep1 = (ImageView) findViewById(R.id.imgStep1);
        imgStep2 = (ImageView) findViewById(R.id.imgStep2);
        imgStep3 = (ImageView) findViewById(R.id.imgStep3);
        imgStep4 = (ImageView) findViewById(R.id.imgStep4);
        imgStep1.setOnClickListener(listener2);
        imgStep2.setOnClickListener(listener2);
        imgStep3.setOnClickListener(listener2);
        imgStep4.setOnClickListener(listener2);

        // Array order fixes the tab mapping: 0 index, 1 classify, 2 apply, 3 product, 4 personal.
        // It matches the fragments array and the listener's index values. btv_good is the badge,
        // not a tab.
        mTabs = new TextView[5];
        mTabs[0] = btn_index;
        mTabs[1] = btn_classify;
        mTabs[2] = btn_apply;
        mTabs[3] = btn_product;
        mTabs[4] = btn_personal;
        // 把第一个tab设为选中状态
        mTabs[0].setSelected(true);

        dao = new UserDao(mContext);

        // onCreateContextMenu only calls super, so a long press on the classify tab adds no items
        // here.
        registerForContextMenu(mTabs[1]);
        map = new HashMap<String, Object>();
        btn_index.setOnClickListener(listener);
        btn_classify.setOnClickListener(listener);
        btn_product.setOnClickListener(listener);
        btn_personal.setOnClickListener(listener);
        btn_apply.setOnClickListener(listener);

        // lear is 1 here. The guide shows while the stored value is below 1, and storing 2 keeps
        // it hidden afterwards: for a stored 0, 1>0 shows it, and on the next launch 1>2 is false.
        if (lear > PreferenceManager.getInstance().getLear()) {
            rlFirst.setVisibility(View.VISIBLE);
            PreferenceManager.getInstance().setLear(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conflictBuilder != null) {
            conflictBuilder.create().dismiss();
            conflictBuilder = null;
        }
        DemoApplication.getInstance().finishActivity();
        // Null only if the activity finished through a restore-to-login branch, because init never
        // ran there.
        if (myConnectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(myConnectionListener);
        }
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the empty catch swallows that.
            unregisterReceiver(internalDebugReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TextUtils.isEmpty also returns true for null, so a missing or empty user name skips the
        // one-time background load.
        if (ident_owner != null && !TextUtils.isEmpty(ident_owner))
            if (popshow) {
                popshow = false;
                new loadAsyncTask().execute();
            }

        // The cart switch builds one transaction. It adds any fragment not yet added, shows
        // fragment4 and commits at i == 3, and hides the rest. Only tab 3 ends selected, index and
        // currentTabIndex become 3, and clearing the flag makes this happen once per request.
        if (showCartOnResume) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                if (!fragments[i].isAdded()) ft.add(R.id.fragment_container, fragments[i]);
                if (i == 3) {
                    ft.show(fragment4).commit();
                    mTabs[i].setSelected(true);
                } else {
                    ft.hide(fragments[i]);
                    mTabs[i].setSelected(false);
                }
            }
            index = 3;
            currentTabIndex = 3;
            showCartOnResume = false;
        }
        // Runs after the cart block. If both flags are set, this home switch is the one that ends
        // visible, with index and currentTabIndex at 0.
        if (showHomeOnResume) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                if (!fragments[i].isAdded()) ft.add(R.id.fragment_container, fragments[i]);
                if (i == 0) {
                    ft.show(fragment1).commit();
                    mTabs[i].setSelected(true);
                } else {
                    ft.hide(fragments[i]);
                    mTabs[i].setSelected(false);
                }
            }
            index = 0;
            currentTabIndex = 0;
            showHomeOnResume = false;
        }

        if (!isConflict && !isCurrentAccountRemoved) {
        }
        // The quick and cart fragments are refreshed on every resume, whichever tab is showing.
        // They are null only when onCreate took a restore-to-login branch.
        if (fragment3 != null)
            fragment3.refresh();

        if (logout)
            btv_good.setVisibility(View.INVISIBLE);

        if (fragment4 != null) {
            // Hands over the handler so the cart fragment can post what == 0 messages that carry
            // the count in arg1.
            fragment4.setHandler(handler);
            fragment4.refresh();
        }
        // pushActivity here is matched by popActivity in onStop. The event listener registered
        // next is also removed in onStop, so chat events arrive only between resume and stop.
        DemoHelper.getInstance().pushActivity(this);
        // register the event listener when enter the foreground
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{
                EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage
        });
    }

    @Override
    protected void onStop() {
        // Undoes both registrations made in onResume, in the same pairing.
        DemoHelper.getInstance().popActivity(this);
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The static flags are saved so that a recreated instance sends the user to login from
        // onCreate.
        outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
        super.onSaveInstanceState(outState);
    }

    /**
     * Walks the first-run guide. Each tap hides the current step and shows the next, in the order
     * 1, 2, 3, 4. A tap on step 4 hides the whole overlay.
     */
    private View.OnClickListener listener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgStep1:
                    imgStep1.setVisibility(View.GONE);
                    imgStep2.setVisibility(View.VISIBLE);
                    break;
                case R.id.imgStep2:
                    imgStep2.setVisibility(View.GONE);
                    imgStep3.setVisibility(View.VISIBLE);
                    break;
                case R.id.imgStep3:
                    imgStep3.setVisibility(View.GONE);
                    imgStep4.setVisibility(View.VISIBLE);

                    break;
                case R.id.imgStep4:
                    rlFirst.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * button点击事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the tapped tab to its index. An unknown view id leaves index unchanged.
            switch (v.getId()) {

                case R.id.btn_index:
                    index = 0;
                    break;
                case R.id.btn_classify:
                    index = 1;
                    break;
                case R.id.btn_apply:
                    index = 2;
                    break;
                case R.id.btn_product:
                    index = 3;
                    break;
                case R.id.btn_personal:
                    index = 4;
                    break;
            }
            // Tapping the tab already showing skips the transaction, the refresh and the badge
            // redraw. The selection update at the end still runs.
            if (currentTabIndex != index) {
                FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
                trx.hide(fragments[currentTabIndex]);
                // Fallback in case a fragment was never added.
                if (!fragments[index].isAdded()) {
                    trx.add(R.id.fragment_container, fragments[index]);
                }
                trx.show(fragments[index]).commit();
                // Each branch reads "number" from the "Goodlist" preferences, with 0 as the
                // default, and redraws the badge. 0 hides it (GONE on tabs 0 and 1, INVISIBLE on
                // tabs 2 to 4). 1 to 9 shows the digits, 10 to 99 also switches to the wider
                // tv_good_shape2 background, and 100 or more shows "...". For example, 7 shows
                // "7", 42 shows "42" on the wide shape, and 150 shows "...". A negative count
                // matches no branch and leaves the badge as it was.
                if (index == 0) {
                    fragment1.refresh();
                    SharedPreferences sharedPreferences = getSharedPreferences("Goodlist", Context.MODE_PRIVATE);
                    number = sharedPreferences.getInt("number", 0);
                    if (number == 0) {
                        btv_good.setVisibility(View.GONE);
                    } else if (number > 0 && number < 10) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setText(number + "");
                    } else if (number > 9 && number < 100) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setBackgroundResource(R.drawable.tv_good_shape2);
                        btv_good.setText(number + "");
                    } else if (number > 99) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setBackgroundResource(R.drawable.tv_good_shape2);
                        btv_good.setText("...");
                    }
                }
                // Same badge rules as tab 0, after refreshing the classify fragment.
                if (index == 1) {
                    fragment2.refresh();
                    SharedPreferences sharedPreferences = getSharedPreferences("Goodlist", Context.MODE_PRIVATE);
                    number = sharedPreferences.getInt("number", 0);
                    if (number == 0) {
                        btv_good.setVisibility(View.GONE);
                    } else if (number > 0 && number < 10) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setText(number + "");
                    } else if (number > 9 && number < 100) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setBackgroundResource(R.drawable.tv_good_shape2);
                        btv_good.setText(number + "");
                    } else if (number > 99) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setBackgroundResource(R.drawable.tv_good_shape2);
                        btv_good.setText("...");
                    }
                }
                // Same thresholds, but a zero count makes the badge INVISIBLE, so it still takes
                // layout space.
                if (index == 2) {
                    fragment3.refresh();
                    SharedPreferences sharedPreferences = getSharedPreferences("Goodlist", Context.MODE_PRIVATE);
                    number = sharedPreferences.getInt("number", 0);
                    if (number == 0) {
                        btv_good.setVisibility(View.INVISIBLE);
                    } else if (number > 0 && number < 10) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setText(number + "");
                    } else if (number > 9 && number < 100) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setBackgroundResource(R.drawable.tv_good_shape2);
                        btv_good.setText(number + "");
                    } else if (number > 99) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setBackgroundResource(R.drawable.tv_good_shape2);
                        btv_good.setText("...");
                    }
                }
                // Cart tab: refreshes fragment4 and then redraws the badge with the same
                // thresholds.
                if (index == 3) {
                    fragment4.refresh();
                    SharedPreferences sharedPreferences = getSharedPreferences("Goodlist", Context.MODE_PRIVATE);
                    number = sharedPreferences.getInt("number", 0);
                    if (number == 0) {
                        btv_good.setVisibility(View.INVISIBLE);
                    } else if (number > 0 && number < 10) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setText(number + "");
                    } else if (number > 9 && number < 100) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setBackgroundResource(R.drawable.tv_good_shape2);
                        btv_good.setText(number + "");
                    } else if (number > 99) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setBackgroundResource(R.drawable.tv_good_shape2);
                        btv_good.setText("...");
                    }
                }
                // The personal tab gets no refresh call. Only the badge is redrawn.
                if (index == 4) {
                    SharedPreferences sharedPreferences = getSharedPreferences("Goodlist", Context.MODE_PRIVATE);
                    number = sharedPreferences.getInt("number", 0);
                    if (number == 0) {
                        btv_good.setVisibility(View.INVISIBLE);
                    } else if (number > 0 && number < 10) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setText(number + "");
                    } else if (number > 9 && number < 100) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setBackgroundResource(R.drawable.tv_good_shape2);
                        btv_good.setText(number + "");
                    } else if (number > 99) {
                        btv_good.setVisibility(View.VISIBLE);
                        btv_good.setBackgroundResource(R.drawable.tv_good_shape2);
                        btv_good.setText("...");
                    }
                }
            }
            // Deselects the old tab before selecting the new one. When both are the same tab, that
            // tab ends selected.
            mTabs[currentTabIndex].setSelected(false);
            // 把当前tab设为选中状态
            mTabs[index].setSelected(true);
            currentTabIndex = index;
        }
    };

    /**
     * Created on the main thread, so handleMessage runs there and may touch btv_good. Only what ==
     * 0 is handled, with the count in arg1 and the same thresholds as the tab listener. Zero makes
     * the badge INVISIBLE.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                number = msg.arg1;
                // 显示数量
                if (number == 0) {
                    btv_good.setVisibility(View.INVISIBLE);
                } else if (number > 0 && number < 10) {
                    btv_good.setVisibility(View.VISIBLE);
                    btv_good.setText(number + "");
                } else if (number > 9 && number < 100) {
                    btv_good.setVisibility(View.VISIBLE);
                    btv_good.setBackgroundResource(R.drawable.tv_good_shape2);
                    btv_good.setText(number + "");
                } else if (number > 99) {
                    btv_good.setVisibility(View.VISIBLE);
                    btv_good.setBackgroundResource(R.drawable.tv_good_shape2);
                    btv_good.setText("...");
                }
            }


        }
    };

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two Back presses within 2000 ms finish the activity. A press at t=10000 shows the
            // toast and stores 10000. A press at 11500 gives a difference of 1500, so the activity
            // finishes. A press at 12500 instead gives 2500 and shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.show(getString(R.string.exit_system));
                exitTime = System.currentTimeMillis();
            } else {
                ToastUtils.cancel();
                finish();
            }
            // Returning true consumes the key on ACTION_DOWN, so the default Back handling never
            // runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Kept as fields so onDestroy and the positive buttons can reset them to null. An existing
     * builder is reused rather than rebuilt.
     */
    private AlertDialog.Builder conflictBuilder;
    private AlertDialog.Builder accountRemovedBuilder;

    /**
     * 显示帐号在别处登录dialog
     */
    private void showConflictDialog() {
        // Logs out before any check. The dialog shows only while the activity is not finishing.
        isConflictDialogShow = true;
        DemoHelper.getInstance().logout(true, null);
        String st = getResources().getString(R.string.Logoff_notification);
        if (!MainActivity.this.isFinishing()) {
            try {
                if (conflictBuilder == null) conflictBuilder = new AlertDialog.Builder(MainActivity.this);
                conflictBuilder.setTitle(st);
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        conflictBuilder = null;
                        // Opens login without finishing this activity, unlike the removed-account
                        // button, which calls finish first.
                        startActivity(new Intent(MainActivity.this.mContext, LoginActivity.class));

                    }
                });
                conflictBuilder.setCancelable(false);
                conflictBuilder.create().show();
                // Set only after show() returns. If building or showing throws, the catch below
                // logs the error and isConflict stays false, so onSaveInstanceState saves false.
                isConflict = true;
                // Deletes each cart row listed in GoodsFragment.productIds through the UserDao
                // created in initView, then drops the list.
                if (GoodsFragment.productIds != null) {
                    for (int i = 0; i < GoodsFragment.productIds.size(); i++)
                        dao.deleteShopCart(GoodsFragment.productIds.get(i));
                    GoodsFragment.productIds = null;
                }
            } catch (Exception e) {
                EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
            }
        }
    }

    /**
     * 帐号被移除的dialog
     */
    private void showAccountRemovedDialog() {
        // Same structure as showConflictDialog. It logs out, shows a non-cancelable dialog if the
        // activity is not finishing, and sets the static flag only after show() succeeds.
        isAccountRemovedDialogShow = true;
        DemoHelper.getInstance().logout(true, null);
        String st5 = getResources().getString(R.string.Remove_the_notification);
        if (!MainActivity.this.isFinishing()) {
            try {
                if (accountRemovedBuilder == null) accountRemovedBuilder = new AlertDialog.Builder(MainActivity.this);
                accountRemovedBuilder.setTitle(st5);
                accountRemovedBuilder.setMessage(R.string.em_user_remove);
                accountRemovedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        accountRemovedBuilder = null;
                        finish();
                        startActivity(new Intent(mContext, LoginActivity.class));

                    }
                });
                accountRemovedBuilder.setCancelable(false);
                accountRemovedBuilder.create().show();
                isCurrentAccountRemoved = true;
                if (GoodsFragment.productIds != null) {
                    for (int i = 0; i < GoodsFragment.productIds.size(); i++) {
                    }
                    GoodsFragment.productIds = null;
                }
            } catch (Exception e) {
                // Any failure while building or showing the dialog is only logged, and
                // isCurrentAccountRemoved keeps its old value.
                EMLog.e(TAG, "---------color userRemovedBuilder error" + e.getMessage());
            }

        }

    }

    // 创建上下文菜单
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * 连接监听listener
     */
    public class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            // The work is posted with runOnUiThread because the dialog methods it calls build and
            // show dialogs.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // -1023: 账号被移除
                    if (error == -1023) {
                        // Logs out, clears the stored user name and then shows the dialog. Error
                        // codes other than the two handled here are ignored.
                        DemoHelper.getInstance().logout(true, null);
                        DemoApplication.getInstance().setUserName(null);
                        showAccountRemovedDialog();
                    } else if (error == -1014) { // -1014: 账号在别处登录
                        DemoHelper.getInstance().logout(true, null);
                        DemoApplication.getInstance().setUserName(null);
                        showConflictDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onEvent(EMNotifierEvent emNotifierEvent) {
        // onResume registers only new and offline messages, so the default case is a fallback.
        // Registration ends in onStop, so events reach this method only while the activity is
        // visible.
        switch (emNotifierEvent.getEvent()) {
            case EventNewMessage: // 普通消息
                // 提示新消息
                EMMessage message = (EMMessage) emNotifierEvent.getData();
                DemoHelper.getInstance().getNotifier().onNewMsg(message);
                // Show receives the toString of the message body.
                Show(message.getBody().toString());
                break;
            case EventOfflineMessage:
                List<EMMessage> messages = (List<EMMessage>) emNotifierEvent.getData();
                DemoHelper.getInstance().getNotifier().onNewMesg(messages);
                break;
            default:
                break;
        }
    }

    /**
     * The popup shows itself full screen and centred on the anchor from inside the constructor,
     * then fills its texts from VerModel, so VerModel must already hold the upgrade result. Cancel
     * or a tap on the background dismisses it. OK opens NotificationUpdateActivity and stores the
     * download flag and the package address in the application object.
     */
    private class PopUpdate extends PopupWindow {
        public PopUpdate(View parent) {
            super(MainActivity.this);
            View view = View.inflate(MainActivity.this, R.layout.pop_update, null);
            LinearLayout bg = (LinearLayout) view.findViewById(R.id.bg);
            TextView tvVer = (TextView) view.findViewById(R.id.tvVer);
            TextView tvSize = (TextView) view.findViewById(R.id.tvSize);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            Button btnOk = (Button) view.findViewById(R.id.btnOk);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            this.setBackgroundDrawable(null);// 设置背景
            this.setFocusable(true); // 设置PopupWindow可获得焦点
            this.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
            this.setContentView(view);
            // Shown before the texts are set. The text views are filled later in the same
            // constructor call.
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
            this.update();
            tvVer.setText(getString(R.string.new_ver) + VerModel.getNewVer());
            tvSize.setText(getString(R.string.new_app_size) + VerModel.getAppSize());
            tvContent.setText(VerModel.getPublishNotice());
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.setClass(getBaseContext(), NotificationUpdateActivity.class);
                    startActivity(it);
                    DemoApplication.getInstance().setDownload(true);
                    // The address comes from the same VerModel that filled the version and size
                    // texts.
                    DemoApplication.getInstance().setApkUrl(VerModel.getAddressUri());
                    dismiss();
                }
            });
        }
    }

    /**
     * 获取粉丝、关注列表及版本信息
     */
    private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Raw responses from the two follow-list calls, read in onPostExecute.
         */
        String strFans, strCare;
        Map<String, EaseUser> localUsers;

        public loadAsyncTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // This local map takes the place of the outer static field within the method. The same
            // ident fills both keys.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("ident_owner", ident_owner);
            map.put("ident_liker", ident_owner);
            strFans = HostService.CommonMethodResult(map, "followMaster_GetFollowMeListByOwnerIdent");
            strCare = HostService.CommonMethodResult(map, "followMaster_GetFollowTaListByOwnerIdent");
            // Assigns the outer field from the background thread. onPostExecute reads it
            // afterwards on the UI thread.
            VerModel = HostService.AppUpgradeCheckout(getVersionName());
            // Always returns true, and onPostExecute does not read the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The update popup appears only when the check succeeded and reports a new version.
            // The first time, the constructor shows it. Later, the existing popup is shown again
            // at the same anchor.
            if (VerModel.Success())
                if (VerModel.getHasNew()) {
                    if (popUpdate == null)
                        popUpdate = new PopUpdate(view);
                    else
                        popUpdate.showAtLocation(view, Gravity.CENTER, 0, 0);
                }

            try {
                // Responses of 10 characters or fewer are skipped as empty. Longer ones are parsed
                // as a JSON array and element 0 is read. A parse failure, or an array with no
                // element 0, raises JSONException and shows the option_error message.
                if (strFans.length() > 10) {
                    JSONArray array = new JSONArray(strFans);
                    array.getJSONObject(0);
                }
                if (strCare.length() > 10) {
                    JSONArray array = new JSONArray(strCare);
                    array.getJSONObject(0);
                }
            } catch (JSONException e) {
                Show(getString(R.string.option_error));
            }
        }

        /**
         * Returns this package's versionName for the upgrade check, or "1.0.0" when the package
         * manager cannot find the package.
         */
        protected String getVersionName() {
            // 获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            // getPackageName()是当前应用的包名
            PackageInfo packInfo = null;
            String version = null;
            try {
                packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                version = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "1.0.0";
                e.printStackTrace();
            }
            return version;
        }
    }

}
