package com.galvivo.protocol

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import org.json.JSONException
import org.json.JSONObject

/** A server call: fills [coreRequest] from [jsonBody] and reads what comes back in [toResponse]. */
open class ProtocolRequest {
    val jsonBody = JSONObject()
    val coreRequest = Request()

    /** The body is [jsonBody] unless a subclass has already set one. */
    open fun toCoreRequest(): Request = coreRequest.apply {
        if (body == null) body = jsonBody.toString().toByteArray()
    }

    open fun toResponse(coreResponse: Response) {}
}

/** A server's answer read as JSON; [result] says whether the answer arrived. */
open class ProtocolResponse(coreResponse: Response) {
    val content = coreResponse.content
    var contentString = content ?: ""
    val contentJSONObject: JSONObject
        get() = try {
            JSONObject(contentString)
        } catch (e: JSONException) {
            JSONObject()
        }
    var result = if (coreResponse.isSuccess()) Result() else Result(Result.Code.NetworkError, "HTTP ${coreResponse.statusCode}")

    open fun isSuccess() = result.isSuccess()
}
