/*
 * Transparent chooser that opens the camera or the gallery, then passes the picker's own Intent
 * back unchanged as result 1. A cancelled or empty pick finishes with no result set, so the caller
 * sees the default cancelled result. Touches outside the panel close it, and every close path
 * skips the transition animation.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lorbevex.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Asks for a picture from the camera or the gallery. Result 1 carries the picked Uri in getData(),
 * or the camera's Bitmap in the "data" extra.
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

	/**
	 * Both request codes are handled the same way in onActivityResult; they only label the launch.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	Button takePhotoBtn;
	Button pickPhotoBtn;
	Button cancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
		pickPhotoBtn = (Button) findViewById(R.id.btn_pick_photo);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		// Taps on the panel itself must not count as taps outside it.
		findViewById(R.id.pop_layout).setOnClickListener(this);
	}

	/**
	 * Reached only for touches no child consumed. Because the panel itself takes clicks, this
	 * means a touch outside it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// Without an output Uri the camera returns a small Bitmap in the "data" extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PICK_PHOTO);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's own Intent goes back as it is: the gallery fills getData(), the camera the
		// "data" extra.
		if (resultCode == RESULT_OK && data != null) {
			setResult(1, data);
		}
		// Closes after any outcome, including a cancelled picker.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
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
