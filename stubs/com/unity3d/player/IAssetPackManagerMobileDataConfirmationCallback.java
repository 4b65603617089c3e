// Stand-in for the Unity engine (not rebuilt): the engine's callback for the mobile data question.
package com.unity3d.player;

public interface IAssetPackManagerMobileDataConfirmationCallback {
    void onMobileDataConfirmationResult(boolean granted);
}
