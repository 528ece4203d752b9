/*
 * Holds a user name and password, both empty until set.
 */
package com.gm.grasp.selfshop.net.entity

class AccountInfo {
    var userName: String = ""
    var passWord: String = ""
}
