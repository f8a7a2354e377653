/*
 * Shows one list row per ticket, with the creator's name, email and phone. The More link on a row
 * passes that ticket's id to the host's OnItemClickListeners callback and shows the row's hidden
 * llMore panel. Row views are recycled through a ViewHolder kept in each view's tag, and the panel
 * is hidden again on every bind.
 */
package com.easemob.helpdeskdemo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.domain.CommentEntity;
import com.easemob.helpdeskdemo.domain.TicketEntity;
import com.garvaza.pindai.R;

import java.util.ArrayList;
import java.util.List;

public class ShowLeaverMessageListAdapter extends BaseAdapter {
    private List<TicketEntity> list;
    private OnItemClickListeners onItemClickListeners;
    private Context context;
    private List<CommentEntity> commentEntities;

    /**
     * Keeps the caller's list reference, so tickets the caller adds to that list appear after
     * notifyDataSetChanged; the listener receives every More click.
     */
    public ShowLeaverMessageListAdapter(List<TicketEntity> list, Context context, OnItemClickListeners onItemClickListeners) {
        this.list = list;
        this.context = context;
        this.onItemClickListeners = onItemClickListeners;
        this.commentEntities = new ArrayList<>();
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
        // The position doubles as the id, so ids shift whenever the list changes order or size.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflation and view lookup run only for a fresh row; recycled rows get their holder back
        // from the tag and skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.showleaver_item, null);
            viewHolder.imgWorker = (ImageView) convertView.findViewById(R.id.imgWorker);
            viewHolder.llMore = (LinearLayout) convertView.findViewById(R.id.llMore);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvLiuYanMail = (TextView) convertView.findViewById(R.id.tvLiuYanMail);
            viewHolder.tvLiuYanTel = (TextView) convertView.findViewById(R.id.tvLiuYanTel);
            viewHolder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getCreator() must be non-null for every ticket, or binding throws.
        viewHolder.tvName.setText(list.get(position).getCreator().getName());
        viewHolder.tvLiuYanMail.setText(list.get(position).getCreator().getEmail());
        viewHolder.tvLiuYanTel.setText(list.get(position).getCreator().getPhone());

// The anonymous listener can only capture a final local, so the holder is copied into one.
final        ViewHolder finalViewHolder = viewHolder;
        // A recycled row may carry a panel opened for another ticket, so it is hidden here; an
        // opened panel therefore closes once it scrolls away.
        viewHolder.llMore.setVisibility(View.GONE);
        viewHolder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is replaced on every bind, so position always refers to the ticket
                // now shown; this adapter only asks for the messages and does not itself fill the
                // panel.
                onItemClickListeners.getTicketMessage(list.get(position).getId());
                finalViewHolder.llMore.setVisibility(View.VISIBLE);


            }
        });



        return convertView;
    }

    private class ViewHolder {
        private ImageView imgWorker;
        private LinearLayout llMore;
        private TextView tvDate;
        private TextView tvName;
        private TextView tvLiuYanMail;
        private TextView tvLiuYanTel;
        private TextView tvMore;

    }

    //接口回调
    public interface OnItemClickListeners {
        /**
         * The host implements this to load the messages for the given ticket id.
         */
        void getTicketMessage(String TicketId);

    }
}
