package com.sec.android.sCloudSyncSBrowserBookMark;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
