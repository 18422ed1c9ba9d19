/*
 * A search bar that inflates a layout holding a back icon, a text input and an optional right-hand
 * text button. The button text comes either from a constructor argument or from the operateText
 * XML attribute. When that text is empty, the button is hidden. Clicks on the back icon and the
 * button are forwarded to an OnBtnKeyDownListener. The listener is checked at click time, so it
 * can be set at any point after construction.
 */
package com.calmetix.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmetix.market.R;

/**
 * 搜索条
 */
public class SearchBarView extends LinearLayout {

	private ImageView search_bar_iv_back; //返回
	private EditText search_bar_et_input; //输入内容
	private TextView search_bar_tv_operate; //按钮操作

	private Context mContext;
	private String mRightBtnTxt;
	private OnBtnKeyDownListener mListener;
	
	/**
	 * Stores the button text only; the child views are created once initView is called.
	 */
	public SearchBarView(Context context, String rightBtnTxt) {
		super(context);
		this.mContext = context;
		this.mRightBtnTxt = rightBtnTxt;
	}

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// operateText is read before initView because initView decides from mRightBtnTxt whether
		// the button is shown.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.search_view);
		this.mRightBtnTxt = typedArray.getString(R.styleable.search_view_operateText);
		typedArray.recycle();
		this.initView();
	}
	
	private SearchBarView(Context context) {
		super(context);
		this.mContext = context;
		this.initView();
	}

	public void initView() {
		// Inflates into this layout as parent, so the views become children of the bar and
		// findViewById below can reach them.
		LayoutInflater.from(this.mContext).inflate(R.layout.view_search, this);
		this.search_bar_iv_back = (ImageView)this.findViewById(R.id.search_bar_iv_back); 
		this.search_bar_et_input = (EditText)this.findViewById(R.id.search_bar_et_input);
		this.search_bar_tv_operate = (TextView)this.findViewById(R.id.search_bar_tv_operate);
		
		//返回上一页
		this.search_bar_iv_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clicks before setOnBtnKeyDownListener are ignored rather than failing.
				if(mListener != null) {
					mListener.backBtn();
				}
			}
		});
		
		// A null or empty text hides the button with GONE, so it takes no space and has no click
		// handler.
		if(!TextUtils.isEmpty(this.mRightBtnTxt)) {
			this.search_bar_tv_operate.setText( this.mRightBtnTxt);
			this.search_bar_tv_operate.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(mListener != null) {
						mListener.operateBtn();
					}
				}
			});
		} else {
			this.search_bar_tv_operate.setVisibility(View.GONE);
		}
		
	}

	
	/**获取搜索内容*/
	public String getSearchContent() {
		// Returns the field's current text, "" when nothing has been typed.
		return this.search_bar_et_input.getText().toString();
	}
	
	/**设置搜索条文字*/
	public void setSearchContent(String content) {
		this.search_bar_et_input.setText(content);
	}
	
	/**
	 * 按钮操作监听
	 */
	public interface OnBtnKeyDownListener {	
		void backBtn();
		void operateBtn();
	}
	
	public void setOnBtnKeyDownListener(OnBtnKeyDownListener listener) {
		this.mListener = listener;
	}
}
