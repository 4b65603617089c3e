// Stand-in for the Unity engine (not rebuilt): the engine's callback for a pack's download status.
package com.unity3d.player;

public interface IAssetPackManagerDownloadStatusCallback {
    void onStatusUpdate(String name, int status, long totalBytes, long bytesDownloaded, int progress, int errorCode);
}
