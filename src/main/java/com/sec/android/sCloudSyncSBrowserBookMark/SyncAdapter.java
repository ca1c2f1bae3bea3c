/*
 * Forwards the platform's sync requests for a bookmark authority to a separate DataSync service
 * reached by binding. On the first request recorded for an authority, onPerformSync only schedules
 * the sync again. Later requests bind the service and block the sync thread on sServiceLock until
 * onServiceConnected or onSyncCanceled notifies it. The thread then calls performSync, copies the
 * returned results into the caller's SyncResult and unbinds. mService is shared by the sync
 * thread, the connection callbacks and cancellation, and is cleared on unbind or disconnect.
 */
package com.sec.android.sCloudSyncSBrowserBookMark;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.sec.android.sCloudSync.IDataSync.DataSyncResult;
import com.sec.android.sCloudSync.IDataSync.IDataSync;

/**
 * <pre>
 * SyncAdapter SBrowser BookMark Provider
 * 
 * >> Usage
 * Bind Data Sync Service  
 * </pre>
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
	/**
	 * Used for the shared preferences and for binding and unbinding the DataSync service.
	 */
	private Context mContext = null ;
	
	/**
	 * Set by onServiceConnected and cleared by unbindService or onServiceDisconnected; the sync
	 * thread treats null as not connected.
	 */
	private IDataSync mService = null;

	private static final String TAG = "SyncAdapter-SBrowserBookMark-Proxy" ;
	
	/**
	 * Action of the service intent; onPerformSync adds the package so the intent targets the
	 * DataSync service.
	 */
	private static final String BIND_INTENT = "com.sec.android.sCloudSync.Browser" ;
	
	/**
	 * Static, so every SyncAdapter instance shares one monitor, and each notify wakes at most one
	 * thread waiting on it.
	 */
	private static final Object sServiceLock = new Object();
	
    /**
     * Name of the preferences file; each key in it is an authority, and a false value marks a
     * first request already seen.
     */
    public static final String META_NAME = "SyncMetaDataSBrowserBookmark";
	
	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize) ;
		mContext = context ;
	}
	
    /**
     * Returns true only for the first request of the given authority and records it.
     */
	protected synchronized boolean syncRequestControl(String authority) {
	    boolean bResult = true; 
	    boolean bFirst = true; 
	    
	    SharedPreferences sharedPref = mContext.getSharedPreferences(
	            META_NAME,
	            Context.MODE_PRIVATE);
	    
	    // A missing key defaults to true, so an authority never seen before counts as a first
	    // request.
	    bFirst = sharedPref.getBoolean(authority, true);
	    
	    if (bFirst == true) {
	        LOG.f(TAG, "First request");
	        bResult = true;
	        // Stored as false so that every later call for this authority returns false; commit
	        // writes before the method returns.
	        sharedPref.edit().putBoolean(authority, false).commit();
	    } else {    
	        bResult = false;
	    }
	    
	    return bResult; 
	}
	
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		
		LOG.f( TAG, "onPerformSync - started.") ;
		
        // First request: the same sync is requested again with the same extras, and the method
        // returns without binding and without touching syncResult.
        if (syncRequestControl(authority) == true) {
            ContentResolver.requestSync(account, authority, extras);

            LOG.f(TAG, "onPerformSync - ignored and finished.");
        } else {
            Intent intent = new Intent(BIND_INTENT);
            intent.setPackage("com.sec.android.sCloudSync"); // a service Intent must be explicit
            // BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later
            // through the callback, not on this thread.
            boolean bResult = mContext.bindService(intent, mDataSyncConnection, Context.BIND_AUTO_CREATE);

            if (bResult == false) {
                LOG.f(TAG, "bind DataSync service is FAILED.");
            } else {
                // A null parcel gives an instance with both fields null; the two setters below
                // fill it.
                DataSyncResult dataSyncResult = DataSyncResult.CREATOR.createFromParcel(null);

                dataSyncResult.setBundle(extras);
                dataSyncResult.setSyncResult(syncResult);

                // wait until the DataSync service is connected
                if (this.mService == null) {
                    // Blocks until onServiceConnected or onSyncCanceled calls notify; if the
                    // connection was already made, mService is set and the wait is skipped.
                    synchronized( sServiceLock ) {
                        try {
                            sServiceLock.wait() ;
                        } catch (InterruptedException e) {
                            LOG.f(TAG, "onPerformSync - interrupted.") ;
                        }
                    }
                }
                
                try {
                    // Still null after a wake-up from onSyncCanceled or an interrupt, in which
                    // case no remote call is made.
                    if (this.mService != null) {
                        // The returned object is a new DataSyncResult read from the reply; its
                        // SyncResult holds the outcome of the remote sync.
                        dataSyncResult = this.mService.performSync(account.name, authority, dataSyncResult);
                        
                        SyncResult syncResultfromDataSync = dataSyncResult.getSyncResult();
                        // Copied field by field because syncResult is the framework's own object
                        // and must be updated in place, not replaced.
                        syncResult.databaseError = 	syncResultfromDataSync.databaseError;
                        syncResult.delayUntil = 	syncResultfromDataSync.delayUntil;
                        syncResult.fullSyncRequested = syncResultfromDataSync.fullSyncRequested;
                        syncResult.moreRecordsToGet = syncResultfromDataSync.moreRecordsToGet;
                        syncResult.partialSyncUnavailable = syncResultfromDataSync.partialSyncUnavailable;
                        syncResult.stats.numAuthExceptions = syncResultfromDataSync.stats.numAuthExceptions;
                        syncResult.stats.numConflictDetectedExceptions = syncResultfromDataSync.stats.numConflictDetectedExceptions;
                        syncResult.stats.numDeletes = syncResultfromDataSync.stats.numDeletes;
                        syncResult.stats.numEntries = syncResultfromDataSync.stats.numEntries;
                        syncResult.stats.numInserts = syncResultfromDataSync.stats.numInserts;
                        syncResult.stats.numIoExceptions = syncResultfromDataSync.stats.numIoExceptions;
                        syncResult.stats.numParseExceptions = syncResultfromDataSync.stats.numParseExceptions;
                        syncResult.stats.numSkippedEntries = syncResultfromDataSync.stats.numSkippedEntries;
                        syncResult.stats.numUpdates = syncResultfromDataSync.stats.numUpdates;
                        syncResult.tooManyDeletions = syncResultfromDataSync.tooManyDeletions;
                        syncResult.tooManyRetries = syncResultfromDataSync.tooManyRetries;

                        unbindService(); // service should be unbound after sync.
                    } else {
                        LOG.f(TAG, "DATA SYNC service is not connected.");
                    }
                } catch (RemoteException e) {
                    LOG.f( TAG, "onPerformSync: FAILED - IDataSync." );
                }
                
                LOG.f( TAG, "onPerformSync - finished." );
            }
        }
	}
	
	private synchronized void unbindService() {
		// Once mService is null the connection is not unbound again, so repeated calls do nothing.
		if( this.mService != null ) {
			this.mContext.unbindService( this.mDataSyncConnection ) ;
			
			this.mService = null ;
		}
	}
	
	@Override
	public void onSyncCanceled () {
		super.onSyncCanceled() ;
		
		LOG.f( TAG, "onSyncCanceled - started." ) ;
		
		try {
			// When connected, the service is asked to stop its work and then the binding is
			// dropped.
			if( this.mService != null ) {
			    this.mService.cancelSync() ;
			    unbindService() ;
			} else {
			    // release a sync thread still waiting for the service connection
			    synchronized( sServiceLock ) {
			        sServiceLock.notify() ;
			    }
			}
		} catch( RemoteException e ) {
		    LOG.f( TAG, "onSyncCanceled: FAILED - IDataSync." ) ;
		}
		
		LOG.f( TAG, "onSyncCanceled - finished." ) ;
	}
	
    private ServiceConnection mDataSyncConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// asInterface returns null for a null binder; in that case the waiting sync thread is
        	// not notified here.
        	SyncAdapter.this.mService = IDataSync.Stub.asInterface(service);
        	
        	if( SyncAdapter.this.mService == null ) {
        		
        		LOG.f( TAG, "onServiceConnected : There is BindingService Error." ) ;
        		
        	} else {
        		
        		synchronized( sServiceLock ) {
        			// Wakes the sync thread blocked in onPerformSync so it can go on to call
        			// performSync.
        			sServiceLock.notify() ;
        		}
        		
        		LOG.f( TAG, "onServiceConnected : Binded." ) ;
        	}
        }

        public void onServiceDisconnected(ComponentName className) {
        	// Cleared when the connection to the service is lost; later checks in onPerformSync
        	// and onSyncCanceled then treat the service as not connected.
        	SyncAdapter.this.mService = null;
        	
        	LOG.f( TAG, "onServiceDisconnected" ) ;
      }
    };
	
}
