// Stand-in for the unserved com.hx.thirdpartyframework library: member calls to the app's backend.
package com.hx.thirdpartyframework.net.datasource

import androidx.lifecycle.LifecycleOwner
import com.gm.grasp.selfshop.net.HttpClient
import com.gm.grasp.selfshop.net.entity.Member
import com.gm.grasp.selfshop.net.entity.MemberPayResult
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.gm.grasp.selfshop.net.param.ParamMap

class MemberDataSource private constructor() {

    fun getMember(owner: LifecycleOwner, code: String, observer: HttpObserver<Member>) {
        HttpClient.request(owner, HttpClient.api.member(code), Member::class.java, observer)
    }

    /** params: "MemberUserId", "Amount". */
    fun memberPay(owner: LifecycleOwner, params: ParamMap, observer: HttpObserver<MemberPayResult>) {
        HttpClient.request(owner, HttpClient.api.memberPay(params), MemberPayResult::class.java, observer)
    }

    companion object {
        private val instance = MemberDataSource()
        @JvmStatic
        fun getInstance() = instance
    }
}
