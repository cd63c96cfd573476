/*
 * Turns a list of WMProduct items into list rows inflated from a given layout resource. Recycled
 * rows are reused through a Trust_Holder kept in each view's tag. Each row shows the product's
 * name, minimum investment, term and yield. When the product's add time is later than a previous
 * time held by TrustApplication, the name also gets a leading marker drawable. The item count and
 * item lookup both accept a null list.
 */
package com.torralor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torralor.receiver.TrustApplication;
import com.torralor.trust.R;
import com.torralor.trust.bean.WMProduct;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 信托ListView的Adapter
 */
public class Trust_ListViewAdapter extends BaseAdapter {

	private LayoutInflater myInflater = null;

	List<WMProduct> listitem = null;
	Activity myContext = null;
	/**
	 * Layout inflated for each new row. It must contain the ProductName, StartMoney, DeadLine and
	 * Profit views, or the matching holder fields stay null and binding fails.
	 */
	private int mResource;
	
	public Trust_ListViewAdapter(Activity context,List<WMProduct> item,int resource) {
		super();
		listitem = item;
		myContext = context;
		mResource = resource;
		myInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WMProduct wMProduct = getItem(position);
		Trust_Holder holder;
		if (convertView == null) {
			convertView = myInflater.inflate(mResource, null);
			holder = new Trust_Holder();
			holder.productname = (TextView) convertView
					.findViewById(R.id.ProductName);
			holder.startmoney = (TextView) convertView
					.findViewById(R.id.StartMoney);
			holder.deadline = (TextView) convertView
					.findViewById(R.id.DeadLine);
			holder.profit = (TextView) convertView
					.findViewById(R.id.Profit);
			// The tag keeps the holder so the reuse branch can skip findViewById. Any convertView
			// passed back must therefore have been made by this adapter, or the cast in the else
			// branch fails.
			convertView.setTag(holder);
		} else {
			holder = (Trust_Holder) convertView.getTag();
		}

		// 绑定数据
		if (wMProduct != null) {
			holder.productname.setText(wMProduct.getProductName());
			// Each value is wrapped in a label and a unit, for example a profit of 8.5 shows as
			// the profit label followed by "8.5%".
			holder.startmoney.setText("投资门槛:"+wMProduct.getStartMoney() + "万元");
			holder.deadline.setText("期限:"+wMProduct.getDeadLine() + "个月");
			holder.profit.setText("收益:"+wMProduct.getProfit() + "%");
			
			// 复用的View可能还带着上一项的新产品标记
			holder.productname.setCompoundDrawables(null, null, null, null);
			
			// Both this time and the product's add time are read with the same pattern. A null or
			// malformed string on either side ends up in the empty catch, so the row keeps the
			// cleared drawable and shows no marker.
			String prevTime=TrustApplication.getInstance().getPrevNewerTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			Date prevDateTime;
			try {
				prevDateTime = sdf.parse(prevTime);
				
				// 上次查看之后新增的产品显示新标记
				Date addDateTime = sdf.parse(wMProduct.getAddTime());
				// The test is strictly later: a product added at exactly the previous time gets no
				// marker.
				if(addDateTime.after(prevDateTime))
				{
					Drawable drawable = myContext.getResources().getDrawable(R.drawable.umeng_xp_new_tip);
					// setCompoundDrawables draws only within the bounds set here, so without them
					// the marker would not appear; the bounds use the drawable's minimum size.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder.productname.setCompoundDrawables(drawable, null, null, null);
				}
			} catch (Exception e) {
			}
			
		}

		return convertView;
	}

	@Override
	public WMProduct getItem(int position) {

		// The position must lie within 0..size-1, because List.get throws for any index outside
		// that range.
		return (listitem == null ? null : listitem.get(position));
	}

	@Override
	public long getItemId(int position) {

		// The id is simply the position, so the same product gets a different id if the list order
		// changes.
		return position;
	}

	@Override
	public int getCount() {
		return (listitem == null ? 0 : listitem.size());
	}

}
