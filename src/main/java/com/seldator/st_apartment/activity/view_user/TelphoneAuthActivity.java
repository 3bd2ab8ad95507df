/*
 * Verifies a phone number with an SMS code and logs the user in. The code button first checks the
 * number's format. It then starts a 60-second countdown, which blocks new requests while it runs,
 * and fetches a code. The code from the response is stored in mAuthcode. Submit first requires
 * that a code was fetched. It then checks the typed number and code against the stored values and
 * posts them to the login endpoint. On success it saves the returned user info, returns RESULT_OK
 * to the caller and finishes.
 */
package com.seldator.st_apartment.activity.view_user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.global.MyApplication;
import com.seldator.st_apartment.model.UserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

public class TelphoneAuthActivity extends AbActivity implements OnClickListener {

	private EditText mUserTel = null;
	private EditText mTelCode = null;
	private String mStr_name = null;
	private String mStr_pwd = null;
	private AbTitleBar mAbTitleBar = null;
	private Button  mGetcodeBtn;
	private Button  mSubmitBtn = null;
	
	/**
	 * Seconds left before another code may be requested; 0 means a request is allowed. The
	 * countdown timer decrements it and resets it to 0.
	 */
	private int last_seconds = 0;
	private CountDownTimer countdowntimer;
	/**
	 * Set only by a successful code response. Submit stays blocked with the "get a code first"
	 * toast until this and mTelephone are both non-null.
	 */
	private String mAuthcode;
	private String mTelephone;
	private MyApplication application;
	private int key = 0;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   setAbContentView(R.layout.activity_auth_tel);
		   
		   application = (MyApplication) abApplication;
		   
		   initTitleBar();
		  
		   mUserTel=(EditText)findViewById(R.id.usertel); 
		   mTelCode = (EditText)findViewById(R.id.usercode);
		   mGetcodeBtn = (Button)findViewById(R.id.getcode);
		   mSubmitBtn = (Button)findViewById(R.id.submit);
		   mSubmitBtn.setOnClickListener(this);
		   
		   
		   mGetcodeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap during the countdown only reports the seconds remaining.
				if (last_seconds == 0) {
					mTelephone = mUserTel.getText().toString(); 
					if(isPhoneNumberValid(mTelephone)){
						// The countdown starts before the request is sent, so a failed request
						// still blocks further taps until the timer ends. mTelephone is also
						// already set at this point.
						last_seconds = 60;
				        coundowntimer_start(last_seconds);
				        key = 0;
						requestAuthCode();
					}else{
						AbToastUtil.showToast(TelphoneAuthActivity.this, "手机号格式错误，请确认输入无误");
					}
					
				} else {
					AbToastUtil.showToast(TelphoneAuthActivity.this, "请再等待" + last_seconds + "秒");
				}
				
			}
		});


        }
   
    
        /**
         * Posts the number with UID "0". The progress dialog is removed in onFinish whatever the
         * outcome.
         */
        protected void requestAuthCode() {
            AbDialogUtil.showProgressDialog(this);
            KJHttp kjhttp = new KJHttp();
            HttpParams params = new HttpParams();
            params.put("UID", "0");
            params.put("telephone", mTelephone);
            LogUtils.d("GET_AUTH_CODE: " + HttpConstants.GET_AUTH_CODE + "telephone: " + mTelephone);
            
            kjhttp.post(HttpConstants.GET_AUTH_CODE, params, new HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				// the response carries the verification code, so it is not logged
				LogUtils.d("POST Success");
				super.onSuccess(result);
				// A trimmed "1" means failure. Any other reply must be JSON containing "msgCode";
				// otherwise the catch shows the same failure toast.
				if (result.trim().equals("1")) {
					AbToastUtil.showToast(TelphoneAuthActivity.this, "获取短信验证码失败，请重试");
				} else {
					JSONObject json;
					try {
						json = new JSONObject(result.trim());
						mAuthcode = json.getString("msgCode");
						AbToastUtil.showToast(TelphoneAuthActivity.this, "获取短信验证码成功");
						// Focus moves to the code field so the user can type the code straight
						// away.
						mTelCode.setFocusable(true);
						mTelCode.requestFocus();
					} catch (JSONException e) {
						e.printStackTrace();
						AbToastUtil.showToast(TelphoneAuthActivity.this, "获取短信验证码失败，请重试");
					}

				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("失败：" + strMsg);
				AbToastUtil.showToast(TelphoneAuthActivity.this, "网络不给力，加载失败");
			}
			
			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(TelphoneAuthActivity.this);
			}
        
        });

    }
    
   /**
    * CountDownTimer(seconds*1000, 1000) calls onTick about once a second. Each tick lowers
    * last_seconds by one, so the wait toast shows roughly the time left.
    */
   private  void  coundowntimer_start(int seconds){
	    countdowntimer = new CountDownTimer(seconds*1000, 1000) {
            public void onTick(long millisUntilFinished) {
            	last_seconds  =  last_seconds - 1;	
            }

            // Setting last_seconds to 0 here enables the code button even if the ticks did not
            // reach zero.
            public void onFinish() {
            	// allow requesting a new code again
            	last_seconds = 0;
            	countdowntimer.cancel();
            }
         }.start();
   }
    
   @Override
   protected void onDestroy() {
	   // Cancelling stops pending timer callbacks from writing to an activity that is being
	   // destroyed.
	   if (countdowntimer != null) {
		   countdowntimer.cancel();
	   }
	   super.onDestroy();
   }
    
   /**
    * Needs exactly eleven digits: a 1, then a digit from 3 to 9, then nine more. A ten-digit entry
    * fails, and so does one starting with 12. A null argument would throw from matcher.
    */
   public static boolean isPhoneNumberValid(String mobiles){   
	      Pattern p = Pattern.compile("^1[3-9]([0-9]{9})$");
	      Matcher m = p.matcher(mobiles);   
	      return m.matches();   
    }  


	/**
	 * 描述：初始化头部.
	 */
	private void initTitleBar() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.login);
		mAbTitleBar.setPadding(20, 0, 20, 0);;      
		mAbTitleBar.setTitleBarBackground(R.drawable.banner);
		mAbTitleBar.setLogo(R.drawable.arrow_left);
		mAbTitleBar.setTitleTextColorRes(Color.BLACK);
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.clearRightView();
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
		mAbTitleBar.getLogoView().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 强制隐藏输入法键盘
	 * 
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow needs a window token, so it is called only when a view has focus
		// and that view has a token.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mSubmitBtn){
			final String telephone = mUserTel.getText().toString();
			final String code = mTelCode.getText().toString();
			hideKeyboard();
			// The checks below run in order and stop at the first failure. Those that refer to a
			// field move focus back to it.
			if(mTelephone != null && mAuthcode != null){
				if(TextUtils.isEmpty(telephone)){
					AbToastUtil.showToast(TelphoneAuthActivity.this, "手机号不能为空");
					mUserTel.setFocusable(true);
					mUserTel.requestFocus();
					return;
				}else if (!AbStrUtil.isNumber(telephone)){
					AbToastUtil.showToast(TelphoneAuthActivity.this, "手机号只能是数字");
					mUserTel.setFocusable(true);
					mUserTel.requestFocus();
					return;
				}else if (!isPhoneNumberValid(telephone)){//判断手机号格式是否正确
					AbToastUtil.showToast(TelphoneAuthActivity.this, "手机号码格式错误");
					mUserTel.setFocusable(true);
					mUserTel.requestFocus();
					return;
				}else if(code == null || code.equals("")){
					AbToastUtil.showToast(TelphoneAuthActivity.this, "验证码不得为空");
					mTelCode.setFocusable(true);
					mTelCode.requestFocus();
					return;
				}else if(!telephone.equals(mTelephone)){
					AbToastUtil.showToast(TelphoneAuthActivity.this, "手机号与验证的手机号不一致，请核对手机号");
					return;
				}else if(!code.equals(mAuthcode)){
					AbToastUtil.showToast(TelphoneAuthActivity.this, "短信验证码错误，请核对验证信息");
					return;
				}
				AbDialogUtil.showProgressDialog(this);
				KJHttp kjhttp = new KJHttp();
				HttpParams params = new HttpParams();
				params.put("telephone", telephone);
				params.put("code", code);
                // Sends the number and code. Reply strings "1" to "5" each map to a specific error
                // toast. Any other reply is treated as a UserInfo JSON body.
                kjhttp.post(HttpConstants.LOGIN, params, new HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                        	LogUtils.d("POST Success：" + result);
                        	super.onSuccess(result);
                        	if(result.trim().equals("1")){
                        		AbToastUtil.showToast(TelphoneAuthActivity.this, "注册用户失败");
                        	}else if(result.trim().equals("2")){
                        		AbToastUtil.showToast(TelphoneAuthActivity.this, "登录失败");
                        	}else if(result.trim().equals("3")){
                        		AbToastUtil.showToast(TelphoneAuthActivity.this, "手机号码为空");
                        	}else if(result.trim().equals("4")){
                        		AbToastUtil.showToast(TelphoneAuthActivity.this, "验证码为空");
                        	}else if(result.trim().equals("5")){
                        		AbToastUtil.showToast(TelphoneAuthActivity.this, "验证码不正确");
                        	}else{
                            	// The parsed user is saved through GlobalVarUtil before the
                            	// activity closes, so the caller can read it once RESULT_OK
                            	// arrives.
                            	UserInfo userInfo = new Gson().fromJson(result, UserInfo.class);
                            	GlobalVarUtil.saveUserInfo(TelphoneAuthActivity.this, userInfo);
                            	LogUtils.d(userInfo.toString());
                            	AbToastUtil.showToast(TelphoneAuthActivity.this, "登录成功");
                            	Intent intent = new Intent();
                                // The caller receives extra "R" set to 0 together with RESULT_OK.
                                intent.putExtra("R", 0);
                                setResult(RESULT_OK, intent);
                            	finish();
                        	}
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                        	super.onFailure(t, errorNo, strMsg);
                        	LogUtils.d("失败：" + strMsg);
                    		AbToastUtil.showToast(TelphoneAuthActivity.this, "网络不给力，加载失败");
                        }
                        @Override
                        public void onFinish() {
                        	AbDialogUtil.removeDialog(TelphoneAuthActivity.this);
                        }
                    });
			}else{
				AbToastUtil.showToast(TelphoneAuthActivity.this, "请先获取验证码");
				mUserTel.setFocusable(true);
				mUserTel.requestFocus();
			}

		}
	}

}
