package com.lorbevex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.lorbevex.R;
import com.lorbevex.data.HttpConnect;

/**
 * Image view whose picture loads from a URL through HttpConnect; the view tag holds the URL being
 * loaded.
 */
public class VKImageButton extends ImageView {
	
	private int currentIndex;
	private String urlPath = "";
	private String extraObj;
	private int normalRes;
	private boolean isLoading = false;
	private VKImageButton mSelf;
	
	public VKImageButton(Context context) {
		super(context);
		initView();
	}
	
	public VKImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mSelf = this;
		mSelf.setScaleType(ScaleType.FIT_XY);
	}
	
	public int getIndex() {
		return currentIndex;
	}
	
	public void setIndex(int index) {
		currentIndex = index;
	}
	
	public void setUrlPath(String url) {
		urlPath = url;
		setTag(url);
		HttpConnect.loadBitmap(this);
	}
	public void setUrlPathWithinScreen(String url){
	  urlPath=url;
	  setTag(url);
	  HttpConnect.loadBitmapWithinScreen(this, getContext());
	}
	
	public void setDefaultImage(int resId) {
		normalRes = resId;
		mSelf.setImageResource(resId);
	}
			
	/**
	 * Does nothing when url equals the current path, so reused rows do not flash the default. A
	 * null url shows only the default and clears urlPath and the tag, so a later url loads again
	 * and a pending load does not land here.
	 */
	public void setUrlPath(String url, int normalRes) {
		if(!urlPath.equals(url)) {
			setDefaultImage(normalRes);
			if(url != null) {
				setUrlPath(url);
			} else {
				urlPath = "";
				setTag(null);
			}
		}
	}
	
	public String getExtraObj() {
		return extraObj;
	}
	
	public void setExtraObj(String extraObj) {
		this.extraObj = extraObj;
	}
	
	@SuppressWarnings("deprecation")
	public void setShape(boolean shape) {
		setAdjustViewBounds(true);
		setBackgroundResource(R.drawable.imagebutton_shape);
	}

	/**
	 * Drawing exceptions are logged instead of thrown, so a recycled bitmap cannot crash the draw
	 * pass.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			Log.e("error", "MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
		}
	}
	
}
