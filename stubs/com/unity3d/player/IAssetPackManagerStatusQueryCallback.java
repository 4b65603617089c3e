// Stand-in for the Unity engine (not rebuilt): the engine's callback for a pack state query.
package com.unity3d.player;

public interface IAssetPackManagerStatusQueryCallback {
    void onStatusResult(long totalBytes, String[] packNames, int[] statuses, int[] errorCodes);
}
