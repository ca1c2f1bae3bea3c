/*
 * Carries a SyncResult and a Bundle together through a binder call as one Parcelable.
 * writeToParcel writes the SyncResult and then the Bundle, and the private parcel constructor,
 * reached through CREATOR, reads them back in that same order. The two sides must keep this order
 * matching, or the Bundle would be read from the SyncResult's bytes. SyncAdapter builds an empty
 * instance by passing a null parcel to CREATOR and then fills it with the setters.
 */
package com.sec.android.sCloudSync.IDataSync;

import android.content.SyncResult;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * <pre>
 * DataSync Result information
 * 
 * >> Usage
 * Bundle, SyncResult 
 * </pre>
 */
public final class DataSyncResult implements Parcelable {
    private SyncResult mSyncResult ;
    private Bundle mBundle;
    
    public void setSyncResult(SyncResult result) {
        mSyncResult = result;
    }
    
    public SyncResult getSyncResult() {
        return mSyncResult;
    }
    
    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }
    
    public Bundle getBundle() {
        return mBundle;
    }
    
    /**
     * Reads the SyncResult and then the Bundle; a null parcel leaves both fields empty.
     */
    private DataSyncResult(Parcel parcel) {
        if (parcel != null) {
            mSyncResult = SyncResult.CREATOR.createFromParcel(parcel);
            mBundle = Bundle.CREATOR.createFromParcel(parcel);
        }
    }

    /**
     * Rebuilds instances on the receiving side of a parcel; createFromParcel also accepts null,
     * which yields an instance with both fields null.
     */
    public static final Parcelable.Creator<DataSyncResult> CREATOR = new Parcelable.Creator<DataSyncResult>() {
        public DataSyncResult createFromParcel(Parcel in) {
            return new DataSyncResult(in);
        }
        
        public DataSyncResult[] newArray(int size) {
            return new DataSyncResult[size];
        }
    };
    
    @Override  
    public int describeContents() {
        return 0;
    }

    @Override  
    public void writeToParcel(Parcel dest, int flags) {

        mSyncResult.writeToParcel(dest, flags);
        mBundle.writeToParcel(dest, flags);
    }

}
