/*
 * Shows favourited products as rows with a name, an image and an optional delete control. Delete
 * controls start hidden. setRefresh swaps the list, sets the callback and the delete mode, then
 * redraws. In delete mode, tapping a row's delete area passes that product's id to the
 * deleteProduct callback.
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

import com.garvaza.cruise.model.ProductCollectModel;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductCollectAdapter extends BaseAdapter{
	private Context mContext;
	private List<ProductCollectModel> mList;
	/**
	 * Zero hides the delete controls, and any other value shows them.
	 */
	private int isDelete=0;
	/**
	 * Null until setRefresh runs. getView calls it only when isDelete is non-zero, and only
	 * setRefresh can make isDelete non-zero.
	 */
	private deleteProduct deProduct;
	public ProductCollectAdapter(Context context,List<ProductCollectModel> list) {
		mContext=context;
		mList=list;
	}
	/**
	 * The context must implement deleteProduct, or the cast throws ClassCastException.
	 */
	public void setRefresh(List<ProductCollectModel> list,Context context,int delete){
		mList=list;
		deProduct=(deleteProduct) context;
		isDelete=delete;
		notifyDataSetChanged();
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
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.product_collect_item, null);
			holder = new ViewHolder();
			holder.tvProName = (TextView)convertView.findViewById(R.id.tvProName);
			holder.llDelete = (LinearLayout)convertView.findViewById(R.id.llDelete);
			holder.imgPro = (ImageView)convertView.findViewById(R.id.imgPro);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		ProductCollectModel model=mList.get(position);
		holder.tvProName.setText(model.getProductName());
		ImageLoader.getInstance().displayImage(model.getPicUrl(), holder.imgPro, GarvazaConstans.options);
		// Both branches set visibility, so recycled rows always match the current mode.
		if(isDelete==0){
			holder.llDelete.setVisibility(View.GONE);
		}else{
			holder.llDelete.setVisibility(View.VISIBLE);
			holder.llDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks up the item from mList at tap time, so it follows whichever list
					// setRefresh last installed.
					deProduct.getProductId(mList.get(position).getProductId());
				}
			});
		}
		return convertView;
	}
	class ViewHolder{
		TextView tvProType,tvProName;
		ImageView imgPro;
		LinearLayout llDelete;
	}

	public interface deleteProduct{
		public void 	getProductId(int id);
	}

}
