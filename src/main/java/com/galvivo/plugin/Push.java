/*
 * Translates string-named push requests from the engine into calls on com.galvivo.Push, decoding
 * local push data, notice ids, remote push data and foreground settings from jsonParam.
 * executeNative posts every request to the recent activity's UI thread and returns "" immediately,
 * so even calls without a listener run later on that thread. Listener-based calls wrap the
 * ResultAPI with HivePlugin.createResponse, attach the returned object as JSON when it is present,
 * and pass the string to the shared callEngine for targetObject. The three unregister calls and
 * requestPushPermission give no reply at all.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.base.Android;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges engine calls for local and remote push to com.galvivo.Push. executeNative runs every method
 * here on the UI thread, even those with no listener. Results reach the engine only through
 * callEngine.
 */
public class Push {

    /**
     * Set by the constructor and read by each listener to deliver the response string.
     */
    private ICallEngine callEngine = null;

    public Push(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    public String registerLocalPush(final String targetObject, final JSONObject jsonParam) {

        // A fresh LocalPush is registered even when the localPush key is missing or setData
        // throws, so a malformed request still reaches registerLocalPush with whatever setData
        // managed to apply before failing.
        com.galvivo.Push.LocalPush localPush = new com.galvivo.Push.LocalPush();

        JSONObject jsonData = jsonParam.optJSONObject("localPush");
        if (jsonData != null) {
            try {
                localPush.setData(jsonData);
            } catch (Exception e) {
            }
        }

        com.galvivo.Push.registerLocalPush(localPush, new com.galvivo.Push.LocalPushListener() {
            @Override
            public void onRegisterLocalPush(ResultAPI resultAPI, com.galvivo.Push.LocalPush localPush) {
                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                // The returned LocalPush is added only when present; if toJSON or put throws, the
                // trace is printed and the response goes out without the localPush key.
                if (localPush != null) {
                    try {
                        response.put("localPush", localPush.toJSON());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });

        return "";
    }

    public String unregisterLocalPush(final String targetObject, final JSONObject jsonParam) {

        // optInt yields 0 for a missing or non-numeric noticeID, so a bad request unregisters id 0
        // rather than failing.
        Integer noticeID = jsonParam.optInt("noticeID");
        com.galvivo.Push.unregisterLocalPush(noticeID);

        return "";
    }

    public String unregisterLocalPushes(final String targetObject, final JSONObject jsonParam) {

        ArrayList<Integer> noticeIDs = new ArrayList<Integer>();
        JSONArray jsonNoticeIds = jsonParam.optJSONArray("noticeIDs");
        if (jsonNoticeIds != null) {
            // Each element is read with optInt, so a non-numeric entry becomes 0 and stays in the
            // list, and duplicates are kept. A missing array leaves the list empty, and the empty
            // list is still passed on.
            for (int i = 0; i < jsonNoticeIds.length(); i++) {
                noticeIDs.add(jsonNoticeIds.optInt(i));
            }
        }
        com.galvivo.Push.unregisterLocalPushes(noticeIDs);

        return "";
    }

    public String unregisterAllLocalPushes(final String targetObject, final JSONObject jsonParam) {

        com.galvivo.Push.unregisterAllLocalPushes();

        return "";
    }

    // 푸시 권한 요청
    public String requestPushPermission(final String targetObject, final JSONObject jsonParam) {

        // Fire-and-forget: no listener is registered, so the engine learns nothing about the
        // permission outcome from this call.
        com.galvivo.Push.requestPushPermission();
        return "";
    }

    public String getRemotePush(final String targetObject, final JSONObject jsonParam) {

        com.galvivo.Push.getRemotePush(new com.galvivo.Push.RemotePushListener() {
            @Override
            public void onPushToken(ResultAPI resultAPI, com.galvivo.Push.RemotePush remotePush) {

                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                // remotePush is attached only when non-null, so a null result still produces a
                // reply, just without the remotePush key.
                if (remotePush != null) {
                    try {
                        response.put("remotePush", remotePush.toJSON());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });
        return "";
    }

    public String setRemotePush(final String targetObject, final JSONObject jsonParam) {

        // Stays null when the remotePush key is absent, and null is then passed straight to
        // setRemotePush.
        com.galvivo.Push.RemotePush remotePush = null;
        JSONObject remotePushObject = jsonParam.optJSONObject("remotePush");
        if (remotePushObject != null) {
            remotePush = Android.INSTANCE.fromJSON(remotePushObject, com.galvivo.Push.RemotePush.class);
        }
        com.galvivo.Push.setRemotePush(remotePush, new com.galvivo.Push.RemotePushListener() {
            @Override
            public void onPushToken(ResultAPI resultAPI, com.galvivo.Push.RemotePush remotePush) {

                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                // The listener's parameter shadows the local remotePush above, so this reports
                // what the provider returned, not what the engine sent.
                if (remotePush != null) {
                    try {
                        response.put("remotePush", remotePush.toJSON());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });
        return "";
    }

    // pushSetting 이 없거나 값을 읽지 못하면 null 로 전달한다.
    public String setForegroundPush(final String targetObject, final JSONObject jsonParam) {

        com.galvivo.Push.PushSetting pushSetting = null;
        JSONObject jsonPushSetting = jsonParam.optJSONObject("pushSetting");
        if (jsonPushSetting != null) {
            try {
                // getBoolean throws when a key is missing or not a boolean, and the two reads are
                // all-or-nothing: if either fails, no PushSetting is built.
                boolean useForegroundRemotePush = jsonPushSetting.getBoolean("useForegroundRemotePush");
                boolean useForegroundLocalPush = jsonPushSetting.getBoolean("useForegroundLocalPush");
                // Constructor order is (remote, local), matching the two reads above.
                pushSetting =  new com.galvivo.Push.PushSetting(useForegroundRemotePush, useForegroundLocalPush);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        com.galvivo.Push.setForegroundPush(pushSetting, new com.galvivo.Push.PushSettingListener() {
            @Override
            public void onPushSetting(ResultAPI resultAPI, com.galvivo.Push.PushSetting pushSetting) {

                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                // The listener's pushSetting shadows the request's, so the reply mirrors the
                // setting the provider reports, converted back to the same two keys the request
                // used.
                if (pushSetting != null) {
                    try {
                        JSONObject resultPushSetting = new JSONObject();
                        resultPushSetting.put("useForegroundRemotePush", pushSetting.isRemotePushEnabledWhileRunning());
                        resultPushSetting.put("useForegroundLocalPush", pushSetting.isLocalPushEnabledWhileRunning());
                        response.put("pushSetting", resultPushSetting);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });
        return "";
    }

    public String getForegroundPush(final String targetObject, final JSONObject jsonParam) {

        com.galvivo.Push.getForegroundPush(new com.galvivo.Push.PushSettingListener() {
            @Override
            public void onPushSetting(ResultAPI resultAPI, com.galvivo.Push.PushSetting pushSetting) {

                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                // resultPushSetting is created even when pushSetting is null but is attached only
                // inside the branch, so a null setting leaves pushSetting out of the reply.
                JSONObject resultPushSetting = new JSONObject();
                if (pushSetting != null) {
                    try {
                        resultPushSetting.put("useForegroundRemotePush", pushSetting.isRemotePushEnabledWhileRunning());
                        resultPushSetting.put("useForegroundLocalPush", pushSetting.isLocalPushEnabledWhileRunning());
                        response.put("pushSetting", resultPushSetting);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });
        return "";
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {

        ////////////////////////////////////////////////////////////////////////////////////////////
        //Activity
        if (!HiveActivity.isActivityInitialized()) {
            // Logged at debug level; with no initialized activity every push request, including
            // the unregister calls, is dropped.
            com.galvivo.Logger.d("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        // All nine methods are dispatched inside this Runnable; executeNative returns "" without
        // waiting for it, and an unknown method name does nothing.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("registerLocalPush".equals(method)) {
                    registerLocalPush(targetObject, jsonParam);
                    return;
                }
                if ("unregisterLocalPush".equals(method)) {
                    unregisterLocalPush(targetObject, jsonParam);
                    return;
                }
                if ("unregisterLocalPushes".equals(method)) {
                    unregisterLocalPushes(targetObject, jsonParam);
                    return;
                }
                if ("unregisterAllLocalPushes".equals(method)) {
                    unregisterAllLocalPushes(targetObject, jsonParam);
                    return;
                }
                if ("requestPushPermission".equals(method)) {
                    requestPushPermission(targetObject, jsonParam);
                    return;
                }
                if ("getRemotePush".equals(method)) {
                    getRemotePush(targetObject, jsonParam);
                    return;
                }
                if ("setRemotePush".equals(method)) {
                    setRemotePush(targetObject, jsonParam);
                    return;
                }
                if ("setForegroundPush".equals(method)) {
                    setForegroundPush(targetObject, jsonParam);
                    return;
                }
                if ("getForegroundPush".equals(method)) {
                    getForegroundPush(targetObject, jsonParam);
                }
            }
        });
        return "";
    }

}
