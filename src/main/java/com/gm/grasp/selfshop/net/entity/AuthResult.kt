/*
 * Parsed authentication reply: a token string and a needUpdate flag.
 */
package com.gm.grasp.selfshop.net.entity

class AuthResult {
    var token: String = ""
    var needUpdate: Boolean = false
}
