/*
 * Feeds a list of unit strings to a list view, one TextView per row. The type chosen at
 * construction colours every row the same way. Rows reuse a ViewHolder stored in the view's tag.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvaza.pindai.R;

import java.util.List;

/**
 * 单位下拉列表：type 为 1 时是当前选中行的颜色，0 时为灰色
 */
public class SpinnerListAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;
	/**
	 * Fixed for the adapter's life, since no setter exists.
	 */
	private int type;

	public SpinnerListAdapter(Context context, List<String> list, int type) {
		mContext = context;
		mList = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spinner_item, parent, false);
			holder = new ViewHolder();
			holder.tvUnit = (TextView) convertView.findViewById(R.id.tvUnit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvUnit.setText(mList.get(position));
		// Any type other than 1 gives grey, not only 0. The colour is set on every bind because a
		// recycled row keeps its last colour.
		holder.tvUnit.setTextColor(Color.parseColor(type == 1 ? "#1ab7c1" : "#a1a1a1"));
		return convertView;
	}

	class ViewHolder {
		TextView tvUnit;//单位
	}
}
