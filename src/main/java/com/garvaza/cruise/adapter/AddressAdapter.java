/*
 * Lists postal addresses from AddressModel. It marks the one whose id equals postAddressId with a
 * check icon and shows the default address with a prefix and a highlighted default toggle. Each
 * row's default, edit and delete areas report to the hosting activity through editAddress, with
 * action code 0, 1 or 2 and the row position. The activity must therefore implement editAddress
 * and must resolve the position against the same list this adapter shows.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.AddressModel;
import com.garvaza.pindai.R;

import java.util.List;

public class AddressAdapter extends BaseAdapter{
    private List<AddressModel> mList;
    private Context mContext;
    /**
     * Zero means no address is preselected, so the check-icon logic is skipped.
     */
    private int postAddressId;
    private editAddress edAddress;
    public AddressAdapter(Context activity,Context context, List<AddressModel> itemList,int postAddressId){
        mContext=context;
        mList=itemList;
        this.postAddressId=postAddressId;
       // Throws ClassCastException at construction if the given activity does not implement
       // editAddress.
       edAddress = (editAddress) activity;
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
        // Every row stays clickable, so the list view still sends item clicks for each row.
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.address_list_item, null);
            holder=new ViewHolder();
            holder.tvProvince=(TextView) convertView.findViewById(R.id.tvProvince);
            holder.tvAddress=(TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvNamePhone=(TextView) convertView.findViewById(R.id.tvNamePhone);
            holder.select = (TextView) convertView.findViewById(R.id.select);
            holder.ll_moren = (LinearLayout) convertView.findViewById(R.id.ll_moren);
            holder.ll_edit = (LinearLayout) convertView.findViewById(R.id.ll_edit);
            holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
             holder.tv_moren = (TextView) convertView.findViewById(R.id.tv_moren);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        AddressModel model=mList.get(position);
        // For example, with postAddressId 12 the row whose getPostAddressId() is 12 gets the icon
        // and every other row has it cleared.
        if (postAddressId!=0){
        if(model.getPostAddressId()==postAddressId){
            Drawable drawable= mContext.getResources().getDrawable(R.drawable.icon_select);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.select.setCompoundDrawables(null,null,drawable,null);
        }else{
            holder.select.setCompoundDrawables(null,null,null,null);
        }}
        // Only a value of exactly 1 counts as default; any other value takes the gray branch.
        if(model.getIsDefault()==1) {
            Drawable drawable= mContext.getResources().getDrawable(R.drawable.icon_select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Province, city, district and town are joined with no separators, after the default
            // prefix.
            holder.tvProvince.setText("[默认] "+model.getProvinceName()+model.getCityName()+model.getDistrictName()+model.getTownName());
            holder.tv_moren.setTextColor(Color.parseColor("#1ab7c1"));
            holder.tv_moren.setCompoundDrawables(drawable,null,null,null);
        }else{
            // Every bind sets the toggle's icon, color and text, so a recycled row never keeps
            // another address's default look.
            Drawable drawable= mContext.getResources().getDrawable(R.drawable.icon_set_moren_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tvProvince.setText(model.getProvinceName()+model.getCityName()+model.getDistrictName()+model.getTownName());
            holder.tv_moren.setTextColor(Color.parseColor("#333333"));
            holder.tv_moren.setCompoundDrawables(drawable,null,null,null);
        }
        holder.tvAddress.setText(model.getPostAddress());
        // The name is trimmed and separated from the phone by two spaces; a null name would throw
        // here.
        holder.tvNamePhone.setText(model.getPostName().toString().trim()+"  "+model.getPostTel());

        //默认
        holder.ll_moren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Only the position is passed, not the model, so the activity reads its own
                    // copy of the list at that index.
                    edAddress.addressStatue(0,position);
            }
        });
        //编辑
        holder.ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edAddress.addressStatue(1,position);
            }
        });
        //删除
        holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edAddress.addressStatue(2,position);
            }
        });
        return convertView;
    }

    class ViewHolder{
        TextView tvProvince,tvAddress,tvNamePhone,select,tv_moren;
        LinearLayout ll_moren,ll_edit,ll_delete;
    }
    /**
     * Action codes: 0 sets the default, 1 edits and 2 deletes the address at the given position.
     */
    public interface editAddress {
        public void addressStatue(int statue,int position);
    }
}
