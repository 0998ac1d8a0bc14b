/*
 * Application subclass whose onCreate stores the running instance in a static field and keeps
 * itself as the context, so getApp returns null until onCreate runs; multidex is installed in
 * attachBaseContext, which runs before onCreate.
 */
package com.seltatra.storysaver;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.seltatra.storysaver.utils.FHelper;

public class MyApplication extends MultiDexApplication {
    private static MyApplication myApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        context = this;
    }

    private FHelper fBhelper;
    Context context;

    public static MyApplication getApp() {
        return myApplication;
    }

    /**
     * Synchronized so that concurrent first calls still build only one FHelper, which later calls
     * reuse.
     */
    public synchronized FHelper getHelper() {
        if (fBhelper == null)
            fBhelper = new FHelper(context);
        return fBhelper;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
