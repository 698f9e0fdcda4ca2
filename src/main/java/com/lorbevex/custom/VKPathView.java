/*
 * A panel with two toggle buttons and six child item views that show either a fixed list of
 * categories or a fixed list of group-buy sites, moving each item with a spin-and-slide animation.
 * animationToShow first runs initView, which finds the buttons and, through loadSource, builds
 * both lists and collects the six children, renumbering their ids 0 to 5. The item listeners use
 * that id as an index into the list being shown and pass the matching map to the registered
 * OnVKPathClickListener. The two buttons switch between the lists by calling animationToShow with
 * type 0 or 1, so the child views must already be in the layout before either call.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevex.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The click handler implemented here serves only the two top buttons; the six items are given
 * mCategoryListener or mGroupListener instead.
 */
public class VKPathView extends LinearLayout implements View.OnClickListener {
	Button mCategoryBtn;//分类
	Button mGroupBtn;//团购
	/**
	 * Holds the six children in layout order. loadSource overwrites their ids with 0 to 5, and
	 * that is what lets v.getId() index the data lists.
	 */
	ArrayList<VKPathChildView> mPathArray;
	/**
	 * Each map stores text values under "id", "image" (a drawable resource id in decimal), "name"
	 * and "type", which is "0" here and "1" in mGroupSource.
	 */
	ArrayList<HashMap<String, String>> mCateSource;
	ArrayList<HashMap<String, String>> mGroupSource;
	/**
	 * While this is null, item clicks are ignored.
	 */
	private OnVKPathClickListener mListener;
	public interface OnVKPathClickListener{
		public void vkPathViewCategoryClicked(HashMap<String, String> m);
		public void vkPathViewGroupClicked(HashMap<String, String> m);
	}
	private android.view.View.OnClickListener mCategoryListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mListener!=null) {
				// For example, clicking the first child while categories are shown gives
				// mCateSource.get(0), the entry whose id is "1".
				HashMap<String, String> map = mCateSource.get(v.getId());
				Log.d("TAG", map.toString());
				mListener.vkPathViewCategoryClicked(map);
			}
		}
	};
	private android.view.View.OnClickListener mGroupListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mListener!=null) {
				// For example, clicking the third child while groups are shown gives the entry
				// whose id is "231".
				HashMap<String, String> map = mGroupSource.get(v.getId());
				Log.d("TAG", map.toString());
				mListener.vkPathViewGroupClicked(map);
			}
		}
	};
	

	public VKPathView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VKPathView(Context context) {
		super(context);
		
	}
	
	/**
	 * The state_selected set is added first because StateListDrawable uses the first set that
	 * matches, and the empty set matches every state. Each button gets its own instance because a
	 * drawable reflects the state of one view.
	 */
	private StateListDrawable getBackGround(){
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_selected}, 
					getResources().getDrawable(R.drawable.category_normal));
		drawable.addState(new int[]{}, 
				getResources().getDrawable(R.drawable.category_highlight));
		return drawable;
	}
	
	/**
	 * This runs on every animationToShow call, so it replaces both backgrounds and selects the
	 * category button again each time. onClick then sets the final selection after the call
	 * returns.
	 */
	private void initView(){
		mCategoryBtn = (Button) findViewById(R.id.vk_category_btn);
		mCategoryBtn.setBackgroundDrawable(getBackGround());
		mCategoryBtn.setOnClickListener(this);
		mCategoryBtn.setSelected(true);//默认选中
		
		mGroupBtn = (Button) findViewById(R.id.vk_group_btn);
		mGroupBtn.setBackgroundDrawable(getBackGround());
		mGroupBtn.setOnClickListener(this);
		
		loadSource();
	}
	
	/**
	 * Each of the three blocks runs only while its field is still null, so later calls reuse the
	 * lists and the renumbered children.
	 */
	private void loadSource(){
		if (mCateSource == null) {
			mCateSource = new ArrayList<HashMap<String,String>>();
			int[] cateId = {1,2,3,4,5,6};
			int[] cateImage = {R.drawable.category_0,
					R.drawable.category_1,
					R.drawable.category_2,
					R.drawable.category_3,
					R.drawable.category_4,
					R.drawable.category_5};
			String[] cateName = {"餐饮美食"
					,"休闲娱乐"
					,"美容保健"
					,"网购精品"
					,"旅游酒店"
					,"其他"
			};
			// All three arrays have six entries, and index i pairs an id, an image and a name.
			for (int i = 0; i < cateImage.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", cateId[i]+"");
				// The resource id is stored as text. animationToShow turns it back into an int
				// with Integer.valueOf.
				map.put("image", cateImage[i]+"");
				map.put("name", cateName[i]+"");
				map.put("type", "0");//0表示分类，1表示团购
				mCateSource.add(map);
			}
		}
		
		if (mGroupSource == null) {
			mGroupSource = new ArrayList<HashMap<String,String>>();
			// These ids pair by position with the images and names below. Only their text form
			// reaches the listener, inside the map.
			int[] cateId = {1,2,231,64,228,6};
			int[] cateImage = {R.drawable.group_0,
					R.drawable.group_1,
					R.drawable.group_2,
					R.drawable.group_3,
					R.drawable.group_4,
					R.drawable.group_more
			};
			String[] cateName = {"美团网"
					,"拉手网"
					,"窝窝团"
					,"大众点评网"
					,"糯米网"
					,"更多"
			};
			for (int i = 0; i < cateName.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", cateId[i]+"");
				map.put("image", cateImage[i]+"");
				map.put("name", cateName[i]+"");
				map.put("type", "1");//0表示分类，1表示团购
				mGroupSource.add(map);
			}
		}
		
		if (mPathArray == null) {
			mPathArray = new ArrayList<VKPathChildView>();
			// The order of this array sets the index: vk_path0 becomes id 0 and vk_path5 becomes
			// id 5.
			int[] pathItems = {R.id.vk_path0,R.id.vk_path1,R.id.vk_path2,R.id.vk_path3,R.id.vk_path4,R.id.vk_path5};
			int index = 0;
			for (int i : pathItems) {
				VKPathChildView btn =(VKPathChildView)findViewById(i);
				// Once this id is set, findViewById with the layout id no longer finds the child.
				// The loop can therefore run only once, which the null check on mPathArray
				// ensures.
				btn.setId(index);
				mPathArray.add(btn);
				index++;
			}
		}
	}
	
	/**
	 * type 0 shows categories and type 1 shows groups. Any other value leaves dataSource null, and
	 * the size check below then throws NullPointerException. show true flies the items in, and
	 * false flies them out.
	 */
	public void animationToShow(int type,boolean show){
		initView();
		ArrayList<HashMap<String, String>> dataSource = null;
		switch (type) {
		case 0:dataSource = mCateSource;
			break;
		case 1:dataSource = mGroupSource;
			break;
		}
		
		// The loop stops at the shorter list. Both lists hold six entries, so all six children are
		// refilled.
		for (int i = 0; i < dataSource.size() && i < mPathArray.size(); i++) {
			VKPathChildView btn = mPathArray.get(i);
			HashMap<String, String> map = dataSource.get(i);
			//放在外面减少重复运算
			ImageView image = (ImageView)btn.findViewById(R.id.vk_path_child_image);
			TextView title = (TextView)btn.findViewById(R.id.vk_path_child_title);
			String itemType = map.get("type");
			String name = map.get("name");//标题
			String imageId = map.get("image");//图片
			image.setImageDrawable(getResources().getDrawable(Integer.valueOf(imageId)));
			// A missing type is treated as a category. Categories get category sizing, a visible
			// title and mCategoryListener.
			if (itemType==null || Integer.valueOf(itemType)==0) {//分类
				image.setMaxWidth(getResources().getInteger(R.integer.vkpathview_category_width));
				image.setMaxHeight(getResources().getInteger(R.integer.vkpathview_category_height));
				name = name==null?"":name;
				title.setText(name);
				title.setVisibility(View.VISIBLE);
				btn.setOnClickListener(mCategoryListener);
			}else if (Integer.valueOf(itemType)==1) {//团购
				image.setMaxWidth(getResources().getInteger(R.integer.vkpathview_group_width));
				image.setMaxHeight(getResources().getInteger(R.integer.vkpathview_group_height));
				title.setVisibility(View.GONE);
				btn.setOnClickListener(mGroupListener);
			}
			
			addFlyInAnimation(btn,show,i);
		}
	}

	/**
	 * Combines a 360 degree spin about the view's centre with a slide. Both take 500 ms and are
	 * attached with setAnimation instead of being started here.
	 */
	private void addFlyInAnimation(View v,boolean in,int index) {
		AnimationSet aniSet = new AnimationSet(false);
		 
	    RotateAnimation textPathRotateAnim = new RotateAnimation(0f, 360,
		    			RotateAnimation.RELATIVE_TO_SELF, 0.5f,
		    			RotateAnimation.RELATIVE_TO_SELF, 0.5f);		 
	    textPathRotateAnim.setDuration(500);
	    aniSet.addAnimation(textPathRotateAnim);
	 
	    int toYFrom = 0;
	    if (in) {
			// index / 3 == 1 holds for indexes 3, 4 and 5. For example, with a height of 80, index
			// 4 starts at y −80 and index 1 starts at y 80.
			if (index / 3 == 1) {
			    toYFrom = -v.getHeight();   
		    } else {
			    toYFrom = v.getHeight();
		    }
	    }else {
	    	toYFrom = 0;
	    }
	    
	    int toYTo = 0;
	    if (in) {
	    	toYTo = 0;
	    }else {
		    // Flying out mirrors flying in: the item ends at the offset it would otherwise start
		    // from.
		    if (index / 3 == 1) {
			    toYTo = -v.getHeight();   
		    } else {
			    toYTo = v.getHeight();
		    }
	    }
	    
		// The x offset is the parent width minus the child width. With a parent 480 wide and a
		// child 80 wide, flying in slides from −400 to 0. Before layout both widths are 0, so only
		// the spin is visible.
		TranslateAnimation textPathMoveAnim = new TranslateAnimation(
													in?-getWidth()+v.getWidth():0, 
													in?0:-getWidth()+v.getWidth(),
													toYFrom,
													toYTo);
		textPathMoveAnim.setDuration(500);
		aniSet.addAnimation(textPathMoveAnim);
		
		// Keeps the final transform, so items that have flown out stay at their offset.
		aniSet.setFillAfter(true);
		v.setAnimation(aniSet);
	}

	public void setOnVKPathClickListener(OnVKPathClickListener listener){
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clicking the button that is already selected does nothing.
		if (mCategoryBtn.equals(v)) {
			if (!mCategoryBtn.isSelected()) {
				animationToShow(0, true);
				mCategoryBtn.setSelected(true);
				mGroupBtn.setSelected(false);
			}
		}else if (mGroupBtn.equals(v)) {
			if (!mGroupBtn.isSelected()) {
				animationToShow(1, true);
				mCategoryBtn.setSelected(false);
				mGroupBtn.setSelected(true);
			}
		}
	}
}
