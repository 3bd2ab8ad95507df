package com.seldator.st_apartment.activity.view_user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.model.Supply;

import java.util.List;

/**
 * Adapter for the supply rows. It keeps the caller's list, not a copy.
 */
public class SupplyListAdapter extends BaseAdapter {
	private List<Supply> mData = null;
	private LayoutInflater mInflater;

	public SupplyListAdapter(Context context, List<Supply> data) {
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_supply_list, parent, false);
		}
		TextView text = AbViewHolder.get(convertView, R.id.text);
		text.setText(mData.get(position).getName());
		return convertView;
	}
}
