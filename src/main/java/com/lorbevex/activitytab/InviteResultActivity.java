/*
 * Confirms that an activity was just published and lets the user share it to WeChat. onCreate sets
 * the shared title bar and result text from the "isEventResult" extra and wires three buttons. The
 * two share buttons build the same webpage message from the "tid" and "title" extras, differ only
 * in the target scene, and send through the api object held by the application. Leaving by the OK
 * button or by back always sets result code 2 and then finishes with a slide-right animation.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevex.R;
import com.lorbevex.custom.Util;
import com.lorbevex.lorbevexApplication;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

/*活动分享界面*/
public class InviteResultActivity extends Activity {
	TextView resultText;
	ImageButton shareFriend; // 分享给好友
	ImageButton shareSence; // 分享到朋友圈
	Button okBtn;

	/**
	 * Builds a per-request identifier from the type prefix followed by the current time in
	 * milliseconds, or from the bare milliseconds when type is null, so shares tapped in different
	 * milliseconds get different values.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inviteresult);

		LinearLayout ll = (LinearLayout) this.findViewById(R.id.invite_result_title);

		Button backBtn = (Button) ll.findViewById(R.id.back_btn);
		Button rightBtn = (Button) ll.findViewById(R.id.commit_btn);
		TextView title = (TextView) ll.findViewById(R.id.tv_id);
		// INVISIBLE hides the title bar's back and commit buttons but keeps their space in the
		// shared bar layout.
		backBtn.setVisibility(View.INVISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);

		resultText = (TextView) findViewById(R.id.invite_result_text);
		// A missing extra counts as false and selects the second title.
		boolean isEventResult = getIntent().getBooleanExtra("isEventResult",
				false);
		if (isEventResult) {
			title.setText("活动-信息发布");
			resultText.setText("您发布活动成功");
		} else {
			title.setText("请客免单-信息发布");
			resultText.setText("您发布活动成功");
		}
		shareFriend = (ImageButton) findViewById(R.id.invite_result_share_friend);
		shareFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享给朋友
				String tid = getIntent().getStringExtra("tid");
				WXWebpageObject webpage = new WXWebpageObject();
				// The extras are read at click time from the launching intent, and a missing tid
				// is concatenated as the text "null".
				webpage.webpageUrl = "http://share.example/forum.php?mod=actdetail&tid="
						+ tid;
				WXMediaMessage msg = new WXMediaMessage(webpage);

				msg.title = getIntent().getStringExtra("title");

				Bitmap thumb = BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_lorbevex);
				// The launcher icon is decoded and converted to thumbnail bytes again on every
				// tap.
				msg.thumbData = Util.bmpToByteArray(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// The session scene sends the page to a single chat.
				req.scene = SendMessageToWX.Req.WXSceneSession; // 分享给朋友

				lorbevexApplication app = (lorbevexApplication) getApplication();
				// The request is handed to the api object kept on the application, and this
				// activity does not handle any reply.
				app.api.sendReq(req);
			}
		});
		shareSence = (ImageButton) findViewById(R.id.invite_result_share_sence);
		shareSence.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 分享到朋友圈
						String tid = getIntent().getStringExtra("tid");
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://share.example/forum.php?mod=actdetail&tid="
								+ tid;
						WXMediaMessage msg = new WXMediaMessage(webpage);

						msg.title = getIntent().getStringExtra("title");

						Bitmap thumb = BitmapFactory.decodeResource(
								getResources(), R.drawable.icon_lorbevex);
						msg.thumbData = Util.bmpToByteArray(thumb, true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						// This handler is the same as the friend share except that it targets the
						// timeline scene.
						req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享到朋友圈

						lorbevexApplication app = (lorbevexApplication) getApplication();
						app.api.sendReq(req);
					}
				});
		okBtn = (Button) findViewById(R.id.invite_result_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back press sets the same code 2, so the caller sees the same result
				// whichever way the user leaves.
				setResult(2);
				goback();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		setResult(2);
		goback();
	}
	
	public void goback() {
		
		// overridePendingTransition follows finish so that the slide animation applies to this
		// exit.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause here pairs with the resume call in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
