/*
 * Shows a list of orders. Each row has a factory header, a block of product rows built from the
 * order's JSON products string, and a footer with the total and state. getView rebuilds the
 * product block on every bind and sends taps to the FactoryInterfae callback. The callback's
 * second argument tells the caller what was tapped: 0 for the header, 1 for the change button, 2
 * for a product along with its order and product indexes. The type field decides whether the
 * change button can appear, detail decides whether products are tappable, and the discount line
 * appears only for completed orders.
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
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.OrderModel;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.pindai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**订单列表Adapter
 *
 */
public class OrderListAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderModel> mList;
    private int type;
    /**
     * Always two decimals with a leading zero, e.g. 0.5 becomes 0.50 and 19.8 becomes 19.80.
     */
    private DecimalFormat numberf = new DecimalFormat("0.00");
    private FactoryInterfae interfaces;
    /**
     * Product rows are tappable only when this string is non-empty. It must not be null, since
     * getView calls length() on it.
     */
    private String detail;
    /**
     * Tap callback. model is the order, type is the tap kind (0 header, 1 change, 2 product), and
     * pos and chindPos are the order position and product index, passed as 0 when unused.
     */
    public interface FactoryInterfae{
        void fc(OrderModel model,int type,int pos,int chindPos);
    }

    public OrderListAdapter(FactoryInterfae interfaces,Context context, List<OrderModel> list,int type, String detail) {
        this.interfaces=interfaces;
        mContext = context;
        mList = list;
        this.type=type;
        this.detail = detail;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, parent, false);
            holder.llFact = (LinearLayout) convertView.findViewById(R.id.llFact);
            holder.llProList = (LinearLayout) convertView.findViewById(R.id.llProList);
            holder.tvFactName = (TextView) convertView.findViewById(R.id.tvFactName);
            holder.tvAllNum = (TextView) convertView.findViewById(R.id.tvAllNum);
            holder.tvIsAccept = (TextView) convertView.findViewById(R.id.tvIsAccept);
            holder.tvDiscount = (TextView) convertView.findViewById(R.id.tvDiscount);
            holder.tvChange = (TextView) convertView.findViewById(R.id.tvChange);
            holder.tvDiscount = (TextView) convertView.findViewById(R.id.tvDiscount);
            holder.rlBottom = (RelativeLayout) convertView.findViewById(R.id.rlBottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The order is stored on the header view, so the listener reads the current model from the
        // tag rather than from a captured position.
        holder.llFact.setTag(mList.get(position));
        holder.llFact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderModel model= (OrderModel) v.getTag();
                interfaces.fc(model,0,0,0);
            }
        });
        holder.tvFactName.setText(mList.get(position).getAbbreviation());
        // Recycled rows still hold the previous order's product views. Clearing first keeps them
        // from piling up before the loop re-adds one view per product.
        holder.llProList.removeAllViews();


        try {
            // Products arrive as a JSON array string. Malformed text or a missing key throws
            // JSONException, which ends the loop and skips every footer update below for this
            // bind.
            JSONArray array=new JSONArray(mList.get(position).getProducts());
            for(int i=0;i<array.length();i++){
                View view=View.inflate(mContext,R.layout.order_pro_list_item,null);
                final RelativeLayout rlPro= (RelativeLayout) view.findViewById(R.id.rlPro);
                // Each product view is freshly inflated, so its tag i matches its index in the
                // array. The listener reports that index with tap code 2 and the order's position.
                if(detail.length()!=0){
                    rlPro.setTag(i);
                    rlPro.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            interfaces.fc(mList.get(position),2,position,Integer.parseInt(rlPro.getTag().toString()));
                        }
                    });
                }

                ImageView imgPro= (ImageView) view.findViewById(R.id.imgPro);
                TextView name= (TextView) view.findViewById(R.id.chara_item_proName);
                TextView spec= (TextView) view.findViewById(R.id.chara_item_spec);
                TextView unit= (TextView) view.findViewById(R.id.chara_item_unit);
                TextView acount= (TextView) view.findViewById(R.id.chara_item_Num);
                TextView allPrice= (TextView) view.findViewById(R.id.chara_item_allPrice);
                TextView color= (TextView) view.findViewById(R.id.chara_item_color);
                ImageLoader.getInstance().displayImage(array.getJSONObject(i).getString("PicUrl"),imgPro, GarvazaConstans.options);
                name.setText(""+array.getJSONObject(i).getString("ProductName"));

                // Each product reads the keys PicUrl, ProductName, Standard, Unit, Color, num and
                // Price. Standard keeps its label when empty, while Unit and Color are blanked.
                if(TextUtils.isEmpty(array.getJSONObject(i).getString("Standard"))){
                    spec.setText("规格参数:");
                }else{
                    spec.setText("规格参数:"+array.getJSONObject(i).getString("Standard")+";");
                }

                if(TextUtils.isEmpty(array.getJSONObject(i).getString("Unit"))){
                    unit.setText("");
                }else{
                    unit.setText("单位:"+array.getJSONObject(i).getString("Unit")+";");
                }

                if(TextUtils.isEmpty(array.getJSONObject(i).getString("Color"))){
                    color.setText("");
                }else{
                    color.setText("颜色:"+array.getJSONObject(i).getString("Color")+";");
                }


                acount.setText("共"+array.getJSONObject(i).getInt("num")+"件");
                // The line total is num times Price, e.g. 2 × 9.9 = 19.8, shown as ¥19.80.
                allPrice.setText("¥"+numberf.format(array.getJSONObject(i).getInt("num") * array.getJSONObject(i).getDouble("Price")));
                holder.llProList.addView(view);
            }
            holder.tvAllNum.setText("总价:¥"+mList.get(position).getTotalPrice()+"");
            holder.tvIsAccept.setText(mList.get(position).getState());
            // The discount and change views are hidden and the footer is set to 90 pixels first.
            // This way a row recycled from another state starts from the default layout before the
            // branches below change it.
            holder.tvDiscount.setVisibility(View.GONE);
            holder.tvChange.setVisibility(View.GONE);
            holder.rlBottom.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 90));

            if("交易成功".equals(mList.get(position).getState())){
                holder.rlBottom.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 120));
                holder.tvDiscount.setVisibility(View.VISIBLE);
                holder.tvAllNum.setText("总价:¥"+mList.get(position).getTotalPrice()+"");
                double allPrices=mList.get(position).getTotalPrice();
                double orderPrice=mList.get(position).getOrderPrice();
                // The discount is the order price divided by the total price, shown on a ten-point
                // scale. A total of 200 and an order price of 170 give 0.85 × 10, printed as 8.50.
                double discount=orderPrice/allPrices;
                holder.tvDiscount.setText("折扣:"+numberf.format(discount*10)+" "+"折后价:¥"+mList.get(position).getOrderPrice()+"");
            }else if("待处理".equals(mList.get(position).getState())&&type==1){
                holder.tvChange.setVisibility(View.VISIBLE);
                holder.tvChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        interfaces.fc(mList.get(position),1,0,0);
                    }
                });
            }
        } catch (JSONException e) {
        }
        return convertView;
    }

    /**
     * Caches the row's fixed views. Per-product views are not held here, because they are rebuilt
     * on every bind.
     */
    private class ViewHolder {
        TextView tvFactName, name, spec, unit, acount, price, allPrice, tvAllPrice, tvIsAccept,tvAllNum, color;
        TextView tvDiscount, tvChange;
        ImageView imgPro;
        LinearLayout llFact, llProList;
        RelativeLayout rlBottom;
    }

}
