/*
 * Wires a four-button toolbar for a deal's detail screen: save as favorite, share, show the place
 * on a map and open a correction form. initAction must be called after the layout is inflated; it
 * binds the buttons and captures the deal's data in their click handlers. The stored context is
 * cast to Activity for screen transitions and to reach the application, so the view has to live in
 * an Activity.
 */
package com.lorbevex.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.LinearLayout;

import com.lorbevex.R;
import com.lorbevex.activitytab.CorrectActivity;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.IsOnLine;
import com.lorbevex.data.UserInfo;
import com.lorbevex.lorbevexApplication;
import com.lorbevex.log.LogActivity;
import com.lorbevex.log.MyToast;
import com.lorbevex.map.BDMapActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class VKBottomToolbar extends LinearLayout {

	Context mcontext;
	Button mButton1;
	Button mButton2;
	Button mButton3;
	Button mButton4;
	
	String mProductId;
	
	public VKBottomToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
	}
	
	/**
	 * Only id is kept in a field and read at click time. The other values are fixed when the
	 * listeners are created, so they change only when initAction is called again.
	 */
	public void initAction(String id,final String lat,final String lng,final String detail,final String pic,final String title,final String addr,final String cateid,final String shopid)
	{
		mProductId = id;
		mButton1 =(Button)findViewById(R.id.vk_toolbar1);
		mButton2 =(Button)findViewById(R.id.vk_toolbar2);
		mButton3 =(Button)findViewById(R.id.vk_toolbar3);
		mButton4 =(Button)findViewById(R.id.vk_toolbar4);
		
		mButton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addFavorate(mProductId);
			}
		});
		
		mButton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addShare(mProductId,detail,pic);
			}
		});
		mButton3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addRoute(mProductId,lat,lng,title,addr,cateid);
			}
		});
		mButton4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addCorrect(shopid);
			}
		});
	}
	
	/**
	 * For a logged-in user, sends the favorite request and shows the user's current message as a
	 * toast. Otherwise it opens the login screen with a slide-in transition.
	 */
	private void addFavorate(String id){
		if (!UserInfo.getInstance().isLogOut()) {
			HttpConnect.CollectProduct(UserInfo.getInstance().getUserName(), id);
			MyToast.ImageToast(mcontext, UserInfo.getInstance().getMessage(), Toast.LENGTH_SHORT);
		} else {
			Intent intent = new Intent(mcontext,LogActivity.class);
			mcontext.startActivity(intent);
			((Activity) mcontext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
 
	private String buildTransaction(final String type) {
	    // Appends the current time in milliseconds to the type, so "webpage" becomes "webpage"
	    // followed by that number. This gives each share request its own transaction string.
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	private void addShare(final String mProductId,final String detail,final String pic) {
		new AlertDialog.Builder(mcontext)    
						.setTitle("选择分享到")
						.setItems(new String[] { "微信", "微信朋友圈","短信","邮件" }, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								// Items 0 and 1 send the same web page card to WeChat, one to a
								// chat and one to Moments. Item 2 opens an SMS draft and item 3 an
								// email chooser, both carrying the detail text.
								switch (which) {
								case 0:
									WXWebpageObject webpage = new WXWebpageObject();
									webpage.webpageUrl = "http://m.shop.example/tuangou-"+mProductId;
									WXMediaMessage msg = new WXMediaMessage(webpage);
									msg.title = detail;
									Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.icon_lorbevex);
									msg.thumbData = Util.bmpToByteArray(thumb, true);
									
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = buildTransaction("webpage");
									req.message = msg;
									req.scene = SendMessageToWX.Req.WXSceneSession;
									// The WeChat API object lives on the application, reached
									// through the Activity.
									lorbevexApplication wapp = (lorbevexApplication)((Activity) mcontext).getApplication();
									wapp.api.sendReq(req);
									break;
								case 1:
									WXWebpageObject webpage1 = new WXWebpageObject();
									webpage1.webpageUrl = "http://m.shop.example/tuangou-"+mProductId;
									WXMediaMessage msg1 = new WXMediaMessage(webpage1);
									msg1.title = detail;
									Bitmap thumb1 = BitmapFactory.decodeResource(getResources(),R.drawable.icon_lorbevex);
									msg1.thumbData = Util.bmpToByteArray(thumb1, true);
									
									SendMessageToWX.Req req1 = new SendMessageToWX.Req();
									req1.transaction = buildTransaction("webpage");
									req1.message = msg1;
									req1.scene = SendMessageToWX.Req.WXSceneTimeline;
									lorbevexApplication wapp1 = (lorbevexApplication)((Activity) mcontext).getApplication();
									wapp1.api.sendReq(req1);
									break;

								case 2:
									// smsto: with no number leaves the recipient to the user.
									Uri smsToUri = Uri.parse("smsto:");
									Intent sendIntent = new Intent(Intent.ACTION_VIEW,smsToUri);
									sendIntent.putExtra("sms_body", detail);
									sendIntent.setType("vnd.android-dir/mms-sms");
									mcontext.startActivity(sendIntent);
									((Activity) mcontext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									break;

								case 3:
									final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
									// The message/rfc822 type limits the chooser to email apps.
									emailIntent.setType("message/rfc822");
									emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "领团分享");
									emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, detail);
									mcontext.startActivity(Intent.createChooser(emailIntent,"请选择邮件发送软件"));
									((Activity) mcontext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									break;
								}
							}
						})
						.setNegativeButton("取消", null)
						.show();
	}
	/**
	 * Empty coordinates do nothing. With a network, coordinates that parse to zero mean the deal
	 * has no address, and only a toast is shown.
	 */
	private void addRoute(String id,String lat,String lon,String title,String addr,String cateid){
		if(!lat.equals("") && !lon.equals("")){
			if(IsOnLine.IsHaveInternet(mcontext)){
				double latitude = Double.valueOf(lat);
				double longitude = Double.valueOf(lon);
				
				if (latitude != 0 && longitude != 0) {
					// Reuses the map screen's stored intent when there is one, overwriting its
					// extras, or else creates a new one.
					Intent intent = BDMapActivity.mapIntent;
					if (intent == null) {
						intent = new Intent(mcontext, BDMapActivity.class);
					}
					try {
						intent.putExtra("isDetail", "isDetail");
						intent.putExtra("lon", String.valueOf(longitude));
						intent.putExtra("lat", String.valueOf(latitude));
						intent.putExtra("title", title);
						intent.putExtra("addr", addr);
						intent.putExtra("cateid", cateid);
						// Passes the context's string form, not the context itself.
						intent.putExtra("this",""+mcontext);
						mcontext.startActivity(intent);
						((Activity) mcontext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} catch (Exception e1) {
						e1.printStackTrace();
						MyToast.ImageToast(mcontext, "暂无地图信息!", Toast.LENGTH_SHORT);
					}
				} else {
					MyToast.ImageToast(mcontext, "团购没有具体地址!", Toast.LENGTH_SHORT);
				}
			} else {
				MyToast.ImageToast(mcontext, "当前无网络!", Toast.LENGTH_SHORT);
			}
		}
	}

	private void addCorrect(String id){
		// A null or empty shop id ignores the tap.
		if(id!=null&&!id.equals("")){
			mcontext.startActivity(new Intent(mcontext,CorrectActivity.class).putExtra("shopid",id));
			((Activity)mcontext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
