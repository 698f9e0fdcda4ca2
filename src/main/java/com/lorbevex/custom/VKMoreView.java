/*
 * A footer row with a progress indicator and a text that switches between a loading state (start)
 * and an idle state (stop). Both methods make the row visible and record which state was entered
 * last in isStart. setStyle applies one of five looks (height, margins, backgrounds, text color)
 * and leaves the row idle. Every method looks up children by id, so it needs the inflated vk_more
 * layout.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.R;

public class VKMoreView extends LinearLayout {

  /**
   * Default text for start(null).
   */
  public static final String VK_LOADING_STRING = "加载中...";
  /**
   * Default text for stop(null) and for most styles.
   */
  public static final String VK_MORE_STRING = "点击加载更多...";
  /**
   * Text used only by style 2.
   */
  public static final String VK_NORESULT_STRING = "本产品暂无评论...";

  /**
   * True from start until stop, so callers can check isStart to avoid starting a second load.
   */
  private boolean isStart = false;

  public VKMoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  /**
   * The whole row is the click target.
   */
  public void initAction(View.OnClickListener listener) {
    setOnClickListener(listener);
  }

  /**
   * The progress indicator becomes INVISIBLE rather than GONE, so the text keeps its position.
   */
  public void stop(String text) {
    findViewById(R.id.vk_more_progress).setVisibility(INVISIBLE);
    TextView content = (TextView) findViewById(R.id.vk_more_text);
    if(text != null) {
      content.setText(text);
    } else {
      content.setText(VK_MORE_STRING);
    }
    isStart = false;
    setVisibility(VISIBLE);
  }

  public void start(String text) {
    findViewById(R.id.vk_more_progress).setVisibility(VISIBLE);
    TextView content = (TextView) findViewById(R.id.vk_more_text);
    if(text != null) {
      content.setText(text);
    } else {
      content.setText(VK_LOADING_STRING);
    }
    isStart = true;
    content.setVisibility(VISIBLE);
    setVisibility(VISIBLE);
  }

  public boolean isStart() {
    return isStart;
  }

  /**
   * 0 list, 1 comment with more text, 2 comment with the style-2 text, 3 cross, 4 message; other
   * values change nothing.
   */
  public void setStyle(int style) {
    switch (style) {
      case 0:// list

        changeToList(VK_MORE_STRING);
        break;
      case 1:// comment more

        changeToComment(VK_MORE_STRING);
        break;
      case 2:// comment

        changeToComment(VK_NORESULT_STRING);
        break;
      case 3:// home cross identify

        changeToCross(VK_MORE_STRING);
        break;
      case 4:// msg management

        changeToMsg(VK_MORE_STRING);
        break;
      default:
        break;
    }
  }

  private void changeToList(String text) {
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.more_layout);
    // The height and margins are in pixels.
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 120);
    param.setMargins(0, 0, 0, 0);
    layout.setLayoutParams(param);
    layout.setBackgroundResource(0);
    setBackgroundColor(getResources().getColor(R.color.vk_white));
    stop(text);
  }

  @SuppressWarnings("deprecation")
  private void changeToComment(String text) {
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.more_layout);
    // Height comes from the moreview_height integer resource, which is applied as pixels like the
    // list height.
    LinearLayout.LayoutParams param =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getInteger(
            R.integer.moreview_height));
    // 10-pixel side margins inset the comment background from the black row behind it.
    param.setMargins(10, 0, 10, 0);
    layout.setLayoutParams(param);
    layout.setBackgroundResource(R.drawable.comment_more_background);
    setBackgroundColor(Color.BLACK);
    stop(text);
  }
  @SuppressWarnings("deprecation")
  private void changeToCross(String text) {
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.more_layout);
    LinearLayout.LayoutParams param =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getInteger(
            R.integer.moreview_height));
    param.setMargins(0, 0, 0, 0);
    layout.setLayoutParams(param);
    layout.setBackgroundResource(0);
    setBackgroundColor(getResources().getColor(R.color.vk_transparent));
    TextView content = (TextView)findViewById(R.id.vk_more_text);
    // Only the cross and message styles set a text color; the list and comment styles keep
    // whatever color is already there, including one set by an earlier setStyle call.
    content.setTextColor(getResources().getColor(R.color.white));
    stop(text);
  }
  @SuppressWarnings("deprecation")
  private void changeToMsg(String text) {
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.more_layout);
    LinearLayout.LayoutParams param =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getInteger(
            R.integer.moreview_height));
    param.setMargins(0, 0, 0, 0);
    layout.setLayoutParams(param);
    layout.setBackgroundResource(0);
    setBackgroundColor(getResources().getColor(R.color.vk_transparent));
    TextView content = (TextView)findViewById(R.id.vk_more_text);
    content.setTextColor(getResources().getColor(R.color.black));
    stop(text);
  }
}
