/*
 * Drives whole activities under Robolectric against the stub server: bind, basic data download,
 * login, checkout and the handoff to payment. Helpers type into views by id, click them and act as
 * a barcode scanner by sending key events. started waits for the next activity that a given
 * activity starts and checks its class. Every controller made by open is kept in opened and taken
 * through pause, stop and destroy after each test, so activities do not outlive their test.
 */
package com.gm.grasp.selfshop.ui

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import com.gm.grasp.pos.shop.page.bind.BindActivity
import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.Seed
import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.net.HttpClient
import com.gm.grasp.selfshop.net.entity.Member
import com.gm.grasp.selfshop.ui.downloadbasicdata.DownloadBasicDataActivity
import com.gm.grasp.selfshop.ui.login.LoginActivity
import com.gm.grasp.selfshop.ui.pay.PayActivity
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Sets the text only when s is given and returns the current text in both cases, so one helper
     * both types and reads.
     */
    private fun Activity.text(id: Int, s: String? = null): String {
        val v = findViewById<TextView>(id)
        s?.let { v.text = it }
        return v.text.toString()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun started(a: Activity, cls: Class<*>): Intent {
        var i: Intent? = null
        // The next activity is started from an asynchronous callback, so the helper polls for it.
        // nextStartedActivity consumes the intent it returns, so each started activity is seen
        // only once.
        Seed.waitFor { i = shadowOf(a).nextStartedActivity; i != null }
        assertEquals(cls.name, i!!.component!!.className)
        return i!!
    }

    private val opened = ArrayList<ActivityController<*>>()

    /**
     * An activity the test already finished may throw on these transitions; runCatching wraps each
     * controller separately, so one failure does not skip the others.
     */
    @After
    fun close() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    private fun <T : Activity> open(cls: Class<T>) = Robolectric.buildActivity(cls).setup().also { opened.add(it) }

    private fun <T : Activity> start(cls: Class<T>): T = open(cls).get()

    @Test
    fun bindThenDownloadScreen() {
        Seed.server()
        val a = start(BindActivity::class.java)
        a.text(R.id.etStoreCode, "S001")
        a.text(R.id.etPosCode, "POS01")
        a.text(R.id.etBindPassword, "0000")
        a.click(R.id.btnBind)
        // Any toast marks the end of the refused attempt, after which no bind data may have been
        // saved.
        Seed.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertNull(DataManager.getBindData())
        a.text(R.id.etBindPassword, "8888")
        a.click(R.id.btnBind)
        started(a, DownloadBasicDataActivity::class.java)
        assertEquals("MCH001", DataManager.getBindData()!!.payAccount)
        // Once bound, a newly opened bind screen goes straight on to the download screen.
        started(start(BindActivity::class.java), DownloadBasicDataActivity::class.java)
    }

    @Test
    fun downloadShowsProgressThenLogin() {
        Seed.bound()
        val a = start(DownloadBasicDataActivity::class.java)
        started(a, LoginActivity::class.java)
        // When login starts, the bar shows full progress and the label still shows the last
        // download step.
        assertEquals(100, a.findViewById<ProgressBar>(R.id.downloadProgressBar).progress)
        assertEquals("小票模板", a.text(R.id.tvDownloadContent))
        assertEquals("可乐", DbHelper.getStandardByBarCode("6900000000011")!!.first.name)
        // The download has also written products and settings into the local database.
        assertEquals(1, DbHelper.getSettingByName("MoLinType")!!.value)
    }

    @Test
    fun downloadFailsWhenServerDown() {
        Seed.bound()
        val url = HttpClient.baseUrl
        HttpClient.baseUrl = "http://127.0.0.1:1/"
        try {
            val a = start(DownloadBasicDataActivity::class.java)
            // With nothing on port 1 the download fails: the screen shows a toast and closes
            // without starting another activity.
            Seed.waitFor { a.isFinishing }
            assertNotNull(ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(a).nextStartedActivity)
        } finally {
            HttpClient.baseUrl = url
        }
    }

    @Test
    fun unknownBindGoesBackToBind() {
        Seed.bound()
        // A bind id the stub does not know sends the download back to the bind screen and clears
        // the saved bind.
        DataManager.saveBindData(DataManager.getBindData()!!.apply { id = 999 })
        started(start(DownloadBasicDataActivity::class.java), BindActivity::class.java)
        assertNull(DataManager.getBindData())
    }

    private fun login(name: String, pw: String, agree: Boolean = true): LoginActivity {
        val a = start(LoginActivity::class.java)
        a.text(R.id.etLoginUserName, name)
        a.text(R.id.etLoginPassword, pw)
        a.findViewById<CheckBox>(R.id.cbAgree).isChecked = agree
        a.click(R.id.btnLoginConfirm)
        return a
    }

    @Test
    fun loginRefusals() {
        Seed.downloaded()
        // Each case waits for its toast and checks that no activity was started. The calls below
        // go through a missing agreement, an empty name, an empty password, an unknown user and a
        // wrong password.
        fun refused(toast: String, name: String = "admin", pw: String = "123456", agree: Boolean = true) {
            val a = login(name, pw, agree)
            Seed.waitFor { ShadowToast.getTextOfLatestToast() == toast }
            assertNull(shadowOf(a).nextStartedActivity)
        }
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        refused("请先勾选已同意用户协议和隐私政策", agree = false)
        refused(app.getString(R.string.toast5), name = "")
        refused(app.getString(R.string.toast6), pw = "")
        refused(app.getString(R.string.toast7), name = "nobody")
        refused(app.getString(R.string.toast8), pw = "654321")
        // None of the refused attempts saved any login account info.
        assertNull(DataManager.getLoginAccountInfo())
        // A bind with companyVersion 1000 is refused even with valid credentials.
        DataManager.saveBindData(DataManager.getBindData()!!.apply { companyVersion = 1000 })
        refused("当前版本暂不支持登录，请联系代理商升级版本！")
    }

    @Test
    fun loginOpensCheckoutWithShift() {
        Seed.downloaded()
        started(login("cashier", "654321"), MainActivity::class.java)
        assertEquals("cashier", DataManager.user.userName)
        // The shift saved at login carries the same key that DataManager now holds.
        assertEquals(DataManager.clientShiftKey, DbHelper.getCurrentDbShift(2L, 1L)!!.shiftKey)
        // the saved account logs in by itself next time
        started(start(LoginActivity::class.java), MainActivity::class.java)
    }

    /**
     * Digit key codes are consecutive, so '7' maps to KEYCODE_0 + 7, which is KEYCODE_7. Any
     * character other than a digit would give a wrong key code. Both down and up are sent for
     * every key, and ENTER ends the code.
     */
    private fun scan(a: Activity, code: String) = (code.map { KeyEvent.KEYCODE_0 + (it - '0') } + KeyEvent.KEYCODE_ENTER).forEach {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it))
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, it))
    }

    @Test
    fun checkoutStartsPayWithBillMemberAndCoupon() {
        Seed.loggedIn()
        val c = open(MainActivity::class.java)
        val a = c.get()
        a.findViewById<View>(R.id.etMemberCode).requestFocus()
        listOf("6900000000011", "6900000000028", "6900000000011").forEach { scan(a, it) }
        // the scans leave the focused field as typed, so a member code typed after them is looked up as typed
        a.findViewById<TextView>(R.id.etMemberCode).append("M001")
        a.click(R.id.btnMember)
        a.text(R.id.etCouponNo, "C001")
        a.click(R.id.btnCoupon)
        Seed.waitFor { a.text(R.id.tvMember).isNotEmpty() && a.text(R.id.tvCoupon).isNotEmpty() }
        // The three scans cover two distinct codes: the count is 3, and the repeated code becomes
        // one line of quantity 2, as checked below.
        assertEquals("件数：3", a.text(R.id.tvCount))
        assertEquals("合计：¥14.8", a.text(R.id.tvTotal))
        a.click(R.id.btnPayMember)
        val i = started(a, PayActivity::class.java)
        // The member pay button passes pay type 2.
        assertEquals(2, i.getIntExtra("payType", 0))
        val bill = DbHelper.getDbScBill(i.getStringExtra("billNumber")!!)!!
        assertEquals(listOf(2.0, 1.0), bill.clientBillOrderDetailList.map { it.qty })
        assertTrue(i.getSerializableExtra("member") is Member)
        assertEquals(5.0, (i.getSerializableExtra("coupon") as Pair<*, *>).first)

        // a paid bill is never reused: the next scan opens a new one
        bill.state = 1
        DbHelper.insert(bill)
        // Pausing and resuming makes the screen reload the open bill, and the bill now marked paid
        // is no longer shown.
        c.pause().resume()
        assertEquals("件数：0", a.text(R.id.tvCount))
        scan(a, "6900000000042")
        assertNotEquals(bill.billNumber, DbHelper.getOpenDbScBill()!!.billNumber)
    }

    @Test
    fun cancelledPayKeepsTheRenumberedBillOpen() {
        Seed.loggedIn()
        val a = start(MainActivity::class.java)
        scan(a, "6900000000011")
        a.click(R.id.btnPayScan)
        val i = started(a, PayActivity::class.java)
        val pay = Robolectric.buildActivity(PayActivity::class.java, i).setup().also { opened.add(it) }.get()
        // 000 is a code the stub refuses, and after the refusal the bill no longer exists under
        // its old number.
        scan(pay, "000")
        Seed.waitFor { DbHelper.getDbScBill(i.getStringExtra("billNumber")!!) == null }
        val bill = DbHelper.getOpenDbScBill()!!.billNumber
        MainActivity.addToOpenBill("6900000000028", null) // a newer open bill
        pay.click(R.id.llCancel)
        scan(a, "6900000000011")
        // A later scan adds to the cancelled bill, not to the newer one, so that bill's single
        // line reaches quantity 2.
        assertEquals(2.0, DbHelper.getDbScBill(bill)!!.clientBillOrderDetailList.single().qty, 0.0)
    }
}
