/*
 * Preformatted strings for a member receipt, printed as given by MemberPrintController.
 */
package com.gm.grasp.selfshop.print.model

class MemberPrintModel {
    var type = 2 // 1 储值小票, 2 会员消费小票
    var billNumber = ""
    var memberCardNum = ""
    var memberName = ""
    var amount = "" // 消费或储值金额
    var balance = "" // 余额
    var date = ""
}
