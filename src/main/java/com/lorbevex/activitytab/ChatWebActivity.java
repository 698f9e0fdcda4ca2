/*
 * Shows a chat web page in a WebView with JavaScript enabled, titled with the "name" extra. The
 * URL is built from HttpConnect.host, the "uid" extra and the current user's id. For example, uid
 * 42 and own id 7 give host + "/forum.php?mod=speak&uid=42&myuid=7". The back key first steps back
 * through the WebView's history, and only closes the screen, sliding right, once there is none.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevex.R;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.UserInfo;

public class ChatWebActivity extends Activity {
	
	WebView mWebView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatweb);
		LinearLayout ll = (LinearLayout) findViewById(R.id.chat_web_title);
		Button backBtn = (Button)ll.findViewById(R.id.back_btn);
		Button rightBtn = (Button)ll.findViewById(R.id.commit_btn);
		TextView title = (TextView)ll.findViewById(R.id.tv_id);
		
		backBtn.setText("返回");
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 goback();
			}
		});

		String name = getIntent().getStringExtra("name");
		title.setText(name);
		rightBtn.setVisibility(View.INVISIBLE);
		
		mWebView = (WebView) findViewById(R.id.chat_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		String url = HttpConnect.host + "/forum.php?mod=speak&uid=";
		String uid = getIntent().getStringExtra("uid");
		url += uid;
		url += "&myuid=";
		url += UserInfo.getMyInfo().getID();
		// Returning true after loadUrl keeps every followed link inside this WebView instead of
		// passing it to another app.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(url);
	}
	
	public void goback(){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Back is consumed either way, while every other key falls through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK)
			goback();
		else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
}
