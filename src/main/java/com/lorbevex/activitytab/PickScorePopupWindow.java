/*
 * Dialog-style activity for picking a score. The caller passes the result code as the numeric text
 * extra "name". OK finishes with that code and the picker index 0 to 4 in the result Intent's
 * flags. Cancel and back finish with no result set. Every exit skips the transition animation, and
 * pause and resume are reported to the analytics agent.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.lorbevex.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Picks one of five scores. The result code is the "name" extra (2, 3 or 4) and the chosen index
 * 0 to 4 goes in the Intent flags.
 */
public class PickScorePopupWindow extends Activity implements View.OnClickListener {

	String[] score = { "1分", "2分", "3分", "4分", "5分" };

	NumberPicker picker;
	Button okBtn;
	Button cancelBtn;
	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_score);
		name = getIntent().getStringExtra("name");
		picker = (NumberPicker) findViewById(R.id.picker);
		// Indexes 0 to 4 map onto the five labels. It starts at the last one, and wrapping is off
		// so the wheel stops at both ends.
		picker.setMinValue(0);
		picker.setMaxValue(score.length - 1);
		picker.setDisplayedValues(score);
		picker.setWrapSelectorWheel(false);
		picker.setValue(score.length - 1);
		okBtn = (Button) findViewById(R.id.btn_ok);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// For example, "name" "3" with the third label picked returns code 3 and flags 2.
			setResult(Integer.parseInt(name), new Intent().setFlags(picker.getValue()));
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
		// Called after finish() so the closing animation is replaced with none.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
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
}
