/*
 * Drives the home tab: a banner pager and a path menu of groups and categories, with a list and a
 * city picker swapped in by mode. initView stores the running instance in the static mSelf, sets
 * up the banner and path views, shows the main mode and the home navigation bar, and launches a
 * one-time guide. Banner data flows from the GET in refrushPageOver, run by changeCity, into
 * urlData. The pager adapter, the banner view and mainImageClick all index urlData by the same
 * position. The isChangeCity flag decides how onBack and resumeActivity restore the static
 * TabChange navigation.
 */
package com.lorbevex.activitytab;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iflytek.ui.RecognizerDialogListener;
import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.MainList.MainListAdapter;
import com.lorbevex.R;
import com.lorbevex.TabChange;
import com.lorbevex.custom.ImageClickSingleTapUp;
import com.lorbevex.custom.ScrollViewGroup;
import com.lorbevex.custom.VKBannerView;
import com.lorbevex.custom.VKCityListView;
import com.lorbevex.custom.VKGroupListView;
import com.lorbevex.custom.VKImageButton;
import com.lorbevex.custom.VKPageControl;
import com.lorbevex.custom.VKPageView;
import com.lorbevex.custom.VKPageViewAdapter;
import com.lorbevex.custom.VKPathView;
import com.lorbevex.data.CityList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayActivity extends VKMainListActivity implements RecognizerDialogListener,ImageClickSingleTapUp {

	public static TodayActivity mSelf;
	private int categoryId;
	private LayoutInflater inflater;
	private VKPathView mPathView;
	private VKBannerView mBinnerView;
	public static String cataName;
	public boolean isSearch = false;
	public boolean isComment = false;
	public static String searchKey = "";
	public boolean isBanner = false;
	public boolean isChangeCity = false;
	public boolean isChangeGroup = false;
	public boolean isSettingGroup = false;
	
	public static boolean isLoadCityCataList = false;
	
	private VKCityListView mChangeCityList;
	private VKGroupListView mGroupList;
	public static MainListAdapter mainListAdapter;
	
    /**
     * Banner entries, each a map with "id" and "small_img"; position i in the pager, in the banner
     * view and in mainImageClick refers to the same entry.
     */
    private ArrayList<HashMap<String, String>> urlData = new ArrayList<HashMap<String,String>>();
	private int visibleLastIndex = 0;
    int visibleItemCount = 0;
    
    /**
     * createView uses mSelf as the context, so initView must have run before any page is built;
     * each page gets the splash drawable as its default image and the entry's small_img as its URL
     * path.
     */
    VKPageViewAdapter mPageBander = new VKPageViewAdapter() {
    	
    	@Override
    	public int getCount() {
    		return urlData.size();
    	}
    	
    	@Override
    	public View createView(ViewGroup container, int position) {
    		VKImageButton img = new VKImageButton(mSelf);
    		img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    		img.setDefaultImage(R.drawable.splash);
    		img.setUrlPath(urlData.get(position).get("small_img"));
    		return img;
    	}
    };
    
    public static TodayActivity getInstance()
    {
    	if(mSelf == null)
    	{
    		mSelf = new TodayActivity();
    	}
    	return mSelf;
    }
    @Override
    public void mainImageClick(int index) {
    	// Ignores taps past the loaded banners: with 3 entries, an index of 3 or more returns, as
    	// does any index while urlData is empty.
    	if(urlData.size() == 0 || urlData.size()<=index)
    	{
    		return;
    	}
   	 	String productId = urlData.get(index).get("id");
        clickItemList(productId);
    }
    
    @Override
    public void initView() {
		mSelf = this;
		index = INDEX_MAINLIST;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initPageOver();
		initPathView();
		initSelectView(0);
		
		// Depends on mPathView, which initPathView has just assigned; true shows the path view and
		// banner and hides the list.
		changeMainModel(true);
		
		showTodayNavigation();
		
		// The guide opens only once, because the flag is saved as true before AppGuideActivity
		// starts and later calls skip this block.
		if(!C_SYSTEM_SETTING.getShowGuide(this,"today")){
			C_SYSTEM_SETTING.saveShowGuide(this,"today", true);
			TodayActivity.this.startActivity(new Intent(TodayActivity.this, AppGuideActivity.class).putExtra("pic", 1));
			// getParent() must be non-null, so this activity has to run inside a parent activity.
			getParent().overridePendingTransition(0, 0);
		}
	}
    
    /**
     * Replaces the whole banner list, while addAdapterSource appends a single entry.
     */
    public void setAdapterSource(ArrayList<HashMap<String, String>> source){
    	urlData.clear();
    	urlData.addAll(source);
    }
    
    public void addAdapterSource(HashMap<String, String> dic){
    	urlData.add(dic);
    }
    
    private void refrushPageOver(){
		// Removes the old pages and zeroes the page count before the request, so the banner stays
		// empty until the response arrives.
		final ScrollViewGroup mPageView = (ScrollViewGroup) findViewById(R.id.vk_page_view);
		mPageView.removeAllViews();
		VKPageControl mPageControl = (VKPageControl) findViewById(R.id.vk_page_control);
		mPageControl.setPagesCount(0);
		
		HashMap<String, String> bannerUrl = new HashMap<String, String>();
		bannerUrl.put("m", "Android");
		bannerUrl.put("a", "showimage");
		// cityId is read when the request is built, so changeCity must run after CityList holds
		// the new city.
		bannerUrl.put("cityid", CityList.cityId+"");
		
		String longtitude_U = InitLocation.nowLocation.getLongitude() + "";
		String latitude_U = InitLocation.nowLocation.getLatitude() + "";
		bannerUrl.put("u_lng", longtitude_U);
		bannerUrl.put("u_lat", latitude_U);
		bannerUrl.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		bannerUrl.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		bannerUrl.put("only_id", C_SYSTEM_SETTING.IMEI);
		bannerUrl.put("device", C_SYSTEM_SETTING.MODEL);
		
		HttpConnect.doGet(bannerUrl, false,new HttpConnect.HttpListener() {
			
			@Override
			public void requestResponse(String request, String response) {
				
				try {
					// urlData is cleared only after "data" is found. A response without that array
					// throws JSONException before the clear, so the old banners stay. A bad
					// element midway leaves the entries parsed so far. For example, a data array
					// of two objects yields two maps, each with id and small_img.
					JSONObject json = new JSONObject(response);
					String errcode = (String)json.get("errcode");
					JSONArray arr = json.getJSONArray("data");
					urlData.clear();
					for(int i=0;i<arr.length();i++)
					{
						JSONObject dic = (JSONObject)arr.get(i);
						HashMap<String, String> banner = new HashMap<String, String>();
						banner.put("id", dic.getString("id"));
						banner.put("small_img", dic.getString("small_img"));
						addAdapterSource(banner);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestCompleteOnMainThread(String request,
					String response) {
				
				// Hands the filled urlData to the banner view on the main thread; mBinnerView is
				// null when initPageOver skipped it.
				mPageView.setActivity(TodayActivity.this);
				if(mBinnerView!=null){
					mBinnerView.setAdapter(urlData,TodayActivity.this);
				}
			}

			@Override
			public void requestResponse(String request, String response,
					int key) {
				
				
			}

			@Override
			public void requestCompleteOnMainThread(String request,
					String response, int key) {
				
				
			}
		});		
	}
    
    private void initPageOver() {
    	// the banner view is not set up on the emulator
    	if(!(Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk"))){
    		// This is the only place mBinnerView is assigned, so every later use checks it for
    		// null.
    		mBinnerView = (VKBannerView) findViewById(R.id.vk_banner_view);
    		mBinnerView.setPageViewListener(new VKPageView.VKPageViewListener() {
    			
    			@Override
    			public void vkPageViewPageOver(VKPageView pageView,
    					int index) {
    			}

    			@Override
    			public void vkPageViewClicked(VKPageView pageView, int pageIndex) {
    				
    			}
    		});
    	}
	}
    
	public void changeMainModel(boolean newType){
		// true gives the browse mode, with the path view and banner shown and the list hidden;
		// false gives the reverse.
		mPathView.setVisibility(newType?View.VISIBLE:View.GONE);
		if(mBinnerView!=null){
			mBinnerView.setVisibility(newType?View.VISIBLE:View.GONE);
		}
		mListView.setVisibility(!newType?View.VISIBLE:View.GONE);
	}
	
	public void changeCity(){
		refrushPageOver();
	}
	
	public void addSearchGuide() {
		if (!C_SYSTEM_SETTING.getShowGuide(TodayActivity.this,"mainsearch")) {
			C_SYSTEM_SETTING.saveShowGuide(TodayActivity.this,"mainsearch", true);
			TodayActivity.this.startActivity(new Intent(TodayActivity.this, AppGuideActivity.class).putExtra("pic", 9));
			
			getParent().overridePendingTransition(0, 0);
		}
	}
	
	public void changeCityModel(boolean changeCity){
		// changeMainModel(false) would show the list, so the next line hides it again, leaving the
		// city list as the only view this method shows when changeCity is true.
		changeMainModel(!changeCity);
		mListView.setVisibility(View.GONE);
		// The city list is inflated and added to today_layout once; later calls only toggle its
		// visibility.
		if(mChangeCityList==null){
			mChangeCityList = (VKCityListView) getLayoutInflater().inflate(R.layout.vk_citylist_view, null);
			mChangeCityList.setVisibility(View.GONE);
			
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.today_layout);
			
			layout.addView(mChangeCityList);
		}
		mChangeCityList.setVisibility(changeCity?View.VISIBLE:View.GONE);
		if(changeCity){
			mChangeCityList.refreshCitys();
			
			TabChange.hideAllNavigation();
			TabChange.setBackButtonShow(View.VISIBLE);
			TabChange.back_btn.setText("返回");
			TabChange.setTitleTextShow(View.VISIBLE);
			TabChange.textView_Title.setText("切换城市");
		}
		// Set last; onBack and resumeActivity read it to choose between the city-picker title and
		// the home navigation.
		isChangeCity = changeCity;
	}
	
	public void showTodayNavigation(){
		TabChange.hideAllNavigation();
		TabChange.setChangeCityButtonShow(View.VISIBLE);
		TabChange.change_city_btn.setText(CityList.cityName);
		TabChange.setTitleLogoShow(View.VISIBLE);
		TabChange.setSearchShow(View.VISIBLE);
	}
	
	private void initPathView() {
		mPathView = (VKPathView) findViewById(R.id.vk_path_view);
		mPathView
		.setOnVKPathClickListener(new VKPathView.OnVKPathClickListener() {

			@Override
			public void vkPathViewGroupClicked(HashMap<String, String> item) {
			
				// Group id "6" opens PageActivity with index 2 and no name or id. Other groups
				// record site_id in mSelectMap and set isSettingGroup before opening index 1.
				// Categories open index 0 and searches open index 3. Integer.valueOf throws
				// NumberFormatException for a non-numeric id.
				if(item.get("id").equals("6"))
				{
					startActivity(new Intent(TodayActivity.this,PageActivity.class).putExtra("index",2));
					getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
				else
				{
					cataName = item.get("name");
					categoryId = Integer.valueOf(item.get("id"));
					mSelectMap.put("site_id",categoryId+"");
					
					isSettingGroup = true;
					startActivity(new Intent(TodayActivity.this,PageActivity.class).putExtra("name", cataName).putExtra("id", categoryId).putExtra("index",1));
					getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			}

			@Override
			public void vkPathViewCategoryClicked(HashMap<String, String> item) {
				
				cataName = item.get("name");
				categoryId = Integer.valueOf(item.get("id"));
				startActivity(new Intent(TodayActivity.this,PageActivity.class).putExtra("name", cataName).putExtra("id", categoryId).putExtra("index",0));
				getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});

		mPathView.animationToShow(0, true);		
	}
	
	public void refreshComment(int id)
	{
		pageIdComment = id;
		index = INDEX_COMMENT;
		// Page 1 calls setWaitingAdapter. Later pages select the position just after the comments
		// already loaded, so 10 loaded comments select position 10. Each call then requests 10
		// comments for TabChange.commentPid.
		if(id == 1)
		{
			setWaitingAdapter();
		}
		else
		{
			mListView.setSelection(commentList.size());
		}
		requestProductCommentList(TabChange.commentPid, "10", mCommentListListener);
	}
	
	public void processSearchButtonClick(boolean isMoreClick){
		searchKey = TabChange.mSearchWindow.getSearchKey();
		// A null or empty key returns without opening anything, while searchKey keeps that value.
		if(searchKey == null || searchKey.equals("")){
			return;
		}
		startActivity(new Intent(TodayActivity.this,PageActivity.class).putExtra("search", searchKey).putExtra("index",3));
		getParent().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	@Override
	public void initMainListData(HashMap<String, String> info,
			final HttpConnect.HttpListener listener) {
		
	}

	@Override
	public void resumeActivity(int index) {
		
		// While the picker is open, restores the city-picker title bar. Otherwise shows the home
		// navigation, clears the title and sets the pressed background on the first tab.
		if(isChangeCity){
			TabChange.hideAllNavigation();
			TabChange.setBackButtonShow(View.VISIBLE);
			TabChange.back_btn.setText("返回");
			TabChange.setTitleTextShow(View.VISIBLE);
			TabChange.textView_Title.setText("切换城市");
		}else{
			showTodayNavigation();
			
			TabChange.textView_Title.setText(null);	
			TabChange.tabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.menu_today_down);
		}
		
	}

	@Override
	public void onBack() {
		// Back first leaves the city picker and restores the home bar; makesureExit is reached
		// only from the main mode.
		if(isChangeCity)
		{
			showTodayNavigation();
			changeCityModel(false);
		}
		else
		{
			makesureExit();
		}
	}
	
	// 统计
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}



}
