/*
 * A single static call that hands the Application to the game-centre SDK.
 */
package com.union;

import android.app.Application;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

/**
 * Starts the channel's game-centre SDK.
 */
public class UnionManager {
    public static void initSdk(Application application) {
        MiCommplatform.init(application);
    }
}
