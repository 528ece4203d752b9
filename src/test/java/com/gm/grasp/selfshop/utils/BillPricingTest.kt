/*
 * Prices bills written straight to the database against one promotion of each kind, which setUp
 * inserts. Each test builds lines through price(), then checks the promotion rows as (payment-way
 * code, amount), the bill totals and the per-line totals. The asserted codes pair YH002 with
 * special price and discount, YH005 with buy-full, YH006 with combination and YH003 with
 * full-reduce.
 */
package com.gm.grasp.selfshop.utils

import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.db.entity.*
import com.gm.grasp.selfshop.net.entity.Member
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Standards: 1 cola 3.50, 2 bread 7.80, 3 milk 12.00 (member 11.00), 4 cigarettes 25.00 not joining. */
@RunWith(RobolectricTestRunner::class)
class BillPricingTest {
    private val prices = mapOf(1L to 3.5, 2L to 7.8, 3L to 12.0, 4L to 25.0)
    /**
     * Gives each bill priced in a test a new number: B1, B2, and so on.
     */
    private var count = 0

    @Before
    fun setUp() {
        listOf("YH002", "YH003", "YH005", "YH006").forEach { DbHelper.insert(DbPaymentWay(null, it, it)) }
        DbHelper.insert(DbPromotionSpecialPrice(null, 1L, "bread", 2L, 6.8, false))
        // The last argument is true only here; without a member, milk keeps 12.00 (no YH002 row in
        // the first case).
        DbHelper.insert(DbPromotionDiscount(null, 2L, "milk", 3L, 0.9, true))
        // For six colas, 21.00 drops to 16.80, so 0.8 acts as a rate; five colas get nothing.
        DbHelper.insert(DbBuyFullProject(3L, "cola6", 6.0, 0.8, false))
        DbHelper.insert(DbBuyFullDetail(null, 3L, 1L))
        // Cola 3.50 plus special-price bread 6.80 is 10.30, so the set price of 10 yields the 0.3
        // YH006 row.
        DbHelper.insert(DbCombinationProject(4L, "set", 10.0, false))
        DbHelper.insert(DbCombinationDetail(null, 4L, 1L, 1.0))
        DbHelper.insert(DbCombinationDetail(null, 4L, 2L, 1.0))
        // Nine milks are 108.00 and take 10 off; the 25.00 cigarettes are added untouched, giving
        // 123.
        DbHelper.insert(DbFullReduceProject(5L, "100-10", 100.0, 10.0, false))
        DbHelper.insert(DbBuyFullGiftCouponProject(6L, "gift", 50.0, 9L, false))
    }

    /** Prices a new bill in PayActivity.initBill's order; returns it with its promotion details as (code, amount). */
    private fun price(member: Member?, vararg lines: Pair<Long, Double>): Pair<DbScBill, List<Pair<String, Double>>> {
        val number = "B${++count}"
        DbHelper.insert(DbScBill().apply { billNumber = number })
        lines.forEach { (standard, n) ->
            DbHelper.saveDbScProduct(DbScProduct().apply {
                billNumber = number; standardId = standard; qty = n; price = prices[standard]!!
                // Only milk has a member price, and only cigarettes stay out of promotions.
                memberPrice = if (standard == 3L) 11.0 else 0.0; isJoinPromotion = standard != 4L
            })
        }
        val bill = DbHelper.getDbScBill(number)!!
        val d = bill.calBeforeSettlement(member)
        val details = d.basePromotionPayDetails + d.buyFullPayDetails + d.combinationPayDetails +
                bill.buildFullReducePromotion(member)
        bill.calScBillPriceNoSave()
        return bill to details.map { it.paymentWayCode to it.amount }
    }

    @Test
    fun basePromotionsAndMemberOnlyDiscount() {
        val (bill, details) = price(null, 2L to 1.0, 3L to 1.0)
        assertEquals(listOf("YH002" to 1.0), details)
        assertEquals(19.8, bill.originalTotal, 0.0)
        assertEquals(18.8, bill.finalTotal, 0.0)
        assertEquals(1.0, bill.discountTotal, 0.0)

        // the member discount 0.9 (10.80) beats the member price (11.00)
        val (memberBill, memberDetails) = price(Member(), 2L to 1.0, 3L to 1.0)
        // The member discount gives 12.00 × 0.9 = 10.80, a 1.20 cut that beats the 1.00 from the
        // member price; 19.80 − 1.00 − 1.20 = 17.60.
        assertEquals(listOf("YH002" to 1.0, "YH002" to 1.2), memberDetails)
        assertEquals(17.6, memberBill.finalTotal, 0.0)
        // priced again (after a failed payment) it starts from price * qty
        memberBill.calBeforeSettlement(Member())
        memberBill.calScBillPriceNoSave()
        assertEquals(17.6, memberBill.finalTotal, 0.0)
        assertEquals(2.0, memberBill.productTotalQty, 0.0)
    }

    @Test
    fun buyFullNeedsItsQuantity() {
        val (bill, details) = price(null, 1L to 6.0)
        assertEquals(listOf("YH005" to 4.2), details)
        assertEquals(16.8, bill.finalTotal, 0.0)
        val (fewer, none) = price(null, 1L to 5.0)
        assertEquals(emptyList<Pair<String, Double>>(), none)
        assertEquals(17.5, fewer.finalTotal, 0.0)
    }

    @Test
    fun combinationSellsTheSetForItsPrice() {
        val (bill, details) = price(null, 1L to 1.0, 2L to 1.0)
        assertEquals(listOf("YH002" to 1.0, "YH006" to 0.3), details)
        assertEquals(10.0, bill.finalTotal, 0.0)
        assertEquals(10.0, bill.clientBillOrderDetailList.sumOf { it.finalTotal }, 1e-9)
    }

    @Test
    fun fullReduceAndGiftCouponSkipNonJoiningLines() {
        val (bill, details) = price(null, 3L to 9.0, 4L to 1.0)
        assertEquals(listOf("YH003" to 10.0), details)
        assertEquals(123.0, bill.finalTotal, 0.0)
        val cigarettes = bill.clientBillOrderDetailList.first { it.standardId == 4L }
        assertEquals(25.0, cigarettes.finalTotal, 0.0)
        assertEquals(0.0, cigarettes.discountTotal, 0.0)
        // Joining goods of 108.00 reach the 50 threshold of gift project 6, which grants coupon 9.
        assertEquals(listOf(6L to 9L), bill.buildBuyFullGiftCouponList(null).map { it.projectId to it.couponId })

        // 100.00 of goods that join no promotion reach no full-reduce
        val (onlyCigarettes, none) = price(null, 4L to 4.0)
        assertEquals(emptyList<Pair<String, Double>>(), none)
        assertEquals(100.0, onlyCigarettes.finalTotal, 0.0)

        // One cola at 3.50 is below 50, so no gift coupon is granted.
        val (small, _) = price(null, 1L to 1.0)
        assertEquals(emptyList<Any>(), small.buildBuyFullGiftCouponList(null))
    }
}
