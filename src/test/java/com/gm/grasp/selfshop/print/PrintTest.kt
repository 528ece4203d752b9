/*
 * Prints through PrintManager to an EscPosPrinter stub, which listens on a local port and records
 * the bytes it receives. setUp saves bind data, points the bill printer at that port and gives the
 * user both the print and the cash-box permission. Each refusal test then removes one of these or
 * points the printer at a dead port, and waits for the toast shown instead. Printed output is
 * awaited with Seed.waitFor because printing finishes asynchronously.
 */
package com.gm.grasp.selfshop.print

import com.gm.grasp.selfshop.Seed
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.model.BindData
import com.gm.grasp.selfshop.model.ReceiptConfig
import com.gm.grasp.selfshop.model.ReceiptTemplateConfigData
import com.gm.grasp.selfshop.net.entity.User
import com.gm.grasp.selfshop.print.config.PrintConfigManager
import com.gm.grasp.selfshop.print.model.BillPrintModel
import com.gm.grasp.selfshop.print.model.MemberPrintModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.EscPosPrinter
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class PrintTest {
    private val printer = EscPosPrinter()
    private val drawer = "\u001bp\u0000<"

    @Before
    fun setUp() {
        DataManager.saveBindData(BindData(storeName = "测试门店", posCode = "POS01"))
        PrintConfigManager.setBillPrinterConfig("127.0.0.1", printer.port(), "", "", "", 0, 0, 1, false)
        user("PosRight.CheckOut.PrintSwitch,PosRight.CheckOut.MoneyBox")
    }

    @After
    fun tearDown() = printer.close()

    private fun user(permission: String) {
        DataManager.user = User().apply { this.permission = permission }
    }

    private fun toast(text: String) = Seed.waitFor { ShadowToast.getTextOfLatestToast() == text }

    private fun bill() = BillPrintModel().apply {
        billNumber = "B001"; openCashBox = true; totalPrice = 11.3
        products.add(BillPrintModel.Product().apply {
            barCode = "6900000000011"; productName = "可乐"; standardName = "330ml"; qty = "2"; price = "3.5"; total = "7"
        })
        payDetails.add(BillPrintModel.PayDetail().apply { name = "扫码支付"; amount = "11.3" })
    }

    @Test
    fun printBill() {
        PrintManager.printBill(bill())
        // The test treats the drawer string as the end of the receipt, so the text checks run only
        // after it has arrived.
        Seed.waitFor { printer.text().contains(drawer) }
        val text = printer.text()
        listOf("测试门店", "订单编号：B001", "POS机号：POS01", "6900000000011 可乐(330ml)", "实收金额: 11.3")
            .forEach { assertTrue(it, text.contains(it)) }
        // Product columns: a 16-space indent, then qty and price padded to five characters each
        // and total padded to six.
        assertTrue(text.contains(" ".repeat(16) + "2    3.5  7     "))
        // A pay line puts the amount 20 spaces after the method name.
        assertTrue(text.contains("扫码支付" + " ".repeat(20) + "11.3"))
    }

    @Test
    fun printBillRefused() {
        user("PosRight.CheckOut.MoneyBox")
        PrintManager.printBill(bill())
        toast("没有打印权限")
        user("PosRight.CheckOut.PrintSwitch")
        // A ServerSocket bound to port 0 and then closed yields a free port with nothing listening
        // on it, so the print cannot connect.
        PrintConfigManager.setBillPrinterConfig("127.0.0.1", ServerSocket(0).use { it.localPort }, "", "", "", 0, 0, 1, false)
        PrintManager.printBill(bill())
        toast("小票打印失败")
        // Neither refused print sent a single byte to the stub printer.
        assertEquals(0, printer.bytes().size)
    }

    @Test
    fun printMemberPayTemplates() {
        val model = MemberPrintModel().apply { type = 1; memberCardNum = "M001"; amount = "100" }
        PrintManager.printMemberPay(model)
        toast("未配置会员小票打印模板")
        // The first config is disabled and the second is enabled with a footer. A default
        // MemberPrintModel is refused by the disabled first config, and the type 1 model prints
        // with the second, as the toasts and the printed footer confirm.
        DataManager.receiptTemplateConfigData = ReceiptTemplateConfigData(
            ReceiptConfig(false, "会员消费"), ReceiptConfig(true, "会员储值", "谢谢惠顾")
        )
        PrintManager.printMemberPay(MemberPrintModel())
        toast("未启用会员消费小票打印")
        PrintManager.printMemberPay(model)
        Seed.waitFor { printer.text().contains("谢谢惠顾") }
        listOf("会员储值", "会员卡号：M001", "储值金额：100").forEach { assertTrue(it, printer.text().contains(it)) }
        // Swapping the enabled flags makes the same type 1 model be refused.
        DataManager.receiptTemplateConfigData = ReceiptTemplateConfigData(ReceiptConfig(true), ReceiptConfig(false))
        PrintManager.printMemberPay(model)
        toast("未启用会员储值小票打印")
    }

    @Test
    fun printOpenCashBoxCmd() {
        PrintManager.printOpenCashBoxCmd()
        // The cash-box command is sent on its own, so exactly five bytes arrive.
        Seed.waitFor { printer.bytes().size == 5 }
        assertEquals("1b70003cff", printer.bytes().joinToString("") { "%02x".format(it) })
        // An empty permission string leaves the user without the cash-box right.
        user("")
        PrintManager.printOpenCashBoxCmd()
        toast("没有打开钱箱权限")
    }
}
