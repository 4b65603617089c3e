// Stand-in for the Xiaomi ad SDK (not rebuilt): init succeeds for a non-empty app id.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

/**
 * Answers synchronously; the context, name and config are ignored.
 */
public class MiMoNewSdk {
    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onFailed(MMAdError.ERROR_NO_AD_ID);
        } else {
            listener.onSuccess();
        }
    }
}
