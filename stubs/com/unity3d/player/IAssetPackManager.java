// Stand-in for the Unity engine's asset pack interface (not rebuilt): what the engine calls on
// AssetPackManagerWrapper.
package com.unity3d.player;

import android.app.Activity;

public interface IAssetPackManager {
    void cancelPacks(String[] packNames);

    String getPackPath(String packName);

    void queryPackDownloadStatus(String[] packNames, IAssetPackManagerDownloadStatusCallback callback);

    void queryPackStates(String[] packNames, IAssetPackManagerStatusQueryCallback callback);

    Object registerDownloadListener(IAssetPackManagerDownloadStatusCallback callback);

    void removePack(String packName);

    void showMobileDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);

    void unregisterListener(Object downloadListener);
}
