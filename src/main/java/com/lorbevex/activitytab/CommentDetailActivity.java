/*
 * Shows one comment in full, read from the launching intent as either a plain comment or a shop
 * comment. onCreate picks a layout and one of two fill methods. Each fill method loads the avatar
 * and text, adds one full-width picture per image URL, and shows a voice button only when a
 * recording URL is present. The shop variant also fills a category-dependent score label and four
 * rating bars. The pause and resume hooks report the screen's visible time to the analytics agent.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorbevex.R;
import com.lorbevex.custom.VKAudioManager;
import com.lorbevex.custom.VKImageButton;
import com.lorbevex.data.Comment;
import com.lorbevex.data.ShopComment;
import com.umeng.analytics.MobclickAgent;

public class CommentDetailActivity extends Activity {
	/**
	 * onCreate overwrites this field, so after the screen has been created it refers to the newest
	 * instance, and getInstance returns that instance instead of creating one.
	 */
	public static CommentDetailActivity	commentDetailActivity	= null;
	ShopComment	shopComment;
    ScrollView sv;
    Comment	    comment;
    public static CommentDetailActivity getInstance(){
    	if(commentDetailActivity == null){
    		commentDetailActivity = new CommentDetailActivity();
    	}
    	return commentDetailActivity;
    }
    LinearLayout llayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentDetailActivity = this;
        comment = (Comment)getIntent().getSerializableExtra("comment");
        shopComment = (ShopComment) getIntent().getSerializableExtra("shopcomment");
        // The shop layout is used only when the intent carries a shop comment and no plain
        // comment. If both are present the plain comment wins. If neither is present no content
        // view is set and nothing is filled.
        if (shopComment != null && comment == null) {
            setContentView(R.layout.vk_shopcomment_detail_scroll);
            initShopView();
        } else if (comment != null) {
			setContentView(R.layout.vk_comment_cell_scroll);
			initView();
		}
	}

    /**
     * Fills the shop-comment layout from shopComment: avatar, per-take text, category label, four
     * ratings parsed from strings with Float.valueOf, pictures, voice, and then time, author and
     * message.
     */
    private void initShopView() {

        VKImageButton icon = (VKImageButton) findViewById(R.id.vk_comment_icon);
        VKImageButton voice = (VKImageButton) findViewById(R.id.vk_comment_voice);
        TextView time = (TextView) findViewById(R.id.vk_comment_time);
        TextView name = (TextView) findViewById(R.id.vk_comment_name);
        TextView content = (TextView) findViewById(R.id.vk_comment_content);
        llayout = (LinearLayout) findViewById(R.id.vk_comment_picview);

        icon.setDefaultImage(R.drawable.icon);
        voice.setBackgroundResource(R.drawable.icon_bg_voice);
        icon.setUrlPath(shopComment.getCommentUserImage());

		((TextView)findViewById(R.id.scorePerTake)).setText(shopComment.getCommentPerTake());
		String cateid = "6";

		if (cateid != null && !cateid.equals("")) {
			TextView tv = (TextView) this.findViewById(R.id.shopcomment_detail_score_label);
			String catetext = "";
			// The label comes from the shop comment's own category id, parsed as an int. Ids 1 to
			// 5 each pick a label and every other value falls to the default label, so "7" gets
			// the same label as "0". A non-numeric id makes parseInt throw NumberFormatException.
			switch (Integer.parseInt(shopComment.getCommentCateId())) {
			case 1:
				catetext = "口味";
				break;
			case 2:
				catetext = "体验";
				break;
			case 3:
				catetext = "效果";
				break;
			case 4:
				catetext = "产品";
				break;
			case 5:
				catetext = "房间";
				break;
			default:
				catetext = "质量";
				break;
			}
			tv.setText(catetext + "评分: ");
		}

		((RatingBar)findViewById(R.id.ratingBar1)).setRating(Float.valueOf(shopComment.getCommentScoreComposite()));
		((RatingBar)findViewById(R.id.ratingBar2)).setRating(Float.valueOf(shopComment.getCommentScoreProduct()));
		((RatingBar)findViewById(R.id.ratingBar3)).setRating(Float.valueOf(shopComment.getCommentScoreService()));
		((RatingBar)findViewById(R.id.ratingBar4)).setRating(Float.valueOf(shopComment.getCommentScoreEnvironment()));

        // density converts dp to pixels. For example, 30 dp at density 3.0 is 90 px.
        float scale = getResources().getDisplayMetrics().density;
        if (shopComment.getCommentImgUrl() != null) {
            for (int i = 0; i < shopComment.getCommentImgUrl().size(); i++) {
                VKImageButton ib = new VKImageButton(this);
                ib.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ib.setUrlPathWithinScreen(shopComment.getCommentImgUrl().get(i));
                Display display = getWindowManager().getDefaultDisplay();
                // Each picture gets the screen width less 30 dp, rounded by adding 0.5 before the
                // int cast. For example, a 1080 px screen at density 3.0 gives 1080 - 90 + 0.5 =
                // 990.5, which becomes 990 px. The height follows the image.
                LayoutParams pic_params = new LayoutParams(new ViewGroup.LayoutParams((int)(display.getWidth() - 30 * scale + 0.5f), LayoutParams.WRAP_CONTENT));
                pic_params.gravity = Gravity.CENTER;
                // The 10 is a raw pixel count, not dp, so the gap between pictures looks smaller
                // on denser screens.
                pic_params.setMargins(0, 10, 0, 0);
                ib.setLayoutParams(pic_params);
                llayout.addView(ib);
            }
        }

        // A voice URL of four characters or fewer counts as no recording. INVISIBLE, rather than
        // GONE, keeps the button's space in the layout.
        if (shopComment.getCommentVoiceUrl().length() > 4) {
            voice.setVisibility(View.VISIBLE);
            voice.setUrlPath(shopComment.getCommentVoiceUrl());
            voice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the field at click time and passed to the shared audio
                    // manager.
                    VKAudioManager.getInstance().autoPlayUrl(shopComment.getCommentVoiceUrl());
                }
            });
        } else {
            voice.setVisibility(View.INVISIBLE);
        }

        time.setText(shopComment.getCommentTime());
        name.setText(shopComment.getCommentUsername());
        content.setText(shopComment.getCommentMessage());

    }
    
    /**
     * Fills the plain-comment layout in the same way as initShopView, without the category label
     * and ratings. It hides the layout's single image view and adds the pictures to a different
     * container id instead.
     */
    private void initView() {



		float scale = getResources().getDisplayMetrics().density;
		VKImageButton icon = (VKImageButton) findViewById(R.id.vk_comment_icon);
		VKImageButton voice = (VKImageButton) findViewById(R.id.vk_comment_voice);
		VKImageButton image = (VKImageButton) findViewById(R.id.vk_comment_image);
		image.setVisibility(View.GONE);
		TextView time = (TextView) findViewById(R.id.vk_comment_time);
		TextView name = (TextView) findViewById(R.id.vk_comment_name);
		TextView content = (TextView) findViewById(R.id.vk_comment_content);
		llayout = (LinearLayout) findViewById(R.id.vk_comment_piclayout);

		icon.setDefaultImage(R.drawable.icon);
		voice.setBackgroundResource(R.drawable.icon_bg_voice);
		icon.setUrlPath(comment.getCommentUserImage());

		if (comment.getCommentImgUrl() != null) {

			for (int i = 0; i < comment.getCommentImgUrl().size(); i++) {
				VKImageButton ib = new VKImageButton(this);
				ib.setUrlPathWithinScreen(comment.getCommentImgUrl().get(i));
				ib.setScaleType(ScaleType.CENTER_INSIDE);
				Display display = getWindowManager().getDefaultDisplay();
				LayoutParams pic_params = new LayoutParams(new ViewGroup.LayoutParams((int) (display.getWidth() - 30 * scale + 0.5f), LayoutParams.WRAP_CONTENT));
				pic_params.gravity = Gravity.CENTER;
				pic_params.setMargins(0, 10, 0, 0);
				ib.setLayoutParams(pic_params);
				llayout.addView(ib);
			}
		}

		if (comment.getCommentVoiceUrl().length() > 4) {
			voice.setVisibility(View.VISIBLE);
			voice.setUrlPath(comment.getCommentVoiceUrl());
			voice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					VKAudioManager.getInstance().autoPlayUrl(comment.getCommentVoiceUrl());
				}
			});

		} else {
			voice.setVisibility(View.INVISIBLE);
		}

		time.setText(comment.getCommentTime());
		name.setText(comment.getCommentUsername());
		content.setText(comment.getCommentMessage());

	}

	/**
	 * MobclickAgent.onPause here and onResume below must stay paired with the lifecycle calls so
	 * the analytics session opens and closes with the screen.
	 */
	@Override
	protected void onPause() 
	{
	super.onPause();
	MobclickAgent.onPause(this);
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    

}
