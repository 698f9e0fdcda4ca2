/*
 * Shows registration progress over four steps as dots with labels, joined by a red line that
 * stretches or shrinks by animation. initview finds the child views by id, and setStep then drives
 * every change, comparing the requested step with currentStep. Going forward, the line extends to
 * the new dot over 300 ms and a delayed task colors that dot red when the line arrives. Going
 * back, the dot being left is grayed at once and the line shrinks back to the earlier dot.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.R;

/**
 * 注册步骤进度的自定义View
 */
public class VKRegisterView extends RelativeLayout {
	/**
	 * Reached step, counted 1 to 4 and starting at 1; setStep compares each request against it to
	 * choose the forward or back branch.
	 */
	private int currentStep = 1;
	private Button btnedot_1,btnedot_2,btnedot_3,btnedot_4;//标记step的小圆点
	private TextView textdot_1,textdot_2,textdot_3,textdot_4;//标记step的文字标签
	private ImageView imagelinered;//变大、变小的红线动画
	Context mContext;
	private LinearLayout layout1,layout2,layout3,layout4;//进度button容器
	
	public VKRegisterView(Context context) {
		super(context);
		initview(context);
	}
	
	public VKRegisterView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		initview(context);
	}
	
	/** The step views from the layout exist only once it is inflated. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initview(getContext());
	}
	
	
	/**
	 * Called by each constructor and again from onFinishInflate; the children exist only after
	 * inflation, so the later call is what fills these fields. It also keeps the context that the
	 * delayed color changes read.
	 */
	public void initview(Context context)
	{
		mContext = context;
		btnedot_1 = (Button)findViewById(R.id.vk_register_dot1);
		btnedot_2 = (Button)findViewById(R.id.vk_register_dot2);
		btnedot_3 = (Button)findViewById(R.id.vk_register_dot3);
		btnedot_4 = (Button)findViewById(R.id.vk_register_dot4);
		textdot_1 = (TextView)findViewById(R.id.vk_register_label1);
		textdot_2 = (TextView)findViewById(R.id.vk_register_label2);
		textdot_3 = (TextView)findViewById(R.id.vk_register_label3);
		textdot_4 = (TextView)findViewById(R.id.vk_register_label4);
		imagelinered = (ImageView) findViewById(R.id.vk_register_line);
		layout1 = (LinearLayout)findViewById(R.id.vk_register_lay1);
		layout2 = (LinearLayout)findViewById(R.id.vk_register_lay2);
		layout3 = (LinearLayout)findViewById(R.id.vk_register_lay3);
		layout4 = (LinearLayout)findViewById(R.id.vk_register_lay4);
	}

	 
	/**
	 * 设置当前步骤的动画和文字变化动画
	 * @param step
	 */
	public void setStep(int step)
	{
		// Only a larger step counts as forward; any other value, even the current step itself,
		// takes the back branch. Only the segment ending at the new step is animated, and a step
		// with no matching case still updates currentStep but animates nothing.
		if(step > currentStep)//往下执行
		{
			currentStep = step;
			if(currentStep == 2){
				// The X scale runs from 0 to the pixel distance from dot 1 to dot 2, each dot's
				// position being its container's left plus its own left; with the default pivot at
				// (0,0) the line grows rightward from its left edge. Example: containers at 0 and
				// 100 with both dots at 10 inside give 100 + 10 - 0 - 10 = 100.
				Animation am = new ScaleAnimation(0.0F, layout2.getLeft() + btnedot_2.getLeft() -layout1.getLeft() - btnedot_1.getLeft(), 1.0F, 1.0F);
				am.setDuration(300);
				// Fill-after keeps the line at its end scale; without it the line would snap back
				// once the 300 ms ran out.
				am.setFillAfter(true);
				imagelinered.startAnimation(am);
				// The 300 ms delay equals the animation length, so the dot turns red as the line
				// reaches it. The no-argument Handler binds to the calling thread's looper, so
				// setStep must run on a thread that has one, such as the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						btnedot_2.setBackgroundResource(R.drawable.register_red_dot);
						btnedot_2.setTextColor(mContext.getResources().getColor(R.color.vk_white));
						textdot_2.setTextColor(mContext.getResources().getColor(R.color.vk_gray));
					}
				}, 300);
			}else if(currentStep == 3){
				// Starts from dot 2's distance, so the line extends from where the step 2
				// animation left it rather than from zero.
				Animation am = new ScaleAnimation(layout2.getLeft() + btnedot_2.getLeft() -layout1.getLeft() - btnedot_1.getLeft(), layout3.getLeft() + btnedot_3.getLeft() -layout1.getLeft() - btnedot_1.getLeft(), 1.0F, 1.0F);
				am.setDuration(300);
				am.setFillAfter(true);
				imagelinered.startAnimation(am);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						btnedot_3.setBackgroundResource(R.drawable.register_red_dot);
						btnedot_3.setTextColor(mContext.getResources().getColor(R.color.vk_white));
						textdot_3.setTextColor(mContext.getResources().getColor(R.color.vk_gray));
					}
				}, 300);
			}else if(currentStep == 4){
				Animation am = new ScaleAnimation(layout3.getLeft() + btnedot_3.getLeft() -layout1.getLeft() - btnedot_1.getLeft(), layout4.getLeft() + btnedot_4.getLeft() -layout1.getLeft() - btnedot_1.getLeft(), 1.0F, 1.0F);
				am.setDuration(300);
				am.setFillAfter(true);
				imagelinered.startAnimation(am);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						btnedot_4.setBackgroundResource(R.drawable.register_red_dot);
						btnedot_4.setTextColor(mContext.getResources().getColor(R.color.vk_white));
						textdot_4.setTextColor(mContext.getResources().getColor(R.color.vk_gray));
					}
				}, 300);
			}
		}else{//返回到上一步
			// Going back, the dot being left is grayed at once and its label turned yellow, with
			// no delay, then the line shrinks from that dot's distance to the new step's.
			currentStep = step;
			if ((currentStep==3)) {
				btnedot_4.setBackgroundResource(R.drawable.register_gray_dot);
				btnedot_4.setTextColor(mContext.getResources().getColor(R.color.vk_gray));
				textdot_4.setTextColor(mContext.getResources().getColor(R.color.vk_yellow));
				Animation am = new ScaleAnimation(layout4.getLeft() + btnedot_4.getLeft() -layout1.getLeft() - btnedot_1.getLeft(), layout3.getLeft() + btnedot_3.getLeft() -layout1.getLeft() - btnedot_1.getLeft(), 1.0F, 1.0F);
				am.setDuration(300);
				am.setFillAfter(true);
				imagelinered.startAnimation(am);
				
			}else if ((currentStep==2)) {
				btnedot_3.setBackgroundResource(R.drawable.register_gray_dot);
				btnedot_3.setTextColor(mContext.getResources().getColor(R.color.vk_gray));
				textdot_3.setTextColor(mContext.getResources().getColor(R.color.vk_yellow));
				Animation am = new ScaleAnimation(layout3.getLeft() + btnedot_3.getLeft() -layout1.getLeft() - btnedot_1.getLeft(), layout2.getLeft() + btnedot_2.getLeft() -layout1.getLeft() - btnedot_1.getLeft(), 1.0F, 1.0F);
				am.setDuration(300);
				am.setFillAfter(true);
				imagelinered.startAnimation(am);
			}else if ((currentStep==1)) {
				btnedot_2.setBackgroundResource(R.drawable.register_gray_dot);
				btnedot_2.setTextColor(mContext.getResources().getColor(R.color.vk_gray));
				textdot_2.setTextColor(mContext.getResources().getColor(R.color.vk_yellow));
				// Returning to step 1 scales the line to 0, so it vanishes.
				Animation am = new ScaleAnimation(layout2.getLeft() + btnedot_2.getLeft() -layout1.getLeft() - btnedot_1.getLeft(), 0.0F, 1.0F, 1.0F);
				am.setDuration(300);
				am.setFillAfter(true);
				imagelinered.startAnimation(am);
			}
		}
	}
	
	
}
