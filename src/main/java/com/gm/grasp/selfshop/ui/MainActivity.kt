/*
 * The checkout screen. Key events go to ScanCodeManager, and each scanned barcode adds one piece
 * to the open bill stored through DbHelper. The member and coupon looked up on this screen are
 * kept in fields and passed, with the bill number and pay type, to PayActivity. onResume and
 * CancelPayMessage decide which bill is shown again.
 */
package com.gm.grasp.selfshop.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.base.BaseActivity
import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.db.entity.DbScBill
import com.gm.grasp.selfshop.db.entity.DbScProduct
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.manager.ScanCodeManager
import com.gm.grasp.selfshop.message.CancelPayMessage
import com.gm.grasp.selfshop.net.datasource.CouponDataSource
import com.gm.grasp.selfshop.net.entity.Coupon
import com.gm.grasp.selfshop.net.entity.Member
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.gm.grasp.selfshop.ui.pay.PayActivity
import com.gm.grasp.selfshop.ui.setting.SettingActivity
import com.gm.grasp.selfshop.utils.AliSmilePay
import com.gm.grasp.selfshop.utils.WxFacePay
import com.gm.grasp.selfshop.utils.add
import com.gm.grasp.selfshop.utils.calScBillPriceNoSave
import com.gm.grasp.selfshop.utils.createBillNumber
import com.gm.grasp.selfshop.utils.getDateTime
import com.gm.grasp.selfshop.utils.getSubNumber
import com.gm.grasp.selfshop.utils.mul
import com.gm.grasp.selfshop.utils.showShortToast
import com.hx.thirdpartyframework.net.datasource.MemberDataSource
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID

/** Checkout: scanned goods go into the open bill, which is then paid on PayActivity. */
class MainActivity : BaseActivity() {
    /**
     * Receives every key event through dispatchKeyEvent and reports each finished scan to the
     * listener set in onCreate.
     */
    private val scanCodeManager = ScanCodeManager()
    /**
     * The number of the bill last shown. currentBill prefers it only while that bill's state is 0.
     */
    private var billNumber: String? = null
    private var member: Member? = null
    /**
     * Holds the coupon amount together with the coupon. Pair and Coupon are both Serializable, so
     * the whole pair goes to PayActivity as one extra.
     */
    private var coupon: Pair<Double, Coupon?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)
        scanCodeManager.setScanListener(object : ScanCodeManager.ScanCodeResultListener() {
            override fun onScanFinish(code: String) {
                // A barcode that matches no goods returns null and shows the toast. Otherwise the
                // bill, which may have just been created, becomes the shown bill.
                addToOpenBill(code, currentBill())?.let { showBill(it) } ?: toast(getString(R.string.main_no_goods))
            }
        })
        btnMember.setOnClickListener {
            // On an error the member is cleared, so a member from an earlier lookup is not sent
            // with the payment.
            MemberDataSource.getInstance().getMember(lifecycleOwner, etMemberCode.text.toString().trim(), object : HttpObserver<Member>() {
                override fun onResult(result: Member) {
                    member = result
                    tvMember.text = getString(R.string.main_member_found)
                }

                override fun onError(errorCode: Int, message: String) {
                    member = null
                    tvMember.text = ""
                    toast(message)
                }
            })
        }
        btnCoupon.setOnClickListener {
            CouponDataSource.getInstance().getCoupon(lifecycleOwner, etCouponNo.text.toString().trim(), object : HttpObserver<Coupon>() {
                override fun onResult(result: Coupon) {
                    // The amount is copied into the pair's first value when the coupon is found.
                    coupon = Pair(result.amount, result)
                    tvCoupon.text = getString(R.string.main_coupon_found, getSubNumber(result.amount))
                }

                override fun onError(errorCode: Int, message: String) {
                    // On an error the coupon is cleared, for the same reason as the member.
                    coupon = null
                    tvCoupon.text = ""
                    toast(message)
                }
            })
        }
        // These buttons start pay types 1, 2 and 3. Pay type 4 is started only after a face
        // payment succeeds in facePay.
        btnPayScan.setOnClickListener { startPay(1) }
        btnPayMember.setOnClickListener { startPay(2) }
        btnPayInstallment.setOnClickListener { startPay(3) }
        btnPayFace.setOnClickListener { facePay() }
        btnSetting.setOnClickListener { startActivity(Intent(this, SettingActivity::class.java)) }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // The scanner sees every key event before anything else does.
        scanCodeManager.readKeyEvent(event)
        // The scan's characters and ENTER are the scanner's, not the focused field's.
        if (event != null && (event.unicodeChar != 0 || event.keyCode == KeyEvent.KEYCODE_ENTER)) return true
        return super.dispatchKeyEvent(event)
    }

    override fun onResume() {
        super.onResume()
        // A paid bill is done: the next customer starts a new bill without the last member or coupon.
        if (billNumber?.let { DbHelper.getDbScBill(it) }?.state == 1) {
            member = null
            coupon = null
            tvMember.text = ""
            tvCoupon.text = ""
        }
        // Redraws the totals on return from PayActivity or SettingActivity.
        showBill(currentBill())
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelPay(message: CancelPayMessage) {
        // The cancelled bill is shown again if it is still open. Otherwise currentBill falls back
        // to DbHelper's open bill.
        billNumber = message.billNumber
        showBill(currentBill())
    }

    /**
     * Returns the tracked bill if its state is 0, otherwise any open bill. It returns null when
     * neither exists.
     */
    private fun currentBill(): DbScBill? =
        billNumber?.let { DbHelper.getDbScBill(it) }?.takeIf { it.state == 0 } ?: DbHelper.getOpenDbScBill()

    /**
     * A null bill clears billNumber and shows a count and total of 0.
     */
    private fun showBill(bill: DbScBill?) {
        billNumber = bill?.billNumber
        // The lines are reloaded before the totals are recalculated. calScBillPriceNoSave leaves
        // the database as it is.
        bill?.resetClientBillOrderDetailList()
        bill?.calScBillPriceNoSave()
        tvCount.text = getString(R.string.main_count, getSubNumber(bill?.productTotalQty ?: 0.0))
        tvTotal.text = getString(R.string.main_total, getSubNumber(bill?.finalTotal ?: 0.0))
    }

    private fun startPay(payType: Int, face: Pair<String, String>? = null) {
        // Without an open bill, a toast is shown and nothing starts.
        val bill = currentBill() ?: return toast(getString(R.string.main_empty_bill))
        startActivity(Intent(this, PayActivity::class.java).apply {
            putExtra("billNumber", bill.billNumber)
            putExtra("payType", payType)
            member?.let { putExtra("member", it) }
            coupon?.let { putExtra("coupon", it) }
            // The face result goes under "ftoken" for AliSmilePay or "faceCode" for WxFacePay.
            face?.let { putExtra(it.first, it.second) }
        })
    }

    private fun facePay() {
        val bill = currentBill() ?: return toast(getString(R.string.main_empty_bill))
        // A setting value of 1 chooses AliSmilePay. Any other value, or a missing setting, chooses
        // WxFacePay.
        if (DbHelper.getSettingByName("PayByFacePaymentWay")?.value == 1) {
            AliSmilePay.smilePay(object : AliSmilePay.OnPayResult {
                // runOnUiThread puts the activity start and the toast on the UI thread, whichever
                // thread calls back.
                override fun onPaySuccess(ftoken: String) = runOnUiThread { startPay(4, Pair("ftoken", ftoken)) }
                override fun onPayFail(failMessage: String) = runOnUiThread { toast(failMessage) }
            })
        } else {
            WxFacePay.wxFacePay(bill.billNumber, object : WxFacePay.OnPayResult {
                override fun onPaySuccess(faceCode: String) = runOnUiThread { startPay(4, Pair("faceCode", faceCode)) }
                override fun onPayFail(message: String) = runOnUiThread { toast(message) }
            })
        }
    }

    private fun toast(text: String) = showShortToast(this, text)

    companion object {
        /** Adds one piece of the goods with this barcode to [bill] (a new open bill when null); null if no goods has it. */
        fun addToOpenBill(barCode: String, bill: DbScBill? = DbHelper.getOpenDbScBill()): DbScBill? {
            val (product, standard) = DbHelper.getStandardByBarCode(barCode) ?: return null
            // A new bill starts with state 0 and is inserted before its first line is saved, so
            // the line's billNumber refers to a stored bill.
            val openBill = bill ?: DbScBill().apply {
                billNumber = createBillNumber()
                state = 0
                createTime = getDateTime()
                shiftKey = DataManager.clientShiftKey
                userId = DataManager.user.id
                storeId = DataManager.getBindData()?.storeId
                DbHelper.insert(this)
            }
            // Reloads the lines so that the search below sees what is currently stored.
            openBill.resetClientBillOrderDetailList()
            val line = openBill.clientBillOrderDetailList.find { it.standardId == standard.id }
            if (line != null) {
                // Scanning the same standard again only updates the existing line. Example: price
                // 3.5 and qty 2 become qty 3 and finalTotal 10.5.
                line.qty = add(line.qty, 1.0)
                line.finalTotal = mul(line.price, line.qty)
                DbHelper.saveDbScProduct(line)
            } else {
                // A new line gets a random GUID and qty 1, with final price, original total and
                // final total all set to the standard price. memberPrice is stored separately.
                DbHelper.saveDbScProduct(DbScProduct().apply {
                    productGuid = UUID.randomUUID().toString()
                    billNumber = openBill.billNumber
                    productId = product.id
                    standardId = standard.id
                    brandId = product.brandId
                    categoryId = product.categoryId
                    this.barCode = barCode
                    productName = product.name
                    standardName = standard.name
                    qty = 1.0
                    price = standard.price
                    memberPrice = standard.memberPrice
                    finalPrice = standard.price
                    originalTotal = standard.price
                    finalTotal = standard.price
                    isJoinPromotion = product.isJoinPromotion
                })
            }
            // Reloads again so that the returned bill includes the line just saved.
            openBill.resetClientBillOrderDetailList()
            return openBill
        }
    }
}
