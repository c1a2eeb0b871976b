package com.evralix.sdk.manager;

import android.content.Context;

import com.evralix.sdk.customkey.DaoMaster;
import com.evralix.sdk.customkey.DaoSession;

/**
 * SDK-wide singleton holding the application context and the greenDAO session. The class object
 * is also the lock other singletons, such as Simulator, take while creating themselves.
 */
public class GDUSDKManager {

    private static final String DB_NAME = "evralix_sdk.db";

    private static volatile GDUSDKManager instance;
    /**
     * Null until init is called with a context, so DAO helpers must check it first.
     */
    private static volatile DaoSession daoSession;
    private volatile Context context;

    public static GDUSDKManager getInstance() {
        if (instance == null) {
            synchronized (GDUSDKManager.class) {
                if (instance == null) {
                    instance = new GDUSDKManager();
                }
            }
        }
        return instance;
    }

    private GDUSDKManager() {
    }

    /**
     * A null context (GduDroneApi.init() passes one) is ignored. The session is built on the first
     * call with a context only; later calls just replace the kept context.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        synchronized (GDUSDKManager.class) {
            if (daoSession == null) {
                daoSession = DaoMaster.newDevSession(this.context, DB_NAME);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
