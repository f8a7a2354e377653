/*
 * Shows orders as cards. Each card has a factory header, one row per product parsed from the
 * order's JSON products string, and a footer with the order date and order number. getView reuses
 * the card through a ViewHolder tag, clears and rebuilds the product rows on each bind, and
 * forwards header taps with the order to the FactoryInterfae callback. Product rows have no tap
 * handling of their own.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
public class PersonConcultationAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderModel> mList;
    private int type;
    /**
     * Two decimals with a leading zero, used only for the per-product line totals.
     */
    private DecimalFormat numberf = new DecimalFormat("0.00");
    private FactoryInterfae interfaces;

    /**
     * Receives the order whose factory header was tapped.
     */
    public interface FactoryInterfae {
        void fc(OrderModel model);
    }

    public PersonConcultationAdapter(FactoryInterfae interfaces, Context context, List<OrderModel> list, int type) {
        this.interfaces = interfaces;
        mContext = context;
        mList = list;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.person_concultation_detail_item, parent, false);
            holder.llFact = (LinearLayout) convertView.findViewById(R.id.llFact);
            holder.llProList = (LinearLayout) convertView.findViewById(R.id.llProList);
            holder.tvFactName = (TextView) convertView.findViewById(R.id.tvFactName);
            holder.tvAllPrice= (TextView) convertView.findViewById(R.id.tvAllPrice);
            holder.tvAllNum = (TextView) convertView.findViewById(R.id.tvAllNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Storing the order on the header lets the listener pick the tapped order from the view
        // tag instead of a captured index.
        holder.llFact.setTag(mList.get(position));
        holder.llFact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderModel model = (OrderModel) v.getTag();
                interfaces.fc(model);
            }
        });
        holder.tvFactName.setText(mList.get(position).getAbbreviation());
        // Recycled cards keep the previous order's product rows, so they are removed before the
        // loop adds one row per product.
        holder.llProList.removeAllViews();
        try {
            // Malformed text or a missing key (PicUrl, ProductName, Standard, Price, Unit, num)
            // throws JSONException. That ends building and leaves the date and order number footer
            // unset for this bind.
            JSONArray array = new JSONArray(mList.get(position).getProducts());
            for (int i = 0; i < array.length(); i++) {
                View view = View.inflate(mContext, R.layout.order_pro_list_item, null);
                ImageView imgPro = (ImageView) view.findViewById(R.id.imgPro);
                TextView name = (TextView) view.findViewById(R.id.chara_item_proName);
                TextView spec = (TextView) view.findViewById(R.id.chara_item_spec);
                TextView price = (TextView) view.findViewById(R.id.chara_item_price);
                TextView unit = (TextView) view.findViewById(R.id.chara_item_unit);
                TextView acount = (TextView) view.findViewById(R.id.chara_item_Num);
                TextView allPrice = (TextView) view.findViewById(R.id.chara_item_allPrice);

                ImageLoader.getInstance().displayImage(array.getJSONObject(i).getString("PicUrl"), imgPro, GarvazaConstans.options);
                name.setText("" + array.getJSONObject(i).getString("ProductName"));
                // Every field is labelled and shown even when its value is empty.
                spec.setText("规格：" + array.getJSONObject(i).getString("Standard"));
                // The unit price uses default double-to-text conversion, so 9.9 prints as 9.9 and
                // 10 as 10.0, while the line total below goes through numberf.
                price.setText("单价：" + array.getJSONObject(i).getDouble("Price"));
                unit.setText("单位：" + array.getJSONObject(i).getString("Unit"));
                acount.setText("数量：" + array.getJSONObject(i).getInt("num"));
                // The line total is num times Price, e.g. 3 × 2.5 = 7.5, shown as 7.50.
                allPrice.setText("合计：" + numberf.format(array.getJSONObject(i).getInt("num") * array.getJSONObject(i).getDouble("Price")));
                holder.llProList.addView(view);
            }
            // tvAllNum receives the order date and tvAllPrice receives the labelled order number.
            holder.tvAllNum.setText(mList.get(position).getOrderDate());
            holder.tvAllPrice.setText("订单号:"+mList.get(position).getOrderNo());

        } catch (JSONException e) {
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvFactName, name, spec, unit, acount, price, allPrice,tvAllNum,tvAllPrice;
        ImageView imgPro;
        LinearLayout llFact, llProList;

    }
}
