/*
 * Caches the TextViews of one trust product row, so that a recycled row can be filled again
 * without looking its views up a second time.
 */
package com.torralor.adapter;

import android.widget.TextView;

/**
 * Trust_ListViewAdapter对应的Holder类
 */
public class Trust_Holder extends BaseHolder{
	/** 产品名称 */
	public TextView productname;
	/** 投资门槛 */
	public TextView startmoney;
	/**上次的最新时间*/
	public TextView producttime;
	/** 期限 */
	public TextView deadline;
	/** 收益 */
	public TextView profit;
	/** 尽职调查情况 */
	public TextView productcondition;
	public TextView productprofit;
}
