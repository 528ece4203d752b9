/*
 * Result of a member payment: its id and the paying member's details.
 */
package com.gm.grasp.selfshop.net.entity

class MemberPayResult {
    var memberPayId: Long = 0
    var memberPerson = MemberPerson()
}

class MemberPerson {
    var personName: String = ""
    var memberUser = MemberUser()
}
