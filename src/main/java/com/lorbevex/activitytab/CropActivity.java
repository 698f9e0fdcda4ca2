/*
 * Lets the user turn a picture from a file path and save the result as a new JPEG. onCreate
 * decodes the file at reduced size and hands it to CropImage, which draws through the
 * CropImageView and posts progress messages to the handler. The rotate buttons forward
 * quarter-turn angles to CropImage. OK writes the cropped bitmap to a timestamped file, returns
 * its path to the caller, and finishes.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevex.R;
import com.lorbevex.custom.CropImage;
import com.lorbevex.custom.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

public class CropActivity extends Activity  implements View.OnClickListener  {
	
	/**
	 * Message codes for handler. SHOW_PROGRESS does nothing, and REMOVE_PROGRESS cancels queued
	 * SHOW_PROGRESS messages.
	 */
	public static final int SHOW_PROGRESS = 0;

	public static final int REMOVE_PROGRESS = 1;
			
	CropImageView mDisplay;
	Button rotateleftBtn;
	Button rotaterightBtn;
	Button button_cancel;
	Button button_ok;
	String mPath;
	TextView tv_title;
	Context mContext;
	CropImage mCropImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropactivity); 
		mPath = getIntent().getStringExtra("imagepath");
		Bitmap mBitmap = null;
		BitmapFactory.Options options= new BitmapFactory.Options();
		// inSampleSize 2 halves both sides, so a 4000×3000 file decodes as 2000×1500, a quarter of
		// the pixels.
		options.inSampleSize = 2;
		mBitmap = BitmapFactory.decodeFile(mPath, options);
		mDisplay = (CropImageView)findViewById(R.id.rotate_image);
		rotateleftBtn    =(Button) findViewById(R.id.rotate_left);
		rotaterightBtn   =(Button) findViewById(R.id.rotate_right);
		button_cancel  =(Button) findViewById(R.id.back_btn);
		button_ok      =(Button) findViewById(R.id.commit_btn);
		tv_title       =(TextView) findViewById(R.id.tv_id);
		button_ok.setText("确定");
		tv_title.setText("旋转图片");
		button_cancel.setText("返回");
		if (mBitmap != null) {
			mDisplay.clear();     		
			mDisplay.setImageBitmap(mBitmap);		
			mDisplay.setImageBitmapResetBase(mBitmap, true);
			// CropImage is created only for a decoded bitmap, so mCropImage stays null when the
			// path is missing or unreadable.
			mCropImage = new CropImage(this, mDisplay, handler);
			mCropImage.crop(mBitmap);	
		}
		rotateleftBtn.setOnClickListener(this);
		rotaterightBtn.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		button_ok.setOnClickListener(this);
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				break;
			case REMOVE_PROGRESS:
				handler.removeMessages(SHOW_PROGRESS);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotate_left:
			// 270 degrees is one quarter turn the other way from 90. Without a decoded picture there
			// is nothing to turn.
			if (mCropImage != null)
				mCropImage.startRotate(270.0f);	
			break;
		case R.id.rotate_right:
			if (mCropImage != null)
				mCropImage.startRotate(90.0f);
			break;
		case R.id.back_btn:
			finish();
			overridePendingTransition(0, 0);
			System.gc();
			break;
		case R.id.commit_btn:
			FileOutputStream fos = null;
			String filename = null;
			try
			{
				// Files go into a fixed folder on external storage, which is created on first
				// save.
				File file = new File("/sdcard/lorbevex");
				if(!file.exists()){
					file.mkdirs();
				}
				DateFormat dateFormat = new DateFormat();
				filename = "yyyyMMdd_kkmmss";
				// The name is the current time in the pattern year, month, day, underscore, then
				// hour (kk runs 1 to 24), minute and second, with ".jpg" added. Two saves within
				// one second produce the same name.
				filename = dateFormat.format(filename,Calendar.getInstance(Locale.CHINA))+".jpg";
				filename = file.getPath()+"/"+filename;			
				fos = new FileOutputStream(filename);
				
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				Bitmap cropresult = mCropImage.cropAndSave();
				// JPEG at quality 80 out of 100. Closing bos also closes fos underneath it.
				cropresult.compress(Bitmap.CompressFormat.JPEG, 80, bos);  
				
				
				bos.flush();  
				bos.close(); 
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// No path goes back when saving threw: the file may be missing or partly written.
				filename = null;
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			}
			if (filename != null) {
				Intent intent = new Intent();
				intent.putExtra("rotateimage", filename);
				// Result code 5 with the saved file's full path in the "rotateimage" extra. When
				// saving failed, no result is set.
				setResult(5,intent);
			}
			finish();
			overridePendingTransition(0, 0);
			System.gc();
			break;
		}
		
	}
	@Override
	protected void onPause() 
	{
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
		finish();
		overridePendingTransition(0, 0);
	}
	
}
