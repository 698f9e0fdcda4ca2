/*
 * Full-screen, untitled activity that shows one drawable, chosen by the integer "pic" extra, as
 * the background of a bare LinearLayout. Tapping anywhere closes it with no transition animation.
 * The back key is swallowed, so a tap is the only way out.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.lorbevex.R;

public class AppGuideActivity extends Activity {
	
	int imagenum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout linearLayout = new LinearLayout(this);
		// Values 1 to 10 pick a drawable. A missing extra reads as 0, and any unmatched value
		// leaves imagenum at 0, so setBackgroundResource gets 0 and no background is set.
		switch (getIntent().getIntExtra("pic", 0)) {
		case 1:
			imagenum = R.drawable.reference_main;
			break;
		case 2:
			imagenum = R.drawable.reference_nearby;
			break;
		case 3:
			imagenum = R.drawable.reference_crosse;
			break;
		case 4:
			imagenum = R.drawable.reference_shaituan_voice;
			break;
		case 5:
			imagenum = R.drawable.reference_address;
			break;
		case 6:
			imagenum = R.drawable.reference_map_shop;
			break;
		case 7:
			imagenum = R.drawable.reference_mistake;
			break;
		case 8:
			imagenum = R.drawable.reference_pulltoaddaddress;
			break;
		case 9:
			imagenum = R.drawable.reference_search;
			break;
		case 10:
			imagenum = R.drawable.reference_shopshaituan_voice;
			break;

		default:
			break;
		}
		linearLayout.setBackgroundResource(imagenum);
		setContentView(linearLayout);
		
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		
	}
	/**
	 * Left empty on purpose so the back key does nothing here.
	 */
	@Override
	public void onBackPressed() {

	}
	
}
