package com.torralor.adapter;

import android.widget.TextView;

/**
 * Wealth_ListViewAdapter对应的Holder类
 */
public class Wealth_Holder extends BaseHolder{
	/** 标题 */
	public TextView title;
	/** 描述 */
	public TextView description;
	/**媒体名称*/
	public TextView MediaName;
}
