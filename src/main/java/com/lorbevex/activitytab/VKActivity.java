/*
 * Abstract base activity that sends both the hardware back key and onBackPressed to the subclass's
 * onBack. Its makesureExit dialog, on confirm, stops the shared cache service through onFinishVK
 * and then kills the app's process.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lorbevex.cache.VKShareCache;

public abstract class VKActivity extends Activity {

	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean result=true;
		// The back key is consumed here without calling super, so leaving the screen depends only
		// on onBack.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) { 
			onBack();
			 result=true;
		}else{
			 result=super.onKeyDown(keyCode,event);
		}
		return result;
	 }
	
	@Override
	public void onBackPressed() {
		 onBack();
	}
	
	public abstract void onBack();
	
	protected void makesureExit(){
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this)
				.setTitle("退出应用")
				.setMessage("是否退出应用？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,
									int arg1) {
								VKActivity.this.onFinishVK();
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
