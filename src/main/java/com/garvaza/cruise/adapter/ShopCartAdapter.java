/*
 * Binds a shopping-cart list where each row is one product, and the first row of each factory's
 * run also shows that factory's header with a "select all" box. Tick state lives in two static
 * maps keyed by product ID and factory ID. All adapter instances share these maps, and the click
 * handlers keep them in step before redrawing. Each user action (delete, plus, minus, a typed
 * quantity, a tick change, a factory-name tap) is reported to the host through
 * CharaShopInterfae.fc with an integer code. Count changes are also written straight into the
 * row's ShopCartModel. mTouchItemPosition records the last touched quantity field, and that field
 * asks for focus on the next redraw.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.ProductDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Static, so constructing another adapter replaces the list that every instance and every
	 * MyTextWatcher reads. The caller's list is held by reference.
	 */
	public static List<ShopCartModel> mList;
	private CharaShopInterfae interfaces;
	/**
	 * Always two decimals, e.g. a total of 37.5 shows as "37.50".
	 */
	private DecimalFormat numberf = new DecimalFormat("0.00");
	/**
	 * Starts at 0, so row 0's quantity field requests focus until another field is touched.
	 */
	private int mTouchItemPosition;
	/**
	 * True means the product's tick is shown. Rows sharing a product ID share one entry.
	 */
	public static Map<Integer,Boolean> ProductMap = new HashMap<Integer,Boolean>();
	/**
	 * True means the factory's "select all" icon is shown ticked.
	 */
	public static Map<Integer,Boolean> FactoryMap = new HashMap<Integer,Boolean>();
	/**
	 * Set to the position of the last header row drawn in getView.
	 */
	private int flag=-1;
	
	public ShopCartAdapter(CharaShopInterfae interfaces,Context context, List<ShopCartModel> list ){
		this.interfaces=interfaces;
		mContext = context;
		mList = list;
		init();
	}
	
	/**
	 * Only adds missing keys, and adds them as true. New items start ticked, and items already in
	 * the maps keep their earlier state when a new adapter is built.
	 */
	private void init() {
		for (int i = 0; i < mList.size(); i++) {
			int section=mList.get(i).getFactoryId();
			if(!FactoryMap.containsKey(section)){
				FactoryMap.put(mList.get(i).getFactoryId(), true);
    		}
			if (!ProductMap.containsKey(mList.get(i).getProductId())) {
				
				ProductMap.put(mList.get(i).getProductId(), true);
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	private int clearId;
	
	public int getClear(){
		return clearId;
	}
	
	public void setClear(int id){
		clearId=id;
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the row ID, so IDs are not stable across list changes.
		return position;
	}
	/**
	 * 传入position，返回该位置商品所属的厂家ID；
	 */
	public int getSectionForPosition(int position) {
		return mList.get(position).getFactoryId();
	}

	/**
	 * 传入厂家ID，返回list中该厂家第一个商品的索引[position]，没有时返回-1；
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the top. If one factory's items are not contiguous, only its first row
		// gets a header.
		for (int i = 0; i < getCount(); i++) {
			int factoryId = mList.get(i).getFactoryId();
			if (factoryId == section) {
				return i;
			}
		}
		return -1;
	}
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shopcart_list_item, parent, false);
			holder.rlText = (RelativeLayout) convertView.findViewById(R.id.rlText);
			holder.llFact = (RelativeLayout) convertView.findViewById(R.id.llFact);
			holder.tvFactName=(TextView) convertView.findViewById(R.id.tvFactName);
			holder.imgPro = (ImageView) convertView.findViewById(R.id.imgPro);
	   		holder.name = (TextView) convertView.findViewById(R.id.chara_item_proName1);
	   		holder.spec = (TextView) convertView.findViewById(R.id.chara_item_spec);
	   		holder.price = (TextView) convertView.findViewById(R.id.chara_item_price);
	   		holder.markprice = (TextView) convertView.findViewById(R.id.chara_item_markPrice);
	   		holder.unit = (TextView) convertView.findViewById(R.id.chara_item_unit);
	   		holder.discount = (TextView) convertView.findViewById(R.id.chara_item_discount);
	   		holder.acount = (EditText)convertView.findViewById(R.id.acount);
	   		holder.allPrice=(TextView) convertView.findViewById(R.id.chara_item_allPrice);
	   		holder.plus = (RelativeLayout) convertView.findViewById(R.id.plus);
	   		holder.minus = (RelativeLayout) convertView.findViewById(R.id.minus);
	   		holder.imgSelect = (ImageView)convertView.findViewById(R.id.imgSelect);
	   		holder.imgDelete=(ImageView)convertView.findViewById(R.id.imgDelete);
	   		// The watcher is attached only after the user touches the field, so text set while
	   		// binding an untouched row is not written back into the model. It is removed first, so
	   		// a field touched again holds it once. Returning false lets the EditText still take
	   		// focus and place the cursor.
	   		holder.acount.setOnTouchListener(new View.OnTouchListener() {  
                @Override  
                public boolean onTouch(View v, MotionEvent event) {  
                    mTouchItemPosition = (Integer) v.getTag();  
                    holder.acount.removeTextChangedListener(holder.myTextWatcher);  
                    holder.acount.addTextChangedListener(holder.myTextWatcher);  
                    return false;  
                }  
            });
	   		holder.imgSelectFactAll=(ImageView) convertView.findViewById(R.id.imgSelectFactAll);
	   		holder.myTextWatcher=new MyTextWatcher(); 
	   		// Both the new-row and recycled paths re-point the row's watcher at this position,
	   		// because a recycled view now shows a different item.
	   		holder.updatePosition(position,holder); 
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			holder.updatePosition(position,holder); 
		}
		final int section = getSectionForPosition(position);
		// 只在每个厂家的第一个商品上显示厂家标题
        if(position == getPositionForSection(section)){
        	flag=position;
    		holder.tvFactName.setText(mList.get(position).getFactoryName());
            holder.llFact.setVisibility(View.VISIBLE);
        }else{
        	holder.llFact.setVisibility(View.GONE);
        }
		ImageLoader.getInstance().displayImage(mList.get(position).getProductImg(),holder.imgPro,GarvazaConstans.options);
		holder.name.setText(""+mList.get(position).getProductName());
		holder.spec.setText("规格："+mList.get(position).getProductSpecName());
	    holder.price.setText("单价："+mList.get(position).getProductPrice());
	    holder.markprice.setText(" ("+mList.get(position).getOriginalPrice()+")");
	    holder.markprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	    holder.discount.setText("折扣： "+mList.get(position).getDiscount());
		holder.unit.setText("单位："+mList.get(position).getProductUnit());
		// On a row whose field was touched earlier, this setText runs the watcher. updatePosition
		// has already pointed the watcher at this position, so it writes the same count back into
		// this item.
		holder.acount.setText(""+mList.get(position).getProductCnt());
		// The total uses a plain double product, e.g. 3 × 12.5 shows "¥37.50".
		holder.allPrice.setText(Html.fromHtml("<font color=#333333>合计：</font>"+"¥"+numberf.format(mList.get(position).getProductCnt() * (mList.get(position).getProductPrice()))));
		initSelectImg(mList.get(position).getProductId(),holder.imgSelect);
		initImgeSelectFactAll(mList.get(position).getFactoryId(),holder.imgSelectFactAll);
        // The tag carries the factory ID that the click handler reads back.
        holder.imgSelectFactAll.setTag(section);
        holder.imgSelectFactAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the factory. Unticking clears every product of that factory and reports
				// code 8. Ticking sets them all and reports code 7. The matching items are passed
				// as the list and the model is null.
				final List<ShopCartModel> list=new ArrayList<ShopCartModel>();
				if (FactoryMap.get(v.getTag())) {
					FactoryMap.put((Integer) v.getTag(), false);
					for (int i = 0; i < mList.size(); i++) {
						if (((Integer) v.getTag()).intValue() == mList.get(i).getFactoryId()) {
							ShopCartAdapter.ProductMap.put(mList.get(i).getProductId(), false);
							list.add(mList.get(i));
						}
					}
					interfaces.fc(8,null ,list);
				}else {
					FactoryMap.put((Integer) v.getTag(), true);
					for (int i = 0; i < mList.size(); i++) {
						if (((Integer) v.getTag()).intValue() == mList.get(i).getFactoryId()) {
							ShopCartAdapter.ProductMap.put(mList.get(i).getProductId(), true);
							list.add(mList.get(i));
						}
					}
					interfaces.fc(7,null, list);
				}
				notifyDataSetChanged();
			}
		});
        
        // The tag is the product ID, so the handler reads and writes ProductMap by ID.
        holder.imgSelect.setTag(mList.get(position).getProductId());
        holder.imgSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
        			// Unticking a product always unticks its factory, then reports code 3 with
        			// this row's item.
        			if (ProductMap.get(v.getTag())) {
        				ProductMap.put((Integer) v.getTag(), false);
        				for (int i = 0; i < mList.size(); i++) {
	        				if (mList.get(i).getProductId()==(Integer) v.getTag()) {
								FactoryMap.put(mList.get(i).getFactoryId(), false);
							}
        				}
        				interfaces.fc(3, mList.get(position), null);
					}else {
						ProductMap.put((Integer) v.getTag(), true);
						// Ticking finds the product's factory, taking the last matching row. The
						// factory is ticked only if every product of that factory is now ticked.
						// Example: factory 9 with products 11 and 12 where 11 is ticked; ticking
						// 12 makes allChecked true and ticks factory 9. The result is reported as
						// code 4.
						int factId=0;
						boolean allChecked=true;
						for (int i = 0; i < mList.size(); i++) {
							if (((Integer)v.getTag()).intValue()==mList.get(i).getProductId()) {
								factId=mList.get(i).getFactoryId();
        					}
        				}
        				// 该厂家的商品全部选中时，厂家也设为选中
        				for (int i = 0; i < mList.size(); i++) {
        					if (factId==mList.get(i).getFactoryId()) {
        						if (!ProductMap.get(mList.get(i).getProductId())) {
        							allChecked=false;
        						}
							}
						}
        				if (allChecked) {
							FactoryMap.put(factId, allChecked);
						}else {
							FactoryMap.put(factId, allChecked);
						}
    					interfaces.fc(4, mList.get(position), null);
					}
        			notifyDataSetChanged();
                }
            });
        
        // Tapping the factory name reports code 6 with this row's item.
        holder.tvFactName.setTag(mList.get(position));
        holder.tvFactName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopCartModel cartModel=(ShopCartModel) v.getTag();
				interfaces.fc(6, cartModel, null);
			}
		});
        holder.imgDelete.setTag(mList.get(position));
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopCartModel cartModel=(ShopCartModel) v.getTag();
				// Code 0 passes the item to the host. This adapter does not remove it from mList
				// itself; it only redraws after the callback returns.
				interfaces.fc(0, cartModel, null);
				notifyDataSetChanged();
			}
		});
		// The tag is the model object, so the click changes the item shown at bind time. The field
		// and total are updated in place without a redraw.
		holder.plus.setTag(mList.get(position));
		holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
				v.getLocationInWindow(start_location);// 获取按钮在屏幕的X、Y坐标
				ShopCartModel scModel=(ShopCartModel)v.getTag();
				int cnt=scModel.getProductCnt();
				cnt++;
				scModel.setProductCnt(cnt);
				// If a watcher is attached to this field, this setText also reports code -1 before
				// code 1 is sent below.
				holder.acount.setText(cnt+"");
				holder.allPrice.setText(Html.fromHtml("<font color=#333333>合计：</font>"+"¥"+Total(cnt, scModel.getProductPrice())));
				interfaces.fc(1, scModel, null);
			}
		});
		holder.minus.setTag(mList.get(position));
		holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
            	v.getLocationInWindow(start_location);// 获取按钮在屏幕的X、Y坐标
            	ShopCartModel scModel = (ShopCartModel) v.getTag();
            	int cnt = scModel.getProductCnt();
            	cnt--;
            	// The count never drops below 1. At 1 a tap computes 0 and does nothing.
            	if (cnt >= 1) {
            		scModel.setProductCnt(cnt);
					holder.acount.setText(cnt + "");
					holder.allPrice.setText(Html.fromHtml("<font color=#333333>合计：</font>" + "¥" + Total(cnt, scModel.getProductPrice())));
					interfaces.fc(-1, scModel, null);
				}
            }
        });
		// The touch listener reads this tag to set mTouchItemPosition.
		holder.acount.setTag(position);
		if (mTouchItemPosition == position) {
			holder.acount.requestFocus();
		}else {
			holder.acount.clearFocus();
		}
		holder.acount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.acount.setCursorVisible(true); 
			}
		});
        // Opens ProductDetail with the row's factory ID, factory name, product ID and type as
        // extras.
        holder.rlText.setOnClickListener(new View.OnClickListener() {
        	 @Override
        	 public void onClick(View v) {
        		 Bundle bundle = new Bundle();
        		 bundle.putInt("factoryId", mList.get(position).getFactoryId());
        		 bundle.putString("factoryName", mList.get(position).getFactoryName());
        		 bundle.putInt("productId", mList.get(position).getProductId());
        		 bundle.putString("Type", mList.get(position).getType());
        		 Intent intent =new Intent();
        		 intent.setClass(mContext, ProductDetail.class);
        		 intent.putExtras(bundle);
        		 mContext.startActivity(intent);
        	 }
        });
		return convertView;
	}
	
	/**
	 * A missing or false FactoryMap entry chooses the icon, just as ProductMap does in
	 * initSelectImg.
	 */
	private void initImgeSelectFactAll(int factoryId,ImageView imgSelectFactAll) {
		if (FactoryMap.get(factoryId)) {
			imgSelectFactAll.setImageResource(R.drawable.icon_select);
		}else {
			imgSelectFactAll.setImageResource(R.drawable.icon_unselect);
		}
	}

	private void initSelectImg(int productId, ImageView imgSelect) {
		if (ProductMap.get(productId)) {
			imgSelect.setImageResource(R.drawable.icon_select);
		}else {
			imgSelect.setImageResource(R.drawable.icon_unselect);
		}
	}

	/**
	 * One holder per inflated row. It owns that row's single MyTextWatcher.
	 */
	private class ViewHolder{
		RelativeLayout rlText,llFact;
		TextView tvFactName;
		ImageView imgPro;
		TextView name,spec,price,markprice,unit,discount,allPrice;
		EditText acount;
		RelativeLayout plus,minus;
		ImageView imgSelect,imgDelete;
		ImageView imgSelectFactAll;
		MyTextWatcher myTextWatcher;
		public void updatePosition(int position, ViewHolder holder) {  
	        myTextWatcher.updatePosition(position, holder);  
	    }  
	}
	
	/**
	 * Reads the item by mPosition at change time rather than by a view tag, so it follows whatever
	 * row was last bound to this view.
	 */
	private class MyTextWatcher implements TextWatcher{  
        private int mPosition;  
        private EditText editText;  
        private TextView allprice;
        private int cnt;
        private ShopCartModel shopCartModel;
        public void updatePosition(int position, ViewHolder holder) {  
            mPosition = position;  
            editText = holder.acount;  
            allprice = holder.allPrice;
        }  
 
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	
        }  
 
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
           
        }  
 
        @Override  
        public void afterTextChanged(Editable s) {  
        	shopCartModel=mList.get(mPosition);
        	// An empty field sets the count to 0 and shows "¥:0". Either branch reports code -1.
        	if (editText.getText().toString().trim().equals("")) {
        		shopCartModel.setProductCnt(0);
		   		allprice.setText(Html.fromHtml("<font color=#333333>合计：</font>"+"¥:0"));
		   		interfaces.fc(-1, shopCartModel, null);
			}else {
				cnt=Integer.parseInt(editText.getText().toString().trim());
				shopCartModel.setProductCnt(cnt);
				allprice.setText(Html.fromHtml("<font color=#333333>合计：</font>"+"¥"+Total(cnt, shopCartModel.getProductPrice())));
		   		interfaces.fc(-1, shopCartModel, null);
			}
        }  
		
    }  
	
	/**
	 * Double.toString gives BigDecimal a short decimal string, and dividing by 1 at scale 2 rounds
	 * half up. Example: 3 × 0.335 becomes 3.0 × 0.335 = 1.0050, which rounds to 1.01. The result
	 * is returned as a double, so 37.50 prints as "37.5".
	 */
	private double Total(int cnt,double price) {
		BigDecimal cntDecimal = new BigDecimal(Double.toString(cnt));
		BigDecimal priceDecimal = new BigDecimal(Double.toString(price));
		BigDecimal result = cntDecimal.multiply(priceDecimal);
		BigDecimal one = new BigDecimal("1");
		return result.divide(one, 2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * Codes used here: 0 delete, 1 plus, -1 minus or typed count, 3 and 4 product untick and tick,
	 * 6 factory name, 7 and 8 factory tick and untick. Only 7 and 8 pass a list.
	 */
	public interface CharaShopInterfae{
		void fc(int resource,ShopCartModel model,List<ShopCartModel>list);
	}
}
