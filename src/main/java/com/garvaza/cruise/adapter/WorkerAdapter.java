/*
 * Binds a list of UserModel rows into worker_list_item views, with one of three layouts picked by
 * the type fixed at construction. getView reuses a ViewHolder kept in each row's tag, loads the
 * avatar through the shared ImageLoader, then fills name, work type, address and a click count the
 * way the chosen type needs. The per-row buttons store their row position as a tag and pass the
 * tapped view to the OnItemClickClass callback, which works out the row from that tag. In every
 * type a tvMore link opens and closes the row's llMore section.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.UserModel;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WorkerAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserModel> mList;
    /**
     * Picks the branch taken in getView: 1, 2 or 3. Any other value leaves the row with only the
     * avatar and tvMore's tag set.
     */
    private int type;
    /**
     * Gets every btnCall or btnEnd tap. It is called from the click listeners, so it must be
     * non-null before the first tap.
     */
    private OnItemClickClass onItemClickClass;

    /**
     * The callback gets only the tapped view. It tells btnCall from btnEnd by the view itself, and
     * finds the row through the Integer position in the view's tag.
     */
    public interface OnItemClickClass {
        void OnItemClick(View v);
    }

    /**
     * The list is kept as passed, not copied. Changes made to it later show up after the host
     * calls notifyDataSetChanged.
     */
    public WorkerAdapter(Context context, List<UserModel> mlist, OnItemClickClass onItemClickClass, int type) {
        this.mContext = context;
        this.mList = mlist;
        this.onItemClickClass = onItemClickClass;
        this.type = type;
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
        // The row id is just the index, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are inflated only when no recycled view is offered. After that the ViewHolder in
        // the tag skips the findViewById lookups on every rebind.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.worker_list_item, parent, false);
            holder.imgWorker = (ImageView) convertView
                    .findViewById(R.id.imgWorker);
            holder.btnCall = (ImageView) convertView.findViewById(R.id.btnCall);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvSeniority = (TextView) convertView.findViewById(R.id.tvSeniority);
            holder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvClick = (TextView) convertView.findViewById(R.id.tvClick);
            holder.btnEnd = (TextView) convertView.findViewById(R.id.btnEnd);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
            holder.llMore = (LinearLayout) convertView.findViewById(R.id.llMore);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserModel model = mList.get(position);
        // The avatar is loaded from the model's face URL with the shared head-image display
        // options.
        ImageLoader.getInstance().displayImage(model.getUserFace(), holder.imgWorker, GarvazaConstans.optionsHead);
        // The click listeners below are anonymous classes, and they need a final reference to this
        // holder.
        final ViewHolder itemHolder = holder;
        // tvMore's tag is set on every bind, so a recycled row carries the description of the row
        // it now shows. The case 3 click handler reads it back through v.getTag(); case 3 hides
        // tvMore when there is no description, so that tag is never null when it is tapped.
        holder.tvMore.setTag(model.getDescription());
        // Type 1 shows the memo with seniority and a contact count. Types 2 and 3 show the
        // description with a posting date, and type 3 also shows the btnEnd button.
        switch (type) {
            case 1:
                // Null and "" are treated alike: the expand link is hidden when there is no memo
                // to show.
                if (model.getMemo() == null || model.getMemo().equals("")) {
                    holder.tvMore.setVisibility(View.GONE);
                } else {
                    holder.tvMore.setVisibility(View.VISIBLE);
                }
                holder.btnCall.setVisibility(View.VISIBLE);
                holder.tvName.setText(model.getUsername());
                holder.tvType.setText(model.getWorkType());
                holder.tvInfo.setText(model.getMemo());
                // Builds "province|city|district". getCityName() is called twice, so a null city
                // throws here.
                holder.tvAddress.setText(model.getProvinceName() + "|" + model.getCityName().substring(0, model.getCityName().length()) + "|" + model.getDistrictName());
                // setFlags replaces all paint flags with the underline flag. setAntiAlias then
                // sets antialiasing again on top of it.
                holder.tvMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.tvMore.getPaint().setAntiAlias(true);
                // The toggle tests llMore's current visibility, so the first tap opens the section
                // and the next tap closes it. The label text changes with each state.
                holder.tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemHolder.llMore.getVisibility() == View.GONE) {
                            itemHolder.tvMore.setText("全部信息");
                            itemHolder.llMore.setVisibility(View.VISIBLE);
                            itemHolder.tvInfo.setText(model.getMemo());
                        } else {
                            itemHolder.tvMore.setText("展开更多");
                            itemHolder.tvInfo.setVisibility(View.VISIBLE);
                            itemHolder.llMore.setVisibility(View.GONE);
                        }
                    }
                });
                // The click count is shown with a suffix after the number.
                holder.tvClick.setText(model.getClickCount() + "人联系");
                holder.tvSeniority.setVisibility(View.VISIBLE);
                holder.tvSeniority.setText(model.getSeniority());
                // The position tag lets the callback find the tapped row, since it receives only
                // the view.
                holder.btnCall.setTag(position);
                holder.btnCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickClass.OnItemClick(v);
                    }
                });
                break;
            case 2:
                if (model.getDescription() == null || model.getDescription().equals("")) {
                    holder.tvMore.setVisibility(View.GONE);
                } else {
                    holder.tvMore.setVisibility(View.VISIBLE);
                }
                holder.btnCall.setVisibility(View.VISIBLE);
                holder.tvName.setText(model.getOwnerName());
                holder.tvType.setText(model.getWorkType());
                holder.tvInfo.setText(model.getMemo());
                holder.tvAddress.setText(model.getProvinceName() + "|" + model.getCityName().substring(0, model.getCityName().length()) + "|" + model.getDistrictName());
                holder.tvMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.tvMore.getPaint().setAntiAlias(true);
                holder.tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemHolder.llMore.getVisibility() == View.GONE) {
                            itemHolder.tvMore.setText("全部信息");
                            itemHolder.llMore.setVisibility(View.VISIBLE);
                            itemHolder.tvInfo.setText(model.getDescription());
                        } else {
                            itemHolder.tvMore.setText("展开更多");
                            itemHolder.tvInfo.setVisibility(View.VISIBLE);
                            itemHolder.llMore.setVisibility(View.GONE);
                        }
                    }
                });
                holder.tvClick.setText(model.getClickCount() + "人查看");
                holder.tvDate.setVisibility(View.VISIBLE);
                // Keeps the part before the first space and splits it on "/". For example "a/b/c
                // 12:00" gives ["a","b","c"], shown as "a-b-c" after the prefix. At least three
                // parts are needed, or the indexing throws.
                String[] strDate = model.getCreateDate().split(" ")[0].split("/");
                holder.tvDate.setText("发表于" + strDate[0] + "-" + strDate[1] + "-" + strDate[2]);
                // Replaced by the listener set below. A view keeps only the last OnClickListener
                // set on it.
                holder.btnCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickClass.OnItemClick(v);
                    }
                });
                holder.btnCall.setTag(position);
                holder.btnCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickClass.OnItemClick(v);
                    }
                });
                break;
            case 3:
                // In this type the link depends on the description, which is also the text read
                // back from tvMore's tag.
                if (model.getDescription() == null || model.getDescription().equals("")) {
                    holder.tvMore.setVisibility(View.GONE);
                } else {
                    holder.tvMore.setVisibility(View.VISIBLE);
                }
                holder.tvName.setText(model.getOwnerName());
                holder.tvType.setText(model.getWorkType());
                holder.tvInfo.setText(model.getDescription());
                holder.tvAddress.setText(model.getProvinceName() + "|" + model.getCityName().substring(0, model.getCityName().length()) + "|" + model.getDistrictName());
                holder.tvMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                holder.tvMore.getPaint().setAntiAlias(true);
                holder.tvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemHolder.llMore.getVisibility() == View.GONE) {
                            itemHolder.tvMore.setText("全部信息");
                            // Reads the description from the clicked view's tag, so the text
                            // matches the row being shown right now.
                            itemHolder.tvInfo.setText(v.getTag().toString());
                            itemHolder.llMore.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.tvMore.setText("展开更多");
                            itemHolder.llMore.setVisibility(View.GONE);
                        }
                    }
                });
                holder.tvClick.setText(model.getClickCount() + "人查看");
                holder.tvDate.setVisibility(View.VISIBLE);
                String[] strDate2 = model.getCreateDate().split(" ")[0].split("/");
                holder.tvDate.setText("发表于" + strDate2[0] + "-" + strDate2[1] + "-" + strDate2[2]);
                // A state of 0 marks the button as selected with one label, and any other state
                // clears the selection and uses the other label. The selected flag lets the
                // button's background reflect the state.
                if (model.getState() == 0) {
                    holder.btnEnd.setSelected(true);
                    holder.btnEnd.setText("下线");
                } else {
                    holder.btnEnd.setSelected(false);
                    holder.btnEnd.setText("结束");
                }
                holder.btnEnd.setVisibility(View.VISIBLE);
                // The position tag is what the callback uses to find which row's btnEnd was
                // tapped.
                holder.btnEnd.setTag(position);
                holder.btnEnd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickClass.OnItemClick(v);
                    }
                });
                break;
        }
        return convertView;

    }

    /**
     * Caches the row's child views once per inflated row, so rebinding never searches the view
     * tree.
     */
    private class ViewHolder {
        ImageView imgWorker, btnCall;
        TextView tvName, tvAddress, tvType, tvSeniority, tvMore, tvDate, tvClick, tvInfo, btnEnd;
        LinearLayout llMore;
    }
}
