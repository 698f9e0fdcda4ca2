/*
 * Shows the user's messages as a paged list loaded from the server. onCreate sets up the title
 * bar, the row adapter over msgs and a "more" footer, then requests the first page. requestData
 * raises pageid, sends the query, and shows the shared loading placeholder only on the first load.
 * The listener receives the response on the main thread and passes it to detailRequestComplete,
 * which appends rows and picks the empty, error or real adapter. isMore, pageid, msgs and
 * mMoreView are shared by these steps, and tapping the footer moves them on to the next page.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.ItemList.VKBaseAdapter;
import com.lorbevex.R;
import com.lorbevex.custom.VKCircleImageButton;
import com.lorbevex.custom.VKEmptyView;
import com.lorbevex.custom.VKErrorView;
import com.lorbevex.custom.VKMoreView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.UserInfo;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageListActivity extends Activity {
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelist);

        LinearLayout ll = (LinearLayout) this.findViewById(R.id.message_user_title);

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
		
		title.setText("我的消息");
		rightBtn.setVisibility(View.INVISIBLE);

        
        //init
		adapter = new UserMangerListAdapter(this, msgs);
		// The adapter built just above holds the msgs list itself, so rows appended later appear
		// after notifyDataSetChanged.
		list = (ListView) findViewById(R.id.message_user_list);

		mMoreView = (VKMoreView) LayoutInflater.from(this).inflate(R.layout.vk_more_item, null);
		mMoreView.setVisibility(View.VISIBLE);
		// Tag 1000 lets the footer's click handler find this view again with findViewWithTag.
		mMoreView.setTag(1000);
		// The footer starts stopped and is only attached once the first page returns rows.
		mMoreView.stop(null);
		mMoreView.setStyle(4);
		mMoreView.initAction(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				VKMoreView moreview = (VKMoreView)list.findViewWithTag(1000);
				// Only an idle footer starts a request, so repeated taps during a load do not
				// fetch the same page twice.
				if (!moreview.isStart()) {
					moreview.start(null);
					isMore = true;
					requestData();
				}
			}
		});

        // This call must come after list and mMoreView are set, because requestData and its
        // response handler both use them.
        requestData();
    }
    private void requestData(){
        
		HashMap<String, String> model = new HashMap<String, String>();
		// Reads the current location from InitLocation.nowLocation, which must already be set.
		String longtitude = String.valueOf(InitLocation.nowLocation.getLongitude());
		String latitude = String.valueOf(InitLocation.nowLocation.getLatitude());
		model.put("m", "Android");
		model.put("mod", "message");
		model.put("uid",UserInfo.getMyInfo().getID());
		// pageid is pre-incremented, so the first call sends pid 1, the next footer tap sends 2,
		// and so on.
		model.put("pid",(++pageid)+"");
		model.put("lng", longtitude);
		model.put("lat", latitude);

		// u_lng and u_lat carry the same current location as lng and lat.
		String longtitude_U = String.valueOf(InitLocation.nowLocation.getLongitude());
		String latitude_U = String.valueOf(InitLocation.nowLocation.getLatitude());
		model.put("u_lng", longtitude_U);
		model.put("u_lat", latitude_U);

		model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		model.put("only_id", C_SYSTEM_SETTING.IMEI);
		model.put("device", C_SYSTEM_SETTING.MODEL);
		HttpConnect.doGetBBS(model, true, mMesssageListListener);
		
		// Only the first load swaps in the placeholder, while later pages keep the list visible
		// and show progress in the footer.
		if (!isMore) 
			list.setAdapter(LoadingAdapter.getInstance(MessageListActivity.this));
            
	}
    
    ArrayList<HashMap<String, Object>> msgs=new ArrayList<HashMap<String,Object>>();
    UserMangerListAdapter adapter;
    ListView list;
    /**
     * Becomes true on the first footer tap and is never reset.
     */
    boolean isMore=false;
    /**
     * The number of the last page requested, raised before each request and lowered when a request
     * fails.
     */
    int pageid=0;
    VKMoreView mMoreView;
    protected HttpConnect.HttpListener mMesssageListListener = new HttpConnect.HttpListener() {

		@Override
		public void requestCompleteOnMainThread(String requestPath,String response) {
					
			// Only the untagged main-thread completion is handled, and the other three callbacks
			// are empty.
			detailRequestComplete(requestPath, response);
		}

		@Override
		public void requestCompleteOnMainThread(String requestPath,String response, int requestTag) {}

		@Override
		public void requestResponse(String requestPath, String response) {}

		@Override
		public void requestResponse(String requestPath, String response,
				int requestTag) {}

		
	};
    private void detailRequestComplete(String requestPath, String result) {
		
		// Each page's rows are appended, so msgs holds every page loaded so far.
		ArrayList<HashMap<String, Object>> msgT = VKItemUtils.parsalJsonToMessageList(result);
		
		for (int i=0; i<msgT.size(); i++) {
			msgs.add(msgT.get(i));
		}
		
		// A result of "NO" is treated as a failure.
		if (result!="NO") {
			if (msgs.size() <= 0) {
				// If no rows have loaded at all, the empty view is shown instead of the list.
				list.setAdapter(VKEmptyView.getInstance(MessageListActivity.this)); //空数据
			} else {
				// On the first page the footer is added before setAdapter, and on later pages only
				// the footer's spinner is stopped.
				if (!isMore) {
					list.addFooterView(mMoreView);
					list.setAdapter(adapter);
				} else {
					mMoreView.stop(null);
				}
				adapter.notifyDataSetChanged();
			}
		} else {
			if (msgs.size() <= 0) {
				// The error view replaces the list only when nothing has loaded yet, so earlier
				// rows stay visible.
				list.setAdapter(VKErrorView.getInstance(this)); //错误界面
			}
			// A failed page is asked for again on the next tap.
			pageid--;
			mMoreView.stop(null);
		}
		// A successful page with no new rows ends paging. For example, if page 3 returns none, the
		// footer is removed and page 4 can never be requested.
		if (isMore && msgT.size() <= 0 && result!="NO") {
			list.removeFooterView(mMoreView);
		}

	}

    /**
     * A view holder kept in each row's tag, so recycled rows skip findViewById.
     */
    public class UserManagerListModule {
		public VKCircleImageButton imageView;
		public TextView name;
		public TextView sex;
		public TextView age;
		public TextView distance;
		public TextView msg;
	}

	private class UserMangerListAdapter extends VKBaseAdapter {
		
		private LayoutInflater layoutInflater;
		
		
		/**
		 * context and data are fields of VKBaseAdapter, and data here is the activity's msgs list.
		 */
		public UserMangerListAdapter(Context context,ArrayList<HashMap<String, Object>> data) {
			this.context = context;
			this.data = data;
			layoutInflater = LayoutInflater.from(context);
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
			UserManagerListModule itemListModule = null;
			if (convertView == null) {
				itemListModule =  new UserManagerListModule();
				convertView = layoutInflater.inflate(R.layout.vk_message_item, null);
				itemListModule.imageView = (VKCircleImageButton) convertView.findViewById(R.id.message_user_header);
				itemListModule.name = (TextView) convertView.findViewById(R.id.message_user_name);
				itemListModule.sex = (TextView) convertView.findViewById(R.id.message_user_sex);
				itemListModule.age = (TextView) convertView.findViewById(R.id.message_user_age);
				itemListModule.distance = (TextView) convertView.findViewById(R.id.message_user_distance);
				itemListModule.msg = (TextView) convertView.findViewById(R.id.message_user_message);
				convertView.setTag(itemListModule);
			}else {
				itemListModule = (UserManagerListModule) convertView.getTag();
			}
			// Only the exact value "男" gets the male colour, and a missing or different value gets
			// the female colour.
			if (data.get(position).get("sex")!=null && data.get(position).get("sex").equals("男")) {
				//male
				
				itemListModule.name.setTextColor(getResources().getColor(
						R.color.user_male));
				itemListModule.sex.setTextColor(getResources().getColor(
						R.color.user_male));
				itemListModule.age.setTextColor(getResources().getColor(
						R.color.user_male));
			 } else {
				//female
				
				itemListModule.name.setTextColor(getResources().getColor(
						R.color.user_female));
				itemListModule.sex.setTextColor(getResources().getColor(
						R.color.user_female));
				itemListModule.age.setTextColor(getResources().getColor(
						R.color.user_female));
			}
			
			// The avatar loads from the "pic" URL, with defaultheader as the fallback image.
			itemListModule.imageView.setUrlPath(
					(String) data.get(position).get("pic"), R.drawable.defaultheader);
			
			itemListModule.name.setText((String) data.get(position).get("name"));
			itemListModule.sex.setText((String) data.get(position).get("sex"));
			itemListModule.age.setText((String) data.get(position).get("age"));
			
			String dis = (String) data.get(position).get("distance");
			// When present, the distance is shown with "公里" appended. When empty, it is set
			// INVISIBLE, which keeps its space in the row layout.
			if (dis!=null && dis.length() > 0) {
				itemListModule.distance.setText(dis + "公里");
				itemListModule.distance.setVisibility(View.VISIBLE);
			} else {
				itemListModule.distance.setText("");
				itemListModule.distance.setVisibility(View.INVISIBLE);
			}

			itemListModule.msg
					.setText((String) data.get(position).get("msg"));
			
			// The listeners are set on every bind so that a recycled row opens the entry at its
			// current position.
			itemListModule.imageView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							HashMap<String, Object> msg = data.get(position);
							String uid =(String)msg.get("uid");
							// Tapping the avatar opens UserSpaceActivity for the sender's uid.
							startActivity(new Intent(
									MessageListActivity.this,
									UserSpaceActivity.class).putExtra("uid",uid));
							 overridePendingTransition(R.anim.push_left_in,
				                            R.anim.push_left_out);
						}
					});
			
			convertView.setOnClickListener(new View.OnClickListener(){
            	@Override
            	public void onClick(View v){
					HashMap<String, Object> msg = data.get(position);
					String uid =(String)msg.get("uid");
					String name =(String)msg.get("name");
					
					// Tapping the row opens ChatWebActivity with that entry's uid and name.
					startActivity(new Intent(
            				MessageListActivity.this,
            				ChatWebActivity.class).putExtra("uid", uid).putExtra("name",name));
					overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
            	}
            });
			return convertView;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		goback();
	}
	
	public void goback() {
		
		// The slide-right transition is set after finish so that it applies to this exit.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
