/*
 * Shows one factory's storefront. It reads factoryId and factoryName from the launching Intent,
 * fetches the factory's details and a page of its products on a background thread, and then fills
 * the banner, name, slogan and product grid before attaching the click handlers. The service,
 * agency and quick-order buttons need a logged-in user (userProxyId other than 0) and otherwise
 * open LoginActivity. An agency application runs as a chain: the action sheet sets lv,
 * postMyProxyTask checks the user's existing agencies for this factory, and postAsyncTask submits
 * the request only if none of them matches.
 */
package com.garvaza.pindai.index;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.ProductListAdapter;
import com.garvaza.cruise.fragment.LoginActivity;
import com.garvaza.cruise.fragment.QuickOrder;
import com.garvaza.cruise.model.CommonModel;
import com.garvaza.cruise.model.FactoryListModel;
import com.garvaza.cruise.model.MyProxyModel;
import com.garvaza.cruise.model.ProductListModel;
import com.garvaza.cruise.utils.CacheUtils;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.MyGridView;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.ActionSheet;

public class FactoryIndex extends BaseActivity implements ActionSheet.ActionSheetListener{
	 private ScrollView scrollView;
	 private ImageView btnBack,btnService,btnQuick;
	 private ImageView imgFact;
	 private Bundle bundle;
	 private TextView tvFactName,tvFactSlogan,tvFactMore;
	 private MyGridView GridView;
	 private List<MyProxyModel> myProxyModels;
	 private Button btnAgency;
	 private LinearLayout rlFactory;
	 /**
	  * factoryId comes from the Intent extras. userProxyId is the logged-in user name parsed as an
	  * int, or 0 when no name is set, and 0 means "not logged in" in every guard below.
	  */
	 private int factoryId,userProxyId;
	 private String factoryName;
	 private CustomDialog.Builder builder;
	 private List<ProductListModel> mListAll;
	 private FactoryListModel mFactory;
	 private ProductListAdapter mAdapter;
	 /**
	  * Level chosen in the action sheet (1 to 3) and sent by postAsyncTask; any other index leaves
	  * the previous value in place.
	  */
	 private int lv;
	 private CacheUtils cacheUtils;
	 protected void onResume() {
		super.onResume();
		// Recomputed on every resume, so coming back from LoginActivity after signing in unlocks
		// the guarded buttons without reopening this screen; Integer.parseInt throws if the stored
		// name is not numeric.
		userProxyId = DemoApplication.getInstance().getUserName() != null ?Integer.parseInt(DemoApplication.getInstance().getUserName()) : 0;
	}
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factory_index);
		findViewById();
		initView();
	}
	 /**
	  * One handler serves every button, but loadAsyncTask.onPostExecute attaches it, so taps made
	  * before loading finishes do nothing.
	  */
	 private View.OnClickListener listener = new  View.OnClickListener() {
			// These listener-level objects are created once and reused by the rlFactory and
			// tvFactMore cases on every tap; the btnQuick case replaces them with new instances
			// before it uses them.
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			
			@Override
			public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btnBack:
						finish();
						break;
					case R.id.btnService:
						if(userProxyId==0){
	 			        	Toast.makeText(mContext, getString(R.string.login_please),Toast.LENGTH_LONG).show();
	 			        	Intent intent = new Intent();
	 			       		intent.setClass(mContext, LoginActivity.class);
	 			       		startActivity(intent);
	 			        }else{
	 			        		//拨打客服
	 			        		builder.setMessage("确定拨打电话？");
	 				            // Confirming dials at once with ACTION_CALL instead of opening the
	 				            // dialer, which on Android needs the CALL_PHONE permission.
	 				            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	 				                    public void onClick(DialogInterface dialog, int which) {
	 				                    	String num = "400-0000-0000";
	 				                        Intent intent = new Intent();
	 				        				intent.setAction(Intent.ACTION_CALL);
	 				        				intent.setData(Uri.parse("tel:" + num));
	 				        				startActivity(intent);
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
						break;
					case R.id.btnAgency:
						if(userProxyId==0){
	 			        	Toast.makeText(mContext, getString(R.string.login_please),Toast.LENGTH_LONG).show();
	 			        	Intent intent = new Intent();
	 			       		intent.setClass(mContext, LoginActivity.class);
	 			       		startActivity(intent);
	 			        }else{
	 			        	setTheme(R.style.ActionSheetStyleIOS7);
	 			        	showActionSheet();
	 	 			}
						break;
					case R.id.btnQuick:
						if(userProxyId==0){
		 			        	Toast.makeText(mContext, getString(R.string.login_please),Toast.LENGTH_LONG).show();
		 			        	Intent intent = new Intent();
		 			       		intent.setClass(mContext, LoginActivity.class);
		 			       		startActivity(intent);
		 			    }else{
		 			    		// Assigning new objects to the shared fields means the QuickOrder
		 			    		// launch carries only factoryId and factoryName.
		 			    		intent = new Intent();
		 			    		bundle = new Bundle();
				 				bundle.putInt("factoryId", factoryId);
				 				bundle.putString("factoryName", factoryName);
				 				intent.setClass(mContext, QuickOrder.class);
				 			    intent.putExtras(bundle);
				 				startActivity(intent);
		 			    }
						break;
					case R.id.rlFactory:
						// By this point factoryName may already be the server's abbreviation,
						// because doInBackground overwrote it.
						bundle.putInt("factoryId", factoryId);
	 					bundle.putString("factoryName", factoryName);
	 					intent.setClass(mContext, FactoryDetail.class);
	 					intent.putExtras(bundle);
	 					startActivity(intent);
						break;
					case R.id.tvFactMore:
						bundle.putInt("factoryId", factoryId);
	 					bundle.putString("factoryName", factoryName);
	 					intent.setClass(mContext, ProductMore.class);
	 					intent.putExtras(bundle);
	 					startActivity(intent);
						break;
					default:
						break;
					}
				}
		};
	private void findViewById() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnService = (ImageView) findViewById(R.id.btnService);
		btnQuick = (ImageView) findViewById(R.id.btnQuick);
		imgFact = (ImageView) findViewById(R.id.imgFact);
		btnAgency = (Button) findViewById(R.id.btnAgency);
		tvFactName = (TextView) findViewById(R.id.tvFactName);
		tvFactSlogan= (TextView) findViewById(R.id.tvFactSlogan);
		tvFactMore= (TextView) findViewById(R.id.tvFactMore);
		GridView = (MyGridView) findViewById(R.id.GridView);
		rlFactory = (LinearLayout) findViewById(R.id.rlFactory);
		builder = new CustomDialog.Builder(this);
	 }
	 private void initView() {
		// Worked out here as well as in onResume because onCreate runs first and the load started
		// below sends userProxyId to the product query.
		userProxyId = DemoApplication.getInstance().getUserName() != null ?Integer.parseInt(DemoApplication.getInstance().getUserName()) : 0;
		cacheUtils=CacheUtils.get(mContext);
		bundle = getIntent().getExtras();
		// The activity must be started with extras; a null bundle throws here, and a missing
		// "factoryId" key reads as 0.
		factoryId = bundle.getInt("factoryId");
		factoryName = bundle.getString("factoryName");
		// Both branches run the same load in the background; neither waits for it on the main
		// thread.
		if(cacheUtils.getAsString(factoryId+"")==null){
			new loadAsyncTask().execute();
		}else{
			new loadAsyncTask().execute();
		}
	}
	 /**
	  * The three options arrive as indices 0, 1 and 2 in onOtherButtonClick; the cancel button is
	  * not one of them.
	  */
	 public void showActionSheet() {
	        ActionSheet.createBuilder(getApplicationContext(), getSupportFragmentManager())
	                .setCancelButtonTitle("取消")
	                .setOtherButtonTitles("申请总代理", "申请区域代理", "申请乡镇代理")
	                .setCancelableOnTouchOutside(false).setListener(this).show();
	    }

	    @Override
		public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	    }
	   
		@Override
	     public void onOtherButtonClick(ActionSheet actionSheet, int index) {
			// Index maps to level as index plus one, e.g. the second option (index 1) gives lv =
			// 2.
			switch (index) {
			case 0:
				lv =1;
				break;
			case 1:
				lv =2;
				break;
			case 2:
				lv =3;
				break;
			}
	    	  // Submission is not sent directly; the existing-agency check runs first and decides
	    	  // whether postAsyncTask starts.
	    	  new postMyProxyTask().execute();
	     }
		//加载数据
		class loadAsyncTask  extends AsyncTask<Void, Integer, Boolean>{
			public loadAsyncTask(){
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				// These fresh instances are replaced at once by the two HostService results below.
				mFactory = new FactoryListModel();
				mListAll = new ArrayList<ProductListModel>();
				mFactory = HostService.GetFactoryInfoById(factoryId);
				// The factory id goes as a string, together with userProxyId, which is 0 for a
				// guest.
				mListAll = HostService.GetProductByFids("",factoryId+"", 0,0,0,userProxyId,1,6);	
				// Replaces the name passed in the Intent with the server's abbreviation, so the
				// title and every later launch use the server's value.
				factoryName = mFactory.getAbbreviation();
				return true;
			}
			@Override
			protected void onPostExecute(Boolean v) {
				super.onPostExecute(v);
					// An empty result leaves the grid with no adapter, so nothing is shown and
					// there is nothing to click.
					if(mListAll.size()>0){
						mAdapter = new ProductListAdapter(mContext, mListAll);
						GridView.setAdapter(mAdapter);
						GridView.setFocusable(false);
						GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long id) {
								// For each tapped product, sends the factory id and name plus that
								// product's id and Type to ProductDetail, with arg2 indexing
								// mListAll.
								if (id > -1) {
									Bundle bundle = new Bundle();
									bundle.putInt("factoryId", factoryId);
									bundle.putString("factoryName", factoryName);
									bundle.putInt("productId", mListAll.get(arg2).getProductId());
									bundle.putString("Type", mListAll.get(arg2).getType());
									Intent intent = new Intent();
									intent.setClass(mContext, ProductDetail.class);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						});
					}
					if(mFactory.Success()){
						// factoryName was set from getAbbreviation() in doInBackground, so both
						// branches normally show the abbreviation.
						tvFactName.setText(factoryName == null ? mFactory.getAbbreviation() : factoryName); 
						 ImageLoader.getInstance().displayImage(mFactory.getBanner(), imgFact,GarvazaConstans.optionsBanner);
						 // An empty slogan is shown as "无" rather than left blank.
						 tvFactSlogan.setText(mFactory.getSlogan().equals("")?"无":mFactory.getSlogan());
					}
					// Runs whether or not the factory load succeeded, so the buttons become active
					// once loading ends in either case.
					btnBack.setOnClickListener(listener);
					btnQuick.setOnClickListener(listener);
					btnService.setOnClickListener(listener);
					btnAgency.setOnClickListener(listener);
					tvFactMore.setOnClickListener(listener);
					rlFactory.setOnClickListener(listener);
			}
		}
		
		/**
		 * 异步消息提交处理
		 * 
		 */
		class postAsyncTask extends AsyncTask<Void, Integer, Boolean> {
			/**
			 * Written in doInBackground and read in onPostExecute; AsyncTask's ordering guarantees
			 * the write is done first.
			 */
			CommonModel common ;
			public postAsyncTask() {
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("factoryId", factoryId);
				map.put("userProxyId",userProxyId);  
				map.put("lv", lv); 
				// Sends factoryId, userProxyId and the chosen lv under the "CRM_ProxyApplyLv"
				// method name.
				common = HostService.CommonMethod(map, "CRM_ProxyApplyLv");
				return true;
			}

			@Override
			protected void onPostExecute(Boolean v) {
				super.onPostExecute(v);
				// On success a fixed "submitted, awaiting review" notice appears; otherwise the
				// server's error text is shown, with any HTML stripped to plain text.
				if (common.Success()) {
					CustomDialog.Builder builder = new CustomDialog.Builder(FactoryIndex.this);
					builder.setMessage(Html.fromHtml("您已提交申请\n请等待审核").toString());
					builder.setPositiveButton("我知道了",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
											dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					CustomDialog.Builder builder = new CustomDialog.Builder(FactoryIndex.this);
					builder.setMessage(Html.fromHtml(common.Error()).toString());
					builder.setPositiveButton("我知道了",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
									dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}
		class postMyProxyTask extends AsyncTask<Void, Integer, Boolean> {
			public postMyProxyTask() {
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				myProxyModels = HostService.GetMyProxy(userProxyId);
				return true;
			}
			@Override
			protected void onPostExecute(Boolean v) {
				super.onPostExecute(v);
				// flag stays true unless some existing agency is for this factory; each match
				// shows a toast with that agency's level and blocks submission.
				boolean flag = true;
				 // An empty agency list skips the loop and submits at once, which gives the same
				 // result as a list with no match.
				 if (myProxyModels.size()>0) {
					 for (int i = 0; i < myProxyModels.size(); i++) { 
						 if(myProxyModels.get(i).getFactoryId()==factoryId){
							 Toast.makeText(FactoryIndex.this, "已经有"+myProxyModels.get(i).getProxyLv(), Toast.LENGTH_SHORT).show();
							 flag =false;
						 }
					}	
					if(flag){
						new postAsyncTask().execute();
					}
				 }else{
					 new postAsyncTask().execute();
				 }
			}
		}

}
