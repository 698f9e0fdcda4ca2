/*
 * Loads a paged list of shops for the "pid" given in the intent, on top of the list handling in
 * VKMainListActivity. initView builds the title bar, shows the loading adapter and sends the first
 * request through the shared mShopListRequestModel. mShopListListener passes each reply to
 * shopListRequestComplete, which rebuilds the adapter for the first page or appends rows when
 * isMore is set. onMoreClick raises pageid in the same model and sends the next request, and an
 * empty page removes the footer, which ends paging.
 */
package com.lorbevex.activitytab;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.ItemList.ItemShopListAdapter;
import com.lorbevex.ItemList.VKBaseAdapter;
import com.lorbevex.R;
import com.lorbevex.custom.VKMoreView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopListActivity extends VKMainListActivity {

	/**
	 * Replaced by the intent extra in initView before the first request is built.
	 */
	String pid = "24962411";

	/**
	 * Both arguments are ignored; the shared request model and listener are used. isMore false
	 * makes the reply replace the list.
	 */
	@Override
	public void initMainListData(HashMap<String, String> model,
			HttpConnect.HttpListener listener) {
		isMore = false;
		String longtitude = "" + InitLocation.nowLocation.getLongitude();
		String latitude = "" + InitLocation.nowLocation.getLatitude();
		mShopListRequestModel.put("m", "Android");
		mShopListRequestModel.put("a", "shoplist");
		mShopListRequestModel.put("pid", pid);
		mShopListRequestModel.put("lng", longtitude);
		mShopListRequestModel.put("lat", latitude);
		mShopListRequestModel.put("pageid", pageId + "");
		String longtitude_U = "" + InitLocation.nowLocation.getLongitude();
		String latitude_U = "" + InitLocation.nowLocation.getLatitude();
		mShopListRequestModel.put("u_lng", longtitude_U);
		mShopListRequestModel.put("u_lat", latitude_U);
		mShopListRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		mShopListRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		mShopListRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
		mShopListRequestModel.put("device", C_SYSTEM_SETTING.MODEL);
		HttpConnect.doGet(mShopListRequestModel, true, mShopListListener);
	}

	@Override
	public void initView() {
		// Read before initMainListData, whose request carries pid; with no extra it becomes null.
		pid = getIntent().getStringExtra("pid");
		LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
				R.layout.back_titile_commit, null);
		index = INDEX_SHOPLIST;
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		RelativeLayout todayLayout = (RelativeLayout) findViewById(R.id.today_layout);
		todayLayout.addView(ll);

		Button backBtn = (Button) ll.findViewById(R.id.back_btn);
		Button rightBtn = (Button) ll.findViewById(R.id.commit_btn);
		TextView tv = (TextView) ll.findViewById(R.id.tv_id);
		tv.setText("商家列表");
		backBtn.setText("返回");
		rightBtn.setVisibility(View.INVISIBLE);

		// Top padding is the title bar integer minus 3 dp in pixels: at density 2, 3*2+0.5 = 6.5,
		// cast to 6.
		final float scale = this.getResources().getDisplayMetrics().density;
		mListView.setPadding(0, getResources().getInteger(R.integer.title_bar_bg)
				- (int) (3 * scale + 0.5f), 0, 0);

		backBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		setWaitingAdapter();
		initMainListData(null, null);
	}

	protected VKBaseAdapter getItemShopListAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		return new ItemShopListAdapter(context, list);
	}
	
	/**
	 * Hands the parser the current pageId and the shared shopListArray along with the reply.
	 */
	protected ArrayList<HashMap<String, Object>> getItemShopListData(String jsonData, boolean shouldAdd) {
		return VKItemUtils.parselJsonToItemsShop(jsonData, pageId, shopListArray, shouldAdd);
	}

	protected void shopListRequestComplete(String request, String resp) {

		// A first-page reply clears the old data so rows from an earlier list are not kept.
		if (!isMore) {
			shopListArray.clear();
		}
		itemListShow = getItemShopListData(resp, true);

		if (!isMore) {
			// resp is compared with "NO" to choose checkErrorList over checkEmptyList for the new
			// adapter.
			if (resp != "NO") {
				itemListAdapter = getItemShopListAdapter(mSelf, itemListShow);
				checkEmptyList(itemListAdapter);
			} else {
				itemListAdapter = getItemShopListAdapter(mSelf, itemListShow);
				checkErrorList(itemListAdapter);
			}
		} else {
			if (itemListShow != null) {
				for (int i = 0; i < itemListShow.size(); i++) {
					HashMap<String, Object> item = itemListShow.get(i);
					itemListAdapter.addItem(item);
				}
			}
			itemListAdapter.notifyDataSetChanged();
		}
		// An empty page removes the footer, so no further page can be requested.
		if (itemListShow.isEmpty()) {
			showMoreView(false);
		}
		// Returns the footer to idle so the next click is accepted.
		VKMoreView mMoreView = (VKMoreView) mListView.findViewWithTag(1000);
		if (mMoreView != null)
			mMoreView.stop(null);
	}
	
	protected HttpConnect.HttpListener mShopListListener = new HttpConnect.HttpListener() {

		public void requestCompleteOnMainThread(String url, String jsonData) {
			shopListRequestComplete(url, jsonData);
		}

		public void requestResponse(String url, String jsonData) {
		}

		public void requestCompleteOnMainThread(String url, String jsonData,
				int stateCode) {
		}

		public void requestResponse(String url, String jsonData, int stateCode) {					
		}
	};
	
	@Override
	public void onMoreClick(int layer) {
		VKMoreView moreview = (VKMoreView) mListView.findViewWithTag(1000);
		if (moreview.isStart()) {
			return;
		} else {
			moreview.start(null);
		}
		HashMap<String, String> mRequestModel = mShopListRequestModel;
		HttpConnect.HttpListener requestListener = mShopListListener;
		isMore = true;
		if (mRequestModel == null || requestListener == null)
			return;

		String currentPage = mRequestModel.get("pageid");
		if (currentPage == null)
			currentPage = "" + 0;

		int nextPage = Integer.valueOf(currentPage).intValue() + 1;
		mRequestModel.put("pageid", "" + nextPage);// 更新页面信息
		HttpConnect.doGet(mRequestModel, true, requestListener);

	}
	
	@Override
	public void onBack() {
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);

	}

	/**
	 * Pause and resume are reported to the analytics agent.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
