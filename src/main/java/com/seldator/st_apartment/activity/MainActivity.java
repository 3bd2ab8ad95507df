/*
 * Hosts the four-tab main screen: a bottom tab view holds the home, need, order and user-info
 * fragments, and selecting tabs 1–3 without a user ID starts a login activity under request code
 * 4, whose result in onActivityResult returns to the tab saved in login_pre_view. onCreate also
 * starts a socket client thread that reports through the Handler, and a Baidu location client
 * whose fixes are stored in pt and uploaded. Fragments call the public query, insert and update
 * methods, which fetch order lists over HTTP or read and write them through the SQLite storage and
 * OrderDetailDao, reporting to an OnRequestLinstener.
 */
package com.seldator.st_apartment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ab.activity.AbActivity;
import com.ab.db.storage.AbSqliteStorage;
import com.ab.db.storage.AbSqliteStorageListener;
import com.ab.db.storage.AbStorageQuery;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.sliding.AbSlidingPlayView;
import com.ab.view.titlebar.AbTitleBar;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.SWBottomTabView;
import com.seldator.st_apartment.activity.view_main.MainViewFragment;
import com.seldator.st_apartment.activity.view_map.BaiduRaderUtil;
import com.seldator.st_apartment.activity.view_need.NeedViewFragment;
import com.seldator.st_apartment.activity.view_order.OrderViewFragment;
import com.seldator.st_apartment.activity.view_user.RegisterActivity;
import com.seldator.st_apartment.activity.view_user.TelphoneAuthActivity;
import com.seldator.st_apartment.activity.view_user.UserInfoViewFragment;
import com.seldator.st_apartment.exlib.ClientThread;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.global.MyApplication;
import com.seldator.st_apartment.global.OnRequestLinstener;
import com.seldator.st_apartment.model.OrderDetail;
import com.seldator.st_apartment.model.OrderDetailDao;
import com.seldator.st_apartment.model.PushData;
import com.seldator.st_apartment.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 主界面
 */
public class MainActivity extends AbActivity {

	public static final String MESSAGE_RECEIVED_ACTION = "com.seldator.st_apartment.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
    
    /**
     * Result extras: EXTRA_R carries a sub-activity's outcome code (2 after login means an
     * unregistered account, 1 under request 16 means log out), and EXTRA_ORDER_STATE carries a
     * 1-based page index that onActivityResult turns into a 0-based fragment page.
     */
    public static final String EXTRA_R = "R";
    public static final String EXTRA_ORDERVIEW_TYPE = "extra_view_type";
    public static final String EXTRA_ORDER_STATE = "extra_order_type";
    
    /**
     * Static and public, set true in onResume and false in onPause alongside the JPush lifecycle
     * calls.
     */
    public static boolean isForeground = false;
    
    private MyApplication application;
    /**
     * Socket client run on its own thread; its isConnect flag gates sendMessageToServer and its
     * revHandler receives outgoing messages.
     */
    ClientThread clientThread;
    /**
     * Handler passed to clientThread; handleMessage acts only on what 291, reading obj as PushData
     * JSON.
     */
    Handler handler;
    private LocationClient mLocClient;

    private AbTitleBar mAbTitleBar = null;
    private SWBottomTabView mBottomTabView = null;
    private List<String> mTabTexts = null;
    /**
     * Back-press guard: the first press sets it and shows a toast, the next press exits; onChange
     * clears it whenever the page changes.
     */
    private Boolean isExit = false;
    
    /**
     * Created in setupTabView and called directly from onActivityResult, refreshUserInfo and the
     * page listener, so setupTabView has to run before any of those.
     */
    MainViewFragment mMainFragment = null;
    NeedViewFragment mNeedFragment = null;
    OrderViewFragment mOrderFragment = null;
    UserInfoViewFragment mUserFragment = null;
    
    /** 数据库工具 */
    private AbSqliteStorage mAbSqliteStorage = null;
    private OrderDetailDao mOrderDetailDao = null;
    
    /**
     * Tab index (1, 2 or 3) to reopen after a login started from that tab succeeds; it stays 0
     * until a guarded tab is selected without a user ID.
     */
    private int login_pre_view = 0;

    /** 百度地图定位坐标 */
	private LatLng pt = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setAbContentView(R.layout.activity_main);
		
		// Title bar and tabs come first because the push handler and refreshUserInfo below use
		// mBottomTabView and the fragments.
		initTitleBar();
		setupTabView();
		
        // The database methods below do nothing at all while either the storage or the DAO is
        // null.
        mAbSqliteStorage = AbSqliteStorage.getInstance(this);
        mOrderDetailDao = new OrderDetailDao(getApplicationContext());
        
		handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		// 291：收到推送
        		if(msg.what==291){
        			Type type = new TypeToken<PushData>(){}.getType();
	      			  LogUtils.d("收到推送"+msg.obj.toString());
	      			  PushData p = new Gson().fromJson(msg.obj.toString(), type); 
	      			  // A push whose filter UID equals the logged-in user's UID is ignored;
	      			  // sendMessageToServer sets filterUID to the sender, so the sender is not
	      			  // alerted about their own order.
	      			  if(!p.getFilterUID().equals(GlobalVarUtil.userInfo.getUid())){
	      				  // 收到消息
	      				AbDialogUtil.showAlertDialog(MainActivity.this, "通知", "有新订单了，是否查看？",new AbAlertDialogFragment.AbDialogOnClickListener() {
	      					
	      					@Override
	      					public void onPositiveClick() {
	      						// Index 2 is the order tab, following the fragment order in
	      						// setupTabView.
	      						mBottomTabView.setCurrentItem(2);
	      					}
	      					
	      					@Override
	      					public void onNegativeClick() {
	      						
	      					}
	      				});
	      			  }
        		}
        	}
        };
        
        // The socket client runs off the UI thread, with handler as its route back to it.
        clientThread = new ClientThread(handler);
        new Thread(clientThread).start();
        
        // 百度地图定位
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(mLocListener);
		LocationClientOption option = new LocationClientOption();
		// Network positioning only (GPS off), coordinates in the bd09ll system, with a fix
		// requested every 1000 ms, so mLocListener fires repeatedly while the client runs.
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		/** 刷新用户信息 */
		if(GlobalVarUtil.userInfo.getUid() != null){
			refreshUserInfo();
		}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	isForeground = true;
    	JPushInterface.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	isForeground = false;
    	JPushInterface.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	// Stopping the client ends the periodic location updates along with the activity.
    	mLocClient.stop();
    	super.onDestroy();
    }
    
    /**
     * Sends a PushData with this user as filter UID and target "0" to the socket thread as what
     * 837; when the thread reports no connection the call returns without sending or queuing
     * anything.
     */
    public void sendMessageToServer(String str){
  	  if(clientThread.isConnect){
  		  
  		  LogUtils.d("发送推送信息");
  		  
  		  PushData data = new PushData();
  		  data.setFilterUID(GlobalVarUtil.userInfo.getUid());
  		  data.setTargetUID("0");
  		  
  		  // 837：发送推送
  		  Message msg = new Message();
		  msg.what = 837;
		  msg.obj = new Gson().toJson(data);
    	  clientThread.revHandler.sendMessage(msg);
  	  }
    }
    
    @Override
    public void onBackPressed() {
      // isExit stays true until the page changes, so a second press at any later time exits.
      if(!isExit){
          isExit = true;
          AbToastUtil.showToast(this, "再按一次退出程序");
      } else {
          super.onBackPressed();
      }
    }
    /**
     * Routes sub-activity results by request code: 4 returns from login, 16 may log out, 1 follows
     * publishing a need, 128 refreshes the user views, and 32 and 64 open a page of the need or
     * order list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any non-OK result returns early; only request 4 also switches back to home, since the
    	// user left a tab that requires login.
    	if(resultCode!=Activity.RESULT_OK){
    		// 登录未完成，返回首页
    		if(requestCode == 4){
    			mBottomTabView.setCurrentItem(0);
	    	}
    		return;
    	}
    	
    	int idx = 0;
    	// 根据requestCode进行后续处理
    	switch (requestCode) {
		case 4: {
			// 登录返回
			int whatR = data.getExtras().getInt(EXTRA_R, 0);
			if(whatR == 2){
				// 未注册的帐号，跳转到注册页面
				Intent intent = new Intent(this, RegisterActivity.class);
				// Request 8 has no case in this switch, so returning from registration changes
				// nothing here.
				startSubActivity(8, intent);
				
			} else {
				// 使用极光推送设置用户UID
				if(GlobalVarUtil.userInfo.getUid() != null){
					// Example: UID 42 gives the alias "user_42", which JPush binds to this device
					// so pushes can be addressed to the user.
					String strUID = "user_"+GlobalVarUtil.userInfo.getUid();
					JPushInterface.setAlias(this, strUID,new TagAliasCallback() {
						
						@Override
						public void gotResult(int code, String alias, Set<String> tags) {
						}
					});

					// 更新主页
					BaiduRaderUtil.uploadUserInfoOnce(pt);
					mMainFragment.updateUserInfo();
					mUserFragment.updateUserInfo();
					// Returns to the tab (1–3) whose selection started the login.
					mBottomTabView.setCurrentItem(login_pre_view);
				}
			}
		}break;
		
		case 16:{
			int whatR = data.getExtras().getInt(EXTRA_R, 0);
			if(whatR==1){
				// 退出登陆
				GlobalVarUtil.saveUserInfo(this, new UserInfo());
				mMainFragment.updateUserInfo();
				mUserFragment.updateUserInfo();
				mBottomTabView.setCurrentItem(0);
			}
		}break;
			
		case 1:{
			// 发布完需求列表
			mNeedFragment.setCurrentPage(0);
			
			mBottomTabView.setCurrentItem(1);
		}break;

		case 128:{
			// Request 128 only redraws the user views from the global user info.
			mMainFragment.updateUserInfo();
			mUserFragment.updateUserInfo();
		}break;
		
		case 32: {
			// 我下单处跳转
			idx = data.getIntExtra(EXTRA_ORDER_STATE, 0);
			// EXTRA_ORDER_STATE is 1-based with 0 meaning no page change: 3 selects need page 2,
			// while 0 keeps the current page.
			if(idx>0){
				mNeedFragment.setCurrentPage(idx-1);
			}
			mBottomTabView.setCurrentItem(1);
		}break;
		
		case 64: {
			// 订单列表页跳转
			idx = data.getIntExtra(EXTRA_ORDER_STATE, 0);
			// Same 1-based rule as request 32, applied to the order fragment before the order tab
			// (index 2) is shown.
			if(idx>0){
				mOrderFragment.setCurrentPage(idx-1);
			}
			mBottomTabView.setCurrentItem(2);
		}break;
		}
    }
    
    /**
     * 启动子Activity
     * @param pRequestCode 请求码
     * @param pIntent 启动的Intent
     */
    public void startSubActivity(int pRequestCode, Intent pIntent){
    	// The request code is what onActivityResult switches on.
    	startActivityForResult(pIntent, pRequestCode);
	}
    
    /**
     * MyLog
     * 
     */
	public void testMSC(){
		LogUtils.d("is here?");
	}
    
    //=============1 标题上部主界面============
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.tab_home);
		mAbTitleBar.setPadding(20, 0, 20, 0);
		mAbTitleBar.setTitleBarBackground(R.drawable.banner_green);
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.clearRightView();
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
    
    //=============2 标签底部TabView============
	/**
	 * 初始化Viewpager页
	 */
	private void setupTabView() {
		mBottomTabView = (SWBottomTabView)findViewById(R.id.mBottomTabView);

		mBottomTabView.initChilldManager(getSupportFragmentManager());
		// A limit of 4 covers every page of the four, so no fragment is destroyed when the user
		// moves between tabs.
		mBottomTabView.getViewPager().setOffscreenPageLimit(4);  // 一次性加载Fragment
		
		// tabView防误触处理
		mBottomTabView.getViewPager().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps the pager from handling swipes, so pages change only
				// through the tab bar or setCurrentItem calls.
				return true;
			}
		});
		
		mMainFragment = new MainViewFragment();
		mNeedFragment = new NeedViewFragment();
		mOrderFragment = new OrderViewFragment();
		mUserFragment = new UserInfoViewFragment();
		
		List<Fragment> mFragments = new ArrayList<Fragment>();
		mFragments.add(mMainFragment);  // index 0 - Main
		mFragments.add(mNeedFragment);  // index 1 - Need
		mFragments.add(mOrderFragment);  // index 2 - Order
		mFragments.add(mUserFragment);  // index 3 - User Info

		mTabTexts = new ArrayList<String>();
		mTabTexts.add(this.getResources().getString(R.string.tab_home));
		mTabTexts.add(this.getResources().getString(R.string.tab_need));
		mTabTexts.add(this.getResources().getString(R.string.tab_order));
		mTabTexts.add(this.getResources().getString(R.string.tab_info));
		mBottomTabView.setTabTextSize(30);
		mBottomTabView.setTabTextColor(Color.GRAY);
		mBottomTabView.setTabSelectColor(getResources().getColor(R.color.tab_color_green));
		mBottomTabView.setTabBackgroundResource(R.color.white);
		mBottomTabView.setTabLayoutBackgroundResource(R.color.white);

		List<Drawable> mTabDrawables = new ArrayList<Drawable>();
		// Drawables come in pairs per tab, normal then pressed, in the same order as the fragments
		// and texts.
		mTabDrawables.add(this.getResources().getDrawable(R.drawable.btn_main));
		mTabDrawables.add(this.getResources().getDrawable(R.drawable.btn_main_press));
		mTabDrawables.add(this.getResources().getDrawable(R.drawable.btn_need));
		mTabDrawables.add(this.getResources().getDrawable(R.drawable.btn_need_press));
		mTabDrawables.add(this.getResources().getDrawable(R.drawable.btn_order));
		mTabDrawables.add(this.getResources().getDrawable(R.drawable.btn_order_press));
		mTabDrawables.add(this.getResources().getDrawable(R.drawable.btn_info));
		mTabDrawables.add(this.getResources().getDrawable(R.drawable.btn_info_press));

		mBottomTabView.addItemViews(mTabTexts, mFragments, mTabDrawables);
		mBottomTabView.setTabPadding(2, 10, 2, 4);
		mBottomTabView.setOnPageChangeListener(new AbSlidingPlayView.AbOnChangeListener() {
			@Override
			public void onChange(int position) {
				// Any page change re-arms the double-press exit.
				isExit = false;
				// Only the home page (0) uses the green banner with white title text; the other
				// pages use the plain banner with black text.
				mAbTitleBar.setTitleBarBackground(position==0? R.drawable.banner_green : R.drawable.banner);
				mAbTitleBar.setTitleTextColorRes(position==0? Color.WHITE: Color.BLACK);
				mAbTitleBar.setTitleText(mTabTexts.get(position));
				mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
				switch (position) {
				// Tabs 1–3 require a user ID: without one, the tab index is remembered and login
				// starts under request 4; with one, that tab's data is refreshed. Tab 0 has no
				// check.
				case 1:{
					// 检查是否登录
					if(GlobalVarUtil.userInfo.getUid() == null){
						// 无用户ID，跳转到登陆页
						Intent intent = new Intent(MainActivity.this, TelphoneAuthActivity.class);
						login_pre_view = 1;
						startSubActivity(4, intent);
					}else{
						// 填充需求界面数据
						mNeedFragment.refreshView(true);
					}
				}break;
				case 2:{
					// 检查是否登录
					if(GlobalVarUtil.userInfo.getUid() == null){
						// 无用户ID，跳转到登陆页
						Intent intent = new Intent(MainActivity.this, TelphoneAuthActivity.class);
						login_pre_view = 2;
						startSubActivity(4, intent);
					}else{
						// 填充订单界面数据
						mOrderFragment.refreshView(true);
					}
				}break;
				case 3:{
					// 检查是否登录
					if(GlobalVarUtil.userInfo.getUid() == null){
						// 无用户ID，跳转到登陆页
						Intent intent = new Intent(MainActivity.this, TelphoneAuthActivity.class);
						login_pre_view = 3;
						startSubActivity(4, intent);
					}else{
						refreshUserInfo();
					}
				}break;
				}
			}
		});
	}
    
    /**
     * 刷新用户信息
     * 
     * */
    public void refreshUserInfo(){
    	// Posts the stored UID to the user-info endpoint; a body of "1" or "0" counts as failure,
    	// and anything else is parsed as UserInfo JSON, saved globally and pushed to the home and
    	// user fragments.
    	KJHttp kjhttp = new KJHttp();
    	HttpParams params = new HttpParams();
    	params.put("uid", GlobalVarUtil.userInfo.getUid());
    	kjhttp.post(HttpConstants.USERINFO, params,new HttpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				LogUtils.d("POST "+"USERINFO"+" Success："+result);
				super.onSuccess(result);
				try{
					if(result.trim().equals("1")){
	  					AbToastUtil.showToast(MainActivity.this, "获取用户信息失败，请重新登录");
	  				}else if(result.trim().equals("0")){
	  					AbToastUtil.showToast(MainActivity.this, "获取用户信息失败，请重新登录");
	  				}else{
	  					UserInfo userInfoPressent = new Gson().fromJson(result, UserInfo.class);
	  					
	  					// 重新设置UID
	  					userInfoPressent.setUid(GlobalVarUtil.userInfo.getUid());
	  					
	  					GlobalVarUtil.saveUserInfo(MainActivity.this, userInfoPressent);
	  					// 同步界面用户信息
	  					mMainFragment.updateUserInfo();
	  					mUserFragment.updateUserInfo();
	  				}
				}catch(Exception e){
					// Parse or save errors are only logged; the user sees no message.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
					AbToastUtil.showToast(MainActivity.this, "网络不给力，加载失败");
			}
			
			@Override
			public void onFinish() {
			}
		});
    }
    
    
    
    /**
     * 网络部分
     * 查询订单数据(按order_state过滤)
     */
	public void queryOrderDetailDataNET(final int order_id, final int order_state, final int view_type, final int offset,
			final OnRequestLinstener listener) {
    	// Requests one page for the given state, starting at offset; order_id is not part of the
    	// request.
    	KJHttp kjhttp = new KJHttp();
    	HttpParams params = new HttpParams();
    	params.put("uid", GlobalVarUtil.userInfo.getUid());
    	params.put("state", "" + order_state);
    	params.put("offset", String.valueOf(offset));
    	// Page size is fixed at 20; offset 40, for example, asks for records from 40 onward.
    	params.put("length", String.valueOf(20));
    	
    	String url = "";
    	// view_type为0时查询需求列表，否则查询订单列表
    	if(view_type == 0){
    		url = HttpConstants.NEED_LIST;
		}else{
			url = HttpConstants.ORDER_LIST;
		}
    	LogUtils.d(""+url+"\n"+GlobalVarUtil.userInfo.getUid());
    	kjhttp.post(url, params,new HttpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				LogUtils.d("POST "+"ORDER_DETAIL"+" Success："+result);
				super.onSuccess(result);
				try{
					// A non-empty body other than "1" is parsed as an object whose "list" array
					// becomes OrderDetail items, and a "list" that is not an array gives an empty
					// list; a missing "list" key throws, and the catch turns that into a failure.
					if(result.length()>0){
  						if(result.trim().equals("1")){
							// 请求错误
	  						AbToastUtil.showToast(MainActivity.this, "请求错误");
	  					}else{
	  	  					JsonParser parser = new JsonParser();
	  	  					JsonObject root = parser.parse(result).getAsJsonObject();
		  					List<OrderDetail> list;
		  					JsonElement element = root.get("list");
		  					if(element.isJsonArray()){
		  						list = transJsonArray(root.getAsJsonArray("list"));
		  					}else{
		  						list = new ArrayList<OrderDetail>();
		  					}
		  					if(listener != null){
								listener.onSuccess(list);
							}
							// Returning here keeps the success path from also reaching
							// listener.onFailure below.
							return;
	  					}
  					}else{
						// 空响应
  						AbToastUtil.showToast(MainActivity.this, "请求失败: [ 404 ]");
  					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Reached after a "1" response, an empty body or any exception.
				if(listener != null){
					listener.onFailure();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("失败："+strMsg);
				AbToastUtil.showToast(MainActivity.this, "网络不给力，加载失败");
				if(listener != null){
					listener.onFailure();
				}
			}
			
			@Override
			public void onFinish() {
			}
    		
			
			/**
			 * 将返回的JSON数据转换为对象数组
			 * 
			 * */
	    	protected List<OrderDetail> transJsonArray(JsonArray array) {
				// Converts each element with Gson in array order and logs each order id.
				Gson gson = new Gson();
				Iterator<JsonElement> it = array.iterator();
				List<OrderDetail> list = new ArrayList<OrderDetail>();
				while (it.hasNext()) {
					JsonElement e = it.next();
					OrderDetail s = gson.fromJson(e, OrderDetail.class);
					LogUtils.d(""+s.getOrder_id());
					list.add(s);
				}
				return list;
			}
		});
    }
    
    /**
     * 数据库部分
     * 查询订单数据(按order_state过滤)
     */
    public void queryOrderDetailData(final int order_id, final int order_state, final OnRequestLinstener listener) {
    	// Builds an equality filter from whichever of order_id and order_state is positive; with
    	// both at 0 the query has no conditions. When storage or DAO is null, neither listener
    	// callback fires.
    	if((mAbSqliteStorage!=null) && (mOrderDetailDao!=null)){
    		AbStorageQuery query = new AbStorageQuery();
    		
    		if(order_id>0){
    			query.equals("order_id", order_id);
    		}
    		
    		if(order_state>0){
    			query.equals("order_state", order_state);
    		}
    		
			query.setOffset(0);
			mAbSqliteStorage.findData(query,mOrderDetailDao,new AbSqliteStorageListener.AbDataSelectListener(){
				@Override
				public void onSuccess(List<?> list) {
					if(listener != null){
						// The items are whatever type mOrderDetailDao maps rows to.
						listener.onSuccess(list);
					}
				}
				
				@Override
				public void onFailure(int errorCode, String errorMessage) {
					AbToastUtil.showToastInThread(MainActivity.this, "ERROR(401)：数据错误");
					if(listener != null){
						listener.onFailure();
					}
				}
			});
    		
    		
    	}
    }
    
    /**
     * 数据库部分
     * 新增订单数据
     */
    public void insertOrderDetailData(OrderDetail data) {
    	if((data!=null) && (mAbSqliteStorage!=null) && (mOrderDetailDao!=null)){
    		// Inserts with no listener, so a failed insert is not reported.
    		mAbSqliteStorage.insertData(data, mOrderDetailDao,null);
    	}
    }
    
    /**
     * 数据库部分
     * 
     * 更新订单数据
     */
    public void updateOrderDetailData(OrderDetail data) {
		if ((data != null) && (mAbSqliteStorage != null) && (mOrderDetailDao != null)) {
			// The listener reports failures only, by toast; a successful update does nothing
			// further.
			mAbSqliteStorage.updateData(data, mOrderDetailDao, new AbSqliteStorageListener.AbDataUpdateListener() {

				@Override
				public void onSuccess(int rows) {
				}

				@Override
				public void onFailure(int errorCode, String errorMessage) {
					AbToastUtil.showToastInThread(MainActivity.this, "ERROR(404)：数据错误");
				}
			});
		}
	}
	
	
    /**
     * 百度地图定位监听器
     */
    private BDLocationListener mLocListener = new BDLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites pt and triggers an upload; with the 1000 ms scan span this
			// happens about once a second.
			if(location!=null){
				pt = new LatLng(location.getLatitude(), location.getLongitude());
				LogUtils.d(""+location.getLatitude()+" - "+location.getLongitude());
				
				BaiduRaderUtil.uploadUserInfoOnce(pt);
			}
		}
	};
    
    
}
