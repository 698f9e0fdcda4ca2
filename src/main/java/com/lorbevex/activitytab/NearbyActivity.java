/*
 * Runs the nearby-deals tab, which is a paged list of products around the current location with
 * filter, keyword search, item detail, comment and map layers switched by index. The instance
 * stores itself in the static mSelf, and other code reaches it through getInstance. A location fix
 * is posted to a Handler that calls checkRefresh, and that requests page 1 only when the list is
 * empty and no nearby request is in flight. Every request fills the shared mListRequestModel with
 * location, page, screen and device fields and sends it through HttpConnect.doGet to
 * mProductListListener. productListRequestComplete decides which replies reach the base list and
 * attaches pull-to-refresh once a non-empty list has been shown.
 */
package com.lorbevex.activitytab;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.TabChange;
import com.lorbevex.VKLog;
import com.lorbevex.custom.RTPullListView;
import com.lorbevex.custom.VKMoreView;
import com.lorbevex.data.CityList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.map.BDMapActivity;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class NearbyActivity extends VKMainListActivity {
	
	/**
	 * Assigned in initView; also read by getInstance, productListRequestComplete for resources and
	 * the search Toast.
	 */
	public static NearbyActivity mSelf; // 用来保存NearbyActivity的实例
	public LocationClient mLocationClient = null;
	public static Intent mSelfIntent;
	public BDLocationListener myListener;
	public static boolean isLoadLocText = false;
	public static boolean isLoadItemListNearbyData = false;
	 /**
	  * Becomes true once the pull-to-refresh listener is attached after the first non-empty list.
	  * While it is false, empty replies are still passed to the base class.
	  */
	 private boolean hasInitRefrushView =false;
	LinearLayout searchLayout;
	private int visibleLastIndex = 0;
	int visibleItemCount = 0;

	/**
	 * Returns the instance registered by initView; if none is registered yet, it builds one with
	 * new.
	 */
	public static NearbyActivity getInstance() {
		if (mSelf == null) {
			mSelf = new NearbyActivity();
		}
		return mSelf;
	}

	/**
	 * A pageid of 1 resets paging, restarts location lookup and shows the waiting adapter. Any
	 * other value only advances the current page by one, so with pageId 3, refreshView(2) leaves
	 * it at 4. The request is sent only once CityList.isGetLocCity is set.
	 */
	public void refreshView(int pageid) {
		if (pageid == 1) {
			pageId = pageid;
			getInstance().setLoctionText();
			setWaitingAdapter();
		} else {
			pageId ++;
		}

		if (CityList.isGetLocCity) {
			index = INDEX_ITEMLIST;
			initMainListData(null,null);
		}
	}

	/**
	 * Loads page 1 only when no products are held and isRequstingNearbyData is false; a filled
	 * list or an outstanding request leaves things unchanged.
	 */
	public void checkRefresh() {
		if (productListArray.isEmpty() && isRequstingNearbyData == false)
			refreshView(1);
		else 
			return;
	}
	
	
	
	public void setLoctionText() {
		// The location callback only posts message 1 here, so checkRefresh runs on the thread that
		// created this Handler.
		final Handler showText = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					VKLog.all("tag", "setLoctionText:" + InitLocation.showLocation);
					checkRefresh();
				}
			}
		};
		InitLocation.getInstance(getApplicationContext()).startLocation(
				new InitLocation.LocationListener() {
			public void locationComplete(Location nowLocation) {
				Message msg = showText.obtainMessage();
				msg.what = 1;
				showText.sendMessage(msg);
			}
		});
	}

	public void jumpToMap() {
		// Started from the TabChange context, with the slide animation applied to the parent tab
		// activity.
		startActivity(new Intent(TabChange.tabChange, BDMapActivity.class));
		getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);//切换动画
	}
	
	public void exitFromMap(){
		mTimerBar.setVisibility(View.GONE);
		// The footer more-view is found by its tag 1000 and reset to style 0.
		VKMoreView mMoreView = ((VKMoreView)mListView.findViewWithTag(1000));
		mMoreView.setStyle(0);
		mListView.setPadding(0,mTimerBar.getHeight(),
				0, 0);
		TabChange.setRightButtonShow(View.VISIBLE);
	}

	@Override
	public void onBack() {
		// Item detail goes back to the list; in map mode the map is started first and the list is
		// restored 300 ms later.
		switch (index) {
		case INDEX_ITEMLIST:
			makesureExit();
			break;
		case INDEX_ITEMDETAIL:
			if (TabChange.isMapMode) {
				// When online a fresh BDMapActivity intent is used; otherwise the stored
				// BDMapActivity.mapIntent is restarted.
				if (CityList.getInstance().getIsOnLine() == true)
					startActivity(new Intent(this, BDMapActivity.class));
				else startActivity(BDMapActivity.mapIntent);
				new Handler().postDelayed(new Runnable(){   
				    public void run() {
				    	showView();
				    	    }   
				}, 300);
			}
			else {
				showView();
				resumeLastPosition();
				TabChange.textView_Title.setText("附近团购-" + CityList.cityName);
				TabChange.animationToShowHost(true,false);
			}
			break;
		default:
			super.onBack();
		}
	}
	
	/**
	 * Puts the tab header back into list mode and rechecks the adapter for an error state before
	 * index returns to the item list.
	 */
	private void showView() {
		TabChange.setBackButtonShow(View.INVISIBLE);

		VKMoreView mMoreView = ((VKMoreView)mListView.findViewWithTag(1000));
		mMoreView.setStyle(0);
		
		TabChange.setRightButtonShow(View.VISIBLE);
		checkErrorList(itemListAdapter);
		index = INDEX_ITEMLIST;
	}

	@Override
	protected void chooseSelectMap(HashMap<String, String> selectMap) {
		RTPullListView listview = (RTPullListView)mListView;
		// Pull-to-refresh stays off during the filtered load, and the filtered request goes out
		// with pageid 1 after the current items are cleared.
		listview.isRefreshable = false;
		pageId = 1;
		isMore = false;
		productListArray.clear();
		getChooseData(selectMap,this.mProductListListener);
		index = INDEX_ITEMLIST;
		
		setWaitingAdapter();
		
	}

	public void getChooseData(HashMap<String, String> postParams, HttpConnect.HttpListener currentListener) {

		// Filter entries are copied first, so any filter key that shares a name with a fixed key
		// below, such as "pageid" or "lng", is overwritten. The model is not cleared, so keys from
		// earlier requests stay unless replaced.
		for (String key : postParams.keySet())
			mListRequestModel.put(key,postParams.get(key));

		String longtitude = InitLocation.nowLocation.getLongitude() + "";
		String latitude = InitLocation.nowLocation.getLatitude() + "";

		mListRequestModel.put("m", "Android");
		mListRequestModel.put("a", "nearproductdistance");
		mListRequestModel.put("lng", longtitude);
		mListRequestModel.put("lat", latitude);
		mListRequestModel.put("pageid", pageId + "");

		String lon = InitLocation.nowLocation.getLongitude() + "";
		String lat = InitLocation.nowLocation.getLatitude() + "";

		mListRequestModel.put("u_lng", lon);
		mListRequestModel.put("u_lat", lat);
		mListRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		mListRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		mListRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
		mListRequestModel.put("device", C_SYSTEM_SETTING.MODEL);
		HttpConnect.doGet(mListRequestModel, true, currentListener);

	}

	@Override
	protected void productListRequestComplete(String request, String response) {
		showSelectView(true, 1);
		// The list top is padded by 38 dp, rounded: at density 1.5, 38 × 1.5 + 0.5 = 57.5
		// truncates to 57 px.
		float scale = mSelf.getResources().getDisplayMetrics().density;
		
		mListView.setPadding(0,
				(int) (38*scale + 0.5f),
				0, 0);
		RTPullListView listview = ((RTPullListView)mListView);
		listview.onRefreshComplete();

		ArrayList<HashMap<String, Object>> itemListShowT = getItemListData(response, false);
		
		// An empty reply is accepted only while loading more pages, before pull-to-refresh is
		// set up or for a new filter or keyword; otherwise it is dropped and the list on screen stays.
		if (itemListShowT.size() > 0 || isMore ||!hasInitRefrushView || !listview.isRefreshable)
		{
			
			// A non-empty first-page reply sets the stored request's pageid back to "1".
			if (itemListShowT.size()>0 &&!isMore)
				mListRequestModel.put("pageid", "1");
			
			super.productListRequestComplete(request, response);
			// Pull-to-refresh is switched back on only once the adapter holds items.
			if(itemListAdapter!=null && !itemListAdapter.isEmpty() )
				listview.isRefreshable = true;
			
			// The listener is attached only once; each pull reruns initMainListData with the
			// current pageId.
			if(!hasInitRefrushView && itemListAdapter!=null && !itemListAdapter.isEmpty())
			{
				hasInitRefrushView =true;
				listview.setonRefreshListener(new RTPullListView.OnRefreshListener() {

					public void onRefresh() {
						initMainListData(null,null);

					}
				});
			}

		}

	}

	@Override
	public void initMainListData(HashMap<String, String> postParams, HttpConnect.HttpListener currentListener)
	{
		// Marks a nearby request as in flight, which blocks checkRefresh from sending another.
		isRequstingNearbyData = true;
		isMore = false;
		String longtitude = InitLocation.nowLocation.getLongitude() + "";
		String latitude = InitLocation.nowLocation.getLatitude() + "";

		mListRequestModel.put("m", "Android");
		mListRequestModel.put("a", "nearproductdistance");
		mListRequestModel.put("lng", longtitude);
		mListRequestModel.put("lat", latitude);
		
		mListRequestModel.put("pageid", pageId + "");

		String lon = InitLocation.nowLocation.getLongitude() + "";
		String lat = InitLocation.nowLocation.getLatitude() + "";

		mListRequestModel.put("u_lng", lon);
		mListRequestModel.put("u_lat", lat);
		mListRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		mListRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		mListRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
		mListRequestModel.put("device", C_SYSTEM_SETTING.MODEL);
		// Default filters: category ids "0", ranking "default" and distance "2000". The arguments
		// are ignored and the reply always goes to mProductListListener. Keys left by an earlier
		// search, such as "keyword", are not removed.
		mListRequestModel.put("cate_pid", "0");
		mListRequestModel.put("cate_cid", "0");
		mListRequestModel.put("ranking", "default");
		mListRequestModel.put("distance", "2000");

		
		HttpConnect.doGet(mListRequestModel, true, mProductListListener);
	}
	
	
	
	@Override
	public void initView() {
		mSelf = this;
		index = INDEX_ITEMLIST;
		
		mListView.setPadding(0, 0,
				0, 0);
		mListView.setVisibility(View.VISIBLE);
		mListView.setDividerHeight(0);
		mListView.setBackgroundColor(android.R.color.transparent);

		// An intent carrying "isDetail" opens the item with the "id" extra at once.
		if (getIntent().getStringExtra("isDetail") != null) {
			String id = getIntent().getStringExtra("id");
			clickItemList(id);
		}
		
		
		// The guide shows only once: the flag is saved before AppGuideActivity starts with pic 2,
		// and no transition animation is applied.
		if (!C_SYSTEM_SETTING.getShowGuide(this, "nearby")) {
			C_SYSTEM_SETTING.saveShowGuide(this, "nearby", true);

			startActivity(new Intent(this,AppGuideActivity.class).putExtra("pic", 2));
			getParent().overridePendingTransition(0, 0);
		}

	}
	
	@Override
	public void resumeActivity(int layer) {
		String title = null;
		// The layer decides the title and buttons; for a layer not listed, the title is set to
		// null.
		switch (layer) {
		case INDEX_ITEMLIST:
			title = "附近团购";
			
			ViewGroup.LayoutParams mParams = TabChange.btn_right.getLayoutParams();
			// The map button width is 1.35 times its height: a height of 40 px gives 54.
			mParams.width = (int)(mParams.height * 1.35);
			TabChange.btn_right.setBackgroundResource(R.layout.btn_mapmode);
			TabChange.btn_right.setText("");
			
			TabChange.setRightButtonShow(View.VISIBLE);

			TabChange.setBackButtonShow(View.INVISIBLE);
			// Coming back to the list reloads page 1 if it is still empty.
			getInstance().checkRefresh();

			break;
		case INDEX_ITEMDETAIL:
			title = "团购详情";
			TabChange.setRightButtonShow(View.VISIBLE);
			break;
		case INDEX_COMMENT:
			title = "详细评论";
			TabChange.setRightButtonShow(View.GONE);
			break;
		}
		TabChange.textView_Title.setText(title);
	}
	
	public void refreshComment(int pageid) {
		pageIdComment = pageid;
		index = INDEX_COMMENT;
		// Page 1 shows the waiting adapter; later pages first scroll to the end of the loaded
		// comments, and then 10 more are requested for TabChange.commentPid.
		if (pageid == 1) {
			setWaitingAdapter();
		}
		else {
			mListView.setSelection(commentList.size());
		}
		requestProductCommentList(TabChange.commentPid, "10", mCommentListListener);
	}
	
	//使用关键字搜索附近列表
	public void searchFromNeayBy(){
		// Works as a toggle: a visible search bar is hidden, the filter view returns and the
		// keyboard closes. Otherwise a new bar is inflated and added to today_layout on each call.
		if(searchLayout!=null && searchLayout.getVisibility() == View.VISIBLE)
		{
			
			searchLayout.setVisibility(View.INVISIBLE);
			mSelectView.setVisibility(View.VISIBLE);
			//隐藏虚拟键盘
			 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(searchLayout.getWindowToken(), 0);
		}
		else
		{
			mSelectView.setVisibility(View.INVISIBLE);
			RelativeLayout ll = (RelativeLayout) findViewById(R.id.today_layout);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			searchLayout = (LinearLayout) this.getLayoutInflater().inflate(
					R.layout.vk_search_bar, null);
			ll.addView(searchLayout, layoutParams);
			searchLayout.findViewById(R.id.mainlist_voicesearchButton).setVisibility(View.INVISIBLE);
			
			final EditText  searchText = (EditText)searchLayout.findViewById(R.id.mainlist_search_edittext);
			
			//显示虚拟键盘
			showKeyBoard(searchText);
			
			searchLayout.findViewById(R.id.mainlist_searchButton).setOnClickListener(

					new View.OnClickListener() {
						public  void onClick(View v) {
							showKeyBoard(searchText);
							String mKey = String.valueOf(searchText.getText());
							// Blank or whitespace-only input only shows a toast.
							if (mKey.trim().equals(""))
								Toast.makeText(mSelf, "请输入内容", 2000).show();
							else {
								mSelectView.setVisibility(View.VISIBLE);
								mSelectView.resume();
								// A keyword search drops any selected filters, and it uses the
								// current pageId without resetting it.
								mSelectMap.clear();
								searchLayout.setVisibility(View.INVISIBLE);
								isRequstingNearbyData = true;
								isMore = false;
								index = INDEX_ITEMLIST;
								((RTPullListView) mListView).isRefreshable = false;
								
								String longtitude = InitLocation.nowLocation.getLongitude() + "";
								String latitude = InitLocation.nowLocation.getLatitude() + "";		

								// Unlike getChooseData, the model is cleared first, so no earlier
								// filter keys are sent with the keyword.
								mListRequestModel.clear();
								mListRequestModel.put("m", "Android");
								mListRequestModel.put("a", "nearproductdistance");
								mListRequestModel.put("lng", longtitude);
								mListRequestModel.put("lat", latitude);
								mListRequestModel.put("pageid", pageId + "");
								
								String keyWord = null;
								try {
									// The keyword is URL-encoded as UTF-8 before it is stored.
									keyWord = URLEncoder.encode(searchText.getText().toString(),"utf-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								mListRequestModel.put("keyword", keyWord);
								

								String lon = InitLocation.nowLocation.getLongitude() + "";
								String lat = InitLocation.nowLocation.getLatitude() + "";

								mListRequestModel.put("u_lng", lon);
								mListRequestModel.put("u_lat", lat);
								mListRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
								mListRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
								mListRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
								mListRequestModel.put("device", C_SYSTEM_SETTING.MODEL);
								HttpConnect.doGet(mListRequestModel, true, mProductListListener);
								
							}
						}
					});
		}
	}
	
	/**
	 * toggleSoftInput flips the keyboard's state, showing it when it is hidden and hiding it when
	 * it is shown.
	 */
	void showKeyBoard(EditText et){
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
    	toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause is reported after the base pause, and resume after the base resume
		// below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
