/*
 * Lists LogisticGetList delivery requests that can be grabbed. Each row shows the owner's name and
 * picture, pick-up and drop-off addresses, a total price, weight and volume, dates, and a details
 * panel that can be expanded. The grab button is greyed out and does nothing when the order's
 * owner id equals the userProxyId given to the constructor. Otherwise tapping it opens a
 * CustomDialog asking for confirmation, and "是" passes the order's logistic id and grab-user id to
 * the QiangDan callback.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.LogisticGetList;
import com.garvaza.cruise.widget.CustomDialog;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class LogisticsSonghuoAdapter extends BaseAdapter{
	private Context mContext;
	QiangDan qiangDan;
	private List<LogisticGetList> list;
	/**
	 * The "0.00" pattern always prints at least one integer digit and exactly two decimals.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Compared with each order's owner id to decide whether the current user may grab it.
	 */
	private int userProxyId;
	public LogisticsSonghuoAdapter(QiangDan qiangDan,Context context,
    		List<LogisticGetList> list,int userProxyId) {
        this.mContext = context;
        this.list = list;
        this.qiangDan = qiangDan;
        this.userProxyId = userProxyId;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.logisticsfahuo_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imgWorker = (ImageView) convertView.findViewById(R.id.imgWorker);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvAddress_start = (TextView) convertView.findViewById(R.id.tvAddress_start);
			viewHolder.tvAddress_end = (TextView) convertView.findViewById(R.id.tvAddress_end);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			viewHolder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvQaingdan = (TextView) convertView.findViewById(R.id.tvQaingdan);
			viewHolder.tvVolume = (TextView) convertView.findViewById(R.id.tvVolume);
			viewHolder.tvTihuoDate = (TextView) convertView.findViewById(R.id.tvTihuoDate);
			viewHolder.tvDaohuoDate = (TextView) convertView.findViewById(R.id.tvDaohuoDate);
			viewHolder.llMore = (LinearLayout) convertView.findViewById(R.id.llMore);
			viewHolder.tvFee = (TextView) convertView.findViewById(R.id.tvFee);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tvName.setText(list.get(position).getOwnerName());
		// District, town and street address are joined with no separator; the drop-off address
		// below is built the same way.
		viewHolder.tvAddress_start.setText(list.get(position).getGetGoodsDistrict()+
				list.get(position).getGetGoodsTown()+list.get(position).getGetGoodsAddr());
		viewHolder.tvAddress_end.setText(list.get(position).getSendGoodsDistrict()+
				list.get(position).getSendGoodsTown()+list.get(position).getSendGoodsAddr());
		ImageLoader.getInstance().displayImage(list.get(position).getOwnerFace(), viewHolder.imgWorker, DisplayImageOptions.createSimple());
		// The price is the offer plus the fee, both parsed from strings: "100" and "12.5" give
		// "¥112.50". Either string must be numeric or parseDouble throws.
		viewHolder.tvPrice.setText("¥"+decimalFormat.format(Double.parseDouble(list.get(position).getMyOffer())+
				Double.parseDouble(list.get(position).getFee())));
		viewHolder.tvDate.setText(list.get(position).getAddDate());
		viewHolder.tvVolume.setText("重量:"+list.get(position).getGoodsWeight()+"|"+
				"体积:"+list.get(position).getGoodsVolume());
		// Only the text before the first space of the pick-up date is kept, and the separate
		// pick-up time is appended after it.
		viewHolder.tvTihuoDate.setText(list.get(position).getGetGoodsDate().split(" ")[0]
				+" "+list.get(position).getGetGoodsTime());
		// The delivery window shows the date part of the start and end values joined by "~".
		viewHolder.tvDaohuoDate.setText(list.get(position).getSendGoodsDateStart().split(" ")[0]+"~"+
				list.get(position).getSendGoodsDateEnd().split(" ")[0]);
		// setFlags replaces every paint flag with the underline flag, which is why anti-aliasing
		// is switched back on next.
		viewHolder.tvMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		viewHolder.tvMore.getPaint().setAntiAlias(true);
		// viewHolder is assigned in both branches above, so a final copy is needed for the
		// anonymous listener to capture it.
		final ViewHolder holder = viewHolder;
		viewHolder.tvMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tap toggles the details panel and swaps the link text between "全部信息" when
				// open and "展开更多" when closed.
				if(holder.llMore.getVisibility() == View.GONE){
					holder.llMore.setVisibility(View.VISIBLE);
					holder.tvMore.setText("全部信息");
				}else{
					holder.llMore.setVisibility(View.GONE);
					holder.tvMore.setText("展开更多");
				}
			}
		});
		// The grey style marks an order owned by the current user; any other order gets the active
		// style.
		if(userProxyId == list.get(position).getOwnerId()){
			viewHolder.tvQaingdan.setBackgroundResource(R.drawable.qiangdan_graybg);
			viewHolder.tvQaingdan.setTextColor(Color.parseColor("#a1a1a1"));
		}else{
			viewHolder.tvQaingdan.setBackgroundResource(R.drawable.qiangdan_bg);
			viewHolder.tvQaingdan.setTextColor(Color.parseColor("#1ab7c1"));
		}
		viewHolder.tvQaingdan.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View arg0) {
				// The owner check is repeated at click time, so tapping a greyed-out button does
				// nothing.
				if(userProxyId !=list.get(position).getOwnerId()){
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			        builder.setMessage("是否抢单?");
			        builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                        	
			                        	// The ids are read from the list only when "是" is pressed,
			                        	// using the row position captured when the view was bound.
			                        	qiangDan.qd(list.get(position).getLogisticId(), list.get(position).getGrabUserId());
			                            dialog.dismiss();
			                        }
			                    });
			        builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
			
			                        @Override
			                        public void onClick(DialogInterface dialog, int which) {
			                            dialog.dismiss();
			                        }
			                    });
			        builder.create().show();
				}
				
			}
		});
 		return convertView;
	}
	private class ViewHolder{
		TextView tvName,tvAddress_start,tvAddress_end,tvMore,tvDate,tvPrice,tvQaingdan,tvVolume,tvTihuoDate,tvDaohuoDate,tvFee;
		ImageView imgWorker;
		LinearLayout llMore;
	}
	/**
	 * Implemented by the caller; it receives the logistic id and grab-user id of the order
	 * confirmed in the dialog.
	 */
	public interface QiangDan{
		void qd(int LogisticId, int GrabUserId);
	}
}
