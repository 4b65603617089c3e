// Stand-in for the Xiaomi ad SDK (not rebuilt): a loaded native ad. Binding it to a view reports
// shown; a tap on that view reports a click.
package com.xiaomi.ad.mediation.nativead;

import android.view.ViewGroup;

/**
 * Call-to-action text is always "Open"; registering reports shown at once and draws nothing.
 */
public class MMNativeAd {
    private ViewGroup boundView;

    public interface NativeAdInteractionListener {
        void onAdShown(MMNativeAd ad);

        void onAdClicked(MMNativeAd ad);
    }

    public String getCTAText() {
        return "Open";
    }

    public void registerView(ViewGroup view, NativeAdInteractionListener listener) {
        boundView = view;
        view.setOnClickListener(v -> listener.onAdClicked(this));
        listener.onAdShown(this);
    }

    public void destroy() {
        if (boundView != null) boundView.setOnClickListener(null);
        boundView = null;
    }
}
