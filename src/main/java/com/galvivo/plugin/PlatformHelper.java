/*
 * Bridges engine calls for sharing, permission requests, update completion, the in-app browser and
 * the in-app web view to com.galvivo.PlatformHelper, and reports results as JSON. executeNative
 * moves the work onto the UI thread of the recent activity and picks a wrapper by exact method
 * name. Each wrapper converts the JSON parameters into SDK arguments and returns "" at once, and
 * answers go later to targetObject through the ICallEngine given to the constructor.
 * completeUpdate is the one wrapper that sends no response.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.platformhelper.PlatformShare;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hive SDK에 있는 [PlatformHelper] 매뉴얼을 참고하며 응답 메세지를 JSON 데이터로 변환 시켜서 전달.
 */

public class PlatformHelper {
    private ICallEngine callEngine;

    public PlatformHelper(ICallEngine callEngine){
        this.callEngine = callEngine;
    }

    /**
     * Builds a PlatformShare from shareType (0 if absent), shareSubject and shareText (empty if
     * absent), and shareMedia.
     */
    public String share(final String targetObject, final JSONObject jsonParam){
        int shareType = jsonParam.optInt("shareType");
        String shareSubject = jsonParam.optString("shareSubject");
        String shareText = jsonParam.optString("shareText");
        JSONArray shareMedia = new JSONArray();
        String[] shareMediaValue = new String[0];
        // Any JSONException while reading shareMedia, including a missing key, resets the media to
        // an empty array. A list that fails partway is therefore dropped whole rather than passed
        // half filled.
        try {
            shareMedia = jsonParam.getJSONArray("shareMedia");
            shareMediaValue = new String[shareMedia.length()];

            for (int i = 0; i < shareMedia.length(); i++) {
                    shareMediaValue[i] = shareMedia.getString(i);
            }
        } catch (JSONException e) {
            shareMediaValue = new String[0];
        }

        final PlatformShare share = new PlatformShare();
        share.setShareType(shareType);
        share.setSubject(shareSubject);
        share.setText(shareText);
        share.setMedia(shareMediaValue);

        com.galvivo.PlatformHelper.INSTANCE.share(share, new com.galvivo.PlatformHelper.PlatformHelperListener() {
            @Override
            public void onShare(Boolean isSuccess) {
                // The listener reports only a boolean, so a result is made here: the default
                // ResultAPI on success, and code -99 with CommonUnknown and an empty message on
                // failure. isSuccess is also copied into the response.
                ResultAPI result = isSuccess ? new ResultAPI() : new ResultAPI(-99, ResultAPI.Code.CommonUnknown, "");
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("isSuccess", isSuccess);
                } catch (Exception e) {}
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });

        return "";
    }

    /**
     * Unlike share, elements read before a failure stay in the list. A missing requests key gives
     * an empty list, which is still passed to the SDK.
     */
    public String requestUserPermissions(final String targetObject, final JSONObject jsonParam){
        List<String> requestsValue = new ArrayList<String>();
        JSONArray requests = new JSONArray();
        try {
            requests = jsonParam.getJSONArray("requests");
            for (int i = 0; i < requests.length(); i++) {
                requestsValue.add(requests.getString(i));
            }
        } catch (Exception e){}

        com.galvivo.PlatformHelper.INSTANCE.requestUserPermissions(requestsValue, new com.galvivo.PlatformHelper.RequestUserPermissionsListener() {
            @Override
            public void onRequestUserPermissions(ResultAPI result, List<String> granted, List<String> denied) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                // granted and denied are written in that order inside one try. If granted is null,
                // neither key is added; if only denied is null, the response has granted but not
                // denied.
                try {
                    JSONArray grantedArray = new JSONArray();
                    for (String value : granted) {
                        grantedArray.put(value);
                    }
                    response.put("granted", grantedArray);

                    JSONArray deniedArray = new JSONArray();
                    for (String value : denied) {
                        deniedArray.put(value);
                    }
                    response.put("denied", deniedArray);
                } catch (Exception e) {}
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });

        return "";
    }

    /**
     * Fire and forget: completeState defaults to 0, and no response is ever sent to targetObject.
     */
    public void completeUpdate(final String targetObject, final JSONObject jsonParam){
        int completeState = jsonParam.optInt("completeState");
        com.galvivo.PlatformHelper.INSTANCE.completeUpdate(completeState);
    }

    public String showInAppBrowser(final String targetObject, final JSONObject jsonParam) {
        String param = jsonParam.optString("param");
        // param is itself a JSON string nested inside jsonParam, and the SDK's factory parses it.
        final com.galvivo.PlatformHelper.InAppBrowserParam inAppParam = com.galvivo.PlatformHelper.InAppBrowserParam.Companion.createFromJson(param);
        // When parsing yields null, nothing is shown and no callback is sent, so the caller hears
        // nothing back.
        if(inAppParam != null) {
            com.galvivo.PlatformHelper.INSTANCE.showInAppBrowser(inAppParam, it -> {
                JSONObject response = HivePlugin.createResponse(it, jsonParam);
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            });
        }

        return "";
    }

    public String showInAppWebView(final String targetObject, final JSONObject jsonParam){
        String param = jsonParam.optString("param");
        final com.galvivo.PlatformHelper.InAppWebViewParam inParam = com.galvivo.PlatformHelper.InAppWebViewParam.Companion.createFromJson(param);
        if(inParam != null) {
            com.galvivo.PlatformHelper.INSTANCE.showInAppWebView(inParam, it -> {
                JSONObject response = HivePlugin.createResponse(it, jsonParam);
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            });
        }

        return "";
    }

    /**
     * Without an initialized activity this logs and returns with no callback. Otherwise it
     * dispatches on the UI thread by exact, case-sensitive name, and an unknown name does nothing.
     */
    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        if(!HiveActivity.INSTANCE.isActivityInitialized()) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        final com.galvivo.plugin.PlatformHelper plugin = this;
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if("share".equals(method)) {
                    plugin.share(targetObject, jsonParam);
                    return;
                }

                if("requestUserPermissions".equals(method)) {
                    plugin.requestUserPermissions(targetObject, jsonParam);
                    return;
                }

                if("completeUpdate".equals(method)) {
                    plugin.completeUpdate(targetObject, jsonParam);
                    return;
                }

                if("showInAppBrowser".equals(method)) {
                    plugin.showInAppBrowser(targetObject, jsonParam);
                    return;
                }

                if("showInAppWebView".equals(method)) {
                    plugin.showInAppWebView(targetObject, jsonParam);
                }
            }
        });

        return "";
    }
}
