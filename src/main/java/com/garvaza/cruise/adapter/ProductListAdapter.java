/*
 * Shows a product grid: each ProductListModel's name goes to the text and its list image URL is
 * loaded by Universal Image Loader with the GarvazaConstans options. Cells are recycled through a
 * ViewHolder kept in the view's tag. The adapter reads the constructor's list directly, so size
 * and content are whatever that list holds at each call.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvaza.cruise.model.ProductListModel;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 产品网格：列表图片和产品名称
 */
public class ProductListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProductListModel> mList;

	public ProductListAdapter(Context mContext, List<ProductListModel> mList) {
		this.mContext = mContext;
		this.mList = mList;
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
			// With a null parent, the layout params declared on the root of product_list_item are
			// not applied; the grid gives the cell default params instead.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.product_list_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tvProductName = (TextView) convertView
					.findViewById(R.id.tvProductName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both the name and the image are set on every call, so a recycled cell never keeps the
		// previous product.
		ProductListModel pmodel = mList.get(position);
		holder.tvProductName.setText(pmodel.getProductName());
		ImageLoader.getInstance().displayImage(pmodel.getPicUrl(), holder.img,
				GarvazaConstans.options);
		return convertView;
	}

	class ViewHolder {
		ImageView img;//产品图片
		TextView tvProductName;//产品名称
	}
}
