/*
 * Bridges engine-side matchmaking calls to the com.galvivo.MatchMaking API and reports each
 * outcome back as JSON. executeNative receives a method name, a target object name and a JSON
 * parameter object, moves the work onto the UI thread of the recent activity, and routes it to one
 * wrapper by exact name. Each wrapper reads its arguments from the JSON with defaults, starts the
 * asynchronous call and returns an empty string at once. The real answer arrives later in a
 * listener, which builds a response through HivePlugin.createResponse, adds any data payload, and
 * sends the string to the target through the shared ICallEngine.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import org.json.JSONObject;

/**
 * Hive SDK에 있는 [MatchMaking] 매뉴얼을 참고하며 응답 메세지를 JSON 데이터로 변환 시켜서 전달.
 */

public class MatchMaking {
    /**
     * Engine bridge set once in the constructor; every listener sends its serialized response
     * through it, so all results leave this class this way.
     */
    private final ICallEngine callEngine;

    public MatchMaking(ICallEngine callEngine){
        this.callEngine = callEngine;
    }

    /**
     * Reads matchId and point with 0 as the default when a key is absent or not numeric, and
     * extraData as an empty string when absent, then starts a single-player match request. The
     * returned empty string carries no result, so the caller must wait for the callback on
     * targetObject.
     */
    public String requestMatchMaking(final String targetObject, final JSONObject jsonParam){
        final com.galvivo.MatchMaking.MatchMakingDataListener handler = new com.galvivo.MatchMaking.MatchMakingDataListener() {
            @Override
            public void onMatchMakingData(ResultAPI result, com.galvivo.MatchMaking.MatchMakingData data) {
                // The original jsonParam goes to createResponse along with the result, so the
                // callback can tie the answer to the request that caused it.
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                // If data is null or its toJson fails, the exception is swallowed and the response
                // is still sent without the matchMakingData key, so receivers must treat that key
                // as optional.
                try {
                    response.put("matchMakingData", data.toJson());
                } catch (Exception e) {}
                String responseString = response.toString();
                // Delivery happens on whatever thread invokes the listener; nothing here switches
                // threads before calling the engine.
                callEngine.callEngine(targetObject, responseString);
            }
        };

        com.galvivo.MatchMaking.requestMatchMaking(
                jsonParam.optInt("matchId", 0),
                jsonParam.optInt("point", 0),
                jsonParam.optString("extraData"),
                handler);

        return "";
    }

    /**
     * Queries the state of an earlier request for matchId (0 if missing). The answer uses the same
     * matchMakingData response shape as requestMatchMaking.
     */
    public String getRequestingStatus(final String targetObject, final JSONObject jsonParam){
        final com.galvivo.MatchMaking.MatchMakingDataListener handler = new com.galvivo.MatchMaking.MatchMakingDataListener() {
            @Override
            public void onMatchMakingData(ResultAPI result, com.galvivo.MatchMaking.MatchMakingData data) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("matchMakingData", data.toJson());
                } catch (Exception e) {}
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        };

        com.galvivo.MatchMaking.getRequestingStatus(
                jsonParam.optInt("matchId", 0),
                handler);

        return "";
    }

    /**
     * Cancels the request for matchId. Its listener gets only a result, so the response holds just
     * what createResponse builds and has no data key.
     */
    public String deleteRequesting(final String targetObject, final JSONObject jsonParam){
        final com.galvivo.MatchMaking.MatchMakingResultListener handler = new com.galvivo.MatchMaking.MatchMakingResultListener() {
            @Override
            public void onMatchMakingResult(ResultAPI result) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        };

        com.galvivo.MatchMaking.deleteRequesting(
                jsonParam.optInt("matchId", 0),
                handler);

        return "";
    }

    /**
     * Reads the same parameters as requestMatchMaking but acts on a group. The answer carries
     * matchMakingGroupData instead of matchMakingData.
     */
    public String createGroup(final String targetObject, final JSONObject jsonParam){
        final com.galvivo.MatchMaking.MatchMakingGroupDataListener handler = new com.galvivo.MatchMaking.MatchMakingGroupDataListener() {
            @Override
            public void onMatchMakingGroupData(ResultAPI result, com.galvivo.MatchMaking.MatchMakingGroupData data) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("matchMakingGroupData", data.toJson());
                } catch (Exception e) {}
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        };

        com.galvivo.MatchMaking.createGroup(
                jsonParam.optInt("matchId", 0),
                jsonParam.optInt("point", 0),
                jsonParam.optString("extraData"),
                handler);

        return "";
    }

    /**
     * Adds groupCode to the createGroup arguments. A missing groupCode is passed on as an empty
     * string rather than null, so the SDK decides how to handle it.
     */
    public String joinGroup(final String targetObject, final JSONObject jsonParam){
        final com.galvivo.MatchMaking.MatchMakingGroupDataListener handler = new com.galvivo.MatchMaking.MatchMakingGroupDataListener() {
            @Override
            public void onMatchMakingGroupData(ResultAPI result, com.galvivo.MatchMaking.MatchMakingGroupData data) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("matchMakingGroupData", data.toJson());
                } catch (Exception e) {}
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        };

        com.galvivo.MatchMaking.joinGroup(
                jsonParam.optInt("matchId", 0),
                jsonParam.optString("groupCode"),
                jsonParam.optInt("point", 0),
                jsonParam.optString("extraData"),
                handler);

        return "";
    }

    /**
     * Leaves the group for matchId. As with deleteRequesting, the response has no data payload.
     */
    public String leaveGroup(final String targetObject, final JSONObject jsonParam){
        final com.galvivo.MatchMaking.MatchMakingResultListener handler = new com.galvivo.MatchMaking.MatchMakingResultListener() {
            @Override
            public void onMatchMakingResult(ResultAPI result) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        };

        com.galvivo.MatchMaking.leaveGroup(
                jsonParam.optInt("matchId", 0),
                handler);

        return "";
    }

    /**
     * targetPlayerId is read with optLong, so a missing or non-numeric value becomes 0 and is
     * still sent to the SDK.
     */
    public String kickGroupUser(final String targetObject, final JSONObject jsonParam){
        final com.galvivo.MatchMaking.MatchMakingGroupDataListener handler = new com.galvivo.MatchMaking.MatchMakingGroupDataListener() {
            @Override
            public void onMatchMakingGroupData(ResultAPI result, com.galvivo.MatchMaking.MatchMakingGroupData data) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("matchMakingGroupData", data.toJson());
                } catch (Exception e) {}
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        };

        com.galvivo.MatchMaking.kickGroupUser(
                jsonParam.optInt("matchId", 0),
                jsonParam.optLong("targetPlayerId"),
                handler);

        return "";
    }

    /**
     * Looks up the caller's group for matchId, which is the only input.
     */
    public String getGroupInfoByUser(final String targetObject, final JSONObject jsonParam){
        final com.galvivo.MatchMaking.MatchMakingGroupDataListener handler = new com.galvivo.MatchMaking.MatchMakingGroupDataListener() {
            @Override
            public void onMatchMakingGroupData(ResultAPI result, com.galvivo.MatchMaking.MatchMakingGroupData data) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("matchMakingGroupData", data.toJson());
                } catch (Exception e) {}
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        };

        com.galvivo.MatchMaking.getGroupInfoByUser(
                jsonParam.optInt("matchId", 0),
                handler);

        return "";
    }

    /**
     * Looks up a group by groupCode alone, with no matchId. An absent code is sent as an empty
     * string.
     */
    public String getGroupInfoByGroupCode(final String targetObject, final JSONObject jsonParam){
        final com.galvivo.MatchMaking.MatchMakingGroupDataListener handler = new com.galvivo.MatchMaking.MatchMakingGroupDataListener() {
            @Override
            public void onMatchMakingGroupData(ResultAPI result, com.galvivo.MatchMaking.MatchMakingGroupData data) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("matchMakingGroupData", data.toJson());
                } catch (Exception e) {}
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        };

        com.galvivo.MatchMaking.getGroupInfoByGroupCode(
                jsonParam.optString("groupCode"),
                handler);

        return "";
    }

    /**
     * ready is read with optBoolean, so an absent or unparseable value becomes false. For example,
     * {"matchId":3,"point":10} updates the user as not ready, with point 10 and empty extraData.
     */
    public String updateGroupUser(final String targetObject, final JSONObject jsonParam){
        final com.galvivo.MatchMaking.MatchMakingGroupDataListener handler = new com.galvivo.MatchMaking.MatchMakingGroupDataListener() {
            @Override
            public void onMatchMakingGroupData(ResultAPI result, com.galvivo.MatchMaking.MatchMakingGroupData data) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("matchMakingGroupData", data.toJson());
                } catch (Exception e) {}
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        };

        com.galvivo.MatchMaking.updateGroupUser(
                jsonParam.optInt("matchId", 0),
                jsonParam.optBoolean("ready"),
                jsonParam.optInt("point", 0),
                jsonParam.optString("extraData"),
                handler);

        return "";
    }

    /**
     * Starts matching for the group of matchId. The result comes back as matchMakingGroupData.
     */
    public String requestGroupMatching(final String targetObject, final JSONObject jsonParam){
        final com.galvivo.MatchMaking.MatchMakingGroupDataListener handler = new com.galvivo.MatchMaking.MatchMakingGroupDataListener() {
            @Override
            public void onMatchMakingGroupData(ResultAPI result, com.galvivo.MatchMaking.MatchMakingGroupData data) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("matchMakingGroupData", data.toJson());
                } catch (Exception e) {}
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        };

        com.galvivo.MatchMaking.requestGroupMatching(
                jsonParam.optInt("matchId", 0),
                handler);

        return "";
    }

    /**
     * Cancels group matching for matchId. Unlike deleteRequesting, its listener returns group
     * data, so the response includes matchMakingGroupData.
     */
    public String deleteGroupMatching(final String targetObject, final JSONObject jsonParam){
        final com.galvivo.MatchMaking.MatchMakingGroupDataListener handler = new com.galvivo.MatchMaking.MatchMakingGroupDataListener() {
            @Override
            public void onMatchMakingGroupData(ResultAPI result, com.galvivo.MatchMaking.MatchMakingGroupData data) {
                JSONObject response = HivePlugin.createResponse(result, jsonParam);
                try {
                    response.put("matchMakingGroupData", data.toJson());
                } catch (Exception e) {}
                String responseString = response.toString();
                callEngine.callEngine(targetObject, responseString);
            }
        };

        com.galvivo.MatchMaking.deleteGroupMatching(
                jsonParam.optInt("matchId", 0),
                handler);

        return "";
    }

        /**
         * Entry point the engine calls with a method name. If the activity is not initialized, it
         * logs and returns "" without calling back targetObject, so the engine gets no answer at
         * all for that call.
         */
        public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        if(!HiveActivity.INSTANCE.isActivityInitialized()) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        // Inside the anonymous Runnable, this would refer to the Runnable, so the outer instance
        // is captured here for the dispatch.
        final com.galvivo.plugin.MatchMaking plugin = this;
        // The wrapper runs later on the UI thread. executeNative returns before the wrapper
        // starts, so its "" return never reflects the outcome.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Names are matched exactly and case-sensitively. An unknown name falls through
                // every check and nothing happens, again with no callback.
                if("requestMatchMaking".equals(method)) {
                    plugin.requestMatchMaking(targetObject, jsonParam);
                    return;
                }

                if("getRequestingStatus".equals(method)) {
                    plugin.getRequestingStatus(targetObject, jsonParam);
                    return;
                }

                if("deleteRequesting".equals(method)) {
                    plugin.deleteRequesting(targetObject, jsonParam);
                    return;
                }

                if("createGroup".equals(method)) {
                    plugin.createGroup(targetObject, jsonParam);
                    return;
                }

                if("joinGroup".equals(method)) {
                    plugin.joinGroup(targetObject, jsonParam);
                    return;
                }

                if("leaveGroup".equals(method)) {
                    plugin.leaveGroup(targetObject, jsonParam);
                    return;
                }

                if("kickGroupUser".equals(method)) {
                    plugin.kickGroupUser(targetObject, jsonParam);
                    return;
                }

                if("getGroupInfoByUser".equals(method)) {
                    plugin.getGroupInfoByUser(targetObject, jsonParam);
                    return;
                }

                if("getGroupInfoByGroupCode".equals(method)) {
                    plugin.getGroupInfoByGroupCode(targetObject, jsonParam);
                    return;
                }

                if("updateGroupUser".equals(method)) {
                    plugin.updateGroupUser(targetObject, jsonParam);
                    return;
                }

                if("requestGroupMatching".equals(method)) {
                    plugin.requestGroupMatching(targetObject, jsonParam);
                    return;
                }

                // The last branch needs no return because nothing follows it.
                if("deleteGroupMatching".equals(method)) {
                    plugin.deleteGroupMatching(targetObject, jsonParam);
                }
            }
        });

        return "";
    }
}
