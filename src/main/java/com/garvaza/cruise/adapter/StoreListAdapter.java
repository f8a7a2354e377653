/*
 * Adapts a list of StoreListModel entries into store_item rows showing the merchant, range,
 * HTML-rendered remark, a logo and up to three thumbnails. The thumbnails come from a JSON array
 * in the model's image field, read entry by entry up to the model's photo count, and are loaded
 * asynchronously by the Universal Image Loader singleton with shared display options. The
 * constructor builds one set of sized layout params per thumbnail slot, and getView applies them
 * when it inflates a row.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.StoreListModel;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StoreListAdapter extends BaseAdapter {

	private Context mContext;
	private List<StoreListModel> mList;
	private RelativeLayout.LayoutParams params0;
	private RelativeLayout.LayoutParams params1;
	private RelativeLayout.LayoutParams params2;
	/**
	 * width and height size every thumbnail; slot 0 sits at the left, slot 1 in the center and
	 * slot 2 at the right, with the outer two centered vertically, so the three spread across the
	 * row.
	 */
	public StoreListAdapter(Context context, List<StoreListModel> list, int width, int height) {
		mContext = context;
		mList = list;
		params0 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params0.width =width;
		params0.height = height;

		params0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params0.addRule(RelativeLayout.CENTER_VERTICAL);


		params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.width =width;
		params1.height = height;

		params1.addRule(RelativeLayout.CENTER_IN_PARENT);

		params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.width =width;
		params2.height = height;

		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.store_item,null);
			holder = new ViewHolder();
			holder.tvMerchat = (TextView) convertView.findViewById(R.id.tvMerchat);
			holder.tvFeature = (TextView) convertView.findViewById(R.id.tvFeature);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);

			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.img0 = (ImageView) convertView.findViewById(R.id.img0);
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);

			// Applied only on inflation, since a recycled row already has them; each param object
			// is shared by the matching slot of every row.
			holder.img0.setLayoutParams(params0);
			holder.img1.setLayoutParams(params1);
			holder.img2.setLayoutParams(params2);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StoreListModel sm = mList.get(position);

		holder.tvMerchat.setText(sm.getMerchant());
		holder.tvFeature.setText(sm.getRange());
		// The remark is parsed as HTML, so markup in it is rendered rather than shown as text.
		holder.tvRemark.setText(Html.fromHtml(sm.getRemark()));
		try {
			JSONArray jsonArray = new JSONArray(sm.getImgUri());
			// The photo count, not the array length, picks which slots show: with a count of 2,
			// slots 0 and 1 load entries 0 and 1 and slot 2 is hidden.
			if (sm.getPhotoCount() > 0) {
				holder.img0.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(jsonArray.getJSONObject(0).getString("photo_thumbnail_path"), holder.img0, GarvazaConstans.options);
			} else {
				holder.img0.setVisibility(View.GONE);
			}

			if (sm.getPhotoCount() > 1) {
				holder.img1.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(jsonArray.getJSONObject(1).getString("photo_thumbnail_path"), holder.img1, GarvazaConstans.options);
			} else {
				holder.img1.setVisibility(View.GONE);
			}
			if (sm.getPhotoCount() > 2) {
				holder.img2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(jsonArray.getJSONObject(2).getString("photo_thumbnail_path"), holder.img2, GarvazaConstans.options);
			} else {
				holder.img2.setVisibility(View.GONE);
			}
		}catch(JSONException je){
			je.printStackTrace();
		}

		// Loaded for every row, outside the try, so a JSON problem never skips the logo.
		ImageLoader.getInstance().displayImage(sm.getIcon(), holder.logo, GarvazaConstans.options);

		return convertView;
	}

	/**
	 * Caches the row's views in the row tag so lookups happen once per inflation.
	 */
	class ViewHolder {
		TextView tvMerchat;
		TextView tvFeature;
		TextView tvRemark;
		ImageView logo;
		ImageView img0;
		ImageView img1;
		ImageView img2;
	}
}
