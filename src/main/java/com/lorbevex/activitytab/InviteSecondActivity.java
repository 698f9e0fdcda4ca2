/*
 * Collects an invitation message and a share-or-not choice and returns them to the caller. A
 * toggle button works as a checkbox through its selected state. The send button returns result
 * code 1 with the extras "sign" and "share", but only when the text is non-empty. Back finishes
 * without setting any result.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorbevex.R;
import com.umeng.analytics.MobclickAgent;

/*活动邀请代码*/
public class InviteSecondActivity extends Activity {

	Context mContext;
	Button sendBtn;
	EditText signEdit;
	Button shareBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The soft keyboard stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invitesecond);
		
		mContext = this;
		
		signEdit = (EditText)findViewById(R.id.invite_edit_sign);
		
		shareBtn = (Button)findViewById(R.id.invite_share_checked);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected state is the only record of the choice, and it is read when send is
				// pressed.
				shareBtn.setSelected(!shareBtn.isSelected());
				if (shareBtn.isSelected()) {
					shareBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_box_selcted));
				} else {
					shareBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_box_normal));
				}
			}
		});
		
		sendBtn = (Button)findViewById(R.id.invite_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the length is checked, so text made only of spaces still passes.
				if (signEdit.getText().length() > 0) {
					Intent intent = new Intent();
					intent.putExtra("sign", signEdit.getText().toString());
					intent.putExtra("share", shareBtn.isSelected());
					setResult(1,intent);
					
					finish();
					// Passing 0, 0 turns off the exit animation.
					overridePendingTransition(0, 0);
				} else {
					Toast.makeText(mContext, "邀请语不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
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

	@Override
	public void onBackPressed() {
		// No setResult is called here, so the caller receives RESULT_CANCELED and no extras.
		finish();
		overridePendingTransition(0, 0);
	}
}
