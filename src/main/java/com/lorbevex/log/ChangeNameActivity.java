/*
 * Lets a user who signed in through a social account choose a user name, then registers that
 * account with the server. onCreate takes the token, openid, expiry, source and avatar URL from
 * the launching intent and prefills any suggested name. The login button trims and checks the
 * name, and doLogin shows a wait dialog while postLogin sends the request through HttpConnect. The
 * reply handler stores the user data, records the name and login type, and, when UserInfo does not
 * report a logout, saves the credentials for auto-login and finishes with result 1.
 */
package com.lorbevex.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.LoadingActivity;
import com.lorbevex.R;
import com.lorbevex.UserBehaviorData;
import com.lorbevex.activitytab.MyLorbeVexActivity;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.UserInfo;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ChangeNameActivity extends Activity implements View.OnClickListener {
	
	Button logButton;
	EditText editTextName;
	
	String name;
	
	/**
	 * Social-login values copied from the intent; postLogin sends them, and a successful reply
	 * saves them to preferences.
	 */
	String access_token;
	String openid;
	String expires_in;
	String from;
	String imageurl;
	
    private SharedPreferences spLogNextTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylingtuan_log_changename);
		// Opens the preference file named by LoadingActivity, under which the auto-login keys are
		// written.
		spLogNextTime= getSharedPreferences(LoadingActivity.SP_FILE_NAME, Activity.MODE_PRIVATE);
		
		name = getIntent().getStringExtra("name");
		access_token = getIntent().getStringExtra("access_token");
		openid = getIntent().getStringExtra("openid");
		expires_in = getIntent().getStringExtra("expires_in");
		from = getIntent().getStringExtra("from");
		imageurl = getIntent().getStringExtra("imageurl");

		findViewById(R.id.commit_btn).setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_id)).setText("设置用户名");
		findViewById(R.id.back_btn).setOnClickListener(this);
		logButton = (Button) findViewById(R.id.logView_button_login);
		editTextName = (EditText) findViewById(R.id.logView_editText_name);
		logButton.setOnClickListener(this);
		
		// A suggested name is shown only when it is not blank, with the cursor placed after its
		// last character.
		if(!name.trim().equals("")){
			editTextName.setText(name);
			editTextName.setSelection(name.length());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.logView_button_login:
			// The trimmed text is stored back into the field because postLogin reads the name
			// field rather than taking it as a parameter.
			name = editTextName.getText().toString().trim();
			if(name.equals("")){
				Toast.makeText(ChangeNameActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			doLogin();
			break;
		default:
			break;
		}
	}
	
	private void postLogin(String access_token, String openid,
			String expires_in, String from,
			final HttpConnect.HttpListener listener) {
		HashMap<String, String> model = new HashMap<String, String>();
		model.put("m", "Android");
		model.put("a", "sns_register");
		// Only the token, user name and avatar URL are URI-encoded; openid, source and expiry go
		// out as given.
		model.put("access_token", Uri.encode(access_token));
		model.put("openid", openid);
		model.put("from", from);
		model.put("expires_in", expires_in);
		model.put("username", Uri.encode(name));
		model.put("avatar_url", Uri.encode(imageurl));
		String longtitude = InitLocation.nowLocation.getLongitude() + "";
		String latitude = InitLocation.nowLocation.getLatitude() + "";
		model.put("u_lng", longtitude);
		model.put("u_lat", latitude);
		model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		model.put("only_id", C_SYSTEM_SETTING.IMEI);
		model.put("device", C_SYSTEM_SETTING.MODEL);
		HttpConnect.doGet(model, true, listener);
	}
	
	public void doLogin() {
		final AlertDialog al = new AlertDialog.Builder(this)
				.setTitle("请稍等...").setCancelable(true).create();
		al.show();

		postLogin(access_token, openid, expires_in, from,
				new HttpConnect.HttpListener() {

					// Left empty: only the two-argument main-thread callback below acts on the
					// reply.
					@Override
					public void requestCompleteOnMainThread(String request,
							String response, int tag) {
						
					}

					@Override
					public void requestCompleteOnMainThread(String request,
							String returnString) {
						
						// The dialog is cancelable, so if the user dismissed it before the reply
						// arrived, the whole response is ignored.
						if (al != null && al.isShowing()) {
							al.dismiss();
							// A connection-failure text is set first, so the toasts below show it
							// unless the parsing step stores another message.
							UserInfo.getInstance().setMessage("连接服务器失败!");
							if (returnString != "NO") {
								HttpConnect.setLogUserInfo(returnString);
								// 设置用户名称
								UserInfo.setUserName(name);
					            // Source "qq" sets login type 2; any other source sets 3.
					            if(from.equals("qq")){
					            	MyLorbeVexActivity.getInstance().TypeLogin = 2;
					            } else {
					            	MyLorbeVexActivity.getInstance().TypeLogin = 3;
					            }
							}
							
							if (!UserInfo.getInstance().isLogOut()) {
								MyToast.ImageToast(ChangeNameActivity.this, UserInfo
										.getInstance().getMessage(),
										Toast.LENGTH_SHORT);
								// Auto-login details are saved only when MyLorbeVexActivity
								// exists.
								if(MyLorbeVexActivity.getInstance()!=null){
									//保存登陆信息,并且下次自动登陆
									spLogNextTime.edit().putBoolean(LoadingActivity.isLogNextTime, true).commit();
									// Each key is written in its own edit and committed at once,
									// so every value is stored before the activity finishes.
									spLogNextTime.edit().putString(LoadingActivity.logFrom, from).commit();
									spLogNextTime.edit().putString(LoadingActivity.openid, openid).commit();
									spLogNextTime.edit().putString(LoadingActivity.access_token, access_token).commit();
									spLogNextTime.edit().putString(LoadingActivity.expires_in, expires_in).commit();

									// Errors from the log submission or from resetting the main
									// tab are printed and swallowed, so the screen still closes.
									try {
										UserBehaviorData.submitCountLog();
										MyLorbeVexActivity.getInstance().initUnlogin();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Result code 1 is set only on this path, letting the caller tell
								// a finished login from a plain back press.
								setResult(1);
								ChangeNameActivity.this.finish();
								overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
							} else {
								// On failure the screen stays open with the stored message, so the
								// user can edit the name and retry.
								Toast.makeText(ChangeNameActivity.this, UserInfo
										.getInstance().getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}

					}

					@Override
					public void requestResponse(String request, String response,
							int tag) {
						
					}

					@Override
					public void requestResponse(String request,
							String returnString) {

					}

				});
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses and resumes the analytics session in step with the activity lifecycle.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		// Finishes with the same slide-right animation as the back button instead of the default
		// transition.
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
}
