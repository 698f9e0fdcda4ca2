/*
 * Hosts the five tab screens under a shared title bar and a search window laid over the whole
 * content. Tab screens change the bar through the static setters. The bar's buttons act on the
 * current tab's activity, chosen by nowTab. Each tab change hides every bar control, lets the new
 * tab's resumeActivity show its own, and swaps the bottom icons. The statics are set in onCreate,
 * so they can only be used after this activity has been created.
 */
package com.lorbevex;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorbevex.activitytab.CrosseActivity;
import com.lorbevex.activitytab.MoreActivity;
import com.lorbevex.activitytab.MyLorbeVexActivity;
import com.lorbevex.activitytab.NearbyActivity;
import com.lorbevex.activitytab.TodayActivity;
import com.lorbevex.activitytab.VKListActivity;
import com.lorbevex.custom.VKSearchWindow;

import java.util.HashMap;

/**
 * The main screen: the shared title bar above five tabs (today, nearby, crosse, my, more). The
 * tab screens reach the title bar through the statics here.
 */
public class TabChange extends TabActivity {

	/**
	 * Set in onCreate and read by the tab screens. The static setters below dereference the views,
	 * so they need onCreate to have run.
	 */
	public static TabChange tabChange;
	public static TabHost tabHost;
	/**
	 * Index into TAB_TAGS, from 0 (today) to 4 (more), updated on every tab change.
	 */
	public static int nowTab = 0;

	public static TextView textView_Title;
	public static Button btn_right;
	public static Button back_btn;
	public static Button change_city_btn;
	private static View logo;
	private static View search_btn;

	public static VKSearchWindow mSearchWindow;
	// 附近页从地图进入
	public static boolean isMapMode = false;
	public static String commentPid;

	/**
	 * These four arrays are parallel by index, so a new tab needs an entry at the same position in
	 * each.
	 */
	private static final String[] TAB_TAGS = { "today", "nearby", "crosse", "my", "more" };
	private static final Class<?>[] TAB_CLASSES = { TodayActivity.class, NearbyActivity.class,
			CrosseActivity.class, MyLorbeVexActivity.class, MoreActivity.class };
	private static final int[] TAB_ICONS = { R.drawable.menu_today, R.drawable.menu_nearby,
			R.drawable.menu_cross, R.drawable.menu_my, R.drawable.menu_more };
	private static final int[] TAB_ICONS_DOWN = { R.drawable.menu_today_down, R.drawable.menu_nearby_down,
			R.drawable.menu_cross_down, R.drawable.menu_my_down, R.drawable.menu_more_down };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tabChange = this;

		setContentView(R.layout.tabhosts);

		// The title bar must be ready before the first tab starts.
		initTitle();
		initSearchWindow();

		// The listener is registered before the first addTab selects tab 0, so changeTab also runs
		// for the first tab.
		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				changeTab(tabId);
			}
		});
		// The order of addTab calls fixes each tab's index, which nowTab and the icon arrays
		// depend on.
		for (int i = 0; i < TAB_TAGS.length; i++) {
			ImageView indicator = new ImageView(this);
			indicator.setBackgroundResource(TAB_ICONS[i]);
			tabHost.addTab(tabHost.newTabSpec(TAB_TAGS[i]).setIndicator(indicator)
					.setContent(new Intent(this, TAB_CLASSES[i])));
		}

		// The first tab is created by now; load its banner for the current city.
		TodayActivity.getInstance().changeCity();
	}

	private void initTitle() {
		back_btn = (Button) findViewById(R.id.title_btn_back);
		textView_Title = (TextView) findViewById(R.id.title_text);
		change_city_btn = (Button) findViewById(R.id.vk_changecity_btn);
		logo = findViewById(R.id.title_imgbtn);
		btn_right = (Button) findViewById(R.id.title_btn_map);
		search_btn = findViewById(R.id.title_btn_group);

		// Every tab activity is cast to VKListActivity, except on the crosse tab when the button
		// shows the filter label.
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity child = getTabActivity();
				// On the crosse list the back button is the filter switch.
				if (nowTab == 2 && "筛选".equals(back_btn.getText().toString())) {
					((CrosseActivity) child).showhidefilter();
				} else {
					((VKListActivity) child).onBack();
				}
			}
		});

		// Tabs 0 and 4 have no action here. On tab 1, isMapMode is set before the map opens.
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity child = getTabActivity();
				switch (nowTab) {
				case 1:
					isMapMode = true;
					((NearbyActivity) child).jumpToMap();
					break;
				case 2:
					((CrosseActivity) child).CreateEvent();
					break;
				case 3:
					((MyLorbeVexActivity) child).editInfo();
					break;
				}
			}
		});

		// City changes always go through TodayActivity, whatever tab is shown.
		change_city_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TodayActivity.getInstance().changeCityModel(true);
			}
		});

		// The nearby tab runs its own search. Every other tab opens the shared window and its
		// guide.
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nowTab == 1) {
					NearbyActivity.getInstance().searchFromNeayBy();
					return;
				}
				mSearchWindow.animationToShow(true, true);
				TodayActivity.getInstance().addSearchGuide();
			}
		});
	}

	/**
	 * Added on top of the tab layout at full size and kept GONE until shown. Search, voice and
	 * keyword taps all go to TodayActivity.
	 */
	private void initSearchWindow() {
		mSearchWindow = (VKSearchWindow) getLayoutInflater().inflate(R.layout.vk_search_window, null);
		mSearchWindow.setVisibility(View.GONE);
		addContentView(mSearchWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		mSearchWindow.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TodayActivity.getInstance().processSearchButtonClick(false);
			}
		});
		mSearchWindow.setOnVoiceClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TodayActivity.getInstance().showSpeakView();
			}
		});
		// 热门关键词
		mSearchWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keyword rows are maps whose "key" entry becomes the search text before the
				// search runs.
				HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
				mSearchWindow.setSearchKey(item.get("key"));
				TodayActivity.getInstance().processSearchButtonClick(false);
			}
		});
	}

	/**
	 * Looks up the shown tab's activity by its tag in the local activity manager.
	 */
	private Activity getTabActivity() {
		return getLocalActivityManager().getActivity(tabHost.getCurrentTabTag());
	}

	/**
	 * Rebuilds the title bar for the tab now shown: the tab screen sets its own buttons in
	 * resumeActivity.
	 */
	private void changeTab(String tabId) {
		// The order matters: clear everything, show the title except on tab 0, let the tab set its
		// buttons, then force search on for tab 1 after the tab has had its say.
		nowTab = tabHost.getCurrentTab();
		mSearchWindow.hideSearchWindow();
		hideAllNavigation();
		if (nowTab != 0) {
			setTitleTextShow(View.VISIBLE);
		}
		VKListActivity child = (VKListActivity) getLocalActivityManager().getActivity(tabId);
		child.resumeActivity(child.index);
		if (nowTab == 1) {
			setSearchShow(View.VISIBLE);
		}

		// For example, moving to tab 2 gives index 2 menu_cross_down and resets the other four to
		// their normal icons.
		TabWidget widget = tabHost.getTabWidget();
		for (int i = 0; i < widget.getTabCount(); i++) {
			widget.getChildTabViewAt(i).setBackgroundResource(i == nowTab ? TAB_ICONS_DOWN[i] : TAB_ICONS[i]);
		}
	}

	public static void setBackButtonShow(int visibility) {
		back_btn.setVisibility(visibility);
	}

	public static void setRightButtonShow(int visibility) {
		btn_right.setVisibility(visibility);
	}

	public static void setTitleTextShow(int visibility) {
		textView_Title.setVisibility(visibility);
	}

	public static void setTitleLogoShow(int visibility) {
		logo.setVisibility(visibility);
	}

	public static void setSearchShow(int visibility) {
		search_btn.setVisibility(visibility);
	}

	public static void setChangeCityButtonShow(int visibility) {
		change_city_btn.setVisibility(visibility);
	}

	/**
	 * Resets all six title-bar controls so the next tab starts from an empty bar.
	 */
	public static void hideAllNavigation() {
		setBackButtonShow(View.GONE);
		setRightButtonShow(View.GONE);
		setTitleTextShow(View.GONE);
		setChangeCityButtonShow(View.GONE);
		setTitleLogoShow(View.GONE);
		setSearchShow(View.GONE);
	}

	/**
	 * Shows or hides the bottom tab bar, sliding it when animated.
	 */
	public static void animationToShowHost(boolean show, boolean animated) {
		// Showing slides the bar up from one bar height below. An animated hide sets GONE only
		// when the slide ends, so the bar stays visible while it moves. For example, a 100-px bar
		// moves 0 to 100 over 300 ms.
		final View bar = tabHost.getTabWidget();
		if (show) {
			bar.setVisibility(View.VISIBLE);
			if (animated) {
				TranslateAnimation trans = new TranslateAnimation(0, 0, bar.getHeight(), 0);
				trans.setDuration(300);
				bar.startAnimation(trans);
			}
		} else if (animated) {
			TranslateAnimation trans = new TranslateAnimation(0, 0, 0, bar.getHeight());
			trans.setDuration(300);
			trans.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bar.setVisibility(View.GONE);
				}
			});
			bar.startAnimation(trans);
		} else {
			bar.setVisibility(View.GONE);
		}
	}
}
