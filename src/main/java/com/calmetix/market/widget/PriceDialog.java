/*
 * A bottom-anchored price-entry dialog with its own numeric keypad. It takes a price and an
 * original price in two fields and hands both back as ints to a PriceListener. Digit,
 * decimal-point and backspace keys edit whichever field has focus, through setValue and delValue.
 * The system soft keyboard is suppressed, so the keypad is the only input route. The view fields
 * are only assigned in onCreate, which runs on the first show. Calling setValue or delValue before
 * that leaves them null.
 */
package com.calmetix.market.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetix.market.R;
import com.calmetix.market.utils.LogUtils;

import java.lang.reflect.Method;

/**价格信息
 */
public class PriceDialog extends Dialog implements android.view.View.OnClickListener{

	private static final String TAG = "PriceDialog";
	
	private EditText view_price_et_price; //价格
	private EditText view_price_et_original_price; //原价
	
	private TextView view_price_tv_dian; //点
	private TextView view_price_tv_ok; //确定
	
	private RelativeLayout view_price_rl_back; //退格
	private RelativeLayout view_price_rl_hide; //隐藏键盘
	
	private PriceListener mPriceListener; 
	
	/**
	 * Array index i is the key for digit i, so initView can tag each key with its index as the
	 * text it types.
	 */
	private int[] keyboardNum = new int[] { R.id.view_price_tv_0,
			R.id.view_price_tv_1, R.id.view_price_tv_2, R.id.view_price_tv_3,
			R.id.view_price_tv_4, R.id.view_price_tv_5, R.id.view_price_tv_6,
			R.id.view_price_tv_7, R.id.view_price_tv_8, R.id.view_price_tv_9};
	
	/**
	 * Only stores the listener; no views exist until onCreate runs.
	 */
	public PriceDialog(Context context, PriceListener priceListener) {
		super(context, R.style.Theme_sheet_dialog);
		this.mPriceListener = priceListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_price);
		setCanceledOnTouchOutside(true);
        // initView must run before setEvent, because setEvent registers clicks on the fields that
        // initView looks up.
        this.initView();
        setEvent();
	}
	
	private void initView() {
		this.view_price_et_price = (EditText)findViewById(R.id.view_price_et_price);
		this.view_price_et_original_price = (EditText)findViewById(R.id.view_price_et_original_price);
		this.view_price_tv_dian = (TextView)findViewById(R.id.view_price_tv_dian);
		this.view_price_tv_ok = (TextView)findViewById(R.id.view_price_tv_ok);
		this.view_price_rl_back = (RelativeLayout)findViewById(R.id.view_price_rl_back);	
		this.view_price_rl_hide = (RelativeLayout)findViewById(R.id.view_price_rl_hide);
		for (int i = 0; i < keyboardNum.length; i++) {
			final TextView tv = (TextView) this.findViewById(keyboardNum[i]);
			// The tag is the digit as a string, e.g. key 7 is tagged "7", and onClick passes it
			// straight to setValue.
			tv.setTag(i+"");
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setValue((String) v.getTag());
				}
			});
		}
		// On API 10 and below, TYPE_NULL stops the fields from opening a keyboard. On later
		// versions, setShowSoftInputOnFocus(false) is called by reflection, and any failure is
		// only printed, leaving the fields' default focus behaviour.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			this.view_price_et_price.setInputType(InputType.TYPE_NULL);
			this.view_price_et_original_price.setInputType(InputType.TYPE_NULL);
		} else {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// 通过反射关闭获取焦点时弹出系统软键盘
			Class<EditText> cls = EditText.class;
			Method setSoftInputShownOnFocus;
			try {
				// getMethod finds only public methods and throws NoSuchMethodException when the
				// method is absent, which the catch below absorbs.
				setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(this.view_price_et_price, false);
				setSoftInputShownOnFocus.invoke(view_price_et_original_price, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setEvent() { 
		this.view_price_tv_dian.setOnClickListener(this);
		this.view_price_tv_ok.setOnClickListener(this);
		this.view_price_rl_back.setOnClickListener(this);
		this.view_price_rl_hide.setOnClickListener(this);
	}
	
	@Override
	public void show() {
		// Gravity and WRAP_CONTENT height are applied before super.show, so the dialog is placed
		// at the screen bottom and sized to the keypad layout.
		this.getWindow().setGravity(Gravity.BOTTOM);
		Window w = this.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.onWindowAttributesChanged(lp);
		super.show();
	}
	
	
	/**设置String*/
	public void setValue(String val) {
		// Only the focused field receives the text; if neither has focus, the key press is
		// dropped. The caret is then moved to the end so the next key appends, e.g. "12" then "3"
		// gives "123".
		if(this.view_price_et_price.isFocused()) {
			LogUtils.i(TAG, "view_price_et_price isFocusable:true");
			this.view_price_et_price.append(val);
			this.view_price_et_price.setSelection(this.view_price_et_price.getText().length());
		} else if(this.view_price_et_original_price.isFocused()) {
			LogUtils.i(TAG, "view_price_et_original_price isFocusable:true");
			this.view_price_et_original_price.append(val);
			this.view_price_et_original_price.setSelection(this.view_price_et_original_price.getText().length());
		}
	}
	
	/**退格*/
	public void delValue() {
		// The length check keeps substring from being called with an end of -1 on an empty field.
		// Otherwise the last character is removed, e.g. "12.5" becomes "12.".
		if(this.view_price_et_price.isFocused() && this.view_price_et_price.getText().length() > 0) {
			String val = this.view_price_et_price.getText().toString().substring(0, this.view_price_et_price.getText().length()-1);
			this.view_price_et_price.setText(val);
			this.view_price_et_price.setSelection(this.view_price_et_price.getText().length());
		} else if(this.view_price_et_original_price.isFocused() && this.view_price_et_original_price.getText().length() > 0) {
			String val = this.view_price_et_original_price.getText().toString().substring(0, this.view_price_et_original_price.getText().length()-1);
			this.view_price_et_original_price.setText(val);
			this.view_price_et_original_price.setSelection(this.view_price_et_original_price.getText().length());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_price_tv_dian:
			this.setValue(".");
			break;

		case R.id.view_price_rl_hide:
			this.dismiss();
			break;
			
		case R.id.view_price_rl_back:
			this.delValue();
			break;
			
		case R.id.view_price_tv_ok:
			// An empty field is reported as 0, so with only the price filled as "80" the listener
			// receives (80, 0).
			int price = 0;
			int originalPrice = 0;
			if(!TextUtils.isEmpty(this.view_price_et_price.getText().toString())) {
				price = Integer.parseInt(this.view_price_et_price.getText().toString());
			}
			
			if(!TextUtils.isEmpty(this.view_price_et_original_price.getText().toString())) {
				originalPrice = Integer.parseInt(this.view_price_et_original_price.getText().toString());
			}
			// The listener is called before dismiss, while the dialog and its fields still exist.
			this.mPriceListener.price(price, originalPrice);
			this.dismiss();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Receives both values when OK is pressed.
	 */
	public interface PriceListener {
		public void price(int price, int originalPrice);
	}
}
