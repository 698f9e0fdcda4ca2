/*
 * Shows the users passed in through the "friends" intent extra, lets the user approve each one,
 * and posts the newly approved IDs to the server. onCreate copies each InviteList into a HashMap
 * row in users. The "passed" value is stored twice, so "oldpassed" keeps the value the screen
 * opened with while the row buttons change only "passed". On confirm, postUserManager compares the
 * two flags in list order and sends the IDs as one comma-joined string. On a success response it
 * returns the updated rows with result code 2 and finishes. Tapping a row opens that user's space.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.ItemList.VKBaseAdapter;
import com.lorbevex.R;
import com.lorbevex.custom.VKCircleImageButton;
import com.lorbevex.custom.VKWaitView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.InviteList;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserManagerActivity extends Activity {

	/**
	 * Built at the end of onCreate. It is shown while the post runs and hidden in the main-thread
	 * callback.
	 */
	VKWaitView vkwaitview;
	/**
	 * Rows are kept in the same order as the "friends" extra, so index i here matches
	 * Friends.get(i). postUserManager and the row click both depend on this.
	 */
	ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermanager);
		LinearLayout ll = (LinearLayout) findViewById(R.id.user_manager_title);
		Button backBtn = (Button) ll.findViewById(R.id.back_btn);
		Button rightBtn = (Button) ll.findViewById(R.id.commit_btn);
		TextView title = (TextView) ll.findViewById(R.id.tv_id);
		
		backBtn.setText("返回");
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		title.setText("报名用户");
		rightBtn.setText("确定");
		// The confirm handler reads the extra again. Without it there is nothing to submit, so the
		// screen just closes.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				@SuppressWarnings("unchecked")
				ArrayList<InviteList> Friends = (ArrayList<InviteList>)getIntent().getSerializableExtra("friends");
				if (Friends!=null) {
					postUserManager();
				}else {
					goback();
				}
			}
		});
		
		// Declared final so the item click listener can capture it. When the extra is null, users
		// stays empty and the list shows no rows.
		@SuppressWarnings("unchecked")
		final ArrayList<InviteList> Friends = (ArrayList<InviteList>)getIntent().getSerializableExtra("friends");
		if (Friends!=null) {
			for (int i = 0; i < Friends.size(); i++) {
				InviteList friend = Friends.get(i);
				HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
				tempHashMap.put("pic", friend.getImageUrl());
				tempHashMap.put("name", friend.getName());
				tempHashMap.put("sex", friend.getSex());
				tempHashMap.put("age", friend.getAge());
				tempHashMap.put("sign", friend.getSign());
				
				tempHashMap.put("passed", friend.getPassed());
				// Keeps the starting state apart from "passed", which row clicks change. This lets
				// postUserManager send only users approved during this visit.
				tempHashMap.put("oldpassed", friend.getPassed());
				tempHashMap.put("distance", friend.getDistance());
				
				users.add(tempHashMap);
			}
		}

		ListView list = (ListView) findViewById(R.id.user_manager_list);
		UserMangerListAdapter adapter = new UserMangerListAdapter(this, users);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes Friends directly. That is valid because users was built
				// from Friends one-to-one.
				InviteList friend = Friends.get(position);
				startActivity(new Intent(UserManagerActivity.this,UserSpaceActivity.class).putExtra("uid", friend.getID()));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		// initView runs here, before postUserManager can call show.
		vkwaitview = new VKWaitView(this);
		vkwaitview.initView();
	}
	
	@SuppressWarnings("unchecked")
	private void postUserManager() {
		vkwaitview.setTitle("正在提交，请稍等...");
        vkwaitview.show();
        Map<String, String> request = new HashMap<String,String>();
        request.put("m", "Android");
        request.put("mod", "usermanage");
        request.put("tid", getIntent().getStringExtra("tid"));
        // Reads the shared static InitLocation.nowLocation and sends both coordinates as decimal
        // strings.
        String longtitude_U = String.valueOf(InitLocation.nowLocation.getLongitude());
		String latitude_U = String.valueOf(InitLocation.nowLocation.getLatitude());

		request.put("u_lng", longtitude_U);
		request.put("u_lat", latitude_U);
        request.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
        request.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
        request.put("only_id",C_SYSTEM_SETTING.IMEI);
        request.put("device", C_SYSTEM_SETTING.MODEL);
        Map<String, String> params = new HashMap<String,String>();
        // Only called from the confirm handler after its null check, so the extra is present here.
        ArrayList<InviteList> Friends = (ArrayList<InviteList>)getIntent().getSerializableExtra("friends");
        // Comma-separated IDs of users approved since the screen was opened
        String userList = "";
        for (int i = 0; i < Friends.size(); i++) {
        	InviteList people = Friends.get(i);
			// Index i into users lines up with Friends.get(i) because of how onCreate built the
			// rows.
			boolean passed = (Boolean) users.get(i).get("passed");
			boolean oldpassed = (Boolean) users.get(i).get("oldpassed");
			// Example: IDs 7, 8 and 9 with (passed, oldpassed) of (true, false), (true, true) and
			// (true, false) build "7,9,". ID 8 is skipped because it was approved before the
			// screen opened.
			if (passed&&!oldpassed) {
				userList += people.getID();
				userList += ",";
			}
		}
        // Drops the trailing comma, so "7,9," becomes "7,9". If nobody was newly approved, an
        // empty string is sent.
        if (userList.length()>0) {
			userList = userList.substring(0, userList.length()-1);
		}
        params.put("user_list", userList);
        // Only the untagged main-thread callback does any work. The other three overrides are left
        // empty.
        HttpConnect.doPostBBS(request, params, new HttpConnect.HttpListener() {
			
			@Override
			public void requestResponse(String request, String response,int tag) {}
			
			@Override
			public void requestResponse(String request, String response) {}
			
			@Override
			public void requestCompleteOnMainThread(String request, String response,int tag) {}
			
			@Override
			public void requestCompleteOnMainThread(String request, String response) {
				if (vkwaitview.isShowing()) {
					vkwaitview.hide();
				}
				// Only the first parsed map is checked. An errcode of "1" shows that map's msg and
				// keeps the screen open.
				ArrayList<HashMap<String, Object>> result = VKItemUtils.parsalJsonToResult(response);
				if (result!=null&&result.size()>0) {
					if (result.get(0).get("errcode").equals("1")) {
						Toast.makeText(UserManagerActivity.this, (String)result.get(0).get("msg"), Toast.LENGTH_SHORT).show();
					}else {
						Intent intent = new Intent();
						// Sends back the same row maps, including any "passed" flags changed by
						// the buttons, under result code 2.
						intent.putExtra("friends", users);
						setResult(2, intent);
						goback();
					}
				}else {
					// A null or empty parse result shows a generic failure toast, and the user can
					// press confirm again.
					Toast.makeText(UserManagerActivity.this, "管理用户失败！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	/**
	 * Routes the back key through goback so it uses the same exit animation as the back button.
	 */
	@Override
	public void onBackPressed() {
		goback();
	}
	
	public void goback(){
		this.finish();
        // Slide-right exit, the reverse of the push_left animation used when opening a user space.
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Holds the same users list object as the activity. Button clicks that write "passed" into a
	 * row map therefore change what postUserManager reads. context and data are fields of
	 * VKBaseAdapter.
	 */
	private class UserMangerListAdapter extends VKBaseAdapter {

		private LayoutInflater layoutInflater;

		public UserMangerListAdapter(Context context,
				ArrayList<HashMap<String, Object>> data) {
			this.context = context;
			this.data = data;
			layoutInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			UserManagerListModule itemListModule;
			// Holder pattern: a new view stores its looked-up children in its tag, and a recycled
			// view gets them back from there.
			if (convertView == null) {

				itemListModule = new UserManagerListModule();

				convertView = layoutInflater.inflate(
						R.layout.vk_usermanager_item, null);

				itemListModule.imageView = (VKCircleImageButton) convertView
						.findViewById(R.id.user_manager_header);
				itemListModule.name = (TextView) convertView
						.findViewById(R.id.user_manager_name);
				itemListModule.sex = (TextView) convertView
						.findViewById(R.id.user_manager_sex);
				itemListModule.age = (TextView) convertView
						.findViewById(R.id.user_manager_age);
				itemListModule.distance = (TextView) convertView.findViewById(R.id.user_manager_distance);
				itemListModule.sign = (TextView) convertView
						.findViewById(R.id.user_manager_sign);
				itemListModule.passed = (Button) convertView
						.findViewById(R.id.user_manager_passed);
				convertView.setTag(itemListModule);
			} else {
				itemListModule = (UserManagerListModule) convertView.getTag();
			}
			// "男" selects the male colour and any other value the female colour. Colours are set
			// on every bind because recycled views keep the previous row's colours.
			if (data.get(position).get("sex").equals("男")) {
				itemListModule.name.setTextColor(getResources().getColor(R.color.user_male));
				itemListModule.sex.setTextColor(getResources().getColor(R.color.user_male));
				itemListModule.age.setTextColor(getResources().getColor(R.color.user_male));
			}else {
				itemListModule.name.setTextColor(getResources().getColor(R.color.user_female));
				itemListModule.sex.setTextColor(getResources().getColor(R.color.user_female));
				itemListModule.age.setTextColor(getResources().getColor(R.color.user_female));
			}
			itemListModule.imageView.setUrlPath((String) data.get(position)
					.get("pic"), R.drawable.defaultheader);
			itemListModule.name.setText((String) data.get(position)
					.get("name"));
			itemListModule.sex.setText((String) data.get(position)
					.get("sex"));
			itemListModule.age.setText((String) data.get(position)
					.get("age"));
			// String concatenation adds the unit suffix, so the distance value does not need to be
			// a String.
			itemListModule.distance.setText(data.get(position).get("distance")+"公里");
			itemListModule.sign.setText((String) data.get(position)
					.get("sign"));
			boolean passed = (Boolean) data.get(position).get("passed");
			// A new listener is attached on every bind so the captured position matches the row
			// now shown. A click sets only "passed" and disables the button, so there is no way to
			// undo it here.
			itemListModule.passed.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Button btn = (Button)v;
					btn.setText("已通过");
					btn.setEnabled(false);
					HashMap<String, Object> map = data.get(position);
					map.put("passed", true);
				}
			});
			// Text and enabled state are reset on every bind, because a recycled button may still
			// carry another row's disabled "已通过" state.
			if (passed) {
				itemListModule.passed.setText("已通过");
				itemListModule.passed.setEnabled(false);
			}else {
				itemListModule.passed.setText("通过");
				itemListModule.passed.setEnabled(true);
			}

			return convertView;
		}
	}
	/**
	 * Caches the child views of one list row so getView avoids repeated findViewById calls.
	 */
	public class UserManagerListModule {

		public VKCircleImageButton imageView;
		public TextView name;
		public TextView sex;
		public TextView age;
		public TextView distance;
		public TextView sign;
		public Button passed;

	}
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session tracking: onPause and onResume are paired with the activity's own
		// lifecycle calls.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
