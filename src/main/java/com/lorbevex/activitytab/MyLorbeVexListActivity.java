/*
 * Shows one of two lists depending on the "cate" extra: with 0 (also the default) it is the
 * locally kept browsing history from HistoryRecord, and with any other value it is the current
 * user's collected items fetched from the server. initView reads the extra, puts a title bar into
 * today_layout and wires the back button and item clicks. It then either binds an ItemListAdapter
 * straight over the history list, or resets paging and calls getCollectData, whose reply goes to
 * mProductListListener. Item clicks turn the list position back into a product ID from whichever
 * source is showing and pass it to clickItemList.
 */
package com.lorbevex.activitytab;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.ItemList.ItemListAdapter;
import com.lorbevex.R;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.UserInfo;
import com.lorbevex.map.InitLocation;
import com.lorbevex.myLorbevex.HistoryRecord;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MyLorbeVexListActivity extends VKMainListActivity {
	
	/**
	 * 0 selects the history list and any other value the collection list; it is read from the
	 * intent once, in initView.
	 */
	private int cate = 0;
	
	/**
	 * Empty here, so loading the main list sends no request from this screen; the collection
	 * request is built only in getCollectData.
	 */
	@Override
	public void initMainListData(HashMap<String, String> postParams, HttpConnect.HttpListener currentListener)
	{
		
	}
	public void getCollectData(String userName, HttpConnect.HttpListener httpListener) {

		// Clearing first drops keys left in the shared request model by earlier requests, so the
		// request carries only the fields put below.
		mListRequestModel.clear();
		mListRequestModel.put("m", "Android");
		mListRequestModel.put("a", "collectList");
		// The name is taken from UserInfo and URI-encoded before it is stored.
		mListRequestModel.put("username", Uri.encode(UserInfo.getMyInfo().getName()));
		// Post-increment sends the current page and then advances it: with pageId 1 this request
		// asks for "1" and leaves pageId at 2 for the next call.
		mListRequestModel.put("pageid", (pageId++) + "");

		String lon = InitLocation.nowLocation.getLongitude() + "";
		String lat = InitLocation.nowLocation.getLatitude() + "";

		mListRequestModel.put("u_lng", lon);
		mListRequestModel.put("u_lat", lat);
		mListRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		mListRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		mListRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
		mListRequestModel.put("device", C_SYSTEM_SETTING.MODEL);
		HttpConnect.doGet(mListRequestModel, true, httpListener);

	}
	
	
	@Override
	public void initView()
	{
		cate = this.getIntent().getIntExtra("cate", 0);
		
		Log.e("cate", cate+"");
		
		LinearLayout title_linearlayout = (LinearLayout) getLayoutInflater().inflate(R.layout.back_titile_commit, null);
		title_linearlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		LinearLayout tempLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.vk_bottom_toolbar, null);

		RelativeLayout today_layout = (RelativeLayout)this.findViewById(R.id.today_layout);
		
		
		today_layout.addView(title_linearlayout);
		
		
		Button btn_back = (Button) title_linearlayout.findViewById(R.id.back_btn);
		Button btn_right = (Button) title_linearlayout.findViewById(R.id.commit_btn);
		TextView tv_id = (TextView) title_linearlayout.findViewById(R.id.tv_id);
		btn_back.setText("返回");
		btn_right.setVisibility(View.INVISIBLE);
		
		float scale = getResources().getDisplayMetrics().density;
		// The top padding is the title bar height minus 3 dp, rounded: at density 2.0, 3 × 2.0 +
		// 0.5 = 6.5 truncates to 6 px.
		mListView.setPadding(0, getResources().getInteger(R.integer.title_bar_bg) - (int) (3.0f * scale + 0.5f),
				0, 0);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) {
				// the list has a header row, so shift the position back by one
				int itemId = position - 1;
				Log.e("click", itemId + "");
				
				// Only INDEX_ITEMLIST handles clicks. A click on the header row gives itemId -1, and the
				// get() that throws is caught below.
				switch (index) {
				case INDEX_MAINLIST:
					break;
				case INDEX_ITEMLIST:
					try {
						
						if (cate == 0) {
							// History entries are maps whose "ProductID" value is cast to String.
							String productId = (String) HistoryRecord.historyRecordList.get(itemId).get("ProductID");
							Log.e("click", productId);
							clickItemList(productId);
						}
						else clickItemList(productListArray.get(itemId).getProductID());
						
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				default:
					break;
				}
			}
		}

		);
		
		
		if (cate == 0) {
			// Binds the adapter directly to the shared history list, and the footer's more-view is
			// hidden because history has no further pages.
			itemListAdapter = new ItemListAdapter(this, HistoryRecord.historyRecordList, false);
			index = INDEX_ITEMLIST;
			checkEmptyList(itemListAdapter);
			showMoreView(false);
			tv_id.setText("历史记录");
		}
		else {
			
			tv_id.setText("收藏列表");
			
			// Paging restarts at 1, so the first getCollectData call sends page 1 and leaves
			// pageId at 2. The waiting adapter shows until mProductListListener delivers the
			// reply.
			pageId = 1;
			isMore = false;
			index = INDEX_ITEMLIST;
			setWaitingAdapter();
			
			getCollectData(UserInfo.getMyInfo().getName(), mProductListListener);
		}
		
		
		
	}
	
	
	@Override
	public void onBack(){
		goback();
	}
	
	
	public void goback() {
		this.finish();
		// The slide-right animation is set after finish so that it applies to this screen's exit.
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
	
	@Override
	protected void onDestroy()
	{
		
		// cleanMemory runs before super.onDestroy, while the activity's views are still in place.
		cleanMemory();
		super.onDestroy();
	}
}
