/*
 * Shows the users linked to one order, whose id arrives as the "Order_id" intent extra. onCreate
 * builds the title bar and a list with pull refresh and load more both turned off, then posts the
 * order id once to the server. The callback refills the list that the adapter reads and then
 * refreshes the adapter. Tapping a row opens the user detail screen for a result, and an OK result
 * from there is passed straight back to this screen's caller before it closes. A network failure,
 * or any reply that does not yield the list, closes the screen.
 */
package com.seldator.st_apartment.activity.view_order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.util.LogUtils;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.global.Constant;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.global.MyApplication;
import com.seldator.st_apartment.model.ReciveDetail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 接单用户
 */
public class RecivedListViewActivity extends AbActivity {
	private AbTitleBar  mAbTitleBar = null;
	private AbPullToRefreshView mAbPullToRefreshView = null;
	private TextView mEmptyView = null;
	private ListView mListView = null;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
	 * the same reference, then notified.
	 */
	private List<ReciveDetail> mList = null;
	private RecivedListAdapter mAdapter = null;
	private MyApplication application;	
	/**
	 * Order id from the launching intent, null if the extra is absent. It is sent as dd_id in the
	 * list request and passed on as ddid to the detail screen.
	 */
	private String mDd_id ;
	private void initTitleBar() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.user_help);
		mAbTitleBar.setPadding(20, 0, 20, 0);
		mAbTitleBar.setTitleBarBackground(R.drawable.banner);
		mAbTitleBar.setLogo(R.drawable.arrow_left);// 设置一个向左的箭头
		mAbTitleBar.setTitleTextColorRes(Color.BLACK);
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.clearRightView();
		
		mAbTitleBar.getLogoView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left arrow logo acts as the back button.
				RecivedListViewActivity.this.finish();
			}	
		});
		
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.pull_to_refresh_list);
		//获取TitleBar
		initTitleBar();
		mDd_id = this.getIntent().getStringExtra("Order_id");
		//自定义listview的EmptyView
		mEmptyView = (TextView) findViewById(R.id.text_error);
		
		//获取AbPullToRefreshView下拉刷新视图
		mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.mPullRefreshView);
		
		//获取ListView
		mListView = (ListView)findViewById(R.id.mListView);

		//设置监听器
		mAbPullToRefreshView.setOnHeaderRefreshListener(null);
		mAbPullToRefreshView.setOnFooterLoadListener(null);
		
		//不允许加载更多
		mAbPullToRefreshView.setLoadMoreEnable(false);
		// With both listeners null and both gestures disabled, the list is loaded only once, from
		// onCreate.
		mAbPullToRefreshView.setPullRefreshEnable(false);
		//设置进度条的样式
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.rotate_loading_github));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.rotate_loading_github));
		
		mList = new ArrayList<ReciveDetail>();		
		mAdapter = new RecivedListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent di = new Intent(RecivedListViewActivity.this, RecivedUserViewActivity.class);
				Bundle bundle = new Bundle();
				// position indexes mList, the same list given to the adapter; the detail screen
				// gets the chosen user's uid plus this order id.
				bundle.putString("uid",mList.get(position).getUid());
				bundle.putString("ddid",mDd_id);
				di.putExtras(bundle);
				// Request code 1 is never checked in onActivityResult; only the result code
				// matters there.
				startActivityForResult(di, 1);
			
			}
		});
		requestReciveList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child result other than RESULT_OK, such as the RESULT_CANCELED from pressing back,
		// leaves this list open. An OK result and its extras are relayed as they are to whoever
		// started this screen.
		if(resultCode == RESULT_OK){	
			this.setResult(RESULT_OK, data);
			this.finish();
		}		
	}

	private void requestReciveList() {
		// The dialog shown here is removed in the onFinish of the same callback.
		Constant.showProgressDialog(RecivedListViewActivity.this);
		KJHttp kjhttp = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("dd_id",mDd_id);
		LogUtils.d("HttpConstants.ORDER_RECIVE_LIST  " + mDd_id);
		kjhttp.post(HttpConstants.ORDER_RECIVE_LIST, params,new HttpCallBack() {		
		@Override
			public void onSuccess(String result) {
				LogUtils.d("POST ORDER_RECIVE_LIST Success："+ result);
				super.onSuccess(result);		
				try {
					// The server answers with a bare "1" or "0" as error codes, or with JSON
					// otherwise; an empty body is reported as a 404. Each of these error branches
					// falls through to finish() below.
					if(result.length()>0){  
						   if(result.trim().equals("1")){
							   //请求错误
							   AbToastUtil.showToast(RecivedListViewActivity.this,"获取用户信息失败，请重新尝试");
						   }else if(result.trim().equals("0")){
							   //请求错误
							   AbToastUtil.showToast(RecivedListViewActivity.this,"获取用户信息失败，请重新尝试");	
						   }else{
								JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
								
								mList.clear();
								// If "list" is present but not an array, mList stays empty and the
								// empty view shows. A missing key makes get return null, so this
								// call throws into the catch below and the screen closes.
								if (jo.get("list").isJsonArray()) {
									JsonArray ja = jo.getAsJsonArray("list");
								    mList.addAll(transJsonArray(ja));	
								}	
								// Example: an array of 3 users hides the empty view, while an
								// empty array shows it.
								mEmptyView.setVisibility(mList.size()>0?View.GONE:View.VISIBLE);
								mAdapter.notifyDataSetChanged();
								// Returning here is the only way the screen stays open; every
								// other path reaches finish().
								return;
						   } 
				    }else{
						   //请求失败404
						   AbToastUtil.showToast(RecivedListViewActivity.this,"请求失败: [ 404 ]");
					}
				} catch (Exception e) {
						// Parse errors, e.g. a reply that is neither "0", "1" nor a JSON object,
						// end up here and then close the screen.
						e.printStackTrace();
				}
				RecivedListViewActivity.this.finish();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("失败：" + strMsg);
				AbToastUtil.showToast(RecivedListViewActivity.this,"网络不给力，加载失败");
				RecivedListViewActivity.this.finish();
			}
			@Override
			public void onFinish() {
				Constant.removeDialog(RecivedListViewActivity.this);
			}
			
			// Converts each array element to a ReciveDetail with Gson, keeping the order; an empty
			// array yields an empty list.
			protected List<ReciveDetail> transJsonArray(JsonArray array){	
				// 定义新的Gson
				Gson gson = new Gson(); 
				List<ReciveDetail> list = new ArrayList<ReciveDetail>();
				JsonElement el;				
				Iterator<JsonElement> it = array.iterator();				
				while(it.hasNext()){
					el = it.next();
					ReciveDetail detail = gson.fromJson(el, ReciveDetail.class);		
					list.add(detail);					
				}
			return list;
			}
		});
	}
}
