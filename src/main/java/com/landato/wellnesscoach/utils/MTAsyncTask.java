/*
 * Base background task with no parameters or result; startTask submits it to the shared thread
 * pool, so several tasks can run at once instead of queueing serially.
 */
package com.landato.wellnesscoach.utils;

import android.os.AsyncTask;

public class MTAsyncTask extends AsyncTask<Void, Void, Void> {
	 
	public <T> void startTask()
	{
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
	
	@Override
	protected Void doInBackground(Void... params) { 
		return null; 
	}
	
	@Override
	protected void onPostExecute(Void result) {}
}
