package com.galvivo.core

/** What the SDK sends to a server: posted to [url] with [header] and [body]. */
class Request {
    var url = ""
    val header = HashMap<String, String>()
    var body: ByteArray? = null
}

/** A server's answer; [statusCode] is -1 when the server could not be reached. */
class Response(val statusCode: Int, val header: Map<String, String>, val content: String?) {
    fun isSuccess() = statusCode in 200..299
}

/** Whether a server call got a usable answer. */
class Result(val code: Code = Code.Success, val message: String = "") {
    enum class Code { Success, NetworkError, DecryptionFailed }

    fun isSuccess() = code == Code.Success
}
