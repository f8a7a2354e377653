/*
 * Lists product subcategories grouped under category headers. A row shows its header only when its
 * TypeId differs from the row above, so each category's rows must be contiguous. A tap on the
 * subcategory text is passed to OnItemClickClass together with the tapped view. The callback gets
 * the position from the view's tag and can fetch the model through getItem.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvaza.cruise.model.ProductListModel;
import com.garvaza.pindai.R;

import java.util.List;

/**
 * 产品小类列表：每个类别的第一行显示类别名，点击小类回调，位置放在视图的 tag 里
 */
public class KindsAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProductListModel> mList;
	private OnItemClickClass onItemClickClass;

	public interface OnItemClickClass {
		/**
		 * v is the tapped subcategory TextView; its tag holds an Integer position.
		 */
		void OnItemClick(View v);
	}

	public KindsAdapter(Context context, List<ProductListModel> list, OnItemClickClass onItemClickClass) {
		mContext = context;
		mList = list;
		this.onItemClickClass = onItemClickClass;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.kinds_item, parent, false);
			holder = new ViewHolder();
			holder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
			holder.tvSubTypeName = (TextView) convertView.findViewById(R.id.tvSubTypeName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductListModel model = mList.get(position);
		// The position == 0 test runs first, so index -1 is never read. Example: TypeIds [1,1,2]
		// show headers on rows 0 and 2 only. Unsorted input such as [1,2,1] would show category
		// 1's header twice.
		if (position == 0 || mList.get(position - 1).getTypeId() != model.getTypeId()) {
			holder.tvTypeName.setVisibility(View.VISIBLE);
			holder.tvTypeName.setText(model.getTypeName());
		} else {
			holder.tvTypeName.setVisibility(View.GONE);
		}
		holder.tvSubTypeName.setText(model.getSubTypeName());
		// Reset on every bind, because a recycled row still carries the old position.
		holder.tvSubTypeName.setTag(position);
		// A new listener is made per bind and calls the callback given to the constructor, which
		// is never checked for null.
		holder.tvSubTypeName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickClass.OnItemClick(v);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvTypeName;//类别
		TextView tvSubTypeName;//小类
	}
}
