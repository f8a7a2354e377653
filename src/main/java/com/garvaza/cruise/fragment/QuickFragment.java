/*
 * Drives a four-level product picker (factory, series, product type, sub type) whose choices are
 * sent on to QuickActivity. Each label opens one shared PopupWindow listing that level's
 * SampleModel items, and clickType records which level is open so the item click handler knows
 * which index to store. Picking a factory starts loadAsyncTask, which fetches series and the
 * proxy's factories off the main thread, then parses the type tree into MyKindlarge and
 * MyKindsmall. setData walks down from the chosen indices to fill the labels and the three keys.
 * findView must run before init, since init wires listeners onto those views.
 */
package com.garvaza.cruise.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.cruise.adapter.CategoryListAdapter;
import com.garvaza.cruise.model.SampleModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.cruise.widget.SideBar;
import com.garvaza.pindai.R;
import com.garvaza.pindai.shopcart.QuickActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickFragment  extends BaseFragment{
	private TextView tvSFactory,tvSSeries,tvSKindLarge,tvSKindSmall;
	private List<SampleModel> kindlarge = new ArrayList<SampleModel>(),kindsmall = new ArrayList<SampleModel>(),factory = new ArrayList<SampleModel>(),series;
	private RelativeLayout rlButton;
	private SideBar sidrbar;
	private Button btquikok;
	private Intent intent;
	private Bundle bundle;
	/**
	 * cur_pos is the chosen factory row; cur_pos1 to cur_pos3 are row indices in the series, type
	 * and sub type lists; clickType is 1 to 4 for whichever level the popup currently lists.
	 */
	private int cur_pos1,cur_pos2,cur_pos3,proxyId,factoryId,cur_pos,clickType;
	/**
	 * Ids resolved from those indices by setData and sent as seriesId, typeId and subTypeId; 0
	 * means nothing is chosen at that level.
	 */
	private int cur_pos1_key,cur_pos2_key,cur_pos3_key;
	private CategoryListAdapter categoryAdapter;		// 分类列表适配器
	private PopupWindow mPopWin;
	private ListView rootList;
	private ViewGroup mypopview;
	private List[] stringList;
	List<SampleModel> listSimple;
	private List<SampleModel> _list;
	private CustomDialog.Builder builder;
	/**
	 * Product types grouped by their seriesId, filled in onPostExecute.
	 */
	private Map<Integer,List<SampleModel>> MyKindlarge = new HashMap<Integer,List<SampleModel>>(); 
	/**
	 * Sub types keyed by the typeId of their parent product type.
	 */
	private Map<Integer,List<SampleModel>> MyKindsmall = new HashMap<Integer,List<SampleModel>>(); 
	private String factoryName,default_classes="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_quick, container, false);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		builder= new CustomDialog.Builder(getActivity());
		findView();
		init();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Positions go back to the first row on each resume, so the next setData picks the first
		// series, type and sub type.
		cur_pos1 = 0 ;
		cur_pos2 = 0 ;
		cur_pos3 = 0 ;
	}
	
	private void findView() {
		tvSFactory = (TextView) getView().findViewById(R.id.tvSFactory);
		tvSSeries = (TextView) getView().findViewById(R.id.tvSSeries);
		tvSKindLarge = (TextView) getView().findViewById(R.id.tvSKindLarge);
		tvSKindSmall = (TextView) getView().findViewById(R.id.tvSKindSmall);
		// The popup layout is inflated once with no parent, and every level reuses its ListView.
		mypopview = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.popup_category,null);
		rootList = (ListView)mypopview.findViewById(R.id.rootcategory);	
		rlButton = (RelativeLayout)mypopview.findViewById(R.id.rlButton);
		sidrbar = (SideBar)mypopview.findViewById(R.id.sidrbar);
		// Looked up in the activity's layout rather than the fragment's view, so the host
		// activity's layout must contain it.
		btquikok = (Button) getActivity().findViewById(R.id.btquikok);
	}
	/**
	 * Rebuilds the popup and listeners, then reloads series and types for the current factoryId.
	 */
	public void refresh(){
		init();
		new loadAsyncTask().execute();
	}
	private void init() {
	     // Without arguments factoryId keeps its value and the labels show placeholders; with
	     // arguments the factory label shows the passed name.
	     bundle = getArguments();
	     if(bundle==null){
	    	 bundle = new Bundle();
	    	 tvSFactory.setText(getString(R.string.select_factory));
		     tvSSeries.setText(getString(R.string.select_series)); 
	     }
	     else{
	    	 factoryId = bundle.getInt("factoryId");
	    	 factoryName = bundle.getString("factoryName");
	    	 tvSFactory.setText(factoryName); 
	     }
	     
		// Both fields point at one new empty list, so the next doInBackground refetches the
		// factory list, which it only does while factory is empty.
		factory = series= new ArrayList<SampleModel>();
		
		// The user name must be numeric text, since Integer.parseInt throws NumberFormatException
		// otherwise; a null user name gives proxyId 0.
		proxyId = DemoApplication.getInstance().getUserName()!=null?Integer.parseInt(DemoApplication.getInstance().getUserName()):0;
		
		// Full screen width and focusable so it takes input; the background drawable together with
		// setOutsideTouchable lets a touch outside close it.
		mPopWin = new PopupWindow(mypopview,getResources().getDisplayMetrics().widthPixels,ViewGroup.LayoutParams.FILL_PARENT,true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.update();
		tvSFactory.setOnClickListener(listener);
		tvSSeries.setOnClickListener(listener);
		tvSKindLarge.setOnClickListener(listener);
		tvSKindSmall.setOnClickListener(listener);
		btquikok.setOnClickListener(listener);
		
		rootList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
				// Choosing at one level resets the indices of every level below it, so a lower
				// choice never points into a list that belonged to an old parent.
				switch (clickType) {
				case 1:
					cur_pos = position;
					cur_pos1 = 0 ;
					cur_pos2 = 0 ;
					cur_pos3 = 0 ;
					factoryId = factory.get(position).getID();
					factoryName = factory.get(position).getParm1();
					tvSFactory.setText(factoryName);
					tvSFactory.setSelected(false);
					// A new factory means new series and types, so data is reloaded; setData then
					// runs from onPostExecute after parsing.
					new loadAsyncTask().execute();
					break;
				case 2:
					cur_pos1 = position;
					cur_pos2 = 0 ;
					cur_pos3 = 0 ;
					tvSSeries.setSelected(false);
					setData();
					break;
				case 3:
					cur_pos2 = position;
					cur_pos3 = 0 ;
					tvSKindLarge.setSelected(false);
					setData();
					break;
				case 4:
					cur_pos3 = position;
					tvSKindSmall.setSelected(false);
					setData();
					break;
				default:
					break;
				}
				// Dismissing also clears every label's selected state through the dismiss listener
				// below.
				mPopWin.dismiss();
			}
		});
		
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener()
		{	@Override
			public void onDismiss()
			{	tvSFactory.setSelected(false);
				tvSSeries.setSelected(false);
				tvSKindLarge.setSelected(false);
				tvSKindSmall.setSelected(false);
			}
		});
	}

	/**
	 * Converts dp to pixels, rounding half up: at density 2.0, 40 dp gives 40*2+0.5 = 80.5, cast
	 * to 80.
	 */
	private static int dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvSFactory:
				// A click while the popup is open is ignored; an empty factory list shows a dialog
				// instead of an empty popup.
				if( !mPopWin.isShowing()){
					if(factory.size()>0){
						clickType=1;
						tvSFactory.setSelected(true);
						categoryAdapter = new CategoryListAdapter(getActivity(), factory,cur_pos,0);
						rlButton.setVisibility(View.GONE);
						sidrbar.setVisibility(View.GONE);;
						// The list is 40 dp per row for up to five rows, otherwise fixed at 240 dp
						// and scrolled; three factories at density 2.0 give 80*3 = 240 px.
						if(factory.size()<=5)
							rootList.getLayoutParams().height=QuickFragment.dip2px(getActivity(), 40)*factory.size();
						else
							rootList.getLayoutParams().height=QuickFragment.dip2px(getActivity(), 240);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(tvSFactory,0,1);
					}
					else {
						builder.setMessage("如需快速下单<br />请先申请厂家代理");
						builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
	                 }
				}
				break;
			case R.id.tvSSeries:
				if( !mPopWin.isShowing()){
					if(series.size()>0){
						clickType=2;
						tvSSeries.setSelected(true);
						categoryAdapter = new CategoryListAdapter(getActivity(), series,cur_pos1,0);
						rlButton.setVisibility(View.GONE);
						sidrbar.setVisibility(View.GONE);
						if(series.size()<=5)
							rootList.getLayoutParams().height=QuickFragment.dip2px(getActivity(), 40)*series.size();
						else
							rootList.getLayoutParams().height=QuickFragment.dip2px(getActivity(), 240);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(tvSSeries,0,1);
					}
					else {
						builder.setMessage(Html.fromHtml("暂无产品系列").toString());
						builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
	                 }
				}
				break;
			case R.id.tvSKindLarge:
				if( !mPopWin.isShowing()){
					if(kindlarge.size()>0){
						clickType=3;
						tvSKindLarge.setSelected(true);
						categoryAdapter = new CategoryListAdapter(getActivity(), kindlarge,cur_pos2,0);
						rlButton.setVisibility(View.GONE);
						sidrbar.setVisibility(View.GONE);;
						if(kindlarge.size()<=5)
							rootList.getLayoutParams().height=QuickFragment.dip2px(getActivity(), 40)*kindlarge.size();
						else
							rootList.getLayoutParams().height=QuickFragment.dip2px(getActivity(), 240);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(tvSKindLarge,0,1);
					}
					else {
						builder.setMessage(Html.fromHtml("暂无产品大类").toString());
						builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
	                 }
				}
				break;
			case R.id.tvSKindSmall:
				if( !mPopWin.isShowing()){
					if(kindsmall.size()>0){
						clickType=4;
						tvSKindSmall.setSelected(true);
						categoryAdapter = new CategoryListAdapter(getActivity(), kindsmall,cur_pos3,0);
						rlButton.setVisibility(View.GONE);
						sidrbar.setVisibility(View.GONE);;
						if(kindsmall.size()<=5)
							rootList.getLayoutParams().height=QuickFragment.dip2px(getActivity(), 40)*kindsmall.size();
						else
							rootList.getLayoutParams().height=QuickFragment.dip2px(getActivity(), 240);
						rootList.setAdapter(categoryAdapter);
						mPopWin.showAsDropDown(tvSKindSmall,0,1);
					}
					else {
						builder.setMessage(Html.fromHtml("暂无产品小类").toString());
						builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
	                 }
				}
				break;
			// Sends the keys resolved by setData and the label texts as they stand, so a level
			// with no choice sends its placeholder text as the name.
			case R.id.btquikok:
				intent = new Intent();
				bundle = new Bundle();
				bundle.putInt("factoryId", factoryId);
				bundle.putInt("seriesId", cur_pos1_key);
				bundle.putInt("typeId", cur_pos2_key);
				bundle.putInt("subTypeId", cur_pos3_key);
				bundle.putString("factoryName", tvSFactory.getText().toString());
				bundle.putString("seriesName", tvSSeries.getText().toString());
				bundle.putString("typeName", tvSKindLarge.getText().toString());
				bundle.putString("subTypeName", tvSKindSmall.getText().toString());
				intent.setClass(getActivity(),QuickActivity.class);
		        intent.putExtras(bundle);
		        startActivity(intent);
				break;
			}
		}
 
	};
	/**
	 * The constructor runs on the calling thread and clears MyKindlarge before any background
	 * work; MyKindsmall is not cleared, and its entries are replaced per typeId as they are
	 * parsed.
	 */
	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Stays empty when factoryId is 0, so the JSONArray parse in onPostExecute throws, the
		 * exception is swallowed, and setData still runs.
		 */
		private String res = "";
		
		public loadAsyncTask(){
			MyKindlarge.clear();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Map<String, Object> params1 = new HashMap<String, Object>();
			params1.put("factoryId", factoryId);
			// factoryId 0 means no factory is chosen, so neither types nor series are requested.
			if(factoryId!=0){
				res = HostService.CommonMethodResult(params1,"PD_getProductTypeByfid");
				series=HostService.GetSeriesByFid(factoryId,default_classes);
			}
			// The factory list is fetched only while empty, which init ensures by resetting it to
			// a new list.
			if(factory.size()==0)
				factory = HostService.GetMyProxy(proxyId,default_classes);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Expects an array of types, each with seriesId, typeId, typeName and a subType
				// field holding a JSON array string of SubTypeId and SubTypeName entries.
				JSONArray jArray = new JSONArray(res);
				_list = new ArrayList<SampleModel>();

				// Group product types by series and sub types by type
				for( int i=0;i<jArray.length();i++){
					JSONObject object = jArray.getJSONObject(i);
					SampleModel item = new SampleModel();
					item.setParmInt1(object.getInt("seriesId"));
					item.setID(object.getInt("typeId"));
					item.setParm1(object.getString("typeName"));
					// Types with seriesId 5, 5 and 8 end up as MyKindlarge {5: [first, second], 8:
					// [third]}.
					List<SampleModel> temp = MyKindlarge.get(object.getInt("seriesId"));
					if(temp!=null)
						temp.add(item);
					else{
						List<SampleModel> list = new ArrayList<SampleModel>();
						list.add(item);
						MyKindlarge.put(object.getInt("seriesId"), list);
					}
					 
					JSONArray jArrayChild = new JSONArray(object.getString("subType"));
					List<SampleModel> _listChild = new ArrayList<SampleModel>();
					for (int j = 0; j < jArrayChild.length(); j++) {
						SampleModel itemChild = new SampleModel();
						// Sub types keep their id in ParmInt1 rather than ID, which is why setData
						// reads getParmInt1 at the sub type level.
						itemChild.setParmInt1(jArrayChild.getJSONObject(j).getInt("SubTypeId"));
						itemChild.setParm1(jArrayChild.getJSONObject(j).getString("SubTypeName"));
						_listChild.add(itemChild);
					}
					MyKindsmall.put(object.getInt("typeId"), _listChild);
				}
			} catch (JSONException e) {}
			
			// Runs even after a parse failure, so the labels still follow the current series and
			// positions.
			setData();
		}
	}
	private void setData(){
		// Both start as one shared empty list and are replaced below as each lookup succeeds.
		kindlarge =kindsmall= new ArrayList<SampleModel>();
		if(series.size()>0){
			 // With series [A id 7, B id 9] and cur_pos1 1, cur_pos1_key becomes 9, the label
			 // shows B, and the types come from MyKindlarge.get(9).
			 cur_pos1_key = series.get(cur_pos1).getID();
			 tvSSeries.setText(series.get(cur_pos1).getParm1());
			 kindlarge = MyKindlarge.get(cur_pos1_key);
			 if(kindlarge!=null){
				 cur_pos2_key = kindlarge.get(cur_pos2).getID();
				 tvSKindLarge.setText(kindlarge.get(cur_pos2).getParm1());
				 kindsmall = MyKindsmall.get(cur_pos2_key);
				 // A type with no sub types leaves cur_pos3_key at 0 and the sub type label on its
				 // placeholder.
				 if(kindsmall!=null && kindsmall.size()>0){
					 cur_pos3_key = kindsmall.get(cur_pos3).getParmInt1();
					 tvSKindSmall.setText(kindsmall.get(cur_pos3).getParm1());
				 }else{
					 cur_pos3_key = 0;
					 kindsmall = new ArrayList<SampleModel>();
					 tvSKindSmall.setText("选择产品小类");
				 }
			 }
			 else{
				 cur_pos2_key = cur_pos3_key = 0;
				 kindlarge = new ArrayList<SampleModel>();
				 tvSKindLarge.setText("选择产品大类");
				 tvSKindSmall.setText("选择产品小类");
			 }
		}
		else{
			 // No series at all: every lower label shows its placeholder and all three keys are 0.
			 tvSSeries.setText("选择产品系列");
			 tvSKindLarge.setText("选择产品大类");
			 tvSKindSmall.setText("选择产品小类");
			 cur_pos1_key = cur_pos2_key = cur_pos3_key = 0;
			 
		}
	}

}
