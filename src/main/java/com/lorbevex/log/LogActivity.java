/*
 * Login screen with two pages, inflated once in onCreate and swapped with setContentView. One page
 * takes a name and password; the other registers in steps kept in step. Both end in doLogin, which
 * makes the network calls on a worker thread and then reads the outcome on the UI thread from
 * UserInfo's logged-out flag and message. Third-party sign-in goes through SignIn and a snslogin
 * request, and an unbound account moves on to ChangeNameActivity. On success the way of logging in
 * is saved to the preferences LoadingActivity reads.
 */
package com.lorbevex.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.LoadingActivity;
import com.lorbevex.R;
import com.lorbevex.UserBehaviorData;
import com.lorbevex.activitytab.MyLorbeVexActivity;
import com.lorbevex.custom.VKRegisterView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.UserInfo;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import oauth.SignIn;

public class LogActivity extends Activity implements View.OnClickListener {

	View logView;
	View registerView;
	/**
	 * The two toggles replace the page titles, and onClick tells them apart by identity rather
	 * than by id.
	 */
	View logToggle;
	View regToggle;

	EditText editTextName;
	EditText editTextPassword;
	CheckBox rememberBox;

	// Register steps: 1 name and e-mail, 2 password, 3 sending, 4 done.
	VKRegisterView registerBar;
	View usernameLayout;
	EditText regName;
	EditText regEmail;
	EditText regPassword;
	EditText regConfirm;
	Button handInBtn;
	/**
	 * step changes only through setRegisterStep; onRegister records which page is showing and
	 * decides what back does.
	 */
	int step = 1;
	boolean onRegister = false;

	/**
	 * name and password are set just before doLogin, read on its worker thread, and saved to
	 * preferences on success.
	 */
	String name;
	String password;

	private SharedPreferences spLogNextTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spLogNextTime = getSharedPreferences(LoadingActivity.SP_FILE_NAME, Activity.MODE_PRIVATE);

		logView = getLayoutInflater().inflate(R.layout.mylingtuan_log, null);
		logToggle = initTitle(logView, R.layout.btn_regview_log);
		editTextName = (EditText) logView.findViewById(R.id.logView_editText_name);
		editTextPassword = (EditText) logView.findViewById(R.id.logView_editText_password);
		rememberBox = (CheckBox) logView.findViewById(R.id.logView_checkBox_rememberPassword);
		// Prefills the name saved after the last successful login, or an empty field on first use.
		editTextName.setText(spLogNextTime.getString(LoadingActivity.nameSp, ""));
		logView.findViewById(R.id.logView_button_login).setOnClickListener(this);
		logView.findViewById(R.id.goregister_btn).setOnClickListener(this);
		logView.findViewById(R.id.logbytx_button).setOnClickListener(this);
		logView.findViewById(R.id.logbysina_button).setOnClickListener(this);

		registerView = getLayoutInflater().inflate(R.layout.mylingtuan_register, null);
		regToggle = initTitle(registerView, R.layout.btn_regview_reg);
		// The bar's children are inflated after its constructor ran, so it looks them up again.
		registerBar = (VKRegisterView) getLayoutInflater().inflate(R.layout.vk_register_bar, null);
		registerBar.initview(this);
		((ViewGroup) registerView.findViewById(R.id.register_bar)).addView(registerBar);
		usernameLayout = registerView.findViewById(R.id.register_username_linearlayout);
		regName = (EditText) registerView.findViewById(R.id.register_editText_phonenum);
		regEmail = (EditText) registerView.findViewById(R.id.register_editText_sms);
		regPassword = (EditText) registerView.findViewById(R.id.logView_editText_password);
		regConfirm = (EditText) registerView.findViewById(R.id.register_editText_confirmpassword);
		handInBtn = (Button) registerView.findViewById(R.id.register_button_handIn);
		handInBtn.setOnClickListener(this);
		registerView.findViewById(R.id.register_button_goLog).setOnClickListener(this);
		// step is already 1, so the bar is not told; this call only sets field visibility and the
		// button text.
		setRegisterStep(1);

		showPage(false);
	}

	private void showPage(boolean register) {
		onRegister = register;
		setContentView(register ? registerView : logView);
	}

	// The log/register toggle takes the place of the title.
	private View initTitle(View page, int toggleLayout) {
		page.findViewById(R.id.commit_btn).setVisibility(View.GONE);
		page.findViewById(R.id.back_btn).setOnClickListener(this);
		View title = page.findViewById(R.id.tv_id);
		ViewGroup bar = (ViewGroup) title.getParent();
		View toggle = getLayoutInflater().inflate(toggleLayout, bar, false);
		// The toggle is inserted at the title's index with the title's layout params before the
		// title is removed, so it takes exactly the title's place in the bar.
		bar.addView(toggle, bar.indexOfChild(title), title.getLayoutParams());
		bar.removeView(title);
		toggle.setOnClickListener(this);
		return toggle;
	}

	@Override
	public void onClick(View v) {
		if (v == logToggle || v == regToggle) {
			// The toggle on the login page opens the register page and the other way round: v ==
			// logToggle gives showPage(true).
			showPage(v == logToggle);
			return;
		}
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.logView_button_login:
			// The name is trimmed but the password is taken as typed, so a name of only spaces
			// counts as empty while a password of spaces does not.
			name = editTextName.getText().toString().trim();
			password = editTextPassword.getText().toString();
			if (name.equals("") || password.equals("")) {
				Toast.makeText(LogActivity.this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			doLogin(false);
			break;
		case R.id.goregister_btn:
			showPage(true);
			break;
		case R.id.register_button_goLog:
			showPage(false);
			break;
		case R.id.register_button_handIn:
			nextStep();
			break;
		case R.id.logbytx_button:
			otherLogin("qq");
			break;
		case R.id.logbysina_button:
			otherLogin("sina");
			break;
		default:
			break;
		}
	}

	private void setRegisterStep(int s) {
		// The bar is told only when the step changes; step 4 is set on the bar directly by doLogin
		// and never passes through here.
		if (s != step) {
			registerBar.setStep(s);
		}
		step = s;
		// Step 1 shows name and e-mail, step 2 the two password fields, and step 3 hides both
		// while the request runs; only step 1 labels the button 下一步.
		usernameLayout.setVisibility(s == 1 ? View.VISIBLE : View.GONE);
		regPassword.setVisibility(s == 2 ? View.VISIBLE : View.GONE);
		regConfirm.setVisibility(s == 2 ? View.VISIBLE : View.GONE);
		handInBtn.setText(s == 1 ? "下一步" : "注册");
	}

	private void nextStep() {
		// At step 3 neither branch runs, so more presses while the request is out do nothing.
		if (step == 1) {
			if (regName.getText().toString().trim().equals("")
					|| regEmail.getText().toString().trim().equals("")) {
				Toast.makeText(LogActivity.this, "用户名和邮箱不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			setRegisterStep(2);
		} else if (step == 2) {
			String pwd = regPassword.getText().toString();
			if (pwd.equals("")) {
				Toast.makeText(LogActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!pwd.equals(regConfirm.getText().toString())) {
				Toast.makeText(LogActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			name = regName.getText().toString().trim();
			password = pwd;
			setRegisterStep(3);
			doLogin(true);
		}
	}

	/**
	 * Builds the fields every request here shares: m, the action a, the current position and the
	 * device values from C_SYSTEM_SETTING. InitLocation.nowLocation must be set before this runs,
	 * because its getters are called directly.
	 */
	private HashMap<String, String> stdRequest(String action) {
		HashMap<String, String> model = new HashMap<String, String>();
		model.put("m", "Android");
		model.put("a", action);
		// Appending "" turns the coordinate into its decimal text, so 121.47 becomes "121.47".
		String longtitude = InitLocation.nowLocation.getLongitude() + "";
		String latitude = InitLocation.nowLocation.getLatitude() + "";
		model.put("u_lng", longtitude);
		model.put("u_lat", latitude);
		model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		model.put("only_id", C_SYSTEM_SETTING.IMEI);
		model.put("device", C_SYSTEM_SETTING.MODEL);
		return model;
	}

	// Registering first, then logging in with the new account, which also loads its user data.
	public void doLogin(final boolean register) {
		// The dialog is cancelable, so the user may dismiss it; the callback below then drops the
		// outcome.
		final AlertDialog al = new AlertDialog.Builder(this)
				.setTitle("请稍等...").setCancelable(true).create();
		al.show();
		final String email = regEmail.getText().toString().trim();
		// Preset so that a failure leaving no other message still shows 连接服务器失败!.
		UserInfo.getInstance().setMessage("连接服务器失败!");
		new Thread(new Runnable() {
			public void run() {
				if (register) {
					HttpConnect.getRegister(name, password, email);
				}
				// A plain login always validates. After registering, login runs only if UserInfo
				// no longer reports logged out, so a refused registration skips it.
				if (!register || !UserInfo.getInstance().isLogOut()) {
					HttpConnect.getValidation(stdRequest("login"), name, password);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// A dismissed dialog means the user stopped waiting: no preferences are
						// written and the screen stays open.
						if (!al.isShowing()) {
							return;
						}
						al.dismiss();
						if (!UserInfo.getInstance().isLogOut()) {
							if (register) {
								// Only the bar shows step 4; step stays 3 because the screen
								// finishes right after.
								registerBar.setStep(4);
							}
							// The remember box decides whether the next start logs in again. Name
							// and password are saved either way, and removing logFrom marks this
							// as a password login rather than a third-party one.
							spLogNextTime.edit().putBoolean(LoadingActivity.isLogNextTime, rememberBox.isChecked()).commit();
							spLogNextTime.edit().putString(LoadingActivity.nameSp, name).commit();
							spLogNextTime.edit().putString(LoadingActivity.passwordSp, password).commit();
							spLogNextTime.edit().remove(LoadingActivity.logFrom).commit();
							// TypeLogin is 1 for a password login, 2 for qq and 3 for any other
							// third-party source.
							MyLorbeVexActivity.TypeLogin = 1;
							loginDone();
						} else {
							if (register) {
								// A failed registration goes back to the password step with name
								// and e-mail kept, ready for another try.
								setRegisterStep(2);
							}
							Toast.makeText(LogActivity.this, UserInfo.getInstance().getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private void otherLogin(final String from) {
		// SignIn returns the nickname and token fields, and this screen then asks the server for
		// the account behind openid.
		SignIn.login(this, from, new SignIn.Listener() {
			@Override
			public void onComplete(final String nickname, final String access_token,
					final String openid, final String expires_in) {
				final AlertDialog al = new AlertDialog.Builder(LogActivity.this)
						.setTitle("请稍等...").setCancelable(true).create();
				al.show();
				// The same request as HttpConnect.getOtherValidation, which gives no word when it is done.
				HashMap<String, String> model = stdRequest("snslogin");
				// Only the request carries the token URI-encoded; the preferences and the extras
				// below keep it as received.
				model.put("access_token", Uri.encode(access_token));
				model.put("openid", openid);
				model.put("expires_in", expires_in);
				model.put("from", from);
				HttpConnect.doGet(model, false, new HttpConnect.HttpListener() {

					@Override
					public void requestCompleteOnMainThread(String request,
							String response, int tag) {

					}

					// Only this overload acts on the reply; the other three callbacks are left
					// empty.
					@Override
					public void requestCompleteOnMainThread(String request,
							String returnString) {
						if (!al.isShowing()) {
							return;
						}
						al.dismiss();
						// The reply NO is shown as 连接服务器失败!, and nothing is stored.
						if ("NO".equals(returnString)) {
							Toast.makeText(LogActivity.this, "连接服务器失败!", Toast.LENGTH_SHORT).show();
							return;
						}
						// setLogUserInfo parses the reply into UserInfo, and its logged-out flag
						// then tells a bound account from an unbound one.
						HttpConnect.setLogUserInfo(returnString);
						if (!UserInfo.getInstance().isLogOut()) {
							// A third-party login always remembers itself, whatever the box says,
							// and saves what the next start needs to repeat it.
							spLogNextTime.edit().putBoolean(LoadingActivity.isLogNextTime, true).commit();
							spLogNextTime.edit().putString(LoadingActivity.logFrom, from).commit();
							spLogNextTime.edit().putString(LoadingActivity.openid, openid).commit();
							spLogNextTime.edit().putString(LoadingActivity.access_token, access_token).commit();
							spLogNextTime.edit().putString(LoadingActivity.expires_in, expires_in).commit();
							MyLorbeVexActivity.TypeLogin = from.equals("qq") ? 2 : 3;
							loginDone();
						} else {
							// No account is bound to this openid yet: the user picks a name first.
							startActivityForResult(new Intent(LogActivity.this, ChangeNameActivity.class)
									.putExtra("name", nickname)
									.putExtra("access_token", access_token)
									.putExtra("openid", openid)
									.putExtra("expires_in", expires_in)
									.putExtra("from", from)
									.putExtra("imageurl", ""), 1);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
		});
	}

	private void loginDone() {
		MyToast.ImageToast(LogActivity.this, UserInfo.getInstance().getMessage(),
				Toast.LENGTH_SHORT);
		// A failure while reporting or refreshing the My tab is only logged, so the screen still
		// closes.
		try {
			UserBehaviorData.submitCountLog();
			MyLorbeVexActivity.getInstance().initUnlogin();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChangeNameActivity has finished the login itself.
		if (resultCode == 1) {
			// Any other result, such as RESULT_CANCELED when the user backs out of the name
			// screen, keeps this screen open.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent's pause and resume calls follow this activity's lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		// On the register page, back steps down before leaving: step 2 returns to step 1, and step
		// 1 returns to the login page. Back closes the screen only from the login page.
		if (onRegister) {
			if (step > 1) {
				setRegisterStep(step - 1);
			} else {
				showPage(false);
			}
			return;
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
