/*
 * Forwards one string per ad event, such as INTER_LOADED or SPLASH_CLOSE, to the engine; the ad
 * classes call it from their SDK callbacks.
 */
package com.priletec.ads;

import com.unity3d.player.UnityPlayer;

/**
 * Sends ad events to the game engine, which receives them on this game object and method.
 */
public class AdsCallbackCenter {
    public static final String GAME_OBJECT = "AdsCallbackCenter";
    public static final String METHOD = "OnAdsMessage";

    public static void sendMessageToEngine(String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, message);
    }
}
