/*
 * Adapts a list of ShopCartModel specs into chara_item rows where the user picks a quantity per
 * spec with plus, minus or a popup number entry. Chosen quantities live in the static map keyed by
 * spec ID, shared by every instance, and are also written onto each model; the instance list
 * shopCartModels holds the models with a nonzero choice. After each change the CharaInterfae
 * listener receives the step, the number of spec IDs in the map and that list. Row totals go
 * through Total, which multiplies in BigDecimal and rounds to two decimals.
 */
package com.garvaza.cruise.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.pindai.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartQuickAdapter extends BaseAdapter {
	/**
	 * Static, so chosen counts outlive this adapter and are seen by every instance; a spec absent
	 * from the map counts as not chosen, and the map's size is the spec count passed to cf.
	 */
	public static Map<Integer,Integer> map=new HashMap<Integer,Integer>(); //包含规格ID
	public static List<ShopCartModel> shopCartModelList = new ArrayList<ShopCartModel>();
	private Context mContext;
	private List<ShopCartModel> mList;
	private View view;

	private CharaInterfae interfaces;

	public ShopCartQuickAdapter(CharaInterfae interfaces,Context context, List<ShopCartModel> list, View view) {
		this.interfaces = interfaces;
		this.mContext = context;
		this.mList = list;
		this.view = view;
	}

	/**
	 * Replaces the backing list and asks attached views to re-bind; the map is not cleared, so
	 * counts chosen earlier reappear for specs with the same ID.
	 */
	public void setDatas(List<ShopCartModel> lst){
		mList = lst;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return this.mList.size();
	}

	public Object getItem(int position) {
		return this.mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {

		return true;
	}
	/**
	 * Models with a nonzero chosen count, in the order first chosen, kept free of duplicates by
	 * contains checks that rely on ShopCartModel's equals.
	 */
	private List<ShopCartModel> shopCartModels=new ArrayList<ShopCartModel>();
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chara_item, parent, false);

			holder.spec = (TextView) convertView.findViewById(R.id.chara_item_spec);
			holder.price = (TextView) convertView.findViewById(R.id.chara_item_price);
			holder.markPrice = (TextView) convertView.findViewById(R.id.chara_item_markPrice);
			holder.discount = (TextView) convertView.findViewById(R.id.chara_item_discount);
			holder.tv_account =(TextView) convertView.findViewById(R.id.tv_account);

			holder.allPrice = (TextView) convertView.findViewById(R.id.chara_item_allPrice);



			holder.plus = (RelativeLayout) convertView.findViewById(R.id.plus);
			holder.minus = (RelativeLayout) convertView.findViewById(R.id.minus);

			holder.color=(TextView) convertView.findViewById(R.id.chara_item_color);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShopCartModel cartModel=mList.get(position);

		holder.spec.setText("规格："+cartModel.getProductSpecName());

		holder.price.setText("单价："+cartModel.getProductPrice());
		holder.discount.setText("折扣："+cartModel.getDiscount());
		holder.markPrice.setText(cartModel.getOriginalPrice()+"");
		// Draws the original price struck through.
		holder.markPrice.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG);

		holder.tv_account.setText(cartModel.getProductCnt()+"");
		holder.allPrice.setText(Html.fromHtml("<font color=#333333>"+"合计："+"</font>"+"¥"+(cartModel.getProductCnt()*cartModel.getProductPrice())));

		holder.plus.setTag(cartModel);
		if(TextUtils.isEmpty(cartModel.getColorName())){
			holder.color.setText("颜色："+"无");
		}else{
			holder.color.setText("颜色："+cartModel.getColorName());
		}

		// The map, not the model, decides what the row shows: a spec in the map shows its chosen
		// count and total, e.g. 2 at 9.90 gives 19.8; a spec absent from it shows count 0 while
		// the total still uses the model's own count.
		if(map.containsKey(cartModel.getProductSpecID())){
			holder.tv_account.setText(map.get(cartModel.getProductSpecID())+"");
			holder.allPrice.setText(Html.fromHtml("<font color=#333333>"+"合计:"+"</font>"+"¥"+Total(map.get(cartModel.getProductSpecID()),cartModel.getProductPrice())));
		}else{
			int cnt=cartModel.getProductCnt();
			holder.tv_account.setText("0");
			holder.allPrice.setText(Html.fromHtml("<font color=#333333>"+"合计:"+"</font>"+"¥"+Total(cnt,cartModel.getProductPrice())));

		}
		holder.plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 获取商品规格数
                int[] start_location = new int[2];
                v.getLocationInWindow(start_location);// 获取按钮在窗口中的X、Y坐标
				// The model comes from the tag set on this bind, so a recycled row acts on the
				// spec it now shows.
				ShopCartModel cartModel = (ShopCartModel) v.getTag();
				int cnt = 0;
				// Counting starts from the map when the spec is there, else from the model, so a
				// first tap on a spec whose model count is 0 gives 1.
				if(map.containsKey(cartModel.getProductSpecID())){
					cnt=map.get(cartModel.getProductSpecID());
				}else{
				cnt = cartModel.getProductCnt();
				}
				cnt++;
				// Map and model are both updated so that a later re-bind, which reads the map, and
				// the minus handler, which reads the model, agree.
				map.put(cartModel.getProductSpecID(),cnt);
				cartModel.setProductCnt(cnt);
				cartModel.getPostion();//在adapter中的postion


				holder.tv_account.setText(cnt+"");
				holder.allPrice.setText(Html.fromHtml("<font color=#333333>"+"合计："+"</font>"+"¥"+Total(cnt,cartModel.getProductPrice())));

				if (!shopCartModels.contains(cartModel)){
					shopCartModels.add(cartModel);
				}
				// Step 1 reports an increase; specCount is the number of distinct spec IDs now
				// chosen.
				interfaces.cf(1,map.size(),shopCartModels);
			}
		});
		holder.minus.setTag(mList.get(position));
		holder.minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 获取商品规格数
                int[] start_location = new int[2];
                v.getLocationInWindow(start_location);// 获取按钮在窗口中的X、Y坐标
				ShopCartModel cartModel = (ShopCartModel) v.getTag();
				// Unlike plus, minus starts from the model's count, not the map.
				int cnt = cartModel.getProductCnt();

				cnt--;
				// Going below zero is ignored with no callback; reaching 0 drops the spec from the
				// map and the list, so specCount falls by one, while any other result is stored in
				// both.
				if(cnt>=0){
					cartModel.setProductCnt(cnt);
					holder.tv_account.setText(cnt+"");
					holder.allPrice.setText(Html.fromHtml("<font color=#333333>"+"合计："+"</font>"+"¥"+Total(cnt,cartModel.getProductPrice())));

					if (cnt==0){
						if (map.containsKey(cartModel.getProductSpecID())){
							map.remove(cartModel.getProductSpecID());
						}

						if (shopCartModels.contains(cartModel)){
							shopCartModels.remove(cartModel);
						}

					}else {
						if (!shopCartModels.contains(cartModel)){
							shopCartModels.add(cartModel);
						}
						map.put(cartModel.getProductSpecID(), cnt);
					}


					interfaces.cf(-1,map.size(),shopCartModels);

				}
			}
		});
		// The count view carries the model so the popup's submit handler can tell which spec to
		// change.
		holder.tv_account.setTag(mList.get(position));
		holder.tv_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap builds a new popup, which shows itself in its constructor; the field
				// keeps only the latest one.
				myPopView=new MyPopView(view,holder.tv_account,holder.allPrice);
			}
		});

		return convertView;
	}


	/**
	 * Shared by the popup and its submit listener; each new popup reassigns them.
	 */
	EditText et;
	Button btn_submit;
	private MyPopView myPopView;
	private class MyPopView extends PopupWindow {
		public MyPopView(View parent, final TextView tv_account, final TextView allPrice) {
			View view = View.inflate(mContext, R.layout.popu_productnum, null);
			et=(EditText) view.findViewById(R.id.ed_num);
			btn_submit=(Button)view.findViewById(R.id.btn_submit);



			// Full-screen and focusable so the EditText can take the keyboard; the empty
			// BitmapDrawable gives the window a non-null background, which PopupWindow uses for
			// outside-touch and back-key dismissal.
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			update();
			btn_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final ShopCartModel cartModel=(ShopCartModel)tv_account.getTag();
					// The count view takes the raw entered text before it is checked.
					tv_account.setText(et.getText().toString());
					// An empty or zero entry removes the spec from the map and the list, and sets the
					// model's count and total to 0, as the row then shows. Any other entry must be an
					// integer string for parseInt.
					if(et.getText().toString().trim().equals("") || Integer.parseInt(et.getText().toString()) == 0){
						cartModel.setProductCnt(0);
						allPrice.setText("0.0");
						if (map.containsKey(cartModel.getProductSpecID())){
							map.remove(cartModel.getProductSpecID());
						}
						if (shopCartModels.contains(cartModel)){
							shopCartModels.remove(cartModel);
						}
					}else {
						// For an entry of 4 at price 2.5, map and model get 4 and the total shows
						// 10.0; this total is a plain double product, not rounded through Total.
						map.put(cartModel.getProductSpecID(), Integer.parseInt(et.getText().toString()));
						cartModel.setProductCnt(Integer.parseInt(et.getText().toString()));
						allPrice.setText(cartModel.getProductPrice() * Integer.parseInt(et.getText().toString()) + "");

						if (!shopCartModels.contains(cartModel)){
							shopCartModels.add(cartModel);
						}
					}

					// A direct entry is reported with step -1 whether the count went up or down;
					// specCount reflects the map after the change.
					interfaces.cf(-1,map.size(),shopCartModels);
					// Here view is the submit button, whose window token identifies the popup's
					// window, so the keyboard is hidden before the popup is dismissed.
					hideSoft(view);
					if(MyPopView.this.isShowing())
						MyPopView.this.dismiss();
				}
			});
		}
	}

	/**
	 * Hides the soft keyboard only when the input method manager reports itself active.
	 */
	private void hideSoft(View view){
		final InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Building both BigDecimals from decimal strings keeps binary double error out of the product,
	 * and dividing by one at scale 2 with HALF_UP rounds to two places: 3 × 0.1 gives 0.30,
	 * returned as 0.3 rather than 0.30000000000000004, and 1 × 2.345 gives 2.35.
	 */
	private double Total(int count , double price){
		BigDecimal countDecimal = new BigDecimal(Double.toString(count));
		BigDecimal priceDecimal = new BigDecimal(Double.toString(price));
		BigDecimal result=countDecimal.multiply(priceDecimal);
		BigDecimal one=new BigDecimal("1");
		return result.divide(one,2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	/**
	 * Callback the host implements: step is 1 for plus and -1 for minus or a submitted entry,
	 * specCount is the map size, and the list is the adapter's own chosen-model list, passed by
	 * reference.
	 */
	public interface CharaInterfae{
		public void cf(int step, int specCount, List<ShopCartModel> shopCartModels);
	}

	private class ViewHolder {

		TextView spec;
		TextView price;
		TextView markPrice;
		TextView discount;
		TextView tv_account;
		TextView allPrice;
		RelativeLayout plus;
		RelativeLayout minus;
		TextView color;

	}
}
