/*
 * Lets the user report wrong shop information and send it to the server as one GET request.
 * Checkboxes and radio buttons each append their label to the editable text box. The checkboxes
 * also collect their labels in message, and the chosen radio label is kept in maperr. Speech
 * recognition can append dictated text. The commit button builds the request from these fields
 * plus location and device values, then shows the server's "msg" reply as a toast.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CorrectActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
		RecognizerDialogListener, View.OnClickListener {

	public RadioGroup radioGroup;
	public RadioButton rb1, rb2, rb3;
	public CheckBox cb1, cb2, cb3, cb4;
	public Button backBtn, commitBtn, speakBtn;
	public AutoCompleteTextView textView;
	/**
	 * Sent as no request parameter. Only shopid and the other fields reach correctErrData's map.
	 */
	public String pid = "";
	public String shopid = "";
	/**
	 * Concatenated labels of the checkboxes ticked so far, kept separately from the text the user
	 * can edit.
	 */
	private String message = "";
	/**
	 * Label of the selected radio button. It stays null until the first selection event.
	 */
	private String maperr;
	private RecognizerDialog iatDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_correction_err);
		if (getIntent().getStringExtra("shopid") != "") {
			shopid = getIntent().getStringExtra("shopid");
		}
		initView();
	}

	private void initView() {
		// CheckBox
		cb1 = (CheckBox) findViewById(R.id.checkbox_1);
		cb2 = (CheckBox) findViewById(R.id.checkbox_2);
		cb3 = (CheckBox) findViewById(R.id.checkbox_3);
		cb4 = (CheckBox) findViewById(R.id.checkbox_4);
		cb1.setOnCheckedChangeListener(this);
		cb2.setOnCheckedChangeListener(this);
		cb3.setOnCheckedChangeListener(this);
		cb4.setOnCheckedChangeListener(this);
		// RadioButton
		rb1 = (RadioButton) findViewById(R.id.correct_btn_1);
		rb2 = (RadioButton) findViewById(R.id.correct_btn_2);
		rb3 = (RadioButton) findViewById(R.id.correct_btn_3);

		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		textView = (AutoCompleteTextView) findViewById(R.id.correct_text_view);
		radioGroup.setOnCheckedChangeListener(this);

		backBtn = (Button) findViewById(R.id.back_btn);
		commitBtn = (Button) findViewById(R.id.commit_btn);
		speakBtn = (Button) findViewById(R.id.btn_speak);
		backBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		speakBtn.setOnClickListener(this);

		// The flag is saved before the guide screen starts, so the guide (picture 7) appears only
		// on the first visit to this screen.
		if (!C_SYSTEM_SETTING.getShowGuide(this, "correctmistake")) {
			C_SYSTEM_SETTING.saveShowGuide(this, "correctmistake", true);
			startActivity(new Intent(this, AppGuideActivity.class).putExtra("pic", 7));
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Shared by all four checkboxes. Ticking appends the box's label both to the text box and to
	 * message.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String text = textView.getText().toString();
		CheckBox btn = (CheckBox) buttonView;
		if (isChecked) {

			textView.setText(text + btn.getText().toString());
			message += btn.getText().toString();
			
		} else {
			// Unticking replaces every occurrence of the label with one space, in the text and in
			// message alike. For example, ticking labels "A" then "B" gives message "AB", and
			// unticking "A" leaves " B".
			text = text.replace(btn.getText().toString(), " ");
			message = message.replace(btn.getText().toString(), " ");
			textView.setText(text);
		}
	}

	/**
	 * Keeps at most one radio label in the text. Every radio label is stripped first, then the
	 * checked one is appended. For example, text "xR1" becomes "xR2" when the selection moves from
	 * R1 to R2.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String text = textView.getText().toString();
		String[] rbs = new String[] { rb1.getText().toString(), rb2.getText().toString(), rb3.getText().toString() };
		// Resetting here means an id outside the three cases leaves maperr empty.
		maperr = "";
		for (int i = 0; i < rbs.length; i++) {
			if (text.contains(rbs[i])) {
				text = text.replace(rbs[i], "");
			}
		}
		switch (checkedId) {

		case R.id.correct_btn_1:
			text += rb1.getText().toString();
			maperr = rb1.getText().toString();
			break;
		case R.id.correct_btn_2:
			text += rb2.getText().toString();
			maperr = rb2.getText().toString();
			break;
		case R.id.correct_btn_3:
			text += rb3.getText().toString();
			maperr = rb3.getText().toString();
			break;
		default:
			break;
		}

		textView.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.commit_btn:
			// Only the two-argument main-thread callback acts. The other three callbacks ignore
			// the response.
			correctErrData(pid, shopid, new HttpConnect.HttpListener() {

				@Override
				public void requestResponse(String url, String content) {

				}

				@Override
				public void requestCompleteOnMainThread(String url, String content) {
					// The reply must be JSON with a string "msg". If parsing fails or msg is not a
					// string, the exception is only printed and no toast appears.
					try {
						JSONObject json = new JSONObject(content);
						String msg = (String) json.get("msg");
						Toast.makeText(CorrectActivity.this, msg, 2000).show();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void requestCompleteOnMainThread(String url, String content, int resultCode) {

				}

				@Override
				public void requestResponse(String url, String content, int resultCode) {

				}
			});
			break;
		case R.id.btn_speak:
			showSpeakView();
			break;
		default:
			break;
		}
	}

	/**
	 * The pid argument is accepted but never put into the parameters. The free text is sent
	 * URL-encoded as UTF-8, while message and maperr are added as they stand.
	 */
	public void correctErrData(String pid, String shopid, HttpConnect.HttpListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("m", "Android");
		params.put("a", "error");
		params.put("message", message);
			String content ="";
			try {
				// If encoding throws, content keeps its initial value and is sent as that.
				content = URLEncoder.encode(textView.getText().toString(),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.put("content", content);
		params.put("map_error", maperr);
		params.put("shopids", shopid);

		// The coordinates come from the location shared by InitLocation, turned into text by
		// string concatenation.
		String u_lng = InitLocation.nowLocation.getLongitude() + "";
		String u_lat = InitLocation.nowLocation.getLatitude() + "";

		params.put("u_lng", u_lng);
		params.put("u_lat", u_lat);
		params.put("width", C_SYSTEM_SETTING.SCREENWIDTH);// get param
		params.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);// get param
		params.put("only_id", C_SYSTEM_SETTING.IMEI);// get param
		params.put("device", C_SYSTEM_SETTING.MODEL);
		HttpConnect.doGet(params, true, listener);
	}

	/**
	 * Builds a new recognizer dialog on each press, set to the "vsearch" engine at a 16 kHz sample
	 * rate. Results arrive in onResults.
	 */
	public void showSpeakView() {
		// 初始化识别对话框
		iatDialog = new RecognizerDialog(this, "appid=" + "YOUR_APP_ID");
		iatDialog.setListener(this);
		iatDialog.setEngine("vsearch", null, null);
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		iatDialog.show();
	}

	@Override
	public void onEnd(SpeechError arg0) {

	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Only the first result of each batch is appended. Later batches, including the one marked
		// isLast, each append again.
		if (results.size()>0) {
			RecognizerResult result = results.get(0);
			textView.setText(textView.getText() + result.text);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

	/**
	 * Back leaves with the same slide animation as the back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
