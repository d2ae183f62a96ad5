/*
 * Runs asset updating off the UI thread during launch, showing a decompressing view first and then
 * handing control back to the activity for content setup. The context must be a LaunchActivity,
 * since each callback casts it.
 */
package com.talridex.launch;

import android.content.Context;
import android.os.AsyncTask;

import com.cdzlxt.cupmpcircle.R;
import com.talridex.activity.LaunchActivity;
import com.talridex.assets.AssetCopier;
import com.talridex.view.DecompressingView;

public class LaunchInitTask extends AsyncTask<Void, Void, Void> {
    
	private Context context;
	
	public LaunchInitTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		boolean useWrapApp = context.getResources().getBoolean(R.bool.useWrapApp);
		AssetCopier assetCopier = new AssetCopier((LaunchActivity) context);      
    	// Triggers onProgressUpdate on the UI thread so the progress view is up before the copy
    	// starts.
    	publishProgress();
    	assetCopier.updateAssetsIfChanged(useWrapApp);
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		((LaunchActivity)context).doInitializeForContentView();
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		((LaunchActivity)context).setContentView(new DecompressingView(context));
		super.onProgressUpdate(values);
	}
}
