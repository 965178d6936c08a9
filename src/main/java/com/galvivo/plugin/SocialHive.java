/*
 * Exposes the profile, friend, message, dialog and badge calls of com.galvivo.SocialHive to a game
 * engine. The engine enters through executeNative with a method name, a target object and JSON
 * parameters. The call is moved onto the UI thread of the most recent activity and routed to the
 * matching method. That method reads its arguments from jsonParam, starts the SDK call and hands
 * it a listener. When the SDK answers, the listener builds a response with
 * HivePlugin.createResponse from the result and the original jsonParam, adds any payload, and
 * sends the JSON text to callEngine.
 */
package com.galvivo.plugin;

import android.text.TextUtils;

import com.galvivo.HiveActivity;
import com.galvivo.Logger;
import com.galvivo.ResultAPI;
import com.galvivo.base.Android;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges engine calls to com.galvivo.SocialHive. Each public method returns "" at once, and the real
 * result reaches the engine later through callEngine, addressed to targetObject.
 */
@SuppressWarnings("ConstantConditions")
public class SocialHive {

	/**
	 * Shared by every listener this instance creates; each asynchronous answer goes out through
	 * this one object.
	 */
	private ICallEngine callEngine;

	public SocialHive(ICallEngine callEngine) {
		this.callEngine = callEngine;
	}

	/**
	 * Takes no arguments from jsonParam; here jsonParam is used only when createResponse builds
	 * the answer.
	 */
	public String getMyProfile(final String targetObject, final JSONObject jsonParam) {

		com.galvivo.SocialHive.INSTANCE.getMyProfile(new com.galvivo.SocialHive.ProfileListener() {
			@Override
			public void onProfile(ResultAPI result, ArrayList<com.galvivo.SocialHive.ProfileHive> profileList) {
				JSONObject resultObject = HivePlugin.createResponse(result, jsonParam);
				JSONArray array = new JSONArray();
				// A null list becomes an empty array, so a sent response always carries a
				// profileList key; a call that returns no profiles still yields "profileList":[].
				if (profileList != null)
					for (com.galvivo.SocialHive.ProfileHive item : profileList) {
						array.put(item.toJSON());
					}
				// The checked exception is ignored; if the put failed, the response would be sent
				// without profileList rather than not at all.
				try {
					resultObject.put("profileList", array);
				} catch (JSONException ignored) {
				}

				String response = resultObject.toString();
				callEngine.callEngine(targetObject, response);
			}
		});
		return "";
	}

	public String setMyProfile(final String targetObject, final JSONObject jsonParam) {
		// optString yields "" when comment is absent, so a missing comment reaches the SDK as an
		// empty string, not null.
		@SuppressWarnings("ConstantConditions")
		String comment = jsonParam.optString("comment");

		com.galvivo.SocialHive.INSTANCE.setMyProfile(comment, new com.galvivo.SocialHive.ProfileListener() {
			@Override
			public void onProfile(ResultAPI result, ArrayList<com.galvivo.SocialHive.ProfileHive> profileList) {

				// Same response shape as getMyProfile: the result plus a profileList array, which
				// is empty when the SDK gives no list.
				JSONObject resultObject = HivePlugin.createResponse(result, jsonParam);
				JSONArray array = new JSONArray();
				if (profileList != null)
					for (com.galvivo.SocialHive.ProfileHive item : profileList) {
						array.put(item.toJSON());
					}
				try {
					resultObject.put("profileList", array);
				} catch (JSONException ignored) {
				}

				String response = resultObject.toString();
				callEngine.callEngine(targetObject, response);
			}
		});
		return "";
	}

	public String getProfiles(final String targetObject, final JSONObject jsonParam) {
		JSONArray vidList = new JSONArray();
		String[] vidStringList = null;

		// Copies the vid strings into a plain array for the SDK. If vidList is absent or not an
		// array, getJSONArray throws, the exception is ignored and null is passed to getProfiles.
		// If reading an element fails partway, the slots after it stay null.
		try {
			vidList = jsonParam.getJSONArray("vidList");
			vidStringList = new String[vidList.length()];
			for (int i = 0; i < vidList.length(); i++) {
				vidStringList[i] = vidList.getString(i);
			}
		} catch (JSONException ignored) {
		}

		com.galvivo.SocialHive.INSTANCE.getProfiles(vidStringList, new com.galvivo.SocialHive.ProfileListener() {
			@Override
			public void onProfile(ResultAPI result, ArrayList<com.galvivo.SocialHive.ProfileHive> profileList) {

				JSONObject resultObject = HivePlugin.createResponse(result, jsonParam);
				JSONArray array = new JSONArray();
				if (profileList != null)
					for (com.galvivo.SocialHive.ProfileHive item : profileList) {
						array.put(item.toJSON());
					}
				try {
					resultObject.put("profileList", array);
				} catch (JSONException ignored) {
				}

				String response = resultObject.toString();
				callEngine.callEngine(targetObject, response);
			}
		});
		return "";
	}

	public String getFriends(final String targetObject, final JSONObject jsonParam) {
		String nameString = jsonParam.optString("friendType");
		// The name is upper-cased with Locale.US, so matching does not depend on the device
		// locale. The result must equal a FriendType constant; valueOf throws
		// IllegalArgumentException for any other name, including the "" that optString gives for a
		// missing key, and nothing here catches it.
		final com.galvivo.SocialHive.FriendType type = com.galvivo.SocialHive.FriendType.valueOf(nameString.toUpperCase(Locale.US));

		com.galvivo.SocialHive.INSTANCE.getFriends(type, new com.galvivo.SocialHive.ProfileListener() {
			@Override
			public void onProfile(ResultAPI result, ArrayList<com.galvivo.SocialHive.ProfileHive> profileList) {
				JSONObject resultObject = HivePlugin.createResponse(result, jsonParam);
				JSONArray array = new JSONArray();
				if (profileList != null)
					for (com.galvivo.SocialHive.ProfileHive item : profileList) {
						array.put(item.toJSON());
					}
				try {
					resultObject.put("profileList", array);
				} catch (JSONException ignored) {
				}

				String response = resultObject.toString();
				callEngine.callEngine(targetObject, response);
			}
		});
		return "";
	}

	public String sendMessage(final String targetObject, final JSONObject jsonParam) {
		// optJSONObject gives null when messageContent is missing or is not an object; null is
		// then passed to sendMessage instead of a converted MessageContent.
		JSONObject messageObject = jsonParam.optJSONObject("messageContent");
		com.galvivo.SocialHive.MessageContent messageContent = null;
		if (messageObject != null)
			messageContent = Android.INSTANCE.fromJSON(messageObject, com.galvivo.SocialHive.MessageContent.class);

		com.galvivo.SocialHive.INSTANCE.sendMessage(messageContent, new com.galvivo.SocialHive.SendMessageListener() {

			@Override
			public void onSendMessage(ResultAPI result) {
				// Only the result is reported; this answer has no payload key.
				String response = HivePlugin.createResponse(result, jsonParam).toString();
				callEngine.callEngine(targetObject, response);
			}
		});

		return "";
	}

	public String sendInvitationMessage(final String targetObject, final JSONObject jsonParam) {
		// Same conversion as sendMessage, but read from the inviteContents key into the same
		// MessageContent type.
		JSONObject messageObject = jsonParam.optJSONObject("inviteContents");
		com.galvivo.SocialHive.MessageContent messageContent = null;
		if (messageObject != null)
			messageContent = Android.INSTANCE.fromJSON(messageObject, com.galvivo.SocialHive.MessageContent.class);

		com.galvivo.SocialHive.INSTANCE.sendInvitationMessage(messageContent, new com.galvivo.SocialHive.SendMessageListener() {
			@Override
			public void onSendMessage(ResultAPI result) {
				String response = HivePlugin.createResponse(result, jsonParam).toString();
				callEngine.callEngine(targetObject, response);
			}
		});

		return "";
	}

	public String showHiveDialog(final String targetObject, final JSONObject jsonParam) {
		String hiveDialogType = jsonParam.optString("hiveDialogType");
		// Same rule as friendType: the name is upper-cased with Locale.US and must match a
		// HiveDialogType constant, or valueOf throws.
		final com.galvivo.SocialHive.HiveDialogType type = com.galvivo.SocialHive.HiveDialogType.valueOf(hiveDialogType.toUpperCase(Locale.US));
		// vid and additionalInfo both default to "" when absent.
		String vid = jsonParam.optString("vid");
		String additionalInfo = jsonParam.optString("additionalInfo");


		com.galvivo.SocialHive.ShowHiveDialogListener listener = new com.galvivo.SocialHive.ShowHiveDialogListener() {
			@Override
			public void onShowHiveDialog(ResultAPI result) {
				String response = HivePlugin.createResponse(result, jsonParam).toString();
				callEngine.callEngine(targetObject, response);
			}
		};

		// TextUtils.isEmpty treats a missing and an empty additionalInfo alike, so either selects
		// the three-argument overload; any other text goes through the four-argument one.
		if (TextUtils.isEmpty(additionalInfo))
			com.galvivo.SocialHive.INSTANCE.showHiveDialog(type, vid, listener);
		else
			com.galvivo.SocialHive.INSTANCE.showHiveDialog(type, vid, additionalInfo, listener);

		return "";
	}

	public String getBadgeInfo(final String targetObject, final JSONObject jsonParam) {
		com.galvivo.SocialHive.INSTANCE.getBadgeInfo(new com.galvivo.SocialHive.SocialBadgeListener() {
			@Override
			public void onSocialBadge(ResultAPI result, com.galvivo.SocialHive.SocialBadge socialBadge) {
				// Unlike the profile answers, the payload key is added only when there is a value:
				// a null badge leaves socialBadge out of the response entirely.
				JSONObject resultObject = HivePlugin.createResponse(result, jsonParam);

				//noinspection ConstantConditions
				if (socialBadge != null) {
					try {
						resultObject.put("socialBadge", socialBadge.toJSON());
					} catch (JSONException ignored) {
					}
				}
				String response = resultObject.toString();
				callEngine.callEngine(targetObject, response);
			}
		});
		return "";
	}


	/**
	 * Returns "" before the routed method runs, because the work is only posted to the UI thread.
	 * When no activity is initialized it logs and returns without any callback, so the engine
	 * never gets an answer for that request.
	 */
	public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
		HiveActivity activity = HiveActivity.INSTANCE;
		if (!HiveActivity.isActivityInitialized()) {
			Logger.d("Plugin", "HiveActivity.getRecentActivity() == null");
			return "";
		}

		// Every routed method starts on the UI thread of the most recent activity. A method name
		// that matches no branch is dropped without any response.
		activity.getRecentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (("getMyProfile").equals(method)) {
					getMyProfile(targetObject, jsonParam);
				} else if (("setMyProfile").equals(method)) {
					setMyProfile(targetObject, jsonParam);
				} else if (("getProfiles").equals(method)) {
					getProfiles(targetObject, jsonParam);
				} else if (("getFriends").equals(method)) {
					getFriends(targetObject, jsonParam);
				} else if (("sendMessage").equals(method)) {
					sendMessage(targetObject, jsonParam);
				} else if (("sendInvitationMessage").equals(method)) {
					sendInvitationMessage(targetObject, jsonParam);
				} else if (("showHiveDialog").equals(method)) {
					showHiveDialog(targetObject, jsonParam);
				} else if (("getBadgeInfo").equals(method)) {
					getBadgeInfo(targetObject, jsonParam);
				}
			}
		});
		return "";
	}


}
