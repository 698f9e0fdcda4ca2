/*
 * Waits on a background thread for the given number of milliseconds. It then calls the listener on
 * the UI thread with the timestamp given at construction, so a caller can tell a stale timer from
 * the current one.
 */
package com.lorbevex.map;

import android.os.AsyncTask;

public class AsyncTimeTask extends AsyncTask<Integer, Integer, Integer>{
	private long mTimeStamp=0;
	private int sleepTime=0;
	private OnAsyncTaskListener mListener=null;
	
	protected Integer doInBackground(Integer... params) {
		try {
			Thread.sleep(params[0]);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// A result of -1 marks an interrupted sleep, and onPostExecute then skips the
			// listener.
			return -1;
		}
		return 0;
	}

	protected void onPostExecute(Integer nFlag) {
		if(nFlag==0){
			mListener.run(mTimeStamp);
		}
	}

	public AsyncTimeTask(long nTimeStamp,int nTime,OnAsyncTaskListener mListener){
		this.mTimeStamp=nTimeStamp;
		this.sleepTime=nTime;
		this.mListener=mListener;
	}
	
	public interface OnAsyncTaskListener {
		void run(long nTimeStamp);
	}
	
}
