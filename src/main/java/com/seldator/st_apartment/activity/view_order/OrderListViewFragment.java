/*
 * Shows one tab of orders as a pull-to-refresh list, fixed to a state and view type taken from its
 * arguments. Pulling down clears the list and asks MainActivity.queryOrderDetailDataNET for rows
 * from offset zero; pulling up asks again from the current offset. Both pass this fragment as the
 * listener, and its onSuccess or onFailure ends the matching spinner. Tapping a row posts its
 * dd_id, parses the reply into an OrderDetail and opens OrderDetailViewActivity through the
 * activity's startSubActivity.
 */
package com.seldator.st_apartment.activity.view_order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.activity.MainActivity;
import com.seldator.st_apartment.global.Constant;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.global.OnRequestLinstener;
import com.seldator.st_apartment.model.OrderDetail;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class OrderListViewFragment  extends Fragment  implements 
    AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, OnRequestLinstener {
	public static String EXTRA = "bundle"; 
	public static String EXTRA_STATE = "extra_state"; 
	public static String EXTRA_TYPE = "extra_type"; 
	public static String EXTRA_ORDER_ID = "extra_orderid";
	
	private MainActivity mActivity = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private TextView mEmptyView = null;
	private ListView mListView = null;
	/**
	 * Shared by reference with the adapter; every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<OrderDetail> mList = null;
	private ArrayList<OrderDetail> mNewList = null;

	private OrderListAdapter mListViewAdapter = null;

	/**
	 * Number of rows already shown, sent as the offset of the next load.
	 */
	private int mOffset = 0;
	private int mRefreshType = 0;//0-下拉刷新  1-上拉加载更多
	private int STATE;//state = 1  2  3  4  5 
	private int ORDER_VIEW_TYPE;

	/** For the system, which restores the page with the arguments it had. */
	public OrderListViewFragment() {
	}

	/**
	 * The state and view type stay fixed for the life of this page; the arguments keep them when
	 * the system restores it.
	 */
	public OrderListViewFragment(int state, int type) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_STATE, state);
		args.putInt(EXTRA_TYPE, type);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast ties this page to MainActivity, whose query and sub-activity methods it calls.
		mActivity = (MainActivity) getActivity();
		STATE = getArguments().getInt(EXTRA_STATE);
		ORDER_VIEW_TYPE = getArguments().getInt(EXTRA_TYPE);
		View view = inflater.inflate(R.layout.pull_to_refresh_list, null);
		mEmptyView = (TextView)view.findViewById(R.id.text_error);
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
		mListView = (ListView) view.findViewById(R.id.mListView);

        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.getHeaderView()
                .setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.rotate_loading_github));
        mAbPullToRefreshView.getFooterView()
                .setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.rotate_loading_github));

		mList = new ArrayList<OrderDetail>();
		mNewList = new ArrayList<OrderDetail>();

		mListViewAdapter = new OrderListAdapter(mActivity, mList, ORDER_VIEW_TYPE);

		// Rows map one to one onto mList, so the clicked position picks the order whose detail is
		// fetched.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
            	// 进入订单详情
        		requestOrderDetail(mList.get(position).getDd_id());
            }   
        }); 
        mListView.setAdapter(mListViewAdapter);
		return view;
	}
	
	private void requestOrderDetail(String dd_id){
		// The dialog opened here is closed in onFinish below.
		Constant.showProgressDialog(mActivity);
		KJHttp kjhttp = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("dd_id", dd_id);
		LogUtils.d("HttpConstants.ORDER_DETAIL  " + dd_id);
		kjhttp.post(HttpConstants.ORDER_DETAIL, params, new HttpCallBack() {
	    @Override 
	  	  public void onSuccess(String result) { 
	    	LogUtils.d("POST USERINFO Success：" + result); 
	    	super.onSuccess(result);
	    	// Any parse or launch error is only logged, so the tap has no visible result beyond
	    	// the dialog.
	    	try {
	    		// A bare reply of 1 or 0 is a failure code and only shows a toast; anything else
	    		// must be an OrderDetail JSON object.
	    		if(result.trim().equals("1")){
	    			AbToastUtil.showToast(mActivity, "获取信息失败");
	  	        } else if(result.trim().equals("0")) {
	  	        	AbToastUtil.showToast(mActivity, "ERROR");
	  	  	    } else {
	  	  	    	OrderDetail data = new Gson().fromJson(result, OrderDetail.class);
					//跳转到详情界面 
					Intent intent = new Intent(mActivity, OrderDetailViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt(EXTRA_STATE, STATE);
					bundle.putInt(EXTRA_TYPE, ORDER_VIEW_TYPE);
					bundle.putString(EXTRA_ORDER_ID, "");
					bundle.putSerializable("SEY_KEY", data);
					intent.putExtra(EXTRA, bundle);
					// The first argument picks between 32 and 64 by whether the view type is 0;
					// the tabs in OrderViewFragment, built with type 10, pass 64.
					mActivity.startSubActivity(ORDER_VIEW_TYPE == 0 ? 32 : 64, intent);
	  	  	    }
            } catch (Exception e) {
            	e.printStackTrace();
            }					
	    } 
	    @Override 
	    public void onFailure(Throwable t, int errorNo, String strMsg) {
	        super.onFailure(t, errorNo, strMsg);
	        LogUtils.d("失败：" + strMsg); 
	        AbToastUtil.showToast(mActivity, "网络不给力，加载失败");
	    }
	    
	    @Override
	    public void onFinish() {
	        Constant.removeDialog(mActivity);
	    }
	  });
	}
	
	public void refreshView(){
		mAbPullToRefreshView.headerRefreshing();
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Marks the pending load as a footer load so the reply finishes the footer spinner;
		// mOffset skips rows already shown.
		mRefreshType = 1;
		mActivity.queryOrderDetailDataNET(0, STATE, ORDER_VIEW_TYPE, mOffset, this);	
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Offset and list are reset before the query so the reply starts a fresh list instead of
		// appending to stale rows.
		mOffset = 0;
		mRefreshType = 0;
		mList.clear();
		mListViewAdapter.notifyDataSetChanged();
		mActivity.queryOrderDetailDataNET(0, STATE, ORDER_VIEW_TYPE, mOffset,this);	
	}

	@Override
	public void onSuccess(List<?> list) {
		mNewList.clear();
		if(list != null && list.size() > 0){
			for(Object object : list){
				mNewList.add((OrderDetail)object);
			}
			
			if(mNewList != null && mNewList.size() > 0) {
				mList.addAll(mNewList);
				mListViewAdapter.notifyDataSetChanged();	
				mNewList.clear();
			} 
		} 
		// The empty text shows only when nothing is loaded at all, not when a footer load brings
		// no new rows.
		mEmptyView.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
		// The next offset equals the rows shown: after replies of 10 and then 4 rows it is 14.
		mOffset = mList.size();
		LogUtils.d("mList.size: " + mList.size());
		if(mRefreshType == 0) {
			mAbPullToRefreshView.onHeaderRefreshFinish();
		} else{
			mAbPullToRefreshView.onFooterLoadFinish();
		}
		// Reset to header mode so a later reply without a footer pull is treated as a refresh.
		mRefreshType = 0;
	}

	@Override
	public void onFailure() {
		// A failed load leaves the list and offset untouched and only stops the spinner that
		// started it.
		if(mRefreshType == 0) {
			mAbPullToRefreshView.onHeaderRefreshFinish();
		} else{
			mAbPullToRefreshView.onFooterLoadFinish();
		}
		mRefreshType = 0;
	}
}
