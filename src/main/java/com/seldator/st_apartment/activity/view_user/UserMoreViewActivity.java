/*
 * Builds the "more" screen, a title bar and five rows sharing one click listener. Two rows open
 * web pages in WebViewActivity and one opens feedback. Logout finishes with RESULT_OK and R = 1
 * for the caller. The identity row first posts the current user's uid to the server and, on
 * success, opens ProfileAuthViewActivity with whatever came back. A progress dialog covers that
 * request and is removed in onFinish, whether the request succeeded or failed.
 */
package com.seldator.st_apartment.activity.view_user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.activity.MainActivity;
import com.seldator.st_apartment.activity.WebViewActivity;
import com.seldator.st_apartment.global.Constant;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.model.ProfileAuth;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/***
 * Android 
= = = 更多 = = =
*/
public class UserMoreViewActivity extends AbActivity {
	private AbTitleBar mAbTitleBar = null;

	/**
	 * One listener for all rows, picked by view id; ids with no case are ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.layout_profile_auth:
				requestProfileAuth();
				break;
			case R.id.layout_user_form:
				// The user-form row opens the agreement URL, and the about-us row below opens the
				// FQA URL with the fqa title.
				openPage(HttpConstants.URL_AGREEMENT, R.string.user_form);
				break;
			case R.id.layout_about_us:
				openPage(HttpConstants.URL_FQA, R.string.fqa);
				break;
			case R.id.layout_feedback:
				startActivity(new Intent(UserMoreViewActivity.this, FeedbackActivity.class));
				break;
			case R.id.layout_logout:
				// MainActivity (request 16) clears the user on R = 1.
				intent = new Intent();
				intent.putExtra(MainActivity.EXTRA_R, 1);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	/**
	 * The title is resolved from its string id here, so WebViewActivity receives text rather than
	 * a resource id.
	 */
	private void openPage(String url, int title) {
		Intent intent = new Intent(UserMoreViewActivity.this, WebViewActivity.class);
		intent.putExtra(WebViewActivity.URL_KEY, url);
		intent.putExtra(WebViewActivity.TITLE_KEY, getString(title));
		startActivity(intent);
	}

	private void initTitleBar() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(R.string.user_more);
		mAbTitleBar.setPadding(20, 0, 20, 0);
		mAbTitleBar.setTitleBarBackground(R.drawable.banner);
		mAbTitleBar.setLogo(R.drawable.arrow_left);
		mAbTitleBar.setTitleTextColorRes(Color.BLACK);
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.clearRightView();
		// The left arrow logo acts as back by finishing this screen.
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_more);

		initTitleBar();

		// Every id set here must also have a case in mOnClickListener, or its row does nothing.
		findViewById(R.id.layout_profile_auth).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_user_form).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_about_us).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_feedback).setOnClickListener(mOnClickListener);
		findViewById(R.id.layout_logout).setOnClickListener(mOnClickListener);
	}

	/**
	 * Loads the saved identity data, then opens the identity screen with it ("1": none saved yet).
	 */
	private void requestProfileAuth() {
		Constant.showProgressDialog(this);
		KJHttp kjhttp = new KJHttp();
		HttpParams params = new HttpParams();
		// Needs a logged-in user in GlobalVarUtil.userInfo; the screen sends only the uid.
		params.put("uid", GlobalVarUtil.userInfo.getUid());
		kjhttp.post(HttpConstants.GET_PROFILE_AUTH, params, new HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtils.d("POST GET_PROFILE_AUTH Success：" + result);
				super.onSuccess(result);
				try {
					ProfileAuth data = null;
					// A reply of "1" (after trimming) means nothing is saved, so a null
					// ProfileAuth is passed on and the identity screen starts empty.
					if (!result.trim().equals("1")) {
						data = new Gson().fromJson(result, ProfileAuth.class);
					}
					Bundle bundle = new Bundle();
					// The data travels inside a Bundle stored as the "R" extra under key
					// "SEY_KEY"; ProfileAuthViewActivity must read both keys by these names.
					bundle.putSerializable("SEY_KEY", data);
					Intent intent = new Intent(UserMoreViewActivity.this, ProfileAuthViewActivity.class);
					intent.putExtra("R", bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("失败：" + strMsg);
				AbToastUtil.showToast(UserMoreViewActivity.this, "网络不给力，加载失败");
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the progress dialog from requestProfileAuth is
				// always removed.
				Constant.removeDialog(UserMoreViewActivity.this);
			}
		});
	}
}
