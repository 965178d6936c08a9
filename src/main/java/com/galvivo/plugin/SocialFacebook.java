/*
 * Translates string-named Facebook requests from the engine into calls on
 * com.galvivo.SocialFacebook. executeNative answers isLogin synchronously on the calling thread
 * and posts the other five requests to the recent activity's UI thread. Their listeners convert
 * provider results, such as profile lists and invited user ids, into JSON arrays. They add these
 * to a response built by HivePlugin.createResponse and deliver the string to targetObject through
 * the shared callEngine.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.base.Android;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges engine calls for Facebook profile, friends, messages, invitations and posts to
 * com.galvivo.SocialFacebook. Only isLogin returns data directly; the rest return "" and answer later
 * through callEngine.
 */
public class SocialFacebook {

    /**
     * Set by the constructor; every listener uses it, while isLogin does not.
     */
    private ICallEngine callEngine = null;

    public SocialFacebook(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }


    public String getMyProfile(final String targetObject, final JSONObject jsonParam) {

        com.galvivo.SocialFacebook.getMyProfile(new com.galvivo.SocialFacebook.ProfileListener() {
            @Override
            public void onProfile(ResultAPI resultAPI, List<com.galvivo.SocialFacebook.ProfileFacebook> profileFacebookList) {
                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                // The array is created before the null check, so profileList is always present in
                // the reply, empty when the provider returns no list.
                JSONArray jsonProfileFacebookList = new JSONArray();
                if (profileFacebookList != null) {
                    for (com.galvivo.SocialFacebook.ProfileFacebook profileFacebook : profileFacebookList) {
                        jsonProfileFacebookList.put(profileFacebook.toJSON());
                    }
                }
                try {
                    // A failed put is ignored and the reply is sent anyway.
                    response.put("profileList", jsonProfileFacebookList);
                } catch (JSONException e) {
                }
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });

        return "";
    }

    public String getFriends(final String targetObject, final JSONObject jsonParam) {

        com.galvivo.SocialFacebook.getFriends(new com.galvivo.SocialFacebook.ProfileListener() {
            @Override
            public void onProfile(ResultAPI resultAPI, List<com.galvivo.SocialFacebook.ProfileFacebook> profileFacebookList) {
                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                // Same conversion as getMyProfile, so both replies share the profileList key and
                // the engine can parse them alike.
                JSONArray jsonProfileFacebookList = new JSONArray();
                if (profileFacebookList != null) {
                    for (com.galvivo.SocialFacebook.ProfileFacebook profileFacebook : profileFacebookList) {
                        jsonProfileFacebookList.put(profileFacebook.toJSON());
                    }
                }
                try {
                    response.put("profileList", jsonProfileFacebookList);
                } catch (JSONException e) {
                }
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });

        return "";
    }


    public String sendMessageFacebook(final String targetObject, final JSONObject jsonParam) {

        // optJSONObject gives null when messageContents is missing or not an object, and that null
        // goes to Android.INSTANCE.fromJSON as is.
        JSONObject messageContentsObject = jsonParam.optJSONObject("messageContents");

        com.galvivo.SocialFacebook.SocialFacebookMessage messageContents = Android.INSTANCE.fromJSON(messageContentsObject, com.galvivo.SocialFacebook.SocialFacebookMessage.class);
        com.galvivo.SocialFacebook.sendMessageFacebook(messageContents, new com.galvivo.SocialFacebook.SendMessageFacebookListener() {
            @Override
            public void onSendMessageFacebook(ResultAPI resultAPI) {
                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });

        return "";
    }

    public String showInvitationDialog(final String targetObject, final JSONObject jsonParam) {

        // Same decoding as sendMessageFacebook: the invite uses the SocialFacebookMessage type,
        // and a missing inviteContents key means null is passed to fromJSON.
        JSONObject inviteContentsObject = jsonParam.optJSONObject("inviteContents");

        com.galvivo.SocialFacebook.SocialFacebookMessage inviteContents = Android.INSTANCE.fromJSON(inviteContentsObject, com.galvivo.SocialFacebook.SocialFacebookMessage.class);
        com.galvivo.SocialFacebook.showInvitationDialog(inviteContents, new com.galvivo.SocialFacebook.ShowInvitationDialogListener() {
            @Override
            public void onShowInvitationDialog(ResultAPI resultAPI, List<String> invitedUserIds) {
                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);

                // invitedUserList is always added, empty when invitedUserIds is null; ids are
                // copied in the order the provider lists them.
                JSONArray invitedUserList = new JSONArray();
                if (invitedUserIds != null) {
                    for (String invitedUserId : invitedUserIds) {
                        invitedUserList.put(invitedUserId);
                    }
                }
                try {
                    response.put("invitedUserList", invitedUserList);
                } catch (JSONException e) {
                }
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });
        return "";
    }

    public String postFacebookWithContentURL(final String targetObject, final JSONObject jsonParam) {

        // optString yields "" when contentURL is missing, and the empty URL is still posted.
        String contentURL = jsonParam.optString("contentURL");

        com.galvivo.SocialFacebook.postFacebookWithContentURL(contentURL, new com.galvivo.SocialFacebook.PostFacebookListener() {
            @Override
            public void onPostFacebook(ResultAPI resultAPI) {
                JSONObject response = HivePlugin.createResponse(resultAPI, jsonParam);
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        });

        return "";
    }


    public String isLogin(final String targetObject, final JSONObject jsonParam) {

        // No ResultAPI exists for this synchronous query, so null is passed to createResponse.
        JSONObject response = HivePlugin.createResponse(null, jsonParam);
        try {
            // If isLogin or put throws, the exception is swallowed and the reply lacks the isLogin
            // key.
            response.put("isLogin", com.galvivo.SocialFacebook.isLogin());
        } catch (Exception e) {
        }

        // Unlike the other methods, the response string goes back as the return value, not through
        // callEngine.
        return response.toString();
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {

        ////////////////////////////////////////////////////////////////////////////////////////////
        //일반 함수
        if ("isLogin".equals(method)) {
            // Checked before the activity test, so isLogin answers even when no activity is
            // initialized.
            return isLogin(targetObject, jsonParam);
        }
        ////////////////////////////////////////////////////////////////////////////////////////////
        //Activity
        if (!HiveActivity.isActivityInitialized()) {
            // Without an activity the five UI-bound requests are logged and dropped with no reply.
            com.galvivo.Logger.d("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        // executeNative returns "" as soon as the Runnable is queued; an unrecognized method name
        // matches no branch and does nothing.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("getMyProfile".equals(method)) {
                    getMyProfile(targetObject, jsonParam);
                    return;
                }
                if ("getFriends".equals(method)) {
                    getFriends(targetObject, jsonParam);
                    return;
                }
                if ("sendMessageFacebook".equals(method)) {
                    sendMessageFacebook(targetObject, jsonParam);
                    return;
                }
                if ("showInvitationDialog".equals(method)) {
                    showInvitationDialog(targetObject, jsonParam);
                    return;
                }
                if ("postFacebookWithContentURL".equals(method)) {
                    postFacebookWithContentURL(targetObject, jsonParam);
                    return;
                }
            }
        });
        return "";
    }
}
