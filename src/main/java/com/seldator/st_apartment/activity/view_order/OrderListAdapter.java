/*
 * Binds a list of OrderDetail rows to the item_order_detail layout for a ListView, showing each
 * order's type icon, title, formatted time, state label and address. The list passed in is kept by
 * reference, so the owner can change it and call notifyDataSetChanged to redraw.
 */
package com.seldator.st_apartment.activity.view_order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.global.Constant;
import com.seldator.st_apartment.model.OrderDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<OrderDetail> mData = null;
	private  LayoutInflater mInflater;
	private static String TAG = "OrderListAdapter";
	/**
	 * Passed with each order's state and substate to Constant.getStateString, so the same order
	 * can read differently per view type.
	 */
	private int mType;
	
	public OrderListAdapter(Context context, List<OrderDetail> data, int type) {
		mContext = context;
		mData = data;
		mType = type;
		mInflater = (LayoutInflater)context.getSystemService(
	                    Context.LAYOUT_INFLATER_SERVICE);		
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
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every field below is overwritten, so no earlier order
        // shows through.
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.item_order_detail,
        			parent, false); 
        }  
		final OrderDetail obj = mData.get(position);
		ImageView orderImage = AbViewHolder.get(convertView, R.id.itemsIcon);
		orderImage.setImageResource(Constant.getResourceByType(obj.getOrder_type()));
        
		TextView orderTitle = AbViewHolder.get(convertView, R.id.text_title);
		TextView orderTime = AbViewHolder.get(convertView, R.id.text_time);
		TextView orderState = AbViewHolder.get(convertView, R.id.text_status);
		TextView orderAddress = AbViewHolder.get(convertView, R.id.text_address);
		
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
		// The timestamp is read as seconds and scaled to milliseconds, so 60 becomes 60000 ms, one
		// minute past the epoch, shown in the device's time zone.
		String date = formatter.format(new Date(obj.getOrder_timestamp()*1000));
		
		orderTitle.setText(obj.getOrder_title());
		orderTime.setText("时间：" + date);
		orderState.setText(Constant.getStateString(obj.getOrder_state(), obj.getOrder_substate(), mType));
		orderAddress.setText("地址：" + obj.getOrder_address());
		
		return convertView;
	}

}
