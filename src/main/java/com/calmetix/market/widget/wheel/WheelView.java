/*
 * Draws the adapter's items as text rows, each twice the text size in height, centred on
 * currentItem, and shifted by scrollOffset during a drag. Moving the finger adds to scrollOffset.
 * Once the offset rounds to whole rows, currentItem steps and the offset is reduced by those rows,
 * so it stays within half a row either way. Listeners hear every change made through
 * setCurrentItem, whether it comes from a drag or a direct call. On release the offset goes back
 * to zero, leaving the current item between the lines.
 */
package com.calmetix.market.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: shows the adapter's items around the current one, which is drawn
 * between two lines in the middle; dragging moves through the items.
 */
public class WheelView extends View {

	/**
	 * Rows that fit in the measured height. Drawing adds one more row on each side for rows that
	 * are only partly visible.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** Text size in pixels */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem = 0;
	/**
	 * Listeners are called in the order they were registered.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private float lastY;
	/**
	 * Pixel shift of all rows from their resting places; a positive value moves them down.
	 */
	private float scrollOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 15 dp converted to pixels.
		TEXT_SIZE = (int) (15 * context.getResources().getDisplayMetrics().density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.GRAY);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// keep the current item inside the new range
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		// The width depends on the adapter's longest label, so the view is measured again.
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// The range comes from the adapter, so setAdapter must be called first.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		// Listeners are not called when the index stays the same, including when clamping keeps it
		// unchanged.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// Row height is twice the text size, so 15 dp text gives 30 dp rows.
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(TEXT_SIZE);
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// The widest label plus two digit-widths of margin.
		int width = (int) (textPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		textPaint.setTextSize(TEXT_SIZE);
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// drawText takes the baseline, so this shift puts the text's vertical centre on y.
		float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
		// Three rows above and below: the two visible rows plus one that slides in during a drag.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset;
			// Goes from 0 at the centre to 1 at half rows away, so alpha falls from 255 to about
			// 76.
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * half));
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			textPaint.setAlpha((int) (255 * (1 - distance * 0.7f)));
			canvas.drawText(adapter.getItem(index), centerX, y + textOffset, textPaint);
		}
		// The two lines bound the middle row.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += event.getY() - lastY;
				lastY = event.getY();
				int itemHeight = getItemHeight();
				// dragging down brings the previous items to the middle
				int old = currentItem;
				// Steps by the offset rounded to rows. For example, with itemHeight 40 and offset
				// 25, round(0.625) = 1, so the wheel moves back one item.
				setCurrentItem(currentItem - Math.round(scrollOffset / itemHeight));
				// Subtracts only the rows actually stepped, which can be fewer at the ends. In the
				// example above the offset becomes 25 - 40 = -15.
				scrollOffset -= (old - currentItem) * itemHeight;
				// At the first or last item no step happens, so this keeps the offset within half
				// a row.
				scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// There is no settling animation; the rows jump straight back.
				scrollOffset = 0;
				invalidate();
				break;
		}
		return true;
	}
}
