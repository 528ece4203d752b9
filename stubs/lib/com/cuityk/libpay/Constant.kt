// Stand-in for the libpay SDK (not served): its constants. Both domains point at this machine's stub server.
package com.cuityk.libpay

object Constant {
    val IS_TEST = true
    val TEST_DOMAIN: String = System.getProperty("selfshop.server", "http://127.0.0.1:8686/")
    val FORMAL_DOMAIN_1: String = TEST_DOMAIN
    const val URL_GET_TOKEN = "facepay/token"
    const val APP_ID = "selfshop"
    const val APP_SECRET = "selfshop-pay-secret"
    const val SDK_VERSION = "1.0"
}
