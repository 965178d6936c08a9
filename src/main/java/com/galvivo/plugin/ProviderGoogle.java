/*
 * Translates string-named engine requests with JSON parameters into calls on
 * com.galvivo.ProviderGoogle. executeNative is the entry point. The four calls that take only ids
 * and values run on the calling thread. The two screen calls and the player id request are posted
 * to the recent activity's UI thread. Each listener wraps the ResultAPI together with the original
 * jsonParam using HivePlugin.createResponse, then hands the JSON string to the shared callEngine
 * for the targetObject the engine supplied.
 */
package com.galvivo.plugin;

import android.text.TextUtils;
import android.util.Base64;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import org.json.JSONObject;

/**
 * Bridges engine calls for achievements, leaderboards and the player id to
 * com.galvivo.ProviderGoogle. Every method returns "" at once, and any result reaches the engine
 * later through callEngine, addressed to targetObject.
 */
public class ProviderGoogle {

    /**
     * Set once by the constructor and read by each listener below; a null value would make every
     * response delivery throw inside the listener.
     */
    private ICallEngine callEngine = null;

    public ProviderGoogle(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    public String achievementsReveal(final String targetObject, final JSONObject jsonParam) {

        // optString yields "" when achievementId is missing, so the call still goes out with an
        // empty id.
        String achievementId = jsonParam.optString("achievementId");

        // The handler value itself is never used; only whether it is empty decides if the engine
        // wants a reply. A missing key also yields "", so the call is then fire-and-forget and
        // targetObject receives nothing.
        String handler = jsonParam.optString("handler");
        if (TextUtils.isEmpty(handler)) {
            com.galvivo.ProviderGoogle.achievementsReveal(achievementId);
        } else {
            com.galvivo.ProviderGoogle.achievementsReveal(achievementId, new com.galvivo.ProviderGoogle.GoogleAchievementsListener() {
                @Override
                public void onAchievementsResult(ResultAPI resultAPI) {
                    JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                    String responseString = response.toString();
                    callEngine.callEngine(targetObject, responseString);
                }
            });
        }
        return "";
    }

    public String achievementsUnlock(final String targetObject, final JSONObject jsonParam) {

        String achievementId = jsonParam.optString("achievementId");
        // Same handler rule as achievementsReveal: an empty or missing handler means no listener
        // and no reply.
        String handler = jsonParam.optString("handler");
        if (TextUtils.isEmpty(handler)) {
            com.galvivo.ProviderGoogle.achievementsUnlock(achievementId);
        } else {
            com.galvivo.ProviderGoogle.achievementsUnlock(achievementId, new com.galvivo.ProviderGoogle.GoogleAchievementsListener() {
                @Override
                public void onAchievementsResult(ResultAPI resultAPI) {
                    JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                    String responseString = response.toString();
                    callEngine.callEngine(targetObject, responseString);
                }
            });
        }
        return "";
    }

    public String achievementsIncrement(final String targetObject, final JSONObject jsonParam) {

        String incrementalAchievementId = jsonParam.optString("incrementalAchievementId");
        // optInt returns 0 when value is missing or not numeric, so a malformed request increments
        // by 0 rather than failing.
        int value = jsonParam.optInt("value");
        String handler = jsonParam.optString("handler");
        if (TextUtils.isEmpty(handler)) {
            com.galvivo.ProviderGoogle.achievementsIncrement(incrementalAchievementId, value);
        } else {
            com.galvivo.ProviderGoogle.achievementsIncrement(incrementalAchievementId, value, new com.galvivo.ProviderGoogle.GoogleAchievementsListener() {
                @Override
                public void onAchievementsResult(ResultAPI resultAPI) {
                    JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                    String responseString = response.toString();
                    callEngine.callEngine(targetObject, responseString);
                }
            });
        }
        return "";
    }

    public String showAchievements(final String targetObject, final JSONObject jsonParam) {

        // Unlike the three calls above, the handler key is ignored here: a listener is always
        // attached, so the engine gets a reply whenever the provider reports a result.
        com.galvivo.ProviderGoogle.showAchievements(new com.galvivo.ProviderGoogle.GoogleAchievementsListener() {
            @Override
            public void onAchievementsResult(ResultAPI resultAPI) {

                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });
        return "";
    }

    public String leaderboardsSubmitScore(final String targetObject, final JSONObject jsonParam) {

        String leaderboardId = jsonParam.optString("leaderboardId");
        // optLong gives 0 for a missing or non-numeric score; the primitive is autoboxed to Long
        // before being passed on.
        Long score = jsonParam.optLong("score");

        String handler = jsonParam.optString("handler");
        if (TextUtils.isEmpty(handler)) {
            com.galvivo.ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score);
        } else {
            com.galvivo.ProviderGoogle.leaderboardsSubmitScore(leaderboardId, score, new com.galvivo.ProviderGoogle.GoogleLeaderboardsListener() {
                @Override
                public void onLeaderboardsResult(ResultAPI resultAPI) {
                    JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                    String responseString = response.toString();
                    callEngine.callEngine(targetObject, responseString);
                }
            });
        }

        return "";
    }

    public String showLeaderboards(final String targetObject, final JSONObject jsonParam) {

        // Always attaches a listener, as showAchievements does.
        com.galvivo.ProviderGoogle.showLeaderboards(new com.galvivo.ProviderGoogle.GoogleLeaderboardsListener() {
            @Override
            public void onLeaderboardsResult(ResultAPI resultAPI) {
                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });
        return "";
    }

    public String getGooglePlayerId(final String targetObject, final JSONObject jsonParam) {

        // Any exception thrown while registering the listener is swallowed, so the caller still
        // gets "" and the engine simply receives no reply.
        try {
            com.galvivo.ProviderGoogle.getGooglePlayerId(new com.galvivo.ProviderGoogle.GooglePlayerIdListener() {
                @Override
                public void onPlayerIdResult(ResultAPI resultAPI, String googlePlayerId, String authCode) {

                    JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                    // Both ids are Base64-encoded before insertion. If either put throws, the
                    // exception is ignored and the partly filled response is still sent.
                    try {
                        response.put("googlePlayerId", getBase64encode(googlePlayerId));
                        response.put("authCode", getBase64encode(authCode));
                    } catch (Exception e) {
                    }

                    String responseString = response.toString();
                    callEngine.callEngine(targetObject, responseString);
                }
            });
        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Encodes the UTF-8 bytes of value as Base64 without line breaks (NO_WRAP), so long ids stay
     * on one line inside the JSON string; for example "abc" becomes "YWJj". A null value makes
     * getBytes throw, which is caught, so the result is "" instead of a failure.
     */
    private String getBase64encode(String value) {

        try {
            byte[] valueBytes = value.getBytes("UTF-8");
            return Base64.encodeToString(valueBytes, Base64.NO_WRAP);
        } catch (Exception e) {

        }
        return "";
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        ////////////////////////////////////////////////////////////////////////////////////////////
        //일반 함수
        if ("achievementsReveal".equals(method)) {
            // These four calls run directly on the calling thread and are dispatched before the
            // activity check, so they still work when no activity is initialized.
            return achievementsReveal(targetObject, jsonParam);
        }
        if ("achievementsUnlock".equals(method)) {
            return achievementsUnlock(targetObject, jsonParam);
        }
        if ("achievementsIncrement".equals(method)) {
            return achievementsIncrement(targetObject, jsonParam);
        }
        if ("leaderboardsSubmitScore".equals(method)) {
            return leaderboardsSubmitScore(targetObject, jsonParam);
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        //Activity
        if (!HiveActivity.isActivityInitialized()) {
            // Without an initialized activity there is no UI thread to post to, so the request is
            // logged and dropped; no reply ever reaches targetObject.
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        // The Runnable is queued on the recent activity's UI thread, and executeNative returns ""
        // without waiting for it; a method name matching none of the branches falls through and
        // does nothing.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("showAchievements".equals(method)) {
                    showAchievements(targetObject, jsonParam);
                    return;
                }
                if ("showLeaderboards".equals(method)) {
                    showLeaderboards(targetObject, jsonParam);
                    return;
                }

                if ("getGooglePlayerId".equals(method)) {
                    getGooglePlayerId(targetObject, jsonParam);
                    return;
                }
            }
        });
        return "";
    }


}
