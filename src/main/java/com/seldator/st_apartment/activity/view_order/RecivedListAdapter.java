/*
 * Adapts a list of ReciveDetail replies to rows showing the helper's name, picture, place, price
 * and time. It keeps the caller's list itself, not a copy, so changes to that list show up when
 * the view is refreshed. Each getView call either reuses a row or inflates one, then fills it from
 * the item at that position.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.model.ReciveDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class RecivedListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<ReciveDetail> mData;

    public RecivedListAdapter(Context context, List<ReciveDetail> mData) {
        super();
        this.mContext = context;
        this.mData = mData;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the row id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. Every field is rewritten below; without a URL the image goes back to
        // the default picture.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recived_detail,
                    parent, false);
        }
        ReciveDetail obj = mData.get(position);
        TextView username, price, address, time;
        username = AbViewHolder.get(convertView, R.id.text_username);
        price = AbViewHolder.get(convertView, R.id.text_price);
        address = AbViewHolder.get(convertView, R.id.text_address);
        time = AbViewHolder.get(convertView, R.id.text_time);
        if (obj.getImg_url() != null && obj.getImg_url().length() > 0){
            ImageLoader.getInstance().displayImage(obj.getImg_url().trim(), (ImageView) convertView.findViewById(R.id.profile_image));
        } else {
            ImageLoader.getInstance().cancelDisplayTask((ImageView) convertView.findViewById(R.id.profile_image));
            ((ImageView) convertView.findViewById(R.id.profile_image)).setImageResource(R.drawable.head);
        }
        username.setText(obj.getUsername());
        // For 我上门服务 the row shows the type text itself; any other type shows the address with a
        // "你过来：" prefix.
        if(obj.getGo_type().trim().equals("我上门服务")){
            address.setText(obj.getGo_type());
        }else
        address.setText("你过来："+obj.getGo_address());
        // A price of 0 or less is shown as "免费"; a higher one gets a "￥" prefix.
        if (obj.getGo_money() > 0) {
            price.setText("￥" + obj.getGo_money());
        } else {
            price.setText("免费");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // go_time is in seconds and is cast to long before multiplying by 1000.
        String d = format.format(new Date((long)(obj.getGo_time()) * 1000));
        time.setText("帮助时间: " + d);
        return convertView;
    }
}
