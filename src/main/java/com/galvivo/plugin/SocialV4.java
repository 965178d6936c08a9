/*
 * Exposes the community and photo-sharing calls of com.galvivo.SocialV4 to the engine.
 * executeNative moves each request onto the UI thread and routes it by name. The chosen method
 * turns the providerType string into a ProviderType constant and rejects unknown names through
 * notSupported. Otherwise it starts the SDK call with a listener that sends the createResponse
 * output to callEngine.
 */
package com.galvivo.plugin;

import android.text.TextUtils;

import com.galvivo.HiveActivity;
import com.galvivo.Logger;
import com.galvivo.ResultAPI;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Engine bridge to com.galvivo.SocialV4. Methods return "" immediately, and results arrive through
 * callEngine.
 */
class SocialV4 {

	/**
	 * Receives every response from this class: both the SDK listener results and the immediate
	 * not-supported answers.
	 */
	private ICallEngine callEngine;

	public SocialV4(ICallEngine callEngine) {
		this.callEngine = callEngine;
	}

	public String showCommunity(final String targetObject, final JSONObject jsonParam) {
		String nameString = jsonParam.optString("providerType");
		// A missing or empty providerType returns with no callback, so the engine receives no
		// answer for that request.
		if (TextUtils.isEmpty(nameString)) {
			return "";
		}

		nameString = nameString.toUpperCase(Locale.US);
		if (TextUtils.isEmpty(nameString)) {
			return "";
		}
		// An upper-cased name that is not a ProviderType constant is answered as not supported.
		final com.galvivo.SocialV4.ProviderType type;
		// Example: providerType "abc" becomes "ABC". If no constant has that name, the engine
		// receives a not-supported result naming "ABC", and the SDK is never called.
		try {
			type = com.galvivo.SocialV4.ProviderType.valueOf(nameString);
		} catch (IllegalArgumentException e) {
			return notSupported(targetObject, jsonParam, nameString);
		}


		String viewTypeString = jsonParam.optString("viewType");
		// Both branches report through the same kind of listener; they differ only in the overload
		// they call.
		if (TextUtils.isEmpty(viewTypeString)) { // 인자가 없다면 viewtype을 지정하지 않고 호출
			com.galvivo.SocialV4.INSTANCE.showCommunity(type, new com.galvivo.SocialV4.SocialV4ShowCommunityListener() {
				@Override
				public void onShowCommunity(ResultAPI result) {
					String response = HivePlugin.createResponse(result, jsonParam).toString();
					callEngine.callEngine(targetObject, response);
				}
			});
		} else {
			// Unlike providerType, viewType is not upper-cased, so it must match a ViewType
			// constant exactly; another is answered as not supported.
			final com.galvivo.SocialV4.ViewType viewType;
			try {
				viewType = com.galvivo.SocialV4.ViewType.valueOf(viewTypeString);
			} catch (IllegalArgumentException e) {
				return notSupported(targetObject, jsonParam, viewTypeString);
			}
			com.galvivo.SocialV4.INSTANCE.showCommunity(type, viewType, new com.galvivo.SocialV4.SocialV4ShowCommunityListener() {
				@Override
				public void onShowCommunity(ResultAPI result) {
					String response = HivePlugin.createResponse(result, jsonParam).toString();
					callEngine.callEngine(targetObject, response);
				}
			});
		}
		return "";
	}

	public String sharePhoto(final String targetObject, final JSONObject jsonParam) {
		// Same providerType handling as showCommunity, including no answer for an empty name; no
		// viewType is read here.
		String nameString = jsonParam.optString("providerType");
		if (TextUtils.isEmpty(nameString)) {
			return "";
		}

		nameString = nameString.toUpperCase(Locale.US);
		if (TextUtils.isEmpty(nameString)) {
			return "";
		}
		final com.galvivo.SocialV4.ProviderType type;
		try {
			type = com.galvivo.SocialV4.ProviderType.valueOf(nameString);
		} catch (IllegalArgumentException e) {
			return notSupported(targetObject, jsonParam, nameString);
		}

		// The share result alone is reported, without any payload key.
		com.galvivo.SocialV4.INSTANCE.sharePhoto(type, new com.galvivo.SocialV4.SocialV4SharePhotoListener() {
			@Override
			public void onShare(ResultAPI result) {
				String response = HivePlugin.createResponse(result, jsonParam).toString();
				callEngine.callEngine(targetObject, response);
			}
		});
		return "";
	}

	/** Answers a providerType or viewType that names no constant, as the SDK answers a provider it does not support. */
	private String notSupported(final String targetObject, final JSONObject jsonParam, String name) {
		// Built locally rather than by the SDK. It uses INVALID_PARAM with the
		// SocialV4NotSupported code and is sent synchronously on the calling thread before the
		// method returns.
		ResultAPI result = new ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialV4NotSupported, "not supported: " + name);
		callEngine.callEngine(targetObject, HivePlugin.createResponse(result, jsonParam).toString());
		return "";
	}

	public String executeNative(final String method, final String targetObject, final JSONObject jsonParam) {
		HiveActivity activity = HiveActivity.INSTANCE;
		// Without an initialized activity the request is only logged, and the engine gets no
		// answer.
		if (!HiveActivity.isActivityInitialized()) {
			Logger.e("Plugin", "HiveActivity.getRecentActivity() == null");
			return "";
		}
		// Execution is deferred, so "" is returned before either method runs. Unknown method names
		// are ignored without a response.
		activity.getRecentActivity().runOnUiThread(() -> {
			if (("showCommunity").equals(method)) {
				showCommunity(targetObject, jsonParam);
			} else if (("sharePhoto").equals(method)) {
				sharePhoto(targetObject, jsonParam);
			}
		});

		return "";
	}
}
