/*
 * Backs a multi-select grid of factories. addSelect and removSelect keep two parallel lists:
 * string IDs and the matching Parm1 names. getView shows the check mark on any row whose ID is in
 * the ID list. The adapter never calls notifyDataSetChanged after a toggle, so the caller must
 * refresh the grid for marks to change. getSelect and getSelectName hand back the live lists
 * themselves.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 可代理厂家网格，多选：选中的 ID（Parm1 为名称）按选择顺序保存
 */
public class FactAgentListAdapter extends BaseAdapter {
	private Context mContext;
	private List<SampleModel> mList;
	/**
	 * Index i here always pairs with index i of mSelectName, so every change must touch both lists
	 * at the same index.
	 */
	private List<String> mSelect = new ArrayList<String>();
	private List<String> mSelectName = new ArrayList<String>();

	public FactAgentListAdapter(Context context, List<SampleModel> list) {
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
		return position;
	}

	/**
	 * No duplicate check is made, so callers must test getSelect first; a second add for the same
	 * position stores the ID and name twice.
	 */
	public void addSelect(int position) {
		mSelect.add("" + mList.get(position).getID());
		mSelectName.add(mList.get(position).getParm1());
	}

	public void removSelect(int position) {
		// The lookup is by ID, not by position, so removal works whatever order items were picked
		// in. Example: picking IDs 7 then 3 gives ["7","3"]; removing the row with ID 7 finds
		// index 0 and leaves "3" with its own name. An unpicked row gives -1 and changes nothing.
		int i = mSelect.indexOf("" + mList.get(position).getID());
		if (i > -1) {
			mSelect.remove(i);
			mSelectName.remove(i);
		}
	}

	public List<String> getSelect() {
		return mSelect;
	}

	public List<String> getSelectName() {
		return mSelectName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fact_agent_list_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.imgSelect = (ImageView) convertView.findViewById(R.id.imgSelect);
			holder.tvFactName = (TextView) convertView.findViewById(R.id.tvFactName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SampleModel model = mList.get(position);
		holder.tvFactName.setText(model.getParm1());
		ImageLoader.getInstance().displayImage(model.getParm3(), holder.img,
				GarvazaConstans.options);
		// Set on every bind, because a recycled row keeps the previous row's visibility.
		holder.imgSelect.setVisibility(mSelect.contains("" + model.getID()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		ImageView img;//厂家图片
		ImageView imgSelect;//已选
		TextView tvFactName;//厂家名
	}
}
