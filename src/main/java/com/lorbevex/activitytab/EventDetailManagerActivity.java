/*
 * Lets the user switch two event flags, list visibility and whether the event is open, starting
 * from the values passed in the launching intent, and submit them to the server. Clicks toggle the
 * flags and their icons locally, and nothing is sent until the confirm button runs
 * postEventDetail. On a successful reply the final flags go back to the caller as result code 1.
 * The user-management button opens UserManagerActivity, and whatever it returns closes this
 * screen, with code 2 forwarding its friends list.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.custom.VKWaitView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.InviteList;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class EventDetailManagerActivity extends Activity implements View.OnClickListener{

	ImageView showImage;	//列表是否显示
	ImageView onImage;		//活动是否开启
	Button okBtn;	//确定按钮
	RelativeLayout showBtn; //列表是否显示按钮
	RelativeLayout userBtn;	//用户管理按钮
	RelativeLayout onBtn;	//活动是否开启按钮
	VKWaitView vkwaitview;	//等待View
	boolean isShow;		//列表是否显示
	boolean isOn;		//活动是否开启
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eventdetailmanager);
		// Missing extras default to false; these two fields drive both the initial icons and the
		// values later posted.
		isShow = getIntent().getBooleanExtra("isShow", false);
		isOn = getIntent().getBooleanExtra("isOn", false);
		showImage = (ImageView)findViewById(R.id.event_manager_show_image);
		onImage = (ImageView)findViewById(R.id.event_manager_on_image);
		if(isShow){
			showImage.setImageResource(R.drawable.check_box_selected_people);
		}else{
			showImage.setImageResource(R.drawable.check_box_normal_people);
		}
		if(isOn){
			onImage.setImageResource(R.drawable.switch_on);
		}else{
			onImage.setImageResource(R.drawable.switch_off);
		}
		okBtn = (Button)findViewById(R.id.event_manager_ok);
		// The layout IDs are replaced by fixed numbers 1000–1003, which must stay equal to the
		// case labels in onClick.
		okBtn.setId(1000);
		okBtn.setOnClickListener(this);
		
		showBtn = (RelativeLayout)findViewById(R.id.event_manager_show_btn);
		showBtn.setId(1001);
		showBtn.setOnClickListener(this);
		
		userBtn = (RelativeLayout)findViewById(R.id.event_manager_user_btn);
		userBtn.setId(1002);
		userBtn.setOnClickListener(this);
		
		onBtn = (RelativeLayout)findViewById(R.id.event_manager_on_btn);
		onBtn.setId(1003);
		onBtn.setOnClickListener(this);
		
		// Created once here; postEventDetail shows it and the response callback hides it.
		vkwaitview = new VKWaitView(this);
	    vkwaitview.initView();	//初始化等待View
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Reports the page pause and resume to the Umeng analytics agent so it can time this
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
	@Override
    public void onBackPressed() {
		goback();
    }
	
	/**
	 * Passing 0,0 removes the exit animation; back, a successful submit and every return from the
	 * user manager all close through here.
	 */
	public void goback(){
		finish();
		overridePendingTransition(0,0);
	}
	
	// 提交活动管理的信息
	private void postEventDetail() {
		vkwaitview.setTitle("正在提交，请稍等...");	//提交进行中的等待框显示...
	    vkwaitview.show();
	    HashMap<String, String> model = new HashMap<String, String>();
		model.put("m", "Android");
		model.put("mod", "actmanage");
		String tid = getIntent().getStringExtra("tid");
		model.put("tid", tid);
		// The server flag is inverted: an open event (isOn true) sends closed_status "0", a closed
		// one sends "1".
		String strOn = "";
		if(isOn){
			strOn = "0";
		}else{
			strOn = "1";
		}
		model.put("closed_status", strOn);
		// Same inversion for visibility: isShow true sends status "0", false sends "1".
		String strShow = "";
		if(isShow){
			strShow = "0";
		} else {
			strShow = "1";
		}
		model.put("status", strShow);
		// Reads the shared static location; concatenating with "" turns the double coordinates
		// into strings.
		String longtitude_U = InitLocation.nowLocation.getLongitude() + "";
		String latitude_U = InitLocation.nowLocation.getLatitude() + "";
		model.put("u_lng", longtitude_U);
		model.put("u_lat", latitude_U);
		model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		model.put("only_id", C_SYSTEM_SETTING.IMEI);
		model.put("device", C_SYSTEM_SETTING.MODEL);
		// Of the four callbacks only the two-argument main-thread variant acts on the reply.
		HttpConnect.doGetBBS(model, true, new HttpConnect.HttpListener() {

			@Override
			public void requestResponse(String tagString, String result, int id) {
				
			}

			@Override
			public void requestResponse(String tagString, String result) {

			}

			@Override
			public void requestCompleteOnMainThread(String tagString, String result, int id) {

			}

			@Override
			public void requestCompleteOnMainThread(String tagString, String result) {
				// Hiding the wait view first dismisses it on both the error and the success path.
				if (vkwaitview.isShowing()) {
	                vkwaitview.hide();
	            }
				ArrayList<HashMap<String, Object>> results = VKItemUtils.parsalJsonToResult(result);
				if (results != null && results.size() > 0) {
					// An errcode of "1" is a server-side refusal whose msg is shown; any other
					// errcode value counts as success.
					if (results.get(0).get("errcode").equals("1") ) {
						Toast.makeText(EventDetailManagerActivity.this, (String)results.get(0).get("msg"), Toast.LENGTH_SHORT).show();
					} else{
						Intent in = new Intent();
						in.putExtra("isShow", isShow);
						in.putExtra("isOn", isOn);
						// Result code 1 returns the submitted flags so the caller can update its
						// copy.
						setResult(1, in);
						goback();
					}
				} else {
					// A null or empty parse result leaves the screen open so the user can retry.
					Toast.makeText(EventDetailManagerActivity.this, "管理活动失败！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case 1000:	//确定按钮
			postEventDetail();
			break;
		case 1001:	//列表是否显示按钮
			// Only the local flag and its icon change; the server sees it after the confirm
			// button.
			isShow = isShow?false:true;
			if(isShow){
				showImage.setImageResource(R.drawable.check_box_selected_people);
			}else{
				showImage.setImageResource(R.drawable.check_box_normal_people);
			}
			break;
		case 1002:	//用户管理按钮
			// The friends list and tid are forwarded unchanged from this activity's own intent,
			// with request code 0.
			ArrayList<InviteList> friends = (ArrayList<InviteList>)getIntent().getSerializableExtra("friends");
			startActivityForResult(new Intent(this, UserManagerActivity.class).putExtra("friends", friends)
					.putExtra("tid", getIntent().getStringExtra("tid")), 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 1003:	//活动是否开启按钮
			isOn = isOn?false:true;
			if(isOn){
				onImage.setImageResource(R.drawable.switch_on);
			}else{
				onImage.setImageResource(R.drawable.switch_off);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than 2 also closes this screen without setting a result here, so
		// unsubmitted toggles are dropped.
		if(resultCode == 2){	//处理用户管理的数据，并返回
			ArrayList<HashMap<String, Object>> users = (ArrayList<HashMap<String, Object>>)data.getSerializableExtra("friends");
			Intent in = new Intent();
			in.putExtra("friends", users);
			setResult(2, in);
			goback();
		}else{
			goback();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
