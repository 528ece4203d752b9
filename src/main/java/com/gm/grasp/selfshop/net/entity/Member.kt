package com.gm.grasp.selfshop.net.entity

import java.io.Serializable

class Member : Serializable {
    var memberUser = MemberUser()
}

class MemberUser : Serializable {
    var id: Long = 0
    var joinStoreId: Long = 0
    var memberCardType = MemberCardType()
}

class MemberCardType : Serializable {
    /** 2 = usable only in the store the member joined. */
    var storeLimitMode: Int = 1
}
