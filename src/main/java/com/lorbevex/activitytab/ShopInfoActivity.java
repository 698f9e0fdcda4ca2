/*
 * Shows one shop's details and its paged comments in a single ListView, inside a map-capable
 * activity. onCreate shows a loading adapter and requests the shop named by the "shopid" extra.
 * mShopDetailListener turns the reply into row 0 of itemShopDetailShow, builds the adapter and
 * resets the shared comment request model. Each click on the footer tagged 1000 runs onMoreClick,
 * which fetches the next comment page, and finishRequestShopCommentList appends those comments as
 * rows after the detail row. A sent impression is added to the detail on success, and result code
 * 1 from another screen reloads comments from page 1.
 */
package com.lorbevex.activitytab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.MapActivity;
import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.ItemDatail.VKShopDetailAdapter;
import com.lorbevex.R;
import com.lorbevex.custom.VKErrorView;
import com.lorbevex.custom.VKMoreView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.ShopComment;
import com.lorbevex.data.ShopDetail;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.lorbevexApplication;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopInfoActivity extends MapActivity {

	/**
	 * Set in onCreate and used as the Context for toasts and for the adapter.
	 */
	public ShopInfoActivity mSelf;
	public VKShopDetailAdapter shopDetailAdapter;
	/**
	 * Row 0 holds the ShopDetail under "type"; every later row holds one ShopComment under "a".
	 */
	public ArrayList<HashMap<String, Object>> itemShopDetailShow = new ArrayList<HashMap<String, Object>>();
	/**
	 * Keeps the URI-encoded content after sending so the success handler can add the same text to
	 * the detail.
	 */
	public HashMap<String, String> mShopImpressRequestModel = new HashMap<String, String>();
	/**
	 * Filled in place by the comment parser and cleared when a new detail arrives or comments
	 * reload.
	 */
	protected ArrayList shopcommentList = new ArrayList();
	public HashMap<String, String> mShopCommentRequestModel = new HashMap<String, String>();
	public int pageIdShopComment = 1;
	/**
	 * Set from the "more" extra and consumed once, when the detail reply is handled.
	 */
	public boolean goshopbottom = false;
	public boolean isShopCommentMore;

	protected HttpConnect.HttpListener mShopImpressionSendListener = new HttpConnect.HttpListener() {

		@Override
		public void requestCompleteOnMainThread(String request, String response) {
			finishRequestSendImpression(request, response);
		}

		private void finishRequestSendImpression(String request, String response) {
			// The parsed message is shown whatever it says, and success is detected only by the
			// literal "成功" appearing in it.
			String result = VKItemUtils.parselJsonToShopSendImpression(response);
			Toast.makeText(mSelf, result, Toast.LENGTH_SHORT).show();
			// 发送成功后把新印象加入当前商家详情
			if (result.contains("成功") && itemShopDetailShow != null
					&& itemShopDetailShow.size() > 0) {
				ShopDetail detail = (ShopDetail) itemShopDetailShow.get(0).get("type");
				// Content was stored with Uri.encode, so decoding gives back the text the user
				// typed.
				detail.getShopImpression().add(Uri.decode(mShopImpressRequestModel.get("content")));
				shopDetailAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void requestResponse(String request, String response) {
		}

		@Override
		public void requestResponse(String request, String response, int stateCode) {
		}

		@Override
		public void requestCompleteOnMainThread(String request, String response,
				int stateCode) {
		}
	};

	protected HttpConnect.HttpListener mShopCommentListListener = new HttpConnect.HttpListener() {

		public void requestResponse(String url, String jsonData) {
		}

		public void requestCompleteOnMainThread(String url, String jsonData) {
			finishRequestShopCommentList(url, jsonData);
		}

		@Override
		public void requestResponse(String request, String response, int stateCode) {
		}

		@Override
		public void requestCompleteOnMainThread(String request, String response,
				int stateCode) {
		}

	};

	ListView mListView;
	private int visibleLastIndex = 0;   //最后的可视项索引  
	int visibleItemCount = 0;	// 当前窗口可见项总数

	public HttpConnect.HttpListener mShopDetailListener = new HttpConnect.HttpListener() {

		public void requestCompleteOnMainThread(String url, String jsonData) {
			shopdetailRequestComplete(url, jsonData);
		}

		private void shopdetailRequestComplete(String request, String response) {
			// Cleared first so a repeated detail reply does not stack a second detail row.
			itemShopDetailShow.clear();
			ShopDetail shopinfo = VKItemUtils.parsalJsonToShopDetail(response);

			// A row is added only when parsing yields a shop id; if the adapter then reports
			// empty, checkErrorList shows the error view.
			if (shopinfo.getShopId() != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", shopinfo);
				itemShopDetailShow.add(map);
			}
			shopDetailAdapter = new VKShopDetailAdapter(ShopInfoActivity.this.mSelf,
					itemShopDetailShow, 0, null, null, shopinfo,
					ShopInfoActivity.this.mSelf);
			checkErrorList(shopDetailAdapter);
			// The footer looked up by tag 1000 exists here only because checkErrorList just added
			// it for a non-empty adapter.
			if(!shopDetailAdapter.isEmpty()){
				prepareShopCommentRequest(shopinfo.getShopId());
				VKMoreView mMoreView = (VKMoreView)mListView.findViewWithTag(1000);
				mMoreView.setStyle(1);
				mMoreView.stop("点击查看点评...");
				//由其他界面(如点评界面)滚动到商家点评
				if(goshopbottom){
					// Fetches the first comment page and scrolls to the last row, then clears the
					// flag so later reloads do not jump again.
					onMoreClick();
					mListView.setSelection(mListView.getCount() - 1);
					goshopbottom = false;
				}
			}
		}

		private void prepareShopCommentRequest(String shopId){
			isShopCommentMore = false;
			pageIdShopComment = 1;
			shopcommentList.clear();
			mShopCommentRequestModel.clear();
			// Starts at "0" because onMoreClick adds one before sending, so the first request asks
			// for page 1.
			mShopCommentRequestModel.put("pageid", "0");
			mShopCommentRequestModel.put("shopids", shopId);
			mShopCommentRequestModel.put("a", "shopcommentlist");
			mShopCommentRequestModel.put("m", "Android");
			// Reads InitLocation.nowLocation directly, so a location must exist before any request
			// is built.
			String longtitude_U = "" + InitLocation.nowLocation.getLongitude();
			String latitude_U = "" + InitLocation.nowLocation.getLatitude();
			mShopCommentRequestModel.put("u_lng", longtitude_U);
			mShopCommentRequestModel.put("u_lat", latitude_U);
			mShopCommentRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
			mShopCommentRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
			mShopCommentRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
			mShopCommentRequestModel.put("device", C_SYSTEM_SETTING.MODEL);
		}

		@Override
		public void requestResponse(String request, String response) {
		}

		@Override
		public void requestResponse(String request, String response, int stateCode) {
		}

		@Override
		public void requestCompleteOnMainThread(String request, String response,
				int stateCode) {
		}
	};

	/**
	 * Opens ProductInfoActivity; when this activity is hosted in a parent, the slide animation is
	 * applied to the parent.
	 */
	public void clickItemList(String productID) {
		startActivity(new Intent(ShopInfoActivity.this,
				ProductInfoActivity.class).putExtra("productid", productID));
		if (getParent() != null)
			getParent().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Overwrites the shared impress model on every call, but the request is sent only when shipid
	 * is not null.
	 */
	public void requestShopImpress(final String shipid, String content) {
		mShopImpressRequestModel.clear();
		mShopImpressRequestModel.put("m", "Android");
		mShopImpressRequestModel.put("a", "shopidea");
		mShopImpressRequestModel.put("content", Uri.encode(content));
		mShopImpressRequestModel.put("shopids", shipid);

		String longtitude_U = "" + InitLocation.nowLocation.getLongitude();
		String latitude_U = "" + InitLocation.nowLocation.getLatitude();
		mShopImpressRequestModel.put("u_lng", longtitude_U);
		mShopImpressRequestModel.put("u_lat", latitude_U);
		mShopImpressRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		mShopImpressRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		mShopImpressRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
		mShopImpressRequestModel.put("device", C_SYSTEM_SETTING.MODEL);
		if (shipid != null)
			HttpConnect.doGet(mShopImpressRequestModel, true,
					mShopImpressionSendListener);
	}

	/**
	 * readMore holds only the comments parsed from this response; shopcommentList is passed in as
	 * well. Each new comment becomes its own row after the existing ones. An empty or failed page
	 * removes the footer, which ends paging.
	 */
	protected void finishRequestShopCommentList(String url, String jsonData) {
		ArrayList<ShopComment> readMore = VKItemUtils.parselJsonToShopComment(jsonData, (ArrayList<ShopComment>)shopcommentList);
		if(readMore != null && readMore.size()!=0){
			for (int i = 0; i < readMore.size(); i++) {			
				HashMap<String, Object> comment = new HashMap<String, Object>();
				comment.put("a", readMore.get(i));
				itemShopDetailShow.add(comment);
			}
			// The adapter receives the whole accumulated list, not only this page.
			shopDetailAdapter.setComment((ArrayList<ShopComment>)shopcommentList);
			shopDetailAdapter.notifyDataSetChanged();
			// Puts the footer back into its idle state with the prompt text after each page that
			// has rows.
			VKMoreView mMoreView = (VKMoreView)mListView.findViewWithTag(1000);
			mMoreView.setStyle(1);
			mMoreView.stop("点击查看点评...");
		}else{
			showMoreView(false);
		}
	}

	/**
	 * The footer is added before setAdapter, since ListView on older platform versions accepts
	 * footers only before an adapter is set.
	 */
	protected void checkErrorList(BaseAdapter adapter) {
		if (mListView != null) {
			if (adapter != null&& !adapter.isEmpty()) {
				showMoreView(true);
				mListView.setAdapter(adapter);
			} else {
				mListView.setAdapter(VKErrorView.getInstance(this));
				showMoreView(false);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelf = this;
		setContentView(R.layout.shop_detail);

		LinearLayout ll = (LinearLayout) this.findViewById(R.id.shopdetail_title);
		Button backBtn = (Button) ll.findViewById(R.id.back_btn);
		Button rightBtn = (Button) ll.findViewById(R.id.commit_btn);
		TextView tv = (TextView) ll.findViewById(R.id.tv_id);
		tv.setText("商家信息");
		backBtn.setText("返回");

		rightBtn.setVisibility(View.INVISIBLE);

		backBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				goback();
			}
		});

		mListView = (ListView)findViewById(R.id.shopdetail_list);
		// Transparent cache hint and zero divider height let the row layouts draw their own
		// backgrounds and spacing.
		mListView.setCacheColorHint(android.R.color.transparent);
		mListView.setDividerHeight(0);
		// The loading adapter stays until the detail reply replaces it; with no "shopid" extra no
		// request is sent.
		setWaitingAdapter();
		requestShopDetailList(getIntent().getStringExtra("shopid"));

/*      跳转到点评处理      */
		if(getIntent().getStringExtra("more")!=null && getIntent().getStringExtra("more").equals("more")){
			// Read only when the detail reply is handled, which happens after this request was
			// sent.
			goshopbottom = true;
		}
	}
	
	/**
	 * Starts the application's map manager and always returns true.
	 */
	private boolean initMapServices() {
		lorbevexApplication app = (lorbevexApplication) this.getApplication();
		app.mBMapMan.start();
		return true;
	}

	public void setWaitingAdapter() {
		// Any footer is removed first so the loading list shows none.
		showMoreView(false);
		mListView.setAdapter(LoadingAdapter.getInstance(this));
	}
	
	/**
	 * A running footer means a page is already loading, so repeat clicks return early. Pageid goes
	 * "0" to 1, then "1" to 2, and so on.
	 */
	public void onMoreClick() {
		VKMoreView moreview = (VKMoreView) mListView.findViewWithTag(1000);
		if (moreview.isStart()) {
			return;
		} else {
			moreview.start(null);
		}
		HashMap<String, String> mRequestModel = mShopCommentRequestModel;
		HttpConnect.HttpListener requestListener = mShopCommentListListener;
		isShopCommentMore = true;
		if (mRequestModel == null || requestListener == null)
			return;

		// A missing pageid counts as 0, so the request asks for page 1.
		String currentPage = mRequestModel.get("pageid");
		if (currentPage == null)
			currentPage = ""+ 0;

		int nextPage = Integer.valueOf(currentPage).intValue() + 1;
		mRequestModel.put("pageid", "" + nextPage);// 更新页面信息
		HttpConnect.doGet(mRequestModel, true, requestListener);
	}

	/**
	 * False removes the tagged footer; true removes any old one and inflates a new one, so at most
	 * one footer carries tag 1000.
	 */
	protected void showMoreView(boolean value) {

		if (!value) {
			VKMoreView moreview = (VKMoreView) mListView.findViewWithTag(1000);
			mListView.removeFooterView(moreview);
		}

		else if (value) {
			VKMoreView moreview = (VKMoreView) mListView.findViewWithTag(1000);
			mListView.removeFooterView(moreview);
			VKMoreView mMoreView = (VKMoreView) LayoutInflater.from(this)
					.inflate(R.layout.vk_more_item, null);
			mMoreView.setVisibility(View.VISIBLE);
			mMoreView.setTag(1000);
			mMoreView.initAction(new View.OnClickListener() {
				public void onClick(View v) {
					onMoreClick();
				}
			});
			mListView.addFooterView(mMoreView);
		}
	}

	/**
	 * Starts the map manager and then hands it to MapActivity's initMapActivity.
	 */
	public void initservice() {
		lorbevexApplication app = (lorbevexApplication) this.getApplication();
		if (this.initMapServices()) {
			super.initMapActivity(app.mBMapMan);
		} 
	}

	public void requestShopDetailList(String shipid) {

		HashMap<String, String> model = new HashMap<String, String>();
		model.put("m", "Android");
		model.put("a", "shopinfo");
		model.put("shopids", shipid);

		String longtitude_U = "" + InitLocation.nowLocation.getLongitude();
		String latitude_U = "" + InitLocation.nowLocation.getLatitude();
		model.put("u_lng", longtitude_U);
		model.put("u_lat", latitude_U);
		model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		model.put("only_id", C_SYSTEM_SETTING.IMEI);
		model.put("device", C_SYSTEM_SETTING.MODEL);
		if (shipid != null)
			HttpConnect.doGet(model, true, mShopDetailListener);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
//			商家点评回来处理
			if(resultCode == 1){
				VKMoreView mMoreView = (VKMoreView)mListView.findViewWithTag(1000);
//				防止快速点击多次处理
				if(mMoreView != null && mMoreView.isStart()){
					return;
				}
				// Recreates the footer, which an earlier empty page may have removed, before it is
				// read again below.
				showMoreView(true);
				mMoreView = (VKMoreView)mListView.findViewWithTag(1000);
				// Removes shopcommentList.size() rows at index 1, the comment rows after the
				// detail: three comments turn [detail, c1, c2, c3] into [detail].
				for(int i=1; i < shopcommentList.size()+1; ++i)
					itemShopDetailShow.remove(1);
				shopcommentList.clear();
				shopDetailAdapter.setComment((ArrayList<ShopComment>)shopcommentList);
				shopDetailAdapter.notifyDataSetChanged();
				mMoreView.start("点击查看点评...");
				HashMap<String, String> mRequestModel = mShopCommentRequestModel;
				HttpConnect.HttpListener requestListener = mShopCommentListListener;
				isShopCommentMore = true;
				if (mRequestModel != null && requestListener != null) {
					// Set to 1 directly, without the increment onMoreClick does, so page 1 is
					// fetched again.
					mRequestModel.put("pageid", "" + 1);// 更新页面信息
					HttpConnect.doGet(mRequestModel, true, requestListener);
				}
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops image cache entries and rows once the activity is destroyed.
		cleanMemory();
	}
	private void goback() {
		finish();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * Back key and back button share the same finish with slide-right animation.
	 */
	public void onBackPressed() {
		goback();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Any exception from stopping the map manager is ignored so onPause always finishes.
		try{
			lorbevexApplication app = (lorbevexApplication) this.getApplication();
			app.mBMapMan.stop();
		}catch(Exception e){}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try{
			lorbevexApplication app = (lorbevexApplication) this.getApplication();
			app.mBMapMan.start();
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * The first loop clears the "picbig" cache for rows whose "type" text is "detail"; the second
	 * clears every comment image URL. Then the adapter and rows are dropped.
	 */
	protected void cleanMemory() {
		if (shopDetailAdapter != null) {
			for (int i = 0; i < shopDetailAdapter.getCount(); i++) {
				HashMap map = (HashMap) shopDetailAdapter.getItem(i);
				if (map.get("type") != null) {
					String type = map.get("type").toString();
					if (type != null) {
						if (type.equals("detail")) {
							HttpConnect
									.cleanCacheUrl((String) map.get("picbig"));
						}
					}
				}
			}
			for (int i = 0; i < shopDetailAdapter.getComment().size(); i++) {
				ShopComment coment = shopDetailAdapter.getComment().get(i);
				ArrayList<String> imgArr = coment.getCommentImgUrl();
				if (imgArr != null) {
					for (String url : imgArr) {
						HttpConnect.cleanCacheUrl(url);
					}
				}
			}
			shopDetailAdapter = null;
			itemShopDetailShow.clear();
		}
	}
}
