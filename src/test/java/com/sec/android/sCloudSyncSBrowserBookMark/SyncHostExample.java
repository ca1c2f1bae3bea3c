/*
 * Plays the sync manager's part for the adapter. bind finds the service that answers
 * android.content.SyncAdapter, reads the authority and account type from its metadata XML, and
 * routes the DataSync bind intent to a given binder. It then registers a BookmarkProvider under
 * that authority and wraps the service's binder as an ISyncAdapter. sync then starts syncs through
 * that interface and waits for the SyncResult that the context's onFinished puts into a one-slot
 * queue. bind must run before sync, and SyncAdapterTest reuses both.
 */
package com.sec.android.sCloudSyncSBrowserBookMark;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.sec.android.sCloudSync.DataSync;
import com.sec.android.sbrowser.BookmarkProvider;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

/**
 * Does the sync manager's part: finds the sync adapter's service, binds it and starts syncs of one
 * account, printing the adapter's log and each SyncResult handed back.
 * Run: mvn -q test -Dtest=SyncHostExample [-Dsyncs=N] [-Daccount=NAME]
 */
@RunWith(RobolectricTestRunner.class)
public class SyncHostExample {
    /**
     * Namespace of the android: attributes read from the metadata XML.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Holds one result; add throws IllegalStateException if a second finish arrives before sync
     * has taken the first.
     */
    final BlockingQueue<SyncResult> finished = new ArrayBlockingQueue<>(1);
    final ISyncContext context = new ISyncContext.Stub() {
        public void sendHeartbeat() {
        }

        public void onFinished(SyncResult result) {
            finished.add(result);
        }
    };
    ISyncAdapter adapter;
    String authority, accountType;

    /** Finds and binds the sync adapter's service, routing the DataSync bind to dataSync. */
    void bind(IBinder dataSync) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the calling uid read as the system uid, as for a call coming from the sync
        // manager.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // Takes the first matching service; with none, get(0) throws IndexOutOfBoundsException.
        ServiceInfo info = app.getPackageManager().queryIntentServices(
                new Intent("android.content.SyncAdapter"), PackageManager.GET_META_DATA).get(0).serviceInfo;
        XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), "android.content.SyncAdapter");
        // Skips to the first start tag, the root element whose attributes hold the authority and
        // account type.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        authority = xml.getAttributeValue(ANDROID, "contentAuthority");
        accountType = xml.getAttributeValue(ANDROID, "accountType");

        Intent bind = new Intent("com.sec.android.sCloudSync.Browser").setPackage("com.sec.android.sCloudSync");
        // Any bind of an intent matching this action and package connects to the given binder
        // under this component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.sec.android.sCloudSync", DataSync.class.getName()), dataSync);
        // Calls onServiceConnected inside bindService; one SyncAdapterTest case turns this off.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        Robolectric.setupContentProvider(BookmarkProvider.class, authority);

        Intent intent = new Intent().setClassName(info.packageName, info.name);
        // create runs onCreate, which builds the adapter, before onBind returns its binder.
        Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent)
                .create().get();
        adapter = ISyncAdapter.Stub.asInterface(service.onBind(intent));
    }

    /** Starts a sync, again while one is in progress, and returns the SyncResult handed back. */
    SyncResult sync(String authority, Account account, Bundle extras) throws Exception {
        // Retries while the result says a sync is already in progress, pausing 20 ms each time. A
        // poll that times out after 10 seconds returns null.
        while (true) {
            adapter.startSync(context, authority, account, extras);
            SyncResult result = finished.poll(10, TimeUnit.SECONDS);
            if (result == null || !result.syncAlreadyInProgress) {
                return result;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        bind(new DataSync());
        Account account = new Account(System.getProperty("account", "user@example.com"), accountType);
        // Defaults to two syncs; on fresh preferences the first only records the request, and the
        // second reaches DataSync, whose numEntries counts syncs per account and authority.
        for (int i = Integer.getInteger("syncs", 2); i > 0; i--) {
            System.out.println(sync(authority, account, new Bundle()));
        }
    }
}
