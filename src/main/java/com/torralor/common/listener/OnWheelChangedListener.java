package com.torralor.common.listener;

import com.torralor.common.custom.WheelView;

/**
 * Wheel changed listener
 * <p>当滚动条改变时，oldValue将被替换成新的newValue
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
