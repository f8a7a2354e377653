/*
 * Shows application entries as rows of name, phone, address, email and status text taken from the
 * SampleModel parm1 to parm5 fields. getView fills a recycled row from the model and shows a
 * change button only for entries whose status is 审核中. The list-wide type then replaces the status
 * texts. The change button's tag carries the row position, and a tap passes that view to
 * OnItemClickClass, which can read the position from it.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvaza.cruise.model.SampleModel;
import com.garvaza.pindai.R;

import java.util.List;

/**申请列表
 */
public class RequestListAdapter extends BaseAdapter {
    private Context mContext;
    private List<SampleModel> mList;
    private int type;
    private OnItemClickClass onItemClickClass;
    /**
     * Receives the tapped view, whose tag holds the row position as an Integer.
     */
    public interface OnItemClickClass{
        void OnItemClick(View view);
    }
    public RequestListAdapter(Context context, List<SampleModel> list, int type,OnItemClickClass onItemClickClass) {
        mContext = context;
        mList = list;
        this.type = type;
        this.onItemClickClass=onItemClickClass;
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
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.request_list_item, parent, false);
            holder.tvNameTittle = (TextView) convertView.findViewById(R.id.tvNameTittle);
            holder.tvToDo = (TextView) convertView.findViewById(R.id.tvToDo);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvEmail = (TextView) convertView.findViewById(R.id.tvEmail);
            holder.tvChange = (TextView) convertView.findViewById(R.id.tvChange);
            holder.tvIsAccept = (TextView) convertView.findViewById(R.id.tvIsAccept);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // parm1, parm3 and parm5 must be non-null, since equals is called on them, and an empty
        // value shows 无. parm2 and parm4 are shown as they are.
        holder.tvNameTittle.setText(mList.get(position).getParm1().equals("") ? "无" : mList.get(position).getParm1());
        holder.tvName.setText(mList.get(position).getParm1().equals("") ? "无" : mList.get(position).getParm1());
        holder.tvPhone.setText(mList.get(position).getParm2());
        holder.tvAddress.setText(mList.get(position).getParm4());
        holder.tvEmail.setText(mList.get(position).getParm3().equals("") ? "无" : mList.get(position).getParm3());
        holder.tvIsAccept.setText(mList.get(position).getParm5().equals("") ? "无" : mList.get(position).getParm5());
        // Hidden first so a recycled row never keeps the button from an entry with a different
        // status.
        holder.tvChange.setVisibility(View.GONE);
        if("审核中".equals(mList.get(position).getParm5())){
            holder.tvChange.setVisibility(View.VISIBLE);
            // The position goes on the tag because the callback receives only the view.
            holder.tvChange.setTag(position);
            holder.tvChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickClass.OnItemClick(v);
                }
            });
        }
        // This runs after the status text was set, so types 0, 1 and 2 replace the tvIsAccept text
        // with a fixed label. Any other type leaves the parm5 text in place, and tvToDo keeps
        // whatever text it already had.
        switch (type){
            case 0:
                holder.tvToDo.setText("去处理");
                holder.tvIsAccept.setText("去处理");
                break;
            case 1:
                holder.tvToDo.setText("已接受");
                holder.tvIsAccept.setText("已接受");
                break;
            case 2:
                holder.tvToDo.setText("已拒绝");
                holder.tvIsAccept.setText("已拒绝");
                break;
        }

        holder.tvToDo.setTag(position);

        holder.tvToDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tvNameTittle, tvToDo, tvName, tvPhone, tvAddress, tvEmail, tvIsAccept,tvChange;
    }
}
