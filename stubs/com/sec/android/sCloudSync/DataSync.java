package com.sec.android.sCloudSync;

import android.content.SyncResult;

import com.sec.android.sCloudSync.IDataSync.DataSyncResult;
import com.sec.android.sCloudSync.IDataSync.IDataSync;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the other app's DataSync service (action com.sec.android.sCloudSync.Browser). It answers
 * with the extras it was sent and numEntries = syncs served for that account and authority.
 */
public class DataSync extends IDataSync.Stub {
    private final Map<String, Integer> mServed = new HashMap<>();
    public int cancels = 0;

    @Override
    public synchronized DataSyncResult performSync(String accountName, String authority, DataSyncResult result) {
        DataSyncResult answer = DataSyncResult.CREATOR.createFromParcel(null);
        answer.setBundle(result.getBundle());
        answer.setSyncResult(new SyncResult());
        answer.getSyncResult().stats.numEntries = mServed.merge(accountName + "/" + authority, 1, Integer::sum);
        return answer;
    }

    @Override
    public synchronized void cancelSync() {
        cancels++;
    }
}
