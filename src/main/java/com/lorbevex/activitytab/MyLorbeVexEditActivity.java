/*
 * Lets the user edit their own profile: name, age, gender, signature and head image. The profile
 * is passed in as an InviteList under the "info" extra. A new head image comes from
 * SelectPicPopupWindow and is then cropped by CropActivity before it is shown on headBtn. The save
 * button sends the fields and the current head bitmap through HttpConnect.doPostBBS. On success it
 * updates the InviteList, the shared UserInfo, the saved login name and the application's cached
 * head bitmap, then finishes with result code 1. Gender is held only in the selected state of two
 * buttons, and exactly one of them is selected at any time.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.LoadingActivity;
import com.lorbevex.R;
import com.lorbevex.custom.VKImageCompress;
import com.lorbevex.custom.VKWaitView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.InviteList;
import com.lorbevex.data.UserInfo;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.lorbevexApplication;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MyLorbeVexEditActivity extends Activity implements View.OnClickListener{
	boolean hasNewImage = false;
	
	
	EditText nameEdit;
	EditText ageEdit;
	EditText sexEdit;
	Button femaleBtn;
	Button maleBtn;
	ImageButton headBtn;
	EditText signEdit;
	
	InviteList info;
	
	VKWaitView vkwaitview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylingtuanedit);
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.mylingtuan_edit_title);
		Button backBtn = (Button)ll.findViewById(R.id.back_btn);
		Button rightBtn = (Button)ll.findViewById(R.id.commit_btn);
		TextView title = (TextView)ll.findViewById(R.id.tv_id);
		backBtn.setText("取消");
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		// The launching intent must carry an InviteList under "info"; its name and sex are read at
		// once, and equals is called on the sex.
		info = (InviteList)getIntent().getSerializableExtra("info");
		title.setText(info.getName());
		rightBtn.setText("保存");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postInfo();
			}
		});
		
		headBtn = (ImageButton)findViewById(R.id.mylingtuan_edit_head);
		lorbevexApplication app = (lorbevexApplication)getApplication();
		// Shows the cached head bitmap if the application holds one; otherwise the layout's own
		// drawable stays. postInfo later casts this drawable to BitmapDrawable.
		if(app.headBitmap != null){
			headBtn.setImageBitmap(app.headBitmap);
			headBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		headBtn.setOnClickListener(this);
		// The ids 1000, 1001 and 1002 replace the layout ids so that onClick can switch on them.
		headBtn.setId(1000);
			
		nameEdit = (EditText)findViewById(R.id.mylingtuan_edit_name);
		nameEdit.setText(info.getName());
		ageEdit = (EditText)findViewById(R.id.mylingtuan_edit_age);
		ageEdit.setText(info.getAge());
		femaleBtn = (Button)findViewById(R.id.mylingtuan_edit_sex_female);
		femaleBtn.setOnClickListener(this);
		femaleBtn.setId(1001);
		maleBtn = (Button)findViewById(R.id.mylingtuan_edit_sex_male);
		maleBtn.setOnClickListener(this);
		maleBtn.setId(1002);
		// Only the exact female string selects the female button; any other value, including an
		// empty one, selects male.
		if(info.getSex().equals("女")){
			femaleBtn.setSelected(true);
			femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_edit_female_selected));
		}else{
			maleBtn.setSelected(true);
			maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_edit_male_selected));
		}
				
		signEdit = (EditText)findViewById(R.id.mylingtuan_edit_sign);
		signEdit.setText(info.getSign());
			
		vkwaitview = new VKWaitView(this);
		vkwaitview.initView();
	}
	
	/**
	 * Shows the wait view, then builds two maps. data holds the account, location, screen size and
	 * device fields; params holds the edited fields. Both are posted together with the head image.
	 */
	private void postInfo(){
		vkwaitview.setTitle("正在提交，请稍等...");
		vkwaitview.show();
		
		//初始化url上的参数
		Map<String,String> data = new HashMap<String,String>();
		data.put("m","Android");
		data.put("mod", "useredit");
		data.put("username", UserInfo.getMyInfo().getName());
		data.put("uid",UserInfo.getMyInfo().getID());
		// InitLocation.nowLocation must already be set, because it is dereferenced here.
		String longtitude_U = ""+InitLocation.nowLocation.getLongitude();
		String latitude_U = ""+InitLocation.nowLocation.getLatitude();
		data.put("u_lng",longtitude_U);
		data.put("u_lat",latitude_U);
		data.put("width",C_SYSTEM_SETTING.SCREENWIDTH);
		data.put("height",C_SYSTEM_SETTING.SCREENHEIGHT);
		data.put("only_id",C_SYSTEM_SETTING.IMEI);
		data.put("device",C_SYSTEM_SETTING.MODEL);
		
		//初始化拼到地址后的参数
		Map<String,String> params = new HashMap<String,String>();
		String strName = nameEdit.getText().toString();
		String transferNameKey = "";
		try {
			// Java requires UTF-8 support, so this catch only satisfies the checked exception; in
			// practice an encoded name is always sent.
			transferNameKey = URLEncoder.encode(strName,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("editusername", transferNameKey);
		// Gender is sent as the code 2 for female and 1 for male, taken from which button is
		// selected.
		if(femaleBtn.isSelected()){
			params.put("gender", "2");
		}else{
			params.put("gender", "1");
		}
		params.put("age",ageEdit.getText().toString());
		String transferSignKey = "";
		try {
			transferSignKey = URLEncoder.encode(signEdit.getText().toString(),"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Log.e("*******",transferSignKey);
		params.put("sightml", transferSignKey);
		
		//头像参数需要的bitmap
		BitmapDrawable bd = (BitmapDrawable)headBtn.getDrawable();
		Bitmap bmp = bd.getBitmap();
		
		final lorbevexApplication app = (lorbevexApplication)getApplication();
		// Of the four callbacks, only the two-argument requestCompleteOnMainThread acts; the
		// others are empty.
		HttpConnect.doPostBBS(data,params,bmp,new HttpConnect.HttpListener(){
			@Override
			public void requestResponse(String request, String response) {
				
			}
			@Override
			public void requestCompleteOnMainThread(String request,String response) {
				// The wait view is hidden first, whatever the outcome.
				if(vkwaitview.isShowing()){
					vkwaitview.hide();
				}
				// A null or empty parsed result is shown as a generic failure toast.
				ArrayList<HashMap<String,Object>> result = VKItemUtils.parsalJsonToResult(response);
				if(result != null && result.size()>0){
					// An errcode of "1" is a failure and shows the server's msg; any other errcode
					// value is treated as success.
					if(result.get(0).get("errcode").equals("1")){
						//修改失败
						Toast.makeText(MyLorbeVexEditActivity.this,(String)result.get(0).get("msg"), Toast.LENGTH_SHORT).show();
					}else{
						//修改成功
						SharedPreferences spLogNextTime = getSharedPreferences(LoadingActivity.SP_FILE_NAME, MODE_PRIVATE);
						spLogNextTime.edit().putString(LoadingActivity.nameSp, nameEdit.getText().toString()).commit();
						info.setName(nameEdit.getText().toString());
						UserInfo.getMyInfo().setName(nameEdit.getText().toString());
						info.setAge(ageEdit.getText().toString());
						UserInfo.getMyInfo().setAge(ageEdit.getText().toString());
						if(femaleBtn.isSelected()){
							info.setSex("女");
							UserInfo.getMyInfo().setSex("女");
						}else{
							info.setSex("男");
							UserInfo.getMyInfo().setSex("男");
						}
						info.setSign(signEdit.getText().toString());
						UserInfo.getMyInfo().setSign(signEdit.getText().toString());
						// The caller receives the updated InviteList under "info" with result code
						// 1.
						Intent intent = new Intent();
						intent.putExtra("info",info);
						BitmapDrawable bd = (BitmapDrawable)headBtn.getDrawable();
						// Caches the image on headBtn, new or old, in the application so that this
						// screen shows it next time.
						app.headBitmap = bd.getBitmap();
						
						setResult(1, intent);
						goback();
					}
				}else{
					//修改失败
					Toast.makeText(MyLorbeVexEditActivity.this,"修改资料失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void requestCompleteOnMainThread(String request,String response, int requestID) {
				
			}
			@Override
			public void requestResponse(String request, String response,int requestID) {
			
			}
		});
	}
	
	public void goback(){
		finish();
		// Passing zero for both animations makes the screen close without a transition.
		overridePendingTransition(0, 0);
	}
	
	public void onBackPressed(){
		goback();
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Tapping the head opens the picture picker with request code 1. The gender buttons act as a
	 * radio pair, setting both selected states and both backgrounds.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case 1000:
			startActivityForResult(new Intent(MyLorbeVexEditActivity.this, SelectPicPopupWindow.class), 1);
			overridePendingTransition(0, 0);
			break;
		case 1001:
			femaleBtn.setSelected(true);
			maleBtn.setSelected(false);
			femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_edit_female_selected));
			maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_edit_male_normal));
			break;
		case 1002:
			femaleBtn.setSelected(false);
			maleBtn.setSelected(true);
			femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_edit_female_normal));
			maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_edit_male_selected));
			break;
		}
	}
	
	/**
	 * Holds the file path of the last cropped image returned by CropActivity.
	 */
	String path;
	/**
	 * Branches on resultCode, not requestCode: 1 means the picker returned an image and 5 means
	 * the crop finished.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap image = null;
		switch (resultCode) {
			case 1:
				if (data != null) {
					// A Uri result is decoded and scaled down to the screen size. Otherwise the
					// image comes from the "data" extra. If neither yields a bitmap, the method
					// returns.
					Uri mImageCaptureUri = data.getData();
					if(mImageCaptureUri != null) {
						image = VKImageCompress.compressImage(this, mImageCaptureUri,getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
						if(image == null){
							return;
						}
					}else{
						 Bundle extras = data.getExtras();
                		if(extras != null) {
                    		image = extras.getParcelable("data");
                		}
                		if(image == null){
                			return;
                		}
					}
					 // Without mounted external storage, the image is shown as picked and is not
					 // cropped.
					 if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
						 if(image != null){
                			try{
                    			headBtn.setImageBitmap(image);
                			}catch(Exception e){
                    			e.printStackTrace();
                			}
            			}
                		return;
            		}
					 DateFormat df = new DateFormat();
					 String name = df.format("yyyyMMdd_kkmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

					 
            		// The image is written as a JPEG at quality 100 into a fixed directory,
            		// created if absent. Its path is then passed to CropActivity with request code
            		// 5.
            		File file = new File("/sdcard/lorbevex");
            		if(!file.exists()) {
						file.mkdirs();
					}
            		String filename = file.getPath() + "/" + name;
            		try (FileOutputStream fops = new FileOutputStream(filename)) {
            			image.compress(Bitmap.CompressFormat.JPEG, 100, fops);
            			fops.flush();
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            		startActivityForResult(new Intent(this, CropActivity.class).putExtra("imagepath", filename),5);
            		overridePendingTransition(0, 0);
            
            		// The bitmap can be recycled here because the crop step reads the image back
            		// from the file.
            		if(image != null && !image.isRecycled()) {
                		image.recycle();
            		}
				}
				break;
			case 5:
				// The crop result must include an intent, because data is read without a null
				// check. The "rotateimage" path is decoded and shown only if decoding succeeds.
				Bundle extras = data.getExtras();
           		if(extras != null) {
            		path = (String) extras.get("rotateimage");
            		image = BitmapFactory.decodeFile(path);
            		if(image != null){
                		try{
                    		headBtn.setImageBitmap(image);
                		}catch(Exception e){
                    		e.printStackTrace();
                		}
            		}
            		break;
            	}
           		// When there are no extras, this return skips the super call.
           		return;
			default:break;
		}
		// Reached after case 1 and after any other result code; case 5 never reaches it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
