/*
 * Shows a list screen whose mode comes from the "index" extra and decides what is requested: 0 a
 * category listing, 1 the goods of one site id, 2 a group list, 3 a keyword search, 4 a search
 * with its own input box. initView builds the title bar for the mode and then calls
 * initMainListData. That method fills the inherited mListRequestModel and sends the first page
 * through HttpConnect.doGet to mProductListListener. Filter choices arrive in chooseSelectMap,
 * which restarts paging and calls getChooseData to merge them into the same request map. Tapping a
 * group opens another PageActivity in mode 1, and a result code 3 from a child screen is passed
 * back to this screen's caller.
 */
package com.lorbevex.activitytab;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.custom.VKGroupListView;
import com.lorbevex.data.CityCataList;
import com.lorbevex.data.CityList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 列表页
 */
public class PageActivity extends VKMainListActivity {

	/**
	 * Screen mode, 0 to 4. It stays 0 until initView reads it, and every request branch and
	 * onDestroy switch on it.
	 */
	private int cateIndex = 0;
	/**
	 * Raw search text, URL-encoded afresh before each request. Mode 3 sets it from the "search"
	 * extra and mode 4 from its input box.
	 */
	private String searchKey = "";
	private EditText searchText;
	/**
	 * Created only in mode 2, on the first initMainListData call, and emptied by
	 * cleanMemoryZhandian.
	 */
	private VKGroupListView mGroupList;
	/**
	 * True until the first response in mode 0 labels the first select tab, so later pages don't
	 * relabel it.
	 */
	private Boolean isInit = true;
	/**
	 * Title bar inflated in initView and kept so mode 2 can raise it above the group list.
	 */
	private LinearLayout ll;
	protected HashMap<String, String> mSelectMap = new HashMap<String, String>();

	//------------------回调-----------------
	@Override
	protected void chooseSelectMap(HashMap<String ,String> hashMap)
	{
		// Paging is reset before getChooseData because that call sends pageId and then advances
		// it. Clearing the list and isMore makes the filtered results start again from page 1.
		pageId = 1;
		isMore = false;
		productListArray.clear();
		getChooseData(hashMap, mProductListListener);
		// Shows the waiting adapter while the filtered first page loads.
		setWaitingAdapter();
	}

	//---------------请求选择列表-----------------
	public void getChooseData(HashMap<String, String> info,HttpConnect.HttpListener listener)
	{
		// Copies every filter entry into the shared mListRequestModel. This method only adds or
		// overwrites keys, so keys set earlier for this mode, such as cate_pid, stay unless a
		// filter replaces them.
		Iterator<String> iterator = info.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			mListRequestModel.put(key ,info.get(key));
		}
		// Modes 3 and 4 keep their search term across filter changes by re-sending the encoded
		// keyword; e.g. "a b" is sent as "a+b". If encoding threw, the keyword would go out empty.
		if(cateIndex == 3){
			String transferKey = "";
			try {
				transferKey = java.net.URLEncoder.encode(searchKey,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mListRequestModel.put("keyword", transferKey);
		}
		if(cateIndex == 4){
			String transferKey = "";
			try {
				transferKey = java.net.URLEncoder.encode(searchKey,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mListRequestModel.put("keyword", transferKey);
		}
		mListRequestModel.put("m", "Android");
		// Mode 4 filters through the "chooseyue" action and every other mode through "choose", so
		// in mode 1 a filter switches away from the initial "groupgoodslist" action.
		if(cateIndex != 4)
			mListRequestModel.put("a", "choose");
		else
			mListRequestModel.put("a", "chooseyue");
		mListRequestModel.put("cityid",CityList.cityId);
		// Post-increment sends the current page and keeps the next: with pageId 1 the request
		// carries "1" and pageId becomes 2.
		mListRequestModel.put("pageid", pageId++ + "");

		// Location, screen size and device fields go with every request this class builds, turned
		// into text by string concatenation.
		String longtitude_U = InitLocation.nowLocation.getLongitude()+"";
		String latitude_U = InitLocation.nowLocation.getLatitude()+"";
		mListRequestModel.put("u_lng", longtitude_U);
		mListRequestModel.put("u_lat", latitude_U);
		mListRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		mListRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		mListRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
		mListRequestModel.put("device", C_SYSTEM_SETTING.MODEL);

		HttpConnect.doGet(mListRequestModel ,true ,listener);
	}
	//  全部 首次请求
	@Override
	public void initMainListData(HashMap<String, String> info, HttpConnect.HttpListener listener) {
		// Each call restarts from page 1, and the branch taken depends on cateIndex, so initView
		// must set cateIndex before calling this. The info and listener arguments are not read
		// here.
		pageId = 1;
		if (cateIndex == 0) {

			// The "id" extra (default 0) is the parent category sent as cate_pid. cate_cid 0, area
			// all, quan 0 and ranking default are the starting filters.
			int categoryId = getIntent().getIntExtra("id", 0);
			mListRequestModel.put("m", "Android");
			mListRequestModel.put("a", "choose");
			mListRequestModel.put("cityid", CityList.cityId);
			mListRequestModel.put("cate_cid", "0");
			mListRequestModel.put("cate_pid", categoryId + "");
			mListRequestModel.put("area", "all");
			mListRequestModel.put("quan", "0");
			mListRequestModel.put("ranking", "default");
			mListRequestModel.put("pageid", pageId++ + "");

			String longtitude_U = InitLocation.nowLocation.getLongitude()+"";
			String latitude_U = InitLocation.nowLocation.getLatitude()+"";
			mListRequestModel.put("u_lng", longtitude_U);
			mListRequestModel.put("u_lat", latitude_U);
			mListRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
			mListRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
			mListRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
			mListRequestModel.put("device", C_SYSTEM_SETTING.MODEL);

			HttpConnect.doGet(mListRequestModel, true, mProductListListener);

		}else if (cateIndex == 1) { // 展点

			// In mode 1 the "id" extra is the site id, the same value a group tap in mode 2 puts
			// into the intent.
			int categoryId = getIntent().getIntExtra("id", 0);

			mListRequestModel.put("m", "Android");
			mListRequestModel.put("a", "groupgoodslist");
			mListRequestModel.put("pageid", (pageId++) + "");
			mListRequestModel.put("site_id", categoryId+ "");
			mListRequestModel.put("cityid", CityList.cityId + "");

			String longtitude_U = InitLocation.nowLocation.getLongitude()+"";
			String latitude_U = InitLocation.nowLocation.getLatitude()+"";
			mListRequestModel.put("u_lng", longtitude_U);
			mListRequestModel.put("u_lat", latitude_U);
			mListRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
			mListRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
			mListRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
			mListRequestModel.put("device", C_SYSTEM_SETTING.MODEL);

			HttpConnect.doGet(mListRequestModel, false, mProductListListener);// 展点数据不进缓存

		} else if (cateIndex == 2) {
			// Mode 2 sends no list request here; it hides the product list and shows the group
			// list in its place.
			mListView.setVisibility(View.GONE);
			// The group list is built once per screen, so a second call doesn't add another view.
			if(mGroupList == null){
				mGroupList = (VKGroupListView)getLayoutInflater().inflate(R.layout.vk_group_list, null);
				
				float scale = getResources().getDisplayMetrics().density;
				// Top padding is the title bar height less 3dp. At density 2.0, (int)(3*2+0.5) =
				// 6, so the padding is title_bar_bg - 6 pixels.
				mGroupList.setPadding(0, (getResources().getInteger(R.integer.title_bar_bg) - (int) (3 * scale + 0.5f)), 0, 0);
				
				mGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Each group item is a map. Its "id" must be decimal text because
						// Integer.valueOf parses it for the new screen's int "id" extra, and
						// "index" 1 opens that screen in site mode.
						HashMap<String,String> item = (HashMap<String, String>)parent.getItemAtPosition(position);
						String siteId = item.get("id");
						String name = item.get("name");
						startActivity(new Intent(PageActivity.this, PageActivity.class).putExtra("name", name)
								.putExtra("id", Integer.valueOf(siteId)).putExtra("index",1));
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.today_layout);
				layout.addView(mGroupList);
				// RelativeLayout draws later children on top, so the title bar is brought to the
				// front after the group list is added.
				layout.bringChildToFront(ll);
				mGroupList.refreshGroup();
			}
		} else if (cateIndex == 3) {
			// Mode 3 takes its term from the "search" extra and searches all categories, with
			// cate_pid 0.
			searchKey = getIntent().getStringExtra("search");
			String transferKey = "";
			try {
				transferKey = java.net.URLEncoder.encode(searchKey,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			mListRequestModel.put("m", "Android");
			mListRequestModel.put("a", "choose");
			mListRequestModel.put("keyword", transferKey);
			mListRequestModel.put("cityid", CityList.cityId);
			mListRequestModel.put("pageid", (pageId++) + "");
			mListRequestModel.put("cate_cid", "0");
			mListRequestModel.put("cate_pid", "0");
			mListRequestModel.put("area", "all");
			mListRequestModel.put("quan", "0");
			mListRequestModel.put("ranking", "default");

			String  longtitude_U = InitLocation.nowLocation.getLongitude() + "";
			String latitude_U = InitLocation.nowLocation.getLatitude() + "";
			mListRequestModel.put("u_lng", longtitude_U);
			mListRequestModel.put("u_lat", latitude_U);
			mListRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
			mListRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
			mListRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
			mListRequestModel.put("device", C_SYSTEM_SETTING.MODEL);

			HttpConnect.doGet(mListRequestModel, true, mProductListListener);
		}else if (cateIndex == 4) {

			// Mode 4 starts with an empty keyword. The search button later sets searchKey and
			// reuses this request map.
			searchKey = "";
			String transferKey = "";
			try {
				transferKey = java.net.URLEncoder.encode(searchKey,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mListRequestModel.put("m", "Android");
			mListRequestModel.put("a", "chooseyue");
			mListRequestModel.put("keyword", transferKey);
			mListRequestModel.put("cityid", CityList.cityId);
			mListRequestModel.put("pageid", (pageId++) + "");
			mListRequestModel.put("cate_cid", "0");
			mListRequestModel.put("cate_pid", "0");
			mListRequestModel.put("area", "all");
			mListRequestModel.put("quan", "0");
			mListRequestModel.put("ranking", "default");
			
			String longtitude_U = InitLocation.nowLocation.getLongitude() + "";
			String latitude_U = InitLocation.nowLocation.getLatitude() + "";
			mListRequestModel.put("u_lng", longtitude_U);
			mListRequestModel.put("u_lat", latitude_U);
			mListRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
			mListRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
			mListRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
			mListRequestModel.put("device", C_SYSTEM_SETTING.MODEL);

			HttpConnect.doGet(mListRequestModel, true, mProductListListener);
		}

	}
	
	@Override
	public void initView() {
		// 顶部导航条
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Stored in ll before any mode branch runs, because mode 2 in initMainListData raises it
		// above the group list.
		ll = (LinearLayout) this.getLayoutInflater().inflate(R.layout.back_titile_commit, null);
		ll.setLayoutParams(params);

		RelativeLayout todayLayout = (RelativeLayout) findViewById(R.id.today_layout);
		todayLayout.addView(ll);

		float scale = getResources().getDisplayMetrics().density;

		mListView.setPadding(0, (getResources().getInteger(R.integer.title_bar_bg) - (int) (3 * scale + 0.5f)), 0, 0);

		setWaitingAdapter();
		// 初始化控件
		Button backBtn = (Button) ll.findViewById(R.id.back_btn);
		final Button rightBtn = (Button) ll.findViewById(R.id.commit_btn);
		TextView title = (TextView) ll.findViewById(R.id.tv_id);
		backBtn.setText("返回");
		rightBtn.setVisibility(View.INVISIBLE);
		// 添加监听器
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goback();
			}
		});

		// cateIndex is read here, ahead of initMainListData at the end of this method, since both
		// the title and the request depend on it. An intent without "index" gets mode 0.
		index = INDEX_ITEMLIST;
		cateIndex = this.getIntent().getIntExtra("index", 0);
		isSelectSences = false;
		if (cateIndex == 0) {
			title.setText(getIntent().getStringExtra("name") + "-" + CityList.cityName);
		} else if (cateIndex == 1) {
			title.setText(getIntent().getStringExtra("name") + "-" + CityList.cityName);

			final int categoryId = getIntent().getIntExtra("id", 0);
			
			rightBtn.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams param =  (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
			// The button is 80dp wide; at density 2.0 that is (int)160.5 = 160 pixels.
			param.width =(int)(80 * scale + 0.5f);
			rightBtn.setLayoutParams(param);
			
			// The label is read again from checkGroupIsUsually after each toggle instead of being
			// flipped locally, so it matches what that check reports.
			rightBtn.setText(VKGroupListView.checkGroupIsUsually(mSelf, categoryId+"") ? "取消常用" : "设置常用");
			
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int categoryId = getIntent().getIntExtra("id", 0);
					String groupId = categoryId+"";
					VKGroupListView.setGroupUsually(mSelf, groupId);
					rightBtn.setText(VKGroupListView.checkGroupIsUsually(mSelf, categoryId+"") ? "取消常用" : "设置常用");
				}
			});
			
		} else if (cateIndex == 2) {
			title.setText("团购站列表");
		} else if (cateIndex == 3) {
			title.setText("搜索列表-" + CityList.cityName);
		} else if (cateIndex == 4) {
			title.setText("");
			   //创建导航条
             RelativeLayout layout = (RelativeLayout)ll.findViewById(R.id.nav_bg);
             // The search box is 5.35 times its 32dp height. At density 2.0, 64.5*5.35 = 345.075,
             // which gives 345 by 64 pixels, with 75dp side margins of 150 pixels.
             RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)((32 * scale + 0.5f)*5.35),(int)(32 * scale + 0.5f));
             lp.addRule(RelativeLayout.CENTER_IN_PARENT);
             lp.setMargins((int)(75 * scale + 0.5f), (int)(10 * scale + 0.5f), (int)(75 * scale + 0.5f), 0);
             searchText = new EditText(this);
             searchText.setSingleLine(true);
             searchText.setTextSize(15);
             searchText.setBackgroundDrawable(getResources().getDrawable(R.drawable.box_search_bg));
             searchText.setPadding(((int) (25 * scale + 0.5f)), 0, ((int) (5 * scale + 0.5f)), 0);

             layout.addView(searchText, lp);
             // Only mode 4 sets isSelectSences to true; initView resets it to false for every mode
             // before this branch.
             isSelectSences = true;
             
             rightBtn.setVisibility(View.VISIBLE);
             ViewGroup.LayoutParams searchBtnParams = rightBtn.getLayoutParams();
             // The button becomes 1.55 times as wide as its layout height, e.g. 62 pixels for a
             // 40-pixel height.
             searchBtnParams.width = (int) (searchBtnParams.height * 1.55);
             rightBtn.setText("");
             rightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_search_normal));
             rightBtn.setOnClickListener(new View.OnClickListener()
             {
				@Override
				public void onClick(View v )
				{
					// 关闭软件盘
					InputMethodManager im_in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im_in.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					
					// 重置数据源与请求参数
					searchKey = searchText.getText().toString();
					pageId = 1 ;
					isMore = false ;
					productListArray.clear();
					String transferKey="";
					try {
						transferKey = java.net.URLEncoder.encode(searchKey, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mListRequestModel.put("keyword", transferKey);
					mListRequestModel.put("pageid", pageId++ + "");
					HttpConnect.doGet(mListRequestModel, true, mProductListListener);
					setWaitingAdapter();
				}
            	 
             });
		}
		
		// Called last so the views and cateIndex above are already set. This class's override
		// doesn't read the arguments.
		initMainListData(null, null);
	}

	/**
	 * Relies on mGroupList existing, which happens only in mode 2, and onDestroy calls it only in
	 * that mode. It drops each item's cached "site_img" URL through HttpConnect, then releases the
	 * adapter and clears its data.
	 */
	public void cleanMemoryZhandian(){
		if(mGroupList.mAdapter != null){
			for (int i = 0; i < mGroupList.mAdapter.getCount(); i++) {
				HttpConnect.cleanCacheUrl(((HashMap<String, String>)mGroupList.mAdapter.getItem(i)).get("site_img"));
			}
			mGroupList.mAdapter = null;
			mGroupList.dataSource.clear();
		}
	}
	
	@Override
	protected void productListRequestComplete(String request,String response) {
		// Shows the select view before the base handler processes the response.
		showSelectView(true, 0);
		if(cateIndex == 0 && isInit){
			isInit = false;
			int categoryId = getIntent().getIntExtra("id", 0);
			// The first tab shows the category name at index id - 1; e.g. an "id" extra of 1 reads
			// entry 0.
			mSelectView.mTab0.setText(CityCataList.getInstance().getCategoryname(categoryId-1));
		}
		
		// The select view sits just under the title bar, and the list moves down a further 38dp
		// below it. At density 2.0 the list's top padding is 76 + title_bar_bg - 6.
		float scale = getResources().getDisplayMetrics().density;
		mSelectView.setPadding(0,(getResources().getInteger(R.integer.title_bar_bg) - (int) (3 * scale + 0.5f)), 0, 0);
		mListView.setPadding(0, ((int) (38 * scale + 0.5f)+getResources().getInteger(R.integer.title_bar_bg) - (int) (3 * scale + 0.5f)), 0, 0);

		super.productListRequestComplete(request, response); 
	}

	public void goback() {
		// The exit animation is set right after finish, so the screen slides out to the right.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBack() {
		goback();
	}

	@Override
	protected void onDestroy() {
		
		switch(cateIndex){
			case 2:
				cleanMemoryZhandian();
				break ;
			default: 
				break;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs this analytics session pause with the one resumed in onResume.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 3 is passed straight on to this screen's caller before closing. A selection
		// made further down, such as the "sence" item from ProductInfoActivity, travels back this
		// way through each list screen.
		if(resultCode == 3){
			setResult(3,data);
			goback();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
