/*
 * Bridges string-named calls from a game engine to the com.galvivo.Promotion singleton and hands
 * results back as JSON text. executeNative runs getOfferwallState, setEngagementReady, processURI
 * and updatePromotionData on the calling thread and returns their output directly. Every other
 * method name is posted to the UI thread of the most recent activity, and the caller gets "" at
 * once. Those handlers send their result later through callEngine, addressed to the caller's
 * targetObject. Each response starts from HivePlugin.createResponse with the request's jsonParam
 * and then gets method-specific keys added. All view-style calls share promotionViewCallback to
 * map view events to promotionEventType strings.
 */
package com.galvivo.plugin;

import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 다양한 Promotion 기능을 수행하기 위한 플러그인
 */
public class Promotion {

  /**
   * Receives every asynchronous response as (targetObject, JSON string). The listeners below hold
   * on to this field, so it must stay set for as long as callbacks can arrive.
   */
  private ICallEngine callEngine;

  public Promotion(ICallEngine callEngine) {
    this.callEngine = callEngine;
  }

  /**
   * Promotion 의 결과 값을 전달하기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @param result
   * @param type
   */
  private void promotionViewCallback(String targetObject, JSONObject jsonParam, ResultAPI result,
      com.galvivo.Promotion.PromotionViewResultType type) {
    // The switch renames three event types for the engine: OPENED to "OPEN", CLOSED to "CLOSE" and
    // NEED_TO_EXIT to "EXIT". The other three keep their own names. A type that matches no case
    // adds no key. A null type makes the switch throw, and the empty catch swallows that, so the
    // response is still sent without promotionEventType.
    JSONObject json = HivePlugin.createResponse(result, jsonParam);
    try {
      switch (type) {
        case OPENED:
          json.put("promotionEventType", "OPEN");
          break;
        case CLOSED:
          json.put("promotionEventType", "CLOSE");
          break;
        case START_PLAYBACK:
          json.put("promotionEventType", "START_PLAYBACK");
          break;
        case FINISH_PLAYBACK:
          json.put("promotionEventType", "FINISH_PLAYBACK");
          break;
        case NEED_TO_EXIT:
          json.put("promotionEventType", "EXIT");
          break;
        case GOBACK:
          json.put("promotionEventType", "GOBACK");
          break;
      }
    } catch (Exception e) {
    }
    String strJson = json.toString();
    // Runs once for each view event Promotion reports. An open followed by a close reaches the
    // same targetObject twice, each time with the original request fields.
    callEngine.callEngine(targetObject, strJson);
  }

  /**
   * 프로모션 창을 열기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String showPromotion(final String targetObject, final JSONObject jsonParam) {
    // 파라메터 확인
    com.galvivo.Promotion.PromotionViewType type = com.galvivo.Promotion.PromotionViewType
        .valueOf(jsonParam.optString("promotionType").toUpperCase(Locale.US));
    // promotionType was upper-cased with Locale.US before the enum lookup, so "abc" becomes "ABC"
    // no matter what the device locale's casing rules are. A missing key gives "", which valueOf
    // rejects by throwing before any view is requested. optBoolean gives false when isForced is
    // absent.
    Boolean isForced = jsonParam.optBoolean("isForced");

    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    // targetObject and jsonParam are final so the anonymous listener can capture them and echo
    // them in every later callback.
    promotion
        .showPromotion(type, isForced, new com.galvivo.Promotion.PromotionViewListener() {
          @Override
          public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType type) {
            promotionViewCallback(targetObject, jsonParam, result, type);
          }
        });
    // The empty return value carries nothing; the real outcome arrives later through
    // promotionViewCallback.
    return "";
  }

  /**
   * In-Game 뉴스창을 열기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String showNews(final String targetObject, final JSONObject jsonParam) {
    // 파라메터 확인
    String menu = jsonParam.optString("menu");
    // giftPidList stays null when giftPidList is absent or empty, so Promotion receives null
    // rather than an empty list.
    ArrayList<Integer> giftPidList = null;

    JSONArray array = jsonParam.optJSONArray("giftPidList");
    if (array != null && array.length() > 0) {
      giftPidList = new ArrayList<Integer>();
      for (int i = 0; i < array.length(); i++) {
        // optInt returns 0 for entries that are not numbers, so [5, "x"] becomes [5, 0].
        giftPidList.add(array.optInt(i));
      }
    }

    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion.showNews(menu, giftPidList,
        new com.galvivo.Promotion.PromotionViewListener() {
          @Override
          public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType type) {
            promotionViewCallback(targetObject, jsonParam, result, type);
          }
        });
    return "";
  }


  /**
   * 커스텀 컨텐츠를 열기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String showCustomContents(final String targetObject, final JSONObject jsonParam) {
    com.galvivo.Promotion.PromotionCustomType customType = com.galvivo.Promotion.PromotionCustomType
        .valueOf(jsonParam.optString("customType").toUpperCase(Locale.US));
    // A missing contentsKey becomes "". customType is parsed the same way as promotionType in
    // showPromotion, and an empty or unknown value throws.
    String contentsKey = jsonParam.optString("contentsKey");

    // Events are reported through promotionViewCallback, just as showPromotion reports them.
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion
        .showCustomContents(customType, contentsKey,
            new com.galvivo.Promotion.PromotionViewListener() {
              @Override
              public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType type) {
                promotionViewCallback(targetObject, jsonParam, result, type);
              }
            });
    return "";
  }

  /**
   * 게임 창 커스텀 컨텐츠를 열기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String showCustomContentsOnGameWindow(final String targetObject, final JSONObject jsonParam) {
    // Parses the same customType and contentsKey as showCustomContents; only the Promotion method
    // called differs.
    com.galvivo.Promotion.PromotionCustomType customType = com.galvivo.Promotion.PromotionCustomType
        .valueOf(jsonParam.optString("customType").toUpperCase(Locale.US));
    String contentsKey = jsonParam.optString("contentsKey");

    // View events reach the engine in the same shape as those from showCustomContents.
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion
        .showCustomContentsOnGameWindow(customType, contentsKey,
            new com.galvivo.Promotion.PromotionViewListener() {
              @Override
              public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType type) {
                promotionViewCallback(targetObject, jsonParam, result, type);
              }
            });
    return "";
  }

  /**
   * 오퍼월 버튼 상태 정보를 획득하기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String getOfferwallState(String targetObject, JSONObject jsonParam) {
    // Synchronous, so there is no ResultAPI and createResponse gets null. The state is returned to
    // the caller instead of going through callEngine.
    JSONObject json = HivePlugin.createResponse(null, jsonParam);
    try {
      com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
      // If getOfferwallState() throws or returns null, the catch leaves offerwallState out of the
      // response.
      json.put("offerwallState", promotion.getOfferwallState().name());
    } catch (Exception e) {
    }
    return json.toString();
  }

  /**
   * 오퍼월 창을 열기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String showOfferwall(final String targetObject, final JSONObject jsonParam) {
    // Takes no parameters; jsonParam is used only to build the echoed responses.
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion
        .showOfferwall(new com.galvivo.Promotion.PromotionViewListener() {
          @Override
          public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType type) {
            promotionViewCallback(targetObject, jsonParam, result, type);
          }
        });
    return "";
  }

  /**
   * Native의 기본 창을 이용해서 스토어 리뷰 창을 열기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String showNativeReview(String targetObject, JSONObject jsonParam) {
    // No listener is passed, so the engine receives no response for this call.
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion.showNativeReview();
    return "";
  }

  /**
   * 리뷰 창을 열기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String showReview(final String targetObject, final JSONObject jsonParam) {
    // Review view events are forwarded like any other view through promotionViewCallback.
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion.showReview(
        new com.galvivo.Promotion.PromotionViewListener() {
          @Override
          public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType type) {
            promotionViewCallback(targetObject, jsonParam, result, type);
          }
        });
    return "";
  }

  /**
   * 종료 창을 열기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String showExit(final String targetObject, final JSONObject jsonParam) {
    // The exit view can report NEED_TO_EXIT, which reaches the engine as promotionEventType
    // "EXIT".
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion
        .showExit(new com.galvivo.Promotion.PromotionViewListener() {
          @Override
          public void onPromotionView(ResultAPI result, com.galvivo.Promotion.PromotionViewResultType type) {
            promotionViewCallback(targetObject, jsonParam, result, type);
          }
        });

    return "";
  }

  /**
   * 커스텀 컨텐츠 정보를 획득하기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String getViewInfo(final String targetObject, final JSONObject jsonParam) {
    // 커스텀 컨텐츠 정보 획득
    com.galvivo.Promotion.PromotionCustomType customType = com.galvivo.Promotion.PromotionCustomType
        .valueOf(jsonParam.optString("customType").toUpperCase(Locale.US));
    // customType and contentsKey are read the same way as in showCustomContents.
    String contentsKey = jsonParam.optString("contentsKey");

    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion
        .getViewInfo(customType, contentsKey, new com.galvivo.Promotion.PromotionViewInfoListener() {
          @Override
          public void onReceiveInfo(ResultAPI result, ArrayList<com.galvivo.Promotion.PromotionViewInfo> list) {
            JSONObject json = HivePlugin.createResponse(result, jsonParam);
            try {
              JSONArray viewInfoList = new JSONArray();
              // A null list yields an empty viewInfoList array, so the engine sees the key instead
              // of a missing field.
              if (list != null) {
                for (com.galvivo.Promotion.PromotionViewInfo viewInfo : list) {
                  viewInfoList.put(viewInfo.toJSON());
                }
              }
              json.put("viewInfoList", viewInfoList);
            } catch (Exception e) {
            }

            String strJson = json.toString();
            // Sent once per onReceiveInfo call.
            callEngine.callEngine(targetObject, strJson);
          }
        });

    return "";
  }

  /**
   * 프로모션 알림 정보를 획득하기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String getBadgeInfo(final String targetObject, final JSONObject jsonParam) {
    // Takes no parameters; badges come back through the listener below.
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion.getBadgeInfo(new com.galvivo.Promotion.PromotionBadgeInfoListener() {
      @Override
      public void onReceiveInfo(ResultAPI result, ArrayList<com.galvivo.Promotion.PromotionBadge> list) {
        JSONObject json = HivePlugin.createResponse(result, jsonParam);
        try {
          JSONArray badgeInfoList = new JSONArray();
          // As in getViewInfo, a null list produces an empty badgeInfoList array.
          if (list != null) {
            for (com.galvivo.Promotion.PromotionBadge badgeInfo : list) {
              badgeInfoList.put(badgeInfo.toJSON());
            }
          }
          json.put("badgeInfoList", badgeInfoList);
        } catch (Exception e) {
        }

        String strJson = json.toString();
        callEngine.callEngine(targetObject, strJson);
      }
    });
    return "";
  }

  /**
   * 배너 정보를 획득하기 위함
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String getBannerInfo(final String targetObject, final JSONObject jsonParam) {
    // Companion.get turns the raw string into a campaign type. When it gives null, for example for
    // an unrecognised string, EVENT is used, so a request with no campaignType asks for EVENT
    // banners.
    com.galvivo.Promotion.PromotionCampaignType campaignType = com.galvivo.Promotion.PromotionCampaignType.Companion
        .get(jsonParam.optString("campaignType"));
    if (campaignType == null) {
      campaignType = com.galvivo.Promotion.PromotionCampaignType.EVENT;
    }

    // The same fallback applies to the banner type, which defaults to ROLLING.
    com.galvivo.Promotion.PromotionBannerType bannerType = com.galvivo.Promotion.PromotionBannerType.Companion.get(jsonParam.optString("bannerType"));
    if (bannerType == null) {
      bannerType = com.galvivo.Promotion.PromotionBannerType.ROLLING;
    }

    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion
        .getBannerInfo(campaignType, bannerType, new com.galvivo.Promotion.PromotionBannerInfoListener() {
          @Override
          public void onReceiveInfo(ResultAPI result, ArrayList<com.galvivo.Promotion.PromotionBanner> list) {
            JSONObject json = HivePlugin.createResponse(result, jsonParam);
            try {
              JSONArray bannerInfoList = new JSONArray();
              // A null list still produces an empty bannerInfoList, the same key
              // getBannerInfoString uses, so the engine can parse both replies alike.
              if (list != null) {
                for (com.galvivo.Promotion.PromotionBanner bannerInfo : list) {
                  bannerInfoList.put(bannerInfo.toJSON());
                }
              }
              json.put("bannerInfoList", bannerInfoList);
            } catch (Exception e) {
            }
            String strJson = json.toString();
            callEngine.callEngine(targetObject, strJson);
          }
        });

    return "";
  }

  /**
   * 배너 정보를 획득하기 위함 (파라메터 types를 문자열로 넘길 경우)
   *
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String getBannerInfoString(final String targetObject, final JSONObject jsonParam) {
    // Both strings are passed through unparsed and interpreted by Promotion. Unlike getBannerInfo,
    // no default is applied here, and absent keys become "".
    String campaignTypes = jsonParam.optString("campaignType");
    String bannerTypes = jsonParam.optString("bannerType");

    // 배너 정보 획득
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    // The response has the same bannerInfoList shape as getBannerInfo.
    promotion
        .getBannerInfoString(campaignTypes, bannerTypes, new com.galvivo.Promotion.PromotionBannerInfoListener() {
          @Override
          public void onReceiveInfo(ResultAPI result, ArrayList<com.galvivo.Promotion.PromotionBanner> list) {
            JSONObject json = HivePlugin.createResponse(result, jsonParam);
            try {
              JSONArray bannerInfoList = new JSONArray();
              if (list != null) {
                for (com.galvivo.Promotion.PromotionBanner bannerInfo : list) {
                  bannerInfoList.put(bannerInfo.toJSON());
                }
              }
              json.put("bannerInfoList", bannerInfoList);
            } catch (Exception e) {
            }
            String strJson = json.toString();
            callEngine.callEngine(targetObject, strJson);
          }
        });
    return "";
  }

  /**
   * 앱 초대 데이터를 조회한다.
   *
   * @param targetObject
   * @param jsonParam
   */
  public String getAppInvitationData(final String targetObject, final JSONObject jsonParam) {
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion.getAppInvitationData(new com.galvivo.Promotion.AppInvitationDataListener() {
      @Override
      public void onAppInvitationData(ResultAPI result, com.galvivo.Promotion.AppInvitationData appInvitationData) {
        JSONObject json = HivePlugin.createResponse(result, jsonParam);
        try {
          // If appInvitationData is null, an empty object is still stored under appInvitationData,
          // so the key is present either way.
          JSONObject appInvitationDataJson = new JSONObject();
          if (appInvitationData != null) {
            appInvitationDataJson.put("inviteCommonLink", appInvitationData.getInviteCommonLink());
            appInvitationDataJson.put("inviteHivemsgLink", appInvitationData.getInviteHivemsgLink());
            appInvitationDataJson.put("inviteFacebookLink", appInvitationData.getInviteFacebookLink());
            // The QR code bytes are sent as lowercase hex. When byteArrayToHex returns null for
            // missing or empty bytes, org.json's put with a null value leaves qrcode out.
            appInvitationDataJson.put("qrcode", byteArrayToHex(appInvitationData.getQrcode()));
            appInvitationDataJson.put("inviteMessage", appInvitationData.getInviteMessage());

            JSONArray eachCampaignListJson = new JSONArray();
            // A null campaign list yields an empty eachCampaignList array rather than omitting the
            // key.
            if (appInvitationData.getEachCampaignList() != null) {
              for (com.galvivo.Promotion.AppInvitationCampaign campaignInfo : appInvitationData.getEachCampaignList()) {
                eachCampaignListJson.put(campaignInfo.toJson());
              }
            }
            appInvitationDataJson.put("eachCampaignList", eachCampaignListJson);

            JSONArray stageCampaignListJson = new JSONArray();
            // The same rule applies to stageCampaignList.
            if (appInvitationData.getStageCampaignList() != null) {
              for (com.galvivo.Promotion.AppInvitationCampaignStage stageCampaignInfo : appInvitationData.getStageCampaignList()) {
                stageCampaignListJson.put(stageCampaignInfo.toJson());
              }
            }
            appInvitationDataJson.put("stageCampaignList", stageCampaignListJson);
          }
          json.put("appInvitationData", appInvitationDataJson);
        } catch (Exception e) {
        }

        String strJson = json.toString();
        callEngine.callEngine(targetObject, strJson);
      }
    });
    return "";
  }

  /**
   * 공유 창을 연다.
   *
   * @param targetObject
   * @param jsonParam
   */
  public String showUAShare(final String targetObject, final JSONObject jsonParam) {
    // Missing inviteMessage or inviteLink values are passed on as "".
    String inviteMessage = jsonParam.optString("inviteMessage");
    String inviteLink = jsonParam.optString("inviteLink");
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion
        .showUAShare(inviteMessage, inviteLink, new com.galvivo.Promotion.PromotionShareListener() {
          @Override
          public void onPromotionShare(ResultAPI result) {
            // The share result carries only the fields createResponse adds; nothing share-specific
            // is added.
            JSONObject json = HivePlugin.createResponse(result, jsonParam);
            String strJson = json.toString();
            callEngine.callEngine(targetObject, strJson);
          }
        });
    return "";
  }

  /**
   * 추가 정보를 설정한다.
   *
   * @param targetObject
   * @param jsonParam
   */
  public String setAdditionalInfo(String targetObject, JSONObject jsonParam) {
    // The value is read from a key named setAdditionalInfo, not additionalInfo. A missing key
    // sends "".
    String additionalInfo = jsonParam.optString("setAdditionalInfo");
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    // No result is returned and no callback is made.
    promotion.setAdditionalInfo(additionalInfo);
    return "";
  }

  /**
   * 인게이지 기능을 활성화 / 비활성화 한다.
   *
   * @param targetObject
   * @param jsonParam
   */
  public String setEngagementReady(String targetObject, JSONObject jsonParam) {
    // optBoolean gives false when isReady is absent, so a request without it asks for the
    // not-ready state.
    Boolean isReady = jsonParam.optBoolean("isReady");
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    // The ResultAPI comes back synchronously and is returned as JSON to the caller.
    ResultAPI result = promotion.setEngagementReady(isReady);
    JSONObject json = HivePlugin.createResponse(result, jsonParam);
    return json.toString();
  }

  /**
   * 인게이지 이벤트 핸들러를 설정하고 이벤트를 전달한다.
   *
   * @param targetObject
   * @param jsonParam
   */
  public String setEngagementHandler(final String targetObject, final JSONObject jsonParam) {
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    // Registers a listener that outlives this call. Every later engagement event goes to the
    // targetObject given here, and each event's response repeats this request's jsonParam.
    promotion.setEngagementListener(new com.galvivo.Promotion.EngagementListener() {
      @Override
      public void onEngagement(ResultAPI result, com.galvivo.Promotion.EngagementEventType engagementEventType, com.galvivo.Promotion.EngagementEventState engagementEventState, JSONObject param) {
        JSONObject json = HivePlugin.createResponse(result, jsonParam);
        try {
          json.put("engagementEventType", engagementEventType.name());
          json.put("engagementEventState", engagementEventState.name());
          // param is nested as a JSON object. If it is null, org.json's put leaves the key out.
          json.put("param", param);
        } catch (JSONException e) {
        }
        String strJson = json.toString();
        callEngine.callEngine(targetObject, strJson);
      }
    });
    return "";
  }

  /**
   * URI 를 처리하기 위함
   *
   * @param targetObject
   * @param jsonParam
   */
  public String processURI(String targetObject, JSONObject jsonParam) {
    // 파라메터 확인
    String uri = jsonParam.optString("URI");
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    // A missing URI key sends "" to processURI.
    Boolean isUriProcessed = promotion.processURI(uri);

    JSONObject json = HivePlugin.createResponse(null, jsonParam);
    try {
      // The boolean comes back directly in the returned string under processURI; no callback is
      // involved.
      json.put("processURI", isUriProcessed);
    } catch (Exception e) {
    }
    return json.toString();
  }

  /**
   * 초대장의 sender 의 info 를 얻기 위함
   *
   * @param targetObject
   * @param jsonParam
   */
  public String getAppInvitationSenderInfo(final String targetObject, final JSONObject jsonParam) {

    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    promotion.getAppInvitationSenderInfo(new com.galvivo.Promotion.AppInvitationSenderInfoListener() {
      @Override
      public void onAppInvitationSenderInfo(ResultAPI result, com.galvivo.Promotion.AppInvitationSenderInfo appInvitationSenderInfo) {
        // If the sender info is null, calling getSenderVid throws. The catch swallows it, and the
        // response is sent without senderInfo.
        JSONObject json = HivePlugin.createResponse(result, jsonParam);
        try {
          JSONObject senderInfoJson = new JSONObject();
          senderInfoJson.put("vid", appInvitationSenderInfo.getSenderVid());
          json.put("senderInfo", senderInfoJson);
        } catch (Exception e) {
        }
        String strJson = json.toString();
        callEngine.callEngine(targetObject, strJson);
      }
    });
    return "";
  }

  /**
   * 프로모션 데이터를 갱신한다.
   *
   * @param targetObject
   * @param jsonParam
   */
  public String updatePromotionData(String targetObject, JSONObject jsonParam) {
    com.galvivo.Promotion promotion = com.galvivo.Promotion.INSTANCE;
    // Fire-and-forget: nothing is reported back to the engine.
    promotion.updatePromotionData();
    return "";
  }

  /**
   * Plugin 진입점
   *
   * @param method
   * @param targetObject
   * @param jsonParam
   * @return
   */
  public String executeNative(final String method, final String targetObject,
      final JSONObject jsonParam) {
    // These four methods run on the calling thread before the activity check, so they work even
    // when no activity is initialized.
    if ("getOfferwallState".equals(method)) {
      return getOfferwallState(targetObject, jsonParam);
    }

    if ("setEngagementReady".equals(method)) {
      return setEngagementReady(targetObject, jsonParam);
    }

    if ("processURI".equals(method)) {
      return processURI(targetObject, jsonParam);
    }

    if ("updatePromotionData".equals(method)) {
      return updatePromotionData(targetObject, jsonParam);
    }
    // Every other method needs an activity. Without one, the call is logged, dropped and answered
    // with "", and no callback ever reaches the engine.
    if (HiveActivity.INSTANCE.isActivityInitialized() == false) {
      com.galvivo.Logger.INSTANCE.d("Plugin", "HiveActivity.getRecentActivity() == null");
      return "";
    }
    // Handlers run later on the UI thread, and their return values are discarded; results reach
    // the engine only through callEngine. A method name that matches no branch does nothing.
    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {

        if ("showPromotion".equals(method)) {
          showPromotion(targetObject, jsonParam);
        } else if ("showNews".equals(method)) {
          showNews(targetObject, jsonParam);
        } else if ("showCustomContents".equals(method)) {
          showCustomContents(targetObject, jsonParam);
        } else if ("showCustomContentsOnGameWindow".equals(method)) {
          showCustomContentsOnGameWindow(targetObject, jsonParam);
        } else if ("showOfferwall".equals(method)) {
          showOfferwall(targetObject, jsonParam);
        } else if ("showNativeReview".equals(method)) {
          showNativeReview(targetObject, jsonParam);
        } else if ("showReview".equals(method)) {
          showReview(targetObject, jsonParam);
        } else if ("showExit".equals(method)) {
          showExit(targetObject, jsonParam);
        } else if ("getViewInfo".equals(method)) {
          getViewInfo(targetObject, jsonParam);
        } else if ("getBadgeInfo".equals(method)) {
          getBadgeInfo(targetObject, jsonParam);
        } else if ("getBannerInfo".equals(method)) {
          getBannerInfo(targetObject, jsonParam);
        } else if ("getBannerInfoString".equals(method)) {
          getBannerInfoString(targetObject, jsonParam);
        } else if ("getAppInvitationData".equals(method)) {
          getAppInvitationData(targetObject, jsonParam);
        } else if ("showUAShare".equals(method)) {
          showUAShare(targetObject, jsonParam);
        } else if ("setAdditionalInfo".equals(method)) {
          setAdditionalInfo(targetObject, jsonParam);
        } else if ("setEngagementHandler".equals(method)) {
          setEngagementHandler(targetObject, jsonParam);
        } else if ("getAppInvitationSenderInfo".equals(method)) {
          getAppInvitationSenderInfo(targetObject, jsonParam);
        }
      }
    });
    // Returned before the posted handler has run, so "" says nothing about whether the method
    // succeeded.
    return "";
  }

  /**
   * Converts bytes to lowercase hex with two characters per byte, for example {0x0A, (byte) 0xFF}
   * becomes "0aff". Null or empty input returns null.
   */
  String byteArrayToHex(byte[] data) {
    if (data == null || data.length == 0) {
      return null;
    }
    try {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < data.length; i++) {
        // Masking with 0xFF turns the signed byte -1 into 255, so negative bytes become "ff" and
        // not a minus-signed value.
        int value = data[i] & 0xFF;
        // Values below 16 would give only one hex digit, so a zero is added first: 10 becomes "0"
        // + "a" = "0a". This keeps every byte at exactly two characters.
        if (value < 0x10) {
          sb.append("0");
        }
        sb.append(Long.toString(data[i] & 0xFF, 16));
      }
      return sb.toString();
    } catch (Exception e) {
    }
    return null;
  }
}
