/*
 * Builds an image banner. setAdapter adds one image page per map to the ScrollViewGroup and sizes
 * the VKPageControl dots to match. setPageViewListener keeps the highlighted dot in step with the
 * shown page and forwards each page change. Both methods look up the child views themselves, so
 * they can be called in either order.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorbevex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VKBannerView extends LinearLayout {
	ScrollViewGroup mPageView;
	VKPageControl  mPageControl;
	
	VKPageView.VKPageViewListener mPageListener;
	public VKBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setAdapter(ArrayList<HashMap<String,String>> urlData, Context context) {
		mPageView = (ScrollViewGroup) findViewById(R.id.vk_page_view);

		// Each map supplies its image URL under "small_img", and both the tag and the index hold
		// the page number.
		for (int i = 0; i < urlData.size(); i++) {
			VKImageButton img = new VKImageButton(context);
			img.setTag(Integer.valueOf(i));

			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setDefaultImage(R.drawable.showimage_bg);
			img.setUrlPath(urlData.get(i).get("small_img"));
			img.setIndex(Integer.valueOf(i));
			// Records which page was tapped, then passes the event to the page view so that a drag
			// starting on an image still scrolls. Returning false leaves the image's own touch
			// handling running.
			img.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Integer ind = ((VKImageButton)v).getIndex();
					mPageView.setImageSingleTapUp(ind);

					mPageView.onTouchEvent(event);
					return false;
				}
			});
			
			mPageView.addView(img);
		}
		
		mPageView.setCurrentScreenIndex(0);
		mPageControl = (VKPageControl) findViewById(R.id.vk_page_control);
		mPageControl.setPageResourceId(R.drawable.page_normal, R.drawable.page_highlight);
		// One dot per image, with the first page highlighted to match setCurrentScreenIndex(0).
		mPageControl.setPagesCount(urlData.size());
		mPageControl.setCurrentPage(0);
	}

	public void setPageViewListener(final VKPageView.VKPageViewListener listener) {
		
		mPageView = (ScrollViewGroup) findViewById(R.id.vk_page_view);
		mPageControl = (VKPageControl) findViewById(R.id.vk_page_control);
		
		mPageListener = listener;
		mPageView.setOnScreenChangeListener(new ScrollViewGroup.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int currentIndex) {
				try {
					mPageControl.setCurrentPage(currentIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The banner has no VKPageView, so the listener gets null for it.
				if (mPageListener != null) {
					mPageListener.vkPageViewPageOver(null, currentIndex);
				}
			}
		});
	}
}
