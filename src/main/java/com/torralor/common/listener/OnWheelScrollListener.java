package com.torralor.common.listener;

import com.torralor.common.custom.WheelView;

/**
 * Wheel scrolled listener interface.
 * 滚轮滑动监听列表，分为开始滚动和结束滚动.
 */
public interface OnWheelScrollListener {
	/**
	 * 滚轮开始滚动回调接口
	 * @param wheel
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚轮滚动结束回调接口
	 * @param wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
