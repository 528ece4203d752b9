// Stand-in for the libpay SDK (not served): request signing helpers.
package com.cuityk.libpay

import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

fun getTimestamp(): String = (System.currentTimeMillis() / 1000).toString()

fun getRandom(): String = UUID.randomUUID().toString().replace("-", "").substring(0, 16)

/** HMAC-SHA256 (hex) with APP_SECRET over url, timestamp, random and body, one per line. */
fun getSignString(url: String, timestamp: String, random: String, body: String): String {
    val mac = Mac.getInstance("HmacSHA256")
    mac.init(SecretKeySpec(Constant.APP_SECRET.toByteArray(), "HmacSHA256"))
    return mac.doFinal("$url\n$timestamp\n$random\n$body".toByteArray()).joinToString("") { "%02x".format(it) }
}
