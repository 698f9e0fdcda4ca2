/*
 * Runs the tab screen that shows a two-row list, one row to switch city and one to open the about
 * page. Tapping a row hides the list and shows a city-list or about view in its place. Each of
 * these views is inflated once on first use and added to the layout_more container. The int index
 * and the flags isChangeCity and isAbout record which of the three screens is showing; the click
 * handler and onBack both branch on them. The shared header (title, back button) and the current
 * tab are driven through TabChange statics. changeCityComplete is called once a city is chosen: it
 * rebuilds this list, resets TodayActivity and switches back to the first tab.
 */
package com.lorbevex.activitytab;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorbevex.More.MoreAdapter;
import com.lorbevex.R;
import com.lorbevex.TabChange;
import com.lorbevex.UserBehaviorData;
import com.lorbevex.custom.VKAboutView;
import com.lorbevex.custom.VKCityListView;
import com.lorbevex.data.CityList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreActivity extends VKListActivity{
	public static final int INDEX_LOADING = 0;
	public static final int INDEX_MORE = 1;
	public static final int INDEX_CHANGECITY = 2;
	public static final int INDEX_ABOUT = 3;
	
	/**
	 * Set in onCreate to the running activity so other screens can reach it statically;
	 * getInstance returns it, or a new object if onCreate has not yet run.
	 */
	public static MoreActivity moreActivity;
	public static MoreAdapter moreListAdapter;

	public static MoreActivity getInstance(){
		if(moreActivity == null){
			moreActivity = new MoreActivity();
		}
		return moreActivity;
	}
	
	/**
	 * Set to true by getMoreListData whenever CityList reports it is online; nothing in this class
	 * sets it back to false.
	 */
	public static boolean isLoadMoreList = false;
	public static int cityCount = 800;

	private String cityName;
	private String[] aboutUsTitle = new String[] { "关于我们" };

	/* 换城市列表 */
	private VKCityListView mChangeCityList = null;
	/**
	 * Both flags mirror whether their subview is showing, and onBack checks them before it looks
	 * at index.
	 */
	private boolean isChangeCity = false;
	/* 关于列表 */
	private VKAboutView mAboutList = null;
	private boolean isAbout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.viewmore);
		
		// mListView and index are inherited from VKListActivity.
		this.mListView = (ListView)findViewById(R.id.more_list);
		moreActivity = this;
		
		moreListAdapter = new MoreAdapter(this, getMoreListData());
		this.mListView.setAdapter(moreListAdapter);
		
		TabChange.textView_Title.setText("更多");
		
		// While a subview is showing, index holds another value, so the click handler below
		// ignores taps on the hidden list.
		this.index = INDEX_MORE;
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				switch (index) {
	            	case INDEX_MORE:
	    				// Row 0 is the city row and row 1 the about row, in the order
	    				// getMoreListData adds them.
	    				if (position == 0) {
	    					changeCityModel(true);
	    				}else if(position == 1){
	    					changeAboutModel(true);
	    				}
	            		break;
	            	default:
	            		break;
				}
			}
		});
	}
	
	/* 切换城市列表状态 */
	public void changeCityModel(boolean model) {
		// Passing true hides the main list and shows the city view, and false does the reverse.
		// Hiding does not restore the header; onBack does that afterwards through resumeActivity.
		mListView.setVisibility(model?View.GONE:View.VISIBLE);
		// The view is inflated once, attached hidden, and reused on later calls.
		if (mChangeCityList == null) {
			mChangeCityList = (VKCityListView) getLayoutInflater().inflate(R.layout.vk_citylist_view, null);
			mChangeCityList.setVisibility(View.GONE);
			LinearLayout ll = (LinearLayout) findViewById(R.id.layout_more);
			ll.addView(mChangeCityList);
		}
		
		mChangeCityList.setVisibility(model?View.VISIBLE:View.GONE);
		if (model) {
			// The city list is refreshed only when it is shown, so it reflects the current data
			// each time it opens.
			mChangeCityList.refreshCitys();
			TabChange.setBackButtonShow(View.VISIBLE);
			TabChange.back_btn.setText("返回");
			TabChange.setTitleTextShow(View.VISIBLE);
			TabChange.textView_Title.setText("切换城市");
		}
		isChangeCity = model;
		index = model?INDEX_CHANGECITY:INDEX_MORE;
	}
	
	/** 切换关于列表状态*/
	public void changeAboutModel(boolean model){
		// Works like changeCityModel, but for the about view, which is set up with
		// initAction(null) each time it is shown.
		mListView.setVisibility(model?View.GONE:View.VISIBLE);
		if(mAboutList == null){
			mAboutList = (VKAboutView)getLayoutInflater().inflate(R.layout.vk_about_view, null);
			mAboutList.setVisibility(View.GONE);
			LinearLayout ll = (LinearLayout)findViewById(R.id.layout_more);
			ll.addView(mAboutList);
		}
		mAboutList.setVisibility(model?View.VISIBLE:View.GONE);
		if(model){
			mAboutList.initAction(null);
			TabChange.setBackButtonShow(View.VISIBLE);
			TabChange.back_btn.setText("返回");
			TabChange.setTitleTextShow(View.VISIBLE);
			TabChange.textView_Title.setText("关于");
		}
		isAbout = model;
		index = model?INDEX_ABOUT:INDEX_MORE;
	}

	/* 更多列表 */
	public ArrayList<HashMap<String, Object>> getMoreListData() {
		ArrayList<HashMap<String, Object>> moreAdapterData = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> cityItem = new HashMap<String, Object>();
		// The row text ends with the current CityList.cityName, so it is fixed when the list is
		// built; changeCityComplete rebuilds the adapter to update it.
		cityItem.put("item", "切换城市-"
				+ CityList.cityName);
		moreAdapterData.add(cityItem);
		
		HashMap<String, Object> aboutItem = new HashMap<String, Object>();
		aboutItem.put("item", "关于");
		moreAdapterData.add(aboutItem);
		
		if (CityList.getInstance().getIsOnLine()) {
			isLoadMoreList = true;
		}
		return moreAdapterData;
	}
	
	/* 切换城市完成时回掉 */
	public void changeCityComplete() {
		cityName = CityList.cityName;
		CityList.isChangedCity = true;
		// isChangedCity stays true only when the chosen city differs from the located city.
		if (CityList.cityName.equals(CityList.locCity)) {
			CityList.isChangedCity = false;
		}
		// A failed usage report is caught so that the UI updates below still run.
		try {
			UserBehaviorData.submitCountChangeCity(cityName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TabChange.textView_Title.setText("切换城市" + "-" + cityName);
		// TodayActivity is reset only if it has been created: search is turned off, its main list
		// adapter is restored and it is reloaded for the new city.
		if (TodayActivity.mSelf != null) {
			TodayActivity.getInstance().isSearch = false;
			TodayActivity.getInstance().showTodayNavigation();
			TodayActivity.getInstance().changeCityModel(false);
			TodayActivity.getInstance().mListView.setAdapter(TodayActivity.mainListAdapter);
			TodayActivity.getInstance().changeCity();
			TodayActivity.getInstance().changeMainModel(true);
		}
		// moreListAdapter is non-null only once onCreate has run; the list is then rebuilt with
		// the new city name and the city view is hidden.
		if (moreListAdapter != null) {
			moreListAdapter = new MoreAdapter(this, getMoreListData());
			mListView.setVisibility(View.VISIBLE);
			mListView.setAdapter(moreListAdapter);
			index = INDEX_MORE;
			if (mChangeCityList != null) {
				mChangeCityList.setVisibility(View.GONE);
			}
		}
		TodayActivity.getInstance().index = TodayActivity.INDEX_MAINLIST;
		TabChange.tabHost.setCurrentTab(0);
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

	/* 首列表分类的返回 */
	public void onBack() {
		// Closing a subview through changeXModel(false) sets index back to INDEX_MORE, so the
		// resumeActivity call below restores the plain header. When no subview is open,
		// makesureExit is called instead.
		TabChange.setBackButtonShow(View.INVISIBLE);
		if(isChangeCity){
			changeCityModel(false);
		}else if(isAbout){
			changeAboutModel(false);
		}else{
			switch (index) {
				case INDEX_MORE:
					makesureExit();
					break;
			}
		}
		resumeActivity(index);
	}

	/* 次列表分类的回复状态的调用 */
	public void resumeActivity(int lastIndex) {
		String titleStr = "";
		switch (lastIndex) {
			case INDEX_MORE:
				titleStr = "更多";
				TabChange.setBackButtonShow(View.INVISIBLE);
				TabChange.setRightButtonShow(View.INVISIBLE);
				break;
			case INDEX_CHANGECITY:
				titleStr = "切换城市";
				TabChange.setBackButtonShow(View.VISIBLE);
				TabChange.back_btn.setText("返回");
				break;
			case INDEX_ABOUT:
				titleStr = "关于";
				TabChange.setBackButtonShow(View.VISIBLE);
				TabChange.back_btn.setText("返回");
				break;
		}
		TabChange.textView_Title.setText(titleStr);
	}

	@Override
	public void onMoreClick(int layer) {
	}
}
