/*
 * Shows a Baidu map in one of two modes, chosen by whether the intent carries an "isDetail" extra.
 * List mode fetches nearby product pins from the server around the user's position or the map
 * centre, with paging, keyword search, filters, a saved-address side panel and shake-to-refresh.
 * Detail mode pins one shop and offers bus, walking and driving routes from the current location.
 * onCreate starts the shared map manager, initView wires the widgets and the MKSearch listener,
 * and then initData picks the mode. Server replies are parsed in requestResponse, and pins are
 * redrawn through sortShopPin in requestCompleteOnMainThread.
 */
package com.lorbevex.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKMapViewListener;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKStep;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.baidu.mapapi.cloud.CustomPoiInfo;
import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.VKLog;
import com.lorbevex.activitytab.AppGuideActivity;
import com.lorbevex.activitytab.MyLorbeVexActivity;
import com.lorbevex.activitytab.ProductInfoActivity;
import com.lorbevex.custom.VKAddAddressView;
import com.lorbevex.custom.VKAdressListView;
import com.lorbevex.custom.VKAudioManager;
import com.lorbevex.custom.VKPopProductList;
import com.lorbevex.custom.VKScrollView;
import com.lorbevex.custom.VKSelectView;
import com.lorbevex.custom.VKWaitView;
import com.lorbevex.data.CityList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.ProductList;
import com.lorbevex.data.ProductNearList;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.lorbevexApplication;
import com.lorbevex.log.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also the general listener of the map SDK; its network and permission callbacks at the end of the
 * class do nothing.
 */
public class BDMapActivity extends MapActivity implements MKGeneralListener{

	/**
	 * Holds this activity so anonymous listeners can pass it as the Context for toasts and for
	 * ShakeManager.
	 */
	private BDMapActivity mapActivity;

	/**
	 * Destination latitude in degrees, parsed from the "lat" extra in detail mode; every route
	 * callback and setEndAndStart read it again.
	 */
	public double detailLat;
	public double detailLon;
	/**
	 * Address and title of the detail shop; the destination pin is rebuilt from them after each
	 * route result clears the overlays.
	 */
	private String detailAddr;
	private String detailTitle;
	
	/**
	 * Assigned in initView and set to null by onBack when list mode is left; processMoveFinish
	 * checks it before starting a shake.
	 */
	protected MapView map = null;
	// map crtl
	private ArrayList<PinView> pinItems;
	/**
	 * Recreated by myLocation on every initData call; onPause and onResume switch its location and
	 * compass updates, and resumeNormal and sortShopPin add it back after overlays are cleared.
	 */
	private MyLocationOverlay mLocationOverlay;
	// product view
	protected VKPopProductList popView;
	/**
	 * Inflated on first use by initAddressView and attached to the map as a child view;
	 * showFullAddressView positions it above a draggable pin.
	 */
	protected VKAddAddressView addAddressView;
	// address view
	private PinView mCustomPin;
	
	// select view
	protected VKSelectView mSelectView;
	/**
	 * Side list of saved addresses; choosing one places a custom pin, and refreshing one reloads
	 * products around it.
	 */
	VKAdressListView mAddressList;
	
	EditText searchEditText;
	
	/**
	 * Progress dialog shown while a page is loaded; a back key press while it is showing goes to
	 * onBack.
	 */
	VKWaitView waitView;
	
	/**
	 * Filled only by the getProductItem overloads, which replace it with the synchronous result of
	 * HttpConnect.getNearByProduct.
	 */
	private ArrayList<ProductList> productItems;
	/**
	 * Holds the latest parsed reply; each response assigns the parser's list here, so the instance
	 * changes with every load.
	 */
	private ArrayList<ProductNearList> productNearItems = new ArrayList<ProductNearList>();
	
	private LinearLayout mTitleView;
	LinearLayout searchLayout;

	Button mAddressDrag;
	Button pageNextBtn,pagePreviousBtn;
	
	LinearLayout page_layout;
	TextView pageText;
	
	/**
	 * Static copy of the intent that started the activity, set in onCreate.
	 */
	public static Intent mapIntent;
	public static Activity parentActivity;
	
	/**
	 * Panel with the bus, walk and car buttons; it is visible only in detail mode.
	 */
	private LinearLayout layoutChooseWay;
	/**
	 * Created once in initGeoCoder; a single listener receives reverse-geocode, transit, walking
	 * and driving results.
	 */
	private MKSearch mkSearch;
	/**
	 * Start and end nodes for route searches, rebuilt by setEndAndStart before every search.
	 */
	private MKPlanNode startPoint;
	private MKPlanNode endPoint;
	
	/**
	 * Static flag that this class only ever sets to false; onMapMoveFinish reads it together with
	 * fromList.
	 */
	public static boolean isShopDetail = false;
	public boolean disableUpdate = false;
	
	/**
	 * True in list mode and false in detail mode; it gates the move-finish timer, the shake hint
	 * and recentring on the first location fix.
	 */
	public boolean fromList = true;
	
	/**
	 * True only in list mode; onBack then drops the map reference before finishing.
	 */
	private boolean isBacktoChangeMode = false;

	/**
	 * Created on the first processMoveFinish; any map touch stops it and onPause pauses it.
	 */
	private ShakeManager shakeManager = null;

	String mStrKey = "YOUR_BAIDU_MAP_KEY";
	boolean m_bKeyRight = true;
	
	/**
	 * Reset to 16 by sortShopPin and lowered by resetZoom until each pin fits on screen, never
	 * below 3.
	 */
	private int currentZoom = 16;
	
	/**
	 * One-based page number of the nearby results; range labels assume 30 items per page.
	 */
	private int pageNum = 1;
	/**
	 * Running total of items across the pages shown: set on page 1, increased on a forward load,
	 * decreased when going back.
	 */
	private int pageCount = 0;
	
	/**
	 * Centre of the last nearby query; paging, filter changes and an empty search re-query around
	 * it.
	 */
	GeoPoint lastMapCenterPoint = null;
	
	/**
	 * Filter values from the select view, given defaults in initView and copied into both request
	 * models before each request.
	 */
	protected HashMap<String, String> mSelectMap = new HashMap<String, String>();	
	/**
	 * Parameters for the nearby-product request; the map is reused, so keys from earlier calls
	 * stay unless they are overwritten.
	 */
	public HashMap<String, String> mMapRequestModel = new HashMap<String, String>();
	/**
	 * Parameters for the keyword search; reused in the same way, so getChooseData resends the last
	 * keywords and pageid.
	 */
	public HashMap<String, String> mMapRequestSearchModel = new HashMap<String, String>();
	/**
	 * Pages of nearby results keyed by the page number as a string, e.g. "1" and "2"; a new map is
	 * created whenever page 1 loads with data.
	 */
	private HashMap<String,ArrayList<ProductNearList>> productNearCacheList;
	
	/**
	 * 0 after a nearby load and 1 after a keyword search; getChooseData uses it to choose which
	 * request to resend.
	 */
	private int currentResult = 0;
	/**
	 * Time of the last map touch or move finish, used as a token so that only the latest delayed
	 * task shows the shake hint.
	 */
	private long timeStamp = 0;
	
	/**
	 * Set true when the shake hint is shown and false after one shake-triggered load, so each hint
	 * allows a single shake reload.
	 */
	private boolean shakeEnable = true;
	
	/**
	 * Sets the layout, records the intent and wires the side-panel gestures, then binds the map
	 * manager and runs initView before initData, because initData needs the map, layouts and
	 * select view that initView creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_baidu);
		mapActivity = this;
		mapIntent = getIntent();
		
		VKScrollView sv = (VKScrollView)findViewById(R.id.vk_address_bk);
		// A tap or a fling on the address background toggles the side panel, the same as the drag
		// button.
		sv.setScrollViewListener(new VKScrollView.VKScrollViewListener() {
			@Override
			public void VKScrollViewTap() {
				showAddressLayout();
			}

			@Override
			public void VKScrollViewFlip() {
				showAddressLayout();
			}
		});

		// turn on map loading
		lorbevexApplication app = (lorbevexApplication)this.getApplication();
		// initMapServices returns true in every case, so both init steps run.
		if (initMapServices()) {
			// Binds this activity to the application's shared map manager before initView looks up
			// and configures the MapView.
			super.initMapActivity(app.mBMapMan);
			
			initView();
			initData();			
		}
	}
	
	/**
	 * Only an intent with "isDetail" changes anything: the intent is stored so initData reads its
	 * extras, overlays are reset to the location overlay, detail mode is rebuilt and the product
	 * popup is hidden.
	 */
	@Override
	public void onNewIntent(Intent intentInfo) {
		super.onNewIntent(intentInfo);
		setIntent(intentInfo);
		String isDetail = intentInfo.getStringExtra("isDetail");
		if(isDetail != null){
			isShopDetail = false;
			fromList = false;
			map.getOverlays().clear();
			map.getOverlays().add(mLocationOverlay);
			initData();
			showPopView(false);
		}
	}
	
	/**
	 * Starts the application-wide map manager; onPause stops it and onResume starts it again.
	 */
	private boolean initMapServices() {
		lorbevexApplication app = (lorbevexApplication)this.getApplication();
		app.mBMapMan.start();
		return true;
	}
	
	/**
	 * Chooses the mode from the current intent: the mere presence of "isDetail" selects detail
	 * mode, whatever its value.
	 */
	private void initData() {
		if(getIntent().getStringExtra("isDetail") != null){
			try {
				isBacktoChangeMode = false;
				// isBacktoChangeMode is cleared first so that onBack in detail mode keeps the map
				// reference.
				myLocation();
				// Any failure in this block, such as a missing or non-numeric lat or lon, or a
				// non-numeric cateid, is caught below. The detail pin is then skipped, but the route
				// layout is still shown.
				this.detailLat = Double.parseDouble(getIntent().getStringExtra("lat"));
				this.detailLon = Double.parseDouble(getIntent().getStringExtra("lon"));
				this.detailAddr = getIntent().getStringExtra("addr");
				this.detailTitle = getIntent().getStringExtra("title");
				isShopDetail = false;
				fromList = false;
				// Degrees become the integer microdegrees GeoPoint takes, e.g. 39.915 becomes
				// 39915000.
				map.getController().setCenter(new GeoPoint((int)(detailLat*1E6),(int)(detailLon*1E6)));
				
				// need to create pin with detail information
				BDPinModel pinModel = new BDPinModel();
				VKLog.e("info---", this.detailAddr + this.detailTitle + this.detailLat + ":" + this.detailLon + "----" + getIntent().getStringExtra("cateid"));
				
				// A missing or empty cateid uses getMarkType(0), which falls through to the
				// default cate_6 marker.
				int markerType;
				if (TextUtils.isEmpty(getIntent().getStringExtra("cateid"))) {
					markerType = getMarkType(0);
				} else {
					markerType = getMarkType(Integer.valueOf(getIntent().getStringExtra("cateid")));
				}
				pinModel.drawable = getResources().getDrawable(markerType);
				pinModel.type = 0;
				pinModel.pinInfo.latitude = (float)this.detailLat;
				pinModel.pinInfo.longitude = (float)this.detailLon;
				pinModel.pinInfo.name = this.detailTitle;
				pinModel.pinInfo.address = this.detailAddr;
				PinView pin = new PinView(pinModel);
				map.getOverlays().add(mLocationOverlay);
				map.getController().setZoom(16);
				map.getOverlays().add(pin);
				map.getController().setCenter(createGeoPoint(pinModel.pinInfo));
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			// These run even when parsing above failed, so the route panel and detail title still
			// appear.
			layoutChooseWay.setVisibility(View.VISIBLE);
			showTitleViewModel(2);
			mSelectView.setVisibility(View.GONE);
			mAddressDrag.setVisibility(View.GONE);
			
		}else {
			// List mode: recentre on the first location fix and load page 1 near the last known
			// GPS position.
			fromList = true;
			// show my location
			isShopDetail = false;
			isBacktoChangeMode = true;
			myLocation();
			
			// A null point makes loadProductFromGPS read InitLocation.nowLocation and store that
			// position as lastMapCenterPoint.
			loadProductFromGPS(null,"1"); // update product for some nearest location
			// map mode
			showTitleViewModel(0);
			layoutChooseWay.setVisibility(View.GONE);
			
			// The guide screen opens once; the saved flag stops it from reopening on later visits.
			if(!C_SYSTEM_SETTING.getShowGuide(this, "shop")){
				C_SYSTEM_SETTING.saveShowGuide(this, "shop", true);
				startActivity(new Intent(this,AppGuideActivity.class).putExtra("pic", 6));
				overridePendingTransition(0, 0);
			}
		}				
	}
	
	// instance select view
	protected void initSelectView(int row) {
		// Lookup and setup failures are caught and printed; the listener below is registered
		// afterwards.
		try {
			mSelectView = (VKSelectView)findViewById(R.id.vk_select_view_map);
			mSelectView.initAction(row);
			mSelectView.setVisibility(View.GONE);
		}catch (Exception e) {
			e.printStackTrace();
		}
		mSelectView.setVKOnSelectClickListener(new VKSelectView.vkOnSelectClickListener() {
			@Override
			public void vkOnChildClicked(int row, HashMap<String, String> bigMap, HashMap<String, String> smallMap) {
				// The row says which filter changed: 0 sets the category pair, 1 the area and
				// quan, 2 ranking and 3 distance; values build up in mSelectMap across selections.
				switch (row) {
				case 0:
					mSelectMap.put("cate_pid", bigMap.get("id"));
					mSelectMap.put("cate_cid", smallMap.get("id"));
					break;
				case 1:
					mSelectMap.put("area", bigMap.get("parea"));
					mSelectMap.put("quan", smallMap.get("id"));
					break;
				case 2:
					mSelectMap.put("ranking", bigMap.get("id"));
					break;
				case 3:
					mSelectMap.put("distance", bigMap.get("id"));
					break;
				}
				// Every filter change reruns whichever query is currently shown.
				getChooseData(mSelectMap);
			}
		});
	}
	
	/**
	 * With currentResult 0 it returns to page 1 and reloads nearby products around
	 * lastMapCenterPoint. With 1 it merges the filters into the search model and resends the
	 * keyword search, keeping its earlier keywords and pageid.
	 */
	public void getChooseData(HashMap<String,String> mSelectMap){
		
		if(currentResult == 0){
			
			pageNum = 1;
			map.getController().setCenter(lastMapCenterPoint);
			// Point carries longitude in x and latitude in y, both in microdegrees;
			// loadProductFromGPS divides by 1e6 to get degrees back.
			loadProductFromGPS(new Point(lastMapCenterPoint.getLongitudeE6(), lastMapCenterPoint.getLatitudeE6()),String.valueOf(pageNum));
		}else if(currentResult == 1){
			
			for (String key : mSelectMap.keySet()) { 
				mMapRequestSearchModel.put(key, mSelectMap.get(key));
				Log.e("info", mSelectMap.get(key));
			}
			
			HttpConnect.doGet(mMapRequestSearchModel,false, new HttpConnect.HttpListener() {
				
				@Override
				public void requestResponse(String url, String content, int code) {
				}
				
				@Override
				public void requestResponse(String url, String content) {
					// Overlays are cleared as soon as the reply arrives, before parsing, so old
					// pins disappear even if nothing is found.
					map.getOverlays().clear();
					map.postInvalidate();
					
					productNearItems.clear();
					productNearItems = VKItemUtils.parsalJsonToNearproduct(content);
				}
				
				@Override
				public void requestCompleteOnMainThread(String url, String content, int code) {
				}

				@Override
				public void requestCompleteOnMainThread(String url, String content) {
					
					// Paging controls are hidden because keyword results are shown as a single
					// set.
					page_layout.setVisibility(View.INVISIBLE);
					
					if(productNearItems == null || productNearItems.isEmpty()){
						Toast.makeText(mapActivity, "暂无搜索结果", 2000).show();
					}else sortShopPin(productNearItems);
				}
			});
		}
	}
	
	/**
	 * Looks up the map and paging views, creates the wait dialog, registers the map move and touch
	 * listeners, sets filter defaults and wires the address panel, geocoder, route buttons and
	 * paging buttons.
	 */
	private void initView(){
		
		map = (MapView)findViewById(R.id.bmapView);
		// painting optimize
		map.setDrawingCacheQuality(MapView.DRAWING_CACHE_QUALITY_HIGH);
		// draw map while zooming map
		map.setDrawOverlayWhenZooming(true);
		// Overlays are drawn during zoom gestures, and the view drawing cache is turned off.
		map.setDrawingCacheEnabled(false);
		
		pageNextBtn = (Button)findViewById(R.id.page_next_btn);
		pagePreviousBtn = (Button)findViewById(R.id.page_previous_btn);
		pageText = (TextView)findViewById(R.id.page_num_text);
		
		this.waitView = new VKWaitView(this);
		this.waitView.initView();
		// Back while the dialog shows is handled like back on the activity and the key is
		// consumed.
		this.waitView.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				if(keyCode == KeyEvent.KEYCODE_BACK){
					onBack();
					ret = true;
				}
				return ret;
			}
		});

		// set map action
		lorbevexApplication app = (lorbevexApplication)getApplication();
		map.regMapViewListener(app.mBMapMan, new MKMapViewListener() {
			@Override
			public void onMapMoveFinish(){
				if (fromList && !isShopDetail) {
					// The finish time is both stored and passed to the task, so the task can tell
					// whether a newer event happened while it waited.
					timeStamp = System.currentTimeMillis();
					// only the last move within the delay triggers the shake hint
					AsyncTimeTask task = new AsyncTimeTask(timeStamp, 2000, new AsyncTimeTask.OnAsyncTaskListener() {
						@Override
						public void run(long param) {
							// The hint appears only if nothing changed timeStamp during the 2000
							// ms wait; e.g. a move at t and a touch at t+500 replace timeStamp, so
							// the task started at t no longer matches.
							if(param == timeStamp) processMoveFinish();
						}
					});
					task.execute(2000);
				}
			}
		});
		
		// Each touch stops the shake detector and refreshes timeStamp; returning false lets the
		// map still pan and zoom.
		map.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event){
				// interrupt shake
				if(shakeManager != null) shakeManager.stop();
				timeStamp = System.currentTimeMillis();
				return false;
			}
		});
		
		map.setBuiltInZoomControls(false);
		initSelectView(2);
		
		// Default filters: category 0/0, distance 2000, ranking "default"; the select view's later
		// choices overwrite them.
		mSelectMap.put("cate_pid", "0");
		mSelectMap.put("cate_cid", "0");
		mSelectMap.put("distance", "2000");
		mSelectMap.put("ranking", "default");
		
		mSelectView.setVisibility(View.VISIBLE);
		mTitleView = (LinearLayout)findViewById(R.id.map_title);
		mAddressDrag = (Button) findViewById(R.id.address_drag);
		mAddressDrag.setVisibility(View.VISIBLE);
		// Opens or closes the side panel, refreshes the saved addresses and shows the address
		// guide the first time.
		mAddressDrag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddressLayout();
				mAddressList.refreshAddress();
				
				if(!C_SYSTEM_SETTING.getShowGuide(BDMapActivity.this, "myaddress")){
					C_SYSTEM_SETTING.saveShowGuide(BDMapActivity.this, "myaddress", true);
					startActivity(new Intent(BDMapActivity.this,AppGuideActivity.class).putExtra("pic", 5));
					overridePendingTransition(0, 0);
				}
			}
		});
		mAddressList = (VKAdressListView)findViewById(R.id.vk_address_list);
		
		mAddressList.setOnVKChangeAddressListener(new VKAdressListView.OnVKChangeAddressListener() {
			@Override
			public void onChangeAddress(HashMap<String, String> address,int position) {
				// Choosing an address closes the panel and places a custom pin there; the position
				// decides the pin type and title mode in initCustomPin.
				showAddressLayout();
				initCustomPin(address,position);
			}

			@Override
			public void onRefrush(HashMap<String, String> address) {
				String latitude = address.get("lat");
				String longitude = address.get("lon");
				// Saved coordinates are strings in degrees, parsed as floats and scaled to
				// microdegrees for the GeoPoint.
				GeoPoint point = new GeoPoint((int) (Float.valueOf(latitude)*1E6), (int) (Float.valueOf(longitude)*1E6));
				Toast.makeText(mapActivity, "正在获取...请稍后...", 2000).show();
				lastMapCenterPoint = point;
				pageNum = 1;
				// Page 1 is requested around the saved address, which also becomes the centre for
				// later paging.
				loadProductFromGPS(new Point(point.getLongitudeE6(), point.getLatitudeE6()), "1");
			}
		});
		
		initGeoCoder();
		initRouteModule();
		
		pageNextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// Paging forward needs a cache, which exists only after page 1 has loaded with
					// results.
					if(productNearCacheList!=null){
						try {
							waitView.setTitle("正在获取数据");
							waitView.show();
						}catch (Exception e) {
							e.printStackTrace();
						}
						pageNum ++;
						if(!shakeEnable){
							GeoPoint point = map.getMapCenter();
							Point centerPoint = new Point(point.getLongitudeE6(), point.getLatitudeE6());
						}
						
						// The cache holds pages 1..n, so a size above pageNum-1 means the page was
						// already fetched; e.g. with 2 cached pages, going to page 2 reads the
						// cache and going to page 3 asks the server.
						if(productNearCacheList.size() > pageNum - 1){
							ArrayList<ProductNearList> productCacheList;
							productCacheList = productNearCacheList.get(String.valueOf(pageNum));
							if(productCacheList!=null && productCacheList.size()>0){
								map.getOverlays().clear();
								map.postInvalidate();
								
								sortShopPin(productCacheList);
								// Labels assume 30 items per page: page 2 with 25 items shows
								// items 31-55.
								int startNum = (pageNum - 1)*30;
								int endNum = productCacheList.size() + (pageNum - 1)*30;
								pageText.setText("第" + String.valueOf(startNum+1) +"-" + endNum + "家");
								if(waitView.isShowing()) waitView.hide();
							}
						}else{
							// Uncached pages are fetched around lastMapCenterPoint; the reply
							// stores them in the cache under pageNum.
							map.getController().setCenter(lastMapCenterPoint);
							loadProductFromGPS(new Point(lastMapCenterPoint.getLongitudeE6(), lastMapCenterPoint.getLatitudeE6()),String.valueOf(pageNum));
						}
					}
				}
		});
		
		pagePreviousBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Going back reads only the cache and makes no request, because pages below the
				// current one were stored when they loaded.
				if(pageNum > 1 && productNearCacheList != null){
					waitView.setTitle("正在获取数据");
					waitView.show();
					map.getOverlays().clear();
					map.postInvalidate();
					
					if(!shakeEnable){
						GeoPoint point = map.getMapCenter();
						Point centerPoint = new Point(point.getLongitudeE6(), point.getLatitudeE6());
					}
					map.getController().setCenter(lastMapCenterPoint);
					
					pageNum -= 1;
					ArrayList<ProductNearList> productCacheList = productNearCacheList.get(String.valueOf(pageNum));
					sortShopPin(productCacheList);
					
					int startNum = (pageNum - 1)*30;
					int endNum = productCacheList.size() + (pageNum - 1)*30;
					// Same 30-per-page numbering as the forward button, e.g. returning to page 1
					// with 30 items shows 1-30.
					pageText.setText("第" + String.valueOf(startNum + 1) + "-" + endNum + "家");
					
					pageCount -= productCacheList.size();
					if(waitView.isShowing()) waitView.hide();
				}
			}
		});
		
	}
	
	/**
	 * The panel starts hidden; initData shows it in detail mode. Each button sets the endpoints
	 * and starts one kind of route search, and the result comes back through the MKSearch
	 * listener.
	 */
	private void initRouteModule(){
		layoutChooseWay = (LinearLayout)findViewById(R.id.bdmap_getWay_layout);
		layoutChooseWay.setVisibility(View.GONE);
		
		View bus = findViewById(R.id.bdmap_choose_bus);
		bus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEndAndStart();
				// Transit search needs a city: the GPS city if known, otherwise the city chosen in
				// CityList.
				mkSearch.transitSearch(InitLocation.cityGps == null ? CityList.cityName : InitLocation.cityGps, startPoint, endPoint);
			}
		});
		
		View walk = findViewById(R.id.bdmap_choose_walk);
		walk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEndAndStart();
				// Walking and driving searches are sent with empty city names and only the two
				// coordinates.
				mkSearch.walkingSearch("", startPoint, "", endPoint);
			}
		});
		
		View car = findViewById(R.id.bdmap_choose_car);
		car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEndAndStart();
				mkSearch.drivingSearch("", startPoint, "", endPoint);
			}
		});
		
	}
	/**
	 * One MKSearch serves both the address-save flow, through reverse geocoding, and the detail
	 * route flow; each route result replaces all overlays with the route and a rebuilt destination
	 * pin.
	 */
	private void initGeoCoder() {
		//MKSearch 
        mkSearch = new MKSearch();
        lorbevexApplication app = (lorbevexApplication)this.getApplication();
        mkSearch.init(app.mBMapMan, new MKSearchListener(){

			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) {
				// The address map was attached to mCustomPin by initCustomPin and filled by the
				// save button; this result replaces its placeholder address and the list is
				// redrawn.
				HashMap<String, String> address = (HashMap<String, String>)mCustomPin.mModel.obj;
				if (iError != 0 || result == null) {
					address.put("address", "解析失败");
					Toast.makeText(mapActivity, "解析失败",Toast.LENGTH_LONG).show();;
				}
				if (result != null) {
					// A non-null result overwrites the failure text set just above with the
					// decoded address.
					address.put("address", result.strAddr);
				}
				mAddressList.refresh();
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
                // Only the first route of the first plan is drawn; otherwise a not-found toast is
                // shown.
                if (error == 0 && res != null){
                	RouteOverlay routeOverlay = new RouteOverlay(BDMapActivity.this, map);
                    // 此处仅展示一个方案作为示例   
                	MKRoute route = res.getPlan(0).getRoute(0);   
                    int distance = route.getDistance();
                    // Meters split into kilometres and the remainder, e.g. 12345 becomes "12.345".
                    String distanceMeter = String.valueOf(distance/1000)+"."+String.valueOf(distance%1000);
                    System.out.println("距离:"+distanceMeter+"公里---节点数量:"+route.getNumSteps());
                    for(int i=0; i < route.getNumSteps(); i++) {   
                       MKStep step = route.getStep(i);   
                       System.out.println("节点信息："+step.getContent());
                    }
                    routeOverlay.setData(route);   
                    // 清除其他图层   
                    map.getOverlays().clear(); 
                    
                    // The destination pin is rebuilt because the clear above also removed it; it
                    // takes the same marker rules as initData.
                    BDPinModel pinModel = new BDPinModel();
                    int markerType;
                    if (TextUtils.isEmpty(getIntent().getStringExtra("cateid"))) {
                    	markerType = getMarkType(0);
                    } else {
                    	markerType = getMarkType(Integer.valueOf(getIntent().getStringExtra("cateid")));
                    }
                    pinModel.drawable = getResources().getDrawable(markerType);
                    pinModel.type = 0;
                    pinModel.pinInfo.latitude = (float)detailLat;
                    pinModel.pinInfo.longitude = (float)detailLon;
                    pinModel.pinInfo.name = detailTitle;
                    pinModel.pinInfo.address = detailAddr;
                    PinView pin = new PinView(pinModel);    
                    map.getOverlays().add(pin); 
                    
                    // The route overlay goes in after the pin, then the map animates to the
                    // route's start.
                    map.getOverlays().add(routeOverlay); 
                    map.invalidate(); 
                    map.getController().animateTo(res.getStart().pt);   
                    return;
                }
                Toast.makeText(BDMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
				
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			}

			@Override
			public void onGetRGCShareUrlResult(String url, int error) {
				
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result,
					int iError) {
				
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
				// A non-null result draws the first transit plan and the destination pin; no
				// camera move follows.
				if (res == null) {
                    Toast.makeText(BDMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();   
                } else{
                	//此处仅展示一个方案作为示例   
                    TransitOverlay transitOverlay = new TransitOverlay(BDMapActivity.this, map);
                    // Overlays are cleared after the plan's data is set and before the plan and
                    // pin are added.
                    transitOverlay.setData(res.getPlan(0));
                    map.getOverlays().clear();
                    map.getOverlays().add(transitOverlay);
                    
                    BDPinModel pinModel = new BDPinModel();
                    int markerType;
                    if (TextUtils.isEmpty(getIntent().getStringExtra("cateid"))) {
                    	markerType = getMarkType(0);
                    } else {
                    	markerType = getMarkType(Integer.valueOf(getIntent().getStringExtra("cateid")));
                    }
                    pinModel.drawable = getResources().getDrawable(markerType);
                    pinModel.type = 0;
                    pinModel.pinInfo.latitude = (float)detailLat;
                    pinModel.pinInfo.longitude = (float)detailLon;
                    pinModel.pinInfo.name = detailTitle;
                    pinModel.pinInfo.address = detailAddr;
                    PinView pin = new PinView(pinModel);    
                    map.getOverlays().add(pin);     
                    
                    map.invalidate();
                }
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
				if (error != 0 || res == null) {
                    Toast.makeText(BDMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                } else{
                	//此处仅展示一个方案作为示例   
                	RouteOverlay routeOverlay = new RouteOverlay(BDMapActivity.this, map);
                    // The first route of the first walking plan is drawn, then the view moves to
                    // its start as in the driving case.
                    MKRoute route = res.getPlan(0).getRoute(0);
                    routeOverlay.setData(route);
                    //清除其他图层
                    map.getOverlays().clear();
                    
                    BDPinModel pinModel = new BDPinModel();
                    int markerType;
                    if (TextUtils.isEmpty(getIntent().getStringExtra("cateid"))) {
                    	markerType = getMarkType(0);
                    } else {
                    	markerType = getMarkType(Integer.valueOf(getIntent().getStringExtra("cateid")));
                    }
                    pinModel.drawable = getResources().getDrawable(markerType);
                    pinModel.type = 0;
                    pinModel.pinInfo.latitude = (float)detailLat;
                    pinModel.pinInfo.longitude = (float)detailLon;
                    pinModel.pinInfo.name = detailTitle;
                    pinModel.pinInfo.address = detailAddr;
                    PinView pin = new PinView(pinModel);    
                    map.getOverlays().add(pin);     
                    
                    //添加路线图层
                    map.getOverlays().add(routeOverlay);
                    map.invalidate(); 
                    map.getController().animateTo(res.getStart().pt);  
                }
			}
        });
	}
	


	/**
	 * A one-character latitude puts the pin at the current map centre instead of the saved
	 * coordinates. reload 0 makes a type-0 pin with no tap action; any other value makes a
	 * draggable type-2 pin. The same value picks the title mode.
	 */
	private void initCustomPin(HashMap<String,String> address,int reload) {
		String latitude = address.get("lat");
		String longitude = address.get("lon");
		BDPinModel model = new BDPinModel();
		model.drawable = getResources().getDrawable(R.drawable.map_marker);
		
		if (latitude.length() == 1) {
			GeoPoint center = map.getMapCenter();
			model.pinInfo.latitude = (float) (center.getLatitudeE6() / 1E6);
			model.pinInfo.longitude = (float) (center.getLongitudeE6() / 1E6);
		} else {
			model.pinInfo.latitude = Float.valueOf(latitude);
			model.pinInfo.longitude = Float.valueOf(longitude);
		}
		if(reload == 0){
			model.type = 0;
		}else{
			model.type = 2;
		}
		model.obj = address;
		// Replaces every overlay with this single pin, so the product pins and the location
		// overlay are hidden until resumeNormal.
		mCustomPin = new PinView(model);
		map.getController().animateTo(createGeoPoint(model.pinInfo));
		
		// refresh map
		map.getOverlays().clear();
		map.getOverlays().add(mCustomPin);
		map.postInvalidate();
		
		// toggle mode
		showTitleViewModel(reload);
	}
	
	/**
	 * The side panel counts as open while the main layout's left edge is away from zero, as set by
	 * showAddressLayout.
	 */
	boolean isShowAddressLayout() {
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.map_layout);
		return mainLayout.getLeft()!=0;
	}
	
	/**
	 * Toggles the side panel by resetting layout margins, then animating both layouts from their
	 * old offset to the new one over 300 ms.
	 */
	void showAddressLayout() {
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.map_layout);
		RelativeLayout addLayout = (RelativeLayout)findViewById(R.id.address_layout);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		
		TranslateAnimation ta;
		// open address
		if (mainLayout.getLeft()==0) {
			// Opening pushes the map left and leaves a 100 px strip visible, e.g. with width 480
			// the margin is -380 and the slide starts 380 px to the right.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT);
			lp.setMargins(100-width, 0, 0, 0);
			mainLayout.setLayoutParams(lp);
			
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			lp.setMargins(0, 0, 0, 0);
			addLayout.setLayoutParams(lp);
			
			ta = new TranslateAnimation(width-100, 0, 0, 0);
			ta.setDuration(300);
		}
		// back map
		else {
			// Closing puts the map back at 0 and pushes the address layout off screen to the
			// right; both slide in from -width.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT);
			lp.setMargins(0, 0, 0, 0);
			mainLayout.setLayoutParams(lp);
			
			lp = new RelativeLayout.LayoutParams(width-100, ViewGroup.LayoutParams.FILL_PARENT);
			lp.setMargins(width, 0, 100-width, 0);
			addLayout.setLayoutParams(lp);
			
			ta = new TranslateAnimation(-width, 0, 0, 0);
			ta.setDuration(300);
		}
		mainLayout.startAnimation(ta);
		addLayout.startAnimation(ta);
		
	}
	
	private void processMoveFinish() { 
			// map is null once onBack has left list mode, so a late timer starts no shake.
			if (fromList && map != null) {
				// Shows the shake hint and enables one shake reload; the detector and its listener
				// are created only once and restarted afterwards.
				Toast.makeText(mapActivity, "摇一摇获取附近团购信息", 2000).show();
				shakeEnable = true;
				if (shakeManager == null) {
					shakeManager = new ShakeManager(mapActivity);
					shakeManager.setOnShakeListener(new ShakeManager.OnShakeListener() {
						@Override
						public void onShake() {
							if(shakeEnable){
								VKAudioManager.getInstance().playShake(mapActivity);
								GeoPoint point = null;
								try {
									point = map.getMapCenter();
									Point p = new Point(point.getLongitudeE6(), point.getLatitudeE6());
									Toast.makeText(mapActivity, "正在获取...请稍后...", 2000).show();
									lastMapCenterPoint = point;
								}catch (Exception e) {
									e.printStackTrace();
								}
								// A shake starts over at page 1 around the current map centre,
								// which becomes the centre for later paging.
								pageNum = 1;
								loadProductFromGPS(new Point(point.getLongitudeE6(), point.getLatitudeE6()),"1");
								// Clearing the flag makes further shakes do nothing until the next
								// move-finish hint.
								shakeEnable = false;
							}
						}
					});
				}
				shakeManager.start();
			}
	}
	
	/**
	 * The popup is inflated and attached to the map only once; every call hides it, and
	 * showFullPopView later positions it at a pin.
	 */
	private void initPopView() {
		if (popView == null) {
			popView = (VKPopProductList)getLayoutInflater().inflate(R.layout.vk_map_product_list, null);
			popView.setProductClickListener(new VKPopProductList.VKMapProductClickListener() {
				@Override
				public void onProductClick(VKPopProductList popview,
						ProductList product, String shopIds) {
					startActivity(new Intent(BDMapActivity.this,ProductInfoActivity.class).putExtra("productid",
							product.getProductID()).putExtra("shopids", shopIds));
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			map.addView(popView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		}
		popView.setVisibility(View.GONE);
	}
	
	/**
	 * Like initPopView: a single attach to the map, hidden until a draggable pin places it.
	 */
	private void initAddressView() {
		if (addAddressView == null) {
			addAddressView = (VKAddAddressView)getLayoutInflater().inflate(R.layout.vk_address_add, null);
			map.addView(addAddressView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		}
		addAddressView.setVisibility(View.GONE);
	}
	
	/**
	 * Every call first hides all title buttons and the paging bar, then shows the ones for the
	 * mode: 2 is detail with a back button, 1 is adding an address with cancel and save, 0 is the
	 * nearby map with back and search. Click listeners are registered again on each call.
	 */
	private void showTitleViewModel(int mode) {
		mTitleView = (LinearLayout)findViewById(R.id.map_title);
		Button backBtn = (Button)mTitleView.findViewById(R.id.map_back);
		Button refreshBtn = (Button)mTitleView.findViewById(R.id.map_refresh);
		Button sureBtn = (Button)mTitleView.findViewById(R.id.map_sure);
		Button cancelBtn = (Button)mTitleView.findViewById(R.id.map_cancel);
		page_layout = (LinearLayout)findViewById(R.id.page_change);
		TextView titleText = (TextView)mTitleView.findViewById(R.id.map_titlename);
		// default label has no button
		backBtn.setVisibility(View.INVISIBLE);
		refreshBtn.setVisibility(View.INVISIBLE);
		refreshBtn.setBackgroundResource(R.drawable.icon_search);
		sureBtn.setVisibility(View.INVISIBLE);
		cancelBtn.setVisibility(View.INVISIBLE);
		page_layout.setVisibility(View.INVISIBLE);
		switch (mode) {
		case 2:
			// details address view
			titleText.setText("详细地址");
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBack();
				}
			});
			break;
		case 1:
			// add address view
			titleText.setText("添加常用地址");
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initAddressView();
					resumeNormal();
					showTitleViewModel(0);
					addAddressView.resignFirstResponder();
				}
			});
			// The original label is kept so the save handler can put it back after saving.
			String textStr = String.valueOf(sureBtn.getText());
			sureBtn.setVisibility(View.VISIBLE);
			sureBtn.setText("保存");
			sureBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initAddressView();
					showAddressLayout();
					// Saves the pin's current position and the typed name into the address map
					// from initCustomPin; the address stays a placeholder until the reverse
					// geocode replies.
					HashMap<String, String> address = (HashMap<String, String>)mCustomPin.mModel.obj;
					address.put("lat", ""+mCustomPin.mModel.pinInfo.latitude);
					address.put("lon", ""+mCustomPin.mModel.pinInfo.longitude);
					address.put("name", addAddressView.getAddress());
					address.put("address", "解析中...");
					mAddressList.refresh();
					GeoPoint searchPoint = createGeoPoint(mCustomPin.mModel.pinInfo);
					// The result comes back in onGetAddrResult, which fills in the real address.
					mkSearch.reverseGeocode(searchPoint);
					showTitleViewModel(0);
					resumeNormal();
					addAddressView.resignFirstResponder();
					sureBtn.setText(textStr);
				}
			});
			break;
		case 0:
			// map view
			titleText.setText("附近团购");
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBack();
				}
			});
			refreshBtn.setVisibility(View.VISIBLE);
			
			// The search bar is inflated fresh on each mode-0 call and added to this layout only
			// when the search button is pressed.
			final RelativeLayout ll= (RelativeLayout) findViewById(R.id.baidu_map);
			
			searchLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.vk_mapsearch_bar, null);
			
			final Button btn = new Button(mapActivity);
			ll.addView(btn);
			
			btn.setId(1000);
			btn.setVisibility(View.INVISIBLE);
			
			// The bar is screen-wide and as tall as the title-bar integer resource.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(Integer.valueOf(C_SYSTEM_SETTING.SCREENWIDTH),
					                                                         getResources().getInteger(R.integer.title_bar_bg));
			                                                         
			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, btn.getId());
			
			
			// Cancel removes the bar, toggles the keyboard again and makes the address button
			// clickable again.
			final Button btn_canclesearch = (Button)searchLayout.findViewById(R.id.bdmap_voicesearchButton);
			btn_canclesearch.setVisibility(View.VISIBLE);
			btn_canclesearch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ll.removeView(searchLayout);
					showKeyBoard(searchEditText, true);
					mAddressDrag.setClickable(true);
				}
			});
			
			searchEditText = (EditText)searchLayout.findViewById(R.id.bdmap_search_edittext);
			searchEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
						int arg3) {
					return;
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					return;
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {
					
					// The button reads search when there is non-blank text and cancel otherwise;
					// the click handler decides by whether the text is empty.
					if(arg0.toString().trim().length()>0){
						Button btn_search = (Button)searchLayout.findViewById(R.id.bdmap_searchButton);
						btn_search.setText("搜索");
					}else{
						Button btn_search = (Button)searchLayout.findViewById(R.id.bdmap_searchButton);
						btn_search.setText("取消");
					}
				}
			});
			
			searchLayout.findViewById(R.id.bdmap_searchButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Text that is not empty runs a keyword search around the map centre; empty
					// text closes the bar and reloads nearby page 1.
					final String text = String.valueOf(searchEditText.getText());
					
					if(!text.equals("")){
					
						ll.removeView(searchLayout);
						mAddressDrag.setClickable(true);
						mSelectView.setVisibility(View.VISIBLE);
						showKeyBoard(searchEditText, true);
						// The current filters are merged in first, so the fixed keys set below
						// override any filter with the same name.
						for (String key : mSelectMap.keySet()) { 
							mMapRequestSearchModel.put(key, mSelectMap.get(key));
						}
						
						mMapRequestSearchModel.put("m", "Android");
						mMapRequestSearchModel.put("a", "nearProductKeywords");
						mMapRequestSearchModel.put("cityid",CityList.getInstance().cityId);
						
						GeoPoint point = map.getMapCenter();
						
						// Microdegrees are divided by 1E6 to give degrees, e.g. 116404000 gives
						// 116.404.
						mMapRequestSearchModel.put("lng",""+String.valueOf(point.getLongitudeE6()/1E6));
						mMapRequestSearchModel.put("lat",String.valueOf(point.getLatitudeE6()/1E6));
						mMapRequestSearchModel.put("pageid", "1");
						
						String keywords = "";
						try {
							// The keyword is URL-encoded as UTF-8; if that fails an empty string
							// is sent.
							keywords = URLEncoder.encode(text,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						mMapRequestSearchModel.put("keywords", keywords);
						
						// The user's own position is sent apart from the map centre used as lng
						// and lat.
						mMapRequestSearchModel.put("u_lng", String.valueOf(InitLocation.nowLocation.getLongitude()));
						mMapRequestSearchModel.put("u_lat", String.valueOf(InitLocation.nowLocation.getLatitude()));
						
						mMapRequestSearchModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
						mMapRequestSearchModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
						
						
						// cause some hardware information
						mMapRequestSearchModel.put("only_id", C_SYSTEM_SETTING.IMEI); // device only id
						mMapRequestSearchModel.put("device", C_SYSTEM_SETTING.MODEL);
						
						HttpConnect.doGet(mMapRequestSearchModel,false, new HttpConnect.HttpListener() {
							
							@Override
							public void requestResponse(String url, String content, int code) {
							}
							
							@Override
							public void requestResponse(String url, String content) {
								map.getOverlays().clear();
								map.postInvalidate();
								
								productNearItems.clear();
								productNearItems = VKItemUtils.parsalJsonToNearproduct(content);
							}
							
							@Override
							public void requestCompleteOnMainThread(String url, String content, int code) {
							}

							@Override
							public void requestCompleteOnMainThread(String url, String content) {
								page_layout.setVisibility(View.INVISIBLE);
								// Marks the keyword search as current, so later filter changes in
								// getChooseData resend it.
								currentResult = 1;
								
								titleText.setText("附近 "+text);
								
								if(productNearItems == null || productNearItems.isEmpty()){
									Toast.makeText(mapActivity, "暂无搜索结果", 2000).show();
								}else sortShopPin(productNearItems);
							}
						});
						
					}else{
						ll.removeView(searchLayout);
						mAddressDrag.setClickable(true);
						showKeyBoard(searchEditText, true);
						
						// Empty text returns to page 1 of nearby results around the last query
						// centre.
						pageNum = 1;
						map.getController().setCenter(lastMapCenterPoint);
						loadProductFromGPS(new Point(lastMapCenterPoint.getLongitudeE6(), lastMapCenterPoint.getLatitudeE6()),String.valueOf(pageNum));
					}
						
				}
			});
			
			refreshBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bar slides in from the right edge over 500 ms, and fillAfter keeps it in
					// its final place.
					Animation newAnimation = new TranslateAnimation(Integer.valueOf(C_SYSTEM_SETTING.SCREENWIDTH), 0, 0, 0);
					newAnimation.setDuration(500);
					newAnimation.setFillAfter(true);
					searchLayout.startAnimation(newAnimation);
					try{
						// Adding a view that already has a parent throws; the exception is caught
						// and printed.
						ll.addView(searchLayout,rl);
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					// The address button is disabled while the bar is open, and cancel or search
					// enables it again.
					mAddressDrag.setClickable(false);
					searchEditText.requestFocus();
					showKeyBoard(searchEditText, true);
				}
			});
        	
			break;
		}
	}
	
	/**
	 * Restores the list-mode overlays after the custom pin took over the map: the location overlay
	 * first, then each product pin from the last sortShopPin.
	 */
	private void resumeNormal() {
		map.getOverlays().clear();
		map.getOverlays().add(mLocationOverlay);
		if (pinItems != null) {
			for (PinView pin : pinItems) {
				map.getOverlays().add(pin);
			}
		}
		map.invalidate();
	}
	
	/**
	 * Does nothing until initPopView has created the popup.
	 */
	private void showPopView(boolean isshow) {
		if (popView != null) {
			popView.setVisibility(isshow?View.VISIBLE:View.GONE);
		}
	}
	
	/**
	 * Converts degrees to microdegrees by truncating toward zero, e.g. 31.2304 gives 31230400.
	 */
	public static GeoPoint createGeoPoint(CustomPoiInfo pinInfo) {
		return new GeoPoint((int)(pinInfo.latitude*1E6), (int)(pinInfo.longitude*1E6));
	}
	
	/**
	 * An overlay holding exactly one marker for a BDPinModel. mModel.type picks the behaviour: 0
	 * ignores taps, 1 opens the product popup for this and nearby pins, 2 can be dragged and opens
	 * the add-address view.
	 */
	public class PinView extends ItemizedOverlay<OverlayItem> {
		
		private boolean isDrag;
		BDPinModel mModel = null;
		OverlayItem self = null;
		
		public PinView(BDPinModel model) {
			// boundCenterBottom anchors the marker's bottom centre on the point; populate runs
			// after mModel is set because createItem reads it.
			super(boundCenterBottom(model.drawable));
			this.mModel = model;
			populate();
		}

		@Override
		protected OverlayItem createItem(int index) {
			// The item is rebuilt from the model's current coordinates each time, so populate
			// after a drag moves the marker.
			self = new OverlayItem(new GeoPoint((int)(mModel.pinInfo.latitude*1E6), (int)(mModel.pinInfo.longitude*1E6)), "", "");
			return self;
		}

		@Override
		public int size() {
			// Fixed at one, matching the single item createItem builds.
			return 1;
		}
		
		@Override
		protected boolean onTap(int index) {
			// Product pins refresh the popup list before showing it; address pins open the address
			// view and give it input focus.
			GeoPoint point = createGeoPoint(this.mModel.pinInfo);
			if (this.mModel.type == 1) {
				refreshPopView();
				showFullPopView(point);
			} else if (mModel.type == 2){
				showFullAddressView(point);
				addAddressView.becomeFirstResponder();
			}
			return true;
		}
		
		@Override
		public boolean onTap(GeoPoint p, MapView mapView){
			// Both floating views are created before super dispatches the tap to onTap(int), which
			// uses them.
			initPopView();
			initAddressView();
			return super.onTap(p, mapView);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			// Only type-2 pins intercept touches; other types and unhandled actions fall through
			// to the default overlay handling.
			boolean ret = true;
			if (mModel.type == 2) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					Projection project = mapView.getProjection();
					GeoPoint geopoint = createGeoPoint(mModel.pinInfo);
					Point pinPoint = project.toPixels(geopoint, null);
					// A drag starts only when the finger lands within 150 px of the pin, e.g. 30
					// px right and 40 px down is 50 px away and starts one; otherwise false lets
					// the map pan.
					isDrag = checkPinIsNear(pinPoint, new Point((int)event.getX(), (int)event.getY()), 150);
					return isDrag;
				} else if (event.getAction()==MotionEvent.ACTION_MOVE) {
					// The pin follows the finger by converting the touch pixel to coordinates and
					// repopulating the overlay.
					if (isDrag) {
						GeoPoint newPoint = mapView.getProjection().fromPixels((int)event.getX(), (int)event.getY());
						mModel.pinInfo.latitude = (float) (newPoint.getLatitudeE6() / 1E6);
						mModel.pinInfo.longitude = (float) (newPoint.getLongitudeE6() / 1E6);
						populate();
						mapView.invalidate();
						return ret;
					}
				} else if (event.getAction()==MotionEvent.ACTION_UP) {
					// Releasing a drag opens the address view at the new position.
					if (isDrag) {
						isDrag = false;
						
						GeoPoint point = createGeoPoint(mModel.pinInfo);
						showFullAddressView(point);
						addAddressView.becomeFirstResponder();
					}
				}
			}
			ret = super.onTouchEvent(event, mapView);
			return ret;
		}

		private void showFullAddressView(GeoPoint point) {
			initAddressView();
			// The view is anchored at the pin with offsets of -4 and -88 px so it sits above the
			// marker.
			map.updateViewLayout(addAddressView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, point, -4, -88, MapView.LayoutParams.BOTTOM_CENTER));
			addAddressView.setVisibility(View.VISIBLE);
			// shift the map center up so the address view is visible
			Projection project = map.getProjection();
			Point topPoint = new Point(0,0);
			project.toPixels(point, topPoint);
			// Centring 180 px above the pin puts the pin below the middle of the screen, leaving
			// room for the view over it.
			GeoPoint topLeftPoint = project.fromPixels(topPoint.x, topPoint.y-180);
			map.getController().setCenter(topLeftPoint);
			
			//  change title view mode
			showTitleViewModel(1);
		}
		
		private void showFullPopView(GeoPoint point) {
			
			int popviewtomarkermarginleft = -5;
			int popviewtomarkermarginbottom = -65;
			
			// Screens 320 px wide or narrower use smaller offsets to anchor the popup to the
			// marker.
			if(getWindowManager().getDefaultDisplay().getWidth() <=320){
				popviewtomarkermarginleft = -6;
				popviewtomarkermarginbottom = -30;
			}
			
			
			map.updateViewLayout(popView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, point, popviewtomarkermarginleft, popviewtomarkermarginbottom, MapView.LayoutParams.BOTTOM_CENTER));
			popView.setVisibility(View.VISIBLE);
			// shift the map center up so the product view is visible
			Projection project = map.getProjection();
			Point topPoint = new Point(0,0);
			project.toPixels(point, topPoint);
			// Same 180 px upward shift as the address view, so the popup above the pin stays on
			// screen.
			GeoPoint topLeftPoint = project.fromPixels(topPoint.x, topPoint.y-180);
			map.getController().setCenter(topLeftPoint);
		}
		
		public void refreshPopView() {
			popView.refreshPopProduct(getNearPoint());
		}
		
		/**
		 * Straight-line pixel distance, strictly less than max, e.g. points 30 px and 40 px apart
		 * on the two axes are 50 px apart, which passes for 150 but not for 40.
		 */
		private boolean checkPinIsNear(Point pin, Point pin2, int max) {
			return Math.sqrt(Math.pow(pin.x-pin2.x, 2) + Math.pow(pin.y-pin2.y, 2)) < max;
		}
		
		/**
		 * Converts both points to screen pixels at the current zoom, so nearness depends on how
		 * far the map is zoomed in.
		 */
		private boolean checkPinIsNear(GeoPoint point1, GeoPoint point2, int max) {
			Projection project = map.getProjection();
			Point pin1 = project.toPixels(point1, null);
			Point pin2 = project.toPixels(point2, null);
			return checkPinIsNear(pin1, pin2, max);
		}
		
		private ArrayList<ProductNearList> getNearPoint() {
			ArrayList<ProductNearList> productList = new ArrayList<ProductNearList>();
			// The tapped pin's product comes first, followed by any other pin within 40 px in
			// pinItems order.
			productList.add((ProductNearList)mModel.obj);
			
			GeoPoint mSelfPoint = createGeoPoint(mModel.pinInfo);
			for (int i = 0; i < pinItems.size(); i++) {
				PinView otherPin = pinItems.get(i);
				if (!otherPin.equals(this)) {
					BDPinModel otherModel = otherPin.mModel;
					GeoPoint mOtherPoint = createGeoPoint(otherModel.pinInfo);
					// within 40 pixels on screen
					if (checkPinIsNear(mSelfPoint, mOtherPoint, 40)){
						productList.add((ProductNearList) otherModel.obj);
					}
				}
			}
			return productList;
		}
	}
	
	/**
	 * Thin subclass of the SDK's location overlay with no added behaviour.
	 */
	public class MyLocation extends MyLocationOverlay {
		public MyLocation(Context c, MapView mapView) {
			super(c, mapView);
		}
	}

	/**
	 * Adds a fresh location overlay and, on the first fix, recentres at zoom 16 only in list mode;
	 * a failure shows a toast instead.
	 */
	private void myLocation() {
		mLocationOverlay = new MyLocation(getApplicationContext(), map);
		mLocationOverlay.enableMyLocation();
		map.getOverlays().add(mLocationOverlay);
		mLocationOverlay.runOnFirstFix(new Runnable(){
			@Override
			public void run() {
				try {
					if (fromList) { 
						map.getController().setCenter(mLocationOverlay.getMyLocation());
						map.getController().setZoom(16);
					}
				}catch (Exception e) {
					e.printStackTrace();
					MyToast.ImageToast(MyLorbeVexActivity.getInstance(), "无法获取当前位置",
							Toast.LENGTH_SHORT);
				}
			}
		});
		
	}

	/**
	 * Synchronous nearby request at the last GPS position for page 1; on an exception the list
	 * stays empty.
	 */
	protected void getProductItem() {
		this.productItems = new ArrayList<ProductList>();
		try {
			this.productItems = HttpConnect.getNearByProduct(CityList.cityId, Double.toString(InitLocation.nowLocation.getLongitude()),Double.toString(InitLocation.nowLocation.getLatitude()), "1");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void getProductItem(Point nowPoint) {
		this.productItems = new ArrayList<ProductList>();
		try {
			// x is longitude and y is latitude in microdegrees, scaled back to degree strings for
			// the request.
			this.productItems = HttpConnect.getNearByProduct(CityList.cityId, Double.toString(nowPoint.x/1e6),Double.toString(nowPoint.y/1e6), "1");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to the analytics agent before the map services are released.
		MobclickAgent.onPause(this);
		try{			
			lorbevexApplication app = (lorbevexApplication)this.getApplication();
			// Releases the map manager, shake detector and location updates; any exception, e.g.
			// before the location overlay exists, is swallowed.
			app.mBMapMan.stop();
			if (shakeManager != null)
				shakeManager.pause();
			mLocationOverlay.disableMyLocation();
			mLocationOverlay.disableCompass();			
		}catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try {
			// Re-enables location and compass, then restarts the shared map manager that onPause
			// stopped.
			mLocationOverlay.enableMyLocation();
			mLocationOverlay.enableCompass();
			lorbevexApplication app = (lorbevexApplication)this.getApplication();
			app.mBMapMan.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes an open side panel first; otherwise, in list mode, it drops the map reference so a
	 * pending move timer shows no shake, then hides the dialog and finishes.
	 */
	private void onBack() {
		if (isShowAddressLayout()) {
			// CLOSE SIDE LAYOUT
			showAddressLayout();
		} else {
			if(isBacktoChangeMode){
				try{
					if(map != null){
						map = null;
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(waitView.isShowing()){
				waitView.hide();
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through onBack; the method returns true for every key, so this activity
		// consumes all key-down events.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBack();
		}
		return true;
	}
	
	/**
	 * Lowers the zoom one level at a time while the point projects outside the display, calling
	 * itself to re-check, and stops at level 3. E.g. a pin still off screen at 16 and 15 but
	 * visible at 14 ends at 14.
	 */
	private void resetZoom(GeoPoint gPoint){
		try{
			Projection projection = map.getProjection();
			android.graphics.Point pt = projection.toPixels(gPoint,null);
			Log.v("Point",pt.x + ":" + pt.y);
			Display display = this.getWindowManager().getDefaultDisplay();
			// Only points outside the display's width and height cause a zoom change; visible
			// points leave the zoom as it is.
			if(pt.x < 0 || pt.x > display.getWidth() || pt.y < 0 || pt.y > display.getHeight()){
				currentZoom--;
				if(currentZoom < 3){
					currentZoom = 3;
					return;
				}
				if(currentZoom > 18){
					currentZoom = 18;
				}else{
					map.getController().setZoom(currentZoom);
					resetZoom(gPoint);
				}
			}
		}catch (Exception e) {
			Log.e("Exception",e.toString());
		}
		
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	private void sortShopPin(ArrayList<ProductNearList> list){
		// Builds a new pin list from the products; it replaces the earlier list without removing
		// old overlays, so callers clear the map first.
		pinItems = new ArrayList<PinView>();
		// Zoom starts at 16 and every pin can only lower it, so after the loop the zoom fits every
		// pin checked.
		currentZoom = 16;
		// handle productList
		for(int i = 0;i < list.size();i++) {
			ProductNearList product = list.get(i);
			BDPinModel model = new BDPinModel();
			int markerType;
			// An empty parent category uses the default marker; other values are parsed as a
			// category number for getMarkType.
			if ( product.getCatePid().equals("") ) {
				markerType = getMarkType(0);
			} else {
				markerType = getMarkType(Integer.parseInt(product.getCatePid()));
			}
			model.drawable = getResources().getDrawable(markerType);
			model.obj = product;
			model.pinInfo.name = product.getShopName();
			
			// point 
			model.pinInfo.latitude = Float.parseFloat( product.getBaiduLat() ==null ? "0":product.getBaiduLat() );
			// Missing coordinates become "0", placing the pin at latitude or longitude zero.
			model.pinInfo.longitude = Float.parseFloat( product.getBaiduLng() ==null ? "0" : product.getBaiduLng() );
			// list pin
			model.type = 1;
			model.pinInfo.address = product.getRealAddr();
			model.pinInfo.districtName = product.getRealAddr();
			
			PinView pin = new PinView(model);
			pinItems.add(pin);
			GeoPoint gPoint = new GeoPoint((int)(model.pinInfo.latitude*1E6), (int)(model.pinInfo.longitude*1E6));

			// Runs for each pin in turn, so the zoom fits every product before the overlays are
			// added.
			resetZoom(gPoint);
		}
		// The location overlay is added before the pins, then the map redraws.
		if (map!=null) {
			map.getOverlays().add(mLocationOverlay);
			for(int i = 0;i < pinItems.size();i++) {
				map.getOverlays().add(pinItems.get(i));
			}
			map.refreshDrawableState();
			map.invalidate();
		}
		if (pinItems.size()>0) {
			Toast.makeText(mapActivity, "总共为您找到" + pinItems.size() +"个团购信息!", 2000).show();
		}
	}
	
	/**
	 * Builds the nearby request: the given point in microdegrees, or the last GPS fix when null,
	 * plus filters, page, a fixed radius and device details. The reply updates the title, paging
	 * bar, pins and page cache.
	 */
	private void loadProductFromGPS(Point currentPoint,String pageid){
		
		mMapRequestModel.put("m", "Android");
		mMapRequestModel.put("a", "nearProductKeywords");
		
		if(currentPoint != null){
			mMapRequestModel.put("lng", "" + Double.toString(currentPoint.x/1e6));
			mMapRequestModel.put("lat", "" + Double.toString(currentPoint.y/1e6));
		}else {
			// Without a point the GPS fix becomes the paging centre, so later pages use the same
			// spot.
			lastMapCenterPoint=new GeoPoint((int)(InitLocation.nowLocation.getLatitude()*1E6), (int)(InitLocation.nowLocation.getLongitude()*1E6));
			mMapRequestModel.put("lng", ""+InitLocation.nowLocation.getLongitude());
			mMapRequestModel.put("lat", ""+InitLocation.nowLocation.getLatitude());
		}
		
		// Filter values are copied after the coordinates, so any filter with the same key wins
		// over them.
		for (String key : mSelectMap.keySet()) { 
			mMapRequestModel.put(key, mSelectMap.get(key));
		}
		
		// pageid is the string form of the one-based page number requested.
		mMapRequestModel.put("pageid", pageid);
		mMapRequestModel.put("len", "2000");
		
		// cause some hardware information
		mMapRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		mMapRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		mMapRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI); // device only id
		mMapRequestModel.put("device", C_SYSTEM_SETTING.MODEL);
		
		HttpConnect.doGet(mMapRequestModel,false, new HttpConnect.HttpListener() {
			
			@Override
			public void requestResponse(String url, String content, int code) {
			}
			
			@Override
			public void requestResponse(String url, String content) {
				// Parsed on the response callback; the main-thread callback below uses the stored
				// list.
				productNearItems = VKItemUtils.parsalJsonToNearproduct(content);
			}
			
			@Override
			public void requestCompleteOnMainThread(String url, String content, int code) {
			}

			@Override
			public void requestCompleteOnMainThread(String url, String content) {
				
				// A nearby reply marks nearby mode as current and shows the paging bar even if it
				// is empty.
				currentResult = 0;
				((TextView) mTitleView.findViewById(R.id.map_titlename)).setText("附近团购");
				page_layout.setVisibility(View.VISIBLE);
				
				if(productNearItems.isEmpty()){
					
					if (waitView.isShowing()) {
						waitView.hide();
					}
					
					// An empty later page steps pageNum back so the user stays on the last page
					// that had data; an empty first page clears the map.
					if(pageNum > 1){
						pageNum -= 1;
					}else{
						try{
							map.getOverlays().clear();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					Toast.makeText(mapActivity, "附近没有团购，"+"建议您换一个地方试试", 2000).show();
				}else {
					
					if (waitView.isShowing()) {
						waitView.hide();
					}
					
					// Old pins are cleared before the new ones are drawn, with an invalidate so
					// the map redraws.
					try{
						if(!map.getOverlays().isEmpty()){
							map.getOverlays().clear();
							// need to refresh overlays for baidu map api 
							map.postInvalidate();
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					sortShopPin(productNearItems);
					// first page with data
					if(pageNum == 1 && productNearItems.size() > 0){
						// Page 1 sets the label and total, then starts a fresh cache holding only
						// this page.
						pageText.setText("第1-"+String.valueOf(productNearItems.size())+"家");
						pageCount = productNearItems.size();
						
						productNearCacheList = new HashMap<String, ArrayList<ProductNearList>>();
						productNearCacheList.put(String.valueOf(pageNum), productNearItems);
					}else if(pageNum > 1 && productNearItems != null){
						pageCount += productNearItems.size();
						
						int startNum = (pageNum -1)*30;
						int endNum = productNearItems.size() + (pageNum -1)*30;
						
						pageText.setText("第" + String.valueOf(startNum + 1) + "-" + endNum + "家");
						
						productNearCacheList.put(String.valueOf(pageNum), productNearItems);
					}
				}
			}
		});
	}

	/**
	 * Categories 1 to 10 map to their own marker drawables; any other number, including 0, gets
	 * cate_6.
	 */
	public static int getMarkType(int cateid) {
		int markerType = R.drawable.cate_6;
		switch (cateid) {
		case 1:
			markerType = R.drawable.cate_1;
			break;
		case 2:
			markerType = R.drawable.cate_2;
			break;
		case 3:
			markerType = R.drawable.cate_3;
			break;
		case 4:
			markerType = R.drawable.cate_4;
			break;
		case 5:
			markerType = R.drawable.cate_5;
			break;
		case 6:
			markerType = R.drawable.cate_6;
			break;
		case 7:
			markerType = R.drawable.cate_7;
			break;
		case 8:
			markerType = R.drawable.cate_8;
			break;
		case 9:
			markerType = R.drawable.cate_9;
			break;
		case 10:
			markerType = R.drawable.cate_10;
			break;
		}
		return markerType;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onGetNetworkState(int arg0) {
		
	}

	@Override
	public void onGetPermissionState(int arg0) {
		
	}

	/**
	 * The map activity is told no route is being displayed.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Sets the start at the current GPS fix and the end at the detail shop, and zooms to twice
	 * their coordinate gaps. E.g. gaps of 0.01° give 10000 microdegrees and a 20000 span. The
	 * toast warns when the city or location data is missing, and the search still runs.
	 */
	private void setEndAndStart(){
		int nLat = Math.abs((int)(detailLat*1e6) - (int)(InitLocation.nowLocation.getLatitude()*1e6));
		int nLen = Math.abs((int)(detailLon*1e6) - (int)(InitLocation.nowLocation.getLongitude()*1e6));
		map.getController().zoomToSpan(nLat*2, nLen*2);
		startPoint = new MKPlanNode();
		startPoint.pt = new GeoPoint((int)(InitLocation.nowLocation.getLatitude()*1e6),(int)(InitLocation.nowLocation.getLongitude()*1e6));
		endPoint = new MKPlanNode();
		endPoint.pt = new GeoPoint((int)(detailLat*1e6),(int)(detailLon*1e6));
		if(startPoint == null || InitLocation.cityGps ==null || CityList.tempCity == null){
			Toast.makeText(this, "无法获取起始终止点", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Flips the soft keyboard's current visibility through toggleSoftInput; the refresh button
	 * calls it to open the keyboard, and the search and cancel paths call it again to close it.
	 */
	void showKeyBoard(EditText mEditText, boolean mIsShow) {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
