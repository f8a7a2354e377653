/*
 * Lists SortModel rows that must arrive grouped by first letter. getSectionForPosition maps a row
 * to the char code of its first letter. getPositionForSection scans from the top for the first row
 * with that code. getView combines the two, so only the first row of each letter shows the letter
 * header. updateListView swaps in a whole new list and redraws.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvaza.cruise.model.SortModel;
import com.garvaza.pindai.R;

import java.util.List;

/**
 * 按拼音首字母排好序的城市列表，每个字母的第一行显示字母
 */
public class SortAdapter extends BaseAdapter {
	private Context mContext;
	private List<SortModel> list;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 列表数据变化时调用，刷新 ListView
	 */
	public void updateListView(List<SortModel> list) {
		// Only the reference is replaced; later edits to the passed list show up directly in this
		// adapter.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_item, parent, false);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.tvLetter);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		// 该字母第一次出现的位置显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(model.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(model.getName());
		return convertView;
	}

	/**
	 * 根据ListView的当前位置获取首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the UTF-16 code of the first character: 'B' gives 66. A null or empty
		// sortLetters throws here.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据首字母的Char ascii值获取其第一次出现的位置，没有时为 -1
	 */
	public int getPositionForSection(int section) {
		// The first match wins, so a letter split across the list shows its header only at its
		// first occurrence.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr.charAt(0) == section) {
				return i;
			}
		}
		// Reached when no row starts with that character, including when the list is empty.
		return -1;
	}

	class ViewHolder {
		TextView tvLetter;//首字母
		TextView tvTitle;//名称
	}
}
