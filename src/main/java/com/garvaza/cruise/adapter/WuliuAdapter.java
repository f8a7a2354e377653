/*
 * Fills address_list_item rows from a list of WuliuAddressModel, showing the post address and a
 * place line. The place line starts with a province and city fixed at construction and adds each
 * row's district and town. Each row's edit and delete areas report an action code and the row
 * position to the editAddress callback. The hosting activity supplies that callback.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.WuliuAddressModel;
import com.garvaza.pindai.R;

import java.util.List;

public class WuliuAdapter extends BaseAdapter {
	private List<WuliuAddressModel> mList;
	private Context mContext;
	/**
	 * The activity passed to the constructor, cast to this interface. It gets each edit and delete
	 * tap.
	 */
	private editAddress edAddress;
	private String provinceName;
	private String cityName;
	private int postAddressId;
	
	/**
	 * The activity must implement editAddress, or the cast below throws ClassCastException.
	 * mContext is used only for inflating rows.
	 */
	public WuliuAdapter(Context activity,Context mContext, List<WuliuAddressModel> mList, String provinceName,
                        String cityName) {
		this.mContext = mContext;
		this.mList = mList;
		edAddress=(editAddress) activity;
		this.provinceName=provinceName;
		this.cityName=cityName;
	}

	/**
	 * statue is the action code: 1 from ll_edit and 2 from ll_delete. position is the row index in
	 * mList.
	 */
	public interface editAddress{
		void addressStatue(int statue,int position);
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

			// 使用自定义的listitem作为Layout
			convertView = LayoutInflater.from(mContext).inflate(R.layout.address_list_item, null);
			holder = new ViewHolder();
			holder.tvProvince = (TextView) convertView
					.findViewById(R.id.tvProvince);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tvAddress);
			holder.tvNamePhone = (TextView) convertView
					.findViewById(R.id.tvNamePhone);
			holder.select=(TextView) convertView.findViewById(R.id.select);
			holder.ll_moren=(LinearLayout) convertView.findViewById(R.id.ll_moren);
			holder.ll_edit=(LinearLayout) convertView.findViewById(R.id.ll_edit);
			holder.ll_delete=(LinearLayout) convertView.findViewById(R.id.ll_delete);
			holder.tv_moren=(TextView) convertView.findViewById(R.id.tv_moren);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		WuliuAddressModel model = mList.get(position);
		holder.tvAddress.setText(model.getPostAddress());
		// The parts are joined with no separator. Every row shares the same province and city, and
		// only district and town come from the row.
		holder.tvProvince.setText(provinceName+cityName+model.getDistrictName()+model.getTownName());

		// Reset on every bind, so a recycled row never shows these views.
		holder.ll_moren.setVisibility(View.GONE);
		holder.tvNamePhone.setVisibility(View.GONE);
		
		holder.ll_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Action code 1 means edit. The final position captured here is the row this view
				// was bound to last.
				edAddress.addressStatue(1,position);
				
			}
		});
		holder.ll_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Action code 2 means delete. It uses the same position the edit listener captured
				// at bind time.
				edAddress.addressStatue(2,position);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		TextView tvNamePhone,tvAddress,tvProvince,select,tv_moren;
		LinearLayout ll_moren,ll_edit,ll_delete;
	}

}
