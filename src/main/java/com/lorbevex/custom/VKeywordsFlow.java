/*
 * feedKeyword collects up to MAX words; go2Show then clears or animates out the current TextViews
 * and lays out new ones. Each word gets its own horizontal band, shuffled into random order, plus
 * a random size, colour and left offset. go2Show is limited to one start per animDuration. Before
 * layout it saves the type in pendingType, and onSizeChanged replays it. Showing does not clear
 * the words, so rubKeywords must be called before a new set is fed.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Vector;

/**
 * Keyword cloud: fed words are shown as TextViews, one per row at a random left offset, and fly
 * in. Type 1 spreads them out from the centre; type 2 blows the old words away and brings the new
 * ones in from the sides.
 */
public class VKeywordsFlow extends FrameLayout {

	/**
	 * feedKeyword refuses any word beyond this count and returns false.
	 */
	private static final int MAX = 10;
	private static final int ANIMATION_OUT = 2;
	private static final int[] COLORS = { 0xff2d6fb5, 0xffd2462f, 0xff3a8f3a, 0xff9b4bb0, 0xffc97a10, 0xff555555 };

	private Vector<String> vecKeywords = new Vector<String>();
	private long animDuration = 800;
	private long lastStartAnimationTime = 0;
	/**
	 * 0 means no show is pending, so a type-0 show asked for before layout is dropped.
	 */
	private int pendingType = 0;
	private Random random = new Random();

	public VKeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		animDuration = duration;
	}

	public boolean feedKeyword(String keyword) {
		if (vecKeywords.size() < MAX) {
			return vecKeywords.add(keyword);
		}
		return false;
	}

	public void rubKeywords() {
		vecKeywords.clear();
	}

	/**
	 * Returns false while the previous show is still animating. Before the frame has a size the
	 * show is kept and run once it is laid out.
	 */
	public boolean go2Show(int animType) {
		// Worked: with the 800 ms default, a call 500 ms after the last start returns false and
		// does nothing.
		if (System.currentTimeMillis() - lastStartAnimationTime < animDuration) {
			return false;
		}
		// lastStartAnimationTime is left unchanged here, so the replayed call is not blocked by
		// this deferral.
		if (getWidth() == 0 || getHeight() == 0) {
			pendingType = animType;
			return true;
		}
		pendingType = 0;
		lastStartAnimationTime = System.currentTimeMillis();
		disappear(animType);
		show(animType);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingType != 0 && w > 0 && h > 0) {
			final int type = pendingType;
			// Posted so the show runs after this layout pass rather than inside onSizeChanged.
			post(new Runnable() {
				public void run() {
					go2Show(type);
				}
			});
		}
	}

	private void disappear(int animType) {
		// Copied before any new words are added, so only the old views fade and are removed.
		final ArrayList<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		if (animType == ANIMATION_OUT) {
			for (View v : old) {
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(new AlphaAnimation(1f, 0f));
				set.addAnimation(new ScaleAnimation(1f, 2f, 1f, 2f, v.getWidth() / 2f, v.getHeight() / 2f));
				set.setDuration(animDuration);
				set.setFillAfter(true);
				v.startAnimation(set);
			}
			// The old views stay attached until their animation ends; fill-after keeps them
			// invisible until then.
			postDelayed(new Runnable() {
				public void run() {
					for (View v : old) {
						v.clearAnimation();
						removeView(v);
					}
				}
			}, animDuration);
		} else {
			// Any other type removes the old words at once.
			removeAllViews();
		}
	}

	private void show(int animType) {
		int width = getWidth();
		int height = getHeight();
		int count = vecKeywords.size();
		if (count == 0) {
			return;
		}
		// Worked: a 600 px height with 5 words gives 120 px bands, and a 40 px tall word sits 40
		// px into its band.
		int rowHeight = height / count;
		ArrayList<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			rows.add(i);
		}
		Collections.shuffle(rows, random);

		for (int i = 0; i < count; i++) {
			TextView txt = new TextView(getContext());
			txt.setText(vecKeywords.get(i));
			txt.setTextSize(14 + random.nextInt(9));
			txt.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			txt.setSingleLine(true);
			int textWidth = (int) txt.getPaint().measureText(vecKeywords.get(i));
			int textHeight = (int) (txt.getPaint().getFontMetrics().descent - txt.getPaint().getFontMetrics().ascent);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
			// Max with 1 keeps nextInt's bound positive when a word is wider than the frame; such
			// a word is placed at 0.
			params.leftMargin = random.nextInt(Math.max(1, width - textWidth));
			params.topMargin = rows.get(i) * rowHeight + Math.max(0, (rowHeight - textHeight) / 2);
			addView(txt, params);

			// Offsets the word starts from, relative to its final place.
			float fromX;
			float fromY;
			if (animType == ANIMATION_OUT) {
				// A word whose centre lies left of the middle flies in from a full width to the
				// left, any other from the right, with no vertical movement.
				fromX = params.leftMargin + textWidth / 2 < width / 2 ? -width : width;
				fromY = 0;
			} else {
				// The offset puts every word's centre at the frame's centre, so the words spread
				// outward from there while scaling up from 0.
				fromX = width / 2 - (params.leftMargin + textWidth / 2);
				fromY = height / 2 - (params.topMargin + textHeight / 2);
			}
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.addAnimation(new TranslateAnimation(fromX, 0, fromY, 0));
			if (animType != ANIMATION_OUT) {
				set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f, textWidth / 2f, textHeight / 2f));
			}
			set.setDuration(animDuration);
			txt.startAnimation(set);
		}
	}
}
