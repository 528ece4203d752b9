/*
 * Checks doMoLin rounding under each MoLinType setting, the decimal arithmetic helpers, and the
 * way getSubNumber trims zeros.
 */
package com.gm.grasp.selfshop.utils

import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.db.entity.DbSetting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NumberRulesTest {
    @Test
    fun moLinRoundsByMoLinType() {
        // With no MoLinType setting stored, nothing is cut.
        assertEquals(Pair(12.35, 0.0), doMoLin(12.35))
        val setting = DbSetting(null, "MoLinType", 0)
        // Each pair is (amount kept, amount cut); type 3 raises 12.35 to 12.4, so its cut is
        // −0.05.
        mapOf(0 to Pair(12.35, 0.0), 1 to Pair(12.3, 0.05), 2 to Pair(12.0, 0.35), 3 to Pair(12.4, -0.05))
            .forEach { (type, expected) ->
                setting.value = type
                DbHelper.insert(setting)
                assertEquals("MoLinType $type", expected, doMoLin(12.35))
            }
    }

    @Test
    fun moneyArithmeticIsDecimal() {
        // The tolerance is 0.0: plain double addition would give 0.30000000000000004.
        assertEquals(0.3, add(0.1, 0.2), 0.0)
        assertEquals(0.1, sub(1.0, 0.9), 0.0)
        assertEquals(3.33, div(10.0, 3.0, 2), 0.0)
        // 0.125 gives 0.13, so halves round up.
        assertEquals(0.13, div(1.0, 8.0, 2), 0.0)
        assertEquals(0.3333, div(1.0, 3.0, 4), 0.0)
    }

    @Test
    fun subNumberDropsUselessZeros() {
        assertEquals("12.5", getSubNumber(12.50))
        assertEquals("3", getSubNumber(3.00))
        assertEquals("100", getSubNumber(100.0))
        assertEquals("0", getSubNumber(0.0))
    }
}
