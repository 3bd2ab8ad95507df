package com.seldator.st_apartment.activity.view_user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.model.Address;

import java.util.List;

/**
 * Adapter for the address rows. It keeps the caller's list, not a copy.
 */
public class AddressListAdapter extends BaseAdapter {
	private List<Address> mData = null;
	private LayoutInflater mInflater;

	public AddressListAdapter(Context context, List<Address> data) {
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
			convertView = mInflater.inflate(R.layout.item_address_list, parent, false);
		}
		TextView text = AbViewHolder.get(convertView, R.id.text);
		text.setText(mData.get(position).getAddress());
		return convertView;
	}
}
