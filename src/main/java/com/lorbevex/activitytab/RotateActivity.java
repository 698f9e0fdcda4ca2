/*
 * Reuses all of CropActivity and substitutes the rotateactivity layout whatever layout it asks
 * for, so that layout must provide the same view ids.
 */
package com.lorbevex.activitytab;

import com.lorbevex.R;

/**
 * CropActivity on the rotateactivity layout (same ids): extra "imagepath" in, result 5 with
 * "rotateimage" out.
 */
public class RotateActivity extends CropActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.rotateactivity);
	}
}
