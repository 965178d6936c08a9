package com.galvivo.protocol

import com.galvivo.core.Configuration

/** The server's addresses, under the server that hive_config names. */
object UrlManager {
    private fun url(path: String) = "${Configuration.serverUrl}/$path"

    object DataStore {
        val set get() = url("datastore/set")
        val get get() = url("datastore/get")
        val getMyData get() = url("datastore/my")
        val getUsersData get() = url("datastore/users")
    }
}
