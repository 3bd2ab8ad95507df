/*
 * Shows one web page whose URL and title arrive as Intent extras under URL_KEY and TITLE_KEY.
 * onCreate reads both extras before initTitleBar so the title is available, then loads the URL in
 * the WebView; the installed client keeps links followed from that page inside the same view
 * instead of handing them to another app.
 */
package com.seldator.st_apartment.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.global.MyApplication;

/**
 * Web页面
 */
public class WebViewActivity extends AbActivity {
	// Intent参数的key
	public static String URL_KEY = "WEB_URL_KEY";
	public static String TITLE_KEY = "WEB_TITLE_KEY";
	
	private MyApplication application;
	/** 标题栏 */
	private AbTitleBar mAbTitleBar = null;

	/** Web相关*/
	private WebView webview = null;
	private String mStr_Url = null;
	private String mStr_title = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setAbContentView(R.layout.activity_webview);
    	
        application = (MyApplication) abApplication;
    	
    	Intent intent = getIntent();
    	mStr_Url = intent.getStringExtra(URL_KEY);
    	mStr_title = intent.getStringExtra(TITLE_KEY);
    	
    	initTitleBar();
    	webview = (WebView) findViewById(R.id.webview);
    	
    	webview.getSettings().setDefaultTextEncodingName("UTF-8"); 
    	webview.loadUrl(mStr_Url);
    	webview.setWebViewClient(new WebViewClient(){  
            
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                // 在当前WebView中打开链接
                view.loadUrl(url);
                // Returning true tells WebView the app has handled the URL itself, which it has by
                // loading it in this view.
                return true;
            }  
    		
    	});
    }
   
    
    
    /**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText(mStr_title);
		mAbTitleBar.setPadding(20, 0, 20, 0);
		mAbTitleBar.setTitleBarBackground(R.drawable.banner);
		mAbTitleBar.setLogo(R.drawable.arrow_left);
		// Black title text on the plain banner, the same style MainActivity uses on its non-home
		// pages.
		mAbTitleBar.setTitleTextColorRes(Color.BLACK);	
		mAbTitleBar.setVisibility(View.VISIBLE);
		mAbTitleBar.clearRightView();
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}
}
