/*
 * Runs each network data source against the stub server and checks what reaches the observer. call
 * hands a fresh Got to a request, then pumps the main looper until Got holds either a result or a
 * non-zero error code. Got also records whether the result arrived on the main thread. Most tests
 * reset the stub through Seed.server or Seed.bound first, so state changed by one test, such as a
 * used coupon or a paid balance, does not leak into the next.
 */
package com.gm.grasp.selfshop.net

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.gm.grasp.selfshop.Seed
import com.gm.grasp.selfshop.db.entity.DbProduct
import com.gm.grasp.selfshop.db.entity.DbUser
import com.gm.grasp.selfshop.net.datasource.BasicDataSource
import com.gm.grasp.selfshop.net.datasource.BindDataSource
import com.gm.grasp.selfshop.net.datasource.CouponDataSource
import com.gm.grasp.selfshop.net.datasource.LoginDataSource
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.gm.grasp.selfshop.net.param.ParamMap
import com.hx.thirdpartyframework.net.datasource.MemberDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataSourceTest {
    private val owner = Seed.Owner()

    /**
     * A code of zero means that no error has arrived yet. call relies on this to tell a pending
     * request from a failed one.
     */
    private class Got<T> : HttpObserver<T>() {
        var result: T? = null
        var code = 0
        var onMain = false
        override fun onResult(result: T) { this.result = result; onMain = Looper.myLooper() == Looper.getMainLooper() }
        override fun onError(errorCode: Int, message: String) { code = errorCode }
    }

    private fun <T> call(start: (Got<T>) -> Unit): Got<T> {
        val got = Got<T>()
        start(got)
        // Returns as soon as either callback fires; if neither does, the wait fails the test after
        // its default timeout.
        Seed.waitFor { got.result != null || got.code != 0 }
        return got
    }

    @Test
    fun bindByCodesAndPassword() {
        Seed.server()
        val ok = call<com.gm.grasp.selfshop.model.BindData> { BindDataSource.getInstance().bind(owner, "S001", "POS01", "8888", it) }
        assertEquals(100L, ok.result!!.id)
        assertEquals("测试门店", ok.result!!.storeName)
        // Results are expected on the main thread, which is why call must pump the main looper to
        // receive them.
        assertTrue(ok.onMain)
        // The same codes with another password get an error code instead of bind data.
        assertEquals(1001, call<com.gm.grasp.selfshop.model.BindData> { BindDataSource.getInstance().bind(owner, "S001", "POS01", "0000", it) }.code)
    }

    @Test
    fun basicDataMapsIntoEntitiesAndUnknownBindIsRebuilt() {
        Seed.bound()
        val basic = BasicDataSource.getInstance()
        // Seed.bound saved the bind data first, and these bind-scoped requests depend on it.
        assertEquals(true, call<Boolean> { basic.tryConnect(owner, it) }.result)
        val users = call<List<DbUser>> { basic.getList(owner, "users", DbUser::class.java, it) }.result!!
        assertEquals("s1", users.first { it.userName == "admin" }.posClientSalt)
        val products = call<List<DbProduct>> { basic.getList(owner, "products", DbProduct::class.java, it) }.result!!
        assertEquals(listOf(true, true, true, false), products.map { it.isJoinPromotion })
        assertTrue(call { basic.getReceiptTemplateConfig(owner, it) }.result!!.memberPayReceiptConfig.isEnable)

        // Seed.server resets the stub, and the first bind entry is then removed, after which both
        // bind-scoped requests below are expected to fail with BIND_NOT_EXIST.
        Seed.server().data().getAsJsonArray("binds").remove(0)
        assertEquals(ErrorCode.BIND_NOT_EXIST, call<List<DbUser>> { basic.getList(owner, "users", DbUser::class.java, it) }.code)
        assertEquals(ErrorCode.BIND_NOT_EXIST, call { basic.getReceiptTemplateConfig(owner, it) }.code)
    }

    @Test
    fun unreachableServerIsNetworkError() {
        val url = HttpClient.baseUrl
        // Nothing is expected to listen on loopback port 1, so the request fails to connect and
        // maps to NET_ERROR. The finally block restores baseUrl because that value is shared with
        // every later test.
        HttpClient.baseUrl = "http://127.0.0.1:1/"
        try {
            assertEquals(ErrorCode.NET_ERROR, call<Boolean> { BasicDataSource.getInstance().tryConnect(owner, it) }.code)
        } finally {
            HttpClient.baseUrl = url
        }
    }

    @Test
    fun serverTimeAndAuthentication() {
        Seed.server()
        val login = LoginDataSource.getInstance()
        // The stub runs in the same process, so the one-minute tolerance only has to absorb
        // latency.
        assertTrue(Math.abs(call<Long> { login.getServerTime(owner, it) }.result!! - System.currentTimeMillis()) < 60_000)
        assertTrue(call { login.authenticate(owner, "admin", "123456", it) }.result!!.token.isNotEmpty())
        // An unknown user gets the same code as a wrong password, so the reply does not tell which
        // of the two was wrong.
        assertEquals(1002, call { login.authenticate(owner, "admin", "654321", it) }.code)
        assertEquals(1002, call { login.authenticate(owner, "nobody", "123456", it) }.code)
    }

    @Test
    fun memberLookupAndStoredValuePay() {
        val server = Seed.server()
        val members = MemberDataSource.getInstance()
        val m3 = call { members.getMember(owner, "M003", it) }.result!!.memberUser
        assertEquals(2L, m3.joinStoreId)
        assertEquals(2, m3.memberCardType.storeLimitMode)
        assertEquals(3001, call { members.getMember(owner, "M999", it) }.code)

        // Builds the stored-value payment parameters for a member user id and an amount. The reply
        // is a result when the stub accepts the payment and an error code otherwise.
        fun pay(userId: Long, amount: Double) = call { members.memberPay(owner, ParamMap.create().putParam("MemberUserId", userId).putParam("Amount", amount), it) }
        assertEquals(3002, pay(12, 3.5).code)
        val paid = pay(11, 12.5).result!!
        assertTrue(paid.memberPayId > 0)
        assertEquals("张三", paid.memberPerson.personName)
        assertEquals(11L, paid.memberPerson.memberUser.id)
        // The balance is read from the stub's own data as a BigDecimal, so toPlainString gives
        // 987.5 with no exponent and no float rounding.
        assertEquals("987.5", server.data().getAsJsonArray("members")[0].asJsonObject["balance"].asBigDecimal.toPlainString())
    }

    @Test
    fun couponLookupUseAndGiftCoupons() {
        Seed.server()
        val coupons = CouponDataSource.getInstance()
        val brand = call { coupons.getCoupon(owner, "C002", it) }.result!!
        assertTrue(brand.isSetBrand() && !brand.isAllProduct())
        assertEquals(listOf("1"), brand.couponBrandIds)
        val exchange = call { coupons.getCoupon(owner, "C004", it) }.result!!
        assertEquals(3, exchange.couponType)
        assertEquals(10.0, exchange.couponMaster4GoodsExchange.maxDiscountAmount, 0.0)
        assertEquals(2001, call { coupons.getCoupon(owner, "C404", it) }.code)
        assertEquals(2002, call { coupons.getCoupon(owner, "C009", it) }.code)

        val use = ParamMap.create().putParam("CouponNo", "C001")
        // The first use succeeds. A second use of the same number gets the code the stub also
        // gives for C009.
        assertEquals(true, call<Boolean> { coupons.useCoupon(owner, use, it) }.result)
        assertEquals(2002, call<Boolean> { coupons.useCoupon(owner, use, it) }.code)

        // Asks for gift coupons for a project id with coupon id 9. Project 1 yields exactly one
        // coupon, whose GC number can then be looked up like any other, while project 7 gets an
        // error code.
        fun gift(projectId: Long) = call { coupons.getProjectGiftCoupons(owner, listOf(ParamMap.create().putParam("ProjectId", projectId).putParam("CouponId", 9L)), it) }
        val no = gift(1).result!!.single().couponNo
        assertTrue(no.startsWith("GC"))
        assertEquals(5.0, call { coupons.getCoupon(owner, no, it) }.result!!.amount, 0.0)
        assertEquals(2003, gift(7).code)
    }

    @Test
    fun destroyedOwnerGetsNoCallback() {
        Seed.server()
        // The owner is destroyed before the request starts, so the data source is expected to drop
        // its callback.
        val dead = Seed.Owner().apply { (lifecycle as LifecycleRegistry).currentState = Lifecycle.State.DESTROYED }
        val dropped = Got<Boolean>()
        BasicDataSource.getInstance().tryConnect(dead, dropped)
        // A request on a live owner is made to complete first, so the dead owner's reply has had
        // time to arrive. The sleep and the extra idle then give it one more chance before the
        // test checks that nothing was recorded.
        call<Boolean> { BasicDataSource.getInstance().tryConnect(owner, it) }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dropped.result != null || dropped.code != 0)
    }
}
