/*
 * Shows one product's detail in the inherited list view, under a title bar. Below it comes either
 * a confirm button, when the "isSelectSence" extra is set, or a bottom toolbar. initView starts
 * the HTTP response service if needed, resets comment paging and requests the detail using the
 * "productid" and "shopids" extras. Confirming returns the first detail item with result code 3,
 * which PageActivity passes on up its own caller chain. A result code 1 from a child screen clears
 * the loaded comments and reloads them from page 1.
 */
package com.lorbevex.activitytab;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.R;
import com.lorbevex.custom.VKBottomToolbar;
import com.lorbevex.custom.VKMoreView;
import com.lorbevex.data.HttpConnect;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 商品详细页
 */
public class ProductInfoActivity extends VKMainListActivity {
	public static Button selectSenceBtn;
	public static VKBottomToolbar toolbarbottom;

	@Override
	public void initMainListData(HashMap<String, String> info, HttpConnect.HttpListener listener) {}
	@Override
	public void initView() {
		// The HTTP response service is started here only if HttpConnect has no context yet.
		if (HttpConnect.mHttpContext == null) {
			HttpConnect.startResponseService(ProductInfoActivity.this);
		}

		// 顶部导航条
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout ll = (LinearLayout) this.getLayoutInflater().inflate(R.layout.back_titile_commit, null);
		ll.setLayoutParams(params);

		RelativeLayout todayLayout = (RelativeLayout) findViewById(R.id.today_layout);
		todayLayout.addView(ll);
		
		setWaitingAdapter();
		mListView.setBackgroundColor(getResources().getColor(R.color.black_color));
		
		// 底部工具条
		boolean isSelectSence = getIntent().getBooleanExtra("isSelectSence", false);
		if(isSelectSence){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// setMargins takes raw pixels, so these are 10 pixels, not dp.
			lp.setMargins( 10 , 0, 10, 0);
			selectSenceBtn = new Button(this);
			selectSenceBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_submit));
			selectSenceBtn.setTextColor(getResources().getColor(R.color.white));
			selectSenceBtn.setTextSize(18);
			selectSenceBtn.setText("确认选择");
			selectSenceBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming does nothing until the detail has loaded. After that, the first
					// detail item is returned as "sence" under result code 3 and the screen
					// closes.
					if(itemDetailShow.size() > 0){
						Intent intent = new Intent();
						intent.putExtra("sence", itemDetailShow.get(0));
						setResult(3, intent);
						goback();
					}
				}
			});
			todayLayout.addView(selectSenceBtn ,lp);
		}else{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			LinearLayout toolbar = (LinearLayout) this.getLayoutInflater().inflate(R.layout.vk_bottom_toolbar, null);
			toolbarbottom = (VKBottomToolbar) toolbar.findViewById(R.id.VKBottomToolbar);
			todayLayout.addView(toolbar ,lp);
		}
		
		// 初始化控件
		Button backBtn = (Button) ll.findViewById(R.id.back_btn);
		Button rightBtn = (Button) ll.findViewById(R.id.commit_btn);
		TextView title = (TextView) ll.findViewById(R.id.tv_id);
		title.setText("产品详情");

		backBtn.setText("返回");
		rightBtn.setVisibility(View.INVISIBLE);
		// 添加监听器
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		
		mListView.setVisibility(View.VISIBLE);
		//清空 product和comment
		pageIdComment = 1;
		isCommentMore = false;
		itemDetailShow.clear();
		showSelectView(false, 0);
		mListView.setPadding(0, 0, 0, 0);
		requestProductDetail(getIntent().getStringExtra("productid"), getIntent().getStringExtra("shopids"), mProductDetailListener);
		index = INDEX_ITEMDETAIL;
		// Only an extra equal to "more" sets godetailbottom; a missing extra leaves the flag as it
		// was.
		if (getIntent().getStringExtra("more") != null && getIntent().getStringExtra("more").equals("more")) {
			godetailbottom = true;
		}
	}

	private void goback() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onBack() {
		goback();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 1){
			// The more view is found by the Integer tag 1000. If it is already running, the method
			// returns without reloading and without calling super.
			VKMoreView mMoreView = (VKMoreView)mListView.findViewWithTag(1000);
			if(mMoreView != null && mMoreView.isStart()){
				return ;
			}
			showMoreView(true);
			mMoreView = (VKMoreView)mListView.findViewWithTag(1000);
			
			// Removes index 1 once per loaded comment and keeps the entry at index 0. With 3
			// comments, [detail, c1, c2, c3] becomes [detail].
			for (int i = 1; i < commentList.size()+1; i++) {
				itemDetailShow.remove(1);
			}
			commentList.clear();
			itemDetailAdapter.setCommentList(commentList);
			itemDetailAdapter.notifyDataSetChanged();
			mMoreView.start("点击查看点评...");
			HashMap<String, String> mRequestModel =  mCommentRequestModel;
			HttpConnect.HttpListener requestListener = mCommentListListener;
			isCommentMore = true;
			// Reuses the existing comment request and listener and reloads from page 1. If either
			// is null, no request is sent, though the list has already been cleared.
			if (mRequestModel != null && requestListener != null) {
				mRequestModel.put("pageid", 1 + "");
				HttpConnect.doGet(mRequestModel, true, requestListener);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the static views only while they are still this screen's own.
		if (selectSenceBtn != null && selectSenceBtn.getContext() == this)
			selectSenceBtn = null;
		if (toolbarbottom != null && toolbarbottom.getContext() == this)
			toolbarbottom = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
