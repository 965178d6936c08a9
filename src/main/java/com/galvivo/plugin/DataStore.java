/*
 * Bridges engine-side plugin calls to the SDK data store. executeNative posts the named operation
 * onto the UI thread of the recent activity. Each operation reads its arguments from the JSON
 * parameter and calls com.galvivo.DataStore.INSTANCE asynchronously, and its listener sends the
 * result back as a JSON string through callEngine to the given target object. Every public method
 * returns an empty string at once, so the real answer arrives only through that callback.
 */
package com.galvivo.plugin;

import android.text.TextUtils;

import com.galvivo.HiveActivity;
import com.galvivo.Logger;
import com.galvivo.ResultAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DataStore {
    /**
     * Sink for all responses; each listener hands its JSON string here together with the caller's
     * targetObject.
     */
    private final ICallEngine callEngine;

    public DataStore(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    public String set(final String targetObject, final JSONObject jsonParam) {
        final String key = jsonParam.optString("key");
        final String value = jsonParam.optString("value");
        final String data = jsonParam.optString("data");

        // key / value
        if (TextUtils.isEmpty(data)) {
            com.galvivo.DataStore.INSTANCE.set(key, value, new com.galvivo.DataStore.DataStoreSetListener() {
                @Override
                public void onDataStoreSet(ResultAPI result) {
                    String response = HivePlugin.createResponse(result, jsonParam).toString();
                    callEngine.callEngine(targetObject, response);
                }
            });
        } else { // key / data(json)
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
            } catch (Exception e) {
                jsonObject = new JSONObject();
            }

            Map<String, String> dataToSet = new HashMap<String, String>();
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String k = iter.next();
                // Non-string values are flattened by optString; for example 5 becomes "5" and a
                // nested object becomes its JSON text.
                String v = jsonObject.optString(k);
                dataToSet.put(k, v);
            }
            com.galvivo.DataStore.INSTANCE.set(dataToSet, new com.galvivo.DataStore.DataStoreSetListener() {
                @Override
                public void onDataStoreSet(ResultAPI result) {
                    String response = HivePlugin.createResponse(result, jsonParam).toString();
                    callEngine.callEngine(targetObject, response);
                }
            });
        }

        return "";
    }

    public String get(final String targetObject, final JSONObject jsonParam) {
        String key = jsonParam.optString("key");
        com.galvivo.DataStore.INSTANCE.get(key, new com.galvivo.DataStore.DataStoreGetListener() {
            @Override
            public void onDataStoreGet(ResultAPI result, String data) {
                JSONObject jsonObject = HivePlugin.createResponse(result, jsonParam);
                // The data field is added only when the store returned a value, so a missing entry
                // yields a response without that field.
                if (data != null) {
                    try {
                        jsonObject.put("data", data);
                    } catch (Exception e) {
                        // ignored
                    }
                }
                String response = jsonObject.toString();
                callEngine.callEngine(targetObject, response);
            }
        });
        return "";
    }

    public String getMyData(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.DataStore.INSTANCE.getMyData(new com.galvivo.DataStore.DataStoreMyDataListener() {
            @Override
            public void onDataStoreMyData(ResultAPI result, Map<String, String> data) {
                JSONObject jsonObject = HivePlugin.createResponse(result, jsonParam);
                JSONObject myDataObject = new JSONObject();
                // If data is null or a put fails, the exception is swallowed and the response is
                // still sent, just without myData.
                try {
                    for (String key : data.keySet()) {
                        myDataObject.put(key, data.get(key));
                    }
                    // myData is stored as a JSON string inside the response, not as a nested
                    // object, so the receiver has to parse it a second time.
                    jsonObject.put("myData", myDataObject.toString());
                } catch (Exception e) {
                    // ignored
                }

                String response = jsonObject.toString();
                callEngine.callEngine(targetObject, response);
            }
        });
        return "";
    }

    public String getUsersData(final String targetObject, final JSONObject jsonParam) {
        String key = jsonParam.optString("key");
        com.galvivo.DataStore.INSTANCE.getUsersData(key, new com.galvivo.DataStore.DataStoreUsersDataListener() {
            @Override
            public void onDataStoreUsersData(ResultAPI result, String key, Map<Long, String> data) {
                JSONObject jsonObject = HivePlugin.createResponse(result, jsonParam);
                JSONObject usersDataObject = new JSONObject();
                try {
                    // The key is echoed from the callback's own argument, not from the request.
                    jsonObject.put("key",key);
                    for (Long k : data.keySet()) {
                        String v = data.get(k);
                        // Long user ids become string keys because JSON object keys are strings;
                        // for example 1001L becomes "1001".
                        usersDataObject.put(k.toString(), v);
                    }
                    // usersData is likewise sent as a serialized JSON string.
                    jsonObject.put("usersData", usersDataObject.toString());
                } catch (Exception e) {
                    // ignored
                }
                String response = jsonObject.toString();
                callEngine.callEngine(targetObject, response);
            }
        });
        return "";
    }

    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        // Without an initialized activity, nothing is dispatched and no callback ever fires, so
        // the caller gets only the immediate empty string.
        if (!HiveActivity.INSTANCE.isActivityInitialized()) {
            Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // A method name matching none of the four branches is dropped without any
                        // response to the engine.
                        if ("set".equals(method)) {
                            set(targetObject, jsonParam);
                        } else if ("get".equals(method)) {
                            get(targetObject, jsonParam);
                        } else if ("getMyData".equals(method)) {
                            getMyData(targetObject, jsonParam);
                        } else if ("getUsersData".equals(method)) {
                            getUsersData(targetObject, jsonParam);
                        }
                    }
                }
        );

        return "";
    }

}
