/*
 * Drives a location-based list screen hosted inside a tab container. initMainListData builds a
 * paged GET request from the current location and a sex filter, and sends it through
 * HttpConnect.doGetBBS. userListRequestComplete decides whether to pass each reply on to the
 * inherited handling. refreshView and checkRefresh start page 1 or the next page, waiting for a
 * location fix when no city is known yet. The filter buttons set the sex value, slide the filter
 * panel and restart from page 1. The index field selects which layer onBack and resumeActivity act
 * on, while pageId, crossListArray, isMore and mListRequestModel are inherited state.
 */
package com.lorbevex.activitytab;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.ItemList.VKBaseAdapter;
import com.lorbevex.R;
import com.lorbevex.TabChange;
import com.lorbevex.crosse.CrosseListAdapter;
import com.lorbevex.custom.RTPullListView;
import com.lorbevex.custom.VKMoreView;
import com.lorbevex.data.CityList;
import com.lorbevex.data.CrossList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.UserInfo;
import com.lorbevex.log.LogActivity;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class CrosseActivity extends VKMainListActivity implements View.OnClickListener {
	/**
	 * Set to the live activity by initView; getInstance returns it, or constructs a bare instance
	 * with new if initView has not run yet.
	 */
	public static CrosseActivity mSelf = null;
	public static boolean isLoadItemListNearbyData = false;
	public static CrosseListAdapter crosseListAdapter = null;
	RelativeLayout headLayout;
	ImageView headView;
	Button allBtn,maleBtn,femaleBtn;
	
	private RelativeLayout mCrossLayout;
	private RelativeLayout mDistanceView;  // 附近的人的距离
	/**
	 * Turns true once the first non-empty result has installed the pull-to-refresh listener; until
	 * then even empty results are passed on.
	 */
	private boolean hasInitRefrushView = false;
	/**
	 * Flipped on every showhidefilter call before the animation is chosen, so on the first call it
	 * becomes true.
	 */
	private boolean filterLayoutVisible = false;
	private boolean isFirstShowFilter = true;
	/**
	 * Sent as the "sex" request parameter: "3" for the all button, "1" for the male button and "2"
	 * for the female button.
	 */
	String sex = "3";
	
	public static CrosseActivity getInstance() {
		if(mSelf == null)
		{
			mSelf = new CrosseActivity();
		}
		return mSelf;
	}
	
	/**
	 * Starts page 1 only when nothing is loaded and no request is in flight. It also serves as the
	 * location callback in refreshView, so a late fix triggers the first load.
	 */
	public void checkRefresh()
	{
		if(crossListArray.isEmpty()&&!isRequstingNearbyData)
		{
			refreshView(1);
		}
	}
	
	/**
	 * A pageId of 1 resets the page, shows the waiting adapter and clears the rows. Any other
	 * value ignores the argument and increments the stored page: with pageId at 2, refreshView(5)
	 * requests page 3.
	 */
	public void refreshView(int pageId)
	{
		if(pageId == 1)
		{
			CrosseActivity.this.pageId = pageId;
			setWaitingAdapter();
			crossListArray.clear();
		}else
		{
			CrosseActivity.this.pageId++;
		}
		if(CityList.isGetLocCity)
		{
			index = INDEX_CROSS_ITEMLIST;
			initMainListData(null,null);
		}else
		{
			// With no located city, the request is deferred. After the fix, checkRefresh loads
			// only if the list is still empty and idle.
			InitLocation.getInstance(getApplicationContext()).startLocation(new InitLocation.LocationListener() {
				
				@Override
				public void locationComplete(Location local) {
					checkRefresh();
				}
			});
		}
	}
	
	/**
	 * Analytics pause and resume calls are paired with the lifecycle callbacks so that sessions
	 * are timed.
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
	 * On the detail layer, the list layout, title and host buttons are restored and the list layer
	 * becomes current. On the list layer, the user is asked to confirm exit. Other layers use the
	 * inherited handling.
	 */
	public void onBack() {
		switch (index) {
		case INDEX_ITEMDETAIL:
			mTimerBar.setVisibility(View.GONE);
			
			// Clears the bottom padding that initView set from R.integer.crosse_padding.
			mListView.setPadding(0, 0, 0, 0);
			VKMoreView mMoreView=(VKMoreView)mListView.findViewWithTag(1000);
			mMoreView.setStyle(0);
			checkErrorList(itemListAdapter);
			resumeLastPosition();
			TabChange.btn_right.setVisibility(View.GONE);
			TabChange.setBackButtonShow(View.GONE);
			TabChange.textView_Title.setText("本地穿越-"+CityList.cityName);
			index = INDEX_CROSS_ITEMLIST;
			TabChange.animationToShowHost(true,false);
			break;
		case INDEX_CROSS_ITEMLIST:
			makesureExit();
			break;
		default:
			super.onBack();
			break;
		}
	}
	
	public void resumeActivity(int layer)
	{
		// For other layers, the title is cleared.
		String title = "";
		switch (layer) {
		case INDEX_ITEMDETAIL:
			title = "团购详情";
			break;
		case INDEX_CROSS_ITEMLIST:
			title = "本地穿越";
			// The right button is widened to 2.2 times its height, for example a height of 40
			// gives a width of 88. The cast truncates fractions.
			ViewGroup.LayoutParams params = TabChange.btn_right.getLayoutParams();
			params.width = (int) (params.height*2.2);
			TabChange.btn_right.setBackgroundResource(R.drawable.button_createactivity_normal);
			TabChange.btn_right.setText("");
			TabChange.setRightButtonShow(View.VISIBLE);
			TabChange.setBackButtonShow(View.VISIBLE);
			TabChange.back_btn.setText("筛选");
			
			// Resuming the list layer loads it only if it is empty and no request is running.
			getInstance().checkRefresh();
			break;
		default:
			break;
		}
		TabChange.textView_Title.setText(title);
	}
	
	
	protected VKBaseAdapter getItemListAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		return new CrosseListAdapter(context, list);
	}

	/**
	 * Stops the pull-to-refresh spinner before deciding whether the parsed page replaces what is
	 * shown.
	 */
	protected void userListRequestComplete(String key, String result) {
		RTPullListView listview = (RTPullListView) mListView;
		listview.onRefreshComplete();
		ArrayList<HashMap<String, Object>> itemListShowT = getUserItemListData(result,false);
		// An empty page is ignored unless it comes from loading more, arrives before
		// pull-to-refresh is set up or answers a filter. This way an empty refresh keeps the list already shown.
		if(itemListShowT.size()>0 || isMore || !hasInitRefrushView || !listview.isRefreshable)
		{
			if(itemListShowT.size()>0 && !isMore)
			{
				// After a fresh non-empty page, the stored pid returns to 1. initMainListData
				// overwrites it from pageId on the next call.
				mListRequestModel.put("pid", "1");
			}
			super.userListRequestComplete(key, result);
			// Once rows exist, the distance bar and header are shown and pull-to-refresh is
			// re-enabled after filter turned it off.
			if(itemListAdapter!=null&&!itemListAdapter.isEmpty())
			{
				mDistanceView.setVisibility(View.VISIBLE);
				headView.setVisibility(View.VISIBLE);
				listview.isRefreshable=true;
			}
			// The refresh listener is installed only once. Its onRefresh reuses the current pageId
			// and sex.
			if(!hasInitRefrushView && itemListAdapter!=null && !itemListAdapter.isEmpty())
			{
				hasInitRefrushView = true;
				listview.setonRefreshListener(new RTPullListView.OnRefreshListener() {
					
					public void onRefresh() {
						initMainListData(null,null);
					}
				});
			}
		}
	} 
	
	/**
	 * Both parameters are ignored. isMore is cleared so that the reply is handled as a fresh page
	 * rather than an appended one.
	 */
	public void initMainListData(HashMap<String, String> urlParams, HttpConnect.HttpListener eventList) {
		isRequstingNearbyData = true;
		isMore = false;
		// Reads InitLocation.nowLocation directly, so a fix must exist before this runs. The same
		// coordinates are sent twice, as lng/lat and as u_lng/u_lat.
		String longtitude = String.valueOf(InitLocation.nowLocation.getLongitude());
		String latitude = String.valueOf(InitLocation.nowLocation.getLatitude());
		mListRequestModel.put("m", "Android");
		mListRequestModel.put("mod", "through");
		mListRequestModel.put("lng", longtitude);
		mListRequestModel.put("lat", latitude);
		mListRequestModel.put("pid", String.valueOf(pageId));
		mListRequestModel.put("sex", sex);
		mListRequestModel.put("u_lng", longtitude);
		mListRequestModel.put("u_lat", latitude);
		mListRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		mListRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		mListRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
		mListRequestModel.put("device", C_SYSTEM_SETTING.MODEL);
		HttpConnect.doGetBBS(mListRequestModel, true, mUserListListener);
	}
	/**
	 * Must run before filter, onBack or onClick, since it assigns headView, mDistanceView and the
	 * filter buttons they dereference.
	 */
	public void initView() {
		mSelf = this;
		index = INDEX_CROSS_ITEMLIST;
		
		headLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.crossheadernull, null);
		headView = (ImageView)headLayout.findViewById(R.id.cross_null_header_image);
		headView.setVisibility(View.GONE);
		mListView.addHeaderView(headLayout);
		
		allBtn = (Button)findViewById(R.id.filter_all_btn);
		// The button ids are replaced with 1000 to 1002, the values the onClick switch matches.
		// Changing one side breaks the filter.
		allBtn.setId(1000);
		allBtn.setOnClickListener(this);
		maleBtn = (Button)findViewById(R.id.filter_male_btn);
		maleBtn.setId(1001);
		maleBtn.setOnClickListener(this);
		femaleBtn = (Button)findViewById(R.id.filter_female_btn);
		femaleBtn.setId(1002);
		femaleBtn.setOnClickListener(this);
		
		mCrossLayout = (RelativeLayout) findViewById(R.id.cross_layout);
		mCrossLayout.setBackgroundResource(R.drawable.wall_background);
		mCrossLayout.setVisibility(View.VISIBLE);
		
		mDistanceView = (RelativeLayout) findViewById(R.id.vk_distance_view);
		final TextView distanceText = (TextView) mDistanceView.findViewById(R.id.cross_header_distance);
		mListView.setPadding(0, 0, 0, getResources().getInteger(R.integer.crosse_padding));
		mListView.setVisibility(View.VISIBLE);
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(android.R.color.transparent);
		mListView.setBackgroundColor(android.R.color.transparent);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			// Runs on every scroll frame, but only while online, on the list layer and with loaded
			// rows.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (CityList.getInstance().getIsOnLine()&&!crossListArray.isEmpty() && index == INDEX_CROSS_ITEMLIST) {
					// The last visible list position minus 2 is mapped to an index in
					// crossListArray and clamped to its last entry. For example, a last visible
					// position of 7 shows the distance of item 5. Positions before the first item
					// leave the text as it is.
					int position = mListView.getLastVisiblePosition()-2;
					if (position >= crossListArray.size() - 1) {
						position = crossListArray.size() - 1;
					}
					if (position >= 0) {
						CrossList crossList = crossListArray.get(position);
						String distance = crossList.getcrossDistance();
						distanceText.setText(distance);
					}
				}

			}
		});
		
		// The flag is saved before the guide starts, so the guide appears once per stored setting.
		if(!C_SYSTEM_SETTING.getShowGuide(this, "cross"))
		{
			C_SYSTEM_SETTING.saveShowGuide(this, "cross", true);
			startActivity(new Intent(this,AppGuideActivity.class).putExtra("pic",3));
			getParent().overridePendingTransition(0, 0);
		}
	}
	
	/**
	 * Page 1 shows the waiting adapter. Later pages move the selection to the end of the comments
	 * already loaded before requesting more.
	 */
	public void refreshComment(int pageId) {
		pageIdComment = pageId;
		index = INDEX_COMMENT;
		if (pageId == 1) {
			setWaitingAdapter();
		} else {
			mListView.setSelection(commentList.size());
		}
		requestProductCommentList(TabChange.commentPid, "10", mCommentListListener);
	}
	
	/**
	 * A logged-in user goes to event creation; otherwise the login screen opens first.
	 */
	public void CreateEvent()
	{
		if (!UserInfo.getInstance().isLogOut())
		{
			startActivity(new Intent(this,EventActivity.class));
			getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else
		{
			startActivity(new Intent(this,LogActivity.class));
			getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * When hosted in a parent activity, the slide transition is applied to the parent; otherwise
	 * it is applied to this activity.
	 */
	public void clickItemList(String eventid) {
		startActivityForResult(new Intent(this,EventDetailActivity.class).putExtra("eventid", eventid),0);
		
		if(getParent()!=null)
			getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	public void clickImageItemList(String uid) {
		startActivity(new Intent(this,UserSpaceActivity.class).putExtra("uid", uid));
		
		if(getParent()!=null)
			getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Disabling pull-to-refresh makes userListRequestComplete accept even an empty filtered reply,
	 * so the cleared list is redrawn instead of keeping the stale rows.
	 */
	public void filter() {
		RTPullListView listview = (RTPullListView) mListView;
		listview.isRefreshable=false;
		mDistanceView.setVisibility(View.GONE);
		
		headView.setVisibility(View.GONE);

		pageId = 1;
		isMore = false;
		crossListArray.clear();
		initMainListData(null, null);
		setWaitingAdapter();
	}
	
	/**
	 * The first call slides the panel down by its own height. When that animation ends, the panel
	 * is pinned to the parent top at a fixed size. Later calls slide it in from above or back out
	 * according to the toggled flag.
	 */
	public void showhidefilter()
	{
		final RelativeLayout filterLayout = (RelativeLayout)findViewById(R.id.filter_layout);
		filterLayoutVisible = !filterLayoutVisible;
		if(isFirstShowFilter)
		{
			isFirstShowFilter = false;
			// Uses getHeight, so the panel must already be laid out; a zero height gives no
			// visible movement.
			Animation a = new TranslateAnimation(0,0,0,filterLayout.getHeight());
			a.setDuration(200);
			a.setFillAfter(true);
			a.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					filterLayout.clearAnimation();
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(filterLayout.getWidth(),filterLayout.getHeight());
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					filterLayout.setLayoutParams(layoutParams);
				}
			});
			filterLayout.startAnimation(a);
		}else if(filterLayoutVisible)
		{
			Animation a = new TranslateAnimation(0,0,-filterLayout.getHeight(),0);
			a.setDuration(200);
			a.setFillAfter(true);
			filterLayout.startAnimation(a);
		}else
		{
			Animation a = new TranslateAnimation(0,0,0,-filterLayout.getHeight());
			a.setDuration(200);
			a.setFillAfter(true);
			filterLayout.startAnimation(a);
		}
		
	}
	
	/**
	 * Each case highlights one button, resets the other two, sets sex and then closes the panel
	 * through the toggle. The panel is assumed to be open when a button is tapped.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case 1000:
			allBtn.setSelected(true);
			allBtn.setBackgroundResource(R.drawable.button_filter_selected);
			allBtn.setTextColor(getResources().getColor(R.color.gray));
			maleBtn.setSelected(false);
			maleBtn.setBackgroundResource(0);
			maleBtn.setTextColor(getResources().getColor(R.color.white));
			femaleBtn.setSelected(false);
			femaleBtn.setBackgroundResource(0);
			femaleBtn.setTextColor(getResources().getColor(R.color.white));
			sex = "3";
			showhidefilter();
			filter();
			break;
		case 1001:
			allBtn.setSelected(false);
			allBtn.setBackgroundResource(0);
			allBtn.setTextColor(getResources().getColor(R.color.white));
			maleBtn.setSelected(true);
			maleBtn.setBackgroundResource(R.drawable.button_filter_selected);
			maleBtn.setTextColor(getResources().getColor(R.color.gray));
			femaleBtn.setSelected(false);
			femaleBtn.setBackgroundResource(0);
			femaleBtn.setTextColor(getResources().getColor(R.color.white));
			sex = "1";
			showhidefilter();
			filter();
			break;
		case 1002:
			allBtn.setSelected(false);
			allBtn.setBackgroundResource(0);
			allBtn.setTextColor(getResources().getColor(R.color.white));
			maleBtn.setSelected(false);
			maleBtn.setBackgroundResource(0);
			maleBtn.setTextColor(getResources().getColor(R.color.white));
			femaleBtn.setSelected(true);
			femaleBtn.setBackgroundResource(R.drawable.button_filter_selected);
			femaleBtn.setTextColor(getResources().getColor(R.color.gray));
			sex = "2";
			showhidefilter();
			filter();
			break;
		}
	}
	
	
}
