package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

/** A call to the in-app purchase server: the player, the selected market and the client info. */
open class IapV4 : ProtocolRequest() {
    init {
        jsonBody.put(HiveKeys.KEY_appid).put(HiveKeys.KEY_did).put("market_id", IapV4Impl.selectedMarketId)
    }

    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        return super.toCoreRequest()
    }
}

/** The purchase server's answer: [iapV4Result] 0 when it did what was asked. */
open class IapV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
    var iapV4Result = -1
    var iapV4ResultMsg = ""

    init {
        if (result.isSuccess()) {
            iapV4Result = contentJSONObject.optInt("result", -1)
            iapV4ResultMsg = contentJSONObject.optString("result_msg")
        }
    }

    override fun isSuccess() = super.isSuccess() && iapV4Result == 0
}
