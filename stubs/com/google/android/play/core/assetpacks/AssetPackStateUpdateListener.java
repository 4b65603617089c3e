// Replacement for Play's asset delivery (no registry serves Play Core): hears each pack's state.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    /** @param state an AssetPackState */
    void onStateUpdate(Object state);
}
