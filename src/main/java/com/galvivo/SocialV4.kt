package com.galvivo

import android.app.Activity
import android.content.Intent
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.HiveResultActivity
import com.galvivo.ui.dialog.HiveWebViewDialog

/** The social providers' communities, and sharing a photo with them. */
object SocialV4 {
    /** A provider, with the app that takes its shares. */
    enum class ProviderType(val sharePackage: String?) {
        HIVE(null),
        FACEBOOK("com.facebook.katana")
    }

    enum class ViewType { FullScreen, Frame }

    interface SocialV4ShowCommunityListener {
        fun onShowCommunity(result: ResultAPI)
    }

    interface SocialV4SharePhotoListener {
        fun onShare(result: ResultAPI)
    }

    fun showCommunity(providerType: ProviderType, listener: SocialV4ShowCommunityListener) = showCommunity(providerType, ViewType.FullScreen, listener)

    /** The provider's community page (hive_config); the listener learns when it closes. */
    fun showCommunity(providerType: ProviderType, viewType: ViewType, listener: SocialV4ShowCommunityListener) {
        val url = if (providerType == ProviderType.HIVE) ConfigurationImpl.communityHive else ConfigurationImpl.communityFacebook
        if (url.isEmpty()) return listener.onShowCommunity(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialV4NotSupported, "no $providerType community"))
        HiveWebViewDialog(HiveActivity.getRecentActivity(), url, viewType == ViewType.FullScreen) {
            if (it == HiveWebViewDialog.Event.CLOSED) listener.onShowCommunity(ResultAPI())
        }.show()
    }

    /** Lets the player pick a photo and hands it to the provider's share; not picking is a failure. */
    fun sharePhoto(providerType: ProviderType, listener: SocialV4SharePhotoListener) {
        val activity = HiveActivity.getRecentActivity()
        HiveResultActivity.startForResult(activity, Intent(Intent.ACTION_PICK).setType("image/*")) { resultCode, data ->
            val photo = data?.data
            if (resultCode != Activity.RESULT_OK || photo == null) {
                return@startForResult listener.onShare(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialV4CancelSharePhoto, "no photo picked"))
            }
            val share = Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, photo).setPackage(providerType.sharePackage)
            listener.onShare(if (HiveActivity.startActivity(share)) ResultAPI()
                else ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialV4ShareFail, "no ${providerType.name} app takes the photo"))
        }
    }
}
