/*
 * Records the Application in the static instance during onCreate and offers initSDK, which starts
 * UnionManager, then EventManager with its standard event list, then Analytics.
 */
package com.priletec.ads;

import android.app.Application;

import com.example.feature_event.EventManager;
import com.example.feature_event.common.IEvent;
import com.library.feature_util.Util;
import com.priletec.analytics.Analytics;
import com.union.UnionManager;
import com.unity3d.player.R;

public class KKApplication extends Application {

    public static KKApplication instance;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void initSDK() {
        
        UnionManager.initSdk(this);

        EventManager.instance.init(this, EventManager.standardIEventList.toArray(new IEvent[0]));

        // initReyun gets this CHANNEL_NAME manifest value and the app key string resource.
        String channelName = Util.getValueFromManifest(this, "CHANNEL_NAME", String.class);
        String appKey = getString(R.string.ry_app_key);


        Analytics.instance().initReyun(this, appKey, channelName);

    }


}
