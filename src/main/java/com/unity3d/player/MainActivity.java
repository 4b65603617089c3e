/*
 * Gates all SDK start-up behind the consent popup; nothing starts until onPermissionGrant runs.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.priletec.ads.AdsManager;
import com.priletec.ads.KKApplication;

/**
 * Launcher: shows the consent popup over itself. Grant starts the SDKs and the ad layer; deny
 * finishes the activity.
 */
public class MainActivity extends Activity implements PopPermission.IPopPermissionActionListener {
    /**
     * Kept so the grant callback can dismiss the popup that onCreate showed.
     */
    PopPermission popPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popPermission = new PopPermission(this);
        popPermission.setPopPermissionActionListener(this);
        // A popup needs the window's token, which the decor view has only once it is attached.
        View decorView = getWindow().getDecorView();
        decorView.post(() -> popPermission.show(decorView));
    }

    @Override
    public void onPermissionGrant() {
        // The popup goes first, then the app-wide SDKs, then the ads for this activity.
        popPermission.dismiss();
        KKApplication.instance.initSDK();
        AdsManager.instance().initAds(this);
    }

    @Override
    public void onPermissionDeny() {
        // Deny ends the activity without starting any SDK.
        finish();
    }
}
