/*
 * Binds a list of products as rows, each with a spinner of the distinct units read from the
 * product's ProductStandard JSON array. The row at clickTemp is highlighted, and its spinner is
 * clickable and reports unit choices through OnSpinnerClass. Other rows are greyed with
 * non-clickable spinners. A tap on a row's background button goes to OnItemClickClass, and the
 * button's tag carries the row position. setSeclection changes which row is highlighted on the
 * next redraw.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvaza.cruise.model.ProductListModel;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShopCartClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProductListModel> mList;
	/**
	 * Only stored and returned here; drawing does not read it.
	 */
	private String unit;
	/**
	 * Defaults to 0, so the first row is highlighted until setSeclection is called.
	 */
	private int clickTemp = 0;
	private OnItemClickClass onItemClickClass;
	private OnSpinnerClass onSpinner;
	/**
	 * Rebuilt on every getView call, so it holds only the most recently drawn row's units. The
	 * selection listener keeps its own reference through units.
	 */
	private List<String>spinnList=new ArrayList<String>();


	public ShopCartClassAdapter(Context context, List<ProductListModel> list, OnItemClickClass onItemClickClass,OnSpinnerClass onSpinner) {
		mContext = context;
		mList = list;
		this.onItemClickClass = onItemClickClass;
		this.onSpinner=onSpinner;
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
	public void setSeclection(int position) {
		clickTemp = position;
	}
	
	public int getSeclection(){
		return clickTemp;
	}
	
	public void setUnit(String unit) {
		this.unit=unit;
	}
	public String getUnit() {
		return unit;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_cart_class_item, null);
			holder = new ViewHolder();
			holder.tvClass = (TextView) convertView.findViewById(R.id.tvClass);
			holder.rlClass = (RelativeLayout) convertView.findViewById(R.id.rlClass);
			holder.spinner = (Spinner) convertView.findViewById(R.id.spinner);
			holder.btn_bg = (Button) convertView.findViewById(R.id.btn_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		holder.tvClass.setText(mList.get(position).getProductName());
		if (clickTemp == position) {
			holder.tvClass.setTextColor(Color.parseColor("#1ab7c1"));
			holder.rlClass.setBackgroundColor(Color.parseColor("#ffffff"));
			spinnList = new ArrayList<String>();
			try {
				// Collects distinct units in first-seen order. Example:
				// [{"Unit":"box"},{"Unit":"kg"},{"Unit":"box"}] gives [box, kg]. Bad JSON or a
				// missing "Unit" stops the loop, and the units added before that remain.
				JSONArray standards = new JSONArray(mList.get(clickTemp).getProductStandard());
				for (int j = 0; j < standards.length(); j++) {
					if (!spinnList.contains(standards.getJSONObject(j).getString("Unit"))) {
						spinnList.add(standards.getJSONObject(j).getString("Unit"));
	        		}
	        	}
			} catch (JSONException e) {
			}
			final List<String> units = spinnList;
        	holder.spinner.setAdapter(new SpinnerListAdapter(mContext, spinnList,1));
        	holder.spinner.setClickable(true);
        	// Android spinners also report their initial selection after a new adapter is laid
        	// out, so OnSpinner can fire without a user choice.
        	holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int unitIndex,long id) {
						// The listener stays on a recycled spinner, so it reports only while this
						// row is still the selected one.
						if (clickTemp == position) {
							// Choice unitIndex reports the unit at that index in the spinner's list.
							onSpinner.OnSpinner(clickTemp, units.get(unitIndex));
						}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
        	
		} else {
			holder.tvClass.setTextColor(Color.parseColor("#a1a1a1"));
			holder.rlClass.setBackgroundColor(Color.parseColor("#eeeeee"));
			spinnList = new ArrayList<String>();
			try {
				JSONArray standards = new JSONArray(mList.get(position).getProductStandard());
				for (int j = 0; j < standards.length(); j++) {
					if (!spinnList.contains(standards.getJSONObject(j).getString("Unit"))) {
						spinnList.add(standards.getJSONObject(j).getString("Unit"));
	        		}
	        	}
			} catch (JSONException e) {
			}
			holder.spinner.setAdapter(new SpinnerListAdapter(mContext,spinnList,0));
			holder.spinner.setClickable(false);
        }
		// The click handler passes the button itself, so the host reads the row position from this
		// tag.
		holder.btn_bg.setTag(position);
		holder.btn_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickClass.OnItemClick(v);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvClass;
		RelativeLayout rlClass;
		Spinner spinner;
		Button btn_bg;
	}

   /**
    * Receives the tapped background button of a row.
    */
   public interface OnItemClickClass {
        public void OnItemClick(View v);
    }
   /**
    * Receives the selected row position and the chosen unit string.
    */
   public interface OnSpinnerClass {
	   public void OnSpinner(int position,String unit);
   }
}
