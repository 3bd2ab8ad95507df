/*
 * Shows one user's profile, loaded by posting the "uid" extra to the user info endpoint, and lets
 * the viewer call that user or accept them for an order. The optional "ddid" extra decides whether
 * the submit button is shown. setUserInfo stores the parsed UserInfo in mUserInfo, and the call
 * button's dialog reads the number from it. A successful accept sets RESULT_OK with two extras and
 * closes the screen, and the list screen relays that result to its own caller.
 */
package com.seldator.st_apartment.activity.view_order;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.global.Constant;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.model.UserInfo;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 接单用户详情
 */
public class RecivedUserViewActivity extends AbActivity {
	private AbTitleBar mAbTitleBar = null;
	
	private TextView mEditName = null;
	private TextView mScore1;
	private EditText mEditSex = null;
	private TextView mScore2;
	private TextView mScore3;
	private EditText mEditTel = null;	
	private TextView mComment = null;
	/**
	 * Set only by setUserInfo after a successful load, so it stays null until the reply has been
	 * parsed.
	 */
	private UserInfo mUserInfo = null;
	/**
	 * Call button, made visible by setUserInfo only when the loaded mobile number is non-empty.
	 */
	private ImageView mTelCall = null;
	private void initTitleBar() {
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText("个人详情");
		mAbTitleBar.setPadding(20, 0, 20, 0);
		mAbTitleBar.setTitleBarBackground(R.drawable.banner);
		mAbTitleBar.setLogo(R.drawable.arrow_left);// 设置一个向左的箭头
		mAbTitleBar.setTitleTextColorRes(Color.BLACK);
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.clearRightView();
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setAbContentView(R.layout.activity_other_user_detail);
		
		//标题
		initTitleBar();
		mEditName = (TextView) findViewById(R.id.profile_name);
		mScore1 = (TextView) findViewById(R.id.score1);
		mScore2 = (TextView) findViewById(R.id.score2);
		mScore3 = (TextView) findViewById(R.id.score3);		
		mEditTel = (EditText) findViewById(R.id.tel_selector);
		mComment = (TextView) findViewById(R.id.profile_comment);
		
		// The list screen always puts both keys, but ddid there is null when that screen had no
		// order id.
		final Bundle bundle = this.getIntent().getExtras();	
		final String uid = bundle.getString("uid");	
		final String  ddid = bundle.getString("ddid");	
		requestUserInfo(uid);
		// A null ddid means there is no order to accept, so the submit button is hidden.
		if(ddid==null)
			findViewById(R.id.btn_submit).setVisibility(View.GONE);
		mTelCall= (ImageView)findViewById(R.id.tel_call);
		mTelCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation before dialing; the number is read from mUserInfo when the
				// button is clicked, not when the screen is built.
				AbDialogUtil.showAlertDialog(RecivedUserViewActivity.this, "提示", "确定拨打 "+mUserInfo.getMobphone(),new AbAlertDialogFragment.AbDialogOnClickListener() {
							@Override
							public void onPositiveClick() { 
								//启动系统拨号
								Intent intent=new Intent(Intent.ACTION_CALL);  
								Uri data=Uri.parse("tel:"+mUserInfo.getMobphone());  
								intent.setData(data);  
								startActivity(intent);
								
							}
							@Override
							public void onNegativeClick() {}
						});
			}		
		});		
		findViewById(R.id.btn_submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts the shown user's uid with the order id to accept this user for the order.
				KJHttp kjhttp = new KJHttp();
				HttpParams params = new HttpParams();
				params.put("uid",uid);	
				params.put("dd_id",ddid);
				LogUtils.d("HttpConstants.ORDER_ACCEPT  " + HttpConstants.ORDER_ACCEPT +"  "+ ddid+"  "+uid);
				kjhttp.post(HttpConstants.ORDER_ACCEPT, params, new HttpCallBack() {		
					@Override
					public void onSuccess(String result) {
						LogUtils.d("POST ORDER_ACCEPT Success："+ result);
						super.onSuccess(result);
						try {
							if(result.length()>0){  
							   // For this endpoint "0" means success, the opposite of the user
							   // info reply below, where "0" is an error.
							   if(result.trim().equals("0")){
								   //请求成功
								   AbToastUtil.showToast(RecivedUserViewActivity.this,"成功");
								   Intent it = new Intent();
								   // These two extras travel back through
								   // RecivedListViewActivity.onActivityResult, which puts this
								   // same intent into its own result.
								   it.putExtra("extra_view_type", 0); 
								   it.putExtra("extra_order_type",2); 
									
								   RecivedUserViewActivity.this.setResult(RESULT_OK, it);
								   RecivedUserViewActivity.this.finish();
							   }else{
								   //请求失败
								   AbToastUtil.showToast(RecivedUserViewActivity.this,"请求失败");
							   }						
					        }else{
							   //请求失败404
							   AbToastUtil.showToast(RecivedUserViewActivity.this,"请求失败: [ 404 ]");
							}
						} catch (Exception e) {
								e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						LogUtils.d("失败：" + strMsg);
						AbToastUtil.showToast(RecivedUserViewActivity.this,"网络不给力，加载失败");
					}
					
					@Override
					public void onFinish() {
						Constant.removeDialog(RecivedUserViewActivity.this);
					}
				});
		
			}});
	}	
	private void setUserInfo(UserInfo userinfo) {
		mUserInfo = userinfo;
		mEditName.setText(userinfo.getUsername());
		mScore1.setText(userinfo.getZhen());
		mScore2.setText(userinfo.getShan());
		mScore3.setText(userinfo.getMei());
		mEditTel.setText(userinfo.getMobphone()) ;
		mComment.setText(userinfo.getSign());
		// The avatar is loaded only for a non-null, non-empty URL, and the URL is trimmed first.
		if(userinfo.getImg_url()!=null&&userinfo.getImg_url().length()>0){			
			ImageLoader.getInstance().displayImage(userinfo.getImg_url().trim(), ((ImageView) this.findViewById(R.id.profile_image)));			
		}
		if(userinfo.getMobphone().length()>0){			
			//显示拨号按钮
			mTelCall.setVisibility(View.VISIBLE);
		}	
	}
	/**
	 * Unlike the list screen, a failure here only shows a toast and keeps the screen open with its
	 * fields empty.
	 */
	protected void requestUserInfo(String uid) {
		Constant.showProgressDialog(RecivedUserViewActivity.this);
		KJHttp kjhttp = new KJHttp();
		HttpParams params = new HttpParams();		
		params.put("uid",uid);
		LogUtils.d("HttpConstants.USERINFO  " + uid);
		kjhttp.post(HttpConstants.USERINFO,params, new HttpCallBack() {		
			@Override
				public void onSuccess(String result) {
					LogUtils.d("POST USERINFO Success："+ result);
					super.onSuccess(result);		
					try {
						if(result.length()>0){  
							   // A bare "1" or "0" is an error code; any other non-empty reply is
							   // parsed as a UserInfo JSON object.
							   if(result.trim().equals("1")){
								   //请求错误
								   AbToastUtil.showToast(RecivedUserViewActivity.this,"获取用户信息失败，请重新登录");
							   }else if(result.trim().equals("0")){
								   //请求错误
								   AbToastUtil.showToast(RecivedUserViewActivity.this,"获取用户信息失败，请重新登录");	
							   }else{
								    // Malformed JSON throws into the catch below, so no fields are
								    // filled and mUserInfo stays null.
								    UserInfo userinfo = new Gson().fromJson(result, UserInfo.class);  
								    setUserInfo(userinfo);
							   } 
					    }else{
							   //请求失败404
							   AbToastUtil.showToast(RecivedUserViewActivity.this,"登录失败: [ 404 ]");
						}
					} catch (Exception e) {
							e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LogUtils.d("失败：" + strMsg);
					AbToastUtil.showToast(RecivedUserViewActivity.this,"网络不给力，加载失败");
				}
				@Override
				public void onFinish() {
					// Removes the progress dialog shown at the start of requestUserInfo.
					Constant.removeDialog(RecivedUserViewActivity.this);
				}
			});		
	}

	
}
