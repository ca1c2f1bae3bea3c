package com.sec.android.sCloudSync.IDataSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SyncResult;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSyncResultTest {
    @Test
    public void parcelRoundTripKeepsSyncResultAndExtras() {
        SyncResult syncResult = new SyncResult();
        syncResult.tooManyRetries = true;
        syncResult.delayUntil = 42;
        syncResult.stats.numInserts = 3;
        syncResult.stats.numIoExceptions = 2;
        Bundle extras = new Bundle();
        extras.putString("key", "value");
        DataSyncResult sent = DataSyncResult.CREATOR.createFromParcel(null);
        sent.setSyncResult(syncResult);
        sent.setBundle(extras);

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DataSyncResult read = DataSyncResult.CREATOR.createFromParcel(parcel);

        assertTrue(read.getSyncResult().tooManyRetries);
        assertEquals(42, read.getSyncResult().delayUntil);
        assertEquals(3, read.getSyncResult().stats.numInserts);
        assertEquals(2, read.getSyncResult().stats.numIoExceptions);
        assertEquals("value", read.getBundle().getString("key"));
    }
}
