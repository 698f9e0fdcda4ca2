/*
 * Shows another user's space page: onCreate wires the title bar and sends one usercenter request
 * for the "uid" in the launching intent, along with the current coordinates and device fields. The
 * reply is parsed into the shared user field, and initdata then fills the header, up to four
 * invitee avatars, the flag and sort badges, the appointment button and the optional product card.
 * Click handlers read user when tapped, so before the reply they see an empty OtherUserInfo.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.custom.VKCircleImageButton;
import com.lorbevex.custom.VKImageButton;
import com.lorbevex.custom.VKWaitView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.InviteList;
import com.lorbevex.data.OtherUserInfo;
import com.lorbevex.data.UserInfo;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.log.LogActivity;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

public class UserSpaceActivity extends Activity {

	VKWaitView vkwaitview;
	
	/**
	 * Starts as an empty object and is replaced by detailRequestComplete; handlers read whichever
	 * object is current when tapped.
	 */
	OtherUserInfo user=new OtherUserInfo();
	
	/**
	 * Found in onCreate; initdata looks up most header views inside it, which works because the
	 * request is only sent at the end of onCreate.
	 */
	LinearLayout headeLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userspace);

		LinearLayout ll = (LinearLayout) this.findViewById(R.id.user_space_title);
		Button backBtn = (Button) ll.findViewById(R.id.back_btn);
		Button chatBtn = (Button) ll.findViewById(R.id.commit_btn);
		TextView title= (TextView) ll.findViewById(R.id.tv_id);

		backBtn.setText("返回");
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});
		title.setText("");
		chatBtn.setText("聊天");
		chatBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logged-in users open chat with this screen's uid and the loaded name, which is
				// empty until the profile arrives; logged-out users go to the login screen
				// instead.
				if(!UserInfo.getInstance().isLogOut())
				{
					String uid=UserSpaceActivity.this.getIntent().getStringExtra("uid");
					String name="";
					if(user!=null)
					{
						if(user.getMyInfo()!=null)
						{
							name=user.getMyInfo().getName();
						}
					}
					UserSpaceActivity.this.startActivity(
							new Intent(UserSpaceActivity.this, ChatWebActivity.class).
							putExtra("uid", uid).
							putExtra("name", name)
							);
					 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				else
				{
					UserSpaceActivity.this.startActivity(
							new Intent(UserSpaceActivity.this, LogActivity.class)
							);
					 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		
		headeLayout=(LinearLayout) findViewById(R.id.user_space_info);
		
		vkwaitview = new VKWaitView(this);
		vkwaitview.initView();
		
		// Sent last so that the title views and headeLayout are already assigned when the reply
		// runs initdata.
		requestData();
	}
	
	
	private void requestData(){
		HashMap<String, String> model = new HashMap<String, String>();
		model.put("m", "Android");
		model.put("mod","usercenter");
		model.put("uid",getIntent().getStringExtra("uid"));
		//经纬度
		String longtitude_U = new StringBuilder().append(InitLocation.nowLocation.getLongitude()).toString();
		// Coordinates come from the shared static InitLocation.nowLocation and become decimal
		// strings through StringBuilder.append(double), e.g. 116.4 becomes "116.4".
		String latitide_U = new StringBuilder().append(InitLocation.nowLocation.getLatitude()).toString();
		//经纬度
		model.put("u_lng", longtitude_U );
		model.put("u_lat", latitide_U );
		model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		model.put("only_id", C_SYSTEM_SETTING.IMEI);
		model.put("device",C_SYSTEM_SETTING.MODEL);
		HttpConnect.doGetBBS(model,true,mUserSpaceListener);
	}
	
	/**
	 * Only the two-argument requestCompleteOnMainThread does work, forwarding to
	 * detailRequestComplete; the other three callbacks are empty, so results routed through them
	 * are dropped.
	 */
	protected HttpConnect.HttpListener mUserSpaceListener = new HttpConnect.HttpListener() {

		@Override
		public void requestResponse(String request, String response) {
			
		}

		@Override
		public void requestCompleteOnMainThread(String request, String response) {
			detailRequestComplete(request,response);
		}

		@Override
		public void requestResponse(String request, String response, int requesttype) {
			
		}

		@Override
		public void requestCompleteOnMainThread(String request, String response,
				int requesttype) {
			
		}
	};
	
	/**
	 * Fills the product card from a map keyed by picbig, title, context, price, yuanjia and
	 * shopname; price and yuanjia must be present and numeric because they go through
	 * Double.parseDouble.
	 */
	private void setProduct(HashMap<String,Object> senceItem)
	{
		String picDef = (String) (senceItem.get("picbig"));
		String title = (String) (senceItem.get("title"));
		String info = (String) (senceItem.get("context"));

		VKImageButton imageView=(VKImageButton) findViewById(R.id.mylingtuan_item_ad_image);

		TextView text_Info=(TextView) findViewById(R.id.mylingtuan_item_ad_textview_context);
		TextView text_Price=(TextView) findViewById(R.id.mylingtuan_item_ad_textview_price);
		TextView text_Oldprice=(TextView) findViewById(R.id.mylingtuan_item_ad_textview_rebate);
		TextView text_From=(TextView) findViewById(R.id.mylingtuan_item_ad_textview_from);
		TextView text_shopname=(TextView) findViewById(R.id.mylingtuan_item_name);
		
		imageView.setUrlPath(picDef, R.drawable.loading150x);
		
		text_From.setText(title);

		text_Info.setText(VKItemUtils.makeFirstInByString(title,14,this)+info);
		// "###.##" keeps at most two decimals and drops trailing zeros: 30.0 shows "30元", 12.5
		// shows "12.5元", 8.126 shows "8.13元".
		DecimalFormat df= new DecimalFormat("###.##");
		
		text_Price.setText(df.format(Double.parseDouble(senceItem.get("price").toString()))+"元");
		// setFlags replaces all paint flags with strike-through plus anti-alias, crossing out the
		// old price.
		text_Oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG); 
		text_Oldprice.setText(df.format(Double.parseDouble(senceItem.get("yuanjia").toString()))+"元");
		String shopname=(String) senceItem.get("shopname");
		if(shopname!=null)
		{
			text_shopname.setText(shopname);
		}
	}
	/**
	 * Finishes, then overrides the transition so the page slides out to the right; both the title
	 * back button and system back route here.
	 */
	public void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void onBackPressed() {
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
	 * Rebuilds the page from user after each parsed reply and reads headeLayout, so it relies on
	 * onCreate having run.
	 */
	private void initdata()
	{
		LinearLayout appointLayout=(LinearLayout) findViewById(R.id.mylingtuan_appoint_ex);
		appointLayout.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {				
				UserSpaceActivity.this.startActivityForResult(
						new Intent(UserSpaceActivity.this, EventDetailActivity.class).
						putExtra("eventid",user.getTid()),0);
				
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		LinearLayout peoplesLayout=(LinearLayout) findViewById(R.id.mylingtuan_peoples_bg);
		// Clearing first keeps a repeated call from adding a second row of avatars.
		peoplesLayout.removeAllViews();
		
		ImageView flag=new ImageView(this);
		flag.setImageDrawable(getResources().getDrawable(R.drawable.icon_join));
		
		float scale = this.getResources().getDisplayMetrics().density;
		
		// Converts 30 dp to pixels with rounding: at density 2.0, 30 * 2 + 0.5 = 60.5, truncated
		// to 60 px.
		LinearLayout.LayoutParams lp_flag=new LinearLayout.LayoutParams((int)(30 * scale + 0.5f),(int) (30 * scale + 0.5f));
		lp_flag.gravity=Gravity.CENTER_VERTICAL;
		peoplesLayout.addView(flag,lp_flag);
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(user.getPeoples()!=null)
		{
			int num=0;
			// At most four avatars: six invitees give num = 4, three give num = 3.
			if(user.getPeoples().size()<=4)
			{
				num=user.getPeoples().size();
			}
			else
			{
				num=4;
			}
			
			// connector length is always sized for four avatars
			int lineLen=(dm.widthPixels-(int)(125 * scale + 0.5f)-(int)(30 * scale + 0.5f)- (int) (36 * scale + 0.5f)*4)/4;
			
			// Each pass adds a red connector and then a 36 dp round avatar, so the row reads flag,
			// line, avatar, line, avatar. At 1080 px and density 3: (1080 - 375 - 90 - 4 * 108) /
			// 4 = 183 / 4 = 45 px per line.
			for(int i=0;i<num;i++)
			{
				ImageView line=new ImageView(this);
				line.setBackgroundColor(getResources().getColor(R.color.red_text));
				
				LinearLayout.LayoutParams lp_line=new LinearLayout.LayoutParams(lineLen,(int) (2 * scale + 0.5f));
				lp_line.gravity=Gravity.CENTER_VERTICAL;
				peoplesLayout.addView(line,lp_line);
				
				VKCircleImageButton people=new VKCircleImageButton(this);
				InviteList child = user.getPeoples().get(i);
				people.setDefaultImage(R.drawable.defaultheader);
				people.setUrlPath(child.getImageUrl());
							
				LinearLayout.LayoutParams lp_people=new LinearLayout.LayoutParams(
						(int) (36 * scale + 0.5f),(int) (36 * scale + 0.5f));
				lp_people.gravity=Gravity.CENTER_VERTICAL;
				peoplesLayout.addView(people,lp_people);
				
				people.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) {				
						// Tapping an avatar opens another UserSpaceActivity for that invitee on
						// top of this one.
						UserSpaceActivity.this.startActivity(
								new Intent(UserSpaceActivity.this, UserSpaceActivity.class).putExtra("uid",child.getID()));
						
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
			
		}
		
		
		
		
		TextView flags = (TextView) headeLayout.findViewById(R.id.mylingtuan_flag);
		RelativeLayout flagsBg = (RelativeLayout) headeLayout.findViewById(R.id.mylingtuan_flag_bg);
		// "0" gives the red 我请客 badge, "2" the blue 请我吧 badge, and any other value the green AA制
		// badge; a null flag leaves the badge as it was.
		if(user.getFlag()!=null)
		{
			if (user.getFlag().equals("0")) {
				flags.setText("我请客");
				flagsBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_round_red));
			} else if (user.getFlag().equals("2")) {
				flags.setText("请我吧");
				flagsBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_round_blue));
			} else {
				flags.setText("AA制");
				flagsBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_round_green));
			}
		}
		
		// Without the profile part, the title, header image and these text fields keep their
		// earlier contents.
		if(user.getMyInfo()!=null)
		{
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.user_space_title);
			TextView title= (TextView) ll.findViewById(R.id.tv_id);
			title.setText(user.getMyInfo().getName());

			
			VKImageButton header=(VKImageButton) headeLayout.findViewById(R.id.mylingtuan_header);

			ViewGroup.LayoutParams params = header.getLayoutParams();
			// The header height becomes the screen width in pixels, e.g. 1080 px on a 1080 px wide
			// screen.
			params.height=dm.widthPixels;
			header.setLayoutParams(params);
			
			header.setUrlPath(user.getMyInfo().getImageUrl(),R.drawable.defaultheader);
			TextView sex = (TextView) headeLayout.findViewById(R.id.mylingtuan_sex);
			sex.setText(user.getMyInfo().getSex());
			TextView age = (TextView) headeLayout.findViewById(R.id.mylingtuan_age);
			age.setText(user.getMyInfo().getAge());
			TextView sign=(TextView) headeLayout.findViewById(R.id.mylingtuan_sign);
			sign.setText(user.getMyInfo().getSign());
			TextView content=(TextView) headeLayout.findViewById(R.id.mylingtuan_content);
			content.setText(user.getContent());
			TextView distance=(TextView) headeLayout.findViewById(R.id.mylingtuan_distance);
			// The 距离： prefix is added only for a non-empty distance; null or empty clears the
			// field.
			if(user.getMyInfo().getDistance()!=null&&user.getMyInfo().getDistance().length()>0 )
			distance.setText("距离："+user.getMyInfo().getDistance());
			else
				distance.setText("");
			TextView time=(TextView) headeLayout.findViewById(R.id.mylingtuan_time);
			time.setText(user.getMyInfo().getTime());
			TextView addess = (TextView) headeLayout.findViewById(R.id.mylingtuan_address);
			addess.setText(user.getAddress());
			TextView date = (TextView) headeLayout.findViewById(R.id.mylingtuan_date);
			date.setText(user.getDate());
		}
		
		
		if(user.getSort()!=null)
		{
			ImageView sortImage = (ImageView) headeLayout.findViewById(R.id.mylingtuan_sort);
			// "1" through "6" each pick their own icon; any other non-null value falls through to
			// the sport icon.
			if (user.getSort().equals("1")) {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_food));
			} else if (user.getSort().equals("2")) {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_ktv));
			} else if (user.getSort().equals("3")) {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_coffee));

			} else if (user.getSort().equals("4")) {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_travel));
			} else if (user.getSort().equals("5")) {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_bar));
			} else if (user.getSort().equals("6")) {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_film));
			}else {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_sport));
			}
		}
		
		ImageView joinBtn=(ImageView) headeLayout.findViewById(R.id.mylingtuan_join);
		if(user.getMyInfo()!=null)
		{
			if (user.getState()) {
				joinBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yueni_ing));
			} else {
				joinBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yueni_over));
			}
		}
		Button appointBtn=(Button) headeLayout.findViewById(R.id.mylingtuan_appoint);

		// Shown only for a positive count and otherwise set to GONE; the click reads
		// user.getMyInfo().getID() at tap time.
		if(user.getNumAppoint()>0)
		{
			appointBtn.setVisibility(View.VISIBLE);
			appointBtn.setEnabled(true);
			
			appointBtn.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) {				
					UserSpaceActivity.this.startActivity(
							new Intent(UserSpaceActivity.this, AppointmentListActivity.class).
							putExtra("uid", user.getMyInfo().getID()));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
		else
		{
			appointBtn.setVisibility(View.GONE);
			appointBtn.setEnabled(false);
		}
		
		
		
		// A null or empty scene map hides the whole appointment layout, including its event-detail
		// click target.
		if(user.getSenceItem()!=null &&(!user.getSenceItem().isEmpty()))
		{
			setProduct(user.getSenceItem());
		}
		else
		{
			appointLayout.setVisibility(View.GONE);
		}
	}
	
	private void detailRequestComplete(String request, String response) {
		// user is replaced before initdata runs, because initdata and every click handler read
		// that field.
		user=VKItemUtils.parsalJsonToUserSpace(response);
		initdata();
	}
	
}
