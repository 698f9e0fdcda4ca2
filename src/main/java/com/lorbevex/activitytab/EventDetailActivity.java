/*
 * Shows one event's details. onCreate wires the views and calls requestData, which fetches the
 * event by the "eventid" intent extra. The listener's main-thread callback replaces the shared
 * event field with the parsed result, and initData fills every view from it. Later handlers all
 * read and write that same event: the join button posts a signup and, on success, addJoinPeople
 * puts the current user at the front of the participant row. The owner-only manage button opens
 * EventDetailManagerActivity, whose result is written back into event and redrawn by refrushData
 * or refrushPeople, and onResume recomputes whether the viewer owns the event.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.custom.VKCircleImageButton;
import com.lorbevex.custom.VKImageButton;
import com.lorbevex.custom.VKWaitView;
import com.lorbevex.data.EventDetailItem;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.HttpConnect.HttpListener;
import com.lorbevex.data.InviteList;
import com.lorbevex.data.UserInfo;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.log.LogActivity;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Throughout, a type of "0" marks the event as owned by the viewer: it shows the manage button and
 * the share row and hides join. Any other type allows joining while the event is in progress.
 */
public class EventDetailActivity extends Activity {
	VKImageButton headerImage;
	TextView flag;
	TextView name;
	TextView sex;
	TextView age;
	TextView sign;
	ImageView sortImage;
	TextView state;
	LinearLayout peoplesLayout;
	TextView content;
	TextView address;
	TextView time;
	Button joinBtn;
	Button shareBtn;
	LinearLayout sharebg;
	RelativeLayout flagsBg;
	/**
	 * Starts as an empty item so that onResume, which can run before the detail response arrives,
	 * has an object to read; detailRequestComplete replaces it wholesale.
	 */
	EventDetailItem event = new EventDetailItem();
	Button rightBtn;
	VKWaitView vkwaitview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventdetail);
		LinearLayout ll = (LinearLayout) findViewById(R.id.event_detail_title);
		Button backBtn = (Button) ll.findViewById(R.id.back_btn);
		rightBtn = (Button) ll.findViewById(R.id.commit_btn);
		TextView title = (TextView) ll.findViewById(R.id.tv_id);
		backBtn.setText("返回");
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}

		});
		title.setText("");
		// Stays hidden until initData or onResume finds the viewer owns the event and turns it
		// into the manage button.
		rightBtn.setVisibility(View.INVISIBLE);
		headerImage = (VKImageButton) findViewById(R.id.event_detail_header);

		flag = (TextView) findViewById(R.id.event_detail_flag);
		name = (TextView) findViewById(R.id.event_detail_name);
		sex = (TextView) findViewById(R.id.event_detail_sex);
		age = (TextView) findViewById(R.id.event_detail_age);
		sign = (TextView) findViewById(R.id.event_detail_sign);
		sortImage = (ImageView) findViewById(R.id.event_detail_sort);
		state = (TextView) findViewById(R.id.event_detail_state);
		peoplesLayout = (LinearLayout) findViewById(R.id.event_detail_peoples_bg);
		content = (TextView) findViewById(R.id.event_detail_content);
		address = (TextView) findViewById(R.id.event_detail_address);
		time = (TextView) findViewById(R.id.event_detail_time);
		
		joinBtn = (Button) findViewById(R.id.event_detail_join);
		shareBtn = (Button) findViewById(R.id.event_detail_share_checked);

		sharebg = (LinearLayout) findViewById(R.id.event_detail_share_bg);
		flagsBg = (RelativeLayout) findViewById(R.id.event_detail_flag_bg);
		// Both buttons start disabled and the join and share rows hidden, so nothing can be used
		// until the event's state and ownership are known.
		shareBtn.setEnabled(false);
		joinBtn.setEnabled(false);
		joinBtn.setVisibility(View.GONE);
		sharebg.setVisibility(View.GONE);
		
		vkwaitview = new VKWaitView(this);
		vkwaitview.initView();
		
		joinBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-out user is sent to LogActivity instead, because the signup request
				// needs the user's ID.
				if (!UserInfo.getInstance().isLogOut()){
					vkwaitview.setTitle("正在提交，请稍等...");
					vkwaitview.show();
					HashMap<String, String> model = new HashMap<String, String>();
					model.put("m", "Android");
					model.put("mod", "signup");
					// The event ID is read from the loaded event, not from the intent extra.
					model.put("tid", event.getTid());
					model.put("uid", UserInfo.getMyInfo().getID());
					// Coordinates are sent as strings built by concatenation, e.g. 116.4 becomes
					// "116.4"; InitLocation.nowLocation must be non-null here or this throws.
					String longtitude_U = InitLocation.nowLocation.getLongitude() + "";
					String latitude_U = InitLocation.nowLocation.getLatitude() + "";
					model.put("u_lng", longtitude_U);
					model.put("u_lat", latitude_U);
					model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
					model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
					model.put("only_id", C_SYSTEM_SETTING.IMEI);
					model.put("device", C_SYSTEM_SETTING.MODEL);

					// Only the two-argument main-thread callback acts on the reply; the other
					// three overrides are empty.
					HttpConnect.doGetBBS(model, true, new HttpListener() {

						@Override
						public void requestResponse(String requestUrl,
								String response, int position) {
							
						}

						@Override
						public void requestResponse(String requestUrl,
								String myResult) {

						}

						@Override
						public void requestCompleteOnMainThread(String requestUrl,
								String response, int position) {
							
						}

						@Override
						public void requestCompleteOnMainThread(String requestUrl,
								String response) {
							// The wait view is hidden first, so the dialog closes whatever the
							// outcome.
							if (vkwaitview.isShowing()){
								vkwaitview.hide();
							}
							ArrayList<HashMap<String, Object>> result = VKItemUtils
									.parsalJsonToResult(response);
							// A null or empty parse result falls through to the generic failure
							// toast.
							if (result != null && result.size()>0){
								Log.e("******",(String)result.get(0).get("msg"));
								Toast.makeText(EventDetailActivity.this, (String)result.get(0).get("msg"), Toast.LENGTH_SHORT).show();
								// The server's msg is toasted in every case. Only an errcode other
								// than "1" counts as success, and then the user is added to the
								// row locally without refetching the event.
								if (!result.get(0).get("errcode").equals("1")){
									addJoinPeople();
								}
							}else{
								Toast.makeText(EventDetailActivity.this, "报名失败！", Toast.LENGTH_SHORT).show();
							}
						}
						
					});
				}else{
					Intent intent = new Intent(EventDetailActivity.this,LogActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		});
		// The fetch starts only after all views and listeners exist, because its callback writes
		// to them.
		requestData();
	}
	
	/**
	 * Adds the current user, not yet passed, at index 0 of the participant list, creating that
	 * list when the event has none. It then rebuilds the row the same way refrushPeople does.
	 * Because at most four avatars are drawn and the user goes first, a fourth existing
	 * participant drops out of view.
	 */
	private void addJoinPeople(){
		ArrayList<InviteList> peoples ;
		InviteList me = new InviteList();
		me.setID(UserInfo.getMyInfo().getID());
		me.setImageUrl(UserInfo.getMyInfo().getImageUrl());
		me.setPassed(false);
		if (event.getPeoples() != null){
			peoples = event.getPeoples();
		}else{
			peoples = new ArrayList<InviteList>();
			event.setPeoples(peoples);
			
		}
		// Because the list is also stored in event, the loop below reads this same list through
		// event.getPeoples().
		peoples.add(0,me);
		// The row is cleared and rebuilt from scratch, so repeated calls do not stack avatars.
		peoplesLayout.removeAllViews();
		ImageView flag = new ImageView(this);
		flag.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_join));
		// density converts dp to px, and adding 0.5 before the int cast rounds: 30 dp at density
		// 1.5 gives 45.5, which casts to 45 px.
		float scale = getResources().getDisplayMetrics().density;
		LayoutParams lp3 = new LayoutParams((int) (30 * scale + 0.5f),
				(int) (30 * scale + 0.5f));
		lp3.gravity = Gravity.CENTER_VERTICAL;
		peoplesLayout.addView(flag, lp3);

		// At most four avatars are drawn; a list of six still shows only indices 0 to 3.
		int num = 0;
		if (event.getPeoples().size() <= 4) {
			num = event.getPeoples().size();
		} else {
			num = 4;
		}
		DisplayMetrics dm = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Each line takes a quarter of the width left after 125 dp of margin, the 30 dp icon and
		// four 36 dp avatars. At 1080 px wide and density 3 that is 1080 - 375 - 90 - 4*108 = 183,
		// and 183 / 4 = 45 px by integer division.
		int lineLen = (dm.widthPixels - (int) (125 * scale + 0.5f)
				- (int) (30 * scale + 0.5f) - (int) (36 * scale + 0.5f) * 4) / 4;
		for (int i = 0; i < num; i++) {
			// Each participant adds a red connector line and then an avatar, so the row reads
			// icon, line, avatar, line, avatar.
			ImageView line = new ImageView(this);
			line.setBackgroundColor(getResources().getColor(R.color.red_text));
			LayoutParams lp2 = new LayoutParams(
					lineLen,(int) (2 * scale + 0.5f));
			lp2.gravity = Gravity.CENTER_VERTICAL;
			peoplesLayout.addView(line, lp2);
			
			RelativeLayout peoplebg = new RelativeLayout(this);
			peoplebg.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			VKCircleImageButton people = new VKCircleImageButton(
					this);
			people.setDefaultImage(R.drawable.defaultheader);
			// Declared final so the click listener can capture this participant's ID.
			final InviteList child = event.getPeoples().get(i);
			people.setUrlPath(child.getImageUrl());
			LayoutParams lp1 = new LayoutParams((int) (36 * scale + 0.5f),
					(int) (36 * scale + 0.5f));
			lp1.gravity = Gravity.CENTER_VERTICAL;
			peoplesLayout.addView(peoplebg, lp1);
			peoplebg.addView(people);
		
			// Participants whose passed flag is set get a small badge pinned to the bottom-right
			// corner of their avatar's wrapper.
			if (child.getPassed()) {
				TextView flagT = new TextView(this);
				flagT.setText("已通过");
				flagT.setTextColor(getResources().getColor(R.color.white));
				flagT.setTextSize(9);
				flagT.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_round_image_green_bg));
				RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				rp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				peoplebg.addView(flagT,rp2);
			}
			people.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
						startActivity(new Intent(EventDetailActivity.this, UserSpaceActivity.class).putExtra("uid", child.getID()));
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
				}
			});
		}
	}
	
	/**
	 * Redraws the participant row from event's current list, with the join icon first. When the
	 * list is null it does nothing and the old row stays. It runs after the manager screen returns
	 * updated passed flags.
	 */
	private void refrushPeople(){
		if (event.getPeoples() != null) {
			peoplesLayout.removeAllViews();
			ImageView flag = new ImageView(this);
			flag.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_join));
			float scale = getResources().getDisplayMetrics().density;
			LayoutParams lp3 = new LayoutParams((int) (30 * scale + 0.5f),
					(int) (30 * scale + 0.5f));
			lp3.gravity = Gravity.CENTER_VERTICAL;
			peoplesLayout.addView(flag, lp3);

			int num = 0;
			if (event.getPeoples().size() <= 4) {
				num = event.getPeoples().size();
			} else {
				num = 4;
			}
			DisplayMetrics dm = new DisplayMetrics(); 
			this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
			int lineLen = (dm.widthPixels - (int) (125 * scale + 0.5f)
					- (int) (30 * scale + 0.5f) - (int) (36 * scale + 0.5f) * 4) / 4;
			for (int i = 0; i < num; i++) {
				ImageView line = new ImageView(this);
				line.setBackgroundColor(getResources().getColor(R.color.red_text));
				LayoutParams lp2 = new LayoutParams(
						lineLen,(int) (2 * scale + 0.5f));
				lp2.gravity = Gravity.CENTER_VERTICAL;
				peoplesLayout.addView(line, lp2);
				
				RelativeLayout peoplebg = new RelativeLayout(this);
				peoplebg.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				VKCircleImageButton people = new VKCircleImageButton(
						this);
				people.setDefaultImage(R.drawable.defaultheader);
				final InviteList child = event.getPeoples().get(i);
				people.setUrlPath(child.getImageUrl());
				LayoutParams lp1 = new LayoutParams((int) (36 * scale + 0.5f),
						(int) (36 * scale + 0.5f));
				lp1.gravity = Gravity.CENTER_VERTICAL;
				peoplesLayout.addView(peoplebg, lp1);
				peoplebg.addView(people);
			
				if (child.getPassed()) {
					TextView flagT = new TextView(this);
					flagT.setText("已通过");
					flagT.setTextColor(getResources().getColor(R.color.white));
					flagT.setTextSize(9);
					flagT.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_round_image_green_bg));
					RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					rp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					peoplebg.addView(flagT,rp2);
				}
				people.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
							startActivity(new Intent(EventDetailActivity.this, UserSpaceActivity.class).putExtra("uid", child.getID()));
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
					}
				});
			}
		}
	}

	/**
	 * Builds the detail request with mod "actdetail", where the join request uses "signup"; the
	 * other device and location fields are the same.
	 */
	private void requestData() {

		HashMap<String, String> model = new HashMap<String, String>();
		model.put("m", "Android");
		model.put("mod", "actdetail");
		String tid = getIntent().getStringExtra("eventid");
		model.put("tid", tid);
		String longtitude_U = InitLocation.nowLocation.getLongitude() + "";
		String latitude_U = InitLocation.nowLocation.getLatitude() + "";
		model.put("u_lng", longtitude_U);
		model.put("u_lat", latitude_U);
		model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		model.put("only_id", C_SYSTEM_SETTING.IMEI);
		model.put("device", C_SYSTEM_SETTING.MODEL);

		// The reply goes to mEventDetailListener, which hands it to detailRequestComplete.
		HttpConnect.doGetBBS(model, true, mEventDetailListener);
	}
	
	/**
	 * Reapplies the state text, join button, share row and share checkbox after the manager screen
	 * changes show or state. Unlike initData it calls getType().equals without a null check, so
	 * event's type must be non-null here.
	 */
	private void refrushData(){
		// An in-progress event offers join only to non-owners; an ended event hides join for
		// everyone.
		if (event.getState()) {
			state.setText("进行中");
			if (!event.getType().equals("0")){
				joinBtn.setVisibility(View.VISIBLE);
				joinBtn.setEnabled(true);
			}
		} else {
			state.setText("已结束");
			joinBtn.setVisibility(View.GONE);
			joinBtn.setEnabled(false);
		}

		if (!event.getType().equals("0")) {
			sharebg.setVisibility(View.GONE);
		}else{
			sharebg.setVisibility(View.VISIBLE);
		}
		// The checkbox look changes by swapping the background drawable along with the selected
		// flag.
		if (event.getShow()) {
			shareBtn.setSelected(true);
			shareBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.check_box_selcted));
		} else {
			shareBtn.setSelected(false);
			shareBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.check_box_normal));
		}
	}
	/**
	 * Fills the product card from a map of server fields: pid for the click-through, plus picbig,
	 * title, context, price, yuanjia and shopname. price and yuanjia must be present and numeric,
	 * or toString or parseDouble throws.
	 */
	private void setProduct(HashMap<String, Object> senceItem) {
		final String pid = (String) senceItem.get("pid");
		LinearLayout productBg = (LinearLayout) findViewById(R.id.event_product_info);
		productBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// onActivityResult branches only on resultCode, not on this request code 0.
					startActivityForResult(new Intent(
							EventDetailActivity.this,
							ProductInfoActivity.class).putExtra("productid",
									pid).putExtra("isSelectSence",false),
							0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		String url = (String) senceItem.get("picbig");
		String from = (String) senceItem.get("title");
		String context = (String) senceItem.get("context");

		VKImageButton imageView = (VKImageButton) findViewById(R.id.event_detail_item_ad_image);
		TextView text_Info = (TextView) findViewById(R.id.event_detail_item_ad_textview_context);
		TextView text_Price = (TextView) findViewById(R.id.event_detail_item_ad_textview_price);
		TextView text_Oldprice = (TextView) findViewById(R.id.event_detail_item_ad_textview_rebate);
		TextView text_From = (TextView) findViewById(R.id.event_detail_item_ad_textview_from);
		TextView text_shopname = (TextView) findViewById(R.id.event_detail_item_name);
		imageView.setUrlPath(url,R.drawable.loading150x);
		text_From.setText(from);
		text_Info.setText(VKItemUtils.makeFirstInByString(from, 14, this)
				+ context);
		// "###.##" keeps at most two decimals and drops trailing zeros: 12.0 prints 12, 12.5
		// prints 12.5 and 3.456 prints 3.46.
		DecimalFormat df = new DecimalFormat("###.##");
		text_Price.setText(df.format(Double.parseDouble(senceItem.get("price")
				.toString())) + "元");
		// 中划线参数 Paint.STRIKE_THRU_TEXT_FLAG
		text_Oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		text_Oldprice
				.setText(df.format(Double.parseDouble(senceItem.get("yuanjia")
						.toString())) + "元");
		String name = (String) senceItem.get("shopname");
		// A missing shopname leaves the layout's existing text unchanged.
		if (name != null) {
			text_shopname.setText(name);
		}
	}

	/**
	 * The slide-right pair reverses the slide-left used when opening screens. onBackPressed routes
	 * here so the back key gets the same animation.
	 */
	public void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		goback();
	}
	/**
	 * Only the two-argument requestCompleteOnMainThread callback does work; it passes the response
	 * on to detailRequestComplete.
	 */
	protected HttpListener mEventDetailListener = new HttpListener() {

		@Override
		public void requestResponse(String requestUrl, String response,
				int position) {
		}

		@Override
		public void requestResponse(String requestUrl, String response) {
		}

		@Override
		public void requestCompleteOnMainThread(String requestUrl,
				String response, int position) {
		}

		@Override
		public void requestCompleteOnMainThread(String requestUrl,
				String response) {
			detailRequestComplete(requestUrl, response);
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ownership is recomputed only once event carries an owner uid; before that, only
		// analytics resume.
		if (event != null && event.getUid() != null){
			String uid = event.getUid();
			// Runs on every resume, so logging in or out elsewhere and returning flips the type.
			// It becomes "0" when the logged-in user's ID equals the event uid and "1" otherwise,
			// overwriting the server's type.
			if (!UserInfo.getInstance().isLogOut() && uid.equals(UserInfo.getMyInfo().getID())){
				event.setType("0");
			}else{
				event.setType("1");
			}
			if (event.getType().equals("0")) {
				rightBtn.setText("管理");
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(
								EventDetailActivity.this,
								EventDetailManagerActivity.class).putExtra(
								"isShow", event.getShow()).putExtra("isOn",
								event.getState()).putExtra("friends",
								event.getPeoples()).putExtra("tid", event.getTid()) , 0);
						overridePendingTransition(0,0);
					}
				});
			}else{
				rightBtn.setVisibility(View.INVISIBLE);
			}
			// Same rule as refrushData: join is offered only for an in-progress event the viewer
			// does not own.
			if ( event.getState() && !event.getType().equals("0")){
				joinBtn.setVisibility(View.VISIBLE);
				joinBtn.setEnabled(true);
			}else{
				joinBtn.setVisibility(View.GONE);
				joinBtn.setEnabled(false);
			}

			if (!event.getType().equals("0")) {
				sharebg.setVisibility(View.GONE);
			}else{
				sharebg.setVisibility(View.VISIBLE);
			}
			MobclickAgent.onResume(this);
		}else{
			MobclickAgent.onResume(this);
		}
	}
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 carries the manager's isShow and isOn flags. Both default to false when
		// the extra is absent, which marks the event hidden and ended.
		if (resultCode == 1) {
			event.setshow(data.getBooleanExtra("isShow", false));
			event.setState(data.getBooleanExtra("isOn", false));
			refrushData();
		} else if (resultCode == 2){
			// Result code 2 returns participants as maps, and each passed value is copied onto the
			// participant at the same index. Matching is by position only, so the returned list
			// must be no longer than event's list, or get(i) throws.
			ArrayList<HashMap<String, Object>> users = (ArrayList<HashMap<String, Object>>) data.getSerializableExtra("friends");
			for (int i = 0; i < users.size(); i++) {
				InviteList people = event.getPeoples().get(i);
				people.setPassed((Boolean) users.get(i).get("passed"));
			}
			refrushPeople();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Fills every view from the freshly parsed event. Unlike refrushPeople, it appends lines and
	 * avatars without clearing the row or adding the join icon first.
	 */
	private void initData(){
		if (event.getPeoples() != null) {
			int num = 0;
			if (event.getPeoples().size() <= 4) {
				num = event.getPeoples().size();
			} else {
				num = 4;
			}
			float scale = getResources().getDisplayMetrics().density ;
			DisplayMetrics dm = new DisplayMetrics(); 
			this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
			int lineLen = (dm.widthPixels - (int) (125 * scale + 0.5f)
					- (int) (30 * scale + 0.5f) - (int) (36 * scale + 0.5f) * 4) / 4;
			for (int i = 0; i < num; i++) {
				ImageView line = new ImageView(this);
				line.setBackgroundColor(getResources().getColor(R.color.red_text));
				LayoutParams lp2 = new LayoutParams(
						lineLen,(int) (2 * scale + 0.5f));
				lp2.gravity = Gravity.CENTER_VERTICAL;
				peoplesLayout.addView(line, lp2);
				
				RelativeLayout peoplebg = new RelativeLayout(this);
				peoplebg.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				VKCircleImageButton people = new VKCircleImageButton(
						this);
				people.setDefaultImage(R.drawable.defaultheader);
				final InviteList child = event.getPeoples().get(i);
				people.setUrlPath(child.getImageUrl());
				LayoutParams lp1 = new LayoutParams((int) (36 * scale + 0.5f),
						(int) (36 * scale + 0.5f));
				lp1.gravity = Gravity.CENTER_VERTICAL;
				peoplesLayout.addView(peoplebg, lp1);
				peoplebg.addView(people);
			
				if (child.getPassed()) {
					TextView flagT = new TextView(this);
					flagT.setText("已通过");
					flagT.setTextColor(getResources().getColor(R.color.white));
					flagT.setTextSize(9);
					flagT.setBackgroundDrawable(getResources().getDrawable(R.drawable.app_round_image_green_bg));
					RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					rp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					peoplebg.addView(flagT,rp2);
				}
				people.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
							startActivity(new Intent(EventDetailActivity.this, UserSpaceActivity.class).putExtra("uid", child.getID()));
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
					}
				});
			}
		}
		// Here the server's type decides the manage button; later resumes recompute type from the
		// logged-in user and the event uid.
		if (event.getType() != null && event.getType().equals("0")) {
			rightBtn.setText("管理");
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The manager receives the current show and state flags, the participant list
					// and the event ID; onActivityResult acts on result codes 1 and 2.
					startActivityForResult(new Intent(
							EventDetailActivity.this,
							EventDetailManagerActivity.class).putExtra(
							"isShow", event.getShow()).putExtra("isOn",
							event.getState()).putExtra("friends",
							event.getPeoples()).putExtra("tid", event.getTid()) , 0);
					overridePendingTransition(0,0);
				}
			});
		}else{
			rightBtn.setVisibility(View.INVISIBLE);
		}

		// The header avatar belongs to the event owner; tapping it opens that owner's space by the
		// event uid.
		headerImage.setUrlPath(event.getImageUrl());
		headerImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EventDetailActivity.this, UserSpaceActivity.class).putExtra("uid", event.getUid()));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		name.setText(event.getName());
		sex.setText(event.getSex());
		age.setText(event.getAge());
		sign.setText(event.getSign());
		content.setText(event.getContent());
		address.setText(event.getAddress());
		time.setText(event.getTime());
	
		// Flags "0" and "2" each get their own label and colour. Any other non-null value falls to
		// the third, green label, and a null flag leaves the layout's defaults.
		if (event.getFlag() != null){
			if  (event.getFlag().equals("0")){
				flag.setText("我请客");
				flagsBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_round_red));
			}else if  (event.getFlag().equals("2")){
				flag.setText("请我吧");
				flagsBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_round_blue));
			}else{
				flag.setText("AA制");
				flagsBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_round_green));
			}
		}

		// Sort codes "1" to "6" pick the food, ktv, coffee, travel, bar and film icons. Any other
		// non-null code gets the sport icon, and a null sort keeps the layout's image.
		if (event.getSort() != null) {
			if (event.getSort().equals("1")) {
				sortImage.setImageDrawable(this.getResources().getDrawable(
						R.drawable.icon_food));
			} else if (event.getSort().equals("2")) {
				sortImage.setImageDrawable(this.getResources().getDrawable(
						R.drawable.icon_ktv));
			} else if (event.getSort().equals("3")) {
				sortImage.setImageDrawable(this.getResources().getDrawable(
						R.drawable.icon_coffee));
			} else if (event.getSort().equals("4")) {
				sortImage.setImageDrawable(this.getResources().getDrawable(
						R.drawable.icon_travel));
			} else if (event.getSort().equals("5")) {
				sortImage.setImageDrawable(this.getResources().getDrawable(
						R.drawable.icon_bar));
			} else if (event.getSort().equals("6")) {
				sortImage.setImageDrawable(this.getResources().getDrawable(
						R.drawable.icon_film));
			} else {
				sortImage.setImageDrawable(this.getResources().getDrawable(
						R.drawable.icon_sport));
			}
		}
		// A logged-out viewer gets an enabled join button so that tapping it leads to login. The
		// state check below still hides it for an ended event.
		if (UserInfo.getInstance().isLogOut()){
			joinBtn.setVisibility(View.VISIBLE);
			joinBtn.setEnabled(true);
		}
		if (event.getState()) {
			state.setText("进行中");
			// Putting the constant first keeps a null type from throwing, and a null type counts
			// as not owned.
			if (!"0".equals(event.getType())){
				joinBtn.setEnabled(true);
				joinBtn.setVisibility(View.VISIBLE);
			}
		} else {
			state.setText("已结束");
			joinBtn.setVisibility(View.GONE);
			joinBtn.setEnabled(false);
		}

		// With a null type, the share row keeps whatever visibility it already had.
		if (event.getType() != null){
			if (!event.getType().equals("0")) {
				sharebg.setVisibility(View.GONE);
			}else{
				sharebg.setVisibility(View.VISIBLE);
			}
		}
		
		if (event.getShow()) {
			shareBtn.setSelected(true);
			shareBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.check_box_selcted));
		} else {
			shareBtn.setSelected(false);
			shareBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.check_box_normal));
		}
		// The product card is filled only when the event carries a scene item.
		if (event.getSenceItem() != null){
			setProduct(event.getSenceItem());
		}
	}
	
	/**
	 * Replaces the shared event with the parsed response, discarding local changes such as a
	 * participant added by addJoinPeople, then redraws through initData.
	 */
	private void detailRequestComplete(String requestUrl, final String response) {
		event = VKItemUtils.parsalJsonToEventDetail(response);
		initData();
	}

}
