/*
 * Exposes the in-app purchase singleton to a game engine through string-named calls. executeNative
 * picks a method by name: two getters build and return a JSON string at once, and every other
 * method is posted to the UI thread of the most recent activity. Each async method reads its
 * inputs from jsonParam, starts the singleton call with a listener, and returns "" straight away.
 * When the listener fires, it builds a reply with HivePlugin.createResponse, adds keys for that
 * call, and passes the text with the caller's targetObject to the shared callEngine. A JSON or
 * iteration error caught while adding keys still lets the reply go out, with only the keys set
 * before the failure.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges string-named engine calls to the com.galvivo.IAPV4 singleton. Results travel back as a JSON
 * string through callEngine.callEngine(targetObject, message), so every async method returns "" at
 * once and the real answer arrives later.
 */
public class IAPV4 {
    /**
     * Set once by the constructor and read by every listener when it delivers a reply. A null here
     * does not fail at construction, only when the first callback calls callEngine.
     */
    private ICallEngine callEngine = null;

    public IAPV4(ICallEngine callEngine) {
        this.callEngine = callEngine;
    }

    /**
     * Market types are reported as their enum constant names, so a listener list of two types
     * becomes a two-string array under iapV4TypeList, in the order the listener gives them.
     */
    public String marketConnect(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.marketConnect(new com.galvivo.IAPV4.IAPV4MarketInfoListener() {
            @Override
            public void onIAPV4MarketInfo(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Type> iapV4TypeList) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                JSONArray nameList = new JSONArray();

                try {
                    // If the listener passes a null list, the loop throws, the catch below absorbs
                    // it, and the reply goes out without an iapV4TypeList key.
                    for (com.galvivo.IAPV4.IAPV4Type type : iapV4TypeList) {
                        nameList.put(type.name());
                    }

                    defaultResult.put("iapV4TypeList", nameList);

                } catch (Exception ignored) {
                }

                // This line runs on every path through the callback, including a caught exception,
                // so the engine always gets one message per listener call.
                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * Each product is turned into JSON by its own toJSON, and the balance from the same callback
     * is added beside the list.
     */
    public String getProductInfo(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.getProductInfo(new com.galvivo.IAPV4.IAPV4ProductInfoListener() {
            @Override
            public void onIAPV4ProductInfo(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Product> iapV4ProductList, int balance) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                JSONArray productList = new JSONArray();

                try {
                    for (com.galvivo.IAPV4.IAPV4Product product : iapV4ProductList) {
                        productList.put(product.toJSON());
                    }

                    // The list key is put before balance, so if the loop above throws, neither key
                    // is set; if it completes, both are present.
                    defaultResult.put("iapV4ProductList", productList);
                    defaultResult.put("balance", balance);

                } catch (Exception ignored) {
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * The reply uses the same keys as getProductInfo, iapV4ProductList and balance, so the engine
     * can parse both with one reader.
     */
    public String getSubscriptionProductInfo(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.getSubscriptionProductInfo(new com.galvivo.IAPV4.IAPV4ProductInfoListener() {
            @Override
            public void onIAPV4ProductInfo(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Product> iapV4ProductList, int balance) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                JSONArray productList = new JSONArray();

                try {
                    for (com.galvivo.IAPV4.IAPV4Product product : iapV4ProductList) {
                        productList.put(product.toJSON());
                    }

                    defaultResult.put("iapV4ProductList", productList);
                    defaultResult.put("balance", balance);

                } catch (Exception ignored) {
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * The pid list is read before the singleton call. If marketPidList is absent or not an array,
     * getJSONArray throws and an empty list is passed on. If a later element fails, the entries
     * added before it are kept and the rest are dropped.
     */
    public String getMarketProductInfo(final String targetObject, final JSONObject jsonParam) {
        ArrayList<String> marketPidList = new ArrayList<String>();

        try {
            JSONArray jsonArray = jsonParam.getJSONArray("marketPidList");

            for (int i = 0; i < jsonArray.length(); ++i) {
                marketPidList.add(jsonArray.getString(i));
            }

        } catch (JSONException ignored) {
        }

        // The listener has the same shape as in getProductInfo, so the reply carries the same two
        // keys.
        com.galvivo.IAPV4.INSTANCE.getMarketProductInfo(marketPidList, new com.galvivo.IAPV4.IAPV4ProductInfoListener() {
            @Override
            public void onIAPV4ProductInfo(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Product> iapV4ProductList, int balance) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                JSONArray productList = new JSONArray();

                try {
                    for (com.galvivo.IAPV4.IAPV4Product product : iapV4ProductList) {
                        productList.put(product.toJSON());
                    }

                    defaultResult.put("iapV4ProductList", productList);
                    defaultResult.put("balance", balance);

                } catch (Exception ignored) {
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * optString yields "" for a missing key and optInt falls back to 1. For example,
     * {"marketPid":"p1"} starts a purchase of p1 with payload "" and quantity 1.
     */
    public String purchase(final String targetObject, final JSONObject jsonParam) {
        String marketPid = jsonParam.optString("marketPid");
        String iapPayload = jsonParam.optString("iapPayload");
        int quantity = jsonParam.optInt("quantity", 1);

        // A missing marketPid is not rejected here; it is passed on as "", and any outcome comes
        // back through the listener's result.
        com.galvivo.IAPV4.INSTANCE.purchase(marketPid, iapPayload, quantity, new com.galvivo.IAPV4.IAPV4PurchaseListener() {
            @Override
            public void onIAPV4Purchase(ResultAPI result, com.galvivo.IAPV4.IAPV4Receipt iapV4Receipt) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                // The receipt key is added only when the listener supplies a receipt, so a reply
                // with a null receipt has no iapV4Receipt key at all.
                if (null != iapV4Receipt) {
                    try {
                        // Only JSONException is caught here, unlike the list callbacks that catch
                        // Exception. Any other exception from toJSON leaves the callback before
                        // the message is built, so no reply is sent.
                        defaultResult.put("iapV4Receipt", iapV4Receipt.toJSON());
                    } catch (JSONException ignored) {
                    }
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * Reads marketPid, oldMarketPid and iapPayload, each "" when absent. Unlike purchase, there is
     * no quantity key. The reply has the same receipt shape as purchase.
     */
    public String purchaseSubscriptionUpdate(final String targetObject, final JSONObject jsonParam) {
        String marketPid = jsonParam.optString("marketPid");
        String oldMarketPid = jsonParam.optString("oldMarketPid");
        String iapPayload = jsonParam.optString("iapPayload");

        com.galvivo.IAPV4.INSTANCE.purchaseSubscriptionUpdate(marketPid, oldMarketPid, iapPayload, new com.galvivo.IAPV4.IAPV4PurchaseListener() {
            @Override
            public void onIAPV4Purchase(ResultAPI result, com.galvivo.IAPV4.IAPV4Receipt iapV4Receipt) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                if (null != iapV4Receipt) {
                    try {
                        defaultResult.put("iapV4Receipt", iapV4Receipt.toJSON());
                    } catch (JSONException ignored) {
                    }
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    public String purchaseSubscription(final String targetObject, final JSONObject jsonParam) {
        // The purchase parameters are read from the "param" key with optString, and that text is
        // what the builder parses. A missing key gives "".
        String paramJson = jsonParam.optString("param");

        // The builder runs before the singleton call. When dispatched through executeNative,
        // parsing therefore happens on the UI thread.
        com.galvivo.IAPV4.IAPV4PurchaseParam param = new com.galvivo.IAPV4.IAPV4PurchaseParam.Builder()
                .setFromJson(paramJson)
                .build();

        com.galvivo.IAPV4.INSTANCE.purchaseSubscription(param, new com.galvivo.IAPV4.IAPV4PurchaseListener() {
            @Override
            public void onIAPV4Purchase(ResultAPI result, com.galvivo.IAPV4.IAPV4Receipt iapV4Receipt) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                if (null != iapV4Receipt) {
                    try {
                        defaultResult.put("iapV4Receipt", iapV4Receipt.toJSON());
                    } catch (JSONException ignored) {
                    }
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * Null entries in the receipt list are skipped, so the array can be shorter than the list
     * delivered. The key is spelled iapv4ReceiptList with a lowercase v, unlike the iapV4 keys in
     * other replies, and engine-side parsers must match it exactly.
     */
    public String restore(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.restore(new com.galvivo.IAPV4.IAPV4RestoreListener() {
            @Override
            public void onIAPV4Restore(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Receipt> iapV4ReceiptList) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                JSONArray receiptList = new JSONArray();

                try {
                    for (com.galvivo.IAPV4.IAPV4Receipt receipt : iapV4ReceiptList) {
                        if (null != receipt) {
                            receiptList.put(receipt.toJSON());
                        }
                    }

                    defaultResult.put("iapv4ReceiptList", receiptList);

                } catch (Exception ignored) {
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * The reply has the same shape and the same iapv4ReceiptList key as restore, including the
     * skipping of null receipts.
     */
    public String restoreSubscription(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.restoreSubscription(new com.galvivo.IAPV4.IAPV4RestoreListener() {
            @Override
            public void onIAPV4Restore(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Receipt> iapV4ReceiptList) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                JSONArray receiptList = new JSONArray();

                try {
                    for (com.galvivo.IAPV4.IAPV4Receipt receipt : iapV4ReceiptList) {
                        if (null != receipt) {
                            receiptList.put(receipt.toJSON());
                        }
                    }

                    defaultResult.put("iapv4ReceiptList", receiptList);

                } catch (Exception ignored) {
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * The pid read here is only used to start the call; the reply echoes the pid the listener
     * reports.
     */
    public String transactionFinish(final String targetObject, final JSONObject jsonParam) {
        String marketPid = jsonParam.optString("marketPid");

        com.galvivo.IAPV4.INSTANCE.transactionFinish(marketPid, new com.galvivo.IAPV4.IAPV4TransactionFinishListener() {
            @Override
            public void onIAPV4TransactionFinish(ResultAPI result, String marketPid) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                try {
                    // marketPid here is the listener parameter, which shadows the local read from
                    // jsonParam above.
                    defaultResult.put("marketPid", marketPid);
                } catch (JSONException ignored) {
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * The pid list is parsed the same way as in getMarketProductInfo. A missing or non-array key
     * yields an empty list, and a failing element keeps the entries added before it.
     */
    public String transactionMultiFinish(final String targetObject, final JSONObject jsonParam) {
        ArrayList<String> marketPidList = new ArrayList<String>();

        try {
            JSONArray jsonArray = jsonParam.getJSONArray("marketPidList");

            for (int i = 0; i < jsonArray.length(); ++i) {
                marketPidList.add(jsonArray.getString(i));
            }

        } catch (JSONException ignored) {
        }

        com.galvivo.IAPV4.INSTANCE.transactionMultiFinish(marketPidList, new com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener() {
            @Override
            public void onIAPV4TransactionMultiFinish(ArrayList<ResultAPI> resultList, ArrayList<String> marketPidList) {
                // The listener delivers a list of results rather than one, so null is passed for
                // the single result, and outcomes go into resultList instead.
                JSONObject defaultResult = HivePlugin.createResponse(null, jsonParam);

                try {
                    JSONArray array = new JSONArray();

                    // Each ResultAPI is converted with its toJson. If this loop throws, neither
                    // resultList nor marketPidList is set. If only the second loop throws,
                    // resultList is already in the reply.
                    for (ResultAPI ra : resultList) {
                        array.put(ra.toJson());
                    }

                    defaultResult.put("resultList", array);

                    // A new array is needed because the first one is stored under resultList;
                    // appending pids to it would change that stored value.
                    array = new JSONArray();

                    for (String marketPid : marketPidList) {
                        array.put(marketPid);
                    }

                    defaultResult.put("marketPidList", array);

                } catch (Exception ignored) {
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * Gives the same reply shape as marketConnect: the chosen market types as enum constant names
     * under iapV4TypeList.
     */
    public String showMarketSelection(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.showMarketSelection(new com.galvivo.IAPV4.IAPV4MarketInfoListener() {
            @Override
            public void onIAPV4MarketInfo(ResultAPI result, ArrayList<com.galvivo.IAPV4.IAPV4Type> iapV4TypeList) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                JSONArray nameList = new JSONArray();

                try {
                    for (com.galvivo.IAPV4.IAPV4Type type : iapV4TypeList) {
                        nameList.put(type.name());
                    }

                    defaultResult.put("iapV4TypeList", nameList);

                } catch (Exception ignored) {
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * The reply adds only balance, an int, to the base response.
     */
    public String getBalanceInfo(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.getBalanceInfo(new com.galvivo.IAPV4.IAPV4BalanceInfoListener() {
            @Override
            public void onIAPV4Balance(ResultAPI result, int balance) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                try {
                    defaultResult.put("balance", balance);
                } catch (JSONException ignored) {
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * Uses the same listener type and reply shape as getBalanceInfo, so the engine reads balance
     * the same way.
     */
    public String showCharge(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.showCharge(new com.galvivo.IAPV4.IAPV4BalanceInfoListener() {
            @Override
            public void onIAPV4Balance(ResultAPI result, int balance) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                try {
                    defaultResult.put("balance", balance);
                } catch (JSONException ignored) {
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * The pid goes under marketPid. With org.json, putting a null value removes the key, so a null
     * pid leaves the reply without marketPid.
     */
    public String checkPromotePurchase(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.IAPV4.INSTANCE.checkPromotePurchase(new com.galvivo.IAPV4.IAPV4CheckPromotePurchaseListener() {
            @Override
            public void onIAPV4CheckPromotePurchase(ResultAPI result, String promotePurchaseMarketPid) {
                JSONObject defaultResult = HivePlugin.createResponse(result, jsonParam);

                try {
                    // Only JSONException is caught, so the reply is still sent when the pid is
                    // null.
                    defaultResult.put("marketPid", promotePurchaseMarketPid);
                } catch (JSONException ignored) {
                }

                String message = defaultResult.toString();
                callEngine.callEngine(targetObject, message);
            }
        });

        return "";
    }

    /**
     * Runs synchronously: the JSON text is the return value rather than going through callEngine,
     * and targetObject is not used. The iapv4Type key is omitted when no market is selected.
     */
    public String getSelectedMarket(final String targetObject, final JSONObject jsonParam) {
        com.galvivo.IAPV4.IAPV4Type selectedMarket = com.galvivo.IAPV4.INSTANCE.getSelectedMarket();

        JSONObject defaultResult = HivePlugin.createResponse(null, jsonParam);

        try {
            if (null != selectedMarket) {
                defaultResult.put("iapv4Type", selectedMarket.name());
            }
        } catch (Exception ignored) {
        }

        return defaultResult.toString();
    }

    /**
     * Also synchronous, returning the reply directly. The accountUuid key is present only when the
     * singleton returns a non-null value.
     */
    public String getAccountUuid(final String targetObject, final JSONObject jsonParam) {
        String accountUuid = com.galvivo.IAPV4.INSTANCE.getAccountUuid();

        JSONObject defaultResult = HivePlugin.createResponse(null, jsonParam);

        try {
            if (null != accountUuid) {
                defaultResult.put("accountUuid", accountUuid);
            }
        } catch (Exception ignored) {
        }

        return defaultResult.toString();
    }

    public String showInAppMessages(final String targetObject, final JSONObject jsonParam) {
        // With no categoryId in the request, category 3 is used.
        int categoryId = jsonParam.optInt("categoryId", 3);

        // The lambda returns null because the callback's interface method returns a reference
        // type. The reply is built with a null result and carries only responseCode beyond the
        // base fields.
        com.galvivo.IAPV4.INSTANCE.showInAppMessages(categoryId, responseCode -> {
            JSONObject defaultResult = HivePlugin.createResponse(null, jsonParam);

            try {
                defaultResult.put("responseCode", responseCode);
            } catch (JSONException ignored) {
            }

            String message = defaultResult.toString();
            callEngine.callEngine(targetObject, message);

            return null;
        });

        return "";
    }

    /**
     * Routes an engine call by name. The return value is meaningful only for the two synchronous
     * getters; every other name returns "".
     */
    public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
        // Synchronous getters answer directly; everything else runs on the UI thread.
        if ("getSelectedMarket".equals(method)) {
            return getSelectedMarket(targetObject, jsonParam);
        } else if ("getAccountUuid".equals(method)) {
            return getAccountUuid(targetObject, jsonParam);
        }

        // The getters are handled above, so they answer even before an activity is ready. Any
        // other method is dropped here with a log line and "". Its listener never fires, so the
        // engine gets no reply.
        if (!HiveActivity.INSTANCE.isActivityInitialized()) {
            com.galvivo.Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
            return "";
        }

        // Android's runOnUiThread runs the block at once if the caller is already on the UI thread
        // and queues it otherwise, so the "" below can be returned before the call has started.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A name that matches no branch does nothing and produces no reply. Because the
                // dispatch is by exact string, adding a method means adding a branch here as well.
                if ("marketConnect".equals(method)) {
                    marketConnect(targetObject, jsonParam);
                } else if ("getProductInfo".equals(method)) {
                    getProductInfo(targetObject, jsonParam);
                } else if ("purchase".equals(method)) {
                    purchase(targetObject, jsonParam);
                } else if ("restore".equals(method)) {
                    restore(targetObject, jsonParam);
                } else if ("getSubscriptionProductInfo".equals(method)) {
                    getSubscriptionProductInfo(targetObject, jsonParam);
                } else if ("purchaseSubscriptionUpdate".equals(method)) {
                    purchaseSubscriptionUpdate(targetObject, jsonParam);
                } else if ("purchaseSubscription".equals(method)) {
                    purchaseSubscription(targetObject, jsonParam);
                } else if ("restoreSubscription".equals(method)) {
                    restoreSubscription(targetObject, jsonParam);
                } else if ("getMarketProductInfo".equals(method)) {
                    getMarketProductInfo(targetObject, jsonParam);
                } else if ("transactionFinish".equals(method)) {
                    transactionFinish(targetObject, jsonParam);
                } else if ("transactionMultiFinish".equals(method)) {
                    transactionMultiFinish(targetObject, jsonParam);
                } else if ("showMarketSelection".equals(method)) {
                    showMarketSelection(targetObject, jsonParam);
                } else if ("getBalanceInfo".equals(method)) {
                    getBalanceInfo(targetObject, jsonParam);
                } else if ("showCharge".equals(method)) {
                    showCharge(targetObject, jsonParam);
                } else if ("checkPromotePurchase".equals(method)) {
                    checkPromotePurchase(targetObject, jsonParam);
                } else if ("showInAppMessages".equals(method)) {
                    showInAppMessages(targetObject, jsonParam);
                }
            }
        });

        // Async calls always return "" here; their results arrive only through callEngine.
        return "";
    }
}
