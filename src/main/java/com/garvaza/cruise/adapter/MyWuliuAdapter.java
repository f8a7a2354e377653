/*
 * Lists the user's logistics orders, each row showing send and pick-up addresses, goods type,
 * logistic number, a status label and a time label. The wording of the labels depends on the type
 * given to the constructor (0, 1 or 3). Tapping the view link opens LogisticDetail with the
 * order's LogisticId and grabUserId, then calls finish on the OnFinishActivity callback if one was
 * supplied. setData replaces the list and redraws.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.cruise.fragment.LogisticDetail;
import com.garvaza.cruise.model.LogisticGetList;
import com.garvaza.pindai.R;

import java.util.List;

public class MyWuliuAdapter extends BaseAdapter{
	private Context mContext;
	private List<LogisticGetList> list;
	private int type;
	private OnFinishActivity onFinish;
	/**
	 * This constructor leaves onFinish null, so opening a detail screen does not call finish.
	 */
	public MyWuliuAdapter(Context context,List<LogisticGetList> list,int type) {
		this.mContext = context;
		this.list = list;
		this.type = type;
	}
	public MyWuliuAdapter(Context context,List<LogisticGetList> list,int type,OnFinishActivity onFinish) {
		this.onFinish = onFinish;
		this.mContext = context;
		this.list = list;
		this.type = type;
	}
	/**
	 * The adapter keeps the caller's list rather than a copy, then asks the list view to rebind
	 * every row.
	 */
	public void setData(List<LogisticGetList> list){
		this.list = list;
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mywuliu_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvSendtime = (TextView) convertView.findViewById(R.id.tvSendtime);
			viewHolder.tvIsjiedan = (TextView) convertView.findViewById(R.id.tvIsjiedan);
			viewHolder.tvSendAddr = (TextView) convertView.findViewById(R.id.tvSendAddr);
			viewHolder.tvGetAddr = (TextView) convertView.findViewById(R.id.tvGetAddr);
			viewHolder.tvGoodsType = (TextView) convertView.findViewById(R.id.tvGoodsType);
			viewHolder.tvChakan = (TextView) convertView.findViewById(R.id.tvChakan);
			viewHolder.logistNo = (TextView) convertView.findViewById(R.id.logistNo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvSendAddr.setText(list.get(position).getSendGoodsDistrict()+list.get(position).getSendGoodsTown()+
				list.get(position).getSendGoodsAddr());
		
		viewHolder.tvGetAddr.setText(list.get(position).getGetGoodsDistrict()+list.get(position).getGetGoodsTown()+
				list.get(position).getGetGoodsAddr());
		viewHolder.tvGoodsType.setText(list.get(position).getGoodsType());
		viewHolder.logistNo.setText(list.get(position).getLogisticNo());
		// State 0, 1 and 2 map to "无人接单", "配送中" and "配送完", and the time label uses the date the
		// order was added.
		if(type == 0){//发布物流
			// States 0 to 2 each set tvIsjiedan, so a recycled row never keeps another order's text.
			if(list.get(position).getState() == 0){
				viewHolder.tvIsjiedan.setText("无人接单");
			}else if(list.get(position).getState() == 1){
				viewHolder.tvIsjiedan.setText("配送中");
			}else if(list.get(position).getState() == 2){
				viewHolder.tvIsjiedan.setText("配送完");
			}
			viewHolder.tvSendtime.setText("发布时间"+list.get(position).getAddDate());
		}else if ( type == 1) {//物流公司下单
			if(list.get(position).getState() == 0){
				viewHolder.tvIsjiedan.setText("未配送");
			}else if(list.get(position).getState() == 1){
				viewHolder.tvIsjiedan.setText("配送中");
			}else if(list.get(position).getState() == 2){
				viewHolder.tvIsjiedan.setText("配送完");
			}
			viewHolder.tvSendtime.setText("下单时间"+list.get(position).getGrabTime());
		}else if ( type == 3) {//物流公司抢单
			// The logged-in user name is parsed as an int and compared with the grab-user id; it
			// must be numeric or parseInt throws. On a match the row is labelled as in type 1,
			// otherwise as in type 0.
			if(list.get(position).getGrabUserId() == Integer.parseInt(DemoApplication.getInstance().getUserName())){
				if(list.get(position).getState() == 0){
					viewHolder.tvIsjiedan.setText("未配送");
				}else if(list.get(position).getState() == 1){
					viewHolder.tvIsjiedan.setText("配送中");
				}else if(list.get(position).getState() == 2){
					viewHolder.tvIsjiedan.setText("配送完");
				}
				viewHolder.tvSendtime.setText("下单时间"+list.get(position).getGrabTime());
			}else{
				if(list.get(position).getState() == 0){
					viewHolder.tvIsjiedan.setText("无人接单");
				}else if(list.get(position).getState() == 1){
					viewHolder.tvIsjiedan.setText("配送中");
				}else if(list.get(position).getState() == 2){
					viewHolder.tvIsjiedan.setText("配送完");
				}
				viewHolder.tvSendtime.setText("发布时间"+list.get(position).getAddDate());
			}
		}
 		// The listener is attached again on every bind, so it always uses this row's position.
 		viewHolder.tvChakan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(mContext,LogisticDetail.class);
				Bundle bundle = new Bundle();
				// LogisticDetail reads the extras under the keys "LogisticId" and "grabUserId".
				bundle.putInt("LogisticId", list.get(position).getLogisticId());
				bundle.putInt("grabUserId", list.get(position).getGrabUserId());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				// A null check is needed because the three-argument constructor leaves onFinish
				// unset.
				if(onFinish!=null){
					onFinish.finish();
				}
			}
		});
		return convertView;
	}
	/**
	 * Called after the detail screen is started, letting the caller close its own screen.
	 */
	public interface OnFinishActivity{
		void finish();
	}
	private class ViewHolder{
		TextView tvSendtime,tvIsjiedan,tvSendAddr,tvGetAddr
		,tvGoodsType,tvChakan,logistNo;
	}
}
