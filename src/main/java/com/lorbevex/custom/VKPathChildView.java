/*
 * A layout exposing a title and an image child as public fields, plus mChildObject for caller
 * data. Lookups made in the constructor find no children, so the fields are set when
 * onFinishInflate runs.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevex.R;

public class VKPathChildView extends LinearLayout {
	
	public TextView mChildTitle;
	public ImageView mChildImage;
	public Object mChildObject;
	
	public VKPathChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	/** The children from the layout exist only once it is inflated. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	private void initView() {
		mChildTitle = (TextView)findViewById(R.id.vk_path_child_title);
		mChildImage = (ImageView)findViewById(R.id.vk_path_child_image);
	}

}
