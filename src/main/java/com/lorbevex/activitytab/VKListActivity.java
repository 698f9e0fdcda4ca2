/*
 * Abstract base for list screens. onCreate binds mListView, and subclasses swap its adapter among
 * a loading adapter, their data adapter, and shared error or empty placeholders. A "more" footer
 * tagged 1000 is attached only while real data is shown, and it calls onMoreClick. The back key
 * and onBackPressed both drop that footer before calling onBack, and makesureExit mirrors
 * VKActivity's exit dialog.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lorbevex.ItemDatail.VKItemDetailAdapter;
import com.lorbevex.ItemDatail.VKShopDetailAdapter;
import com.lorbevex.ItemList.VKBaseAdapter;
import com.lorbevex.R;
import com.lorbevex.cache.VKShareCache;
import com.lorbevex.comment.CommentListAdapter;
import com.lorbevex.custom.VKEmptyView;
import com.lorbevex.custom.VKErrorView;
import com.lorbevex.custom.VKMoreView;

public abstract class VKListActivity extends Activity{
	
	/**
	 * Page counters for the item, comment and shop-comment lists, each starting at 1.
	 */
	public int pageId=1;
	public int pageIdComment=1;
	public int pageIdShopComment=1;
	
	public ListView mListView;
	public boolean isMore;
	public boolean isCommentMore;
	public boolean isShopCommentMore;
	public int mLastItemPosition = 0;
	
	public VKBaseAdapter itemListAdapter;
	public VKItemDetailAdapter itemDetailAdapter;
	public CommentListAdapter commentListAdapter;
	public VKShopDetailAdapter shopDetailAdapter;
	public int index;

	/**
	 * A non-empty adapter is shown with a more footer; a null or empty one is replaced by the
	 * shared error view and the footer is removed. checkEmptyList differs only in using the empty
	 * view.
	 */
	protected void checkErrorList(BaseAdapter adapter) {
		if(mListView != null) {
			if(adapter != null && !adapter.isEmpty()) {
				showMoreView(true);
				mListView.setAdapter(adapter);
			} else {
				mListView.setAdapter(VKErrorView.getInstance(this));
				showMoreView(false);
			}
		}
	}
	
	protected void checkEmptyList(BaseAdapter adapter) {
		if(mListView != null) {
			if(adapter != null && !adapter.isEmpty()) {
				showMoreView(true);
				mListView.setAdapter(adapter);
			} else {
				mListView.setAdapter(VKEmptyView.getInstance(this));
				showMoreView(false);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewtoday);
		mListView = (ListView)findViewById(R.id.mListView1);
		mListView.setScrollingCacheEnabled(false);
		mListView.scrollTo(0, 0);
		mListView.setDividerHeight(0);
	}
	
	protected void resumeLastPosition() {
		// Jumps only to an existing row: with 10 rows, a saved position of 9 is selected and 10 is
		// ignored.
		if(itemListAdapter != null && itemListAdapter.getCount() > mLastItemPosition) {
			mListView.setSelection(mLastItemPosition);
		}
	}
	
	public void setWaitingAdapter() {
		showMoreView(false);
		// The footer is removed before the loading adapter goes in, so the placeholder never
		// offers a more action.
		mListView.setAdapter(LoadingAdapter.getInstance(this));
	}

    protected void showMoreView(boolean show) {
    	if(!show){
    		VKMoreView moreview = (VKMoreView)mListView.findViewWithTag(1000);
            mListView.removeFooterView(moreview);
    	} else if(show) {	
    		// Any existing tagged footer is removed first, so showing the footer twice never
    		// attaches two.
    		VKMoreView moreview = (VKMoreView)mListView.findViewWithTag(1000);
            mListView.removeFooterView(moreview);
			VKMoreView mMoreView = (VKMoreView)LayoutInflater.from(this).inflate(R.layout.vk_more_item,null);
            mMoreView.setVisibility(View.VISIBLE);
    		mMoreView.setTag(1000);
            mMoreView.initAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// index is read when the footer is tapped, not when it was attached.
					onMoreClick(index);
				}
            });
	     	mListView.addFooterView(mMoreView);
    	}
    }
    
    public void resumeActivity(int layer){}
    public abstract void onMoreClick(int index);
	public abstract void onBack();
	
	@Override
	public void onBackPressed() {
		showMoreView(false);
		onBack();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean result=true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			showMoreView(false);
			onBack();
			 result=true;
		}else{
			 result=super.onKeyDown(keyCode,event);
		}
		return result;
	 }
	
	protected void makesureExit(){
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this)
				.setTitle("退出应用")
				.setMessage("是否退出应用？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,
									int arg1) {
								onFinishVK();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) { 
							}
						}).create();// 创建
		alertDialog.show(); 
	}

	
	protected void onFinishVK(){
		VKShareCache.getInstance().stopCacheService();
	}
	
}
