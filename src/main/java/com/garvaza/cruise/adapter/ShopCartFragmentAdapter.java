/*
 * Adapts a list of StandardListModel items for an AdapterView, inflating chara_item rows and
 * reusing them through a ViewHolder kept in each row's tag. Each bind writes the item's spec,
 * price, discount, original price, count and count-times-price total, then tags the plus and minus
 * buttons with that item. The button listeners read the item back from the tag, change the count
 * on the model itself, and rewrite only that row's count and total without re-binding the list.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.StandardListModel;
import com.garvaza.pindai.R;

import java.util.List;

public class ShopCartFragmentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The adapter reads this list, and the plus and minus clicks change its elements in place, so
	 * the caller sees updated counts through the same objects.
	 */
	private List<StandardListModel> mList;
	public ShopCartFragmentAdapter(Context context, List<StandardListModel> list) {
		mContext = context;
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {

		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its views
		// cached in a holder; otherwise the holder from the earlier inflation is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chara_item, parent, false);

			holder.spec = (TextView) convertView.findViewById(R.id.chara_item_spec);
			holder.price = (TextView) convertView.findViewById(R.id.chara_item_price);
			holder.markPrice = (TextView) convertView.findViewById(R.id.chara_item_markPrice);
			holder.discount = (TextView) convertView.findViewById(R.id.chara_item_discount);
			holder.acount =(TextView) convertView.findViewById(R.id.acount);
			holder.allPrice = (TextView) convertView
					.findViewById(R.id.chara_item_allPrice);
			holder.plus = (RelativeLayout) convertView.findViewById(R.id.plus);
			holder.minus = (RelativeLayout) convertView.findViewById(R.id.minus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		holder.spec.setText(mList.get(position).getStandard()+"");
		holder.price.setText(mList.get(position).getPrice()+"");
		holder.discount.setText(mList.get(position).getDiscount()+"");
		holder.markPrice.setText(mList.get(position).getOriginalPrice()+"");
		holder.acount.setText(mList.get(position).getCount()+"");
		// The total is count times unit price, e.g. a count of 3 at a price of 5 gives 15.
		holder.allPrice.setText(mList.get(position).getCount()*(mList.get(position).getPrice())+"");
		// Tagging the button on every bind, not only on inflation, keeps a recycled row's buttons
		// pointing at the item now at this position.
		holder.plus.setTag(mList.get(position));
		holder.plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 获取商品规格数
                int[] start_location = new int[2];
                v.getLocationInWindow(start_location);// 获取按钮在窗口中的X、Y坐标
				StandardListModel standardModel = (StandardListModel) v.getTag();
				int cnt = standardModel.getCount();
				cnt++;
				standardModel.setCount(cnt);

				holder.acount.setText(cnt+"");
				holder.allPrice.setText(cnt*(standardModel.getPrice())+"");

			}
		});
		holder.minus.setTag(mList.get(position));
		holder.minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 获取商品规格数
                int[] start_location = new int[2];
                v.getLocationInWindow(start_location);// 获取按钮在窗口中的X、Y坐标
				StandardListModel standardModel = (StandardListModel) v.getTag();
				int cnt = standardModel.getCount();

				cnt--;
				// The decrement is kept only if it stays at or above zero: from 0 it would be -1,
				// so nothing changes and the row keeps showing 0.
				if(cnt>=0){
					standardModel.setCount(cnt);
					holder.acount.setText(cnt+"");
					holder.allPrice.setText(cnt*(standardModel.getPrice())+"");
				}

			}
		});

		return convertView;
	}

	/**
	 * Holds the row's views so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {

		TextView spec;
		TextView price;
		TextView markPrice;
		TextView discount;
		TextView acount;
		TextView allPrice;
		RelativeLayout plus;
		RelativeLayout minus;
	}


}
