// Stand-in for the Xiaomi ad SDK (not rebuilt): an error that a load or a show reports.
package com.xiaomi.ad.mediation;

import android.text.TextUtils;

public class MMAdError {
    public static final int ERROR_NO_AD_ID = -100;

    public final int errorCode;
    public final String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** The stand-in's load rule: an empty ad id fails, any other id gives an ad. */
    public static MMAdError forAdId(String adId) {
        return TextUtils.isEmpty(adId) ? new MMAdError(ERROR_NO_AD_ID, "empty ad id") : null;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
