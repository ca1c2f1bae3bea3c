package com.sec.android.sCloudSyncSBrowserBookMark;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * <pre>
 * Service that hands the SyncAdapter's binder to the sync manager
 * </pre>
 */
public class SyncService extends Service {
	private SyncAdapter mSyncAdapter = null ;

	@Override
	public void onCreate() {
		super.onCreate() ;
		// Built once here, so every bind, from any client, returns this one adapter's binder.
		mSyncAdapter = new SyncAdapter(getApplicationContext(), true) ;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mSyncAdapter.getSyncAdapterBinder() ;
	}
}
