/*
 * Provides a slide-down search panel holding a text field, search, voice and cancel buttons, and a
 * list of hot keywords. Showing it with animation calls refreshSearchKey, which first fills
 * dataSource from the cached "hotkeys" response or a built-in word list, then asks the server for
 * keywords. The server response is cached and, on the main thread, replaces the list. dataSource
 * is shared by loadNormal, parsalHotkeys and that callback, and each setHotAdapter builds a new
 * adapter over it. Animated show and hide give TabChange.setSearchShow the opposite visibility.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.TabChange;
import com.lorbevex.VKLog;
import com.lorbevex.cache.VKShareCache;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.map.InitLocation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKSearchWindow extends LinearLayout {
	
	ListView mListView;
	/**
	 * Each row maps "key" to one keyword, the only column the adapter binds.
	 */
	ArrayList<HashMap<String, String>> dataSource = new ArrayList<HashMap<String,String>>();
	public EditText mSearchEdit;
	SimpleAdapter mAdapter;
	
	
	/**
	 * With only the XML constructor, children are found in onFinishInflate, so every setter below
	 * needs inflation to be done.
	 */
	public VKSearchWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// In the layout editor isInEditMode is true and this setup is skipped, leaving the fields
		// null.
		if (!isInEditMode()) {
			mListView = (ListView) findViewById(R.id.vk_hot_search);
			mListView.setDivider(getResources().getDrawable(R.color.vk_gray));
			mListView.setDividerHeight(1);
			mListView.setScrollingCacheEnabled(false);
			ImageButton imageButton = (ImageButton) findViewById(R.id.vk_cancel_search);
			imageButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel slides the panel away and drops the adapter; the list is built again
					// on the next animated show.
					VKSearchWindow.this.animationToShow(false, true);
					mListView.setAdapter(null);
					
				}
			});
			
			mSearchEdit = (EditText) findViewById(R.id.mainlist_search_edittext);
		}
	}
	
	private void loadNormal() {
		String cache = VKShareCache.getInstance().getCacheByKey("hotkeys");
		VKLog.all("TAG","hotkeys "+cache);
		// The built-in keywords are used only when "hotkeys" is absent or equals "NO"; otherwise
		// the kept server keywords are shown until the new ones come.
		if (cache != null && !cache.equals("NO")) {
			dataSource.clear();
			parsalHotkeys(cache);
			setHotAdapter();
			return;
		}
		String [] hotKeys = new String[]{"美食","优惠","电影票","酒店","冰淇淋","游戏","wifi","蛋糕","泡芙"};
		dataSource.clear();
		for (int i = 0; i < hotKeys.length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("key", hotKeys[i]);
			dataSource.add(item);
		}
		setHotAdapter();
	}
	
	private void setHotAdapter() {
		// Binds each row's "key" value to android.R.id.text1 inside vk_searchlist_item.
		mAdapter = new SimpleAdapter(getContext(), dataSource, R.layout.vk_searchlist_item, new String[] { "key" }, new int[]{android.R.id.text1});
		
		if (mAdapter != null) {
			synchronized (mAdapter) {
				mListView.setAdapter(mAdapter);
			}
		}
	}
	
	/**
	 * Expects an object whose "data" is an array of strings, e.g. {"data":["a","b"]} adds two
	 * rows. It appends without clearing, so callers clear dataSource first; on a JSONException the
	 * rows added before the failure stay.
	 */
	private void parsalHotkeys(String cache) {
		try {
			JSONObject json = new JSONObject(cache);
			JSONArray array = (JSONArray) json.get("data");
			for (int i = 0; i < array.length(); i++) {
				String key = array.getString(i);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("key", key);
				dataSource.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 获取服务器的搜索关键词
	 */
	public void refreshSearchKey() {
		// Shows cached or built-in keywords at once, before the request returns.
		loadNormal();
		HashMap<String, String> dic = new HashMap<String, String>();
		dic.put("m", "Android");
		dic.put("a", "hotkeywords");

		// InitLocation.nowLocation is dereferenced here, so a location must be set before the
		// panel is shown.
		String longtitude_U = String.valueOf(InitLocation.nowLocation.getLongitude());
		String latitude_U = String.valueOf(InitLocation.nowLocation.getLatitude());
		dic.put("u_lng", longtitude_U);
		dic.put("u_lat", latitude_U);

		dic.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		dic.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		dic.put("only_id", C_SYSTEM_SETTING.IMEI);
		dic.put("device", C_SYSTEM_SETTING.MODEL);

		HttpConnect.doGet(dic, false, new HttpConnect.HttpListener() {
			@Override
			public void requestResponse(String requestId, String response, int index) {
			}

			@Override
			public void requestCompleteOnMainThread(String requestId, String response, int index) {
			}

			// Caches the raw response under "hotkeys", which loadNormal checks. The three-argument
			// callbacks do nothing.
			@Override
			public void requestResponse(String requestId, String response) {
				VKShareCache.getInstance().setCacheByKey("hotkeys", response, true);
			}

			@Override
			public void requestCompleteOnMainThread(String requestId, String response) {
				// Replaces the list with the server keywords on the main thread, as the shown
				// adapter holds dataSource; when the server could not be reached ("NO") the
				// keywords shown stay. Then builds a new adapter over dataSource.
				if (response != null && !response.equals("NO")) {
					dataSource.clear();
					parsalHotkeys(response);
				}
				setHotAdapter();
			}
		});
	}
	
	/**
	 * 设置搜索列表的点击事件
	 * 
	 * @param listener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	/**
	 * 设置搜索事件
	 * 
	 * @param listener
	 */
	public void setOnSearchClickListener(OnClickListener listener) {
		ImageButton search = (ImageButton) findViewById(R.id.mainlist_searchButton);
		search.setOnClickListener(listener);
	}

	/**
	 * 设置语音搜索的事件
	 * 
	 * @param listener
	 */
	public void setOnVoiceClickListener(OnClickListener listener) {
		ImageButton search = (ImageButton) findViewById(R.id.mainlist_voicesearchButton);
		search.setOnClickListener(listener);
	}

	/**
	 * 设置输入框焦点的变化事件
	 * 
	 * @param listener
	 */
	public void setOnFocusChange(OnFocusChangeListener listener) {
		mSearchEdit.setOnFocusChangeListener(listener);
	}

	/**
	 * 设置Top的位置
	 * 
	 * @param p
	 */
	public void setSearchOffset(final Point p,boolean animated) {
		if (animated) {
			// TranslateAnimation offsets are relative to the view's own position; the end listener
			// then lays the view out at p with its width and height kept. setAnimation only
			// attaches the animation, which runs when the view is next drawn.
			TranslateAnimation trans = new TranslateAnimation(getLeft(), p.x, getTop(), p.y);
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
					layout(p.x, p.y, p.x + getWidth(), p.y+ getHeight());				}
			});
			setAnimation(trans);
		}else{
			layout(p.x, p.y, p.x + getWidth(), p.y+ getHeight());
		}
	}

	/**
	 * 根据是否显示相应的视图移动
	 * 
	 * @param isShow true显示  false消失
	 * @param animated true 动画  false 无动画
	 */
	public void animationToShow(boolean isShow, boolean animated) {
		if (animated) {
			TranslateAnimation trans = null;
			// 动画变化
			if (!isShow) {
				// Slides up by the full height; on end the view is made GONE and its animation
				// cleared, since fill-after would otherwise keep the off-screen transform, and the
				// tab's search entry is shown again.
				trans = new TranslateAnimation(0, 0, 0, -getHeight());
				trans.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						setVisibility(View.GONE);
						clearAnimation();
						TabChange.setSearchShow(View.VISIBLE);
					}
				});
			} else {
				// Becomes visible before the slide so the animation can draw, and reloads keywords
				// on each animated show.
				setVisibility(View.VISIBLE);
				refreshSearchKey();
				trans = new TranslateAnimation(0, 0, -getHeight(), 0);
				TabChange.setSearchShow(View.GONE);
			}

			trans.setDuration(300);
			trans.setFillAfter(true);
			setAnimation(trans);
			// Raises the panel above its siblings so it draws over them while sliding.
			bringToFront();
		} else {
			// Without animation TabChange is not told, and keywords are not reloaded.
			if (!isShow) {
				setVisibility(View.GONE);
				clearAnimation();
			} else {
				setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 不带动画 隐藏搜索框
	 */
	public void hideSearchWindow() {
		// Clearing the animation drops any fill-after transform left from an earlier slide.
		setVisibility(View.GONE);
		clearAnimation();
	}

	/**
	 * 获取搜索的文本
	 * 
	 * @return
	 */
	public String getSearchKey() {
		// Trimmed, so input of only spaces gives an empty key.
		return mSearchEdit.getText().toString().trim();
	}

	/**
	 * 设置搜索的文本
	 * 
	 * @param key
	 */
	public void setSearchKey(String key) {
		mSearchEdit.setText(key);
		// Puts the caret after the new text; key must not be null, as its length is read.
		mSearchEdit.setSelection(key.length());
	}
}
