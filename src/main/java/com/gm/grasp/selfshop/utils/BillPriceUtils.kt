/*
 * Prices self-checkout bills. calBeforeSettlement resets each line to price times quantity, then
 * applies base offers, buy-full projects and combination projects in that order.
 * buildFullReducePromotion takes full-reduce amounts off the current line totals. Each promotion
 * step lowers the lines' finalTotal and returns pay details holding what it took off.
 * calScBillPriceNoSave sums the lines into the bill, and buildBuyFullGiftCouponList reads that
 * sum. All money math goes through BigDecimal helpers and two-decimal rounding.
 */
package com.gm.grasp.selfshop.utils

import com.gm.grasp.selfshop.db.DbConnManager
import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.db.entity.DbScBill
import com.gm.grasp.selfshop.db.entity.DbScBillPayDetail
import com.gm.grasp.selfshop.db.entity.DbScProduct
import com.gm.grasp.selfshop.db.gen.DbBuyFullDetailDao
import com.gm.grasp.selfshop.db.gen.DbCombinationDetailDao
import com.gm.grasp.selfshop.db.gen.DbFullReduceDetailDao
import com.gm.grasp.selfshop.db.gen.DbPromotionDiscountDao
import com.gm.grasp.selfshop.db.gen.DbPromotionSpecialPriceDao
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.net.entity.Member
import com.gm.grasp.selfshop.print.model.BillPrintModel
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Promotion pay details from calBeforeSettlement, one list per step: base offers, buy-full
 * projects and combination projects.
 */
class SettlementPayDetails(
        val basePromotionPayDetails: List<DbScBillPayDetail>,
        val buyFullPayDetails: List<DbScBillPayDetail>,
        val combinationPayDetails: List<DbScBillPayDetail>)

class BuyFullGiftCoupon(val projectId: Long?, val couponId: Long?)

/**
 * Rounds to cents half-up; 2.345 becomes 2.35, because BigDecimal.valueOf keeps the decimal text
 * of the double.
 */
private fun money(v: Double) = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toDouble()

private fun List<DbScProduct>.total() = fold(0.0) { s, p -> add(s, p.finalTotal) }

private fun DbScBill.promotionLines() = clientBillOrderDetailList.filter { it.isJoinPromotion }

/**
 * Keeps a line's three amounts consistent with a new final total. finalPrice is total / qty to 2
 * decimals, so a line with qty 0 makes the divide throw ArithmeticException.
 */
private fun DbScProduct.setFinal(total: Double) {
    finalTotal = total
    discountTotal = sub(originalTotal, total)
    finalPrice = div(total, qty, 2)
}

/**
 * Looks up the payment way by code; when no such way exists, the detail's id is null and its name
 * is empty.
 */
private fun promotionPayDetail(billNumber: String, code: String, amount: Double, promotionId: Long?, promotionName: String?): DbScBillPayDetail {
    val paymentWay = DbHelper.getPaymentWayByCode(code)
    return DbScBillPayDetail(null, billNumber, paymentWay?.id, paymentWay?.name ?: "", code, amount, null, null,
            null, null, null, null, "", null, "", promotionId, promotionName ?: "", 0, 1)
}

/** Takes amount off the lines in proportion to their totals; the last line takes what is left. */
private fun spread(lines: List<DbScProduct>, amount: Double) {
    // Lines at zero or below take no share; if no line is left, nothing is taken off.
    val shareLines = lines.filter { it.finalTotal > 0 }
    val total = shareLines.total()
    var left = amount
    shareLines.forEachIndexed { index, line ->
        val share = if (index == shareLines.size - 1) left else money(mul(amount, div(line.finalTotal, total, 8)))
        left = sub(left, share)
        line.setFinal(sub(line.finalTotal, share))
    }
}

/** Sums the lines into the bill: originalTotal = price * qty, discountTotal = originalTotal - finalTotal. */
fun DbScBill.calScBillPriceNoSave() {
    var original = 0.0
    var paid = 0.0
    var qty = 0.0
    clientBillOrderDetailList.forEach {
        // Only originalTotal and discountTotal are recomputed; finalTotal is kept as the promotion
        // steps left it. For example, 3.99 × 3 gives 11.97.
        it.originalTotal = money(mul(it.price, it.qty))
        it.discountTotal = sub(it.originalTotal, it.finalTotal)
        original = add(original, it.originalTotal)
        paid = add(paid, it.finalTotal)
        qty = add(qty, it.qty)
    }
    originalTotal = original
    finalTotal = paid
    discountTotal = sub(original, paid)
    productTotalQty = qty
}

/**
 * Prices every line from price * qty again, then applies in turn the best base price (member price,
 * special price, discount), the buy-full and the combination projects to the lines that join
 * promotions, each step on the totals the one before left.
 */
fun DbScBill.calBeforeSettlement(member: Member?): SettlementPayDetails {
    val session = DbConnManager.getDaoSession()
    // Every line, joining promotions or not, is reset to its undiscounted total first, so a second
    // run does not stack discounts on the first.
    clientBillOrderDetailList.forEach {
        it.originalTotal = money(mul(it.price, it.qty))
        it.couponPromotionTotal = 0.0
        it.setFinal(it.originalTotal)
    }
    val lines = promotionLines()
    val standardIds = lines.map { it.standardId }

    val specialPrices = session.dbPromotionSpecialPriceDao.queryBuilder()
            .where(DbPromotionSpecialPriceDao.Properties.StandardId.`in`(standardIds)).list()
            .filter { member != null || !it.memberOnly }
    val discounts = session.dbPromotionDiscountDao.queryBuilder()
            .where(DbPromotionDiscountDao.Properties.StandardId.`in`(standardIds)).list()
            .filter { member != null || !it.memberOnly }
    // Keyed by (projectId, name), so one offer used on several lines becomes a single pay detail.
    // The LinkedHashMap keeps the order in which offers were first used.
    val baseAmounts = LinkedHashMap<Pair<Long?, String?>, Double>()
    lines.forEach { line ->
        val offers = ArrayList<Triple<Long?, String?, Double>>()
        if (member != null && line.memberPrice > 0) {
            offers.add(Triple(null, "会员价", money(mul(line.memberPrice, line.qty))))
        }
        specialPrices.filter { it.standardId == line.standardId }
                .forEach { offers.add(Triple(it.projectId, it.name, money(mul(it.price, line.qty)))) }
        discounts.filter { it.standardId == line.standardId }
                .forEach { offers.add(Triple(it.projectId, it.name, money(mul(line.originalTotal, it.discount)))) }
        // The cheapest offer wins only when it is strictly below the current total; on a tie, the
        // first listed offer wins. For example, a 50.00 line with member price 45.00, special
        // price 42.00 and discount 0.8 takes 40.00 and books 10.00 to the discount.
        offers.minByOrNull { it.third }?.takeIf { it.third < line.finalTotal }?.let {
            val key = Pair(it.first, it.second)
            baseAmounts[key] = add(baseAmounts[key] ?: 0.0, sub(line.finalTotal, it.third))
            line.setFinal(it.third)
        }
    }
    // buildPrintBillModel lists every detail with a YH-prefixed code as a promotion row.
    val baseDetails = baseAmounts.map { (key, amount) -> promotionPayDetail(billNumber, "YH002", amount, key.first, key.second) }

    // Buy-full projects run in loadAll order on the totals the base step left; a line in several
    // hit projects is discounted by each in turn.
    val buyFullDetails = session.dbBuyFullProjectDao.loadAll().filter { member != null || !it.memberOnly }.mapNotNull { project ->
        val ids = session.dbBuyFullDetailDao.queryBuilder()
                .where(DbBuyFullDetailDao.Properties.ProjectId.eq(project.id)).list().map { it.standardId }
        val hit = lines.filter { it.standardId in ids }
        // A project applies once the joining quantity of its goods reaches fullQty. For example,
        // lines of qty 1 and 2 meet fullQty 3, and at discount 0.9 totals of 20.00 and 30.00
        // become 18.00 and 27.00, booking 5.00.
        if (hit.isEmpty() || hit.sumOf { it.qty } < project.fullQty) return@mapNotNull null
        var amount = 0.0
        hit.forEach {
            val total = money(mul(it.finalTotal, project.discount))
            amount = add(amount, sub(it.finalTotal, total))
            it.setFinal(total)
        }
        promotionPayDetail(billNumber, "YH005", amount, project.id, project.name)
    }

    val combinationDetails = session.dbCombinationProjectDao.loadAll().filter { member != null || !it.memberOnly }.mapNotNull { project ->
        val groups = session.dbCombinationDetailDao.queryBuilder()
                .where(DbCombinationDetailDao.Properties.ProjectId.eq(project.id)).list()
                .map { item -> item to lines.filter { it.standardId == item.standardId } }
        // The number of complete sets is the smallest floor of bought qty over required qty across
        // the items. An item with no lines, or a project with no items, gives 0, and the project
        // is skipped. For example, if A needs 2 and 5 are bought while B needs 1 and 2 are bought,
        // there are 2 sets.
        val sets = groups.minOfOrNull { (item, hit) -> Math.floor(div(hit.sumOf { it.qty }, item.qty, 4)) } ?: 0.0
        if (sets < 1) return@mapNotNull null
        var value = 0.0
        // Value is what the units used in the sets cost now, with each item at its average unit
        // total. A at 50.00 for 5 gives 50 × 4 / 5 = 40.00, and B at 30.00 for 2 gives 30.00.
        groups.forEach { (item, hit) ->
            value = add(value, div(mul(hit.total(), mul(item.qty, sets)), hit.sumOf { it.qty }, 8))
        }
        // The saving is the value minus project.price per set: 70.00 - 30.00 × 2 = 10.00. A set
        // price at or above the value gives no detail.
        val amount = money(sub(value, mul(project.price, sets)))
        if (amount <= 0) return@mapNotNull null
        // Spread over all lines of the items, including units outside the sets: 10.00 over A at
        // 50.00 and B at 30.00 gives 6.25 and 3.75.
        spread(groups.flatMap { it.second }, amount)
        promotionPayDetail(billNumber, "YH006", amount, project.id, project.name)
    }
    return SettlementPayDetails(baseDetails, buyFullDetails, combinationDetails)
}

/** Full-reduce projects: the project's goods (all joining goods when it names none) reaching fullAmount take reduceAmount off. */
fun DbScBill.buildFullReducePromotion(member: Member?): List<DbScBillPayDetail> {
    val session = DbConnManager.getDaoSession()
    return session.dbFullReduceProjectDao.loadAll().filter { member != null || !it.memberOnly }.mapNotNull { project ->
        val ids = session.dbFullReduceDetailDao.queryBuilder()
                .where(DbFullReduceDetailDao.Properties.ProjectId.eq(project.id)).list().map { it.standardId }
        // Works on the joining lines' current finalTotal, so earlier discounts count toward
        // fullAmount. Each project sees what the projects before it took off.
        val hit = promotionLines().filter { ids.isEmpty() || it.standardId in ids }
        val total = hit.total()
        if (hit.isEmpty() || total < project.fullAmount) return@mapNotNull null
        // The reduction never exceeds the total: a reduce of 20.00 on goods of 120.00, with a
        // fullAmount of 100.00, takes 20.00.
        val amount = minOf(project.reduceAmount, total)
        spread(hit, amount)
        promotionPayDetail(billNumber, "YH003", amount, project.id, project.name)
    }
}

/**
 * Qualifies on the bill's finalTotal, which calScBillPriceNoSave sums from the lines; line changes
 * made after that sum are not seen.
 */
fun DbScBill.buildBuyFullGiftCouponList(member: Member?): List<BuyFullGiftCoupon> =
        DbConnManager.getDaoSession().dbBuyFullGiftCouponProjectDao.loadAll()
                .filter { (member != null || !it.memberOnly) && finalTotal >= it.fullAmount }
                .map { BuyFullGiftCoupon(it.id, it.couponId) }

fun DbScBill.buildPrintBillModel(): BillPrintModel {
    val model = BillPrintModel()
    val bindData = DataManager.getBindData()
    model.billNumber = billNumber
    model.storeName = bindData?.storeName ?: ""
    model.posCode = bindData?.posCode ?: ""
    model.userName = DataManager.user.name
    model.date = createTime ?: ""
    model.printDate = getDateTime()
    model.memberCardNum = memberCardNum ?: ""
    model.totalPrice = finalTotal
    clientBillOrderDetailList.forEach { line ->
        model.products.add(BillPrintModel.Product().apply {
            barCode = line.barCode ?: ""
            productName = line.productName ?: ""
            standardName = line.standardName ?: ""
            qty = getSubNumber(line.qty)
            price = getSubNumber(line.price)
            // Lines print their undiscounted total; the discounts appear as separate promotion
            // rows.
            total = getSubNumber(line.originalTotal)
            isJoinProject = line.isJoinPromotion
        })
    }
    payDetailList.forEach { detail ->
        if (detail.paymentWayCode?.startsWith("YH") == true) {
            model.promotionDetails.add(BillPrintModel.PromotionDetail().apply {
                // A promotion row takes the first non-empty of promotion name, coupon name and
                // payment way name.
                name = listOf(detail.promotionName, detail.couponName, detail.paymentWayName).firstOrNull { !it.isNullOrEmpty() } ?: ""
                amount = getSubNumber(detail.amount)
            })
        } else {
            model.payDetails.add(BillPrintModel.PayDetail().apply {
                name = (detail.paymentWayName ?: "") + (detail.memberName ?: "")
                amount = getSubNumber(detail.amount)
            })
        }
    }
    return model
}
