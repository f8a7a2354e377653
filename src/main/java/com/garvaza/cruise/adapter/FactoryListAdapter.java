/*
 * Shows a list of FactoryListModel suppliers, each row with its name, business scope, slogan,
 * picture and an optional delete strip. setRefresh swaps the list and sets the delete mode and its
 * callback. With isDelete 0 the strip is hidden; with 1 it is shown and reports the tapped row's
 * position to getIsDelete.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.FactoryListModel;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FactoryListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FactoryListModel> mList;
	private getIsDelete getDelete;
	/**
	 * Zero until setRefresh is called, so rows built from the constructor alone hide the delete
	 * strip.
	 */
	private int isDelete;

	public FactoryListAdapter(Context mContext, List<FactoryListModel> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	/**
	 * The Context argument is cast to getIsDelete, so the object passed in must implement that
	 * interface or a ClassCastException is thrown.
	 */
	public void setRefresh(List<FactoryListModel> mList, int isDelete,
			Context getDelete) {
		this.mList = mList;
		this.notifyDataSetChanged();
		this.isDelete = isDelete;
		this.getDelete = (getIsDelete) getDelete;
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
	public boolean isEnabled(int position) {

		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.factory_item, null);
			holder = new ViewHolder();
			holder.tvFactName = (TextView) convertView
					.findViewById(R.id.tvFactName);
			holder.tvFactScope = (TextView) convertView
					.findViewById(R.id.tvFactScope);
			holder.tvFactSlogan = (TextView) convertView
					.findViewById(R.id.tvFactSlogan);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tvDelete = (TextView) convertView
					.findViewById(R.id.tvDelete);
			holder.llDelete = (LinearLayout) convertView
					.findViewById(R.id.llDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FactoryListModel fmodel = mList.get(position);
		holder.tvFactName.setText(fmodel.getFactoryName());
		// An empty business scope, like an empty slogan below, is shown as "无" instead of a blank
		// line.
		holder.tvFactScope.setText(fmodel.getBusinessScope().equals("") ? "无"
				: fmodel.getBusinessScope());
		holder.tvFactSlogan.setText(fmodel.getSlogan().equals("") ? "无"
				: fmodel.getSlogan());
		ImageLoader.getInstance().displayImage(fmodel.getListPic(), holder.img,
				GarvazaConstans.options);
		if (isDelete == 0) {
			holder.llDelete.setVisibility(View.GONE);
		} else if (isDelete == 1) {
			holder.llDelete.setVisibility(View.VISIBLE);
			// The listener is attached again on every bind, so it always uses this row's position.
			holder.llDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The callback receives the row index in mList, not a supplier id.
					getDelete.id(position);
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		ImageView img;//头像
		TextView tvFactName;//厂家名
		TextView tvFactScope;//业务范围
		TextView tvFactSlogan;//口号
		TextView tvDelete;//删除；
		LinearLayout llDelete;
	}

	/**
	 * Implemented by whatever is passed to setRefresh; it receives the position of the row whose
	 * delete strip was tapped.
	 */
	public interface getIsDelete {
		void id(int id);
	}
}
