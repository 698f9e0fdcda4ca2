package com.lorbevex.map;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.lorbevex.R;

public class BDMapToast extends LinearLayout {
	private static BDMapToast mSelf=null;
	private static long mTimeStamp=0;
	public BDMapToast(Context context)
	{
		super(context);
	}
	
	public BDMapToast(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	/**
	 * The first call for a map view inflates one view and adds it to that map. Later calls for the
	 * same map reuse it. The layout root must be a BDMapToast for the cast to work.
	 */
	public static void showToast(Activity mActivity,MapView mMapView,String msg,int nType,int mTime){
		if(mSelf==null || mSelf.getParent()!=mMapView){
			mSelf=(BDMapToast) mActivity.getLayoutInflater().inflate(R.layout.map_toast, null);
			mMapView.addView(mSelf, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, null, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
		TextView mText=(TextView)mSelf.findViewById(R.id.toast_text);
		mText.setText(msg);
		
		mSelf.clearAnimation();
		mSelf.setVisibility(VISIBLE);
		// Each call writes a new stamp. A delayed callback acts only if its stamp is still the
		// latest one, so only the newest message's timer hides the view.
		mTimeStamp=System.currentTimeMillis();
		new AsyncTimeTask(mTimeStamp,2000,new AsyncTimeTask.OnAsyncTaskListener() {
			public void run(long nTimeStamp) {
				if(nTimeStamp==mTimeStamp){
					mSelf.autoHide(0);
				}
			}
		}).execute(2000);
	}
	
	/**
	 * Fades from opaque to transparent over 200 ms and keeps the final state.
	 */
	protected void autoHide(int mTime){
		AlphaAnimation mAnimation=new AlphaAnimation(1.0f, 0.0f);
		mAnimation.setDuration(200);
		mAnimation.setFillAfter(true);
		this.startAnimation(mAnimation);
	}
}
