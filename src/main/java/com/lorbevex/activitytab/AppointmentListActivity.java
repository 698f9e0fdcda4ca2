/*
 * Shows two switchable lists of appointment rows, launch and join, for the user id passed in the
 * "uid" extra. onCreate wires the title bar, the tab buttons and the row clicks, then requestData
 * sends one GET carrying the uid, the current location and device fields, while both lists show a
 * loading adapter. The listener's main-thread callback passes the response to
 * detailRequestComplete. That method fills launchArray and joinArray and gives each list either
 * its adapter, an empty view or an error view. Tapping a row opens EventDetailActivity with that
 * row's "id", and tapping a friend avatar opens UserSpaceActivity.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.ItemList.VKBaseAdapter;
import com.lorbevex.R;
import com.lorbevex.custom.VKCircleImageButton;
import com.lorbevex.custom.VKEmptyView;
import com.lorbevex.custom.VKErrorView;
import com.lorbevex.custom.VKImageButton;
import com.lorbevex.custom.VKWaitView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.InviteList;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class AppointmentListActivity extends Activity implements View.OnClickListener {
	
	VKWaitView vkwaitview;
	
	Button launchBtn;
	Button joinBtn;
	ListView launchlistview;
	ListView joinlistview;
	
	/**
	 * adapterLaunch and adapterJoin keep these same list objects as their data, so rows added by
	 * the parser show up without recreating the adapters.
	 */
	ArrayList<HashMap<String, Object>> launchArray = new ArrayList<HashMap<String,Object>>();
	ArrayList<HashMap<String, Object>> joinArray = new ArrayList<HashMap<String,Object>>();
	
	AppointmentListAdapter adapterLaunch;
	AppointmentListAdapter adapterJoin;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointmentlist);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.appointment_title);
		Button backBtn = (Button)ll.findViewById(R.id.back_btn);
		Button rightBtn = (Button)ll.findViewById(R.id.commit_btn);
		TextView title = (TextView)ll.findViewById(R.id.tv_id);
		
		backBtn.setText("返回");
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 goback();
			}
		});

		title.setText("约你记录");
		rightBtn.setVisibility(View.INVISIBLE);
		
		vkwaitview = new VKWaitView(this);
		vkwaitview.initView();
		
		launchBtn = (Button) findViewById(R.id.appointment_launch);
		launchBtn.setOnClickListener(this);
		joinBtn = (Button) findViewById(R.id.appointment_join);
		joinBtn.setOnClickListener(this);
		
		launchlistview = (ListView) findViewById(R.id.appointment_launch_list);
		joinlistview = (ListView) findViewById(R.id.appointment_join_list);
		
		// arg2 is the tapped position and is used directly as an index into launchArray. The size
		// check keeps a tap on a loading or empty placeholder row from indexing an empty list.
		launchlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (launchArray != null && launchArray.size() > 0) {
					String tid = (String)launchArray.get(arg2).get("id");
					startActivity(new Intent(AppointmentListActivity.this,EventDetailActivity.class).putExtra("eventid", tid));
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		});
		// Same as the launch list, but indexes joinArray.
		joinlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (joinArray != null && joinArray.size() > 0) {
					String tid = (String)joinArray.get(arg2).get("id");
					startActivity(new Intent(AppointmentListActivity.this,EventDetailActivity.class).putExtra("eventid", tid));
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}
		});
		
		
		// Built before the request so detailRequestComplete can read their counts, but they are
		// attached only once a response has rows.
		adapterLaunch = new AppointmentListAdapter(this, launchArray);
		adapterJoin = new AppointmentListAdapter(this, joinArray);
		
		requestData();
	}
	
	/**
	 * InitLocation.nowLocation is dereferenced without a check, so a location must already be set
	 * before this activity is created.
	 */
	private void requestData(){
		HashMap<String, String> model = new HashMap<String, String>();
		
		model.put("m", "Android");
		model.put("mod", "actlist");
		
		String uid = getIntent().getStringExtra("uid");
		model.put("uid",uid);
		String longtitude_U = InitLocation.nowLocation.getLongitude()+"";
		String latitude_U   = InitLocation.nowLocation.getLatitude() + "";
		model.put("u_lng", longtitude_U);
		model.put("u_lat", latitude_U);
		model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		model.put("only_id", C_SYSTEM_SETTING.IMEI);
		model.put("device", C_SYSTEM_SETTING.MODEL);
		
		// The result comes back through mAppointListListener, so the placeholders set below stay
		// until detailRequestComplete replaces them.
		HttpConnect.doGetBBS(model,true,mAppointListListener);
		
		launchlistview.setAdapter(LoadingAdapter.getInstance(this));
		joinlistview.setAdapter(LoadingAdapter.getInstance(this));
	}
	
	/**
	 * Routes the hardware back key through goback, so it gets the same slide-right exit as the
	 * title-bar button.
	 */
	@Override
	public void onBackPressed() {
		goback();
	}
	
	public void goback(){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Pairs with onResume so MobclickAgent can track the time this screen is in the foreground.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Switches tabs. The chosen button is marked selected with red text and its list becomes
	 * VISIBLE, while the other list is set GONE so it takes no space. Nothing here runs at
	 * startup, so the initial tab state comes from the layout.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appointment_launch:
			launchBtn.setSelected(true);
			joinBtn.setSelected(false);
			launchBtn.setTextColor(this.getResources().getColor(R.color.red_text));
			joinBtn.setTextColor(this.getResources().getColor(R.color.gray));
			launchlistview.setVisibility(View.VISIBLE);
			joinlistview.setVisibility(View.GONE);
			break;
		case R.id.appointment_join:
			launchBtn.setSelected(false);
			joinBtn.setSelected(true);
			launchBtn.setTextColor(this.getResources().getColor(R.color.gray));
			joinBtn.setTextColor(this.getResources().getColor(R.color.red_text));
			launchlistview.setVisibility(View.GONE);
			joinlistview.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only the two-argument main-thread callback does any work. The other three overloads are
	 * empty, so a result delivered only through them changes nothing on screen.
	 */
	protected HttpConnect.HttpListener mAppointListListener = new HttpConnect.HttpListener() {
		@Override
		public void requestResponse(String request, String response, int code) {
			
		}
		@Override
		public void requestResponse(String request, String response) {
			
		}
		@Override
		public void requestCompleteOnMainThread(String request, String response) {
			detailRequestComplete(request, response);			
		}
		@Override
		public void requestCompleteOnMainThread(String request, String response,
				int code) {
			
		}
	};
	
	/**
	 * The parser fills both shared lists from the response. Each adapter's count is read
	 * afterward, so a list with zero rows gets the empty view instead of a blank adapter.
	 */
	private void detailRequestComplete(String request,String response){
		VKItemUtils.parsalJsonToAppointList(response,launchArray,joinArray);
		
		((LinearLayout) findViewById(R.id.appointment_btn_bg)).setVisibility(View.VISIBLE);
		// Chooses between per-list content and the error view shown in both lists.
		if (response != "NO") {
			if (adapterLaunch.getCount() <= 0) {
				launchlistview.setAdapter(VKEmptyView.getInstance(this));
			}else {
				launchlistview.setAdapter(adapterLaunch);
			}
			if (adapterJoin.getCount() <= 0) {
				joinlistview.setAdapter(VKEmptyView.getInstance(this));
			}else {
				joinlistview.setAdapter(adapterJoin);
			}
		} else {
			launchlistview.setAdapter(VKErrorView.getInstance(this));
			joinlistview.setAdapter(VKErrorView.getInstance(this));
		}
		// Refreshes both adapters even when a list currently shows a placeholder, so they are
		// current when attached.
		adapterLaunch.notifyDataSetChanged();
		adapterJoin.notifyDataSetChanged();
	}
	
	/**
	 * View holder stored in each row's tag, so the findViewById lookups run only when a row is
	 * first inflated.
	 */
	public class AppointmentListModule{
		public LinearLayout peopleLayout;
		public TextView content; 
		public VKImageButton imageView;
		public TextView info; 
		public TextView price; 
		public TextView oldprice;
		public TextView from;
		public TextView shopname;
		public TextView address;
		public TextView time;
		public ImageView joinBtn;
		public ImageView sort;
		public TextView type;
		public RelativeLayout typeBg;
	}
	
	/**
	 * Binds row maps from launchArray or joinArray. context and data are fields inherited from
	 * VKBaseAdapter and assigned in the constructor.
	 */
	private class AppointmentListAdapter extends VKBaseAdapter {
		
		 private LayoutInflater layoutInflater;
		 
		 
		 
		 public AppointmentListAdapter(Context context,ArrayList<HashMap<String, Object>> data) {
			this.context = context;
			this.data = data;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return data.size();
		}

		 public Object getItem(int position) {
			 return data.get(position);
		 } 
		 
		 public long getItemId(int position) {
			 return position;
		 }
	
		 /**
		  * Recycled rows keep their old content, so every field with an unconditional setter is
		  * overwritten here. Fields guarded by a null check keep the previous row's value when
		  * their key is absent.
		  */
		 public View getView(int position, View convertView, ViewGroup parent) {
			
			 AppointmentListModule itemListModule;
			 if (convertView == null) { 
				 itemListModule = new AppointmentListModule(); 
				 convertView = layoutInflater.inflate(R.layout.vk_appointment_item, null);
				 itemListModule.peopleLayout = ((LinearLayout) convertView.findViewById(R.id.appointment_peoples_bg));
				 itemListModule.content = (TextView) convertView.findViewById(R.id.appointment_content);
				 itemListModule.imageView = (VKImageButton) convertView.findViewById(R.id.appointment_item_ad_image);
				 itemListModule.info = (TextView) convertView.findViewById(R.id.appointment_item_ad_textview_context);
				 itemListModule.price =  (TextView) convertView.findViewById(R.id.appointment_item_ad_textview_price);
				 itemListModule.oldprice =  (TextView) convertView.findViewById(R.id.appointment_item_ad_textview_rebate);
				 itemListModule.from = (TextView) convertView.findViewById(R.id.appointment_item_ad_textview_from);
				 itemListModule.shopname = (TextView)convertView.findViewById(R.id.appointment_item_name);
				 itemListModule.address = (TextView)convertView.findViewById(R.id.appointment_address);
				 itemListModule.time = (TextView)convertView.findViewById(R.id.appointment_date);
				 itemListModule.joinBtn = (ImageView)convertView.findViewById(R.id.appointment_join);
				 itemListModule.sort = (ImageView)convertView.findViewById(R.id.appointment_sort);
				 itemListModule.type = (TextView)convertView.findViewById(R.id.appointment_flag);
				 itemListModule.typeBg = (RelativeLayout)convertView.findViewById(R.id.appointment_flag_bg);
				 convertView.setTag(itemListModule);
			 } else {
				 itemListModule = (AppointmentListModule) convertView.getTag();
			 }
			 
			 // The people strip is cleared and rebuilt on every bind, because a recycled row still
			 // holds the previous row's avatars.
			 itemListModule.peopleLayout.removeAllViews();
			 ImageView flag = new ImageView(context);
			 flag.setImageDrawable(getResources().getDrawable(R.drawable.icon_join));
			 // dp to px with rounding. At density 1.5, 30dp gives (int)(45 + 0.5) = 45 px, and at
			 // 2.0 it gives 60 px.
			 float scale = getResources().getDisplayMetrics().density;    
			 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  
				        (int) (30*scale + 0.5f),  
				        (int) (30*scale + 0.5f));
			 lp.gravity  = Gravity.CENTER_VERTICAL;
			 itemListModule.peopleLayout.addView(flag, lp);
			 
			 // "friends" must hold an ArrayList of InviteList, since the cast is unchecked. A null
			 // value shows only the join icon.
			 final ArrayList<InviteList> Friends = (ArrayList<InviteList>)data.get(position).get("friends");
			 if (Friends != null) {
				 int num = 0;
				 // Caps the strip at four avatars. For example, 6 friends give num = 4 and 2
				 // friends give num = 2.
				 if (Friends.size() <= 4) { num = Friends.size();}else {num = 4;}
				 // Each friend adds an 8x2dp red line and then a 36dp avatar, so the strip reads
				 // icon, line, avatar, line, avatar and so on.
				 for (int i = 0; i < num; i++) {
					 ImageView line = new ImageView(context);
					 line.setBackgroundColor(getResources().getColor(R.color.red_text));
					 LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(  
						        (int) (8*scale + 0.5f),  
						        (int) (2*scale + 0.5f));
					 lp1.gravity  = Gravity.CENTER_VERTICAL;
					 itemListModule.peopleLayout.addView(line, lp1);
					 
					 VKCircleImageButton people = new VKCircleImageButton(context);
					 people.setDefaultImage(R.drawable.defaultheader);
					 // Held final so each avatar's click listener captures its own friend's id.
					 final InviteList child = Friends.get(i);
					 people.setUrlPath(child.getImageUrl());
					 LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(  
						        (int) (36*scale + 0.5f),  
						        (int) (36*scale + 0.5f));
					lp2.gravity  = Gravity.CENTER_VERTICAL;
					itemListModule.peopleLayout.addView(people, lp2);
					people.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(AppointmentListActivity.this,UserSpaceActivity.class).putExtra("uid", child.getID()));
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					});
				 }
			 }
			 
			 itemListModule.content.setText((String) data.get(position).get("content"));
			 
			 itemListModule.imageView.setUrlPath((String) data.get(position).get("picbig"),R.drawable.loading150x);
			 
			 String from = (String) data.get(position).get("title");
			 itemListModule.from.setText(from);
			 String contexts = (String) data.get(position).get("context");
			 itemListModule.info.setText(VKItemUtils.makeFirstInByString(from, 14, AppointmentListActivity.this) + contexts);
			 // "###.##" prints at most two decimals and drops trailing zeros, so 12.50 becomes
			 // "12.5" and 30.0 becomes "30". "price" and "yuanjia" must be present and numeric, or
			 // toString or parseDouble throws.
			 DecimalFormat df = new DecimalFormat("###.##");
			 itemListModule.price.setText(df.format(Double.parseDouble(data.get(position).get("price").toString())));
			 // setFlags replaces the whole flag set rather than adding to it. It runs on every
			 // bind because holders are reused.
			 itemListModule.oldprice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);//设置中间线  
			 itemListModule.oldprice.setText(df.format(Double.parseDouble(data.get(position).get("yuanjia").toString()))+"元");
			 String name = (String) data.get(position).get("shopname");
			 if (name != null) { itemListModule.shopname.setText(name); }
			 itemListModule.address.setText((String) data.get(position).get("addr"));
			 itemListModule.time.setText((String) data.get(position).get("time"));
			 // "0" shows a red label and "2" a blue one. Any other non-null value, such as "1",
			 // shows the green AA label, while null leaves the recycled row's label unchanged.
			 String types = (String)data.get(position).get("types");
			 if (types != null) {
				if (types.equals("0")) {
					itemListModule.type.setText("我请客");
					itemListModule.typeBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_round_red));
				}else if (types.equals("2")) {
					itemListModule.type.setText("请我吧");
					itemListModule.typeBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_round_blue));
				}else {
					itemListModule.type.setText("AA制");
					itemListModule.typeBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.personal_round_green));
				}
			}
			 // "1" to "6" pick the food, ktv, coffee, travel, bar and film icons. Any other
			 // non-null value shows the sport icon, and null keeps the previous icon.
			 String sorts = (String)data.get(position).get("sorts");
			 if (sorts != null) {
				if (sorts.equals("1")) {
					itemListModule.sort.setImageDrawable(getResources().getDrawable(R.drawable.icon_food));
				}else if (sorts.equals("2")) {
					itemListModule.sort.setImageDrawable(getResources().getDrawable(R.drawable.icon_ktv));
				}else if (sorts.equals("3")) {
					itemListModule.sort.setImageDrawable(getResources().getDrawable(R.drawable.icon_coffee));
				}else if (sorts.equals("4")) {
					itemListModule.sort.setImageDrawable(getResources().getDrawable(R.drawable.icon_travel));
				}else if (sorts.equals("5")) {
					itemListModule.sort.setImageDrawable(getResources().getDrawable(R.drawable.icon_bar));
				}else if (sorts.equals("6")) {
					itemListModule.sort.setImageDrawable(getResources().getDrawable(R.drawable.icon_film));
				}else {
					itemListModule.sort.setImageDrawable(getResources().getDrawable(R.drawable.icon_sport));
				}
			}
			 
			 // "states" must be a non-null Boolean, because unboxing null throws. true shows the
			 // ongoing button and false shows the over button.
			 boolean states = (Boolean) data.get(position).get("states");
			 if (states) { itemListModule.joinBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yueni_ing)); }
			 else { itemListModule.joinBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yueni_over)); }
			 
			 return convertView;
		 }
	}
}
