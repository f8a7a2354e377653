/*
 * Shows one consultation or complaint, chosen by the ComplainId in the intent extras. A first task
 * loads its records and shows the first record's content and answer; a second task then queries
 * orders by that record's order number and user and lists them. Row taps open OrderDetail, and the
 * adapter's fc callback opens the factory's FactoryIndex page.
 */
package com.garvaza.pindai.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.adapter.PersonConcultationAdapter;
import com.garvaza.cruise.model.ConcultationDetailModel;
import com.garvaza.cruise.model.OrderModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.cruise.widget.MyListView;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.FactoryIndex;

import java.util.List;

/**
 * Passing this activity to the adapter as its FactoryInterfae is what routes fc calls here.
 */
public class PersonConcultationDetail extends BaseActivity implements PersonConcultationAdapter.FactoryInterfae {
	private ImageView btnBack;
	private LinearLayout llRemark,Bottom;
	private TextView tvConcultationCintent,tvRemark,tvNamePhone,tvOrdRela;
	private MyListView ListView;
	private List<ConcultationDetailModel>list;
	/**
	 * orderId and userProxyId are copied from the first complaint record; complainId comes from
	 * the extras.
	 */
	private int complainId,orderId,userProxyId;
	private Button btnManaged;
	/**
	 * Starts empty and is set to the complaint's order number just before the order query runs.
	 */
	private String searchText="";
	private int page;
	private PersonConcultationAdapter mAdapter;
	private List<OrderModel> mListAll;
	private RelativeLayout rlOrdName,rlOrdRela,rlOrdTel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personconcultationdetail);
		findView();
		init();
	}

	private void init() {
		// The caller must supply "ComplainId"; it is read before loadAsyncTask starts because the
		// task's background fetch uses it.
		complainId=this.getIntent().getExtras().getInt("ComplainId");
		btnBack.setOnClickListener(listener);
		new loadAsyncTask().execute();
	}

	
	private void findView() {
		btnBack=(ImageView)findViewById(R.id.btnBack);
		llRemark=(LinearLayout)findViewById(R.id.llRemark);
		tvConcultationCintent=(TextView)findViewById(R.id.tvConcultationCintent);
		tvRemark=(TextView)findViewById(R.id.tvRemark);
		ListView=(MyListView)findViewById(R.id.ListView);
	}
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			}
		}
	};

	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			list=HostService.GetComplainDetail(complainId);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only the first record is used; an empty result leaves the layout's text as it is and
			// never starts the order query.
			if(list.size()>0){
				tvConcultationCintent.setText(list.get(0).getComplainContent());
				if(TextUtils.isEmpty(list.get(0).getAnswer())){
					// An empty answer shows a fixed waiting message in its place.
					tvRemark.setText("您的咨询投诉的问题已经在处理中，请耐心等待");
				}else{
					tvRemark.setText(list.get(0).getAnswer());
				}
				orderId=list.get(0).getOrderId();
				userProxyId=list.get(0).getUserProxyId();
				searchText=list.get(0).getOrderNo();
				// Started from onPostExecute because the order query needs the userProxyId and
				// order number set just above.
				new loadDetailAsyncTask().execute();
			}
		}
	}
	
	public class loadDetailAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Page is fixed at 1, so only the first page of matching orders is ever listed.
			page = 1;
			mListAll = HostService.GetOrder_QueryNew(userProxyId, searchText,
					"", "", -1, page, 0, 0);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// With no matching orders no adapter is set and row taps stay unhandled.
			if (mListAll.size() > 0) {
				
				// The trailing 0 and this activity as callback are passed straight to the adapter.
				mAdapter = new PersonConcultationAdapter(PersonConcultationDetail.this,
						mContext, mListAll,0);
				ListView.setAdapter(mAdapter);
				ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						int status=-1;
						Bundle bundle = new Bundle();
						// State 2 is passed for orders whose state text is 失败; every other order
						// passes -1 (all states), so the detail finds it whatever its state.
						if("失败".equals(mListAll.get(position).getState())){
							status=2;
						}
						// type is always 0 and userProxyId is the one taken from the complaint
						// record, not from this activity's extras.
						bundle.putInt("state", status);
						bundle.putInt("type", 0);
						bundle.putInt("userProxyId", userProxyId);
						bundle.putString("OrderNo", mListAll.get(position).getOrderNo());
						Intent intent = new Intent();
						intent.setClass(mContext, OrderDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	public void fc(OrderModel model) {
		Bundle bundle = new Bundle();
		// The factory page receives the order's abbreviation as its factoryName.
		bundle.putInt("factoryId", model.getFactoryId());
		bundle.putString("factoryName", model.getAbbreviation());
		Intent intent = new Intent();
		intent.setClass(mContext, FactoryIndex.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
