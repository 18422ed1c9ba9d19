package com.calmetix.market.widget.wheel;

/**
 * The Interface OnWheelChangedListener.
 */
public interface OnWheelChangedListener {
	
	/**
	 * Called when current wheel value changes
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old wheel value
	 * @param newValue the new wheel value
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
