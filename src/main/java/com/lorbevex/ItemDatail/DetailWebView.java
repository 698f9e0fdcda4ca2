/*
 * Shows a web page whose address comes from the launching intent's "webSite" extra, in a WebView
 * with JavaScript on. Every load carries the "referal" header from a shared map: first the
 * starting page, then each followed link, whose own address overwrites that value. A progress
 * dialog follows loading through the chrome client, and the back button or back key closes the
 * screen with a slide-right animation. Whether the "demo" script bridge is offered depends on
 * whether a page's host matches the host of HttpConnect.host.
 */
package com.lorbevex.ItemDatail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lorbevex.R;
import com.lorbevex.VKLog;
import com.lorbevex.data.HttpConnect;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class DetailWebView extends Activity {
	private WebView mWebView;
	/**
	 * Bridge calls arrive off the UI thread, so they are posted through this handler before the
	 * WebView is touched.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog proDialog;
	/**
	 * Extra request headers reused for every load; link handling changes the "referal" value in
	 * place.
	 */
	private Map<String, String> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_webview);
		Intent intent = this.getIntent();

		String webSite = intent.getStringExtra("webSite");

		mWebView = (WebView) findViewById(R.id.detail_webview);
		Button btn_back = (Button)findViewById(R.id.back_btn);
		Button btn_ok = (Button) findViewById(R.id.commit_btn);
		TextView title = (TextView) findViewById(R.id.tv_id);
		btn_ok.setVisibility(Button.GONE);
		title.setVisibility(TextView.GONE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailWebView.this.finish();
				DetailWebView.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		map = new HashMap<String, String>();
		map.put("referal", "http://www.groupbuy.example");
		VKLog.e("info", "------"+map.get("referal"));
		mWebView.loadUrl(webSite, map);
		// Shown after loading starts; the progress callback below rewrites its percent text.
		proDialog = ProgressDialog.show(this, "正在加载", "请稍后...0%");
		
		proDialog.setCancelable(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				proDialog.setMessage("请稍后..." + newProgress + "%");
				// Closed at 80 percent rather than waiting for 100.
				if (newProgress >= 80) {
					proDialog.dismiss();
				}
			}
		});
		// 只把"demo"对象给本应用自己主机的页面，外站页面的脚本不能经它进入应用
		if (isOwnHost(webSite)) {
			mWebView.addJavascriptInterface(new Object() {
				public void clickOnAndroid() {
					mHandler.post(new Runnable() {
						public void run() {
							mWebView.loadUrl("javascript:wave()");
						}
					});
				}
			}, "demo");
		}
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Leaving this app's host removes the bridge before the next page loads.
				if (!isOwnHost(url)) {
					view.removeJavascriptInterface("demo");
				}
				map.put("referal",url);
				view.loadUrl(url, map);				
				// Returning true stops the WebView's own navigation, because the link was already
				// loaded here with the headers.
				return true;
            }
		});
	}

	/**
	 * True only when the URL parses to a non-null host equal to HttpConnect.host's host, so
	 * relative or hostless URLs give false.
	 */
	private static boolean isOwnHost(String url) {
		String host = Uri.parse(url).getHost();
		return host != null && host.equals(Uri.parse(HttpConnect.host).getHost());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (proDialog != null)
				proDialog.dismiss();
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Returns false for every key, so the event is not marked as handled, even after
		// finishing.
		return false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the call in onResume so the Umeng analytics agent can time the session.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
}
