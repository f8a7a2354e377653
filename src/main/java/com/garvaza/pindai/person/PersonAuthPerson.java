/*
 * Runs the personal identity verification screen for one user, whose userProxyId arrives in the
 * intent extras. A background load fetches the saved verification record and the user profile, and
 * the returned authStatus then decides what the form shows, which fields stay editable and which
 * buttons get the shared click listener. Picking one of three photos opens an image selector, and
 * the chosen file is compressed, Base64-encoded and uploaded; the returned server path lands in
 * Certificate1, Certificate2 or IDPic. Submit either posts the whole form as one JSON string or
 * sends a modification request by authId, depending on authStatus. Pull-to-refresh reruns the
 * load, which reapplies the status layout.
 */
package com.garvaza.pindai.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.byl.imageselector.MultiImageSelectorActivity;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.ChoiceAdapter;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.SwipeRefreshLayout;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the swipe layout's refresh listener so a pull on mSwipeLayout calls onRefresh, which
 * reloads the record and status from the server.
 */
public class PersonAuthPerson extends BaseActivity   implements  SwipeRefreshLayout.OnRefreshListener {

    /**
     * Badge image that is made visible only for statuses 1 and 6, with a different icon for each.
     */
    private ImageView isPass;
    private ImageButton btnBack;
    private ImageButton img1,img2,img3;
    private Button btnSubmit;
    private EditText etAuthName,etAuthAge,etAuthAddress,etAuthPhone,etAuthId,etAuthSeniority,etAuthMemo;
    private TextView teAuthOccupation;
    private RelativeLayout rlAuthOccupation;
    private LinearLayout llpic1,llpic2,llpic3;

    /**
     * Record id sent as IAid by applyAsyncTask and as authId in the form JSON. Submitting from
     * status 0 sets it to "0"; statuses 1, 2, 3, 4 and 6 copy it from the loaded record's IAid;
     * status 5 leaves it unchanged.
     */
    private String authId;
    private String Authname;
    private String IDNumber;
    /**
     * Server path of the third photo. It is filled by an upload with picId 3 or by the status-3
     * load, and it is sent as is because no submit check requires it.
     */
    private String IDPic="";
    private String Age;
    private String Address;
    private String Tel;
    private String Occupation;
    private String Seniority;
    private String Memo;
    /**
     * Server paths of the two certificate photos. An empty string means nothing is uploaded yet,
     * and both submit branches refuse to post while either one is empty.
     */
    private String Certificate1="";
    private String Certificate2="";
    /**
     * Status code from the last load, read by the submit branch of the listener. Only 0, 1, 3, 4
     * and 6 have a submit action; after a successful post or apply it becomes -1, which matches no
     * case, so later submit clicks do nothing.
     */
    private int authStatus;
    /**
     * Local file paths of the last picked images, one per photo slot, used for the preview and the
     * upload.
     */
    private String mSelectPath1 = "",mSelectPath2 = "",mSelectPath3 = "";
    private PopupWindow mPopWin;
    private ViewGroup mypopview;
    private ListView rootList;
    private List<SampleModel> worktype;
    private ChoiceAdapter choiceAdapter;
    /**
     * Index into worktype of the chosen occupation, handed to ChoiceAdapter so the reopened list
     * marks the current choice.
     */
    private int cur_pos=0;
    /**
     * Profile address and phone shown before the record loads; for statuses 1 to 6 the record's
     * own values then overwrite both fields.
     */
    private String stretAuthAddress="";
    private String stretAuthPhone="";
    /**
     * Form JSON built on the main thread by the submit branch and read by postAsyncTask on its
     * background thread, so it must be assigned before that task starts.
     */
    private String strJson;
    /**
     * Base64 JPEG of the last picked image. picUploadAsyncTask copies it when the task is created,
     * so a later pick cannot change a running upload.
     */
    private String imgUp;
    /**
     * Photo slot of the latest pick, 1 to 3, matching the request codes used when the selector is
     * started.
     */
    private int picId;
    private int userProxyId;
    /**
     * Compared with the integer stored under "num" in the "PersonAuthPerson" preferences in the
     * status-1 branch; it is never changed from 0 here.
     */
    private int ver=0;
    /**
     * Profile fetched by loadAsyncTask in the background and read in its onPostExecute for the
     * address and phone.
     */
    private UserModel user;
    private Bundle bundle;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * findViewById must run first because initView uses mSwipeLayout. initView builds worktype,
     * rootList and mPopWin, which the occupation click handler below relies on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_auth_person);

        findViewById();
        initView();

        teAuthOccupation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click toggles the picker: it closes the popup when it is open and otherwise
                // opens it over rlAuthOccupation.
                if(mPopWin.isShowing()){
                    mPopWin.dismiss();
                }else{
                    // initView always fills six entries, so this check only matters if that list
                    // is ever emptied.
                    if(worktype.size()>0){
                        // A new adapter is made on each opening so that it picks up the latest
                        // cur_pos; the row click handler later calls notifyDataSetChanged on this
                        // same instance.
                        choiceAdapter=new ChoiceAdapter(PersonAuthPerson.this,worktype,cur_pos);
                        rootList.setAdapter(choiceAdapter);
                        mPopWin.showAtLocation(rlAuthOccupation, Gravity.NO_GRAVITY, 0,0);
                    }
                }
            }
        });
    }

    /**
     * Private no-argument helper that fills the view fields. It does not clash with
     * Activity.findViewById(int), which it calls for each id in the layout set by onCreate.
     */
    private void findViewById() {
        isPass=(ImageView)findViewById(R.id.isPass);
        btnBack=(ImageButton)findViewById(R.id.btnBack);
        img1=(ImageButton)findViewById(R.id.img1);
        img2=(ImageButton)findViewById(R.id.img2);
        img3=(ImageButton)findViewById(R.id.img3);
        btnSubmit=(Button) findViewById(R.id.btnSubmit);
        etAuthName=(EditText)findViewById(R.id.etAuthName);
        etAuthAge=(EditText)findViewById(R.id.etAuthAge);
        etAuthAddress=(EditText)findViewById(R.id.etAuthAddress);
        etAuthPhone=(EditText)findViewById(R.id.etAuthPhone);
        etAuthId=(EditText)findViewById(R.id.etAuthId);
        teAuthOccupation=(TextView)findViewById(R.id.teAuthOccupation);
        etAuthSeniority=(EditText)findViewById(R.id.etAuthSeniority);
        etAuthMemo=(EditText)findViewById(R.id.etAuthMemo);
        rlAuthOccupation=(RelativeLayout)findViewById(R.id.rlAuthOccupation);
        llpic1=(LinearLayout)findViewById(R.id.llpic1);
        llpic2=(LinearLayout)findViewById(R.id.llpic2);
        llpic3=(LinearLayout)findViewById(R.id.llpic3);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    }

    /**
     * Reads the caller's extras, styles the refresh layout, starts the first load, builds the
     * occupation list and creates the popup that shows it.
     */
    private void initView() {
        // getExtras returns null when the intent carries no extras, and getInt would then throw;
        // getInt returns 0 if the key alone is missing.
        bundle = this.getIntent().getExtras();
        userProxyId=bundle.getInt("userProxyId");
        mSwipeLayout.setColor( R.color.theme_bg,R.color.theme_bg,R.color.theme_bg,R.color.theme_bg);
        // Registering this activity makes each refresh gesture call onRefresh.
        mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        mSwipeLayout.setLoadNoFull(false);
        mSwipeLayout.setOnRefreshListener(this);

        // The task's onPostExecute runs on the main thread only after onCreate returns, so
        // worktype, mPopWin and the click handlers set up later in onCreate already exist when it
        // runs.
        new loadAsyncTask().execute();

        worktype=new ArrayList<>();
        // Six fixed occupation labels. Each model gets its index as ID and its label in Parm1,
        // which is the text copied into teAuthOccupation when it is chosen.
        final String[] dataStr = { "项目经理(包工头)","水电工", "木工", "泥瓦工", "油漆工", "杂工" };
        for (int i = 0, max = dataStr.length; i < max; i++) {
            SampleModel model = new SampleModel();
            model.setID(i);
            model.setParm1(dataStr[i]);
            worktype.add(model);
        }

        // Inflated without a parent because the view becomes the popup's content rather than part
        // of the layout.
        mypopview = (ViewGroup) getLayoutInflater().inflate(R.layout.pop_select, null);
        rootList = (ListView) mypopview.findViewById(R.id.rootcategory);
        // A row click records the position, writes its label into the occupation field, redraws
        // the list so the mark moves and closes the popup.
        rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cur_pos=position;
                teAuthOccupation.setText(worktype.get(cur_pos).getParm1());
                choiceAdapter.notifyDataSetChanged();
                mPopWin.dismiss();
            }
        });

        // The popup is as wide as the screen, as tall as its parent and focusable, so it takes key
        // and touch input while open.
        mPopWin = new PopupWindow(mypopview, getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWin.setOutsideTouchable(true);
        // On older platform versions a PopupWindow dismisses on outside touches only when it has a
        // background, so the empty drawable lets setOutsideTouchable work.
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.update();
    }

    /**
     * One listener shared by the back button, the submit button and the three image buttons.
     * loadAsyncTask attaches it to a subset of them for each status, and that subset is what
     * enables or disables each action.
     */
    private View.OnClickListener listener=new View.OnClickListener(){
        // Reassigned on every image click, so its initial empty value is never used to start an
        // activity.
        Intent intent=new Intent();
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnBack:
                    finish();
                    break;
                // Each image button opens the selector with its own request code (1, 2 or 3),
                // which onActivityResult uses to choose the preview and the slot. The extras ask
                // for a single image with the camera option.
                case R.id.img1:
                    intent = new Intent(PersonAuthPerson.this, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 1);
                    intent.putExtra("select_count_mode", 0);
                    startActivityForResult(intent,1);
                    break;
                case R.id.img2:
                    intent = new Intent(PersonAuthPerson.this, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 1);
                    intent.putExtra("select_count_mode", 0);
                    startActivityForResult(intent,2);
                    break;
                case R.id.img3:
                    intent = new Intent(PersonAuthPerson.this, MultiImageSelectorActivity.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 1);
                    intent.putExtra("select_count_mode", 0);
                    startActivityForResult(intent, 3);
                    break;
                // What submit does depends on the last loaded status: 0 and 3 validate and post
                // the form, 1, 4 and 6 ask to modify an existing record, and any other value,
                // including -1 after a success, matches no case and does nothing.
                case R.id.btnSubmit:
                    switch (authStatus){
                        // The checks run in order and only the first failure is shown, so the user
                        // fixes one field at a time and nothing is sent until all checks pass.
                        case 0:
                            if (etAuthName.getText().toString().equals("")) {
                                Show("姓名不可以为空！");
                            } else if (etAuthAge.getText().toString().equals("")) {
                                Show("年龄不可以为空！");
                            } else if (!etAuthAge.getText().toString().matches("^[1-9]([0-9])?$")) {
                                Show("年龄填写不规范！");
                            } else if (etAuthAddress.getText().toString().equals("")) {
                                Show("地址不可以为空！");
                            } else if (etAuthPhone.getText().toString().equals("")) {
                                Show("电话不可以为空！");
                            } else if (etAuthId.getText().toString().equals("")) {
                                Show("身份证号不可以为空！");
                            } else if (teAuthOccupation.getText().toString().equals("")) {
                                Show("职业类型不可以为空！");
                            } else if (etAuthSeniority.getText().toString().equals("")) {
                                Show("工作年龄不可以为空！");
                            } else if (!etAuthSeniority.getText().toString().matches("^[1-9]([0-9])?$")){
                                Show("工作年龄填写不规范!");
                            }else if (Certificate1.equals("")) {
                                Show("请上传身份证正面照！");
                            } else if (Certificate2.equals("")) {
                                Show("请上传身份证反面照！");
                            } else {
                                // "0" is sent as the id of a first submission; status 3 instead
                                // keeps the id taken from the loaded record.
                                authId="0";
                                // Appending an empty string turns each Editable into a String.
                                Authname =etAuthName.getText()+"";
                                IDNumber =etAuthId.getText()+"";
                                Age =etAuthAge.getText()+"";
                                Memo=etAuthMemo.getText()+"";
                                Address =etAuthAddress.getText()+"";
                                Tel =etAuthPhone.getText()+"";
                                Occupation =teAuthOccupation.getText()+"";
                                Seniority =etAuthSeniority.getText()+"";
                                // Twelve keys go into the JSON, including the three photo paths.
                                // If a put throws, strJson keeps its previous value, which is null
                                // before the first build, and the post still starts below.
                                JSONObject json=new JSONObject();
                                try {
                                    json.put("authId",authId);
                                    json.put("Authname",Authname);
                                    json.put("IDNumber",IDNumber);
                                    json.put("IDPic",IDPic);
                                    json.put("Age",Age);
                                    json.put("Address",Address);
                                    json.put("Tel",Tel);
                                    json.put("Occupation",Occupation);
                                    json.put("Seniority",Seniority);
                                    json.put("Memo",Memo);
                                    json.put("Certificate1",Certificate1);
                                    json.put("Certificate2",Certificate2);
                                    strJson=json.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Started only after strJson is assigned, because the task reads
                                // that field on its background thread.
                                new postAsyncTask().execute();
                            }
                            break;
                        // For an approved record, submit asks to modify it by authId instead of
                        // posting the form.
                        case 1:
                            new applyAsyncTask().execute();
                            break;
                        // Resubmission after an approved modification request. It uses the same
                        // checks as case 0 without the two 1 to 99 pattern checks, and it keeps
                        // authId from the load instead of setting "0".
                        case 3:
                            if (etAuthName.getText().toString().equals("")) {
                                Show("姓名不可以为空！");
                            } else if (etAuthAge.getText().toString().equals("")) {
                                Show("年龄不可以为空！");
                            } else if (etAuthAddress.getText().toString().equals("")) {
                                Show("地址不可以为空！");
                            } else if (etAuthPhone.getText().toString().equals("")) {
                                Show("电话不可以为空！");
                            } else if (etAuthId.getText().toString().equals("")) {
                                Show("身份证号不可以为空！");
                            } else if (teAuthOccupation.getText().toString().equals("")) {
                                Show("职业类型不可以为空！");
                            } else if (etAuthSeniority.getText().toString().equals("")) {
                                Show("工作年龄不可以为空！");
                            }  else if (Certificate1.equals("")) {
                                Show("请上传身份证正面照！");
                            } else if (Certificate2.equals("")) {
                                Show("请上传身份证反面照！");
                            } else {
                                Authname =etAuthName.getText()+"";
                                IDNumber =etAuthId.getText()+"";
                                Age =etAuthAge.getText()+"";
                                Memo=etAuthMemo.getText()+"";
                                Address =etAuthAddress.getText()+"";
                                Tel =etAuthPhone.getText()+"";
                                Occupation =teAuthOccupation.getText()+"";
                                Seniority =etAuthSeniority.getText()+"";
                                JSONObject json=new JSONObject();
                                try {
                                    json.put("authId",authId);
                                    json.put("Authname",Authname);
                                    json.put("IDNumber",IDNumber);
                                    json.put("IDPic",IDPic);
                                    json.put("Age",Age);
                                    json.put("Address",Address);
                                    json.put("Tel",Tel);
                                    json.put("Occupation",Occupation);
                                    json.put("Seniority",Seniority);
                                    json.put("Memo",Memo);
                                    json.put("Certificate1",Certificate1);
                                    json.put("Certificate2",Certificate2);
                                    strJson=json.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                new postAsyncTask().execute();
                            }
                            break;
                        // A rejected modification request can be asked for again with the same
                        // authId.
                        case 4:
                            new applyAsyncTask().execute();
                            break;
                        // A failed review is answered with a modification request, not with a
                        // direct form post.
                        case 6:
                            new applyAsyncTask().execute();
                            break;
                    }
                    // Ends the submit case so control does not fall out of the outer switch into
                    // another button's branch.
                    break;
            }
        }
    };

    /**
     * Handles the three selector request codes. Each branch runs only on RESULT_OK, so a cancelled
     * pick leaves the preview, the path and the uploaded value as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==1 &&resultCode == RESULT_OK) {
            // The selector returns its picks as a string list under "select_result"; only the
            // first entry is used because at most one image was requested.
            mSelectPath1 = data.getStringArrayListExtra("select_result").get(0);
            ImageLoader.getInstance().displayImage("file://" + mSelectPath1, img1);
            // picId must be set before imgUp starts the upload. The upload keeps the picId and
            // imgUp it started with, and decides by that picId whether the returned path goes to
            // Certificate1, Certificate2 or IDPic.
            picId=1;
            imgUp(mSelectPath1);
        }
        if (requestCode==2 &&resultCode == RESULT_OK) {
            mSelectPath2 = data.getStringArrayListExtra("select_result").get(0);
            ImageLoader.getInstance().displayImage("file://" + mSelectPath2, img2);
            picId=2;
            imgUp(mSelectPath2);
        }
        if (requestCode==3 &&resultCode == RESULT_OK) {
            mSelectPath3 = data.getStringArrayListExtra("select_result").get(0);
            ImageLoader.getInstance().displayImage("file://" + mSelectPath3, img3);
            picId=3;
            imgUp(mSelectPath3);
        }
    }

    /**
     * Turns the picked file into Base64 in imgUp and starts an upload task that captures imgUp and
     * picId when it is created.
     */
    private void imgUp(String path){
        Bitmap bmp = null;
        try {
            // revitionImageSize supplies the bitmap; on IOException the stack trace is printed and
            // bmp stays null.
            bmp = revitionImageSize(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When no bitmap was read, imgUp keeps whatever it held before, which is null before the
        // first successful pick, and the upload below still starts with that value.
        if (bmp != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // JPEG quality 10 on the 0 to 100 scale gives a small payload at the cost of visible
            // detail.
            bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
            byte[] bytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks every 76 output characters, so the uploaded
            // string is multi-line.
            imgUp = Base64.encodeToString(bytes, Base64.DEFAULT);

        }
        new picUploadAsyncTask().execute();
    }

    /**
     * Starts a new load; that load's onPostExecute turns off the refresh indicator and reapplies
     * the status layout and listeners.
     */
    @Override
    public void onRefresh() {
        new loadAsyncTask().execute();
    }

    /**
     * Fetches the verification record and the user profile in the background, then on the main
     * thread fills the form and applies the layout and listeners for the returned status.
     */
    class loadAsyncTask extends AsyncTask<Void,Integer,Boolean>{
        /**
         * Starts as an empty model but is replaced in the background by the fetched record, which
         * may be null.
         */
        UserModel model=new UserModel();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Both remote calls run here because doInBackground is off the main thread;
            // onPostExecute reads their results.
            model = HostService.GetAuthInfo( userProxyId, 0);
            user = HostService.GetuserGetInfo( userProxyId);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The address parts are joined with no separators between them, in the order province,
            // city, district, town, then street address.
            stretAuthAddress=user.getProvinceName()+user.getCityName()+user.getDistrictName()
                    +user.getTownName()+user.getAddress();
            etAuthAddress.setText(stretAuthAddress);
            stretAuthPhone=user.getPhoneNo();
            etAuthPhone.setText(stretAuthPhone);

            // When no record came back, only the address and phone are filled and no listener is
            // attached, so even the back button does nothing.
            if (model!=null){
                // Stored so that a later submit click can choose its branch.
                authStatus=model.getAuthStatus();

                // One builder per load; each status case sets its message and button, and the
                // dialog appears only where create().show() is called.
                CustomDialog.Builder builder = new CustomDialog.Builder(PersonAuthPerson.this);
                switch (authStatus){
                    // No verification yet: a notice is shown, the fields stay editable, and back,
                    // submit and all three image buttons get the listener.
                    case 0:
                        builder.setMessage(Html.fromHtml("您尚未进行实名认证，请认证！").toString());
                        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                        btnBack.setOnClickListener(listener);
                        btnSubmit.setOnClickListener(listener);
                        img1.setOnClickListener(listener);
                        img2.setOnClickListener(listener);
                        img3.setOnClickListener(listener);
                        break;
                    // Approved: the record is shown read-only with a badge, and submit becomes a
                    // modification request.
                    case 1:
                        SharedPreferences sharedPreferences=getSharedPreferences("PersonAuthPerson",MODE_PRIVATE);

                        // The if branch sets the message and stores -2 under "num";
                        // create().show() is called only in the else branch.
                        if (ver>sharedPreferences.getInt("num",-1)){
                            builder.setMessage(Html.fromHtml("您已通过认证\n恭喜您！").toString());
                            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            SharedPreferences msharedPreferences = getSharedPreferences("PersonAuthPerson", MODE_PRIVATE);
                            SharedPreferences.Editor editor = msharedPreferences.edit();
                            editor.putInt("num", -2);
                            editor.commit();
                        }else {
                            builder.create().show();
                        }

                        // Kept so that applyAsyncTask can send it as IAid.
                        authId=model.getIAid()+"";
                        // Age is concatenated with an empty string because setText needs text
                        // here.
                        etAuthName.setText(model.getAuthname());
                        etAuthAge.setText(model.getAge()+"");
                        etAuthAddress.setText(model.getAddress());
                        etAuthPhone.setText(model.getTel());
                        etAuthId.setText(model.getIDNumber());
                        teAuthOccupation.setText(model.getOccupation());
                        etAuthSeniority.setText(model.getSeniority());
                        etAuthMemo.setText(model.getMemo());
                        // The slots map certificate 1 to img1, certificate 2 to img2 and IDPic to
                        // img3; this is the same order the uploads use for picId 1, 2 and 3.
                        ImageLoader.getInstance().displayImage(model.getCertificate1(),img1);
                        ImageLoader.getInstance().displayImage(model.getCertificate2(),img2);
                        ImageLoader.getInstance().displayImage(model.getIDPic(),img3);

                        // A null key listener stops typing while the text stays visible; the gray
                        // color set below marks the fields as read-only.
                        etAuthName.setKeyListener(null);
                        etAuthAge.setKeyListener(null);
                        etAuthAddress.setKeyListener(null);
                        etAuthPhone.setKeyListener(null);
                        etAuthId.setKeyListener(null);
                        teAuthOccupation.setKeyListener(null);
                        etAuthSeniority.setKeyListener(null);
                        etAuthMemo.setKeyListener(null);

                        etAuthName.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthAge.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthAddress.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthPhone.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthId.setTextColor(getResources().getColor(R.color.gray_light));
                        teAuthOccupation.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthSeniority.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthMemo.setTextColor(getResources().getColor(R.color.gray_light));

                        isPass.setVisibility(View.VISIBLE);
                        isPass.setImageResource(R.drawable.icon_ytgsh);

                        // The image buttons get no listener in this state, so the photos cannot be
                        // replaced.
                        btnBack.setOnClickListener(listener);
                        btnSubmit.setOnClickListener(listener);
                        btnSubmit.setText("申请修改");
                        break;
                    // Modification pending: the form is read-only and the submit button is grayed
                    // and gets no listener.
                    case 2:
                        builder.setMessage(Html.fromHtml("您正在申请修改\n请耐心等待！").toString());
                        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();

                        authId=model.getIAid()+"";
                        etAuthName.setText(model.getAuthname());
                        etAuthAge.setText(model.getAge()+"");
                        etAuthAddress.setText(model.getAddress());
                        etAuthPhone.setText(model.getTel());
                        etAuthId.setText(model.getIDNumber());
                        teAuthOccupation.setText(model.getOccupation());
                        etAuthSeniority.setText(model.getSeniority());
                        etAuthMemo.setText(model.getMemo());
                        ImageLoader.getInstance().displayImage(model.getCertificate1(),img1);
                        ImageLoader.getInstance().displayImage(model.getCertificate2(),img2);
                        ImageLoader.getInstance().displayImage(model.getIDPic(),img3);

                        etAuthName.setKeyListener(null);
                        etAuthAge.setKeyListener(null);
                        etAuthAddress.setKeyListener(null);
                        etAuthPhone.setKeyListener(null);
                        etAuthId.setKeyListener(null);
                        teAuthOccupation.setKeyListener(null);
                        etAuthSeniority.setKeyListener(null);
                        etAuthMemo.setKeyListener(null);

                        etAuthName.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthAge.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthAddress.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthPhone.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthId.setTextColor(getResources().getColor(R.color.gray_light));
                        teAuthOccupation.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthSeniority.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthMemo.setTextColor(getResources().getColor(R.color.gray_light));

                        btnBack.setOnClickListener(listener);
                        btnSubmit.setText("申请修改中...");
                        btnSubmit.setBackgroundResource(R.drawable.button_gray);
                        break;
                    // Modification approved: the fields stay editable, the images are reloaded
                    // only when their URLs are non-empty, and every button gets the listener so a
                    // full resubmission is possible.
                    case 3:
                        builder.setMessage(Html.fromHtml("您的修改申请已通过\n可修改认证！").toString());
                        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                        authId=model.getIAid()+"";
                        etAuthName.setText(model.getAuthname());
                        etAuthAge.setText(model.getAge()+"");
                        etAuthAddress.setText(model.getAddress());
                        etAuthPhone.setText(model.getTel());
                        etAuthId.setText(model.getIDNumber());
                        teAuthOccupation.setText(model.getOccupation());
                        etAuthSeniority.setText(model.getSeniority());
                        etAuthMemo.setText(model.getMemo());
                        // An empty URL is skipped so the button keeps its current image instead of
                        // loading nothing.
                        if (model.getCertificate1().length()!=0) {
                            ImageLoader.getInstance().displayImage(model.getCertificate1(), img1);
                        }
                        if (model.getCertificate2().length()!=0) {
                            ImageLoader.getInstance().displayImage(model.getCertificate2(), img2);
                        }
                        if (model.getIDPic().length()!=0) {
                            ImageLoader.getInstance().displayImage(model.getIDPic(), img3);
                        }
                        // keep only the path after the server prefix
                        Certificate1=model.getCertificate1().equals("") ? "" : model.getCertificate1().split(getString(R.string.server_url))[1];
                        // Element 1 is kept, so each non-empty loaded URL must contain the server
                        // prefix; without it split returns one element and indexing [1] throws. Filling
                        // these fields here lets a status-3 resubmission pass the certificate
                        // checks without uploading again.
                        Certificate2=model.getCertificate2().equals("") ? "" : model.getCertificate2().split(getString(R.string.server_url))[1];
                        // split takes a regular expression, so characters such as dots in the
                        // prefix match any character. With prefix S, the URL S + "img/a.jpg"
                        // splits into "" and "img/a.jpg", and the second part is stored.
                        IDPic=model.getIDPic().equals("") ? "" : model.getIDPic().split(getString(R.string.server_url))[1];

                        // Submit goes to case 3, which posts the edited form with the stored photo
                        // paths.
                        btnBack.setOnClickListener(listener);
                        btnSubmit.setText("重新提交");
                        btnSubmit.setOnClickListener(listener);

                        img1.setOnClickListener(listener);
                        img2.setOnClickListener(listener);
                        img3.setOnClickListener(listener);
                        break;
                    // Modification refused: read-only like status 1 but without the badge; submit
                    // sends a new modification request.
                    case 4:
                        builder.setMessage(Html.fromHtml("您的修改申请失败\n请联系客服！").toString());
                        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                        authId=model.getIAid()+"";
                        etAuthName.setText(model.getAuthname());
                        etAuthAge.setText(model.getAge()+"");
                        etAuthAddress.setText(model.getAddress());
                        etAuthPhone.setText(model.getTel());
                        etAuthId.setText(model.getIDNumber());
                        teAuthOccupation.setText(model.getOccupation());
                        etAuthSeniority.setText(model.getSeniority());
                        etAuthMemo.setText(model.getMemo());
                        ImageLoader.getInstance().displayImage(model.getCertificate1(),img1);
                        ImageLoader.getInstance().displayImage(model.getCertificate2(),img2);
                        ImageLoader.getInstance().displayImage(model.getIDPic(),img3);

                        etAuthName.setKeyListener(null);
                        etAuthAge.setKeyListener(null);
                        etAuthAddress.setKeyListener(null);
                        etAuthPhone.setKeyListener(null);
                        etAuthId.setKeyListener(null);
                        teAuthOccupation.setKeyListener(null);
                        etAuthSeniority.setKeyListener(null);
                        etAuthMemo.setKeyListener(null);

                        etAuthName.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthAge.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthAddress.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthPhone.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthId.setTextColor(getResources().getColor(R.color.gray_light));
                        teAuthOccupation.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthSeniority.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthMemo.setTextColor(getResources().getColor(R.color.gray_light));

                        btnBack.setOnClickListener(listener);
                        btnSubmit.setOnClickListener(listener);
                        btnSubmit.setText("申请修改");
                        break;
                    // Under review: read-only with a grayed submit button that has no listener.
                    // authId is not set in this case.
                    case 5:
                        builder.setMessage(Html.fromHtml("您正在进行审核\n请耐心等待！").toString());
                        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.create().show();

                        etAuthName.setText(model.getAuthname());
                        etAuthAge.setText(model.getAge()+"");
                        etAuthAddress.setText(model.getAddress());
                        etAuthPhone.setText(model.getTel());
                        etAuthId.setText(model.getIDNumber());
                        teAuthOccupation.setText(model.getOccupation());
                        etAuthSeniority.setText(model.getSeniority());
                        etAuthMemo.setText(model.getMemo());
                        ImageLoader.getInstance().displayImage(model.getCertificate1(),img1);
                        ImageLoader.getInstance().displayImage(model.getCertificate2(),img2);
                        ImageLoader.getInstance().displayImage(model.getIDPic(),img3);

                        etAuthName.setKeyListener(null);
                        etAuthAge.setKeyListener(null);
                        etAuthAddress.setKeyListener(null);
                        etAuthPhone.setKeyListener(null);
                        etAuthId.setKeyListener(null);
                        teAuthOccupation.setKeyListener(null);
                        etAuthSeniority.setKeyListener(null);
                        etAuthMemo.setKeyListener(null);

                        etAuthName.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthAge.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthAddress.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthPhone.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthId.setTextColor(getResources().getColor(R.color.gray_light));
                        teAuthOccupation.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthSeniority.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthMemo.setTextColor(getResources().getColor(R.color.gray_light));

                        btnBack.setOnClickListener(listener);
                        btnSubmit.setText("提交审核中...");
                        btnSubmit.setBackgroundResource(R.drawable.button_gray);
                        break;
                    // Review failed: read-only with the failure badge, and submit sends a
                    // modification request by authId.
                    case 6:
                        builder.setMessage(Html.fromHtml("您未通过审核\n请重新修改！").toString());
                        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                        authId=model.getIAid()+"";
                        etAuthName.setText(model.getAuthname());
                        etAuthAge.setText(model.getAge()+"");
                        etAuthAddress.setText(model.getAddress());
                        etAuthPhone.setText(model.getTel());
                        etAuthId.setText(model.getIDNumber());
                        teAuthOccupation.setText(model.getOccupation());
                        etAuthSeniority.setText(model.getSeniority());
                        etAuthMemo.setText(model.getMemo());
                        ImageLoader.getInstance().displayImage(model.getCertificate1(),img1);
                        ImageLoader.getInstance().displayImage(model.getCertificate2(),img2);
                        ImageLoader.getInstance().displayImage(model.getIDPic(),img3);

                        etAuthName.setKeyListener(null);
                        etAuthAge.setKeyListener(null);
                        etAuthAddress.setKeyListener(null);
                        etAuthPhone.setKeyListener(null);
                        etAuthId.setKeyListener(null);
                        teAuthOccupation.setKeyListener(null);
                        etAuthSeniority.setKeyListener(null);
                        etAuthMemo.setKeyListener(null);

                        etAuthName.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthAge.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthAddress.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthPhone.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthId.setTextColor(getResources().getColor(R.color.gray_light));
                        teAuthOccupation.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthSeniority.setTextColor(getResources().getColor(R.color.gray_light));
                        etAuthMemo.setTextColor(getResources().getColor(R.color.gray_light));

                        isPass.setVisibility(View.VISIBLE);
                        isPass.setImageResource(R.drawable.icon_wtgsh);

                        btnBack.setOnClickListener(listener);
                        btnSubmit.setOnClickListener(listener);
                        btnSubmit.setText("申请修改");
                        break;
                }
            }
            // Runs after every outcome, including a null record, so a pull-to-refresh always ends
            // here.
            mSwipeLayout.setRefreshing(false);
        }
    }
    /**
     * Uploads the Base64 image that imgUp held when the task was made. On success the returned
     * value is stored in the field that picId chose then, so the next form post sends it. On
     * failure the server error is shown and the field keeps its value.
     */
    private class picUploadAsyncTask extends AsyncTask<Void,Integer,Boolean> {
        /**
         * Upload result, assigned in the background and read in onPostExecute for its success
         * flag, error text and returned path.
         */
        CommonModel model;
        // Taken from the activity when the upload starts, so a later pick cannot redirect it.
        final int picId=PersonAuthPerson.this.picId;
        final String imgUp=PersonAuthPerson.this.imgUp;

        /**
         * Declared only so that the task can be created with no arguments; the captured fields
         * above are set as the object is built.
         */
        public picUploadAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The Base64 text is sent under the key "img"; the returned model's Ret2 holds the
            // path that onPostExecute stores.
            Map<String, Object> map = new HashMap<>();
            map.put("img",imgUp);
            model=HostService.CommonMethod2(map,"sys_PicUploadBase64","serverIP","picUrl");

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success, the captured slot picks which field receives the path. Any other slot
            // value leaves all three fields unchanged.
            if (model.Success()){
                switch (picId){
                    case 1:
                        Certificate1=model.getRet2();
                        break;
                    case 2:
                        Certificate2=model.getRet2();
                        break;
                    case 3:
                        IDPic=model.getRet2();
                        break;
                }
            }else {
                // On failure the server's error text is shown and the pick can be redone by
                // tapping the image again.
                Show(model.Error());
            }
        }
    }

    /**
     * Posts the JSON form built by the submit branch together with userProxyId, then locks the
     * form once the server accepts it.
     */
    private class postAsyncTask extends AsyncTask<Void,Integer,Boolean> {
        CommonModel model;

        public postAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Map<String, Object> map = new HashMap<>();
            map.put("userProxyId",userProxyId);
            map.put("strJson",strJson);
            // The map is sent with the "CRM_personalAuthUpLoad" method name and an "ident"
            // argument; the returned model carries success and error.
            model=HostService.CommonMethod(map,"CRM_personalAuthUpLoad","ident");

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Only a successful post locks the form; on failure every field stays editable so the
            // user can correct it and submit again.
            if (model.Success()){
                Show("提交成功！");

                etAuthName.setKeyListener(null);
                etAuthAge.setKeyListener(null);
                etAuthAddress.setKeyListener(null);
                etAuthPhone.setKeyListener(null);
                etAuthId.setKeyListener(null);
                teAuthOccupation.setKeyListener(null);
                etAuthSeniority.setKeyListener(null);
                etAuthName.setTextColor(getResources().getColor(R.color.gray_light));
                etAuthAge.setTextColor(getResources().getColor(R.color.gray_light));
                etAuthAddress.setTextColor(getResources().getColor(R.color.gray_light));
                etAuthPhone.setTextColor(getResources().getColor(R.color.gray_light));
                etAuthId.setTextColor(getResources().getColor(R.color.gray_light));
                teAuthOccupation.setTextColor(getResources().getColor(R.color.gray_light));
                etAuthSeniority.setTextColor(getResources().getColor(R.color.gray_light));
                etAuthMemo.setTextColor(getResources().getColor(R.color.gray_light));

                // Clearing clickable stops further image picks. Attaching a click listener makes a
                // view clickable again, so the listener setup in a later load can re-enable these
                // buttons.
                img1.setClickable(false);
                img2.setClickable(false);
                img3.setClickable(false);

                // With authStatus at -1, no submit case matches until a reload brings a new status
                // from the server.
                authStatus=-1;
                btnSubmit.setClickable(false);
                btnSubmit.setText("提交审核中...");
                btnSubmit.setBackgroundResource(R.drawable.button_gray);
            }else {
                Show(model.Error());
            }
        }
    }

    /**
     * Sends the record id to "AuthModifyApply" to ask for permission to modify an existing
     * verification.
     */
    private class applyAsyncTask extends AsyncTask<Void,Integer,Boolean> {
        CommonModel model;

        public applyAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Map<String, Object> map = new HashMap<>();
            // authId is the record id set by the last load for statuses 1, 4 and 6, the only cases
            // that start this task.
            map.put("IAid",authId);
            model=HostService.CommonMethod(map,"AuthModifyApply");

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (model.Success()){
                Show("提交申请！");
                // As after a post, -1 makes later submit clicks match no case, and the button is
                // grayed and made unclickable until a reload.
                authStatus=-1;
                btnSubmit.setClickable(false);
                btnSubmit.setText("申请修改中...");
                btnSubmit.setBackgroundResource(R.drawable.button_gray);
            }else {
                Show(model.Error());
            }
        }
    }
}
