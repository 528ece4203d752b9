/*
 * Opens the pay screen for a seeded two-product bill with a 5.00 coupon and rounding to the whole
 * yuan, and checks the totals it shows. It then types a payment code as key events. Once the
 * success panel shows, it checks the saved bill's state, its payment and promotion rows, its
 * per-line totals and the print model built from it.
 */
package com.gm.grasp.selfshop.ui.pay

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.gm.grasp.selfshop.Seed
import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.net.entity.Coupon
import com.gm.grasp.selfshop.utils.buildPrintBillModel
import kotlinx.android.synthetic.main.activity_pay.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PayPricingTest {

    @Test
    fun promotionCouponAndRoundingArePricedAndSaved() {
        Seed.loggedIn()
        // bread 7.80 (special price 6.80) + milk 12.00, coupon 5, rounding down to the yuan
        val number = Seed.bill("6900000000028", "6900000000035")
        // MoLinType 2 cuts to the whole yuan (12.35 gives 12.0 in NumberRulesTest), and it is
        // stored before the activity is built.
        DbHelper.insert(DbHelper.getSettingByName("MoLinType")!!.apply { value = 2 })
        val coupon = Coupon().apply { id = 1; couponNo = "C001"; name = "5元代金券"; amount = 5.0 }
        val intent = Intent(RuntimeEnvironment.getApplication(), PayActivity::class.java)
                .putExtra("billNumber", number).putExtra("payType", 1).putExtra("coupon", Pair(5.0, coupon))
        val activity = Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()

        // 19.80 less the 1.00 special-price cut and the 5.00 coupon is 13.80, cut to 13; 1.00 +
        // 5.00 + 0.80 makes the 6.8 discount.
        assertEquals("¥13", activity.tvFinalTotal.text.toString())
        assertEquals("合计金额: 19.8", activity.tvSumTotal.text.toString())
        assertEquals("优惠金额: 6.8", activity.tvDisTotal.text.toString())

        "134567890123456789\n".forEach {
            // A digit maps to KEYCODE_0 plus its offset ('7' gives KEYCODE_7) and the newline maps
            // to ENTER; each key goes down, then up.
            val code = if (it == '\n') KeyEvent.KEYCODE_ENTER else KeyEvent.KEYCODE_0 + (it - '0')
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        // Loading the bill while the page holds it unpaid would drop its priced lines: wait on the page.
        Seed.waitFor { activity.llPaySuccess.visibility == View.VISIBLE }
        val bill = DbHelper.getDbScBill(number)!!
        assertEquals(1, bill.state)
        assertEquals(listOf("YH002" to 1.0, "YH004" to 5.0, "YH001" to 0.8, "00002" to 13.0),
                bill.payDetailList.map { it.paymentWayCode to it.amount })
        // These match a 5.00 coupon split by line total: bread 6.80 takes 1.81 and milk 12.00
        // takes 3.19, and the lines sum to 13.80 before rounding.
        assertEquals(listOf(4.99, 8.81), bill.clientBillOrderDetailList.map { it.finalTotal })
        assertEquals("1.8", activity.tvDiscountTotal.text.toString())

        val print = bill.buildPrintBillModel()
        assertEquals(listOf("扫码支付"), print.payDetails.map { it.name })
        assertEquals(listOf("面包特价", "5元代金券", "抹零"), print.promotionDetails.map { it.name })
        assertEquals(13.0, print.totalPrice, 0.0)
    }
}
