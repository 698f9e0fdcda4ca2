/*
 * Collects the details of a new activity (start and end dates, who pays, which gender is invited,
 * a scene or product, invited friends, an invitation message and a note), checks them and posts
 * them to the server. Button selected states hold the user's choices, and the startTime and
 * endTime fields hold the chosen dates in seconds. Child screens return a scene or a friend list
 * through onActivityResult. The send button runs postEvent, whose response handler records the new
 * activity in UserInfo through refrushMeEventData and then opens the result screen.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.custom.VKImageButton;
import com.lorbevex.custom.VKWaitView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.InviteList;
import com.lorbevex.data.UserInfo;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Each clickable control gets a fixed numeric id from 1000 to 1011 in onCreate, and onClick and
 * onCreateDialog switch on those numbers.
 */
public class EventActivity extends Activity implements OnClickListener {
	LinearLayout productLayout;
	VKWaitView vkwaitview;
	TextView addressView;
	Button startTimeBtn, endTimeBtn, productBtn,sendBtn,shareBtn;
	/**
	 * Selected state works as the stored choice: me, ta and aa form one exclusive group and
	 * female, male and all form another, and onClick keeps exactly one selected in each.
	 */
	Button meBtn, taBtn, aaBtn, maleBtn, femaleBtn, allBtn,friendsBtn;// 互动方式、性别
	EditText noteEdit, signEdit;
	/**
	 * Unix times in seconds, valid only while the matching time button is selected; the end time
	 * is always 23:59:59 of its chosen day.
	 */
	long startTime,endTime;

	private Calendar c = null;
	/**
	 * Scene or product chosen on the picker screen; it stays null until a result with code 3
	 * arrives, and send refuses to post while it is null.
	 */
	HashMap<String, Object> senceItem = null;
	ArrayList<InviteList> invitedfriends = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		LinearLayout ll = (LinearLayout) findViewById(R.id.event_title);
		Button backBtn = (Button) ll.findViewById(R.id.back_btn);
		Button rightBtn = (Button)ll.findViewById(R.id.commit_btn);
		TextView title = (TextView) ll.findViewById(R.id.tv_id);
		backBtn.setText("返回");
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		title.setText("发起活动");
		rightBtn.setVisibility(View.INVISIBLE);

		startTimeBtn = (Button) findViewById(R.id.event_btn_starttime);
		// Replacing the layout id with a number lets onClick switch on v.getId(), and showDialog
		// receives the same number as the dialog id.
		startTimeBtn.setId(1000);
		startTimeBtn.setOnClickListener(this);
		endTimeBtn = (Button) findViewById(R.id.event_btn_endtime);
		endTimeBtn.setId(1001);
		endTimeBtn.setOnClickListener(this);
		meBtn = (Button) findViewById(R.id.btn_me_event);
		taBtn = (Button) findViewById(R.id.btn_ta_event);
		aaBtn = (Button) findViewById(R.id.btn_aa_event);
		// Defaults on opening are "me" for who pays, female for gender and the share box ticked.
		meBtn.setId(1002);meBtn.setSelected(true);
		taBtn.setId(1003);
		aaBtn.setId(1004);
		meBtn.setOnClickListener(this);
		taBtn.setOnClickListener(this);
		aaBtn.setOnClickListener(this);
		meBtn.setSelected(true);

		femaleBtn = (Button) findViewById(R.id.btn_sex_event_female);femaleBtn.setSelected(true);
		maleBtn = (Button) findViewById(R.id.btn_sex_event_male);
		allBtn = (Button) findViewById(R.id.btn_sex_event_all);
		femaleBtn.setId(1005);
		maleBtn.setId(1006);
		allBtn.setId(1007);
		femaleBtn.setOnClickListener(this);
		maleBtn.setOnClickListener(this);
		allBtn.setOnClickListener(this);
		femaleBtn.setSelected(true);

		noteEdit = (EditText) findViewById(R.id.event_edit_note);
		signEdit = (EditText) findViewById(R.id.event_edit_sign);
		
		productBtn = (Button)findViewById(R.id.btn_select_product_event);
		productBtn.setId(1008);productBtn.setOnClickListener(this);
		friendsBtn = (Button)findViewById(R.id.btn_select_event_friends);
		friendsBtn.setId(1009);friendsBtn.setOnClickListener(this);
		sendBtn = (Button)findViewById(R.id.event_send);sendBtn.setId(1010);sendBtn.setOnClickListener(this);
		shareBtn = (Button)findViewById(R.id.event_share_checked);
		shareBtn.setId(1011);shareBtn.setSelected(true);shareBtn.setOnClickListener(this);
		
		productLayout = (LinearLayout)findViewById(R.id.event_product_info);
		addressView = (TextView)findViewById(R.id.event_info_address);
		vkwaitview = new VKWaitView(this);
		vkwaitview.initView();
	}
	
	/**
	 * Rejects only earlier days: the picked date takes the current hour, minute and second, so
	 * choosing today compares as not before now, apart from the milliseconds carried by the second
	 * getInstance call.
	 */
	private boolean isDateBefore(DatePicker picker){
		Calendar now=Calendar.getInstance();
		Calendar picked=Calendar.getInstance();
		picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(),
		now.getTime().getHours(), now.getTime().getMinutes(), now.getTime().getSeconds());
		if(picked.before(now))
			return true;
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final int btnID = id;
		c = Calendar.getInstance();
		Dialog dialog=new DatePickerDialog(this, 
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month,int dayOfMonth) 
					{
						switch (btnID) {
						case 1000://start time
							if(isDateBefore(dp))//判断是之前
							{
								Toast.makeText(EventActivity.this, "日期无效", Toast.LENGTH_SHORT).show();
							}
							else{
								// A new GregorianCalendar keeps the current time of day, so
								// startTime is the chosen day at the clock time of selection,
								// divided by 1000 to give seconds.
								Calendar c1 = new GregorianCalendar();
								c1.set(year, month, dayOfMonth);
								long stime = c1.getTimeInMillis()/1000;
								// Only checked against the end date once one has been chosen; the
								// break leaves the switch before the button and startTime are
								// updated.
								if(endTimeBtn.isSelected())
								{
									if(stime>endTime)
									{
										Toast.makeText(EventActivity.this, "日期无效", Toast.LENGTH_SHORT).show();
										break;
									}
								}
								startTimeBtn.setSelected(true);
								startTimeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_choosetime_selected));
								// The picker's month is zero-based, so one is added for display.
								startTimeBtn.setText(year + "年" + (month+1) + "月" + dayOfMonth + "日");
								startTime=stime;
							}
							break;
						case 1001:
							if(isDateBefore(dp))
							{
								Toast.makeText(EventActivity.this, "日期无效", Toast.LENGTH_SHORT).show();
							}
							else{
								Calendar c2 = new GregorianCalendar();
								// The end moment is the last second of the chosen day, so a start
								// and end on the same day pass the etime < startTime check: for
								// example a start at 14:00 and an end at 23:59:59 that day.
								c2.set(year, month, dayOfMonth,23,59,59);
								long etime = c2.getTimeInMillis()/1000;
								if(startTimeBtn.isSelected())
								{
									if(etime<startTime)
									{
										Toast.makeText(EventActivity.this, "日期无效", Toast.LENGTH_SHORT).show();
										break;
									}
								}
								endTimeBtn.setSelected(true);
								endTimeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_choosetime_selected));
								endTimeBtn.setText(year + "年" + (month+1) + "月" + dayOfMonth + "日");
								endTime=etime;
							}
							break;
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1000:
		case 1001:
			// Both time buttons reuse one dialog per id, and the id tells the date listener which
			// field to update.
			showDialog(v.getId());
			break;
		case 1002:
			meBtn.setSelected(true);
			meBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_i_dinner_selected));
			taBtn.setSelected(false);
			taBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_dinner_me_normal));
			aaBtn.setSelected(false);
			aaBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_aa_normal));
			break;
		case 1003:
			meBtn.setSelected(false);
			meBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_i_dinner_normal));
			taBtn.setSelected(true);
			taBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_dinner_me_selected));
			aaBtn.setSelected(false);
			aaBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_aa_normal));
			break;
		case 1004:
			meBtn.setSelected(false);
			meBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_i_dinner_normal));
			taBtn.setSelected(false);
			taBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_dinner_me_normal));
			aaBtn.setSelected(true);
			aaBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_aa_selected));
			break;
		case 1005:
			femaleBtn.setSelected(true);
			femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_female_selected));
			maleBtn.setSelected(false);
			maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_male_normal));
			allBtn.setSelected(false);
			allBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_all_normal));
			break;
		case 1006:
			femaleBtn.setSelected(false);
			femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_female_normal));
			maleBtn.setSelected(true);
			maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_male_selected));
			allBtn.setSelected(false);
			allBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_all_normal));
			break;
		case 1007:
			femaleBtn.setSelected(false);
			femaleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_female_normal));
			maleBtn.setSelected(false);
			maleBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_male_normal));
			allBtn.setSelected(true);
			allBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_all_selected));
			break;
		case 1008:
			// Both child screens are started with request code 0; onActivityResult tells them
			// apart only by result code, 3 for a scene and 4 for a friend list.
			startActivityForResult(new Intent(this, PageActivity.class).putExtra("index", 4), 0);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case 1009:
			startActivityForResult(new Intent(this, InviteActivity.class).putExtra("isChoosePeople", true), 0);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case 1010:
			// Checks run in order and only the first failure is shown; postEvent is reached only
			// once both dates, a non-empty invitation message and a scene are set.
			if(!startTimeBtn.isSelected())
			{
				Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
			}
			else if(!endTimeBtn.isSelected())
			{
				Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
			}
			else if(signEdit.getText().toString().length()<=0){
				Toast.makeText(this, "邀请语不能为空", Toast.LENGTH_SHORT).show();
			}
			else if(signEdit.getText().toString().length()<=0)
			{
				Toast.makeText(this, "邀请语不能为空", Toast.LENGTH_SHORT).show();
			}
			else if(senceItem == null)
			{
				Toast.makeText(this, "请选择场景", Toast.LENGTH_SHORT).show();
			}
			else
			{
				postEvent();
			}
			break;
		case 1011:
			Log.e("*******", "**");
			// Toggles the share box; its selected state later decides the status field in
			// postEvent.
			shareBtn.setSelected(!shareBtn.isSelected()?true:false);
			if(shareBtn.isSelected())
			{
				shareBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_box_selcted));
			}
			else
			{
				shareBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_box_normal));
			}
			break;
		}
	}
	
	/**
	 * Shows the wait view, builds two maps (request holds the routing keys and device details,
	 * params holds the form fields) and hands both to HttpConnect.doPostBBS. It reads
	 * InitLocation.nowLocation and senceItem without null checks, so a location must already be
	 * known; onClick guarantees the scene.
	 */
	private void postEvent()
	{
		vkwaitview.setTitle("正在提交，请稍等...");
		vkwaitview.show();
		Map<String, String> request = new HashMap<String, String>();
		request.put("m", "Android");	
		request.put("mod", "actcreate");

		String longtitude_U = String.valueOf(InitLocation.nowLocation.getLongitude());
		String latitude_U = String.valueOf(InitLocation.nowLocation.getLatitude());
		request.put("u_lng", longtitude_U);
		request.put("u_lat", latitude_U);
		request.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		request.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		request.put("only_id", C_SYSTEM_SETTING.IMEI);
		request.put("device", C_SYSTEM_SETTING.MODEL);
		
		// Joins the invited friends' ids with commas, for example ids 5, 8 and 12 become "5,8,12";
		// with no list or an empty list an empty string is sent.
		String invitedid = "";
		if(invitedfriends!=null)
		{
			if(invitedfriends.size()>0)
			{
				for (int i = 0; i < invitedfriends.size(); i++) {
					InviteList people = invitedfriends.get(i);
					invitedid = invitedid+people.getID();
					if(i!=invitedfriends.size()-1)
					{
						invitedid = invitedid+",";
					}
				}
			}
		}
		
		Map<String, String> params = new HashMap<String, String>();
		// Who pays is sent as 0 for me, 1 for AA and 2 for the remaining choice;
		// refrushMeEventData stores the same numbers as the flag.
		if(meBtn.isSelected())//互动方式
		{
			params.put("guest", "0");
		}
		else if(aaBtn.isSelected())
		{
			params.put("guest", "1");
		}
		else{
			params.put("guest", "2");
		}
		
		// Gender is sent as 1 for male, 2 for female and 3 for all.
		if(maleBtn.isSelected())//性别
		{
			params.put("sex", "1");
		}
		else if(femaleBtn.isSelected())
		{
			params.put("sex", "2");
		}
		else{
			params.put("sex", "3");
		}
		
		params.put("starttimefrom",String.valueOf(startTime));//开始时间
		params.put("expiration", String.valueOf(endTime));//结束时间
		params.put("pid", (String)senceItem.get("pid"));
		String address = ((String)senceItem.get("addr"));
		String transferAddressKey = "";
		// Free text is URL-encoded as UTF-8 before it goes into params; if encoding failed, the
		// field would be sent as an empty string.
		try {
			transferAddressKey = URLEncoder.encode(address, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("place", transferAddressKey);
		String shopname = ((String)senceItem.get("shopname"));
		String transferShopNameKey = "";
		try {
			transferShopNameKey = URLEncoder.encode(shopname, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("shop_name", transferShopNameKey);
		String transferMessageKey = "";
		try {
			transferMessageKey = URLEncoder.encode(signEdit.getText().toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("message", transferMessageKey);

		String transferNoteKey = "";
		try {
			transferNoteKey = URLEncoder.encode(noteEdit.getText().toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("note", transferNoteKey);
		
		params.put("user_list", invitedid);
		params.put("uid", UserInfo.getMyInfo().getID());
		
		// A ticked share box sends status 0, an unticked one sends 1.
		if(shareBtn.isSelected())
		{
			params.put("status", "0");
		}
		else
		{
			params.put("status", "1");
		}
		
		HttpConnect.doPostBBS(request, params, new HttpConnect.HttpListener() {
			@Override
			public void requestResponse(String request, String response) {
			}

			@Override
			public void requestResponse(String request, String response,
					int tag) {
			}

			// Runs on the main thread, so it can hide the wait view, show toasts and start
			// activities. An errcode of "1" in the first parsed element means the server refused,
			// and its msg is shown; any other errcode counts as success.
			@Override
			public void requestCompleteOnMainThread(String request,String response) {
				if(vkwaitview.isShowing())vkwaitview.hide();
				ArrayList<HashMap<String, Object>> result = VKItemUtils.parsalJsonToEventResult(response);
				if(result!=null&&result.size()>0)
				{
					if(result.get(0).get("errcode").equals("1"))
					{
						Toast.makeText(EventActivity.this, (String)result.get(0).get("msg"), Toast.LENGTH_SHORT).show();
					}
					else
					{
						String strGuest;
						if(meBtn.isSelected())
						{
							strGuest = "我请客";
						}
						else if(aaBtn.isSelected())
						{
							strGuest = "AA制";
						}
						else
						{
							strGuest = "请我吧";
						}
						// Local user state is updated before the result screen opens, using the
						// tid and scene type returned by the server.
						refrushMeEventData((String)result.get(0).get("tid"),(String)result.get(0).get("scenes_type"));
						// Builds the share title from a fixed prefix, the who-pays label, the shop
						// name and the invitation message, joined with hyphens.
						String title = "约你妹-"+strGuest+"-"+((String)senceItem.get("shopname"))+"-"+signEdit.getText().toString();
						startActivityForResult(new Intent(EventActivity.this, InviteResultActivity.class).putExtra("isEventResult", true).putExtra("tid",(String)result.get(0).get("tid")).putExtra("title", title), 0); 
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}
				else
				{
					Toast.makeText(EventActivity.this, "创建活动失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void requestCompleteOnMainThread(String request,String response, int tag) {}
		});
	}
	
	/**
	 * Turns a Unix time in seconds into yyyy-MM-dd in the device's time zone, for example 86400
	 * gives 1970-01-02 in UTC. An empty string is returned unchanged, and any other text that is
	 * not a number makes Long.valueOf throw.
	 */
	private static String getStrTimeDate(String time) {
		String re_StrTime = "";
		if(time.equals(""))return re_StrTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long loc_time = Long.valueOf(time);
		re_StrTime = sdf.format(new Date(loc_time * 1000));
		return re_StrTime;
	}
	
	/**
	 * Copies the created activity into the static UserInfo state: the date range as "start 至 end",
	 * the server tid, the who-pays flag, the message, the scene type, a copy of the chosen scene's
	 * display fields and the invited friends. It marks that an activity now exists and raises the
	 * appointment count by one.
	 */
	private void refrushMeEventData(String tid,String scenes_type)
	{
		String start = getStrTimeDate(String.valueOf(startTime));
		String end = getStrTimeDate(String.valueOf(endTime));
		
		UserInfo.setDate(start + " 至 " + end);//date  
		UserInfo.setTid(tid);//tid
		if(meBtn.isSelected())//flag
		{
			UserInfo.setFlag("0");
		}
		else if(aaBtn.isSelected())
		{
			UserInfo.setFlag("1");
		}
		else{
			UserInfo.setFlag("2");
		}
		
		UserInfo.setState(true);//status
		UserInfo.setContent(signEdit.getText().toString());//content
		UserInfo.setSort(scenes_type);//sort = scenes_type
		UserInfo.setAddress((String)senceItem.get("addr"));//address = addr
		HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("picbig", (String)senceItem.get("picbig"));
		tempHashMap.put("context", (String)senceItem.get("context"));
		// Price and original price are stored through toString, so they need not be strings in the
		// source map, while the other fields are cast to String.
		tempHashMap.put("price", senceItem.get("price").toString());
		tempHashMap.put("yuanjia", senceItem.get("yuanjia").toString());
		tempHashMap.put("title", (String)senceItem.get("title"));
		tempHashMap.put("pid", (String)senceItem.get("pid"));
		tempHashMap.put("addr", (String)senceItem.get("addr"));
		tempHashMap.put("shopname", (String)senceItem.get("shopname"));	
		UserInfo.setSenceItem(tempHashMap);//senceItem
		UserInfo.setPeoples(invitedfriends);//peoples
		UserInfo.setHasCreateEvent(true);
		UserInfo.setNumAppoint(UserInfo.getNumAppoint()+1);
	}
	
	/**
	 * Stores the chosen scene and fills the product panel with its picture, title, description,
	 * price, struck-through original price, shop name and address.
	 */
	private void selectProduct(HashMap<String, Object> map)
	{
		senceItem = map;
		String url = ((String)senceItem.get("picbig"));
		String from = ((String)senceItem.get("title"));
		String context = ((String)senceItem.get("context"));
		VKImageButton imageView = (VKImageButton)findViewById(R.id.event_item_ad_image);
		TextView text_Info = (TextView)findViewById(R.id.event_item_ad_textview_context);
		TextView text_Price = (TextView)findViewById(R.id.event_item_ad_textview_price);
		TextView text_Oldprice = (TextView)findViewById(R.id.event_item_ad_textview_rebate);
		TextView text_From = (TextView)findViewById(R.id.event_item_ad_textview_from);
		TextView text_shopname = (TextView)findViewById(R.id.event_item_name);
		TextView text_address = (TextView)findViewById(R.id.event_info_address);
		imageView.setUrlPath(url, R.drawable.loading150x);
		text_From.setText(from);
		text_Info.setText(VKItemUtils.makeFirstInByString(from, 14,this) + context);
		// The pattern keeps at most two decimals and drops trailing zeros: 12.5 shows as 12.5,
		// 30.0 as 30 and 9.999 rounds to 10.
		DecimalFormat df = new DecimalFormat("###.##"); 
		text_Price.setText(df.format(Double.parseDouble(senceItem.get("price").toString())) + "元");
		// strike-through for the original price
		text_Oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		text_Oldprice.setText(df.format(Double.parseDouble(senceItem.get("yuanjia").toString())) + "元");
		
		String name = ((String)senceItem.get("shopname"));
		// Shop name and address are only written when present, so missing values leave the earlier
		// text in place.
		if(name!=null)
		{
			text_shopname.setText(name);
		}
		String address = ((String)senceItem.get("addr"));
		if(address!=null)
		{
			text_address.setText(address);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==2)
		{
			goback();
		}
		if(resultCode==3)
		{
			productBtn.setSelected(true);
			productBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_choose_scenes_selected));
			HashMap<String, Object> map = (HashMap<String, Object>)data.getSerializableExtra("sence");
			selectProduct(map);
		}
		if(resultCode==4)
		{
			invitedfriends = (ArrayList<InviteList>)data.getSerializableExtra("friends");
			// An empty or missing list resets the button to its unselected invite look; otherwise
			// the button shows the number of friends.
			if(invitedfriends!=null&&invitedfriends.size()>0)
			{
				friendsBtn.setSelected(true);
				friendsBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_who_selected));
				friendsBtn.setText("和"+invitedfriends.size()+"个朋友");
				friendsBtn.setTextColor(getResources().getColor(R.color.white));
			}
			else
			{
				friendsBtn.setSelected(false);
				friendsBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_with_who_normal));
				friendsBtn.setText("邀请");
				friendsBtn.setTextColor(getResources().getColor(R.color.black));
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The right-side slide animation is applied after finish so that closing plays the reverse of
	 * the opening transition.
	 */
	public void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		goback();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pause and resume calls bracket each visible period of this screen for the analytics
		// agent, so both hooks must stay paired.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
