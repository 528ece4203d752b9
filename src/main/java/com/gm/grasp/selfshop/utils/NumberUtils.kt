package com.gm.grasp.selfshop.utils

import com.gm.grasp.selfshop.db.DbHelper

import java.math.BigDecimal
import java.math.RoundingMode

fun add(a: Double, b: Double): Double = BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).toDouble()

fun sub(a: Double, b: Double): Double = BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).toDouble()

fun mul(a: Double, b: Double): Double = BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).toDouble()

/** a / b to [scale] decimals, rounded half-up. */
fun div(a: Double, b: Double, scale: Int): Double =
    BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).toDouble()

/** The number as text without useless zeros: 12.50 -> "12.5", 3.00 -> "3". */
fun getSubNumber(v: Double): String = BigDecimal.valueOf(v).stripTrailingZeros().toPlainString()

/**
 * Rounds a bill total by the downloaded setting MoLinType: 0 or none keeps it, 1 drops the fen
 * (down to 0.1), 2 drops jiao and fen (down to 1), 3 rounds half-up to 0.1.
 * Returns (rounded total, amount removed); the amount is negative when rounding goes up.
 */
fun doMoLin(total: Double): Pair<Double, Double> {
    val value = BigDecimal.valueOf(total)
    val rounded = when (DbHelper.getSettingByName("MoLinType")?.value) {
        1 -> value.setScale(1, RoundingMode.DOWN)
        2 -> value.setScale(0, RoundingMode.DOWN)
        3 -> value.setScale(1, RoundingMode.HALF_UP)
        else -> value
    }
    return Pair(rounded.toDouble(), value.subtract(rounded).toDouble())
}
