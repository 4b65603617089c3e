// Stand-in for Xiaomi's game-centre (sign-in) SDK, not rebuilt: login answers 0 with an account
// once the SDK was initialised and the user agreed, an error code before.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.Application;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.UUID;

/**
 * The uid is the app's package name and the session id a fresh random UUID per login; no server is
 * asked.
 */
public class MiCommplatform {
    public static final int LOGIN_NOT_READY = -102;
    private static final MiCommplatform instance = new MiCommplatform();
    private Application application;
    private boolean userAgreed;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void init(Application application) {
        instance.application = application;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (application == null || !userAgreed) {
            listener.finishLoginProcess(LOGIN_NOT_READY, null);
        } else {
            listener.finishLoginProcess(0, new MiAccountInfo(application.getPackageName(), UUID.randomUUID().toString()));
        }
    }
}
