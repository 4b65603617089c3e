// Replacement for Play's asset delivery (no registry serves Play Core): where a pack is installed.
package com.google.android.play.core.assetpacks;

/**
 * Play's class also gives path() and packStorageMethod(); this stub has neither.
 */
public class AssetPackLocation {
    private final String assetsPath;

    AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
