/*
 * Provides an abstract activity that runs several list screens in one ListView: a product list, a
 * product detail page with its comments, a shop detail page with its comments, and a cross/user
 * list. The inherited `index` field names the current layer. Request methods fill parameter maps
 * with the action, ids, page, location and device fields, then send them through HttpConnect. Each
 * HttpListener field sends its main-thread callback to a completion handler, which drops the
 * result if `index` has since changed, then builds or extends an adapter and updates the footer
 * view tagged 1000. onMoreClick reuses the stored request maps for paging, onBack steps back one
 * layer, and cleanMemory frees cached images for the current layer.
 */
package com.lorbevex.activitytab;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.ItemDatail.VKItemDetailAdapter;
import com.lorbevex.ItemList.ItemListAdapter;
import com.lorbevex.ItemList.VKBaseAdapter;
import com.lorbevex.R;
import com.lorbevex.TabChange;
import com.lorbevex.custom.VKMoreView;
import com.lorbevex.custom.VKSelectView;
import com.lorbevex.custom.VKTimeBarView;
import com.lorbevex.data.Comment;
import com.lorbevex.data.CrossList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.HttpConnect.HttpListener;
import com.lorbevex.data.ProductList;
import com.lorbevex.data.ShopComment;
import com.lorbevex.data.ShopDetail;
import com.lorbevex.data.ShopList;
import com.lorbevex.data.TimePeriod;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.map.InitLocation;
import com.lorbevex.myLorbevex.HistoryRecord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses must supply initView and initMainListData. The speech callbacks are empty here, so a
 * subclass that uses showSpeakView must override onResults to get the recognised text.
 */
public abstract class VKMainListActivity extends VKListActivity implements RecognizerDialogListener{
    /**
     * The layer ids are compared against the inherited `index` and against the `layer` argument of
     * onMoreClick, so each value must stay unique.
     */
    public static final int INDEX_ITEMLIST=2,INDEX_ITEMDETAIL=3,INDEX_COMMENT=4,INDEX_SHOP=6,INDEX_SHOPLIST=7;
    public static final int INDEX_MAINLIST = 1,INDEX_LOADING = 0,INDEX_CROSS_ITEMLIST= 8;
    /**
     * Set in onCreate before any listener can fire; the anonymous listeners use it as the Context
     * for toasts and adapters.
     */
    public VKMainListActivity mSelf;
    /**
     * Filled by getItemListData, cleared when a fresh first page arrives, and indexed by list
     * position in the item click handler.
     */
    public ArrayList<ProductList> productListArray=new ArrayList<ProductList>();
    /**
     * Filled by getUserItemListData for the cross list and cleared on a fresh first page, like
     * productListArray.
     */
    public ArrayList<CrossList> crossListArray=new ArrayList<CrossList>();
    /**
     * Raw list filled by the comment parser. prepareCommentRequest resets it, and onBack hands it
     * to the detail adapter again when returning from the shop layer.
     */
    protected ArrayList commentList=new ArrayList();
    /**
     * Holds ShopComment objects from every shop comment page received so far; the shop adapter
     * always receives the whole list.
     */
    protected ArrayList shopcommentList=new ArrayList();
    /**
     * Replaced on each list response and then holds only the rows parsed from that response;
     * appended pages go into the adapter, not into this list.
     */
    public ArrayList<HashMap<String, Object>> itemListShow =new ArrayList<HashMap<String,Object>>();
    /**
     * detailRequestComplete replaces it with the parsed detail rows, and each comment page then
     * appends its rows to it.
     */
    public ArrayList<HashMap<String,Object>> itemDetailShow =new ArrayList<HashMap<String,Object>>();
    /**
     * The impression listener expects row 0 to carry a ShopDetail under key "type".
     */
    public ArrayList<HashMap<String,Object>> itemShopDetailShow =new ArrayList<HashMap<String,Object>>();
    /**
     * Paging state for the product and cross lists: onMoreClick increments its "pageid" or "pid"
     * in place, so the next call asks for the following page.
     */
    public HashMap<String,String> mListRequestModel=new HashMap<String,String>();
    /**
     * Shared by requestProductCommentList and prepareCommentRequest; both clear it before
     * refilling, and onMoreClick increments its "pageid".
     */
    public HashMap<String,String> mCommentRequestModel=new HashMap<String, String>();
    /**
     * Paging model for shop comments; onMoreClick(INDEX_SHOP) increments its "pageid" for each
     * further page.
     */
    public HashMap<String,String> mShopCommentRequestModel=new HashMap<String, String>();
    /**
     * Kept after sending so the impression listener can read back the submitted "content" and show
     * it without a new request.
     */
    public HashMap<String,String> mShopImpressRequestModel=new HashMap<String,String>();
    public TimePeriod timePeriod_Today=new TimePeriod();
    /**
     * Stays null until initSelf finds it. setTimerbarShow checks for null, but the detail and back
     * handlers call it directly, so those paths need a layout that contains it.
     */
    public VKTimeBarView mTimerBar=null;
    
    /**
     * Collects filter choices across clicks; each category overwrites only its own keys, so
     * earlier choices in other categories remain.
     */
    protected HashMap<String, String> mSelectMap=new HashMap<String,String>();
    protected VKSelectView mSelectView;
    /**
     * Passed to every ItemListAdapter and forwarded to ProductInfoActivity as the "isSelectSence"
     * extra.
     */
    boolean isSelectSences;
    private RecognizerDialog iatDialog;
    
    private int visibleLastIndex = 0;//最后的可视项索引 
    private int visibleItemCount = 0;// 当前窗口可见项总数
    /**
     * Cleared in onCreate and at the start of each product or cross list completion.
     */
    public boolean isRequstingNearbyData;
    /**
     * When true, a successful detail load also requests the first comment page and scrolls to the
     * last row, then resets to false so this happens once.
     */
    public boolean godetailbottom = false;
    
    public ArrayList<ShopList> shopListArray=new ArrayList<ShopList>();
    public HashMap<String,String> mShopListRequestModel=new HashMap<String,String>();
    
    /**
     * Of its callbacks, only the two-argument main-thread one does anything.
     */
    protected HttpListener mShopImpressionSendListener=new HttpListener() {
        
        @Override
        public void requestResponse(String url, String m) {
        }
        
        @Override
        public void requestCompleteOnMainThread(String url, String m) {
            finishRequestSendImpression(url, m);
        }
        
        private void finishRequestSendImpression(String url, String m) {
            // The parsed reply text is always shown as a toast; the local update below runs only
            // when that text contains "成功".
            String re = VKItemUtils.parselJsonToShopSendImpression(m);
            Toast.makeText(mSelf, re, Toast.LENGTH_SHORT).show();
            if (re.contains("成功")) {
                // Adds the submitted text to the impressions of the displayed ShopDetail.
                // Uri.decode reverses the Uri.encode applied in requestShopImpress, so the list
                // shows the text as the user typed it.
                if (itemShopDetailShow != null && itemShopDetailShow.size() > 0) {
                    // The cast assumes row 0 holds a ShopDetail under "type"; any other object
                    // there throws ClassCastException.
                    ShopDetail detail = (ShopDetail) itemShopDetailShow.get(0).get("type");
                    detail.getShopImpression().add(Uri.decode(mShopImpressRequestModel.get("content")));
                    shopDetailAdapter.notifyDataSetChanged();
                }
            }
            
        }
        
        @Override
        public void requestCompleteOnMainThread(String url, String m, int layer) {
            
        }
        
        @Override
        public void requestResponse(String url, String m, int layer) {
            
        }
    };
    
    /**
     * Each page of product comments ends up in finishRequestCommentList on the main thread.
     */
    protected HttpListener mCommentListListener=new HttpListener() {
        
        @Override

        public void requestResponse(String url, String m) {
        }
        
        @Override
        public void requestCompleteOnMainThread(String url, String m) {
        	finishRequestCommentList(url, m);
        }

        
        @Override
        public void requestCompleteOnMainThread(String url, String m, int layer) {
            
        }
        
        @Override
        public void requestResponse(String url, String m, int layer) {
            
        }
    };

    /**
     * Each page of shop comments ends up in finishRequestShopCommentList on the main thread.
     */
    protected HttpListener mShopCommentListListener=new HttpListener() {
        
        @Override

        public void requestResponse(String url, String m) {
        }
        
        @Override
        public void requestCompleteOnMainThread(String url, String m) {
        	finishRequestShopCommentList(url, m);
        }

        
        @Override
        public void requestCompleteOnMainThread(String url, String m, int layer) {
            
        }
        
        @Override
        public void requestResponse(String url, String m, int layer) {
            
        }
    };
    /**
     * Discards the response if the user has left the detail layer. The parser adds Comment objects
     * to commentList and returns display rows. Those rows are appended after the detail rows, and
     * the adapter then receives the whole comment list. An empty page hides the footer, which ends
     * paging.
     */
    protected void finishRequestCommentList(String url, String m) {
        if (index == INDEX_ITEMDETAIL) {
            ArrayList<HashMap<String,Object>> li = VKItemUtils.parselJsonToComment(m, commentList);
            if (li.size() != 0) {
                for (int i = 0; i < li.size(); i++) {
                    HashMap<String,Object> map = li.get(i);
                    itemDetailShow.add(map);
                }
                itemDetailAdapter.setCommentList(commentList);
                itemDetailAdapter.notifyDataSetChanged();
                // Unlike the list handlers, this lookup is not null-checked, so the footer view
                // must be present in the list.
                VKMoreView mMoreView = (VKMoreView) mListView.findViewWithTag(1000);
                mMoreView.setStyle(1);
                mMoreView.stop("点击查看点评...");
            } else {
                showMoreView(false);
            }
        }
    }
    /**
     * Runs only while the shop layer is shown. Each parsed ShopComment is wrapped in its own row
     * map under key "a" and appended, and it is also added to shopcommentList so the adapter sees
     * every page. An empty page hides the footer.
     */
    protected void finishRequestShopCommentList(String url, String m) {
        if (index == INDEX_SHOP) {
            ArrayList<ShopComment> li = VKItemUtils.parselJsonToShopComment(m, null);
            shopcommentList.addAll(li);
            if (li.size() != 0) {
                for (int i = 0; i < li.size(); i++) {
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("a", li.get(i)); 
                    itemShopDetailShow.add(map);
                }
                shopDetailAdapter.setComment(shopcommentList);
                shopDetailAdapter.notifyDataSetChanged();
                VKMoreView mMoreView = (VKMoreView) mListView.findViewWithTag(1000);
                mMoreView.setStyle(1);
                mMoreView.stop("点击查看点评...");
            } else {
                showMoreView(false);
            }
        }
    }
    /**
     * Main-thread completions of cross/user list requests go to userListRequestComplete.
     */
    protected HttpListener mUserListListener=new HttpListener() {
        
        @Override
        public void requestResponse(String url, String m) {
            
        }
        
        @Override
        public void requestCompleteOnMainThread(String url, String m) {
            userListRequestComplete(url, m);
        }
        
        @Override
        public void requestCompleteOnMainThread(String url, String m, int layer) {
            
        }
        
        @Override
        public void requestResponse(String url, String m, int layer) {
            
        }
    };
    /**
     * Main-thread completions of product list requests, including pages sent by onMoreClick and
     * processListMoreClick, go to productListRequestComplete.
     */
    protected HttpListener mProductListListener=new HttpListener() {
        
        @Override
        public void requestResponse(String url, String m) {
            
        }
        
        @Override
        public void requestCompleteOnMainThread(String url, String m) {
            productListRequestComplete(url, m);
        }
        
        @Override
        public void requestCompleteOnMainThread(String url, String m, int layer) {
            
        }
        
        @Override
        public void requestResponse(String url, String m, int layer) {
            
        }
    };
    /**
     * Main-thread completions of product detail requests go to detailRequestComplete.
     */
    protected HttpListener mProductDetailListener=new HttpListener() {
        
        @Override

        public void requestResponse(String url, String m) {
        }
        
        @Override
        public void requestCompleteOnMainThread(String url, String m) {
        	detailRequestComplete(url, m);
        }

        
        @Override
        public void requestCompleteOnMainThread(String url, String m, int layer) {
            
        }
        
        @Override
        public void requestResponse(String url, String m, int layer) {
            
        }
        
    };
    /**
     * Public so that other classes can pass it to requestShopDetailList-style calls; its
     * completion goes to the private method declared inside this listener.
     */
    public HttpListener mShopDetailListener=new HttpListener() {
        
        @Override

        public void requestResponse(String url, String m) {
        }
        
        @Override
        public void requestCompleteOnMainThread(String url, String m) {
        	shopdetailRequestComplete(url, m);
        }
        
        private void shopdetailRequestComplete(String url, String m) {
        }

        // Resets shop comment paging: it empties the accumulated comments and sets "pageid" to
        // "0", so the first onMoreClick(INDEX_SHOP) sends page 1. Location and device fields are
        // copied in at this moment.
        private void prepareShopCommentRequest(String pid) {
            isShopCommentMore=false;
            pageIdShopComment=1;
            shopcommentList.clear();
            mShopCommentRequestModel.clear();
            mShopCommentRequestModel.put("pageid","0");
            mShopCommentRequestModel.put("shopids", pid);
            mShopCommentRequestModel.put("a", "shopcommentlist");
            mShopCommentRequestModel.put("m", "Android");
            
            //变量标识段
            String longtitude_U =InitLocation.nowLocation.getLongitude()+"";//经度
            String latitude_U   =InitLocation.nowLocation.getLatitude()+"";//纬度
            mShopCommentRequestModel.put("u_lng", longtitude_U);
            mShopCommentRequestModel.put("u_lat", latitude_U);
            mShopCommentRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);// 设备屏幕大小（宽）
            mShopCommentRequestModel.put("height",C_SYSTEM_SETTING.SCREENHEIGHT);// 设备屏幕大小（高）
            mShopCommentRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
            mShopCommentRequestModel.put("device",  C_SYSTEM_SETTING.MODEL);// 机型
            
        }
        
        
        @Override
        public void requestCompleteOnMainThread(String url, String m, int layer) {
            
        }
        
        @Override
        public void requestResponse(String url, String m, int layer) {
            
        }
        
    };
    /**
     * The order matters. super.onCreate must run first so that the inherited list view exists,
     * initSelf finds the timer bar before any handler uses it, and the subclass initView runs
     * last, when that setup is complete.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelf=this;
        isRequstingNearbyData=false;
        {
            initSelf();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
            {
                public void onItemClick(AdapterView<?> arg0, View arg1,
                        int arg2, long arg3) {
                    // The click position is shifted down by one before indexing the arrays, so
                    // clicked row 1 maps to element 0.
                    int position = arg2 - 1;
                    switch (index) {
                    case INDEX_ITEMLIST:
                        // Only emptiness is checked. The shifted position indexes the array
                        // directly, so rows must line up with productListArray.
                        if (productListArray != null && productListArray.size() >= 1) {
                            // Records the clicked product in the history before opening its detail
                            // screen.
                            HistoryRecord.getHistoryRecordData(productListArray.get(position), false);
                            clickItemList(productListArray.get(position).getProductID());
                        }
                        break;
                    case INDEX_SHOPLIST:
                        clickItemShopList(shopListArray.get(position).getShopID());
                    default:
                        break;
                    }
                }
            });
            initView();
        }
        
    }
    
    /**
     * Called at the end of onCreate; subclasses set up their own views and first load here.
     */
    public abstract void initView();

    /**
     * Looks up the timer bar by id. If the layout lacks it, the field stays null.
     */
    private void initSelf(){
        mTimerBar=(VKTimeBarView) findViewById(R.id.vk_product_timebar);
    }
    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE. It does nothing while the timer bar is
     * absent.
     */
    public void setTimerbarShow(int visib){
        if (mTimerBar!=null) {
            mTimerBar.setVisibility(visib);
        }
    }
    

    /**
     * Builds a new recognizer dialog on each call, registers this activity as its listener, and
     * sets the "vsearch" engine at a 16 kHz sample rate before showing it.
     */
    public void showSpeakView(){
        iatDialog = new RecognizerDialog(this, "appid=YOUR_IFLYTEK_APPID");
        iatDialog.setListener(this);
        iatDialog.setEngine("vsearch", null, null);
        iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        iatDialog.show();
        
    }
    
  
    
    /**
     * Static and builds a fresh map on each call, so it shares no state with the instance request
     * models. The shop id is sent only when it is non-empty. Location is read from
     * InitLocation.nowLocation at call time, which must be set beforehand.
     */
    public static void   requestProductDetail(String productID,String shopid,HttpListener listener){
        HashMap<String,String> model=new HashMap<String, String>();
        model.put("m", "Android");
        model.put("a", "productInfobaidu");
        model.put("pid",productID);//领团ID
        if (shopid!=null&&shopid.length()>0) {
            model.put("shopids", shopid);
        }
        
        //变量标识段
        String longtitude_U =InitLocation.nowLocation.getLongitude()+"";//经度
        String latitude_U   =InitLocation.nowLocation.getLatitude()+"";//纬度
        model.put("u_lng", longtitude_U);
        model.put("u_lat", latitude_U);
        model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);// 设备屏幕大小（宽）
        model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);// 设备屏幕大小（高）
        model.put("only_id", C_SYSTEM_SETTING.IMEI);
        model.put("device", C_SYSTEM_SETTING.MODEL);// 机型
        HttpConnect.doGet(model, true, listener);
    }
    
    
    /**
     * Clears and refills the shared comment model with the page given. A later
     * onMoreClick(INDEX_ITEMDETAIL) then continues from that page plus one; for example, "2" leads
     * to a next request with "3".
     */
    public void requestProductCommentList(String pid,String pageCount,HttpListener listener){
        mCommentRequestModel.clear();
        mCommentRequestModel.put("m", "Android");
        mCommentRequestModel.put("a", "shaituanlist");
        mCommentRequestModel.put("dealid",pid);
        mCommentRequestModel.put("pageid", pageCount);
        //  标识字段的参数
        String longtitude_U =InitLocation.nowLocation.getLongitude()+"";//经度
        String latitude_U   =InitLocation.nowLocation.getLatitude()+"";//纬度
        mCommentRequestModel.put("u_lng", longtitude_U);
        mCommentRequestModel.put("u_lat", latitude_U);
        mCommentRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);// 设备屏幕大小（宽）
        mCommentRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);// 设备屏幕大小（高）
        mCommentRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
        mCommentRequestModel.put("device", C_SYSTEM_SETTING.MODEL);// 机型
        
        HttpConnect.doGet(mCommentRequestModel, true, listener);
        
    }
    
    
    /**
     * The map is built even for a null id, but nothing is sent in that case. Replies go to
     * mShopDetailListener.
     */
    public void requestShopDetailList(String shipid) {
        HashMap<String, String> model = new HashMap<String, String>();

        model.put("m", "Android");
        model.put("a", "shopinfo");

        model.put("shopids", shipid);

        // 变量标识段
        String longtitude_U = InitLocation.nowLocation.getLongitude() + "";// 经度
        String latitude_U = InitLocation.nowLocation.getLatitude() + "";// 纬度
        model.put("u_lng", longtitude_U);
        model.put("u_lat", latitude_U);
        model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);// 设备屏幕大小（宽）
        model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);// 设备屏幕大小（高）
        model.put("only_id", C_SYSTEM_SETTING.IMEI);
        model.put("device", C_SYSTEM_SETTING.MODEL);// 机型
        if (shipid != null) {
            HttpConnect.doGet(model, true, mShopDetailListener);
        }
    }
    /**
     * The text is URL-encoded before it is stored, and the stored value is what the impression
     * listener later decodes. With a null shop id the model is still filled but not sent.
     */
    public void requestShopImpress(String shipid,String impress){
        mShopImpressRequestModel.clear();
        mShopImpressRequestModel.put("m", "Android");
        mShopImpressRequestModel.put("a", "shopidea");
        mShopImpressRequestModel.put("content", Uri.encode(impress));
        mShopImpressRequestModel.put("shopids", shipid);
        
        // 变量标识段
        String longtitude_U = InitLocation.nowLocation.getLongitude() + "";// 经度
        String latitude_U = InitLocation.nowLocation.getLatitude() + "";// 纬度
        mShopImpressRequestModel.put("u_lng", longtitude_U);
        mShopImpressRequestModel.put("u_lat", latitude_U);
        mShopImpressRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);// 设备屏幕大小（宽）
        mShopImpressRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);// 设备屏幕大小（高）
        mShopImpressRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
        mShopImpressRequestModel.put("device", C_SYSTEM_SETTING.MODEL);// 机型
        if (shipid != null) {
            HttpConnect.doGet(mShopImpressRequestModel, true, mShopImpressionSendListener);
        }
    }
    
    
   /**
    * 加载主列表数据
    * @param listener
    */
    public abstract void initMainListData(HashMap<String,String> model,HttpListener listener);
    
    
    /**
     * Subclasses can override this factory to change the adapter used for both the product and the
     * cross list.
     */
    protected   VKBaseAdapter  getItemListAdapter(Context context,ArrayList<HashMap<String,Object>> datas){
        return new ItemListAdapter(context, datas,isSelectSences);
    }
    
    /**
     * 更新列表数据
     * @param m
     * @param isNeedAdd
     * @return
     */
    protected  ArrayList<HashMap<String,Object>> getItemListData(String m,boolean isNeedAdd){
        // Returns display rows, and appends the parsed products to productListArray when isNeedAdd
        // is true. The inherited pageId is passed to the parser along with the list.
        return VKItemUtils.parselJsonToItems(m,pageId,productListArray, false,isNeedAdd);
    }
    
    /**
     * 用户列表
     * @param m
     * @param isNeedAdd
     * @return
     */
    protected  ArrayList<HashMap<String,Object>> getUserItemListData(String m,boolean isNeedAdd){
        // Same as getItemListData, but for user items, which are collected into crossListArray.
        return VKItemUtils.parselJsonToUserItems(m,pageId,crossListArray, false,isNeedAdd);
    }
    /**
     * Runs only while the cross list is shown. On a first page (isMore false) it clears the
     * backing array and builds a new adapter. On later pages it appends the new rows to the
     * existing adapter, which must already exist. Either way an empty result hides the footer, so
     * paging stops.
     */
    protected void  userListRequestComplete(String url, String m)
    {
        if (index==INDEX_CROSS_ITEMLIST) {
            isRequstingNearbyData=false;
            if (!isMore) {
                crossListArray.clear();
            }
            itemListShow =getUserItemListData(m,true);
            if (!isMore) {
                Log.e("----", "1");
            	// The "NO" branch installs the adapter through checkErrorList instead of
            	// checkEmptyList.
            	if (m !="NO") {
            	    itemListAdapter =getItemListAdapter(mSelf, itemListShow);
                    checkEmptyList(itemListAdapter); 
	            }else{
	            	itemListAdapter =getItemListAdapter(mSelf, itemListShow);
	            	checkErrorList(itemListAdapter); 
	            }
            }
            else {
                Log.e("----", "2");
                if (itemListShow!=null) {
                    for (int i = 0; i < itemListShow.size(); i++) {
                        HashMap<String, Object> map = itemListShow.get(i);
                        itemListAdapter.addItem(map);
                    }
                }
            }
            itemListAdapter.notifyDataSetChanged(); 
            if (itemListShow.isEmpty()) {
                showMoreView(false);
            }
            // The footer lookup is null-checked here. Style 3 is set only for the cross list; the
            // product list handler just stops the footer.
            VKMoreView mMoreView=(VKMoreView) mListView.findViewWithTag(1000);
           if (mMoreView!=null) {
               mMoreView.setStyle(3);
               mMoreView.stop(null);
           }
        }
    } 
    /**
     * Mirrors userListRequestComplete for the product list: it needs the product list layer,
     * resets on a first page, appends to the current adapter on later pages, and hides the footer
     * after an empty page.
     */
    protected void  productListRequestComplete(String url, String m)
    {
        if (index==INDEX_ITEMLIST) {
            isRequstingNearbyData=false;
            if (!isMore) {
                productListArray.clear();
            }
            itemListShow =getItemListData(m,true);
            if (!isMore) {
                
                if (m !="NO") {
                	itemListAdapter =getItemListAdapter(mSelf, itemListShow);
                	checkEmptyList(itemListAdapter); 
                }else{
                	itemListAdapter =getItemListAdapter(mSelf, itemListShow);
                	checkErrorList(itemListAdapter); 
                }
            }
            else {
                if (itemListShow!=null) {
                    for (int i = 0; i < itemListShow.size(); i++) {
                        HashMap<String, Object> map = itemListShow.get(i);
                        itemListAdapter.addItem(map);
                    }
                }
            }
            itemListAdapter.notifyDataSetChanged(); 
            if (itemListShow.isEmpty()) {
                showMoreView(false);
            }
            VKMoreView mMoreView=(VKMoreView) mListView.findViewWithTag(1000);
           if (mMoreView!=null) {
               mMoreView.stop(null);
           }
        }
    } 
    
    /**
     * Runs only on the detail layer. It replaces the detail rows with the parsed response and
     * installs a new VKItemDetailAdapter. When there is at least one row, row 0 configures the
     * timer bar, the list is padded below the bar, and comment paging is reset from row 0's "pid".
     */
    protected void  detailRequestComplete(String url, String m){
        
        if (index==INDEX_ITEMDETAIL) {                     
            
            itemDetailShow=VKItemUtils.parsalJsonToDetail(m);
            itemDetailAdapter=new VKItemDetailAdapter(mSelf, itemDetailShow,0,null,null,null,mListView,mSelf);
            checkErrorList(itemDetailAdapter);
            if (!itemDetailAdapter.isEmpty()) {
                HashMap<String, String> map = (HashMap<String, String>) itemDetailAdapter.getItem(0);
                mTimerBar.setPadding(0, getResources().getInteger(R.integer.mTimerBar_height), 0, 0);

                mTimerBar.setVisibility(View.VISIBLE);
                mTimerBar.initWithProduct(map);
                mTimerBar.bringToFront();
                // The top padding is the bar height plus the spacing resource, and the bottom
                // padding is the spacing alone; both come from integer resources, so they can
                // change without code edits.
                mListView.setPadding(0, getResources().getInteger(R.integer.mTimerBar_height)+getResources().getInteger(R.integer.mtimebar_space), 0, getResources().getInteger(R.integer.mtimebar_space));
                String pid=map.get("pid");
                prepareCommentRequest(pid);
                VKMoreView mMoreView=(VKMoreView) mListView.findViewWithTag(1000);
                mMoreView.setStyle(1);
            }

            // If the footer is missing, stop throws NullPointerException. The catch prints it and
            // skips the jump to the bottom, and godetailbottom then stays true.
            VKMoreView view = (VKMoreView) mListView.findViewWithTag(1000);
            try {
				view.stop("点击查看点评...");
				if(godetailbottom){
					// prepareCommentRequest left "pageid" at "0", so this requests comment page 1.
					// The selection then moves to the last row of the list.
					onMoreClick(INDEX_ITEMDETAIL);
					mListView.setSelection(mListView.getCount() - 1);
					godetailbottom=false;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            
        }
    }
    
    /**
     * Repeats the successful-detail setup for an adapter that is already loaded, but uses a fixed
     * 60-pixel top padding and also stops the footer. Comment paging restarts from row 0's "pid".
     */
    protected void setCommentMoreEnable(String pid){
        if (!itemDetailAdapter.isEmpty()) {
            HashMap<String,String> map=(HashMap<String, String>) itemDetailAdapter.getItem(0);
            mTimerBar.setVisibility(View.VISIBLE);
            mTimerBar.initWithProduct(map);
            mTimerBar.bringToFront();
            mListView.setPadding(0, 60, 0, 0);
            
            String id=map.get("pid");
            prepareCommentRequest(id);
            
            VKMoreView mMoreView=(VKMoreView) mListView.findViewWithTag(1000);
            mMoreView.setStyle(1);
            mMoreView.stop(null);
            
              
        }
    }
    
    /**
     * 获取下一页链接
     * @param oldurl
     * @return
     */
    private String getAppendUrl(String oldurl){
        // The URL must contain "pageid=" followed by an integer; otherwise indexOf returns -1 and
        // substring or valueOf throws. Example: "x?a=b&pageid=3&c=d" gives "pageid=3", then "3",
        // then "pageid=4", and the method returns "x?a=b&pageid=4&c=d".
        int f1=oldurl.indexOf("pageid=");
        String oldappend=oldurl.substring(f1);
        int index1=oldappend.indexOf("&");
        if (index1<0) {
            index1=oldappend.length();
        }
        oldappend=oldappend.substring(0,index1);
        String lastStr=oldappend.substring(oldappend.indexOf("=")+1);
        String newappend="pageid="+(Integer.valueOf(lastStr)+1);
        // String.replace replaces every occurrence of the old segment, not only the first.
        return oldurl.replace(oldappend, newappend);
    }
    /**
     * 处理ListView列表的更多更新
     * @param url
     */
    protected void processListMoreClick(String url){
        // A started footer acts as the busy flag, so repeated clicks send nothing until it is
        // stopped. Only the product list and detail layers get a listener; isMore is set only for
        // the product list, and the other layers start the footer without sending a request.
        VKMoreView mMoreView=(VKMoreView) mListView.findViewWithTag(1000);
        if (!mMoreView.isStart()) {
            mMoreView.start(null);
            if (url.contains("pageid=")) {
                String newurl=getAppendUrl(url);
                HttpListener requestListener=null;
                switch (index) {
                case INDEX_MAINLIST:
                    
                    break;
                case INDEX_ITEMLIST:
                    requestListener=mProductListListener;
                    isMore=true;
                    break;
                case INDEX_COMMENT:
                    
                    break;
                case INDEX_ITEMDETAIL:
                    requestListener=mCommentListListener;
                default:
                    break;
                }
                if (requestListener!=null) {
                    // Sends the rewritten URL string as it stands, instead of a parameter map.
                    HttpConnect.doGet(newurl, false, requestListener);
                }
            }  
        }
    }
    
    /**
     * Only prepares the request and sends nothing. "pageid" starts at "0" because onMoreClick
     * increments it before sending, so the first request asks for page 1. Old comments are cleared
     * so pages from a previous product are not mixed in.
     */
    protected void prepareCommentRequest(String pid){
        isCommentMore=false;
        pageIdComment=1;
        commentList.clear();
        mCommentRequestModel.clear();
        mCommentRequestModel.put("m", "Android");
        mCommentRequestModel.put("a", "shaituanlist");
        mCommentRequestModel.put("dealid",pid);
        mCommentRequestModel.put("pageid", "0");
        //  标识字段的参数
        String longtitude_U =InitLocation.nowLocation.getLongitude()+"";//经度
        String latitude_U   =InitLocation.nowLocation.getLatitude()+"";//纬度
        mCommentRequestModel.put("u_lng", longtitude_U);
        mCommentRequestModel.put("u_lat", latitude_U);
        mCommentRequestModel.put("width", C_SYSTEM_SETTING.SCREENWIDTH);// 设备屏幕大小（宽）
        mCommentRequestModel.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);// 设备屏幕大小（高）
        mCommentRequestModel.put("only_id", C_SYSTEM_SETTING.IMEI);
        mCommentRequestModel.put("device", C_SYSTEM_SETTING.MODEL);// 机型
        
    }
    /**
     * Opens the product screen with request code 0. When this activity runs inside a parent, the
     * slide animation is set on the parent, because that parent performs the visible transition.
     */
    public  void  clickItemList(String productID){
        startActivityForResult(new Intent(this,ProductInfoActivity.class)
        .putExtra("productid", productID)
        .putExtra("isSelectSence", isSelectSences),0);
        if (getParent()!=null) {
            getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        else {
            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Opens the shop screen without waiting for a result, using the same parent-or-self animation
     * rule as clickItemList.
     */
    public  void  clickItemShopList(String shopID){
        startActivity(new Intent(this,ShopInfoActivity.class)
        .putExtra("shopid", shopID));
        if (getParent()!=null) {
            getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        else {
            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    
    /**
     * Finds the filter view, initialises it for the given category and hides it. Any exception is
     * printed and swallowed, so mSelectView may be null afterwards.
     */
    protected void initSelectView(int selectIndex){
        try {
            mSelectView=(VKSelectView) findViewById(R.id.vk_select_view);
            mSelectView.initAction(selectIndex);
            mSelectView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Re-initialises the view on every call, then shows or hides it. Each child click stores that
     * category's ids in mSelectMap: 0 sets cate_pid and cate_cid, 1 sets area and quan, 2 sets
     * ranking, and 3 sets distance.
     */
    protected void showSelectView(boolean isShow,int selectIndex){
        initSelectView(selectIndex);
        
        mSelectView.setVisibility(isShow?View.VISIBLE:View.GONE);
        mSelectView.bringToFront();
        mSelectView.setVKOnSelectClickListener(new VKSelectView.vkOnSelectClickListener() {
            
            @Override
            public void vkOnChildClicked(int selectIndex, HashMap<String,String> map, HashMap<String,String> submap) {
                String getid;
                switch (selectIndex) {
                case 0:
                    getid=map.get("id");
                    mSelectMap.put("cate_pid", getid);
                    getid=submap.get("id");
                    mSelectMap.put("cate_cid", getid);
                    break;
                case 1:
                    getid=map.get("parea");
                    mSelectMap.put("area", getid);
                    getid=submap.get("id");
                    mSelectMap.put("quan", getid);
                    break;
                case 2:
                    getid=map.get("id");
                    mSelectMap.put("ranking", getid);
                    break;
                case 3:
                    getid=map.get("id");
                    mSelectMap.put("distance", getid);

                    break;
                default:
                    break;
                }
                
                // The page is reset to 1 so the filtered results start from the top. The scroll
                // listener is removed after the chooseSelectMap hook runs.
                pageId=1;
                chooseSelectMap(mSelectMap);
                mListView.setOnScrollListener(null);
            }
        });
    }
    
    
    
    /**
     * Hook that receives the full accumulated filter map; the base version does nothing, so
     * subclasses override it to reload the list.
     */
    protected void chooseSelectMap(HashMap<String,String> model){
    }
    
    
    
    @Override
    public void onResults(ArrayList<RecognizerResult> arg0, boolean isLast) {
    }
    
    @Override
    public void onEnd(SpeechError arg0) {
    }
    
    /**
     * Steps back one layer. From the main list it asks whether to exit. From detail it returns to
     * the product list: it hides the timer bar, clears the padding, resets the footer style and
     * reinstalls the list adapter. From shop it returns to detail, restores the bar with 60-pixel
     * padding, and gives the adapter the stored comments again.
     */
    @Override
    public void onBack() {
        switch (index) {
        case VKMainListActivity.INDEX_MAINLIST:
            makesureExit();
            break;
        case VKMainListActivity.INDEX_ITEMDETAIL:
            index=VKMainListActivity.INDEX_ITEMLIST;
            mTimerBar.setVisibility(View.GONE);
            mListView.setPadding(0, 0, 0, 0);
            VKMoreView mMoreView=(VKMoreView) mListView.findViewWithTag(1000);
            mMoreView.setStyle(0);
            mTimerBar.setVisibility(View.GONE);
            checkErrorList(itemListAdapter);
            TabChange.btn_right.setVisibility(View.GONE);
            TabChange.animationToShowHost(true,false);
            
            break;
        case VKMainListActivity.INDEX_SHOP:
            checkErrorList(itemDetailAdapter);
            index = VKMainListActivity.INDEX_ITEMDETAIL;
            TabChange.btn_right.setVisibility(View.GONE);
            TabChange.textView_Title.setText("团购详情");
            TabChange.animationToShowHost(false,true);
            mTimerBar.setVisibility(View.VISIBLE);
            mListView.setPadding(0, 60, 0, 0);
            if (commentList != null && commentList.size() > 0) {
            	itemDetailAdapter.setCommentList(commentList);
            	itemDetailAdapter.notifyDataSetChanged();
            }
		break;
        default:
            break;
        }
        
    }
    
    /**
     * Requests the next page for the given layer. A started footer blocks duplicate requests. Each
     * layer selects its stored model and listener and sets its "more" flag, so the completion
     * handler appends instead of replacing. Unknown layers only start the footer.
     */
    @Override
    public void onMoreClick(int layer) {
        VKMoreView moreview=(VKMoreView) mListView.findViewWithTag(1000);
        if (!moreview.isStart()) {
            moreview.start(null);
            HttpListener requestListener=null;
            HashMap<String,String> mRequestModel=null;
            switch (layer) {
            case INDEX_MAINLIST:
                break;
                
            case INDEX_ITEMLIST:
                mRequestModel=mListRequestModel;
                requestListener=mProductListListener;
                isMore=true;
                break;
            case INDEX_ITEMDETAIL:
                mRequestModel=mCommentRequestModel;
                requestListener=mCommentListListener;
                isCommentMore=true;
                break;
            case INDEX_SHOP:
                mRequestModel=mShopCommentRequestModel;
                requestListener=mShopCommentListListener;
                isShopCommentMore=true;
                break;
            case INDEX_CROSS_ITEMLIST:
                mRequestModel=mListRequestModel;
                requestListener=mUserListListener;
                isMore=true;
                break;
            default:
                break;
            }
            if (mRequestModel!=null&&requestListener!=null) {
                //判断搜索不同列表
                if (index==INDEX_CROSS_ITEMLIST) {//获取pid
                    String pidString=mRequestModel.get("pid");
                    if (pidString==null) {
                        pidString="0";
                    }
                    // A missing value counts as "0", so the first request sends "1". A non-numeric
                    // stored value makes Integer.valueOf throw NumberFormatException.
                    mRequestModel.put("pid",""+(Integer.valueOf(pidString)+1));
                    HttpConnect.doGetBBS(mRequestModel, true, requestListener);
                }
                else{//获取pageid
                    String pageString=mRequestModel.get("pageid");
                    if (pageString==null) {
                        pageString="0";
                    }
                    // Same increment rule for "pageid": for example, "2" is stored back as "3"
                    // before the request is sent.
                    mRequestModel.put("pageid",""+(Integer.valueOf(pageString)+1));
                    HttpConnect.doGet(mRequestModel, true, requestListener);
                }
            }
            
        }
    }
    
    /**
     * Frees cached images for the current layer's adapter, then drops the adapter and clears its
     * rows. If that adapter is already null, the method returns early and skips the
     * garbage-collection request.
     */
    protected void cleanMemory() {

        switch (index) {
        case INDEX_MAINLIST:
        
            break;
        case INDEX_COMMENT:
            
            break;
        case INDEX_ITEMLIST:
            if (itemListAdapter != null) {
                for (int i = 0; i < itemListAdapter.getCount(); i++) {
                    // Product rows are read as string maps, and the images stored under "pic",
                    // "picL" and "picR" are removed from the cache.
                    HashMap<String, String> map = (HashMap<String, String>) itemListAdapter.getItem(i);
                    HttpConnect.cleanCacheUrl(map.get("pic"));
                    HttpConnect.cleanCacheUrl(map.get("picL"));
                    HttpConnect.cleanCacheUrl(map.get("picR"));
                }
                itemListAdapter = null;
                itemListShow.clear();
            }
            else
                return;
            break;
        case INDEX_SHOPLIST:
            
            break;
        case INDEX_ITEMDETAIL:

            if (itemDetailAdapter != null) {
                for (int i = 0; i < itemDetailAdapter.getCount(); i++) {
                    HashMap<String, Object> map = (HashMap<String, Object>) itemDetailAdapter.getItem(i);
                    // Only rows whose "type" is "detail" have an image under "picbig" to clear.
                    if (map.get("type") != null){
                        
                        // The cast to String requires detail rows to store a String under "type".
                        // The shop branch uses toString instead, so a ShopDetail stored there does
                        // not break the loop.
                        String type = (String) map.get("type");
                        if (type != null) {
                            if (type.equals("detail")) {
                                HttpConnect.cleanCacheUrl((String) map.get("picbig"));
                            }
                        }                        
                    }
                }
                // The images attached to each comment are cached separately from the rows, so they
                // are cleared from the adapter's comment list.
                for (int i = 0; i < itemDetailAdapter.getCommentList().size(); i++) {
                    Comment comment = itemDetailAdapter.getCommentList().get(i);
                    ArrayList<String> commentImgList = comment.getCommentImgUrl();
                    if (commentImgList != null) {
                        for (String url : commentImgList) {
                            HttpConnect.cleanCacheUrl(url);
                        }
                    }
                }
                itemDetailAdapter = null;
                itemDetailShow.clear();
            }
            else
                return;
            break;
        case INDEX_SHOP:
            if (shopDetailAdapter != null) {
            	int i =0;
                for (i = 0; i < shopDetailAdapter.getCount(); i++) {
                    HashMap<String, Object> map = (HashMap<String, Object>) shopDetailAdapter.getItem(i);
                    if (map.get("type") != null){
                    	
                    	String type = map.get("type").toString();
                    	if (type != null) {
                    		if (type.equals("detail")) {
                        		HttpConnect.cleanCacheUrl((String) map.get("picbig"));
                        	}
                    	}                    	
                    }
                }
                // Same clearing for shop comment images. The shared counter is reset to 0 here, so
                // both loops start at the beginning.
                for (i = 0; i < shopDetailAdapter.getComment().size(); i++) {
					ShopComment comment = shopDetailAdapter.getComment().get(i);
					ArrayList<String> commentImgList = comment.getCommentImgUrl();
					if (commentImgList != null) {
						for (String url : commentImgList) {
							HttpConnect.cleanCacheUrl(url);
						}
					}
                }
                shopDetailAdapter = null;
                itemShopDetailShow.clear();
            }
            else
                return;
            break;
        case INDEX_CROSS_ITEMLIST:

            break;
        case INDEX_LOADING:
            break;

        default:
            break;
        }
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();

    }
}
