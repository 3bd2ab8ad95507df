/*
 * Lets the user split a set of supplies into two lists and save the chosen ones to the server.
 * onCreate builds both lists, then requestSupplyInfo fills them from the server. Tapping a row
 * moves it to the other list and flips its state: the top list holds state 1, the bottom list
 * state 0. Any move sets isNeedSave, which shows the save button in the title bar. saveSupplyInfo
 * posts the ids in the top list. On an accepted reply it hides the button and registers one push
 * tag per saved id.
 */
package com.seldator.st_apartment.activity.view_user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewHolder;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.util.LogUtils;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.global.MyApplication;
import com.seldator.st_apartment.model.Supply;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class SupplyListActivity extends AbActivity{
	
	private MyApplication application;
	private AbTitleBar mAbTitleBar = null;
	private ListView mListView1 = null;
	private ListView mListView2 = null;
	private SupplyListAdapter mAdapter1 = null;
	private SupplyListAdapter mAdapter2 = null;
	/**
	 * Supplies shown in the top list and sent on save; every entry has state 1. mList2 holds the
	 * rest, each with state 0.
	 */
	private List<Supply> mList1 = null;
	private List<Supply> mList2 = null;
	private View mRightTitleBtn;
	/**
	 * Becomes true on the first row move and false only after a save the server accepts. It
	 * controls whether the save button is visible.
	 */
	private boolean isNeedSave = false;

	private void initTitleBar() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.user_help);
		mAbTitleBar.setPadding(20, 0, 20, 0);
		mAbTitleBar.setTitleBarBackground(R.drawable.banner);
		mAbTitleBar.setLogo(R.drawable.arrow_left);
		mAbTitleBar.setTitleTextColorRes(Color.BLACK);
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.clearRightView();
		mAbTitleBar.getLogoView().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The button must be inflated before setRightTitleBtnVisible runs at the end of this
		// method. Because isNeedSave starts false, the button starts hidden.
		mRightTitleBtn = mInflater.inflate(R.layout.titlebar_right_text, null);
		mAbTitleBar.addRightView(mRightTitleBtn);
		TextView text = AbViewHolder.get(mRightTitleBtn, R.id.text);
		text.setText("保存");
		text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveSupplyInfo();
			}
		});
		setRightTitleBtnVisible();
	}
	
	/**
	 * Sends the whole top list, not just the changes. A progress dialog shows until onFinish
	 * removes it, on success and on failure alike.
	 */
	protected void saveSupplyInfo() {
		AbDialogUtil.showProgressDialog(this);
		StringBuffer sb = new StringBuffer();
		// Joins the ids with commas and no trailing comma, so ids 3 and 7 give "3,7". An empty
		// list sends an empty config string.
		for(int i = 0 ; i < mList1.size(); i++){
			sb.append(mList1.get(i).getId());
			if(i < mList1.size() - 1){
				sb.append(",");
			}
		}
		KJHttp kjhttp = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("uid", GlobalVarUtil.userInfo.getUid());
		params.put("config", sb.toString());
		LogUtils.d("HttpConstants.SUPPLY_ADD  " + sb.toString());
        kjhttp.post(HttpConstants.SUPPLY_ADD, params, new HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                	LogUtils.d("POST SUPPLY_ADD Success：" + result);
                	super.onSuccess(result);
                	try {
						if(result.length() > 0){//判断是否有返回数据
							// Only a trimmed reply of exactly "0" counts as accepted. Any other
							// non-empty text shows the retry toast and leaves the save button
							// visible.
							if(result.trim().equals("0")){
								AbToastUtil.showToast(SupplyListActivity.this, "添加成功");
								isNeedSave = false;
								setRightTitleBtnVisible();
								// Tags are set only after the server accepts the save, so they
								// follow what was stored.
								setJpushTags();
							}else{
								AbToastUtil.showToast(SupplyListActivity.this, "添加失败，请重新尝试");
							}
				        }else{
				        	AbToastUtil.showToast(SupplyListActivity.this, "请求失败: [ 404 ]");
				        }
					} catch (Exception e) {
						e.printStackTrace();
					}
                }

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LogUtils.d("失败：" + strMsg);
					AbToastUtil.showToast(SupplyListActivity.this, "网络不给力，加载失败");
				}
				@Override
				public void onFinish() {
					AbDialogUtil.removeDialog(SupplyListActivity.this);
				}
        });
	}

	/**
	 * Builds one tag per top-list id, for example ids 3 and 7 give "supply_tags_3" and
	 * "supply_tags_7". The callback ignores the result code.
	 */
	protected void setJpushTags() {
		final Set<String> tags = new HashSet<String>();
		for(int i = 0 ; i < mList1.size(); i++){
			tags.add("supply_tags_" + mList1.get(i).getId());
		}
		JPushInterface.setTags(this, tags, new TagAliasCallback() {
			
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
			}
		});
	}

	protected void setRightTitleBtnVisible() {
		// INVISIBLE keeps the button's layout space, and the title gravity is set again after each
		// change.
		mRightTitleBtn.setVisibility(isNeedSave ? View.VISIBLE : View.INVISIBLE);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   setAbContentView(R.layout.activity_supply_list);
		   
		   initTitleBar();
	  
		   mListView1=(ListView)findViewById(R.id.mListView);
		   mList1 = new ArrayList<Supply>();
		   mAdapter1=new SupplyListAdapter(this,mList1);
		   mListView1.setAdapter(mAdapter1);

		   mListView1.setOnItemClickListener(new OnItemClickListener() {
			    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			    	// Removes the item by its tapped position, sets its state to 0 and appends it
			    	// to the end of the bottom list. Both adapters are notified so each list
			    	// redraws.
			    	Supply obj = mList1.remove(position);
			    	obj.setState(0);
			    	mList2.add(obj);
			    	mAdapter2.notifyDataSetChanged();
			    	mAdapter1.notifyDataSetChanged();
			    	// The flag is only ever set here, never cleared, so moving an item back still
			    	// leaves the save button showing.
			    	if(!isNeedSave){
			    		isNeedSave = true;
			    		setRightTitleBtnVisible();
			    	}
			    }
		   });
		   
		   mListView2=(ListView)findViewById(R.id.mListView2); 
		   mList2 = new ArrayList<Supply>();
		   mAdapter2=new SupplyListAdapter(this,mList2);
		   mListView2.setAdapter(mAdapter2);
		   mListView2.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Mirror of the top list's handler: the item goes to the end of the top list
					// with state 1.
					Supply obj = mList2.remove(position);
					obj.setState(1);
			    	mList1.add(obj);
			    	mAdapter1.notifyDataSetChanged();
			    	mAdapter2.notifyDataSetChanged();
			    	if(!isNeedSave){
			    		isNeedSave = true;
			    		setRightTitleBtnVisible();
			    	}
				}
			 });

		   // Runs last so both adapters exist before the response handler clears and refills their
		   // lists.
		   requestSupplyInfo();
	}
	
	/**
	 * Fetches both lists for the current uid. A trimmed reply of "1" or "0" shows the same failure
	 * toast and leaves the lists untouched.
	 */
	private void requestSupplyInfo(){
		AbDialogUtil.showProgressDialog(this);
		KJHttp kjhttp = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("uid", GlobalVarUtil.userInfo.getUid());
		LogUtils.d("HttpConstants.SUPPLY_LIST  " + GlobalVarUtil.userInfo.getUid());
        kjhttp.post(HttpConstants.SUPPLY_LIST, params, new HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                	LogUtils.d("POST SUPPLY_LIST Success：" + result);
                	super.onSuccess(result);
                	try {
						if(result.length() > 0){//判断是否有返回数据
							if(result.trim().equals("1")){
								AbToastUtil.showToast(SupplyListActivity.this, "获取用户信息失败，请重新尝试");
							}else if(result.trim().equals("0")){
								AbToastUtil.showToast(SupplyListActivity.this, "获取用户信息失败，请重新尝试");
							}else{
								// Any other reply is parsed as a JSON object whose "list1" and
								// "list2" entries fill the top and bottom lists.
								JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
								mList1.clear();
								// If a key is missing, get returns null and the isJsonArray call
								// throws. Control then jumps to the catch below, which may leave a
								// list already cleared.
								if(jo.get("list1").isJsonArray()){
									mList1.addAll(transJsonArray(jo.getAsJsonArray("list1"),1));
								}
						    	mAdapter1.notifyDataSetChanged();
								mList2.clear();
								if(jo.get("list2").isJsonArray()){
									mList2.addAll(transJsonArray(jo.getAsJsonArray("list2"),0));
								}
						    	mAdapter2.notifyDataSetChanged();
							}
				        }else{
				        	AbToastUtil.showToast(SupplyListActivity.this, "请求失败: [ 404 ]");
				        }
					} catch (Exception e) {
						// Refreshing both adapters here keeps the views in step with any list that
						// was cleared or filled before the exception.
						e.printStackTrace();
						mAdapter1.notifyDataSetChanged();
						mAdapter2.notifyDataSetChanged();
					}
                }

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LogUtils.d("失败：" + strMsg);
					AbToastUtil.showToast(SupplyListActivity.this, "网络不给力，加载失败");
				}
				@Override
				public void onFinish() {
					AbDialogUtil.removeDialog(SupplyListActivity.this);
				}
				
				// Deserializes each element into a Supply and stamps it with the given state, 1
				// for "list1" and 0 for "list2", whatever state the JSON carried.
				protected List<Supply> transJsonArray(JsonArray array, int state) {
					Gson gson = new Gson();
					List<Supply> list = new ArrayList<Supply>();
					for(JsonElement e : array){
						Supply s = gson.fromJson(e, Supply.class);
						s.setState(state);
						list.add(s);
					}
					return list;
				}
        });
	}
	

}
