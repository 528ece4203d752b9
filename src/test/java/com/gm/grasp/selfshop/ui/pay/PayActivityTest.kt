/*
 * Runs PayActivity on a bill built through Seed and checks the bill state, the saved pay detail
 * rows, the trades the stub records and what the page shows. setUp logs in before each test. open
 * builds a one-cola bill and starts the page with the bill number, the pay type and any extras.
 * scan types a code the way the scanner does. channel switches the bind's pay channel by saving a
 * copy of the bind data with another payType.
 */
package com.gm.grasp.selfshop.ui.pay

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.Seed
import com.gm.grasp.selfshop.db.DbConnManager
import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.db.entity.DbScBillPayDetail
import com.gm.grasp.selfshop.db.gen.DbScBillPayDetailDao
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.net.entity.Member
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.gm.grasp.selfshop.print.config.PrintConfigManager
import com.google.gson.JsonObject
import com.hx.thirdpartyframework.net.datasource.MemberDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.EscPosPrinter
import stubserver.StubServer
import java.io.Serializable

/** Bills hold one cola (3.50, no promotion, no rounding). */
@RunWith(RobolectricTestRunner::class)
class PayActivityTest {
    /**
     * A payment code the stub accepts, whereas 000 is refused.
     */
    private val goodCode = "134567890123456789"

    @Before
    fun setUp() = Seed.loggedIn()

    private fun channel(payType: Int) = DataManager.saveBindData(DataManager.getBindData()!!.copy(payType = payType))

    private fun open(payType: Int, vararg extras: Pair<String, Serializable>): Pair<String, PayActivity> {
        val bill = Seed.bill("6900000000011")
        val intent = Intent(PosApp.app, PayActivity::class.java).putExtra("billNumber", bill).putExtra("payType", payType)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return bill to Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
    }

    /** The scanner: one ACTION_DOWN per digit, then ENTER. */
    private fun PayActivity.scan(code: String) {
        code.map { KeyEvent.KEYCODE_0 + (it - '0') }.plus(KeyEvent.KEYCODE_ENTER)
                .forEach { dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it)) }
    }

    private fun details(bill: String): List<DbScBillPayDetail> = DbConnManager.getDaoSession().dbScBillPayDetailDao
            .queryBuilder().where(DbScBillPayDetailDao.Properties.BillNumber.eq(bill)).list()

    /**
     * Reads the trades the stub has recorded; a missing array counts as no trades.
     */
    private fun trades(): List<JsonObject> = StubServer.shared().data().getAsJsonArray("trades")?.map { it.asJsonObject } ?: emptyList()

    /**
     * Waits until the bill row has state 1. A missing row also keeps the wait going, until it
     * times out.
     */
    private fun paid(bill: String) = Seed.waitFor { DbHelper.getDbScBill(bill)?.state == 1 }

    @Test
    fun eachChannelRefusesABadCodeThenPaysTheRenumberedBill() {
        // The same flow runs for the bind's pay types 0, 1 and 2.
        for (payType in 0..2) {
            channel(payType)
            val (first, page) = open(1)
            page.scan("000")
            // The refused code removes the bill under its first number. The lines move to a new
            // open bill, which the good code then pays.
            Seed.waitFor { DbHelper.getDbScBill(first) == null }
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
            val bill = DbHelper.getOpenDbScBill()!!.billNumber

            page.scan(goodCode)
            paid(bill)
            val detail = details(bill).single()
            // The paid bill has one detail row of 3.5 under code 00002, and its trade number is
            // among the trades the stub recorded.
            assertEquals("00002" to 3.5, detail.paymentWayCode to detail.amount)
            assertTrue(trades().any { it.get("trade_no").asString == detail.tradeNo })
            assertEquals(View.VISIBLE, page.findViewById<View>(R.id.llPaySuccess).visibility)
            assertEquals("3.5", page.findViewById<TextView>(R.id.tvFinalTotals).text.toString())
            assertEquals("3.5", page.findViewById<TextView>(R.id.tvOriginTotal).text.toString())
        }
    }

    @Test
    fun aRenumberedBillKeepsOneRoundingEntryAndAScanAfterPaymentChargesNothing() {
        // With MoLinType set to 2, the paid bill gets a second detail row, YH001, beside the
        // payment. The test expects exactly one of each on the renumbered bill and no rows under
        // the first number.
        DbHelper.insert(DbHelper.getSettingByName("MoLinType")!!.apply { value = 2 })
        channel(0)
        val (first, page) = open(1)
        page.scan("000")
        Seed.waitFor { DbHelper.getDbScBill(first) == null }
        val bill = DbHelper.getOpenDbScBill()!!.billNumber
        page.scan(goodCode)
        paid(bill)
        // A scan after payment must create no trade. The repeated idles and sleeps give any such
        // trade time to arrive before the count.
        page.scan(goodCode)
        repeat(100) { Seed.waitFor { true }; Thread.sleep(10) }
        assertEquals(1, trades().size)
        assertEquals(listOf("00002", "YH001"), details(bill).map { it.paymentWayCode }.sorted())
        assertTrue(details(first).isEmpty())
    }

    @Test
    fun chosenInstallmentsReachTheFuYouRequest() {
        channel(1)
        val (bill, page) = open(3)
        // Six installments are chosen before the scan, and the stub records 6 in the trade it
        // receives.
        page.findViewById<View>(R.id.tvSix).performClick()
        page.scan(goodCode)
        paid(bill)
        assertEquals("6", trades().single().get("installments").asString)
    }

    @Test
    fun memberStoredValuePaysUnlessTheCardIsLimitedToAnotherStore() {
        fun member(code: String): Member {
            var m: Member? = null
            MemberDataSource.getInstance().getMember(Seed.Owner(), code, object : HttpObserver<Member>() {
                override fun onResult(result: Member) { m = result }
                override fun onError(errorCode: Int, message: String) = fail(message)
            })
            Seed.waitFor { m != null }
            return m!!
        }
        // M003's card is limited to another store, so member pay is refused and the bill stays at
        // state 0.
        val (limited, refused) = open(2, "member" to member("M003"))
        refused.findViewById<View>(R.id.tvMemberPay).performClick()
        assertEquals("该会员仅可在入会门店使用，请确认！", ShadowToast.getTextOfLatestToast())
        assertEquals(0, DbHelper.getDbScBill(limited)!!.state)
        refused.finish()

        val (bill, page) = open(2, "member" to member("M001"))
        page.findViewById<View>(R.id.tvMemberPay).performClick()
        paid(bill)
        // Member pay saves a single detail row under code 00003.
        assertEquals(listOf("00003"), details(bill).map { it.paymentWayCode })
    }

    @Test
    fun facePayPaysWithTheTokenAndClosesTheRefusedPage() {
        // With an ftoken extra the page pays with no scan at all. A scan afterwards adds no trade,
        // so single() still holds.
        val (bill, paidPage) = open(4, "ftoken" to "FT-0001")
        paid(bill)
        paidPage.scan(goodCode)
        repeat(50) { Seed.waitFor { true }; Thread.sleep(10) }
        assertEquals("ALIPAY", trades().single().get("pay_type").asString)

        // An empty token is refused: the page finishes and the bill under that number is gone.
        val (refused, page) = open(4, "ftoken" to "")
        Seed.waitFor { page.isFinishing }
        assertNull(DbHelper.getDbScBill(refused))
    }

    @Test
    fun aBillOfFiftyPrintsTheGiftCouponsItEarnsAsQrCodes() = EscPosPrinter().use { printer ->
        PrintConfigManager.setBillPrinterConfig("127.0.0.1", printer.port(), "", "", "", 0, 0, 1, false)
        // These two codes and the cola that open adds all go into the same open bill, whose total
        // earns a gift coupon.
        Seed.bill("6900000000042", "6900000000042")
        val (bill, page) = open(1)
        page.scan(goodCode)
        paid(bill)
        // The receipt prints after payment, so the test waits for the printed output before
        // reading the newest coupon from the stub.
        Seed.waitFor { printer.text().contains("\u001dVB") }
        // The last coupon in the stub's list is the gift issued during this payment.
        val no = StubServer.shared().data().getAsJsonArray("coupons").last().asJsonObject.get("couponNo").asString
        assertTrue(no.startsWith("GC"))
        listOf("赠送优惠券", "1P0$no").forEach { assertTrue(it, printer.text().contains(it)) }
    }

    @Test
    fun thePageClosesWhenPayTimesOut() {
        // A small PayOvertime lets the page time out within the wait, and the bill is left unpaid
        // at state 0.
        DbHelper.insert(DbHelper.getSettingByName("PayOvertime")!!.apply { value = 2 })
        val (bill, page) = open(1)
        Seed.waitFor { page.isFinishing }
        assertEquals(0, DbHelper.getDbScBill(bill)!!.state)
    }
}
