/*
 * Lists cart products for order confirmation, grouped under factory headers. getView binds each
 * ShopCartModel to a recycled row and calls getSectionForPosition and getPositionForSection to
 * decide whether that row starts a new factory group. The constructor keeps the caller's list by
 * reference, and every callback reads it directly, so the list's order decides the grouping. Each
 * row caches its child views in a ViewHolder stored as the view tag, so inflation and view lookups
 * happen only for newly created rows.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

/**商品列表适配器
 *
 */
public class OrderConfirmAdapter extends BaseAdapter{
    private Context mContext;
    private List<ShopCartModel> mList;
    /**
     * The pattern always shows two decimals but drops the leading zero below one, so 37.5 prints
     * as 37.50 and 0.5 prints as .50.
     */
    private DecimalFormat numberf = new DecimalFormat("#.00");

    public OrderConfirmAdapter(Context context, List<ShopCartModel> list){
        mContext=context;
        mList= list;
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

    /**
     * The item's factory id serves as its section number, so the header logic compares rows by
     * factory id.
     */
    public int getSectionForPosition(int position) {
        return mList.get(position).getFactoryId();
    }

    /**
     * A linear scan that returns the first index whose factory id equals section, or -1 when none
     * does. Every call costs one pass over the list, and getView makes one call per bound row.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            int factoryId = mList.get(i).getFactoryId();
            if (factoryId == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_confirm_list_item, parent, false);
            holder.llFact= (LinearLayout) convertView.findViewById(R.id.llFact);
            holder.tvFactName= (TextView) convertView.findViewById(R.id.tvFactName);

            holder.imgPro= (ImageView) convertView.findViewById(R.id.imgPro);
            holder.name= (TextView) convertView.findViewById(R.id.chara_item_proName);
            holder.spec= (TextView) convertView.findViewById(R.id.chara_item_spec);
            holder.unit= (TextView) convertView.findViewById(R.id.chara_item_unit);
            holder.acount= (TextView) convertView.findViewById(R.id.chara_item_Num);
            holder.allPrice= (TextView) convertView.findViewById(R.id.chara_item_allPrice);
            holder.color= (TextView) convertView.findViewById(R.id.chara_item_color);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // show the factory header only on the first item of each factory
        int section = getSectionForPosition(position);
        // For factory ids [7,7,3], rows 0 and 2 get headers. For [7,3,7], row 2 gets no header,
        // because the first 7 is at index 0. Both branches set visibility, so a recycled row never
        // keeps a stale header.
        if (position == getPositionForSection(section)) {
            holder.tvFactName.setText(mList.get(position).getFactoryName());
            holder.llFact.setVisibility(View.VISIBLE);
        } else {
            holder.llFact.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(mList.get(position).getProductImg(),holder.imgPro, GarvazaConstans.options);
        holder.name.setText(""+mList.get(position).getProductName());
        // An empty spec still shows the label alone. A non-empty spec gets a trailing semicolon,
        // as unit and color do below.
        if(TextUtils.isEmpty(mList.get(position).getProductSpecName())){
            holder.spec.setText("规格参数:");
        }else{
            holder.spec.setText("规格参数:"+mList.get(position).getProductSpecName()+";");
        }

        // Empty unit and color are set to an empty string rather than skipped, which clears text
        // left over from a recycled row.
        if(TextUtils.isEmpty(mList.get(position).getProductUnit())){
            holder.unit.setText("");
        }else{
            holder.unit.setText(mList.get(position).getProductUnit()+";");
        }
        if(TextUtils.isEmpty(mList.get(position).getProductColor())){
            holder.color.setText("");
        }else{
            holder.color.setText(mList.get(position).getProductColor()+";");
        }
        holder.acount.setText("共"+mList.get(position).getProductCnt()+"件");
        // The line total is count times unit price, e.g. 3 × 12.5 = 37.5, shown as ¥37.50.
        holder.allPrice.setText("¥"+numberf.format(mList.get(position).getProductCnt()*mList.get(position).getProductPrice()));
        return convertView;
    }

    /**
     * Holds child views looked up once per inflated row, so getView can reuse them through the
     * view tag.
     */
    private class ViewHolder{
        TextView tvFactName,name,spec,unit,acount,price,allPrice,color;
        ImageView imgPro;
        LinearLayout llFact;
    }
}
