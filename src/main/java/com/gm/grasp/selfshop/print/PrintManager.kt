/*
 * Checks the logged-in user's permission strings before it sends anything to the print
 * controllers, and reports each refusal as a short toast instead of throwing. Bill printing reads
 * the bill print config and the device model to choose between the SunMi controller and the
 * general bill controller. Member receipts also need a receipt template, and the receipt type for
 * the member model must be enabled in that template.
 */
package com.gm.grasp.selfshop.print

import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.net.entity.GiftCoupon
import com.gm.grasp.selfshop.print.controller.BillPrintController
import com.gm.grasp.selfshop.print.controller.MemberPrintController
import com.gm.grasp.selfshop.print.controller.OpenCashBoxPrintController
import com.gm.grasp.selfshop.print.controller.SunMiBillPrintController
import com.gm.grasp.selfshop.print.model.BillPrintModel
import com.gm.grasp.selfshop.print.model.MemberPrintModel
import com.gm.grasp.selfshop.utils.DevicesUtil
import com.gm.grasp.selfshop.utils.showShortToast

object PrintManager {

    /**打开钱箱*/
    fun printOpenCashBoxCmd() {
        // Without the money-box permission no drawer command is sent, and the only result is the
        // toast.
        if (DataManager.user.permission.contains("PosRight.CheckOut.MoneyBox")) {
            OpenCashBoxPrintController.doOpenCashBox()
        } else {
            showShortToast(PosApp.app, "没有打开钱箱权限")
        }
    }


    /**打印小票*/
    fun printBill(printBillModel: BillPrintModel, giftCouponList: List<GiftCoupon> = ArrayList()) {
        // The same print-switch permission also gates member receipt printing below.
        if (DataManager.user.permission.contains("PosRight.CheckOut.PrintSwitch")) {
            val printConfigData = DataManager.printConfigData
            // When printConfigData is null, nothing prints and no toast is shown.
            printConfigData?.let {
                val billPrintConfig = it.billPrintConfig
                // type 4: SUNMI-K2 devices use their own print controller
                if (billPrintConfig.type == 4) {
                    // The SunMi controller runs only for type 4 on a device whose model string is
                    // exactly "SUNMI-K2". Type 4 on any other model, and every other type, goes to
                    // BillPrintController.
                    if (DevicesUtil.getDeviceModel() == "SUNMI-K2") {
                        SunMiBillPrintController.doPrint(printBillModel, giftCouponList)
                    } else {
                        BillPrintController.doPrintBill(printBillModel, giftCouponList)
                    }
                } else {
                    BillPrintController.doPrintBill(printBillModel, giftCouponList)
                }
            }
        } else {
            showShortToast(PosApp.app, "没有打印权限")
        }
    }

    /**打印会员小票*/
    fun printMemberPay(memberPrintModel: MemberPrintModel) {
        if (DataManager.user.permission.contains("PosRight.CheckOut.PrintSwitch")) {
            val receiptConfigData = DataManager.receiptTemplateConfigData
            // The template must be checked for null before its two receipt configs are read below.
            if (receiptConfigData == null) {
                showShortToast(PosApp.app, "未配置会员小票打印模板")
                return
            }
            // Type 2 is checked against the pay receipt config and type 1 against the recharge
            // config. Any other type value skips both checks and prints directly.
            if (memberPrintModel.type == 2 && !receiptConfigData.memberPayReceiptConfig.isEnable) {
                showShortToast(PosApp.app, "未启用会员消费小票打印")
                return
            }
            if (memberPrintModel.type == 1 && !receiptConfigData.memberRechargeReceiptConfig.isEnable) {
                showShortToast(PosApp.app, "未启用会员储值小票打印")
                return
            }
            MemberPrintController.doPrintMemberPay(receiptConfigData ,memberPrintModel)
        } else {
            showShortToast(PosApp.app, "没有打印权限")
        }
    }

}
