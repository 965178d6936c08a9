/*
 * Builds each server endpoint by joining Configuration.serverUrl and a fixed path, grouped by SDK
 * area. Every endpoint is a getter or a function, so each address is built at every use from the
 * serverUrl current at that moment.
 */
package com.galvivo.protocol

import com.galvivo.core.Configuration

/** The server's addresses, under the server that hive_config names. */
object UrlManager {
    /**
     * A slash always joins the two parts: with serverUrl "S", DataStore.getMyData is
     * "S/datastore/my".
     */
    private fun url(path: String) = "${Configuration.serverUrl}/$path"

    object DataStore {
        val set get() = url("datastore/set")
        val get get() = url("datastore/get")
        val getMyData get() = url("datastore/my")
        val getUsersData get() = url("datastore/users")
    }

    object IapV4 {
        val markets get() = url("iapv4/markets")
        val products get() = url("iapv4/products")
        val balance get() = url("iapv4/balance")
        val purchase get() = url("iapv4/purchase")
        val restorePurchase get() = url("iapv4/restore")
        val finish get() = url("iapv4/finish")
        /**
         * Unlike the other purchase endpoints, chargePage lies under page/ rather than iapv4/.
         */
        val chargePage get() = url("page/lebi/charge")
    }

    object Promotion {
        val viewInfo get() = url("promotion/view_info")
        val data get() = url("promotion/data")
        val badges get() = url("promotion/badges")
        val banners get() = url("promotion/banners")
        val invitation get() = url("promotion/invitation")
        val sender get() = url("promotion/sender")
        val coupon get() = url("promotion/coupon")
    }

    object SocialHive {
        val myProfile get() = url("social/my_profile")
        val setComment get() = url("social/set_comment")
        val profiles get() = url("social/profiles")
        val friends get() = url("social/friends")
        val sendMessage get() = url("social/send_message")
        val badge get() = url("social/badge")
        val dialog get() = url("social/dialog")
    }

    object MatchMaking {
        /**
         * The caller supplies the action, so of("join") gives the server URL followed by
         * /matchmaking/join.
         */
        fun of(action: String) = url("matchmaking/$action")
    }

    object Push {
        val getRemotePush get() = url("push/get_remote")
        val setRemotePush get() = url("push/set_remote")
    }
}
