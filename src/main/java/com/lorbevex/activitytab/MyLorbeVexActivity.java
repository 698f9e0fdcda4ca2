/*
 * Shows a profile page as a ListView: a header (profile, current event, participant avatars,
 * linked product), menu rows and a footer logout button. onCreate inflates the header and footer
 * and calls initUnlogin. initUnlogin builds the rows for the current login state and, when logged
 * in, calls initdata to fill the header from the static UserInfo store. Logout sends a request,
 * clears a stored preference and calls initUnlogin again, while resumeActivity keeps the title and
 * right button in TabChange in step. editInfo and onActivityResult pass the header bitmap through
 * the application object, and the static mSelf and the inherited index are shared by every
 * handler.
 */
package com.lorbevex.activitytab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.LoadingActivity;
import com.lorbevex.R;
import com.lorbevex.TabChange;
import com.lorbevex.custom.VKCircleImageButton;
import com.lorbevex.custom.VKImageButton;
import com.lorbevex.custom.VKWaitView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.InviteList;
import com.lorbevex.data.UserInfo;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.lorbevexApplication;
import com.lorbevex.log.LogActivity;
import com.lorbevex.log.MyToast;
import com.lorbevex.map.InitLocation;
import com.lorbevex.myLorbevex.MyLorbevexAdapter;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Relies on the list view, the index constants and the comment paging fields it inherits from
 * VKMainListActivity; index decides how clicks, back presses and resumes are handled.
 */
public class MyLorbeVexActivity extends VKMainListActivity {
	
	/**
	 * Recreated on each initUnlogin call over mSimpleDataSource.
	 */
	public MyLorbevexAdapter mySimpleAdapter;

	/**
	 * Row maps with the keys "ItemImage", "ItemText" and "hasImage" that the adapter reads;
	 * cleared and refilled by initUnlogin.
	 */
	ArrayList<HashMap<String, Object>> mSimpleDataSource = new ArrayList<HashMap<String, Object>>();
	private SharedPreferences spLogNextTime;
	
	public static boolean isFromHistory = false;	
	public static boolean isFromCollect = false;
	
	/**
	 * Returns the instance stored in mSelf, which onCreate sets; it is used as the dialog context
	 * and for toasts.
	 */
	public static MyLorbeVexActivity getInstance(){
		if(mSelf == null){
			mSelf = new MyLorbeVexActivity();
		}
		return mSelf;
	}
	
	/**
	 * Opens the shared list screen with "cate" 0; loadCollectList opens the same screen with 1.
	 * The transition is set on getParent(), so this assumes the activity is hosted in a parent.
	 */
	private void loadHistoryList(){
		startActivity(new Intent(this,MyLorbeVexListActivity.class)
		.putExtra("cate", 0));
		getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	private void loadCollectList(){
		startActivity(new Intent(this,MyLorbeVexListActivity.class)
		.putExtra("cate", 1));
		getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	private void loadMessageList(){
		startActivity(new Intent(this, MessageListActivity.class));
		getParent().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);		

	}	
	
	/**
	 * Asks for confirmation first; only the positive button sends the logout request, and cancel
	 * just dismisses.
	 */
	private void loadLogout() {
		AlertDialog alertDialog = new AlertDialog.Builder(mSelf)
				.setTitle("退出登录")
				.setMessage("确定要退出登录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Logout(UserInfo.getInstance().getSessionId());
					}
					
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
					
				})
				.create();
		alertDialog.show();
	}
	
	/**
	 * Kept as a field so the response callback can hide the dialog that Logout showed; a second
	 * Logout call replaces it.
	 */
	VKWaitView waitView;
	/**
	 * Sends the logout GET with the session id, the current location and the device fields from
	 * C_SYSTEM_SETTING. InitLocation.nowLocation is read directly, so it must be set before this
	 * runs.
	 */
	public void Logout(String sessionId){
		 waitView  = new VKWaitView(this);
		 waitView.initView();
		 waitView.setTitle("正在注销 请稍等...");
		 waitView.show();
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("m","Android");
		value.put("a","logout");
		value.put("sessionid",sessionId);
		// Appending the double to a StringBuilder turns the coordinate into its decimal text form.
		String longtitude = new StringBuilder().append(InitLocation.nowLocation.getLongitude()).toString();
		String latitude = new StringBuilder().append(InitLocation.nowLocation.getLatitude()).toString();
		value.put("u_lng",longtitude);
		value.put("u_lat",latitude);
		value.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		value.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		value.put("only_id", C_SYSTEM_SETTING.IMEI);
		value.put("device", C_SYSTEM_SETTING.MODEL);
		HttpConnect.doGet(value,false, new HttpConnect.HttpListener(){
			@Override
			public void requestResponse(String request, String response) {
				
			}
			@Override
			public void requestResponse(String request, String response, int tag) {
				
			}
			@Override
			public void requestCompleteOnMainThread(String request,
					String response) {
				// Runs on the main thread, so the dialog and views can be touched here.
				if(waitView.isShowing()){
					waitView.hide();
				}
				// Only the exact reply "NO" counts as failure; any other reply is handed to
				// setLogOutUserInfo before the page is rebuilt.
				if(!"NO".equals(response)){
					HttpConnect.setLogOutUserInfo(response);
					spLogNextTime = getSharedPreferences(LoadingActivity.SP_FILE_NAME, MODE_PRIVATE);
					// commit writes false under LoadingActivity's isLogNextTime key synchronously,
					// before the toast and the rebuild.
					spLogNextTime.edit().putBoolean(LoadingActivity.isLogNextTime, false).commit();
						MyToast.ImageToast(MyLorbeVexActivity.mSelf, "已注销", Toast.LENGTH_SHORT);
						initUnlogin();
					}
				else{
						MyToast.ImageToast(MyLorbeVexActivity.mSelf, "注销失败", Toast.LENGTH_SHORT);
				}
				
			}
			@Override
			public void requestCompleteOnMainThread(String request,
					String response, int tag) {
				
			}
		});
	}
	
	/**
	 * Each call rebuilds the menu from scratch. A logged-in user gets four rows (history,
	 * favourites, messages, points) plus the header, and a logged-out user gets two rows (history,
	 * login), with the header and logout button hidden.
	 */
	public void initUnlogin(){
		// resumeActivity, onBack and the item click handler only act on this value.
		index = INDEX_MAINLIST;
		// Cleared first so repeated calls do not pile up duplicate rows.
		mSimpleDataSource.clear();
		
		if (!UserInfo.getInstance().isLogOut()) {
			headeView.setVisibility(View.VISIBLE);
			logoutBtn.setVisibility(View.VISIBLE);
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ItemImage", R.drawable.icon_me_list_preview);
			item.put("ItemText", "浏览记录");
			item.put("hasImage",true);
			mSimpleDataSource.add(item);
			item = new HashMap<String, Object>();
			item.put("ItemImage", R.drawable.icon_me_list_heart);
			item.put("ItemText", "收藏记录");
			item.put("hasImage",true);
			mSimpleDataSource.add(item);			
			item = new HashMap<String, Object>();
			item.put("ItemImage", R.drawable.icon_me_list_message);
			item.put("ItemText", "我的消息");
			item.put("hasImage",true);
			mSimpleDataSource.add(item);
			item = new HashMap<String, Object>();
			item.put("ItemImage", R.drawable.icon_me_list_score);
			// Shows the points figure as it stands when the rows are built; it changes only on the
			// next rebuild.
			item.put("ItemText", "我的积分:"+UserInfo.getPoint().toString());
			item.put("hasImage",true);
			mSimpleDataSource.add(item);
			// Header data is filled only on the logged-in path.
			initdata();
		}else{
			headeView.setVisibility(View.GONE);
			logoutBtn.setVisibility(View.GONE);
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ItemImage", R.drawable.icon);
			item.put("ItemText", "浏览记录");
			item.put("hasImage",false);
			mSimpleDataSource.add(item);			
			item = new HashMap<String, Object>();
			item.put("ItemImage", R.drawable.icon);
			item.put("ItemText", "登录");
			item.put("hasImage",false);
			mSimpleDataSource.add(item);
			// The logged-out path resets the cached user fields, so stale profile data cannot show
			// after a later login. The points value becomes "0" and the appointment count 0.
			title = "我的";
			TabChange.setRightButtonShow(View.INVISIBLE);
			TabChange.textView_Title.setText(title);
            UserInfo.setPeoples(null);
            UserInfo.setSenceItem(null);
            UserInfo.setMyInfo(null);
            UserInfo.setContent("");
            UserInfo.setAddress("");
            UserInfo.setDate("");
            UserInfo.setNumAppoint(0);
            UserInfo.setPoint("0");
		}

		// items is the array list we built up programmatically
		mySimpleAdapter = new MyLorbevexAdapter(this, mSimpleDataSource);
		// A new adapter is set on every call; with the header added in onCreate, row positions
		// start at 1.
		mListView.setAdapter(mySimpleAdapter);
		mySimpleAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears the created-event flag before reloading so that resumeActivity does not reload again
	 * on the next resume.
	 */
	private void refrushSence(){
		UserInfo.setHasCreateEvent(false);
		initdata();
	}
	
	/**
	 * Fills the header from the UserInfo statics and sets the click handlers that lead to the
	 * event, participant, appointment and product views. It reads getMyInfo() without a null
	 * check, so a profile must be present.
	 */
	private void initdata(){
		
		LinearLayout appointLayout = (LinearLayout)findViewById(R.id.mylingtuan_appoint_ex);
		appointLayout.setOnClickListener(new View.OnClickListener(){
			// tid is captured when the listener is created, so the click opens the event that was
			// current when initdata last ran.
			final String tid = UserInfo.getTid();
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyLorbeVexActivity.this, EventDetailActivity.class).putExtra("eventid", tid));
				if(getParent() != null){
					getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}else{
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		}
		);
		
		LinearLayout peoplesLayout = (LinearLayout)findViewById(R.id.mylingtuan_peoples_bg);
		// Emptied before rebuilding so repeated calls do not stack icons and avatars.
		peoplesLayout.removeAllViews();
		
		ImageView flag = new ImageView(this);
		flag.setImageDrawable(getResources().getDrawable(R.drawable.icon_join));
		
		float scale = getResources().getDisplayMetrics().density;
		// Converts 30 dp to pixels with rounding: at density 2.0, 30*2+0.5 = 60.5, which truncates
		// to 60.
		int width = (int)(30 * scale + 0.5f);
		int height = (int)(30 * scale + 0.5f);
		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			width,height);
		 lp.gravity = Gravity.CENTER_VERTICAL;
		
		peoplesLayout.addView(flag, lp);
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        if (UserInfo.getPeoples() != null) {
        	// Shows at most four participants; a list of 6 shows the first 4, and a list of 2
        	// shows 2.
        	int num = 4;
        	if (UserInfo.getPeoples().size() <= 4) {
        		num = UserInfo.getPeoples().size();
        	}
        	// Worked example at widthPixels 1080 and density 3: 1080-375-90-432 = 183, and 183/4 =
        	// 45 after integer division.
        	int lineWidth = 2;
        	
        	// width of each connecting line: screen minus the fixed parts and four avatars, split in four
        	int canShow = (dm.widthPixels - (int)(125 * scale + 0.5f) - (int)(30 * scale + 0.5f)
        			- (int)(36 * scale + 0.5f) * 4) / 4;
        	
            // Each pass adds a red connecting line and then a 36 dp round avatar, so the row reads
            // icon, line, avatar, line, avatar.
            for (int i = 0; i<num; i++){
            	 ImageView line = new ImageView(this);
            	 line.setBackgroundColor(getResources().getColor(R.color.red_text));
            	 LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
         			canShow,(int)(lineWidth * scale + 0.5f));
            	 lp1.gravity = Gravity.CENTER_VERTICAL;
         		peoplesLayout.addView(line, lp1);
         		
         		VKCircleImageButton people = new VKCircleImageButton(this);
         		people.setDefaultImage(R.drawable.defaultheader);
         		// final so each avatar's listener opens that participant's own space, by its ID.
         		final InviteList child = UserInfo.getPeoples().get(i);
         		people.setUrlPath(child.getImageUrl());
         		
         		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
         			(int)(36 * scale + 0.5f),(int)(36 * scale + 0.5f));
         		lp2.gravity = Gravity.CENTER_VERTICAL;
         		
         		peoplesLayout.addView(people, lp2);
         		people.setOnClickListener(new View.OnClickListener(){
         			@Override
         			public void onClick(View v) {
         				startActivity(new Intent(MyLorbeVexActivity.this, UserSpaceActivity.class).putExtra("uid", child.getID()));
         				if(getParent() != null){
         					getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
         				}else{
         					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
         				}
         			}
         		});
            }
        }
        
        TextView flags = (TextView) headeLayout.findViewById(R.id.mylingtuan_flag);
        RelativeLayout flagsBg = (RelativeLayout) headeLayout.findViewById(R.id.mylingtuan_flag_bg);
        
        // A flag of "0" gives the red treat label, "2" the blue "treat me" label, and any other
        // non-null value the green split-bill label; a null flag leaves the layout's defaults.
        if(UserInfo.getFlag() != null){
        	if (UserInfo.getFlag().equals("0")) {
        		flags.setText("我请客");
        		flagsBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_round_red));
        	} else if (UserInfo.getFlag().equals("2")) {
        		flags.setText("请我吧");
        		flagsBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_round_blue));
        	} else {
        		flags.setText("AA制");
        		flagsBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_round_green));
        	}
        }
        
        // Updates the shared title bar only while tab 3 is the selected tab. The button width is
        // 1.5 times the height of the 30 dp flag icon above, for example 60 giving 90 at density
        // 2.0.
        if (TabChange.nowTab == 3) {
	        ViewGroup.LayoutParams lp1 = TabChange.btn_right.getLayoutParams();
	        lp1.width = (int)(lp.height * 1.5);
			TabChange.btn_right.setBackgroundResource(R.drawable.back_button_select);
			TabChange.btn_right.setText("编辑");
			TabChange.btn_right.setTextColor(getResources().getColor(R.color.white));
			TabChange.setRightButtonShow(View.VISIBLE);
			TabChange.textView_Title.setText(UserInfo.getMyInfo().getName());
        }
        
		VKImageButton header = (VKImageButton)headeLayout.findViewById(R.id.mylingtuan_header);
		ViewGroup.LayoutParams params = header.getLayoutParams();
		// Sets the header image height to the screen width in pixels.
		params.height = dm.widthPixels;
		header.setLayoutParams(params);
		header.setUrlPath(UserInfo.getMyInfo().getImageUrl(), R.drawable.defaultheader);
		TextView sex = (TextView) headeLayout.findViewById(R.id.mylingtuan_sex);
		sex.setText(UserInfo.getMyInfo().getSex());
		TextView age = (TextView) headeLayout.findViewById(R.id.mylingtuan_age);
		age.setText(UserInfo.getMyInfo().getAge());
		TextView sign = (TextView) headeLayout.findViewById(R.id.mylingtuan_sign);
		sign.setText(UserInfo.getMyInfo().getSign());
		TextView content = (TextView) headeLayout.findViewById(R.id.mylingtuan_content);
		content.setText(UserInfo.getContent());
		TextView distance = (TextView) headeLayout.findViewById(R.id.mylingtuan_distance);
		// Shows the distance line only for a non-empty value and otherwise blanks it.
		if(UserInfo.getMyInfo().getDistance() != null && UserInfo.getMyInfo().getDistance().length() >0){
			distance.setText("距离：" + UserInfo.getMyInfo().getDistance());
		}else{
			distance.setText("");
		}
		TextView time = (TextView) headeLayout.findViewById(R.id.mylingtuan_time);
		time.setText(UserInfo.getMyInfo().getTime());
		
		TextView addess = (TextView) headeLayout.findViewById(R.id.mylingtuan_address);
		addess.setText(UserInfo.getAddress());
		TextView date = (TextView) headeLayout.findViewById(R.id.mylingtuan_date);
		date.setText(UserInfo.getDate());
		ImageView sortImage = (ImageView) headeLayout.findViewById(R.id.mylingtuan_sort);
		// Sort codes "1" to "6" pick food, KTV, coffee, travel, bar and film icons; any other
		// non-null code shows the sport icon, and null keeps the current image.
		if(UserInfo.getSort() != null){
			if (UserInfo.getSort().equals("1")) {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_food));
			} else if (UserInfo.getSort().equals("2")) {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_ktv));
			} else if (UserInfo.getSort().equals("3")) {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_coffee));
			} else if (UserInfo.getSort().equals("4")) {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_travel));
			} else if (UserInfo.getSort().equals("5")) {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_bar));
			} else if (UserInfo.getSort().equals("6")) {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_film));
			} else {
				sortImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_sport));
			}
		}
		
		ImageView joinBtn = (ImageView) headeLayout.findViewById(R.id.mylingtuan_join);
		// Chooses the ongoing or the finished appointment image from the state flag.
		if(UserInfo.getState()){
    		joinBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yueni_ing));
    	}else{
    		joinBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yueni_over));
    	}
		
		Button appointBtn = (Button) headeLayout.findViewById(R.id.mylingtuan_appoint);
		// The appointment button shows and gets a listener only when the count is above zero;
		// otherwise it is hidden and disabled.
		if(UserInfo.getNumAppoint()>0){
			appointBtn.setVisibility(View.VISIBLE);
			appointBtn.setEnabled(true);
		appointBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	
            	startActivity(new Intent(MyLorbeVexActivity.this, AppointmentListActivity.class)
            	.putExtra("uid", UserInfo.getMyInfo().getID()));
		        if(getParent() != null){
		        	getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		        }else{
		        	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		        }
            }
		});
		}else{
			appointBtn.setVisibility(View.GONE);
			appointBtn.setEnabled(false);
		}
	    // The product block shows only when a non-empty scene item map exists, and setProduct
	    // fills it.
	    if(UserInfo.getSenceItem() != null && !UserInfo.getSenceItem().isEmpty()){
        	appointLayout.setVisibility(View.VISIBLE);
            setProduct(UserInfo.getSenceItem());
        }else{
        	appointLayout.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Reads "picbig", "title", "context", "price", "yuanjia" and "shopname" from the map. price
	 * and yuanjia go through toString and parseDouble, so a missing key or non-numeric text
	 * throws.
	 */
	private void setProduct(HashMap<String,Object> map){
		String url = (String) map.get("picbig");
		String from = (String) map.get("title");
		String context = (String) map.get("context");
		
		VKImageButton imageView = (VKImageButton) findViewById(R.id.mylingtuan_item_ad_image);
        TextView text_Info = (TextView) findViewById(R.id.mylingtuan_item_ad_textview_context);
        TextView text_Price = (TextView) findViewById(R.id.mylingtuan_item_ad_textview_price);
        TextView text_Oldprice = (TextView) findViewById(R.id.mylingtuan_item_ad_textview_rebate);
        TextView text_From = (TextView) findViewById(R.id.mylingtuan_item_ad_textview_from);
        TextView text_shopname = (TextView) findViewById(R.id.mylingtuan_item_name);
        
        imageView.setUrlPath(url, R.drawable.loading150x);
        text_From.setText(from);
        text_Info.setText(VKItemUtils.makeFirstInByString(from, 14, this) + context);

        // "###.##" keeps at most two decimals and drops trailing zeros: 12.50 prints "12.5" and
        // 30.0 prints "30".
        DecimalFormat df = new DecimalFormat( "###.##");
        text_Price.setText(df.format(Double.parseDouble(map.get("price").toString()))+"元");
        // The strike-through flag marks the second price as the old price.
        text_Oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        text_Oldprice.setText(df.format(Double.parseDouble(map.get("yuanjia").toString()))+"元");
        String name = (String) map.get("shopname");
        // A null shop name leaves the view's earlier text in place.
        if(name != null){
        	text_shopname.setText(name);
        }
	}
	
	/**
	 * Returns a one-entry list whose "isLogIn" value is the string "true" only for an exact,
	 * case-sensitive "IN", and "false" for any other id; a null id throws.
	 */
	public ArrayList<HashMap<String, Object>> getLogInfo(String categoryId)
	{
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> tempHashMap = new HashMap<String,Object>();
		if (categoryId.equals("IN")) {
			tempHashMap.put("isLogIn", "true");
		}else {
			tempHashMap.put("isLogIn", "false");
		}
		arrayList.add(tempHashMap);
		return arrayList;
	}
	
	/**
	 * Set in onCreate and read by getInstance, the logout dialog and the toasts.
	 */
	public static MyLorbeVexActivity mSelf;

	private LinearLayout headeLayout;
	private LinearLayout headeView;
	private LinearLayout footerLayout;
	private Button logoutBtn;
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Pairs with MobclickAgent.onResume so the Umeng analytics library can time this page.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public static int TypeLogin = 1;

	private int dividerHeight = 0;
	private String title = "我的";
	/**
	 * Called with a layer argument that this method does not read; it reloads the header data when
	 * UserInfo reports a newly created event.
	 */
	@Override
	public void resumeActivity(int layer) {
	
		// Only the main page updates the buttons. The title is applied in every case and
		// keeps its last value otherwise.
		switch (MyLorbeVexActivity.getInstance().index) {
		case INDEX_MAINLIST:

			if (!UserInfo.getInstance().isLogOut()) {
				title = UserInfo.getMyInfo().getName();
				
				ViewGroup.LayoutParams lp1 = TabChange.btn_right.getLayoutParams();
		        // Sizes the right button from its own height here, for example 40 giving 60.
		        lp1.width = (int)(lp1.height * 1.5);
				TabChange.btn_right.setBackgroundResource(R.drawable.back_button_select);
				TabChange.btn_right.setText("编辑");
				TabChange.btn_right.setTextColor(getResources().getColor(R.color.white));
				TabChange.setRightButtonShow(View.VISIBLE);
			}else{
				title = "我的";
				TabChange.setRightButtonShow(View.INVISIBLE);
			}
			TabChange.setBackButtonShow(View.INVISIBLE);
			if(UserInfo.getHasCreateEvent()){
				refrushSence();
			}
			break;
	
			default:
				break;
		}
		TabChange.textView_Title.setText(title);
	}

	@Override
	public void onBack() {
		// Hides the back button before deciding. On the main page it asks to exit, and on other
		// pages the base class handles the back step.
		TabChange.setBackButtonShow(View.INVISIBLE);
		switch (index) {
		case INDEX_MAINLIST:
			makesureExit();
			break;
		default:
			super.onBack();
			break;
		}
	}

	/**
	 * Empty here, since onCreate and initUnlogin do the setup.
	 */
	@Override
	public void initView() {
		
	}

	@Override
	public void initMainListData(HashMap<String, String> info,
			HttpConnect.HttpListener listener) {
		
	}
	
	/**
	 * true restores the list to the divider height captured in onCreate with 7 dp side and top
	 * margins (14 px at density 2.0); false makes it fill the parent with no margins and no
	 * dividers.
	 */
	private void changeToMainStyle(boolean style){
		 LinearLayout.LayoutParams  params ;
		if(style){
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 20, 20, 0);
			float scale = getResources().getDisplayMetrics().density;
			int margins = (int)(7 * scale + 0.5f);
			params.setMargins(margins, margins, margins, 0);
			mListView.setDividerHeight(dividerHeight);
		}else{

			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			params.setMargins(0, 0, 0, 0);
			mListView.setDividerHeight(0);
		}
		mListView.setLayoutParams(params);
	}
	

	/**
	 * Switches the list to comment mode. Page 1 shows the waiting adapter, while a later page
	 * scrolls to the end of the loaded comments; both then request comments for
	 * TabChange.commentPid.
	 */
	public void refreshComment(int id){
		pageIdComment = id;
		index = INDEX_COMMENT;
		if(pageIdComment == 1){
			      setWaitingAdapter();
		}
		else{
			 mListView.setSelection(commentList.size());
		}
		requestProductCommentList(TabChange.commentPid, "10", mCommentListListener);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewmylingtuan);
		mSelf = this;
		// Set before initUnlogin and before the click listener is attached, so the first clicks
		// are handled as main-page clicks.
		index = INDEX_MAINLIST;
		mListView = (ListView)  findViewById(R.id.my_list);
		// Saved so changeToMainStyle can restore the divider from the layout after zeroing it.
		dividerHeight = mListView.getDividerHeight();

		headeLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.mylingtuan_header,null);
		// Adding the header makes it list position 0, which shifts the menu rows to positions 1
		// and up in the click handler.
		mListView.addHeaderView(headeLayout);
		headeView = (LinearLayout)headeLayout.findViewById(R.id.mylingtuan_header_view);
		
		footerLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.mylingtuan_footer,null);
		mListView.addFooterView(footerLayout);
		logoutBtn = (Button)footerLayout.findViewById(R.id.mylingtuan_logout);
		logoutBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				loadLogout();
			}
			
		});
		
		// Needs headeView, logoutBtn and mListView, which are all assigned above.
		initUnlogin();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				switch (index) 
				{
				case INDEX_MAINLIST:
				{
					// When logged out, position 1 opens history and 2 opens the login screen. When
					// logged in, 1 is history, 2 favourites and 3 messages, while the points row
					// (4) and the footer do nothing.
					if(UserInfo.getInstance().isLogOut()){
						switch (position) {
						case 1:
							loadHistoryList();
							break;
						case 2:
							Intent intent = new Intent(MyLorbeVexActivity.this, LogActivity.class);
							startActivity(intent);
							getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						default:
							break;
						}
				
					}else{
						Log.e("********", ""+position);
						

						switch (position) {
							case 1:
								loadHistoryList();
								break;
								
							case 2:
								loadCollectList();
								break;
									
							case 3:
								loadMessageList();
								break;
							default:
								break;
						}
					}
				}
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Puts the header's current bitmap on the application object for the edit screen, then starts
	 * it with request code 0. The header drawable must be a BitmapDrawable for the cast to
	 * succeed.
	 */
	public void editInfo(){
		VKImageButton header = (VKImageButton)headeLayout.findViewById(R.id.mylingtuan_header);
		lorbevexApplication app = (lorbevexApplication)getApplication();
		
		 BitmapDrawable bd = (BitmapDrawable)header.getDrawable();
		 app.headBitmap = bd.getBitmap();
	    
		startActivityForResult(new Intent(this, MyLorbeVexEditActivity.class)
		.putExtra("info", UserInfo.getMyInfo()), 0);
		getParent().overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// resultCode 1 carries the edited profile under "info". Only the title, header image, sex,
		// age and sign are refreshed here, and the age gets the "岁" suffix.
		if(resultCode == 1){
			InviteList info = (InviteList)data.getSerializableExtra("info");
			UserInfo.setMyInfo(info);
			
			TabChange.textView_Title.setText(UserInfo.getMyInfo().getName());
			
			VKImageButton header = (VKImageButton)headeLayout.findViewById(R.id.mylingtuan_header);
			lorbevexApplication app = (lorbevexApplication)this.getApplication();
			// Uses the bitmap left on the application object, which editInfo set and the edit
			// screen may replace; null keeps the current image.
			if(app.headBitmap != null){
				header.setImageBitmap(app.headBitmap);
			}
			
			TextView sex = (TextView) headeLayout.findViewById(R.id.mylingtuan_sex);
			sex.setText(UserInfo.getMyInfo().getSex());
			TextView age = (TextView) headeLayout.findViewById(R.id.mylingtuan_age);
			age.setText(UserInfo.getMyInfo().getAge() + "岁");
			TextView sign = (TextView) headeLayout.findViewById(R.id.mylingtuan_sign);
			sign.setText(UserInfo.getMyInfo().getSign());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
