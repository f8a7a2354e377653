/*
 * Binds each SampleModel to one row of two texts and an image, with no selection state. The list
 * is held by reference, so changes to it show only after the adapter is notified. getView inflates
 * fact_proxy_list_item and caches its three views in the tag only when no recycled view is passed.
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
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 代理厂家列表：Parm1 厂家名，Parm3 图片，Parm4 代理级别
 */
public class FactProxyListAdapter extends BaseAdapter {
	private Context mContext;
	private List<SampleModel> mList;

	public FactProxyListAdapter(Context context, List<SampleModel> list) {
		mContext = context;
		mList = list;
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
		// The item ID is the position itself, so IDs are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the row root's XML layout params
			// without attaching the row twice.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fact_proxy_list_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tvFactName = (TextView) convertView.findViewById(R.id.tvFactName);
			holder.tvProxyLv = (TextView) convertView.findViewById(R.id.tvProxyLv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SampleModel model = mList.get(position);
		holder.tvFactName.setText(model.getParm1());
		holder.tvProxyLv.setText(model.getParm4());
		// The image loads asynchronously with the shared GarvazaConstans options, while the texts
		// are set at once.
		ImageLoader.getInstance().displayImage(model.getParm3(), holder.img,
				GarvazaConstans.options);
		return convertView;
	}

	class ViewHolder {
		ImageView img;//厂家图片
		TextView tvFactName;//厂家名
		TextView tvProxyLv;//代理级别
	}
}
