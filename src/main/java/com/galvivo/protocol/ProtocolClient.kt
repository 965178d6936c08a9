package com.galvivo.protocol

import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** The SDK's one way to a server: every module's call goes through here. */
object ProtocolClient {
    /** Posts the request over HTTP, hands the answer to its toResponse and returns it. Blocks. */
    fun send(request: ProtocolRequest): Response {
        val core = request.toCoreRequest()
        val response = try {
            (URL(core.url).openConnection() as HttpURLConnection).run {
                connectTimeout = 10_000
                readTimeout = 10_000
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                core.header.forEach { (key, value) -> setRequestProperty(key, value) }
                outputStream.use { it.write(core.body ?: ByteArray(0)) }
                val stream = if (responseCode < 400) inputStream else errorStream
                val content = stream?.use { String(it.readBytes()) }
                Response(responseCode, headerFields.filterKeys { it != null }.mapValues { it.value.joinToString(",") }, content)
            }
        } catch (e: Exception) {
            Logger.protocolLog("${core.url}: $e", Logger.LogType.Warning)
            Response(-1, emptyMap(), null)
        }
        request.toResponse(response)
        return response
    }

    /** Sends [request] off the main thread; [done] runs on the main thread once its answer is in. */
    fun <T : ProtocolRequest> enqueue(request: T, done: (T) -> Unit) {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) { send(request) }
            done(request)
        }
    }

    /** A network error when the server was not reached, else null. */
    fun networkError(response: ProtocolResponse) = if (response.result.isSuccess()) null
        else ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.CommonHTTPNetworkError, response.result.message)

    /**
     * Posts [params] with the common fields to [url] off the main thread. [done] runs on the main
     * thread with the result and the server's answer: a network error when the server was not
     * reached, [fail] when the server answered a nonzero "result".
     */
    fun call(url: String, params: JSONObject, fail: ResultAPI.Code, done: (ResultAPI, JSONObject) -> Unit) = enqueue(ApiRequest(url, params)) {
        val json = it.response.contentJSONObject
        done(networkError(it.response) ?: if (json.optInt("result", -1) != 0) ResultAPI(ResultAPI.RESPONSE_FAIL, fail, json.optString("result_msg")) else ResultAPI(), json)
    }

    private class ApiRequest(url: String, params: JSONObject) : ProtocolRequest() {
        lateinit var response: ProtocolResponse

        init {
            coreRequest.url = url
            jsonBody.put(HiveKeys.KEY_appid).put(HiveKeys.KEY_did)
            params.keys().forEach { jsonBody.put(it, params.get(it)) }
        }

        override fun toCoreRequest(): Request {
            jsonBody.putCI()
            return super.toCoreRequest()
        }

        override fun toResponse(coreResponse: Response) {
            response = ProtocolResponse(coreResponse)
        }
    }
}
