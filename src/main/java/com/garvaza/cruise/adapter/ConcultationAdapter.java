/*
 * Shows consultation or complaint rows from ConcultationModel with the order number, factory name,
 * order date, posting date and a reply status. An underlined link toggles the llMore panel that
 * holds the complaint text. Both date strings are cut at their first space, so only the part
 * before it is shown.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.ConcultationModel;
import com.garvaza.pindai.R;

import java.util.List;

public class  ConcultationAdapter extends BaseAdapter {
    private List<ConcultationModel> list;
    private Context mContext;

    public ConcultationAdapter(Context context, List<ConcultationModel> list) {
        this.list = list;
        mContext = context;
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

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with attach false keeps the layout's root parameters without
            // adding the row twice.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.concultation_item, parent, false);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvSeniority = (TextView) convertView.findViewById(R.id.tvSeniority);
            holder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
            holder.llMore = (LinearLayout) convertView.findViewById(R.id.llMore);
            holder.tvClick = (TextView) convertView.findViewById(R.id.tvClick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener below can read this row's model.
        final ConcultationModel model = list.get(position);
        // The tag holds the complaint text; nothing in this adapter reads it back.
        holder.tvMore.setTag(model.getComplainContent());
        holder.tvName.setText(model.getOrderNo());
        holder.tvType.setText(model.getFactoryName());
        holder.tvInfo.setText(model.getComplainContent());
        // split(" ")[0] keeps the text before the first space, so "D T" shows "D"; a value without
        // a space is shown whole, and a null date throws.
        holder.tvAddress.setText(model.getOrderDate().split(" ")[0]);
        holder.tvDate.setText( "发表于" + model.getCCDate().split(" ")[0]);
        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
        // turned back on in the next line.
        holder.tvMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        holder.tvMore.getPaint().setAntiAlias(true);
        holder.tvMore.setText("咨询投诉内容");
        // Only states 0 (not replied) and 1 (replied) set the label and color; the two differ in
        // the color resource used.
        if(model.getState()==0){
            holder.tvClick.setText("未回复");
            holder.tvClick.setTextColor(mContext.getResources().getColor(R.color.text));
        }else if(model.getState()==1){
            holder.tvClick.setText("已回复");
            holder.tvClick.setTextColor(mContext.getResources().getColor(R.color.theme_bg));
        }
        // The holder is final, so the listener toggles the panel of the row view it was bound
        // with.
        holder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden panel is shown and refilled with the complaint text; an open one is
                // hidden again.
                if (holder.llMore.getVisibility() == View.GONE) {
                    holder.llMore.setVisibility(View.VISIBLE);
                    holder.tvInfo.setText(model.getComplainContent());
                } else {
                    // The text view is made visible while the panel around it is hidden, so it
                    // shows again on the next open.
                    holder.tvInfo.setVisibility(View.VISIBLE);
                    holder.llMore.setVisibility(View.GONE);
                }
            }
        });


        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvAddress;
        TextView tvDate;
        TextView tvSeniority;
        TextView tvInfo;
        TextView tvMore;
        TextView tvType;
        TextView tvClick;
        LinearLayout llMore;
    }
}
