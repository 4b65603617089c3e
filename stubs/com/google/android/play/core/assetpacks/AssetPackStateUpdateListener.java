// Replacement for Play's asset delivery (no registry serves Play Core): hears each pack's state.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
