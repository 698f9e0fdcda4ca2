/*
 * Shows the products of one shop as a list under a custom title bar. initView reads the shop id
 * from the launching intent, adds the title bar to the today_layout container, offsets the list
 * below it and wires the back button, then calls showAllProductInShop. That method resets paging
 * and clears the inherited product list before getAllProductInShop fills the shared request map
 * and issues the GET whose response goes to mProductListListener. Back navigation, from the button
 * or from onBack, finishes with a slide-right transition.
 */
package com.lorbevex.activitytab;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ShopSellingProductActivity extends VKMainListActivity {
	
	@Override
	public void initMainListData(HashMap<String, String> info,
			HttpConnect.HttpListener listener) {
		
	}
	
	@Override
	public void initView() {
		// Null when the launcher omits the "shopid" extra; getAllProductInShop then sends the
		// literal text "null", because shopid + "" turns a null reference into that string.
		String shopid=getIntent().getStringExtra("shopid");
		
		LinearLayout title = (LinearLayout) getLayoutInflater().inflate(R.layout.back_titile_commit, null);
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout toolbar = (LinearLayout) getLayoutInflater().inflate(R.layout.vk_bottom_toolbar, null);
		RelativeLayout  layout = (RelativeLayout) findViewById(R.id.today_layout);
		layout.addView(title);
		
		Button back_btn = (Button) title.findViewById(R.id.back_btn);
		Button commit_btn = (Button) title.findViewById(R.id.commit_btn);
		TextView textView_Title = (TextView) title.findViewById(R.id.tv_id);
		
		textView_Title.setText("产品列表");
		back_btn.setText("返回");
		commit_btn.setVisibility(View.INVISIBLE);
		
		int backHeight = getResources().getInteger(R.integer.title_bar_bg);
	    // With density 2.0 the 3dp offset becomes (int)(6.5) = 6 px, so a backHeight of 90 gives a
	    // top padding of 84; the +0.5f rounds to the nearest pixel.
	    float density = getResources().getDisplayMetrics().density;
	    // shift the list up by 3dp so it sits flush under the title bar
	    mListView.setPadding(0, backHeight - (int) (3*density + 0.5f), 0, 0);
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});		
		
		showAllProductInShop(shopid,false);
	}

	
	public void showAllProductInShop(String shopid,boolean isMoreClick){
		// Every call restarts from page 1 with an emptied product list, so it reloads the list
		// rather than appending to it.
		pageId = 1;
		isMore = false;
		productListArray.clear();
		getAllProductInShop(shopid,mProductListListener);
		index = INDEX_ITEMLIST;
		setWaitingAdapter();
	}
	
	
	// 获得某个商家产品
	private void getAllProductInShop(String shopid,
			HttpConnect.HttpListener listener) {

		mListRequestModel.put("m", "Android");
		mListRequestModel.put("a", "shopproductlist");

		mListRequestModel.put("shopids", shopid + "");
		mListRequestModel.put("pageid", pageId + "");

		// Reads the location held statically by InitLocation; nowLocation must already be set, or
		// this throws NullPointerException.
		String longtitude_U = InitLocation.nowLocation.getLongitude() + "";
		String latitude_U = InitLocation.nowLocation.getLatitude() + "";
		mListRequestModel.put("u_lng", longtitude_U);
		mListRequestModel.put("u_lat", latitude_U);
		mListRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		mListRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		mListRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
		mListRequestModel.put("device", C_SYSTEM_SETTING.MODEL);
		HttpConnect.doGet(mListRequestModel, true, listener);

	}
	
	
	@Override
	public void onBack() {

		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	// 统计
	@Override
	protected void onPause() {
		super.onPause();
		// Each pause and resume is reported to the analytics agent after the superclass call.
		MobclickAgent.onPause(this);
	}

	// 统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


}
