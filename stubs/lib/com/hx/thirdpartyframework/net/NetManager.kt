// Stand-in for the unserved com.hx.thirdpartyframework library: network settings read by HttpClient.
package com.hx.thirdpartyframework.net

object NetManager {
    /** Timeout of the HTTP clients, in seconds. */
    @JvmField
    var DEFAULT_TIMEOUT: Long = 30L
}
