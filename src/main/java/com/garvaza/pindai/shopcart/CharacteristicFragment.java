/*
 * Shows a paged list of shop-cart products fetched through HostService for one factory, series and
 * type filter, and keeps the item quantities in step with broadcasts. onAttach restores the filter
 * values from the arguments and registers two receivers, and onDetach unregisters them.
 * onCreateView starts loadAsyncTask, which fetches page 1 and installs the adapter and a scroll
 * listener. When scrolling stops at the bottom, MyAsyncTask appends the next page, until an empty
 * page turns loading off. The tasks, the receivers and the adapter all share mListAll.
 */
package com.garvaza.pindai.shopcart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are set through the constructor, which also keeps them in the arguments Bundle, so a
 * fragment the system recreates through the no-argument constructor reads them back in onAttach.
 * The lint check for non-default fragment constructors is suppressed for this reason.
 */
@SuppressLint("ValidFragment")
public class CharacteristicFragment extends Fragment
{
	
	private View view;

	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Rows the adapter reads; loadAsyncTask replaces this list as a whole and MyAsyncTask appends
	 * to it, so the receivers index into whichever list is current.
	 */
	private List<ShopCartModel> mListAll = new ArrayList<ShopCartModel>();

	private ReceiveBroadCast receiveBroadCast;
	private ReceiveBroadCastClear receiveBroadCastClear;
	
	/**
	 * Last page requested: loadAsyncTask sets it to 1 and MyAsyncTask adds one before fetching, so
	 * the first scroll load asks for page 2.
	 */
	private int page = 1;
	/**
	 * Cleared when a next-page request returns no rows; nothing sets it back to true, so paging
	 * stops for the life of this instance.
	 */
	private boolean canLoad = true;

	private int factoryId;
	private String factoryName;
	private int seriesId;
	private int typeId;
	private int subTypeId;
	private int userProxyId;
	private int ident_classes; // 区分哪一个Fragment 发送的广播

	/**
	 * Passed unchanged to every HostService call; it travels through the Bundle as Gson JSON.
	 */
	private List<ShopCartModel> product;

	public CharacteristicFragment(int factoryId, String factoryName, 
			int ident_classes, List<ShopCartModel> product, int seriesId, 
			int typeId, int subTypeId, int userProxyId)
	{
		this.factoryId = factoryId;
		this.factoryName = factoryName;
		this.seriesId = seriesId;
		this.typeId = typeId;
		this.subTypeId = subTypeId;
		this.userProxyId = userProxyId;
		this.ident_classes = ident_classes;
		this.product = product;
		Bundle args = new Bundle();
		args.putInt("factoryId", factoryId);
		args.putString("factoryName", factoryName);
		args.putInt("seriesId", seriesId);
		args.putInt("typeId", typeId);
		args.putInt("subTypeId", subTypeId);
		args.putInt("userProxyId", userProxyId);
		args.putInt("ident_classes", ident_classes);
		// Stored as JSON because the Bundle holds it only as a string; onAttach parses it back
		// with a TypeToken for List<ShopCartModel>.
		args.putString("product", new Gson().toJson(product));
		setArguments(args);
	}

	public CharacteristicFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.characteristicfragment, null);
		findView();
		initView();
		return view;
	}

	protected void findView()
	{
		mListView = (ListView) view.findViewById(R.id.list);
	}

	protected void initView()
	{
		// Runs after findView because loadAsyncTask's onPostExecute writes to mListView.
		new loadAsyncTask().execute();
		
	}

	/**
	 * 在Fragment和Activity挂钩时调用 将Fragment添加到Activity的时候被调用
	 */
	public void onAttach(Activity activity)
	{
		// Read back on every attach, so a fragment rebuilt through the empty constructor gets the
		// same values as one built with the full one.
		Bundle args = getArguments();
		factoryId = args.getInt("factoryId");
		factoryName = args.getString("factoryName");
		seriesId = args.getInt("seriesId");
		typeId = args.getInt("typeId");
		subTypeId = args.getInt("subTypeId");
		userProxyId = args.getInt("userProxyId");
		ident_classes = args.getInt("ident_classes");
		product = new Gson().fromJson(args.getString("product"), new TypeToken<List<ShopCartModel>>() {}.getType());
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		// Both action names end in ident_classes, so a sender reaches only fragments with that
		// number, e.g. "com.CharaFragment3" for ident_classes 3.
		filter.addAction("com.CharaFragment" + ident_classes);
		activity.registerReceiver(receiveBroadCast, filter);

		receiveBroadCastClear = new ReceiveBroadCastClear();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.CharaFragmentClear" + ident_classes);
		activity.registerReceiver(receiveBroadCastClear, filter1);

		super.onAttach(activity);
	}

	

	@Override
	public void onDetach()
	{
		// Undoes both registrations from onAttach, and runs before super.onDetach while
		// getActivity still returns the host.
		getActivity().unregisterReceiver(receiveBroadCast);
		getActivity().unregisterReceiver(receiveBroadCastClear);
		super.onDetach();
	}

	/**
	 * 接收广播ReceiveBroadCast 并且要实现onReceive方法
	 *
	 */
	class ReceiveBroadCast extends BroadcastReceiver
	{
		/**
		 * Sets the quantity of the row at extra "fposition" to extra "count". An out-of-range
		 * position is ignored, e.g. fposition 5 with 3 rows does nothing, and a missing "count"
		 * reads as 0.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bd = intent.getExtras();
			if (bd == null)
			{
				return;
			}
			// 获取他的position值
			int position = bd.getInt("fposition");
			if (mListAll == null || position < 0 || position >= mListAll.size())
			{
				return;
			}

			ShopCartModel p = mListAll.get(position);

			p.setProductCnt(bd.getInt("count"));

			// mAdapter exists only after a first load that returned rows, so a broadcast before
			// then changes the data without a refresh.
			if (null != mAdapter)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	class ReceiveBroadCastClear extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bd1 = intent.getExtras();
			if (bd1 == null || mListAll == null)
			{
				return;
			}
			// 收到清空广播时把所有商品数量置零
			String type1 = bd1.getString("clear");
			// Counts are reset only when the "clear" extra equals "clear"; any other value, or no
			// value, leaves the list unchanged.
			if ("clear".equals(type1))
			{
				for (ShopCartModel p : mListAll)
				{
					p.setProductCnt(0);
				}

				if (null != mAdapter)
				{
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	private class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mListAll.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mListAll.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position serves as the id, so ids change when rows are added or reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Recycled rows reuse the holder stored as the view's tag, so findViewById runs only
			// when a row view is first inflated.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chara_item, parent, false);

				holder.spec = (TextView) convertView.findViewById(R.id.chara_item_spec);
				holder.price = (TextView) convertView.findViewById(R.id.chara_item_price);
				holder.markPrice = (TextView) convertView.findViewById(R.id.chara_item_markPrice);
				holder.discount = (TextView) convertView.findViewById(R.id.chara_item_discount);
				holder.acount = (TextView) convertView.findViewById(R.id.acount);
				holder.allPrice = (TextView) convertView.findViewById(R.id.chara_item_allPrice);
				holder.plus = (RelativeLayout) convertView.findViewById(R.id.plus);
				holder.minus = (RelativeLayout) convertView.findViewById(R.id.minus);
				
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			ShopCartModel p = mListAll.get(position);
			holder.spec.setText("规格：" + p.getProductSpecName());
			holder.price.setText("单价：" + p.getProductPrice());
			holder.discount.setText("折扣：" + p.getDiscount());
			holder.markPrice.setText(p.getOriginalPrice() + "");
			// 设置中横线
			holder.markPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.acount.setText(p.getProductCnt() + "");
			// The total is count times unit price, e.g. 3 items at price 12 shows ¥36, and only
			// the label is wrapped in the font tag.
			holder.allPrice.setText(Html.fromHtml("<font color=#333333>合计：</font>" + "¥" + p.getProductCnt() * p.getProductPrice()));
			
			return convertView;
		}

		private class ViewHolder
		{
			private TextView spec, price, markPrice, discount,acount,allPrice;
			private RelativeLayout plus, minus;
		}
	}

	class MyAsyncTask extends AsyncTask<Void, Integer, Boolean>
	{

		public MyAsyncTask()
		{

		}

		private List<ShopCartModel> _list;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Incremented before the request, so successive scroll loads ask for pages 2, 3, 4 and
			// so on.
			page += 1;
			_list = HostService.GetGoodsListByStore(product, ident_classes, factoryId, factoryName, "", seriesId, typeId, subTypeId,userProxyId,page,0);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Runs on the UI thread, so the list and the adapter are changed only here, never from
			// doInBackground.
			if (_list.size() > 0)
			{
				mListAll.addAll(_list);
				mAdapter.notifyDataSetChanged(); // 刷新列表数据
			} else
			{
				// 没有更多数据，不再加载
				canLoad = false;
			}

		}
	}

	class loadAsyncTask extends AsyncTask<Void, Integer, Boolean>
	{


		public loadAsyncTask()
		{

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Restarts paging and assigns the page-1 result to mListAll directly, in place of the
			// old list.
			page = 1;
			mListAll = HostService.GetGoodsListByStore(product, ident_classes, factoryId, factoryName, "", seriesId, typeId, subTypeId,userProxyId,page,0);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// If the first page is empty, no adapter or scroll listener is set, so the list stays
			// blank and paging never starts.
			if (mListAll.size() > 0)
			{
				mAdapter = new MyAdapter();
				mListView.setAdapter(mAdapter);
				
				mListView.setOnScrollListener(new AbsListView.OnScrollListener()
				{
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState)
					{
						// Fires only when scrolling stops with the last row visible, e.g. 20 rows
						// and last visible position 19.
						if (scrollState == SCROLL_STATE_IDLE && mListView.getLastVisiblePosition() == mListView.getCount() - 1)
						{
							// 滚动到底部且还有数据时才加载，防止重复加载
							if (canLoad == true)
							{
								// 加载数据
								new MyAsyncTask().execute();
							}

						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
					{

					}
				});

			}
		}

	}

}
