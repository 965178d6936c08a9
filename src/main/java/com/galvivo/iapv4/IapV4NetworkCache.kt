/*
 * Keeps server responses for IAP v4 markets and products in one cache file, so that later
 * responses can be checked against them. Entries are keyed by a CachedSpec. The compare methods
 * take a fresh response, decide whether cached data still holds by comparing update dates or
 * product info, clear stale product entries, store the new data and, for market and product lists,
 * return what the caller should use. The getters parse stored JSON, and any of the three JSON
 * getters deletes an entry that fails to parse. Each change to the cache is followed by
 * writeProperties so it is persisted.
 */
package com.galvivo.iapv4

import com.galvivo.base.CacheProperty
import com.galvivo.core.Configuration
import com.galvivo.core.similar
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject

object IapV4NetworkCache {

    private val iapv4CacheFileName = "hiveiapv4cache.dat"
    /**
     * The single store behind every entry in this object; setValue and removeValue only take
     * effect on disk once writeProperties is called.
     */
    private var iapv4CacheProperty = CacheProperty(iapv4CacheFileName)

    /**
     * Key prefixes; toSpecString joins each with the spec fields to form the real property key.
     */
    private const val CACHED_MARKETS = "iapv4.cached_markets"
    private const val CACHED_MARKET_PRODUCTS = "iapv4.cached_market_products"
    private const val CACHED_PRODUCT_PRODUCTS = "iapv4.cached_product_products"
    private const val CACHED_PRODUCT_UPDATE_DATE = "iapv4.cached_product_update_date"

    /**
     * Scope of a cache entry. Default values are read from Configuration and
     * IapV4Impl.selectedMarketId when the spec is built, so a spec keeps those values even if they
     * change later; pidType has no default.
     */
    data class CachedSpec(
        val appId: String = Configuration.appId,
        val marketId: Int = IapV4Impl.selectedMarketId,
        val hiveCountry: String = Configuration.hiveCountry,
        val pidType: String
    ) {
        init {
            LoggerImpl.dL("[HiveIAPV4NetworkCache] create CachedSpec: " + this)
            LoggerImpl.dR("[HiveIAPV4NetworkCache] create CachedSpec")
        }

        /**
         * For example, appId "a", marketId 2, hiveCountry "KR" and pidType "p" give
         * "iapv4.cached_market_products_a_2_KR_p" for CACHED_MARKET_PRODUCTS, but
         * "iapv4.cached_markets_a_KR_p" for CACHED_MARKETS.
         */
        fun toSpecString(name: String): String {
            // The market list key does not depend on the market id
            if (name == CACHED_MARKETS) {
                return "${CACHED_MARKETS}_${appId}_${hiveCountry}_$pidType"
            }

            return "${name}_${appId}_${marketId}_${hiveCountry}_$pidType"
        }

        /**
         * Omits the key prefix; it is used in the log lines of init.
         */
        override fun toString(): String {
            return "${appId}_${marketId}_${hiveCountry}_$pidType"
        }
    }

    /**
     * Returns null when the key is absent or the stored text is not a JSON array; a bad entry is
     * removed and persisted so it is not parsed again.
     */
    fun getCachedMarkets(cachedSpec: CachedSpec): JSONArray? {
        val key = cachedSpec.toSpecString(CACHED_MARKETS)
        var cachedMarkets: JSONArray? = null
        val cachedValue = iapv4CacheProperty.getValue(key)
        if (cachedValue != null) {
            try {
                cachedMarkets = JSONArray(cachedValue)
            } catch (t: Throwable) {
                LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedMarkets exception: $t")
                iapv4CacheProperty.removeValue(key)
                iapv4CacheProperty.writeProperties()
            }
            LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedMarkets: $cachedMarkets")
        }
        return cachedMarkets
    }

    /**
     * Each call parses a new array from the stored string, so stripping the pid lists here leaves
     * the cache itself unchanged. Any exception gives null.
     */
    fun getCachedMarketUpdateDate(cachedSpec: CachedSpec): JSONArray? {
        var marketUpdateDataList: JSONArray? = null
        try {
            marketUpdateDataList = getCachedMarkets(cachedSpec)
            marketUpdateDataList?.let { marketUpdateDataArr ->
                for (index in 0 until marketUpdateDataArr.length()) {
                    marketUpdateDataArr.optJSONObject(index)?.let { eachMarketUpdateData ->
                        eachMarketUpdateData.remove("market_pid_list")
                        eachMarketUpdateData.remove("market_subs_pid_list")
                    }
                }
            }
        } catch (ex: Throwable) {
            LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedMarketUpdateDate  exception: $ex")
            marketUpdateDataList = null
        }
        LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedMarketUpdateDate: $marketUpdateDataList")

        return marketUpdateDataList
    }

    /**
     * Same load, parse and discard-on-failure pattern as getCachedMarkets, but for a JSON object.
     */
    fun getCachedMarketProducts(cachedSpec: CachedSpec): JSONObject? {
        val key = cachedSpec.toSpecString(CACHED_MARKET_PRODUCTS)
        var cachedProducts: JSONObject? = null
        val cachedValue = iapv4CacheProperty.getValue(key)
        if (cachedValue != null) {
            try {
                cachedProducts = JSONObject(cachedValue)
            } catch (t: Throwable) {
                LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedMarketProducts exception: $t")
                iapv4CacheProperty.removeValue(key)
                iapv4CacheProperty.writeProperties()
            }
            LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedMarketProducts: $cachedProducts")
        }
        return cachedProducts
    }

    fun getCachedProductProducts(cachedSpec: CachedSpec): JSONArray? {
        val key = cachedSpec.toSpecString(CACHED_PRODUCT_PRODUCTS)
        var cachedProducts: JSONArray? = null
        val cachedValue = iapv4CacheProperty.getValue(key)
        if (cachedValue != null) {
            try {
                cachedProducts = JSONArray(cachedValue)
            } catch (t: Throwable) {
                LoggerImpl.w("[HiveIAPV4NetworkCache] getCachedProductProducts exception: $t")
                iapv4CacheProperty.removeValue(key)
                iapv4CacheProperty.writeProperties()
            }
            LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedProductProducts: $cachedProducts")
        }
        return cachedProducts
    }

    /**
     * Returned as stored, without parsing; null when absent.
     */
    fun getCachedProductUpdateDate(cachedSpec: CachedSpec): String? {
        val key = cachedSpec.toSpecString(CACHED_PRODUCT_UPDATE_DATE)
        val cachedProductUpdateDate = iapv4CacheProperty.getValue(key)
        LoggerImpl.d("[HiveIAPV4NetworkCache] getCachedProductUpdateDate: $cachedProductUpdateDate")
        return cachedProductUpdateDate
    }

    /**
     * Mutates and returns the given response array. For each response market, every cached entry
     * with the same market_id is checked. If the dates differ, that market's product caches are
     * dropped; if they match, the cached pid lists are copied into the response entry. With no
     * cached list, the response is stored unchanged.
     */
    fun compareMarketList(
        cachedSpec: CachedSpec,
        responseMarketJsonArray: JSONArray?
    ): JSONArray? {
        if (responseMarketJsonArray == null) {
            LoggerImpl.w("[HiveIAPV4NetworkCache] compareMarketList responseMarketJsonList is null")
            return null
        }
        val cachedMarketJsonArray = getCachedMarkets(cachedSpec)
        for (index in 0 until responseMarketJsonArray.length()) {
            cachedMarketJsonArray?.let {
                try {
                    val responseMarketInfo = responseMarketJsonArray.getJSONObject(index)
                    // optInt yields 0 when market_id is missing, so such an entry matches a cached
                    // entry whose id is also missing or 0.
                    val responseMarketId: Int = responseMarketInfo.optInt("market_id")
                    val responseMarketUpdateDate: String = responseMarketInfo.optString("update_date")

                    for (cachedIndex in 0 until it.length()) {
                        val cachedMarketId: Int? = it.optJSONObject(cachedIndex)?.optInt("market_id")
                        // cachedMarketId is null only when the cached element is not a JSON
                        // object.
                        val cachedMarketUpdateDate: String? = it.optJSONObject(cachedIndex)?.optString("update_date")
                        val cachedPidList: JSONArray = it.optJSONObject(cachedIndex)?.optJSONArray("market_pid_list") ?: JSONArray()
                        val cachedSubsPidList: JSONArray = it.optJSONObject(cachedIndex)?.optJSONArray("market_subs_pid_list") ?: JSONArray()

                        if (cachedMarketId != null) {
                            if (responseMarketId == cachedMarketId) {
                                // optString gives "" for a missing date, so a blank response date
                                // always counts as changed. Example: response "2", cached "1"
                                // leads to removal; "1" against "1" keeps the pid lists.
                                if (responseMarketUpdateDate.isNullOrBlank() || responseMarketUpdateDate != cachedMarketUpdateDate) {
                                    // Product entries are keyed per market, so the spec is copied
                                    // with the market id of the matching response entry rather
                                    // than using the caller's marketId.
                                    removeCachedProducts(cachedSpec.copy(marketId = responseMarketId))
                                } else {
                                    responseMarketJsonArray.getJSONObject(index).put("market_pid_list", cachedPidList)
                                    responseMarketJsonArray.getJSONObject(index).put("market_subs_pid_list", cachedSubsPidList)
                                }
                            }
                        }
                    }
                } catch (ex: Throwable) {
                    LoggerImpl.w("[HiveIAPV4NetworkCache] compareMarketList exception: $ex")
                }
            }
        }
        // The merged response replaces the stored market list, including pid lists copied from the
        // cache.
        val key = cachedSpec.toSpecString(CACHED_MARKETS)
        iapv4CacheProperty.setValue(key, responseMarketJsonArray.toString())
        iapv4CacheProperty.writeProperties()

        LoggerImpl.d("[HiveIAPV4NetworkCache] compared MarketList: $responseMarketJsonArray")
        return responseMarketJsonArray
    }

    /**
     * Clears all three product-related entries for the spec's market id; the market list entry is
     * left untouched.
     */
    fun removeCachedProducts(cachedSpec: CachedSpec) {
        LoggerImpl.d("[HiveIAPV4NetworkCache] removeCachedProducts")
        iapv4CacheProperty.removeValue(cachedSpec.toSpecString(CACHED_MARKET_PRODUCTS))
        iapv4CacheProperty.removeValue(cachedSpec.toSpecString(CACHED_PRODUCT_PRODUCTS))
        iapv4CacheProperty.removeValue(cachedSpec.toSpecString(CACHED_PRODUCT_UPDATE_DATE))
        iapv4CacheProperty.writeProperties()
    }

    fun compareMarketProducts(
        cachedSpec: CachedSpec,
        marketProductInfo: JSONObject?
    ) {
        LoggerImpl.d("[HiveIAPV4NetworkCache] compareMarketProducts \nmarketProductInfo: $marketProductInfo" + "\n")
        // A null response clears the product caches and stores nothing new.
        if (marketProductInfo == null) {
            removeCachedProducts(cachedSpec)
            return
        }
        val cachedProducts = getCachedMarketProducts(cachedSpec)
        val isSimilar = marketProductInfo.similar(cachedProducts)
        LoggerImpl.d("[HiveIAPV4NetworkCache] compareMarketProducts isSimilar: $isSimilar")

        // When the new info is not similar to the stored one, the product list and its update date
        // are dropped so they are not reused with different market products.
        if (!isSimilar) {
            removeCachedProducts(cachedSpec)
        }

        // The latest market product info is stored whether or not it matched.
        val key = cachedSpec.toSpecString(CACHED_MARKET_PRODUCTS)
        iapv4CacheProperty.setValue(key, marketProductInfo.toString())
        iapv4CacheProperty.writeProperties()
    }

    /**
     * Returns the cached products, not the response, only when the response date is non-blank,
     * equals the stored date, and a parsable cached list exists.
     */
    fun compareProductProducts(
        cachedSpec: CachedSpec,
        responseProducts: JSONArray?,
        responseUpdateDate: String
    ): JSONArray? {
        LoggerImpl.d("[HiveIAPV4NetworkCache] compareProductProducts \nresponseProducts: $responseProducts" + "\nresponseUpdateDate: " + responseUpdateDate + "\n")
        val cachedProducts = getCachedProductProducts(cachedSpec)
        val cachedUpdateDate = getCachedProductUpdateDate(cachedSpec)
        if (responseUpdateDate.isNotBlank() && responseUpdateDate == cachedUpdateDate && cachedProducts != null) {
            return cachedProducts
        }

        // A null or empty response writes nothing, so any earlier products and date remain stored;
        // the date is only saved together with a non-empty list.
        if (responseProducts != null && responseProducts.length() > 0) {
            iapv4CacheProperty.setValue(cachedSpec.toSpecString(CACHED_PRODUCT_PRODUCTS), responseProducts.toString())
            iapv4CacheProperty.setValue(cachedSpec.toSpecString(CACHED_PRODUCT_UPDATE_DATE), responseUpdateDate)
            iapv4CacheProperty.writeProperties()
        }

        return responseProducts
    }
}
