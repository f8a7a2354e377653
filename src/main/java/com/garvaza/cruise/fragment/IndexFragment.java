/*
 * Runs the home screen fragment: a picture banner of featured factories, a list of popular
 * factories, category and service shortcuts, and a city picker. onCreateView inflates the layout,
 * and onActivityCreated runs findView and then init. init wires one shared click listener to every
 * control, sizes the banner and starts loadAsyncTask. It also schedules run_load to poll for a
 * location fix and handles the coarse-location permission, whose answer arrives in
 * onRequestPermissionsResult. loadAsyncTask fetches factories and banner ads from HostService off
 * the main thread and then fills the gallery and list, whose item clicks both open FactoryIndex
 * with factoryId and factoryName.
 */
package com.garvaza.cruise.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.ChatActivity;
import com.easemob.helpdeskdemo.utils.PreferenceManager;
import com.garvaza.cruise.adapter.FactoryListAdapter;
import com.garvaza.cruise.model.FactoryListModel;
import com.garvaza.cruise.utils.CacheUtils;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.cruise.widget.MyPagerGalleryView;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.BookOrLogisticsActivity;
import com.garvaza.pindai.index.FactoryIndex;
import com.garvaza.pindai.index.KindsActivity;
import com.garvaza.pindai.index.PopRight;
import com.ta.utdid2.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends BaseFragment {
    private int seriesId = 0;
    private int typeId = 0;
    private int subTypeId = 0;
    private RelativeLayout btnBook;
    private RelativeLayout btnLogistics;
    private ImageView iv_service;
    /**
     * Popular-factory list, replaced on every loadAsyncTask run; the list's item click handler
     * reads it by position.
     */
    private List<FactoryListModel> mListAll;
    /**
     * Set to 1 on every load, matching the page number passed to GetHotFactory.
     */
    private int page;
    PreferenceManager preferenceManager;
    CacheUtils cacheUtils;
    private DemoApplication app;
    /**
     * Bound to the looper of the thread that constructs the fragment; run_load is posted on it and
     * updates tvCity.
     */
    private Handler handler = new Handler();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    /**
     * Request code 2 is the one init uses for ACCESS_COARSE_LOCATION. Only a grant of that first
     * permission starts the location client and shows DoingCity; a denial or an empty result array
     * leaves the city label unchanged.
     */
    public void onRequestPermissionsResult(int requestCode,  @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    DemoApplication.mapLocationClient.startLocation();
                    tvCity.setText(DemoApplication.DoingCity);
                }break;
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.index, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findView must run before init, since init dereferences every view field it fills; by
        // this callback onCreateView has returned, so getView() has a view to search.
        findView();
        init();
    }

    private void findView() {
        // The application object is kept only to pass to PopRight when the city picker opens.
        app = (DemoApplication) getActivity().getApplication();
        tvCity = (RadioButton) getView().findViewById(R.id.tvCity);
        btnSearch = (Button) getView().findViewById(R.id.btnSearch);

        lvAds = (RelativeLayout) getView().findViewById(R.id.lvAds);
        btnBook = (RelativeLayout) getView().findViewById(R.id.btnBook1);
        btnLogistics = (RelativeLayout) getView().findViewById(R.id.btnLogistics);

        gallery = (MyPagerGalleryView) getView().findViewById(R.id.adgallerys);
        ovalLayout = (LinearLayout) getView().findViewById(R.id.ovalLayout1);
        mListView = (MyListView) getView().findViewById(R.id.ListView);
        iv_service=(ImageView)getView().findViewById(R.id.iv_service);
        //类别
        btnClass1 = (Button) getView().findViewById(R.id.btnClass1);
        btnClass2 = (Button) getView().findViewById(R.id.btnClass2);
        btnClass3 = (Button) getView().findViewById(R.id.btnClass3);
        btnClass4 = (Button) getView().findViewById(R.id.btnClass4);
        btnClass5 = (Button) getView().findViewById(R.id.btnClass5);
        btnClass6 = (Button) getView().findViewById(R.id.btnClass6);
    }

    /**
     * Re-runs all of init. Listeners are set again, replacing the old ones, another run_load poll
     * is queued, another load task starts and the permission check repeats.
     */
    public void refresh() {
        init();
    }

    private void init() {
        cacheUtils = CacheUtils.get(getActivity());
        // The first location check waits 3000 ms; after that run_load retries every 1000 ms until
        // a fix arrives.
        handler.postDelayed(run_load, 3 * 1000);
        tvCity.setOnClickListener(listener);
        btnSearch.setOnClickListener(listener);
        btnClass1.setOnClickListener(listener);
        btnClass2.setOnClickListener(listener);
        btnClass3.setOnClickListener(listener);
        btnClass4.setOnClickListener(listener);
        btnClass5.setOnClickListener(listener);
        btnClass6.setOnClickListener(listener);
        btnBook.setOnClickListener(listener);
        btnLogistics.setOnClickListener(listener);
        iv_service.setOnClickListener(listener);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);//父元素为LinearLayout，所以使用LinearLayout.LayoutParams
        // For example, on a 1080-pixel-wide screen the banner becomes 1080 by 480 pixels, because
        // 1080 * 4 / 9 in integer math is 480.
        params.width = dm.widthPixels;//宽度为手机屏幕的宽度，自动适配手机的分辨率
        params.height = dm.widthPixels * 4 / 9;//高度按图片的比例设置
        lvAds.setLayoutParams(params);
        // The load runs in the background, cached under "PD_hotFactory" or not, so the main
        // thread never waits for the network.
        new loadAsyncTask().execute();
        // Runtime permission requests exist only from API 23. When the permission is still missing
        // there, the city is shown later from onRequestPermissionsResult rather than here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //没有权限
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        2);

            } else {//有权限
                tvCity.setText(DemoApplication.DoingCity);
            }
        }else {//6.0以下无需动态申请权限
            tvCity.setText(DemoApplication.DoingCity);
        }


    }

    /**
     * Fetches data in doInBackground, then builds the UI in onPostExecute, which AsyncTask runs on
     * the main thread after the fetch returns. ads is kept per task instance, so gallery clicks
     * index the same list the gallery was started with.
     */
    class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        List<FactoryListModel> ads = new ArrayList<>();
            public loadAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Boolean doInBackground(Void... params) {
            // These fields are written off the main thread and read in onPostExecute, which runs
            // only after this method returns.
            page = 1;
            mListAll = new ArrayList<>();
            mListAll = HostService.GetHotFactory(1);
            urlImageList = new ArrayList<String>();
            ads = HostService.GetFactoryShow();
            urlImageList = new ArrayList<String>();
            // One picture URL per ad, in the same order, so gallery index i refers to ads.get(i).
            for (int i = 0; i < ads.size(); i++) {
                    urlImageList.add(ads.get(i).getPicUrl());
            }
            // The result is always true; onPostExecute ignores it and decides what to show by the
            // sizes of the lists.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // With no ad URLs the gallery is neither started nor given a click listener.
            if (urlImageList.size() > 0) {
                gallery.start(getActivity(), urlImageList, drawables, 3000, ovalLayout, R.drawable.dot_focused, R.drawable.dot_normal, null, null);
                gallery.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() {
                    @Override
                    public void onItemClick(int curIndex) {
                        {
                            Bundle bundle = new Bundle();
                            // curIndex indexes ads directly; this works because urlImageList was
                            // built from ads one to one.
                            bundle.putInt("factoryId", ads.get(curIndex).getFactoryId());
                            bundle.putString("factoryName", ads.get(curIndex).getFactoryName());
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), FactoryIndex.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
            }
            // An empty result leaves the list with whatever adapter and listener an earlier load
            // gave it.
            if (mListAll.size() > 0) {
                mAdapter=new FactoryListAdapter(getActivity(),mListAll);
                mListView.setAdapter(mAdapter);
                //注册监听器
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // Rows whose id is negative are skipped; otherwise arg2, the clicked
                        // position, indexes mListAll.
                        if(arg3>-1) {
                            if (mListAll.size() > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("factoryId", mListAll.get(arg2).getFactoryId());
                                bundle.putString("factoryName", mListAll.get(arg2).getFactoryName());
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), FactoryIndex.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }



        }
    }

    /**
     * Five empty slots passed to gallery.start together with the URL list.
     */
    Drawable[] drawables = new Drawable[5];

    /**
     * Once DemoApplication.loc reports a location, this shows its city and copies the province and
     * city into DoingProvince and DoingCity. Until then it reposts itself every second, with no
     * limit on retries.
     */
    Runnable run_load = new Runnable() {

        @Override
        public void run() {
            if (DemoApplication.loc.getIsLoc()) {
                tvCity.setText(DemoApplication.loc.getCityName());
                DemoApplication.DoingProvince=DemoApplication.loc.getProviceName();
                DemoApplication.DoingCity=DemoApplication.loc.getCityName();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    private FactoryListAdapter mAdapter;
    private MyListView mListView;
    private LinearLayout ovalLayout;
    private RelativeLayout lvAds;
    private List<String> urlImageList;
    private MyPagerGalleryView gallery;
    private Button btnClass1;
    private Button btnClass2;
    private Button btnClass3;
    private Button btnClass4;
    private Button btnClass5;
    private Button btnClass6;
    private PopRight popRight;
    private Button btnSearch;
    /**
     * Public and static, so it holds the view from the latest findView call and other classes can
     * reach it.
     */
    public static RadioButton tvCity;
    /**
     * One Intent and one Bundle serve every click for the life of the listener. Each branch sets
     * the target class and, where used, overwrites the inputType key before putExtras copies the
     * bundle into the intent.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        public void onClick(View v) {
            switch (v.getId()) {


                // The six category buttons open KindsActivity with inputType 0 to 5, in button
                // order.
                case R.id.btnClass1:
                    bundle.putInt("inputType", 0);
                    intent.setClass(getActivity(),
                            KindsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.btnClass2:
                    bundle.putInt("inputType", 1);
                    intent.setClass(getActivity(),
                            KindsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.btnClass3:
                    bundle.putInt("inputType", 2);
                    intent.setClass(getActivity(),
                            KindsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // Opens the PopRight side panel anchored to the city label; the chosen city comes
                // back through onPopCityListener.
                case R.id.tvCity:
                    popRight = new PopRight(getActivity(), tvCity,
                            onPopCityListener, app);
                    popRight.getLinearLayout().startAnimation(
                            AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.chat_slide_in_from_left)); // 加载动画
                    popRight.showAtLocation(tvCity, Gravity.RIGHT, 0, 0); // 显示在右侧
                    break;
                case R.id.btnSearch:
                    intent.setClass(getActivity(),
                            SearchIndex.class);
                    startActivity(intent);
                    break;
                case R.id.btnClass4:
                    bundle.putInt("inputType", 3);
                    intent.setClass(getActivity(),
                            KindsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // Chat needs a stored user name and a network connection. If the chat SDK is
                // already logged in, ChatActivity opens at once; otherwise the user is logged in
                // first and the chat opens from onSuccess.
                case R.id.iv_service:
                    if (DemoApplication.getInstance().getUserName() != null) {
                        if (NetworkUtils.isConnected(getActivity())) {
                            if (EMChat.getInstance()
                                    .isLoggedIn()) {
                                intent.setClass(getActivity(), ChatActivity.class);
                                intent.putExtra("userId", "IM_SERVICE_ID_PLACEHOLDER");
                                startActivity(intent);
                            } else {
                                EMChatManager.getInstance().login(DemoApplication
                                                .getInstance().getUserName(), "PASSWORD_PLACEHOLDER",
                                        new EMCallBack() { // 回调

                                            @Override
                                            public void onSuccess() {
                                                // This reuses the shared intent from the enclosing
                                                // listener, so it carries whatever extras are on it
                                                // at that moment.
                                                intent.setClass(getActivity(), ChatActivity.class);
                                                intent.putExtra("userId", "IM_SERVICE_ID_PLACEHOLDER");
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onProgress(int progress,
                                                                   String status) {
                                            }

                                            @Override
                                            public void onError(int code,
                                                                String message) {

                                            }
                                        });
                            }
                        } else {
                            Toast.makeText(getActivity(), "请先连接网络", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(), "请先登录账户", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btnClass5:
                    bundle.putInt("inputType", 4);
                    intent.setClass(getActivity(),
                            KindsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.btnClass6:
                    bundle.putInt("inputType", 5);
                    intent.setClass(getActivity(),
                            KindsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // Booking (inputType 1) and logistics (inputType 2) both open
                // BookOrLogisticsActivity. Unlike the chat icon, a missing user name here also
                // sends the user on to LoginActivity after the toast.
                case R.id.btnBook1:
                    if (DemoApplication.getInstance().getUserName() != null) {
                        if (NetworkUtils.isConnected(
                                getActivity())) {
                            bundle.putInt("inputType", 1);
                            intent.setClass(getActivity(),
                                    BookOrLogisticsActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "请先连接网络", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(getActivity(), "请先登录账户", Toast.LENGTH_SHORT).show();
                        intent.setClass(getActivity(),
                                LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.btnLogistics:
                    if (DemoApplication.getInstance().getUserName() != null){
                        if (NetworkUtils.isConnected(getActivity())) {
                            bundle.putInt("inputType", 2);
                            intent.setClass(getActivity(),
                                    BookOrLogisticsActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "请先连接网络", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "请先登录账户", Toast.LENGTH_SHORT).show();
                        intent.setClass(getActivity(),
                                LoginActivity.class);
                        startActivity(intent);
                    }
                    break;

                default:
                    break;


            }
        }
    };
    /**
     * Shows the code argument, not str_city, on the city label and stores it as loc's city name.
     * It then starts a new load task to refill the banner and the list.
     */
    private PopRight.OnPopCityListener onPopCityListener = new PopRight.OnPopCityListener() {
        @Override
        public void OnPopCityClickListener(String str_city, String code) {
            tvCity.setText(code);
            DemoApplication.loc.setCityName(code);
            new loadAsyncTask().execute();
        }
    };
}
