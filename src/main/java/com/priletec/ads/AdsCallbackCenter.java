/*
 * Each method passes one string unchanged to a method of the engine object named
 * AdsCallbackCenter, so the running scene must hold an object of exactly that name with
 * OnAdsEvent, OnGoogleId and OnAdImpressionData methods.
 */
package com.priletec.ads;

import com.unity3d.player.UnityPlayer;

/**
 * Sends ad events, the advertising id and impression data to the engine's game object.
 */
public class AdsCallbackCenter {
    private static final String GAME_OBJECT = "AdsCallbackCenter";

    public static void sendMessageToEngine(String event) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnAdsEvent", event);
    }

    public static void sendGoogleId(String googleId) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnGoogleId", googleId);
    }

    public static void sendAdImpressionData(String json) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnAdImpressionData", json);
    }
}
