/*
 * Draws a crop overlay: a square window, inset BORDERDISTANCE from the left and right edges and
 * centred vertically, outlined in white with the area outside it darkened. The square's side is
 * derived from the view width, so the overlay follows whatever size the view is laid out at.
 */
package com.calmetix.market.widget.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪框：中间留出正方形区域，四周半透明遮罩
 */
public class ClipView extends View {
	/**
	 * Horizontal inset in pixels of the square from each side edge.
	 */
	public static final int BORDERDISTANCE = 50;  //边框的距离
	private Paint mPaint = new Paint();   //画笔

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth(); //获取宽度
		int height = this.getHeight();
		// Side of the square. Example: width 600, height 800 gives 500, so the square spans x
		// 50–550 and y 150–650.
		int borderlength = width - BORDERDISTANCE * 2;

		// Semi-transparent black (alpha 0xAA) fills the top, bottom, left and right bands around
		// the square, e.g. top 0–150 and bottom 650–800 in the example above.
		this.mPaint.setColor(0xAA000000);
		//上侧
		canvas.drawRect(0, 0, width, (height - borderlength) / 2, this.mPaint);
		//下侧
		canvas.drawRect(0, (height + borderlength) / 2, width, height, this.mPaint);
		//左侧
		canvas.drawRect(0, (height - borderlength) / 2, BORDERDISTANCE, (height + borderlength) / 2, this.mPaint);
		//右侧
		canvas.drawRect(borderlength +BORDERDISTANCE, (height - borderlength) / 2, width, (height + borderlength) / 2, this.mPaint);
		
		// An opaque white 2-pixel line is drawn along each edge of the square.
		this.mPaint.setColor(0xFFFFFFFF);
		this.mPaint.setStrokeWidth(2);
		canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2, width - BORDERDISTANCE, (height - borderlength) / 2, this.mPaint);
		canvas.drawLine(BORDERDISTANCE, (height + borderlength) / 2, width - BORDERDISTANCE, (height + borderlength) / 2, this.mPaint);
        canvas.drawLine(BORDERDISTANCE, (height - borderlength) / 2, BORDERDISTANCE, (height + borderlength) / 2, this.mPaint);
        canvas.drawLine(width - BORDERDISTANCE, (height - borderlength) / 2, width - BORDERDISTANCE, (height + borderlength) / 2, this.mPaint);
	}
}
