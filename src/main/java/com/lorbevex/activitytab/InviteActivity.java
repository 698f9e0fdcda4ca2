/*
 * Shows nearby users as an expandable list of groups, lets the user tick people, and then either
 * hands the ticked people back to the caller or goes on to an invite flow. When the
 * "isChoosePeople" extra is true, the done button returns the checked friends with result code 4.
 * Otherwise it collects them, opens InviteSecondActivity, and on result code 1 posts an event
 * request and shows InviteResultActivity. Data comes from requestData through mInviteListener into
 * detailRequestComplete, which parses it into groups; refreshPopProduct then rebuilds the
 * adapter's map lists from it. Every tick toggles the checked flag on the InviteList objects held
 * in groups, then rebuilds and redraws the list.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.custom.VKCircleImageButton;
import com.lorbevex.custom.VKWaitView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.HttpConnect.HttpListener;
import com.lorbevex.data.InviteGroupList;
import com.lorbevex.data.InviteList;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteActivity extends Activity implements OnClickListener {
	/**
	 * Parallel to mChildSource: index i holds group i under key "obj". The adapter keeps these
	 * same list objects, so refreshPopProduct must clear and refill them in place rather than
	 * assign new lists.
	 */
	public ArrayList<HashMap<String, InviteGroupList>> mGroupSource = new ArrayList<HashMap<String, InviteGroupList>>();
	/**
	 * Entry i holds the children of group i, each wrapped under key "subobj", in the same order as
	 * that group's getFriends().
	 */
	ArrayList<ArrayList<HashMap<String, InviteList>>> mChildSource = new ArrayList<ArrayList<HashMap<String, InviteList>>>();
	ExpandableListView mListView;
	InviteListAdapter mAdapter;
	Context mContext;
	private Button meBtn;
	private Button taBtn;
	private Button aaBtn;
	private Button allcheckBtn;

	/**
	 * getHeight compares it with the group under the pinned header; -1 matches no real group
	 * index.
	 */
	private int the_group_expand_position = -1;
	private int indicatorGroupHeight;
	private int firstItemIndex;
	VKWaitView vkwaitview;
	FrameLayout listBg;
	LinearLayout loadingLayout;
	LinearLayout emptyLayout;
	LinearLayout errorLayout;
	private int startY;

	/**
	 * Holds the parsed model and the only copy of each person's checked flag; each server response
	 * replaces it.
	 */
	ArrayList<InviteGroupList> groups = new ArrayList<InviteGroupList>();
	/**
	 * Refilled from the checked flags each time the invite button is tapped, before the second
	 * screen opens.
	 */
	ArrayList<InviteList> selectFriends = new ArrayList<InviteList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.invite);

		mContext = this;

		LinearLayout ll = (LinearLayout) findViewById(R.id.invite_title);
		Button backBtn = (Button) ll.findViewById(R.id.back_btn);
		Button rightBtn = (Button) ll.findViewById(R.id.commit_btn);
		TextView title = (TextView) ll.findViewById(R.id.tv_id);

		backBtn.setText("返回");
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});
		// Picks between the two modes; without the extra, the invite mode is used.
		boolean isChoosePeople = getIntent().getBooleanExtra("isChoosePeople",
				false);
		if (isChoosePeople) {
			LinearLayout headerView = (LinearLayout) findViewById(R.id.invite_headerview);
			headerView.setVisibility(View.GONE);
			title.setText("附近的好友");
			rightBtn.setText("完成");
			rightBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Gathers checked people across all groups in group order; the list is empty
					// when nothing is checked.
					ArrayList<InviteList> friends = new ArrayList<InviteList>();
					for (int m = 0; m < groups.size(); m++) {
						InviteGroupList group = groups.get(m);

						for (int i = 0; i < group.getFriends().size(); i++) {

							InviteList child = group.getFriends().get(i);
							if (child.getChecked()) {
								friends.add(child);
							}
						}
					}
					intent.putExtra("friends", friends);
					// Set before goback calls finish, so the caller receives code 4 and the
					// "friends" extra.
					setResult(4, intent);
					goback();
				}
			});
		} else {

			title.setText("请客免单 约Ta");
			rightBtn.setText("");
			LayoutParams lp = rightBtn.getLayoutParams();
			// The button keeps its height and gets 1.6 times that width; for example, a height of
			// 50 gives a width of 80.
			lp.width = (int) (lp.height * 1.6);
			rightBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_invite_u_normal));
			rightBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cleared first so repeated taps do not add the same people twice.
					selectFriends.clear();
					for (int m = 0; m < groups.size(); m++) {
						InviteGroupList group = groups.get(m);

						for (int i = 0; i < group.getFriends().size(); i++) {
							InviteList child = group.getFriends().get(i);
							if (child.getChecked()) {
								selectFriends.add(child);
							}
						}

					}
					// Request code 0 is not checked later; onActivityResult acts on the result
					// code alone.
					startActivityForResult(new Intent(InviteActivity.this,
							InviteSecondActivity.class), 0);
					overridePendingTransition(0, 0);
				}
			});
		}

		listBg = (FrameLayout) findViewById(R.id.invite_list_bg);
		// The loading view sits inside listBg until detailRequestComplete removes it, whatever the
		// response was.
		loadingLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.adapter_progress, null);
		listBg.addView(loadingLayout);
		TextView text = (TextView) loadingLayout
				.findViewById(R.id.progress_textview);
		text.setText("Loading...");

		meBtn = (Button) findViewById(R.id.btn_me);
		taBtn = (Button) findViewById(R.id.btn_ta);
		aaBtn = (Button) findViewById(R.id.btn_aa);
		// Replacing the layout ids lets the activity's onClick switch tell the three buttons
		// apart. After this line, lookups by the original layout ids no longer find these buttons.
		meBtn.setId(1000);
		taBtn.setId(1001);
		aaBtn.setId(1002);
		meBtn.setOnClickListener(this);
		taBtn.setOnClickListener(this);
		aaBtn.setOnClickListener(this);
		// Only the selected state is set here; the background is left as the layout gives it until
		// a button is tapped.
		meBtn.setSelected(true);

		allcheckBtn = (Button) findViewById(R.id.btn_selectall);
		allcheckBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is flipped first, and both the drawable and the value written to every
				// person follow the new state.
				allcheckBtn.setSelected(!allcheckBtn.isSelected());
				if (allcheckBtn.isSelected()) {
					allcheckBtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.button_all_selected_check));
				} else {
					allcheckBtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.button_all_normal_check));
				}

				if (allcheckBtn.isSelected()) {
					for (int m = 0; m < groups.size(); m++) {
						InviteGroupList group = groups.get(m);

						for (int i = 0; i < group.getFriends().size(); i++) {
							InviteList child = group.getFriends().get(i);
							child.setChecked(true);

						}

					}
				} else {
					for (int m = 0; m < groups.size(); m++) {
						InviteGroupList group = groups.get(m);

						for (int i = 0; i < group.getFriends().size(); i++) {
							InviteList child = group.getFriends().get(i);
							child.setChecked(false);

						}

					}

				}

				// Rebuilds the map lists from groups, then redraws so every check box shows the
				// new flag.
				refreshPopProduct(groups);
				mAdapter.notifyDataSetChanged();
			}
		});

		mListView = (ExpandableListView) findViewById(R.id.invitelist);

		// Both getGroupView and getChildView are overridden to inflate their own layouts and bind
		// by hand. The base adapter's key and id arrays are therefore never read, so null is
		// passed.
		mAdapter = new InviteListAdapter(this, mGroupSource,
				R.layout.vk_address_item, null, null, mChildSource,
				R.layout.vk_address_item, null, null);
		mListView.setAdapter(mAdapter);

		// A null indicator removes the default expand arrow, since groups are always kept open.
		mListView.setGroupIndicator(null);
		mListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					// The scan reaches groups.get(groupPosition).getFriends().get(childPosition)
					// when both indexes are in range; out-of-range positions change nothing.
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						for (int m = 0; m < groups.size(); m++) {
							if (m == groupPosition) {
								InviteGroupList group = groups.get(m);
								for (int i = 0; i < group.getFriends().size(); i++) {
									if (i == childPosition) {
										InviteList child = group.getFriends()
												.get(i);
										child.setChecked(!child.getChecked());
										break;
									}
								}
							}
						}

						refreshPopProduct(groups);
						mAdapter.notifyDataSetChanged();

						return false;
					}

				});

		// 點擊組群標題時不收縮
		mListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						return true;
					}
				});

		// Created up front so postInvite can show it and its callback can hide it.
		vkwaitview = new VKWaitView(this);
		vkwaitview.initView();
		// Issued last so the adapter, the list and the listener are all ready before a response
		// arrives.
		requestData();
	}

	/**
	 * Reads InitLocation.nowLocation, so a current location must already exist. The same longitude
	 * and latitude are sent both as lng/lat and as u_lng/u_lat.
	 */
	private void requestData() {
		HashMap<String, String> model = new HashMap<String, String>();
		String longtitude = String.valueOf(InitLocation.nowLocation.getLongitude());
		String latitude = String.valueOf(InitLocation.nowLocation.getLatitude());
		model.put("m", "Android");
		model.put("mod", "userlist");
		model.put("lng", longtitude);
		model.put("lat", latitude);
		String longtitude_U = String.valueOf(InitLocation.nowLocation.getLongitude());
		String latitude_U = String.valueOf(InitLocation.nowLocation.getLatitude());
		model.put("u_lng", longtitude_U);
		model.put("u_lat", latitude_U);
		model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		model.put("only_id", C_SYSTEM_SETTING.IMEI);
		model.put("device", C_SYSTEM_SETTING.MODEL);
		HttpConnect.doGetBBS(model, true, mInviteListener);
	}

	/**
	 * A null groupList leaves both sources empty and expands nothing. Otherwise each group and its
	 * friends are wrapped in one-entry maps. Afterwards every group is expanded, which needs
	 * mListView to be set.
	 */
	public void refreshPopProduct(ArrayList<InviteGroupList> groupList) {
		mGroupSource.clear();
		mChildSource.clear();

		if (groupList != null) {

			for (int i = 0; i < groupList.size(); i++) {

				InviteGroupList group = groupList.get(i);

				HashMap<String, InviteGroupList> map = new HashMap<String, InviteGroupList>();
				map.put("obj", group);
				ArrayList<HashMap<String, InviteList>> childList = new ArrayList<HashMap<String, InviteList>>();

				for (InviteList friend : group.getFriends()) {
					HashMap<String, InviteList> item = new HashMap<String, InviteList>();
					item.put("subobj", friend);
					childList.add(item);

				}

				mGroupSource.add(map);
				mChildSource.add(childList);
			}
		}

		// 展開全部列表
		for (int i = 0; i < mGroupSource.size(); i++) {
			mListView.expandGroup(i);
		}

	}

	/**
	 * Only the two-argument main-thread callback acts; the other three are empty.
	 */
	protected HttpListener mInviteListener = new HttpListener() {

		@Override
		public void requestResponse(String request, String response) {

		}

		@Override
		public void requestCompleteOnMainThread(String request, String response) {
			detailRequestComplete(request, response);
		}

		@Override
		public void requestCompleteOnMainThread(String request, String response,
				int statusCode) {

		}

		@Override
		public void requestResponse(String request, String response,
				int statusCode) {

		}

	};

	/***
	 * 類定義：父級及子層都使用到的Adapter
	 */
	private class InviteListAdapter extends SimpleExpandableListAdapter {
		public InviteListAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);

		}

		/**
		 * A recycled convertView may still show another group, so bindGroup runs on every call,
		 * not only after inflating.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			@SuppressWarnings("unchecked")
			HashMap<String, InviteGroupList> groupItem = (HashMap<String, InviteGroupList>) getGroup(groupPosition);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.vk_invite_group, null);
			}

			bindGroup(convertView, groupItem.get("obj"));
			return convertView;
		}

		@SuppressWarnings("unchecked")
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			HashMap<String, InviteList> childItem = (HashMap<String, InviteList>) getChild(
					groupPosition, childPosition);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.vk_invite_child, null);

			}

			// The child count is passed along so bindChild can round the first and last rows.
			bindChild(childPosition, convertView, childItem.get("subobj"),
					groupPosition, getChildrenCount(groupPosition));
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

	}

	/**
	 * A getGroupBg value of 0 gives the red title band; any other value gives green.
	 */
	private void bindGroup(View v, InviteGroupList group) {

		TextView Title = (TextView) v.findViewById(R.id.vk_invite_group_title);
		Title.setText(group.getGroupName());
		if (group.getGroupBg() == 0) {
			Title.setBackgroundColor(getResources().getColor(
					R.color.people_group_red));
		} else {
			Title.setBackgroundColor(getResources().getColor(
					R.color.people_group_green));
		}

	}

	private void bindChild(final int childPosition, View v,
			InviteList friend, final int groupPosition, int childrenCount) {
		RelativeLayout bg = (RelativeLayout) v.findViewById(R.id.people_bg);
		Log.e("********", (childrenCount - 1) + ":" + childPosition + "");
		// Positions are checked in order. With 3 children, row 0 is top, row 2 is bottom and row 1
		// is middle. With 1 child, row 0 takes the top shape because the first branch wins.
		if (childPosition == 0) {
			bg.setBackgroundResource(R.drawable.app_round_white_top);
		} else if (childPosition == childrenCount - 1) {
			bg.setBackgroundResource(R.drawable.app_round_white_bottom);
		} else {

			bg.setBackgroundResource(R.drawable.app_round_white);
		}

		TextView Name = (TextView) v.findViewById(R.id.people_name);
		Name.setText(friend.getName());

		TextView Sign = (TextView) v.findViewById(R.id.people_sign);
		Sign.setText(friend.getSign());

		VKCircleImageButton header = (VKCircleImageButton) v
				.findViewById(R.id.people_header);
		header.setUrlPath(friend.getImageUrl(), R.drawable.defaultheader);
		ImageView checkBtn = (ImageView) v.findViewById(R.id.people_check);
		if (friend.getChecked()) {
			// Checked rows in even-indexed groups use the _02 drawable and odd-indexed groups use
			// the other one, matching the alternating group colours.
			if (groupPosition % 2 == 0) {
				checkBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.check_box_selected_02_people));
			} else {
				checkBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.check_box_selected_people));
			}
		} else {
			checkBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.check_box_normal_people));
		}

		// Copied to a final local so the avatar listener opens the profile of the person bound at
		// this moment.
		final String uid = friend.getID();
		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(InviteActivity.this,
						UserSpaceActivity.class).putExtra("uid", uid));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		// Reset on every bind so a recycled row toggles the person now shown in it; the toggle
		// matches onChildClick.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				for (int m = 0; m < groups.size(); m++) {
					if (m == groupPosition) {
						InviteGroupList group = groups.get(m);
						for (int i = 0; i < group.getFriends().size(); i++) {
							if (i == childPosition) {
								InviteList child = group.getFriends().get(i);
								child.setChecked(!child.getChecked());
								break;
							}
						}
					}
				}

				refreshPopProduct(groups);
				mAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * 獲取上面固定顯示的群組標題列的高度
	 */
	private int getHeight() {

		// Starts from the full header height. If the row at that height belongs to a different
		// group than the_group_expand_position, the top of that row is returned instead. For
		// example, a height of 60 with the next group's row top at 40 gives 40.
		int showHeight = indicatorGroupHeight;
		int nEndPos = mListView.pointToPosition(0, indicatorGroupHeight); // 关键函数
		if (nEndPos != AdapterView.INVALID_POSITION) {
			long pos = mListView.getExpandableListPosition(nEndPos);
			int groupPos = ExpandableListView.getPackedPositionGroup(pos);
			if (groupPos != the_group_expand_position)// 要显示的头视图不是展开的组
			{
				View viewNext = mListView.getChildAt(nEndPos
						- mListView.getFirstVisiblePosition());
				showHeight = viewNext.getTop();
			}

		}
		return showHeight;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// Result code 1 from a started screen triggers the post and 2 closes this screen. Both
		// checks are separate, and any other code is ignored.
		if (resultCode == 1) {
			postInvite();

		}
		if (resultCode == 2) {
			goback();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Shows the wait view, then posts the event parameters with an empty second map. The response
	 * body is not examined: any main-thread completion hides the wait view and opens
	 * InviteResultActivity, whose result also comes back through onActivityResult.
	 */
	private void postInvite() {
		vkwaitview.setTitle("正在提交，请稍等...");
		vkwaitview.show();

		Map<String, String> InviteModel = new HashMap<String, String>();
		InviteModel.put("m", "Android");
		InviteModel.put("a", "event");
		String longtitude_U = String.valueOf(InitLocation.nowLocation.getLongitude());
		String latitude_U = String.valueOf(InitLocation.nowLocation.getLatitude());
		InviteModel.put("u_lng", longtitude_U);
		InviteModel.put("u_lat", latitude_U);
		InviteModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		InviteModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		InviteModel.put("only_id", C_SYSTEM_SETTING.IMEI);
		InviteModel.put("device", C_SYSTEM_SETTING.MODEL);
		Map<String, String> model = new HashMap<String, String>();

		HttpConnect.doPost(InviteModel, model, new HttpListener() {

			@Override
			public void requestResponse(String request, String response) {

			}

			@Override
			public void requestCompleteOnMainThread(String request,
					String response) {
				if (vkwaitview.isShowing()) {
					vkwaitview.hide();

				}
				startActivityForResult(new Intent(InviteActivity.this,
						InviteResultActivity.class), 0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			@Override
			public void requestCompleteOnMainThread(String request,
					String response, int statusCode) {

			}

			@Override
			public void requestResponse(String request, String response,
					int statusCode) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// These ids are the ones assigned in onCreate, not layout ids.
		switch (v.getId()) {
		case 1000:
			// Each case selects one button and resets the other two, so exactly one mode shows as
			// selected after any tap.
			meBtn.setSelected(true);
			meBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_i_dinner_selected));
			taBtn.setSelected(false);
			taBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_dinner_me_normal));
			aaBtn.setSelected(false);
			aaBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_aa_normal));
			break;

		case 1001:
			meBtn.setSelected(false);
			meBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_i_dinner_normal));
			taBtn.setSelected(true);
			taBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_dinner_me_selected));
			aaBtn.setSelected(false);
			aaBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_aa_normal));
			break;

		case 1002:
			meBtn.setSelected(false);
			meBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_i_dinner_normal));
			taBtn.setSelected(false);
			taBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_dinner_me_normal));
			aaBtn.setSelected(true);
			aaBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_aa_selected));
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		goback();
	}

	/**
	 * The slide-right transition is set right after finish so it applies to this close.
	 */
	public void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with the onResume call so the analytics agent sees matching pause and resume
		// events.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	/**
	 * Parses and rebuilds the list before looking at the response, and the header background is
	 * shown in every case. A literal "NO" adds the error view; an empty or null parse result adds
	 * the empty view. The loading view is removed at the end on every path.
	 */
	private void detailRequestComplete(String requestURL, String httpResponse) {// 用戶列表數據的结果
		groups = VKItemUtils.parsalJsonToInvite(httpResponse);
		refreshPopProduct(groups);
		LinearLayout lv = (LinearLayout) findViewById(R.id.invite_headerview_bg);
		lv.setVisibility(View.VISIBLE);

		if (!"NO".equals(httpResponse)) {

			if (groups == null || groups.size() <= 0) {
				emptyLayout = (LinearLayout) getLayoutInflater().inflate(
						R.layout.vk_empty_list, null);
				listBg.addView(emptyLayout);
			}

		} else {

			errorLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.vk_error_list, null);
			listBg.addView(errorLayout);
		}
		listBg.removeView(loadingLayout);
	}

}
