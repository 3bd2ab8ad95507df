/*
 * Collects free-text feedback and posts it with the user's uid. onCreate sets up the title bar and
 * wires the submit button to netAddCommentTask. If the reply, with all whitespace stripped, equals
 * "0", a success toast is shown and the activity closes; any other reply only shows a failure
 * toast. A progress dialog is shown before the request and removed in onFinish.
 */
package com.seldator.st_apartment.activity.view_user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.lidroid.xutils.util.LogUtils;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.global.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/***
 * Android 
= = = 意见反馈 = = =
*/
public class FeedbackActivity extends AbActivity {
	private MyApplication application;
	private EditText feedbackText = null;
	private AbTitleBar mAbTitleBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_feedback);
		
		// Casts the framework's application object to the app's own type.
		application = (MyApplication) abApplication;
		
		initTitleRightLayout();
		
		feedbackText = (EditText) findViewById(R.id.feedbackText);
		Button submitBtn = (Button)findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 提交反馈事件
				String input = feedbackText.getText().toString();
				// compareTo("") returns the string's length, so this is true for any non-empty
				// input; empty text sends nothing, while whitespace-only text is still sent.
				if(input!=null && input.compareTo("")>0){
					netAddCommentTask(input);
				}
			}
		});
	}

	private void initTitleRightLayout() {
		mAbTitleBar = this.getTitleBar();
		
		mAbTitleBar.setTitleText(R.string.feedback);
		mAbTitleBar.setPadding(20, 0, 20, 0);
		mAbTitleBar.setTitleBarBackground(R.drawable.banner);
		mAbTitleBar.setLogo(R.drawable.arrow_left);
		mAbTitleBar.setTitleTextColorRes(Color.BLACK);
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.clearRightView();

		// 设置标题文字的位置
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	// execute task for add comment
	public void netAddCommentTask(final String comment) {
		// Shown before the request; onFinish removes it whether the call succeeds or fails.
		AbDialogUtil.showProgressDialog(this);
		KJHttp kjhttp = new KJHttp();
		HttpParams params = new HttpParams();
		params.put("UID", GlobalVarUtil.userInfo.getUid());
		params.put("content", comment);
		kjhttp.post(HttpConstants.FEEDBACK, params, new HttpCallBack() {
			@Override
			public void onSuccess(String result) {
				LogUtils.d("POST Success："+result);
				super.onSuccess(result);
				try {
					// Stripping whitespace lets replies like " 0\r\n" match "0".
					if(replaceBlank(result).equals("0")){
						//添加成功
						AbToastUtil.showToast(FeedbackActivity.this, "反馈成功!");
						// Closing the activity here means the user returns to the previous screen
						// only on a successful submit.
						FeedbackActivity.this.finish();
					}else{//添加失败
						AbToastUtil.showToast(FeedbackActivity.this, "反馈失败!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.d("失败：" + strMsg);
				AbToastUtil.showToast(FeedbackActivity.this, "网络不给力，加载失败");
			}

			@Override
			public void onFinish() {
				AbDialogUtil.removeDialog(FeedbackActivity.this);
			}
		});
	}
	
	/**
	 * Returns "" for null. Otherwise every whitespace run is removed: the \s* alternative also
	 * matches empty positions, which are replaced with nothing, so "a b\n" becomes "ab".
	 */
	private String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
}
