/*
 * Drives SyncAdapter through SyncHostExample, with FakeDataSync bound in place of the DataSync
 * service, and checks what each sync hands back. The first request for an authority is recorded as
 * false in the META_NAME preferences and requested again through ContentResolver, without binding.
 * Later requests bind, go to DataSync, and get its answer copied. A refused bind, a cancel or a
 * RemoteException each end with a blank result. JUnit builds a new instance per test, so every
 * test gets a fresh host, fake and extras. Tests that need the DataSync path call
 * recordFirstRequest first.
 */
package com.sec.android.sCloudSyncSBrowserBookMark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;

import com.sec.android.sCloudSync.IDataSync.DataSyncResult;
import com.sec.android.sCloudSync.IDataSync.IDataSync;
import com.sec.android.sbrowser.BookmarkProvider;

import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {
    static final String TAG = "SyncAdapter-SBrowserBookMark-Proxy";
    /**
     * Text of an untouched SyncResult; a match means no field was set in what came back.
     */
    static final String NOTHING = new SyncResult().toString();

    /** A DataSync service that records what it gets and answers with every field set; it can hold or fail. */
    static class FakeDataSync extends IDataSync.Stub {
        /**
         * Returned by every performSync, so a test can set its fields before syncing.
         */
        final SyncResult answer = new SyncResult();
        /**
         * Starts with no permits, so a held performSync blocks until the test calls release,
         * keeping the sync in progress.
         */
        final Semaphore release = new Semaphore(0);
        /**
         * Written last and volatile, so once another thread sees it non-null, the authority and
         * extras written before it are visible too; it is set before any hold, so await can see
         * that the call arrived.
         */
        volatile String accountName;
        String authority;
        Bundle extras;
        boolean hold, fail;
        int cancels;

        public DataSyncResult performSync(String accountName, String authority, DataSyncResult result)
                throws RemoteException {
            this.authority = authority;
            extras = result.getBundle();
            this.accountName = accountName;
            if (hold) release.acquireUninterruptibly();
            if (fail) throw new RemoteException("DataSync failed");
            DataSyncResult answered = DataSyncResult.CREATOR.createFromParcel(null);
            answered.setSyncResult(answer);
            return answered;
        }

        public void cancelSync() {
            cancels++;
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final SyncHostExample host = new SyncHostExample();
    final FakeDataSync dataSync = new FakeDataSync();
    final Bundle extras = new Bundle();
    Account account;
    String authority;

    @Before
    public void bind() throws Exception {
        // Must run first, since it fills authority and accountType from the adapter's metadata.
        host.bind(dataSync);
        authority = host.authority;
        account = new Account("user", host.accountType);
        extras.putString("key", "value");
    }

    SyncResult sync(String authority) throws Exception {
        return host.sync(authority, account, extras);
    }

    void recordFirstRequest() {
        // Stores false under the authority, as the first test shows the adapter does after a first
        // request, so the next sync is treated as a later one; commit writes it before returning.
        app.getSharedPreferences(SyncAdapter.META_NAME, 0).edit().putBoolean(authority, false).commit();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, 20 ms apart (about 10 seconds), then fails the assertion if
        // still not done.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    static boolean logged(String msg) {
        return ShadowLog.getLogsForTag(TAG).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void firstRequestOfEachAuthorityIsRecordedAndRequestedAgain() throws Exception {
        // Registers a provider for the second authority, so the sync thread can acquire one for it
        // as it does for the declared authority.
        Robolectric.setupContentProvider(BookmarkProvider.class, "other");
        for (String each : new String[] {authority, "other"}) {
            assertEquals(NOTHING, sync(each).toString());
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, each);
            assertEquals(1, status.syncRequests);
            assertEquals("value", status.syncExtras.getString("key"));
            // getBoolean defaults to true here, so false proves the adapter wrote the entry.
            assertFalse(app.getSharedPreferences(SyncAdapter.META_NAME, 0).getBoolean(each, true));
        }
        // Neither first request reached DataSync, and no connection was left bound.
        assertNull(dataSync.accountName);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void laterRequestIsSentToDataSyncAndItsAnswerCopied() throws Exception {
        SyncResult a = dataSync.answer;
        // Every flag and stat is set to a distinct value, so a field the adapter fails to copy
        // would change the toString text.
        a.tooManyDeletions = a.tooManyRetries = a.databaseError = true;
        a.fullSyncRequested = a.partialSyncUnavailable = a.moreRecordsToGet = true;
        a.delayUntil = 1;
        a.stats.numAuthExceptions = 2;
        a.stats.numConflictDetectedExceptions = 3;
        a.stats.numDeletes = 4;
        a.stats.numEntries = 5;
        a.stats.numInserts = 6;
        a.stats.numIoExceptions = 7;
        a.stats.numParseExceptions = 8;
        a.stats.numSkippedEntries = 9;
        a.stats.numUpdates = 10;
        // This first sync only records the request; the second one below reaches DataSync.
        sync(authority);

        assertEquals(a.toString(), sync(authority).toString());
        assertEquals("user", dataSync.accountName);
        assertEquals(authority, dataSync.authority);
        assertEquals("value", dataSync.extras.getString("key"));
        // Exactly one connection was made and then unbound by the time the result came back.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void refusedBindSendsNothing() throws Exception {
        // Makes bindService fail for the DataSync action.
        shadowOf(app).declareActionUnbindable("com.sec.android.sCloudSync.Browser");
        recordFirstRequest();
        assertEquals(NOTHING, sync(authority).toString());
        assertNull(dataSync.accountName);
    }

    @Test
    public void cancelWhileWaitingForTheConnectionReleasesTheSyncThread() throws Exception {
        // With onServiceConnected no longer called inside bindService, the adapter waits for a
        // connection that never arrives.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(false);
        recordFirstRequest();
        host.adapter.startSync(host.context, authority, account, extras);
        // Waits until the adapter has issued the bind, so the cancel lands while it is waiting.
        await(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
        host.adapter.cancelSync(host.context);
        await(() -> logged("onPerformSync - finished."));
        assertTrue(logged("DATA SYNC service is not connected."));
        assertNull(dataSync.accountName);
    }

    @Test
    public void cancelDuringPerformSyncIsForwardedAndUnbinds() throws Exception {
        // performSync will block on the release semaphore, so the cancel below arrives during the
        // remote call.
        dataSync.hold = true;
        recordFirstRequest();
        host.adapter.startSync(host.context, authority, account, extras);
        await(() -> dataSync.accountName != null);
        host.adapter.cancelSync(host.context);
        // The cancel was forwarded once to DataSync, and the connection was dropped before
        // performSync returned.
        assertEquals(1, dataSync.cancels);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // Lets the blocked performSync return so the sync thread can finish.
        dataSync.release.release();
        await(() -> logged("onPerformSync - finished."));
    }

    @Test
    public void remoteExceptionFromPerformSyncSendsNothingBack() throws Exception {
        // performSync now throws RemoteException after recording its arguments.
        dataSync.fail = true;
        recordFirstRequest();
        assertEquals(NOTHING, sync(authority).toString());
        assertTrue(logged("onPerformSync: FAILED - IDataSync."));
    }

    @Test
    public void onlyLogFReachesTheAndroidLog() {
        // One call per level; the assertions below expect only f to reach the captured log.
        LOG.i(TAG, "i");
        LOG.d(TAG, "d");
        LOG.v(TAG, "v");
        LOG.w(TAG, "w");
        LOG.e(TAG, "e");
        LOG.f(TAG, "f");
        assertEquals(1, ShadowLog.getLogsForTag(TAG).size());
        assertTrue(logged("f"));
    }
}
