/*
 * Receives each engine call as a JSON string, records the engine's current activity and its
 * application context, and routes the call by its class name to one of ten bridge objects. Each
 * bridge is built on its first call with the shared callEngine, then given the method, the target
 * object and the whole request. Whatever the bridge returns goes back to the engine as the result
 * of callNative.
 */
package com.galvivo.plugin;

import android.app.Activity;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.core.HiveCoreInitializer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's entry point. The game calls callNative with one JSON request: "class" names the
 * bridge, "method" its method, "targetObject" the engine object that gets the answer.
 */
public class HivePlugin {
    /**
     * Calls the method named callEngine on the engine object targetObject through
     * UnitySendMessage; this one instance serves all ten bridges.
     */
    private static final ICallEngine callEngine = new ICallEngine() {
        @Override
        public void callEngine(String targetObject, String message) {
            UnityPlayer.UnitySendMessage(targetObject, "callEngine", message);
        }
    };

    /**
     * These fields are static, so each bridge lives for the whole process and keeps its state from
     * one engine call to the next.
     */
    private static DataStore dataStore;
    private static IAPV4 iapv4;
    private static Promotion promotion;
    private static SocialHive socialHive;
    private static SocialV4 socialV4;
    private static SocialFacebook socialFacebook;
    private static ProviderGoogle providerGoogle;
    private static MatchMaking matchMaking;
    private static Push push;
    private static PlatformHelper platformHelper;

    /**
     * Hands the request to its bridge, created on first use, and returns what the bridge returns;
     * "" for a request that names no bridge or is not JSON.
     */
    public static String callNative(String json) {
        JSONObject jsonParam;
        try {
            jsonParam = new JSONObject(json);
        } catch (JSONException e) {
            // The parser's message is logged under the Plugin tag so that a malformed call can be
            // traced.
            com.galvivo.Logger.e("Plugin", "callNative: " + e);
            return "";
        }

        // Each call refreshes the recent activity and the init context from the engine's current
        // activity. Code reached from here that reads HiveCoreInitializer.initContext, such as
        // ConfigurationImpl, then finds a context. When the engine has no activity, the values set
        // earlier stay.
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            HiveActivity.setRecentActivity(activity);
            HiveCoreInitializer.INSTANCE.setInitContext(activity.getApplicationContext());
        }

        // optString gives "" for an absent name, so a bridge may get an empty method or target.
        String method = jsonParam.optString("method");
        String targetObject = jsonParam.optString("targetObject");
        // The class must match a case exactly: "socialv4" reaches no bridge, and the call returns
        // "".
        switch (jsonParam.optString("class")) {
            case "DataStore":
                if (dataStore == null) dataStore = new DataStore(callEngine);
                // The bridge also gets the whole request, so it can read its own parameters beyond
                // method and targetObject.
                return dataStore.executeNative(method, targetObject, jsonParam);
            case "IAPV4":
                if (iapv4 == null) iapv4 = new IAPV4(callEngine);
                return iapv4.executeNative(method, targetObject, jsonParam);
            case "Promotion":
                if (promotion == null) promotion = new Promotion(callEngine);
                return promotion.executeNative(method, targetObject, jsonParam);
            case "SocialHive":
                if (socialHive == null) socialHive = new SocialHive(callEngine);
                return socialHive.executeNative(method, targetObject, jsonParam);
            case "SocialV4":
                if (socialV4 == null) socialV4 = new SocialV4(callEngine);
                return socialV4.executeNative(method, targetObject, jsonParam);
            case "SocialFacebook":
                if (socialFacebook == null) socialFacebook = new SocialFacebook(callEngine);
                return socialFacebook.executeNative(method, targetObject, jsonParam);
            case "ProviderGoogle":
                if (providerGoogle == null) providerGoogle = new ProviderGoogle(callEngine);
                return providerGoogle.executeNative(method, targetObject, jsonParam);
            case "MatchMaking":
                if (matchMaking == null) matchMaking = new MatchMaking(callEngine);
                return matchMaking.executeNative(method, targetObject, jsonParam);
            case "Push":
                if (push == null) push = new Push(callEngine);
                return push.executeNative(method, targetObject, jsonParam);
            case "PlatformHelper":
                if (platformHelper == null) platformHelper = new PlatformHelper(callEngine);
                return platformHelper.executeNative(method, targetObject, jsonParam);
            default:
                return "";
        }
    }

    /**
     * The answer every bridge sends: "class", "method" and "handler" of the request, and the
     * result when there is one.
     */
    public static JSONObject createResponse(ResultAPI result, JSONObject jsonParam) {
        JSONObject response = new JSONObject();
        try {
            // optString keeps the envelope well formed when the request lacks any of these names;
            // each missing one becomes "".
            response.put("class", jsonParam.optString("class"));
            response.put("method", jsonParam.optString("method"));
            response.put("handler", jsonParam.optString("handler"));
            // With a null result, the envelope carries only the three names copied from the
            // request.
            if (result != null) {
                response.put("resultAPI", result.toJson());
            }
        } catch (JSONException ignored) {
        }
        return response;
    }
}
