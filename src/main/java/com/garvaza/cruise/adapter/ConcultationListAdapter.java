/*
 * Binds a list of OrderModel orders to list rows, each showing the supplier abbreviation, the
 * order number and date, and one nested product row for each entry of the order's products JSON
 * array. getView reuses row views through a ViewHolder kept in the view's tag. Tapping the
 * supplier strip passes that row's order to the FactoryInterfae callback given to the constructor.
 * Each product's total is num times Price, formatted to two decimals.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ConcultationListAdapter extends BaseAdapter {
    /**
     * Callback that receives the OrderModel of the row whose supplier strip was tapped.
     */
    public interface FactoryInterfae {
        void fc(OrderModel item);
    }

  private FactoryInterfae interfaces;
    private Context mContext;
    private List<OrderModel> list = new ArrayList<OrderModel>();
    /**
     * The "#.00" pattern always prints two decimals but may drop a leading zero: 3 × 2.5 gives
     * "7.50", while 0.5 gives ".50".
     */
    private DecimalFormat numberf;
	private int type;
    public ConcultationListAdapter(FactoryInterfae interfaces, Context context,
    		List<OrderModel> list,int type) {
        this.list = list;
        this.type = type;
        this.mContext = context;
        this.interfaces = interfaces;
        numberf = new DecimalFormat("#.00");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @SuppressWarnings("unused")
    @Override
    public View getView(final int position, View converView, ViewGroup arg2) {
        // A new holder is built only when no recycled view is offered; otherwise the holder saved
        // in the view's tag is reused, so the findViewById calls run once per row view.
        ViewHolder holder = null;
        if (converView == null) {
            holder = new ViewHolder();
            converView = LayoutInflater.from(mContext).inflate(
                    R.layout.concultationlist_item, arg2,
                    false);
            holder.llFact = (LinearLayout) converView
                    .findViewById(R.id.llFact);
            holder.llProList = (LinearLayout) converView.findViewById(R.id.llProList);
            holder.tvFactName = (TextView) converView
                    .findViewById(R.id.tvFactName);
            holder.tvDdh = (TextView) converView
                    .findViewById(R.id.tvDdh);
            holder.tvDddate = (TextView) converView
                    .findViewById(R.id.tvDddate);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();

        }

    	// The order is stored on the strip and read back from the clicked view, so a recycled row
    	// always reports the order it currently shows.
    	holder.llFact.setTag(list.get(position));
    	holder.llFact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OrderModel item = (OrderModel) arg0.getTag();
				interfaces.fc(item);
			}
		});


	   	 holder.tvFactName.setText(list.get(position).getAbbreviation());

    	   // A recycled row still holds the product rows of the order it showed before, so they
    	   // must be cleared before the current order's products are added.
    	   holder.llProList.removeAllViews();
      JSONArray products;
	try {
		products = new JSONArray(list.get(position).getProducts());
        for(int i=0;i<products.length();i++){

       	// Each product row is inflated without a parent and then appended to llProList, so an
       	// order with n products adds n rows.
       	View view = View.inflate(mContext, R.layout.order_pro_list_item, null);
       	 ImageView imgPro =			(ImageView) view.findViewById(R.id.imgPro);
   		 TextView name = (TextView) view.findViewById(R.id.chara_item_proName);
   		 TextView spec = (TextView) view.findViewById(R.id.chara_item_spec);
   		 TextView price = (TextView) view.findViewById(R.id.chara_item_price);
   		 TextView unit = (TextView) view.findViewById(R.id.chara_item_unit);
   		 TextView acount = (TextView) view.findViewById(R.id.chara_item_Num);
   		 TextView allPrice = (TextView) view.findViewById(R.id.chara_item_allPrice);

   		// The picture loads asynchronously through the shared ImageLoader, using the display
   		// options from GarvazaConstans.
   		ImageLoader.getInstance().displayImage(
				products.getJSONObject(i)
						.getString("PicUrl"), imgPro,
				GarvazaConstans.options);
        name.setText(products.getJSONObject(i).getString("ProductName")+"");
    	spec.setText("规格："+products.getJSONObject(i).getString("Standard"));
    	 unit.setText("单位："+products.getJSONObject(i).getString("Unit"));
    	acount.setText("数量："+products.getJSONObject(i).getInt("num"));
    	// The total is num times Price: num 3 and Price 2.5 give "合计：7.50".
    	allPrice.setText("合计："+numberf.format(products.getJSONObject(i).getInt("num")
    			*products.getJSONObject(i).getDouble("Price")));
    	holder.llProList.addView(view);
        }
        // The order number and date are set only after every product has been parsed.
        holder.tvDdh.setText("订单号:"+list.get(position).getOrderNo());
        holder.tvDddate.setText(list.get(position).getOrderDate());
		} catch (JSONException e) {
		}

        return converView;
    }

    private class ViewHolder {
        LinearLayout llFact;
        LinearLayout llProList;
        TextView tvDdh;
        TextView tvFactName;
        ImageView imgPro;
		TextView name;
		TextView spec;
		TextView unit;
		TextView acount;
		TextView allPrice;
		TextView tvDddate;
		TextView tvxddate;
		TextView price;

    }
}
