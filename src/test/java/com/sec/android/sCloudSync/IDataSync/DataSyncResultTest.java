/*
 * Checks that a DataSyncResult written to a Parcel and read back keeps its SyncResult flags, stats
 * and the Bundle of extras, which is how it crosses the binder to the DataSync service.
 */
package com.sec.android.sCloudSync.IDataSync;

import static org.junit.Assert.assertEquals;

import android.content.SyncResult;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSyncResultTest {
    @Test
    public void parcelKeepsSyncResultAndExtras() {
        // The test relies on the creator giving an empty result from a null parcel, to be filled
        // in below.
        DataSyncResult sent = DataSyncResult.CREATOR.createFromParcel(null);
        sent.setSyncResult(new SyncResult());
        sent.getSyncResult().tooManyRetries = true;
        sent.getSyncResult().delayUntil = 42;
        sent.getSyncResult().stats.numInserts = 3;
        sent.setBundle(new Bundle());
        sent.getBundle().putString("key", "value");

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds to the start; reading without it would begin after the written data.
        parcel.setDataPosition(0);
        DataSyncResult read = DataSyncResult.CREATOR.createFromParcel(parcel);

        // Compared through toString, since it prints the flags and stats set above.
        assertEquals(sent.getSyncResult().toString(), read.getSyncResult().toString());
        assertEquals("value", read.getBundle().getString("key"));
    }
}
