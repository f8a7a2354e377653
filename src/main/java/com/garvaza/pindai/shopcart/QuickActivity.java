/*
 * Lets the user pick product specifications for one factory, series, type and sub-type, and add
 * them to the local shopping cart. A background task reads the stored cart list and the first page
 * of products from HostService, then fills the class list and shows the specs of the selected
 * product. The specs come from the product's JSON standard array, built as ShopCartModel rows with
 * a count of zero. Choosing a class or a unit rebuilds those rows. The quick adapter reports
 * counts back through cf, and the add button merges each chosen row into the cart database through
 * UserDao.
 */
package com.garvaza.pindai.shopcart;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.DemoApplication;
import com.easemob.helpdeskdemo.db.UserDao;
import com.garvaza.cruise.adapter.ShopCartClassAdapter;
import com.garvaza.cruise.adapter.ShopCartQuickAdapter;
import com.garvaza.cruise.model.ProductListModel;
import com.garvaza.cruise.model.ShopCartModel;
import com.garvaza.cruise.utils.HostService;
import com.garvaza.pindai.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class QuickActivity extends FragmentActivity implements
		ShopCartQuickAdapter.CharaInterfae, ShopCartClassAdapter.OnItemClickClass {
	private Context mContext;
	private ImageButton btnBack;
	private Button btnAddShopCart;
	private TextView tvTitle;
	private TextView tvLink;
	private TextView tvProNum;
	private TextView tvProAllPrice;
	private double price;
	private ListView classListView,productListView;
	private ShopCartClassAdapter classAdapter;
	private ShopCartQuickAdapter quickAdapter;
	private List<ShopCartModel> productList;
	private List<ProductListModel> classListAll;
	private Bundle bundle;
	private int factoryId,seriesId,typeId,subTypeId;
	private String factoryName;
	private UserDao dao;
	/**
	 * Chosen rows from the last cf callback; emptied after each add-to-cart press.
	 */
	private List<ShopCartModel> mAddShop=new ArrayList<ShopCartModel>();
	/**
	 * AllList holds the size of the stored cart list after the load task reads it.
	 */
	private int userProxyId,cnt,AllList;
	/**
	 * Paging starts at 1; MyAsyncTask raises it before each further fetch, so its first fetch asks
	 * for page 2.
	 */
	private int page=1;
	private View view;
	private boolean canLoad=true;//可以加载
	/**
	 * Stamp written to UpdateTime on every cart insert or update, running year down to second with
	 * no separators (14 digits).
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	private int screenHeight=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_detail);
		mContext=this;
		// findViewById must run before initView, which writes titles and sets listeners on the
		// views it finds.
		AllList=0;
		findViewById();
		initView();
	}

	public void Show(String msg){
		Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void findViewById() {
		view = findViewById(R.id.view);
		tvTitle= (TextView) findViewById(R.id.tvTitle);
		btnBack=(ImageButton) findViewById(R.id.btnBack);
		tvProNum=(TextView) findViewById(R.id.tvProNum);
		tvProAllPrice=(TextView) findViewById(R.id.tvProAllPrice);
		classListView=(ListView) findViewById(R.id.classListView);
		productListView=(ListView) findViewById(R.id.productListView);
		btnAddShopCart=(Button) findViewById(R.id.btnAddShopCart);
		tvLink= (TextView) findViewById(R.id.tvLink);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void initView() {
		// A null user name gives id 0; otherwise the name must be numeric or parseInt throws.
		userProxyId=DemoApplication.getInstance().getUserName()!=null ?Integer.parseInt(DemoApplication.getInstance().getUserName()):0;
		// The extras are read without a null check. Bundle.getInt gives 0 for a missing key, and a
		// missing name string shows as "null" in the link path.
		bundle=this.getIntent().getExtras();
		factoryId=bundle.getInt("factoryId");
		factoryName=bundle.getString("factoryName");
		seriesId=bundle.getInt("seriesId");
		typeId=bundle.getInt("typeId");
		subTypeId=bundle.getInt("subTypeId");
		tvTitle.setText(bundle.getString("subTypeName"));
		tvLink.setText(bundle.getString("factoryName")+"/"+bundle.getString("seriesName")+"/"+bundle.getString("typeName")+"/"+bundle.getString("subTypeName"));
		
		dao=new UserDao(mContext);
		new loadAsyncTask().execute();
		
		btnBack.setOnClickListener(listener);
		btnAddShopCart.setOnClickListener(listener);
	}

	private View.OnClickListener listener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack://返回
				// Clears the adapter's static map so the next visit starts with no chosen
				// quantities.
				ShopCartQuickAdapter.map.clear();
				QuickActivity.this.finish();
				break;
			case R.id.btnAddShopCart://添加到购物车
				// Only rows with a non-zero count are written, and each zero row raises its own
				// "select first" toast. If mAddShop is empty, nothing is written and no toast
				// appears.
				for(int i=0;i<mAddShop.size();i++){
					if(mAddShop.get(i).getProductCnt()!=0){
						ContentValues values=new ContentValues();
						values.put("factoryId", factoryId);
						values.put("factoryName", factoryName);
						values.put("userProxyId", userProxyId);
						values.put("productId", mAddShop.get(i).getProductId());
						values.put("productName", mAddShop.get(i).getProductName());
						values.put("productSpecID", mAddShop.get(i).getProductSpecID());
						values.put("productSpecName", mAddShop.get(i).getProductSpecName());					
						values.put("productImg", mAddShop.get(i).getProductImg());
						values.put("productUnit", mAddShop.get(i).getProductUnit());
						values.put("productColor", mAddShop.get(i).getProductColor());
						values.put("productPrice", mAddShop.get(i).getProductPrice());
						values.put("originalPrice", mAddShop.get(i).getOriginalPrice());
						values.put("discount", mAddShop.get(i).getDiscount());
						
						// An existing cart row matches on product id, spec name, unit and color;
						// the same product in another color becomes a separate row.
						ShopCartModel cart=dao.getShopCart(mAddShop.get(i).getProductId(), mAddShop.get(i).getProductSpecName(),
								mAddShop.get(i).getProductUnit(),mAddShop.get(i).getProductColor());
						values.put("UpdateTime", df.format(new Date()));
						if(cart==null){
							values.put("productCnt", mAddShop.get(i).getProductCnt());
							dao.addShopCart(values);
						}else{
							int oldCnt=cart.getProductCnt();//数据库里面以前有的数量
							// Counts are summed rather than replaced: 3 already stored plus 2
							// chosen stores 5, with ident pointing the update at the found row.
							values.put("productCnt", mAddShop.get(i).getProductCnt()+oldCnt);
							values.put("ident", cart.getID());
							dao.updateShopCart(values);
						}
						Show("成功加入购物车！");
						// Resets the written row to zero and refreshes the list so the same
						// quantity isn't added twice by a second press.
						mAddShop.get(i).setProductCnt(0);
						ShopCartQuickAdapter.map.clear();
						quickAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(QuickActivity.this, "请先选择商品！", Toast.LENGTH_SHORT).show();
					}
				}
				mAddShop.clear();
				break;
			}
		}
	};



	@Override
	public void OnItemClick(View v) {
		// The row position travels as the clicked view's tag, stored as text.
		int position=Integer.parseInt(v.getTag().toString());
		if(position!=classAdapter.getSeclection()){
			classAdapter.setSeclection(position);
			classAdapter.notifyDataSetChanged();
		}	
		productList=new ArrayList<ShopCartModel>();
		JSONArray object;
		try {
			object = new JSONArray(classListAll.get(position).getProductStandard());
			for(int j=0;j<object.length();j++){
				ShopCartModel model=new ShopCartModel();
				// Only specs whose "Unit" equals the unit currently held by the class adapter are
				// kept. The JSON value is compared as an Object, so a non-string unit never
				// matches.
				if(classAdapter.getUnit().equals(object.getJSONObject(j).get("Unit"))){
					model.setFactoryId(factoryId);
					model.setFactoryName(factoryName);
					model.setProductId(classListAll.get(position).getProductId());
					model.setProductName(classListAll.get(position).getProductName());	
					model.setProductColor(classListAll.get(position).getProductColor());
					model.setProductImg(classListAll.get(position).getPicUrl());
					model.setProductSpecID(object.getJSONObject(j).getInt("sid"));
					model.setProductSpecName(object.getJSONObject(j).getString("Standard"));
					model.setProductPrice(object.getJSONObject(j).getDouble("price"));
					model.setOriginalPrice(object.getJSONObject(j).getDouble("originalPrice"));
					model.setDiscount(object.getJSONObject(j).getDouble("discount"));
					model.setProductCnt(0);//初始数量为0
					model.setProductUnit(object.getJSONObject(j).getString("Unit"));
					// This overwrites the product-level color set above with the spec's own
					// "Color".
					model.setProductColor(object.getJSONObject(j).getString("Color"));
					model.setColorName(object.getJSONObject(j).getString("ColorName"));
					productList.add(model);
				}					
			}
		} catch (JSONException e) {
			// keep whatever was parsed before the error
		}
		// productList was just assigned, so this is always true here. The adapter is created once
		// on first use, and later selections only swap its data.
		if(productList!=null){
			if(quickAdapter!=null){
				quickAdapter.setDatas(productList);
			}else{
				quickAdapter=new ShopCartQuickAdapter(QuickActivity.this, mContext, productList,view);
				productListView.setAdapter(quickAdapter);
			}
		}
	}

	@Override
	public void cf(int add, int count,List<ShopCartModel> model) {
		
		// Total is the sum of count × price over the reported rows, for example 2 × 12.5 + 1 × 3 =
		// 28, shown as "28.00".
		price=getAllPrice(model);//总价
		tvProAllPrice.setText("总价:¥"+(new DecimalFormat("0.00")).format(price));
		// The item count shown is the count argument as passed by the adapter, not a sum over the
		// rows.
		tvProNum.setText("共"+count+"件");
		// mAddShop is the adapter's own list of chosen models, so the add-to-cart button, which
		// writes it, also empties the adapter's choice.
		mAddShop = model;
	}

	private double getAllPrice(List<ShopCartModel> model) {
		double price=0;
		for (int i=0;i<model.size();i++){
			price=price+model.get(i).getProductCnt()*model.get(i).getProductPrice();
		}
		return price;
	}

	/**
	 * Loads the data off the UI thread and builds both lists once the result is back on the main
	 * thread.
	 */
	public class loadAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			productList = new ArrayList<ShopCartModel>();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				// A failure reading the stored cart is swallowed, leaving productList empty and
				// AllList at its earlier value.
				productList = dao.getShopCartList("");
				AllList = productList.size();					
			}catch(Exception e){
				// cart list is optional here
			}
			// First page, 30 items per page.
			classListAll = HostService.GetProductByFids("", "" + factoryId,seriesId,typeId, subTypeId, userProxyId,page, 30);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If no products come back, the class list stays as it was and no product rows are
			// built.
			if (classListAll.size()>0) {
				// The spinner callback rebuilds the rows for product "click" keeping only specs in
				// the picked unit. It first stores that unit in the adapter so later class clicks
				// filter by it too.
				classAdapter=new ShopCartClassAdapter(mContext, classListAll, QuickActivity.this, new ShopCartClassAdapter.OnSpinnerClass(){

					@Override
					public void OnSpinner(int click, String unit) {
						classAdapter.setUnit(unit);
						productList = new ArrayList<ShopCartModel>();
						JSONArray object;
						try {
							object = new JSONArray(classListAll.get(click).getProductStandard());
							for(int j=0;j<object.length();j++){
								ShopCartModel model=new ShopCartModel();
								if(object.getJSONObject(j).getString("Unit").equals(unit)){
									model.setFactoryId(factoryId);
									model.setFactoryName(factoryName);
									model.setProductId(classListAll.get(click).getProductId());
									model.setProductName(classListAll.get(click).getProductName());	
									model.setProductColor(classListAll.get(click).getProductColor());
									model.setProductImg(classListAll.get(click).getPicUrl());
									model.setProductSpecID(object.getJSONObject(j).getInt("sid"));
									model.setProductSpecName(object.getJSONObject(j).getString("Standard"));
									model.setProductPrice(object.getJSONObject(j).getDouble("price"));
									model.setOriginalPrice(object.getJSONObject(j).getDouble("originalPrice"));
									model.setDiscount(object.getJSONObject(j).getDouble("discount"));
									model.setProductCnt(0);//初始数量为0
									model.setProductUnit(object.getJSONObject(j).getString("Unit"));
									model.setProductColor(object.getJSONObject(j).getString("Color"));
									model.setColorName(object.getJSONObject(j).getString("ColorName"));
									productList.add(model);
								}				
							}
						} catch (JSONException e) {
							// keep whatever was parsed before the error
						}
						if(productList!=null){
							if(quickAdapter!=null){
								quickAdapter.setDatas(productList);
							}else{
								quickAdapter=new ShopCartQuickAdapter(QuickActivity.this, mContext, productList,view);
								productListView.setAdapter(quickAdapter);
							}
						}
					}});
				classListView.setAdapter(classAdapter);
				productList = new ArrayList<ShopCartModel>();
				JSONArray object;
				try {
					// For the initial selection every spec is listed, with no unit filter, unlike
					// the click and spinner paths.
					object = new JSONArray(classListAll.get(classAdapter.getSeclection()).getProductStandard());
					for(int j=0;j<object.length();j++){
						ShopCartModel model=new ShopCartModel();					
							model.setFactoryId(factoryId);
							model.setFactoryName(factoryName);
							model.setProductId(classListAll.get(classAdapter.getSeclection()).getProductId());
							model.setProductName(classListAll.get(classAdapter.getSeclection()).getProductName());	
							model.setProductColor(classListAll.get(classAdapter.getSeclection()).getProductColor());
							model.setProductImg(classListAll.get(classAdapter.getSeclection()).getPicUrl());
							model.setProductSpecID(object.getJSONObject(j).getInt("sid"));
							model.setProductSpecName(object.getJSONObject(j).getString("Standard"));
							model.setProductPrice(object.getJSONObject(j).getDouble("price"));
							model.setOriginalPrice(object.getJSONObject(j).getDouble("originalPrice"));
							model.setDiscount(object.getJSONObject(j).getDouble("discount"));
							model.setProductCnt(0);//初始数量为0
							model.setProductUnit(object.getJSONObject(j).getString("Unit"));
							model.setProductColor(object.getJSONObject(j).getString("Color"));
							model.setColorName(object.getJSONObject(j).getString("ColorName"));
							productList.add(model);						
					}
				} catch (JSONException e) {
					// keep whatever was parsed before the error
				}
				if(productList!=null){
					if(quickAdapter!=null){
						quickAdapter.setDatas(productList);
					}else{
						quickAdapter=new ShopCartQuickAdapter(QuickActivity.this, mContext, productList,view);
						productListView.setAdapter(quickAdapter);
					}
				}		
				// The class list is made visible only after its adapter and the first product rows
				// are in place.
				classListView.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Fetches the next page of products and appends it to the class list.
	 */
	class MyAsyncTask extends AsyncTask<Void, Integer, Boolean> {

		List<ProductListModel> _list;

		public MyAsyncTask() {
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			page=page+1;

			// This fetch passes 0 as the last argument, where the first load passed 30.
			_list = HostService.GetProductByFids("", "" + factoryId,seriesId,typeId, subTypeId, userProxyId,
					page, 0);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// An empty page sets canLoad to false; a non-empty page is appended and the class
			// adapter is refreshed.
			if (_list.size() > 0) {
				
				classListAll.addAll(_list);
				classAdapter.notifyDataSetChanged();
			} else {
				canLoad = false;
			}
		}
	}

}
