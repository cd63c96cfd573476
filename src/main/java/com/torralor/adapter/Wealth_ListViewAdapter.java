/*
 * Turns a list of CFJJProduct items into rows of a title line and a description, reusing recycled
 * rows through a Wealth_Holder kept in the view tag. The title line puts the media name in
 * brackets before the title: media "A" with title "B" shows "[A]B". A null list gives zero rows,
 * and a null item leaves the reused row's old text in place.
 */
package com.torralor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torralor.trust.R;
import com.torralor.trust.bean.CFJJProduct;

import java.util.List;

/**
 * 财富ListView的Adapter
 */
public class Wealth_ListViewAdapter extends BaseAdapter {

	private LayoutInflater myInflater = null;

	List<CFJJProduct> listitem = null;
	Activity myContext = null;
	private int mResource;

	public Wealth_ListViewAdapter(Activity context, List<CFJJProduct> item,
			int resource) {
		super();
		listitem = item;
		myContext = context;
		mResource = resource;
		myInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CFJJProduct cFJJProduct = getItem(position);
		Wealth_Holder holder;
		if (convertView == null) {
			// Only the Title and Description views are looked up, so the layout resource must
			// provide both ids.
			convertView = myInflater.inflate(mResource, null);
			holder = new Wealth_Holder();
			holder.title = (TextView) convertView.findViewById(R.id.Title);
			holder.description = (TextView) convertView
					.findViewById(R.id.Description);
			convertView.setTag(holder);
		} else {
			// Reuse assumes the recycled view was inflated by this adapter and tagged with a
			// Wealth_Holder.
			holder = (Wealth_Holder) convertView.getTag();
		}

		// 绑定数据
		if (cFJJProduct != null) {
			holder.title.setText("[" + cFJJProduct.getMediaName() + "]"
					+ cFJJProduct.getTitle());
			holder.description.setText(cFJJProduct.getDescription());
		}

		return convertView;
	}

	@Override
	public CFJJProduct getItem(int position) {

		// Any position outside 0..size-1 makes List.get throw.
		return (listitem == null ? null : listitem.get(position));
	}

	@Override
	public long getItemId(int position) {

		// Ids follow positions, not items.
		return position;
	}

	@Override
	public int getCount() {
		return (listitem == null ? 0 : listitem.size());
	}

}
