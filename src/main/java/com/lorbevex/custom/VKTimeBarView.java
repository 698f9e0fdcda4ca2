/*
 * Time bar for a product detail: initWithProduct turns the map's remaining-time fields into a
 * label and makes the button open the map's "url" in DetailWebView.
 */
package com.lorbevex.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.ItemDatail.DetailWebView;
import com.lorbevex.R;

import java.util.HashMap;

/**
 * 时间条
 * 
 */
public class VKTimeBarView extends RelativeLayout {
	public VKTimeBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 产品详情使用的时间条
	 * @param map
	 */
	public void initWithProduct(final HashMap<String, String> map){
		String timeLabel = null;
		
		TextView time = (TextView) findViewById(R.id.time_label);
		Button go = (Button) findViewById(R.id.go_shopping);
		
		// A "time" value that is missing, unparsable or not above zero shows the expired label.
		// Otherwise the label joins the "day", "hour" and "minute" strings. The finally block sets
		// the text in both cases.
		try{
				String start = map.get("time");
				int remaining = Integer.valueOf(start);
				if (remaining > 0) {
					timeLabel = "剩余" +  map.get("day") + "天"+ map.get("hour") + "时" + map.get("minute") + "分";
				} else {
					timeLabel = "已过期";
				}
			
		}catch(Exception e){
			e.printStackTrace();
			timeLabel = "已过期";
		}finally{
			time.setText(timeLabel);
		}
		
		go.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),
						DetailWebView.class);
				intent.putExtra("webSite", map.get("url").toString());
				// The cast requires the view's context to be an Activity to apply the slide
				// animation.
				getContext().startActivity(intent);
				((Activity) getContext()).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
}
