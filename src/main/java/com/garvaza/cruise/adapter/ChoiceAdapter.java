/*
 * Adapter for a single-choice list. Each row shows its item's Parm1, and only the row at cur_pos
 * gets the check image and the selected state. cur_pos is fixed in the constructor and has no
 * setter.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaza.cruise.model.SampleModel;
import com.garvaza.pindai.R;

import java.util.List;

/**
 * 单选列表：显示 Parm1，cur_pos 行标为已选
 */
public class ChoiceAdapter extends BaseAdapter {
	private Context context;
	private List<SampleModel> itemList;
	/**
	 * Row index of the chosen item; a value outside the list, e.g. -1, leaves every row unmarked.
	 */
	private int cur_pos;

	public ChoiceAdapter(Context context, List<SampleModel> itemList, int cur_pos) {
		this.context = context;
		this.itemList = itemList;
		this.cur_pos = cur_pos;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.choice_item, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.imgSelect = (ImageView) convertView.findViewById(R.id.imgSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(itemList.get(position).getParm1());
		// Both branches set the visibility and the selection because rows are recycled; otherwise
		// a reused row could keep the check from another position.
		if (position == cur_pos) {
			holder.imgSelect.setVisibility(View.VISIBLE);
			holder.tvName.setSelected(true);
		} else {
			holder.imgSelect.setVisibility(View.GONE);
			holder.tvName.setSelected(false);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		ImageView imgSelect;
	}
}
