/*
 * Collects one shipment's goods details (type, weight, volume, count with unit, size, features,
 * loading and unloading flags, remarks) and hands them back to the calling screen. A single click
 * listener dispatches on view id; the type, unit and size pickers each build a fresh Popup, and
 * selectType tells the shared confirm button which field the picker fills. Save checks the fields
 * in order, copies them into the static bundle, puts that bundle into the launching intent as its
 * result and finishes. Because the bundle is static, the next instance of this screen restores the
 * last saved values in init.
 */
package com.garvaza.cruise.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.pindai.R;
import com.garvaza.pindai.index.LogisticsFahuo;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class AddGoodsInfo extends BaseActivity implements OnWheelChangedListener{

	private TextView btnPashai,btnPachao,btnWuya,btnYisui,btnYiran,btnXiangshang,btnConfim,btnSave;
	private RelativeLayout lvWindows,rlHuowuType,rlNum,rlSize;
	/**
	 * Static, so it outlives each instance of this activity within the process; it is empty until
	 * the first successful save.
	 */
	public static Bundle bundle =  new Bundle();
	private TextView tvHuowuType,tvShow,tvTitle,tvSize;
	private TextView tvXiala;
	private LinearLayout llSize;
	private ImageView iv_zhuanghuo,iv_xiehuo, ivCancle;
	private EditText edHigh,edNum,edVolume,ed_length,ed_with,ed_height,ed_beizhu;
	private Intent intent;
	/**
	 * Raw size text such as "长:2宽:3高:1.5", written only when a size entry is confirmed.
	 */
	private String goodsBeyond;
	private ImageButton btnBack;
	private WheelView wheel;
	private Button btnBg;
	private View view;
	private String[] typeString;
	private int i;
	/**
	 * One of "hwtype", "num" or "size"; each opening click sets it before the popup appears, and
	 * btnConfim reads it to pick the field it fills.
	 */
	private String selectType = "hwtype";
	private Popup popup;
	/**
	 * The six feature toggles, filled in init; getType and setType walk them in this order.
	 */
	private TextView[] buttons = new TextView[6];
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.addgoodsinfo_activity);
		// findView must run first, because init sets listeners on and writes text into the views
		// it finds.
		findView();
		init();
	}
	
	private void init() {
		// The launching intent is kept and sent back as the result intent on save.
		intent = getIntent();
		btnBack.setOnClickListener(listener);
		rlNum.setOnClickListener(listener);
		rlHuowuType.setOnClickListener(listener);
		rlSize.setOnClickListener(listener);
		btnYisui.setOnClickListener(listener);
		btnYiran.setOnClickListener(listener);
		btnXiangshang.setOnClickListener(listener);
		btnPashai.setOnClickListener(listener);
		btnPachao.setOnClickListener(listener);
		btnWuya.setOnClickListener(listener);
		iv_zhuanghuo.setOnClickListener(listener);
		iv_xiehuo.setOnClickListener(listener);
		btnSave.setOnClickListener(listener);
		tvXiala.setOnClickListener(listener);
		buttons[0] = btnYisui;
		buttons[1] = btnYiran;
		buttons[2] = btnXiangshang;
		buttons[3] = btnPashai;
		buttons[4] = btnPachao;
		buttons[5] = btnWuya;
		// True only after a save in this process has filled the bundle, so the first visit starts
		// with blank fields.
		if (bundle.size() > 0) {
			tvHuowuType.setText(bundle.getString("HuowuType"));
			edHigh.setText(bundle.getString("HuowuHigh"));
			edVolume.setText(bundle.getString("HuowuVolume"));
			edNum.setText(bundle.getString("HuowuNum"));
			tvSize.setText(bundle.getString("HuowuSize"));
			tvXiala.setText(bundle.getString("HuowuUnit"));
			ed_beizhu.setText(bundle.getString("beizhu"));
			// Marks the saved features as selected; the saved type text names them by button text.
			setType(bundle.getString("HuowuTezheng"));
			if (bundle.getBoolean("isZhuanghuo")) {
				iv_zhuanghuo.setSelected(true);
				iv_zhuanghuo.setImageResource(R.drawable.icon_select);
			}else {
				iv_zhuanghuo.setSelected(false);
				iv_zhuanghuo.setImageResource(R.drawable.icon_unselect);
			}
			if (bundle.getBoolean("isXiehuo")) {
				iv_xiehuo.setSelected(true);
				iv_xiehuo.setImageResource(R.drawable.icon_select);
			}else {
				iv_xiehuo.setSelected(false);
				iv_xiehuo.setImageResource(R.drawable.icon_unselect);
			}
		}
	}
	
	/**
	 * Finds the views of the main layout; the popup's views live in a separately inflated layout
	 * and are found in Popup instead.
	 */
	private void findView() {
		// The screen's own window, used only as the parent passed to Popup.
		view = getWindow().getDecorView();
		edHigh=(EditText)findViewById(R.id.edHigh);
		edNum=(EditText)findViewById(R.id.edNum);
		edVolume=(EditText)findViewById(R.id.edVolume);
		ed_beizhu=(EditText)findViewById(R.id.ed_beizhu);
		
		btnBack=(ImageButton)findViewById(R.id.btnBack);
		
		rlHuowuType=(RelativeLayout) findViewById(R.id.rlHuowuType);
		tvHuowuType=(TextView) findViewById(R.id.tvHuowuType);
		rlNum=(RelativeLayout) findViewById(R.id.rlNum);
		tvXiala=(TextView)findViewById(R.id.tvXiala);
		rlSize=(RelativeLayout) findViewById(R.id.rlSize);
		btnBg = (Button)findViewById(R.id.btnBg);
		tvSize=(TextView) findViewById(R.id.tvSize);
		
		btnYisui=(TextView) findViewById(R.id.btnYisui);
		btnYiran=(TextView) findViewById(R.id.btnYiran);
		btnXiangshang=(TextView) findViewById(R.id.btnXiangshang);
		
		btnPashai=(TextView) findViewById(R.id.btnPashai);
		btnPachao=(TextView) findViewById(R.id.btnPachao);
		btnWuya=(TextView) findViewById(R.id.btnWuya);
		
		iv_zhuanghuo=(ImageView)findViewById(R.id.iv_zhuanghuo);
		iv_xiehuo=(ImageView)findViewById(R.id.iv_xiehuo);
		btnSave=(Button)findViewById(R.id.btnSave);
	}
	
	/**
	 * The number in s, or -1, below every range checked on save, when s is not a number such as ".".
	 */
	private double number(String s){
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * The selection state of the image view is the stored flag; its image is swapped alongside it
	 * by the click handler and init.
	 */
	private boolean isZhuanghuo(){
		return iv_zhuanghuo.isSelected();
	}
	
	private boolean isXiehuo(){
		return iv_xiehuo.isSelected();
	}
	
	/**
	 * 获得选中的特征
	 */
	private String getType(){
		StringBuilder sb = new StringBuilder();
		for (int i = 0 ; i< buttons.length;i++) {
			if (buttons[i].isSelected()) {
				sb.append(buttons[i].getText().toString()+",");
			}
		}
		return sb.toString();
	}
	/**
	 * 设置特征
	 */
	private void setType(String type){
		// split drops the trailing empty piece, so "A,D," gives ["A","D"]. Matching toggles are
		// only switched on here, never off.
		String[] strings = type.split(",");
		for (int i = 0;i < strings.length;i++) {
			for (int j = 0;j < buttons.length;j++) {
				if (strings[i].equals(buttons[j].getText().toString())) {
					buttons[j].setBackgroundResource(R.color.theme_bg);
					buttons[j].setSelected(true);
				}
			}
		}
	}
	
	
	/**
	 * Flips the toggle and sets the background to match the new state: gray when off, theme colour
	 * when on.
	 */
	private void selectItem(View v) {
		if(v.isSelected()){
			v.setSelected(false);
			v.setBackgroundResource(R.color.gray_light);
		}else{
			v.setSelected(true);
			v.setBackgroundResource(R.color.theme_bg);
		}
	}
	
	/**
	 * Each instance inflates a new layout, stores its views in the activity's fields and shows
	 * itself at once. Callers must set typeString before constructing it, since the wheel adapter
	 * is built from it. They adjust title, visibility and text after the constructor returns.
	 */
	private class Popup extends PopupWindow{
		public Popup(View parent){
			View view = View.inflate(getBaseContext(), R.layout.popu_addgoodsinfo, null);
			lvWindows = (RelativeLayout)view.findViewById(R.id.llWindow);
			// The window's content plays the center animation each time a popup opens.
			lvWindows.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.center));
			wheel = (WheelView)view.findViewById(R.id.wheel);
			tvShow = (TextView)view.findViewById(R.id.tvShow);
			btnConfim = (TextView)view.findViewById(R.id.btnConfim);
			tvTitle = (TextView)view.findViewById(R.id.tvTitle);
			llSize = (LinearLayout)view.findViewById(R.id.llSize);
			ivCancle =(ImageView)view.findViewById(R.id.ivCancle);
			ed_length = (EditText)view.findViewById(R.id.ed_length);
			ed_with = (EditText)view.findViewById(R.id.ed_with);
			ed_height = (EditText)view.findViewById(R.id.ed_height);
			
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);
			this.setOutsideTouchable(true);
			this.setFocusable(true);
			this.setContentView(view);
			
			// Covers the whole screen, centred over the activity's decor view.
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
			this.update();
			// Moving the wheel calls onChanged on the activity, which copies the current item into
			// tvShow.
			wheel.addChangingListener(AddGoodsInfo.this); 
			wheel.setAdapter(new ArrayWheelAdapter<String>(typeString, 8,3));
			
			btnConfim.setOnClickListener(listener);
			ivCancle.setOnClickListener(listener);
		
		}
		
	}

	/**
	 * Single handler for the main screen and for the popup's confirm and cancel views.
	 */
	View.OnClickListener listener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				AddGoodsInfo.this.finish();
				break;
			case R.id.rlHuowuType:
				// btnBg stays visible while a popup is open; cancel and confirm hide it again.
				btnBg.setVisibility(View.VISIBLE);
				selectType = "hwtype";
				typeString = new String[]{"管材管件", "厨房卫浴","灯具开关","板材五金","油漆涂料","电线电缆"};
				popup = new Popup(view);
				tvTitle.setText("选择货物种类");
				// tvShow starts at the first entry because onChanged fires only when the wheel
				// moves, so confirming without moving picks that entry.
				tvShow.setText(typeString[0]);
				llSize.setVisibility(View.GONE);
				wheel.setVisibility(View.VISIBLE);
				break;
			case R.id.tvXiala:
				selectType = "num";
				btnBg.setVisibility(View.VISIBLE);
				typeString = new String[]{"包","箱","其他"};
				popup = new Popup(view);
				tvTitle.setText("选择数量单位");
				llSize.setVisibility(View.GONE);
				wheel.setVisibility(View.VISIBLE);
				tvShow.setText(typeString[0]);
				break;
			case R.id.rlSize:
				popup = new Popup(view);
				selectType = "size";
				btnBg.setVisibility(View.VISIBLE);
				llSize.setVisibility(View.VISIBLE);
				wheel.setVisibility(View.GONE);
				// tvShow belongs to this new popup's layout, so hiding it here does not affect
				// later type or unit popups.
				tvShow.setVisibility(View.GONE);
				tvTitle.setText("输入尺寸");
				break;
			case R.id.btnYisui:
				selectItem(v);
				break;
			case R.id.btnYiran:
				selectItem(v);
				break;
			case R.id.btnXiangshang:
				selectItem(v);
				break;
			case R.id.btnPashai:
				// With no break here, the btnPachao case runs next, and selectItem then sets the
				// background again from the toggled state.
				v.setBackgroundResource(R.color.theme_bg);
			case R.id.btnPachao:
				selectItem(v);
				break;
			case R.id.btnWuya:
				selectItem(v);
				break;
			case R.id.iv_zhuanghuo:
				// Tapping flips the stored flag and swaps the image to match.
				if (iv_zhuanghuo.isSelected()) {
					iv_zhuanghuo.setSelected(false);
					iv_zhuanghuo.setImageResource(R.drawable.icon_unselect);
				}else{
					iv_zhuanghuo.setImageResource(R.drawable.icon_select);
					iv_zhuanghuo.setSelected(true);
				}
				break;
			case R.id.iv_xiehuo:
				if (iv_xiehuo.isSelected()) {
					iv_xiehuo.setSelected(false);
					iv_xiehuo.setImageResource(R.drawable.icon_unselect);
				}else{
					iv_xiehuo.setImageResource(R.drawable.icon_select);
					iv_xiehuo.setSelected(true);
				}
				break;
			case R.id.btnSave:
				// The checks run in order and stop at the first failure. Emptiness is tested
				// before the number is read; a non-numeric entry such as "." reads as out of range.
				if (TextUtils.isEmpty(tvHuowuType.getText().toString())) {
					Toast.makeText(AddGoodsInfo.this, "请选择货物种类", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(edHigh.getText().toString())) {
					Toast.makeText(AddGoodsInfo.this, "请填写货物的重量", Toast.LENGTH_SHORT).show();
				}else if(number(edHigh.getText().toString())<0.1||number(edHigh.getText().toString())>100){
					Show("请填写范围内的重量");
				}else if(TextUtils.isEmpty(edVolume.getText().toString())) {
					Toast.makeText(AddGoodsInfo.this, "请填写货物的体积", Toast.LENGTH_SHORT).show();
				}else if(number(edVolume.getText().toString())<0.1||number(edVolume.getText().toString())>1000){
					Show("请填写范围内的体积");
				}else if(TextUtils.isEmpty(edNum.getText().toString())) {
					Toast.makeText(AddGoodsInfo.this, "请填写货物数量", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(tvSize.getText().toString())) {
					Toast.makeText(AddGoodsInfo.this, "请填写货物的尺寸", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(getType())) {
					Toast.makeText(AddGoodsInfo.this, "请选择货物的特征", Toast.LENGTH_SHORT).show();
				}else {
					bundle.putString("HuowuType", tvHuowuType.getText().toString());
					bundle.putString("HuowuHigh", edHigh.getText().toString());
					bundle.putString("HuowuVolume", edVolume.getText().toString());
					bundle.putString("HuowuNum", edNum.getText().toString());
					bundle.putString("HuowuSize", tvSize.getText().toString());
					bundle.putString("HuowuUnit", tvXiala.getText().toString());
					bundle.putString("HuowuTezheng", getType());
					// goodsBeyond is set only by a confirmed size entry in this activity, so it can be
					// null here.
					bundle.putString("goodsBeyond", goodsBeyond);
					bundle.putBoolean("isZhuanghuo", isZhuanghuo());
					bundle.putBoolean("isXiehuo", isXiehuo());
					bundle.putString("beizhu", ed_beizhu.getText().toString());
					// Copies every bundle entry into the launching intent's extras.
					intent.putExtras(bundle);
					// The constant from LogisticsFahuo is passed as the result code.
					setResult(LogisticsFahuo.REQUEST_GOODS_INFO, intent);
					finish();
				}
				break;
			case R.id.ivCancle:
				// Closes the popup opened most recently; popup is replaced on each opening click.
				popup.dismiss();
				btnBg.setVisibility(View.GONE);
				break;
			case R.id.btnConfim:
				// The wheel choice is taken from tvShow's text, not read from the wheel directly.
				if (selectType.equals("hwtype")) {
					tvHuowuType.setText(tvShow.getText());
				}else if (selectType.equals("num")) {
					tvXiala.setText(tvShow.getText());
				}else if(selectType.equals("size")){
					if(TextUtils.isEmpty(ed_length.getText().toString())
						||TextUtils.isEmpty(ed_with.getText().toString())
						||TextUtils.isEmpty(ed_height.getText().toString())
					){
						Toast.makeText(AddGoodsInfo.this, "信息输入不完整", Toast.LENGTH_SHORT).show();
						break;
					}else{
					// conf starts true, so the first complete size confirmation in this activity
					// only shows the reminder and leaves the popup open. After that, every
					// confirmation applies the size directly.
					if(conf){
						Show("请仔细核对一遍信息，再确认!");
						conf = false;
						break;
					}else{
						// The numbers are parsed back to text, so "2", "3", "1.5" shows as
						// "2.0*3.0*1.5". goodsBeyond below keeps the raw text, giving "长:2宽:3高:1.5".
						// A non-numeric entry such as "." counts as incomplete.
						try {
						tvSize.setText(
						Double.parseDouble(ed_length.getText().toString())+"*"
						+Double.parseDouble(ed_with.getText().toString())+"*"
						+Double.parseDouble(ed_height.getText().toString())	
								);
						} catch (NumberFormatException e) {
							Toast.makeText(AddGoodsInfo.this, "信息输入不完整", Toast.LENGTH_SHORT).show();
							break;
						}
						goodsBeyond ="长:"+ed_length.getText().toString()+"宽:"+ed_with.getText().toString()
								+"高:"+ed_height.getText().toString();
						}
					}
				}
				// Reached after the type or unit is copied or a size is applied; the break
				// statements above skip it and leave the popup open.
				btnBg.setVisibility(View.GONE);
				popup.dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The index of the wheel's current item selects from the typeString array given to this
		// popup.
		tvShow.setText(typeString[wheel.getCurrentItem()]);
	}
	/**
	 * Read and cleared only in the size branch of btnConfim.
	 */
	private boolean conf=true;
}
