/*
 * Runs the checkout screen for one stored bill, from loading it by bill number to closing the
 * screen after payment. initBill recalculates the bill in memory, applies the coupon and rounding,
 * and gathers every discount into payDetailList. Payment then comes from a scanned code, a face
 * payment or member stored value; scanned codes flow from dispatchKeyEvent through scanCodeManager
 * to dispatchPay, which picks one of three channels by the bound pay type. Each success appends
 * one channel row, passes the list to presenter.updateScBill and calls updateUI, which marks the
 * coupon used, shows the result and prints the receipt. A Timer counts currentTime down once a
 * second and finishes the activity at zero.
 */
package com.gm.grasp.selfshop.ui.pay

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.cuityk.libpay.PayCallback
import com.cuityk.libpay.PayManager
import com.cuityk.libpay.model.BillPayModel
import com.cuityk.libpay.model.FacePayModel
import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.R
import com.gm.grasp.selfshop.base.BaseActivity
import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.db.entity.DbScBill
import com.gm.grasp.selfshop.db.entity.DbScBillPayDetail
import com.gm.grasp.selfshop.db.entity.DbScProduct
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.manager.ScanCodeManager
import com.gm.grasp.selfshop.message.CancelPayMessage
import com.gm.grasp.selfshop.net.datasource.CouponDataSource
import com.gm.grasp.selfshop.net.entity.Coupon
import com.gm.grasp.selfshop.net.entity.GiftCoupon
import com.gm.grasp.selfshop.net.entity.Member
import com.gm.grasp.selfshop.net.entity.MemberPayResult
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.gm.grasp.selfshop.net.param.ParamMap
import com.gm.grasp.selfshop.pay.cs_pay.CsPayManager
import com.gm.grasp.selfshop.pay.cs_pay.model.PayResponseResult
import com.gm.grasp.selfshop.pay.fy_pay.YzfPayManager
import com.gm.grasp.selfshop.pay.fy_pay.model.PayResponseData
import com.gm.grasp.selfshop.player.PlayerManager
import com.gm.grasp.selfshop.print.PrintManager
import com.gm.grasp.selfshop.utils.add
import com.gm.grasp.selfshop.utils.sub
import com.gm.grasp.selfshop.utils.div
import com.gm.grasp.selfshop.utils.sendCrashReport
import com.gm.grasp.selfshop.utils.calBeforeSettlement
import com.gm.grasp.selfshop.utils.buildFullReducePromotion
import com.gm.grasp.selfshop.utils.buildBuyFullGiftCouponList
import com.gm.grasp.selfshop.utils.buildPrintBillModel
import com.gm.grasp.selfshop.utils.createBillNumber
import com.gm.grasp.selfshop.utils.calScBillPriceNoSave
import com.gm.grasp.selfshop.utils.doMoLin
import com.gm.grasp.selfshop.utils.getSubNumber
import com.gm.grasp.selfshop.utils.showShortToast
import com.hx.thirdpartyframework.net.datasource.MemberDataSource
import com.tencent.bugly.crashreport.BuglyLog
import com.yuyashuai.frameanimation.FrameAnimation

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_pay.*

import org.greenrobot.eventbus.EventBus

/**
 * Acts as the PayContract view; within this class the presenter is only used through updateScBill,
 * which turns payDetailList and the bill into the settled bill that updateUI displays.
 */
class PayActivity : BaseActivity(), PayContract.View {

    /**
     * Key events from a hardware scanner go to scanCodeManager, which assembles them into a code
     * and reports it to the listener set in init; for payType 2 (member stored value) nothing is
     * scanned, and the event always continues to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (payType != 2) {
            scanCodeManager.readKeyEvent(event)
        }
        return super.dispatchKeyEvent(event)
    }

    private val TAG = "PayActivity"

    /**
     * Loaded from DbHelper by mBillNumber in initBill and then changed only in memory by the
     * promotion, coupon and rounding steps; its finalTotal is the amount every payment path
     * charges.
     */
    private var mDbScBill: DbScBill? = null
    private var mMember: Member? = null
    /**
     * Comes from the intent: first is the coupon amount to apply and second the coupon itself; the
     * code treats the coupon as in use only when second is non-null, even if the pair exists.
     */
    private var mCouponDetail: Pair<Double, Coupon?>? = null

    /**
     * Read in initView from the intent extra, defaulting to 1; the cases handled there are 1 scan,
     * 2 member stored value, 3 installments and 4 face payment.
     */
    private var payType: Int = 0
    /**
     * Set in initBill when doMoLin reports a non-zero amount, and passed with every
     * presenter.updateScBill call.
     */
    private var moLin = 0.0//抹零

    /**
     * Set by the scan listener in init and cleared by the channel and face callbacks.
     */
    private var isPaying = false

    override var presenter: PayContract.Presenter = PayPresenter(this)

    /**
     * Taken from the intent, then replaced by updateBillNumber after a failed payment; it forms
     * the out trade number sent to each channel and is posted in CancelPayMessage.
     */
    private var mBillNumber: String? = ""

    /**
     * Collects the settlement rows in order: promotion details, full-reduce rows, the coupon row,
     * the rounding row, then the one payment row; initBill clears it first so a rebuild after a
     * failure does not keep rows from the previous attempt.
     */
    private val payDetailList = ArrayList<DbScBillPayDetail>()


    /**
     * initData must run before initView, because the face payment branch in initView charges
     * mDbScBill.finalTotal and uses mBillNumber, both loaded by initData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        initSurfaceView()

        initData()
        initView()
        // Closes the screen and announces the cancel with the current bill number, which is the
        // regenerated one if a payment already failed.
        llCancel.setOnClickListener {
            finish()
            EventBus.getDefault().post(CancelPayMessage(mBillNumber!!))
        }

        // Runs after initView, so it has the last word on the member button: without a member it
        // is hidden even when payType 2 made it visible.
        if (mMember == null) {
            tvMemberPay.visibility = View.GONE
        } else {
            tvMemberPay.visibility = View.VISIBLE
            tvMemberPay.setOnClickListener {
                doMemberPay()
            }
        }
    }

    /**
     * Seconds left before the screen closes; the timer thread decrements it, initCurrentTime
     * resets it, and settled payments set it to 5. The starting 120 is replaced by initCurrentTime
     * when onStart starts the timer.
     */
    internal var currentTime = 120


    /**
     * Adjusts the layout for the chosen payment method; payType 1 keeps the default scan layout
     * and animation, and case 4 starts the charge right away.
     */
    private fun initView() {
        payType = intent.getIntExtra("payType", 1)
        when (payType) {
            1 -> {//客户扫单
            }
            2 -> {//会员储值卡支付
                tvMemberPay.visibility = View.VISIBLE
                mSurfaceView.visibility = View.GONE
                imgPayWayLogo.visibility = View.GONE
                tvFlag1.text = "即将使用会员储值支付\n请保证账户余额充足"
                tvMemberPay.setOnClickListener {
                    doMemberPay()
                }
            }
            3 -> {//花呗
                mSurfaceView.visibility = View.GONE
                imgPayWayLogo.visibility = View.GONE
                imgHBback.visibility = View.VISIBLE
                llChooseHuabeiTimes.visibility = View.VISIBLE
                tvFlag2.visibility = View.VISIBLE
                tvFlag1.text = "请选择花呗分期期数"
                // Installment count defaults to three before any tap; for other pay types
                // mHuaBeiTimes keeps its empty initial value, which is what the Grasp and Fuyou
                // channels then receive.
                mHuaBeiTimes = "3"
                // Each of the three handlers stores its count and restyles all three buttons, so
                // only the tapped one looks selected.
                tvThree.setOnClickListener {
                    mHuaBeiTimes = "3"
                    tvThree.setTextColor(ContextCompat.getColor(this, R.color.main_color_1))
                    tvSix.setTextColor(ContextCompat.getColor(this, R.color.text_color_5))
                    tvTwelve.setTextColor(ContextCompat.getColor(this, R.color.text_color_5))
                    tvThree.background = getDrawable(R.drawable.bg_choose_payment_selected)
                    tvSix.background = getDrawable(R.drawable.bg_choose_payment_normal)
                    tvTwelve.background = getDrawable(R.drawable.bg_choose_payment_normal)
                }
                tvSix.setOnClickListener {

                    mHuaBeiTimes = "6"
                    tvSix.setTextColor(ContextCompat.getColor(this, R.color.main_color_1))
                    tvThree.setTextColor(ContextCompat.getColor(this, R.color.text_color_5))
                    tvTwelve.setTextColor(ContextCompat.getColor(this, R.color.text_color_5))
                    tvSix.background = getDrawable(R.drawable.bg_choose_payment_selected)
                    tvThree.background = getDrawable(R.drawable.bg_choose_payment_normal)
                    tvTwelve.background = getDrawable(R.drawable.bg_choose_payment_normal)

                }
                tvTwelve.setOnClickListener {

                    mHuaBeiTimes = "12"
                    tvThree.setTextColor(ContextCompat.getColor(this, R.color.text_color_5))
                    tvTwelve.setTextColor(ContextCompat.getColor(this, R.color.main_color_1))
                    tvSix.setTextColor(ContextCompat.getColor(this, R.color.text_color_5))
                    tvThree.background = getDrawable(R.drawable.bg_choose_payment_normal)
                    tvTwelve.background = getDrawable(R.drawable.bg_choose_payment_selected)
                    tvSix.background = getDrawable(R.drawable.bg_choose_payment_normal)
                }

            }
            // The face payment starts immediately with no scan.
            4 -> {//人脸扫描
                // The loading dialog stays up until a face payment callback dismisses it.
                showLoading()
                stopTimer()
                //PayByFacePaymentWay 值为空 微信刷脸   值等于 1  支付宝刷脸
                val payByFacePaymentWay = DbHelper.getSettingByName("PayByFacePaymentWay")
                val value = payByFacePaymentWay?.value

                // Only a setting value of 1 chooses the Alipay path; a missing setting or any
                // other value goes to WeChat.
                if (value == 1) {
                    zfbFacePay()
                } else {
                    wxFacePay()
                }

            }

        }
    }

    /**
     * Charges the bill through PayManager.facePay using the ftoken intent extra, the bill's
     * finalTotal and the out trade number "XZG" plus the bill number. A success records one row
     * under code 00002 and settles the bill; a failure renumbers the bill and closes the screen.
     */
    private fun zfbFacePay() {
        // The extra must be present; the non-null assertion throws otherwise.
        val ftoken = intent.getStringExtra("ftoken")!!
        val params = FacePayModel(
                "管家婆熊掌柜消费",
                "管家婆熊掌柜消费",
                DataManager.getBindData()?.payAccount ?: "",
                ftoken,
                mDbScBill!!.finalTotal,
                "XZG$mBillNumber",
                DataManager.getBindData()?.storeName,
                DataManager.getBindData()?.storeId?.toString() ?: "",
                "",
                "",
                "security_code")

        BuglyLog.i(TAG, "支付宝刷脸开始支付  zfbFacePay  billNumber：XZG$mBillNumber")

        PayManager.instance.facePay(params, object : PayCallback() {
            override fun onSuccess(outTradeNo: String, tradeNo: String) {
                dismissLoading()
                hideBottomMenu()

                BuglyLog.i(TAG, "zfbFacePay onSuccess    outTradeNo:  $outTradeNo    tradeNo: $tradeNo")
                sendCrashReport("$TAG 支付宝刷脸支付成功 zfbFacePay onSuccess")
                isPaying = false

                // If no local payment way has code 00002, nothing is recorded: the bill is
                // renumbered and rebuilt, a toast is shown and the screen stays open.
                val paymentWay = DbHelper.getPaymentWayByCode("00002")

                if (paymentWay == null) {
                    updateBillNumber()
                    showShortToast(PosApp.app, "刷脸支付失败")
                    return
                }

                // The row pays the whole finalTotal and stores the bill number and the channel's
                // tradeNo; the remaining constructor arguments are left null or empty.
                val dbScBillPayDetail = DbScBillPayDetail(null, mDbScBill!!.billNumber, paymentWay.id,
                        paymentWay.name, "00002", mDbScBill!!.finalTotal, null, null, null, mBillNumber, tradeNo,
                        null, "", null, "", null, "", 0, 1)
                payDetailList.add(dbScBillPayDetail)

                // The returned bill, not mDbScBill, is what updateUI shows and prints.
                val bill = presenter.updateScBill(payDetailList, mDbScBill!!, moLin)
                updateUI(bill)
            }

            override fun onFail(errorCode: Int, message: String) {
                sendCrashReport("$TAG 支付宝刷脸支付失败 zfbFacePay onFail errorCode: $errorCode message: $message")

                hideBottomMenu()
                dismissLoading()
                updateBillNumber()
                showShortToast(this@PayActivity, "支付失败")
                isPaying = false
                // Unlike the scan channels, a failed face payment closes the screen, since there
                // is no code to rescan.
                finish()
            }
        })
    }


    /**
     * Same flow as zfbFacePay, except that it sends the faceCode intent extra and passes null
     * where the Alipay path passes "security_code".
     */
    private fun wxFacePay() {

        val faceCode = intent.getStringExtra("faceCode")!!
        val params = FacePayModel(
                "管家婆熊掌柜消费",
                "管家婆熊掌柜消费",
                DataManager.getBindData()?.payAccount ?: "",
                faceCode,
                mDbScBill!!.finalTotal,
                "XZG$mBillNumber",
                DataManager.getBindData()?.storeName,
                DataManager.getBindData()?.storeId?.toString() ?: "",
                "",
                "",
                null)

        BuglyLog.i(TAG, "微信刷脸开始支付  wxFacePay  billNumber：XZG$mBillNumber")

        PayManager.instance.facePay(params, object : PayCallback() {
            override fun onSuccess(outTradeNo: String, tradeNo: String) {
                dismissLoading()
                hideBottomMenu()

                BuglyLog.i(TAG, "wxFacePay onSuccess    outTradeNo:  $outTradeNo    tradeNo: $tradeNo")
                sendCrashReport("$TAG 微信刷脸支付成功 wxFacePay onSuccess")
                isPaying = false

                val paymentWay = DbHelper.getPaymentWayByCode("00002")

                if (paymentWay == null) {
                    updateBillNumber()
                    showShortToast(PosApp.app, "刷脸支付失败")
                    return
                }

                val dbScBillPayDetail = DbScBillPayDetail(null, mDbScBill!!.billNumber, paymentWay.id,
                        paymentWay.name, "00002", mDbScBill!!.finalTotal, null, null, null, mBillNumber, tradeNo,
                        null, "", null, "", null, "", 0, 1)
                payDetailList.add(dbScBillPayDetail)

                val bill = presenter.updateScBill(payDetailList, mDbScBill!!, moLin)
                updateUI(bill)
            }

            override fun onFail(errorCode: Int, message: String) {
                sendCrashReport("$TAG 微信刷脸支付失败 wxFacePay onFail errorCode: $errorCode message: $message")

                hideBottomMenu()
                dismissLoading()
                updateBillNumber()
                showShortToast(this@PayActivity, "支付失败")
                isPaying = false
                finish()
            }
        })
    }

    /**
     * Loops the frame animation stored under the assets folder "scanpay", scaled to fit inside the
     * surface.
     */
    private fun initSurfaceView() {
        mSurfaceView.setRepeatMode(FrameAnimation.RepeatMode.INFINITE)
        mSurfaceView.setScaleType(FrameAnimation.ScaleType.CENTER_INSIDE)
        mSurfaceView.setFrameInterval(8)
        mSurfaceView.playAnimationFromAssets("scanpay")
    }

    /**
     * The extras are cast directly; a missing member or coupon extra leaves the field null, while
     * a missing billNumber makes initBill throw on its non-null assertion.
     */
    private fun initData() {
        mBillNumber = intent.getStringExtra("billNumber")
        mMember = intent.getSerializableExtra("member") as Member?
        mCouponDetail = intent.getSerializableExtra("coupon") as Pair<Double, Coupon?>?
        initBill()
    }

    /**
     * Rebuilds the bill's totals in memory without saving them. Promotion rows are computed first,
     * the coupon is spread over eligible lines, then rounding is applied; the labels are
     * refreshed, and a bill that drops to zero is settled at once.
     */
    private fun initBill() {
        payDetailList.clear()

        // Setting value 1 writes the coupon discount into product lines; value 2 adds it to the
        // bill's discountTotal instead.
        val processModeSetting = DbHelper.getSettingByName("CouponPayLogProcessMode")

        // Everything in the let block runs only when a bill with this number is stored.
        mDbScBill = DbHelper.getDbScBill(mBillNumber!!)

        mDbScBill?.let { scBill ->


            val priceDetails = scBill.calBeforeSettlement(mMember)

            val fullReducePromotion = scBill.buildFullReducePromotion(mMember)

            // Recalculating first means the coupon is spread over line totals that already include
            // promotions.
            scBill.calScBillPriceNoSave()//计算单据价格（不保存）

            mCouponDetail?.let { couponPair ->
                couponPair.second?.let { coupon ->


                    val shareProductList = ArrayList<DbScProduct>()//需要分摊代金券的商品
                    // The coupon math works on clones, so real lines change only in the process
                    // mode 1 step below; only lines with a positive total are eligible, and brand,
                    // category and standard ids are matched as strings.
                    if (coupon.isAllProduct()) {//所有产品可用
                        scBill.clientBillOrderDetailList.filter { it.finalTotal > 0 }.forEach { shareProductList.add(it.clone()) }
                    } else {
                        if (coupon.isSetBrand()) {//品牌可用
                            scBill.clientBillOrderDetailList.filter { coupon.couponBrandIds.contains(it.brandId.toString()) && it.finalTotal > 0 }.forEach { shareProductList.add(it.clone()) }
                        } else if (coupon.isSetProductCategory()) {//品类可用
                            scBill.clientBillOrderDetailList.filter { coupon.couponProductCategoryIds.contains(it.categoryId.toString()) && it.finalTotal > 0 }.forEach { shareProductList.add(it.clone()) }
                        } else {//规格可用
                            scBill.clientBillOrderDetailList.filter { coupon.couponProductStandardIds.contains(it.standardId.toString()) && it.finalTotal > 0 }.forEach { shareProductList.add(it.clone()) }
                        }
                    }


                    // Sum of eligible totals; compared with the coupon amount to choose between
                    // freeing every line and spreading the coupon.
                    var allProductMoney: Double = 0.0//所有可用商品总价
                    shareProductList.forEach { product ->
                        allProductMoney = add(allProductMoney, product.finalTotal)
                    }


                    // Type 3 coupons discount a single product; shareProductList.first() needs at
                    // least one eligible line and throws on an empty list.
                    if (coupon.couponType == 3) {//商品兑换券
                        val couponMaster4GoodsExchange = coupon.couponMaster4GoodsExchange
                        val deductionOption = couponMaster4GoodsExchange.deductionOption//抵扣选项 1-最便宜的商品，其他-最贵的商品

                        // Starts from the first line, and the comparisons are strict, so ties keep
                        // the earlier line: totals 5, 3, 3 under the cheapest option pick the
                        // second line.
                        var targetProduct: DbScProduct = shareProductList.first()
                        var targetProductTotal: Double = targetProduct.finalTotal

                        if (deductionOption == 1) {//最便宜
                            shareProductList.forEach { product ->
                                if (product.finalTotal < targetProductTotal) {
                                    targetProduct = product
                                    targetProductTotal = product.finalTotal
                                }
                            }
                        } else {//最贵
                            shareProductList.forEach { product ->
                                if (product.finalTotal > targetProductTotal) {
                                    targetProduct = product
                                    targetProductTotal = product.finalTotal
                                }
                            }
                        }

                        val maxDiscountAmount = couponMaster4GoodsExchange.maxDiscountAmount

                        // A line worth no more than maxDiscountAmount becomes free; otherwise only
                        // the cap is taken off. Example: total 30, cap 20, qty 2 gives
                        // couponPromotionTotal 20, finalTotal 10 and finalPrice 5.
                        if (targetProduct.finalTotal <= maxDiscountAmount) {
                            targetProduct.couponPromotionTotal = targetProduct.finalTotal
                            targetProduct.finalTotal = 0.0
                            targetProduct.discountTotal = targetProduct.originalTotal
                            targetProduct.finalPrice = 0.0
                        } else {
                            targetProduct.couponPromotionTotal = maxDiscountAmount
                            targetProduct.finalTotal = sub(targetProduct.finalTotal, maxDiscountAmount)
                            targetProduct.discountTotal = sub(targetProduct.originalTotal, targetProduct.finalTotal)
                            targetProduct.finalPrice = div(targetProduct.finalTotal, targetProduct.qty, 2)
                        }

                    } else {
                        // For other coupon types, eligible lines worth no more than the coupon
                        // amount are all freed: 40 of goods against a 50 coupon frees them all,
                        // while 60 against 50 spreads 50 over the lines.
                        if (allProductMoney <= couponPair.first) {//免单
                            freeProduct(shareProductList)
                        } else {//分摊优惠

                            val shareMoney = couponPair.first

                            sharePromotionMoney(shareProductList, shareMoney)
                        }
                    }






                    // Each clone is matched to its real line by id and productGuid, and the real
                    // line is reduced by the clone's coupon share; clones with no match are
                    // skipped by takeIf. Unit price is kept to 4 decimals here but to 2 on the
                    // clones.
                    if (processModeSetting != null && processModeSetting.value == 1) {//优惠计入商品明细
                        shareProductList.forEach { product ->

                            scBill.clientBillOrderDetailList.filter {
                                it.id == product.id && it.productGuid == product.productGuid
                            }.takeIf {
                                it.isNotEmpty()
                            }?.get(0)?.apply {
                                finalTotal = sub(finalTotal, product.couponPromotionTotal)
                                discountTotal = sub(originalTotal, finalTotal)
                                finalPrice = div(finalTotal, qty, 4)
                            }

                        }
                    }


                    // Recomputed so the bill's totals include the coupon shares written into the
                    // lines in mode 1.
                    scBill.calScBillPriceNoSave()//计算单据价格（不保存）
                }
            }

            // Null or empty promotion lists are skipped; non-empty ones are appended in the order
            // base, buy-full, combination, then full-reduce.
            priceDetails.basePromotionPayDetails.takeIf {
                !it.isNullOrEmpty()
            }?.let {
                payDetailList.addAll(it)
            }

            priceDetails.buyFullPayDetails.takeIf {
                !it.isNullOrEmpty()
            }?.let {
                payDetailList.addAll(it)
            }

            priceDetails.combinationPayDetails.takeIf {
                !it.isNullOrEmpty()
            }?.let {
                payDetailList.addAll(it)
            }


            fullReducePromotion.takeIf { !it.isNullOrEmpty() }?.run {
                payDetailList.addAll(this)
            }

            // The coupon row records the pair's amount; if no YH004 payment way exists, its id
            // stays null and its name empty.
            if (mCouponDetail != null && mCouponDetail!!.second != null) {

                val coupon = mCouponDetail!!.second!!
                val paymentWay = DbHelper.getPaymentWayByCode("YH004")//优惠券

                val dbScBillPayDetail = DbScBillPayDetail()
                dbScBillPayDetail.id = null
                dbScBillPayDetail.billNumber = mDbScBill!!.billNumber
                dbScBillPayDetail.paymentWayId = paymentWay?.id
                dbScBillPayDetail.paymentWayCode = "YH004"
                dbScBillPayDetail.paymentWayName = paymentWay?.name ?: ""
                dbScBillPayDetail.amount = mCouponDetail!!.first
                dbScBillPayDetail.couponNo = coupon.couponNo
                dbScBillPayDetail.couponId = coupon.id
                dbScBillPayDetail.couponName = coupon.name
                dbScBillPayDetail.couponUsableQty = 1
                dbScBillPayDetail.processMode = processModeSetting?.value ?: 1


                payDetailList.add(dbScBillPayDetail)

                // In mode 2 the coupon is added to the bill discount and finalTotal is recomputed
                // from originalTotal: original 100, discount 10 and coupon 15 give discount 25 and
                // finalTotal 75.
                if (processModeSetting != null && processModeSetting.value == 2) {
                    mDbScBill!!.discountTotal = add(mDbScBill!!.discountTotal, dbScBillPayDetail.amount)
                    mDbScBill!!.finalTotal = sub(mDbScBill!!.originalTotal, mDbScBill!!.discountTotal)
                }
            }


            // The second value of the pair is the amount doMoLin removes; for example, if it
            // reports 0.3 on 75.3, finalTotal becomes 75.0 and discountTotal grows by 0.3,
            // recorded as a YH001 row.
            val finalTotalPair: Pair<Double, Double> = doMoLin(mDbScBill!!.finalTotal)

            if (finalTotalPair.second != 0.0) {
                this.moLin = finalTotalPair.second
                // A payment way with code YH001 must exist; the non-null assertion throws
                // otherwise.
                val paymentWay = DbHelper.getPaymentWayByCode("YH001")

                payDetailList.add(DbScBillPayDetail(null, mDbScBill!!.billNumber, paymentWay!!.id, paymentWay.name,
                        paymentWay.code, finalTotalPair.second, null, null, null, null, null, null, "", null, "",
                        null, "", 0, 1)
                )

                mDbScBill!!.finalTotal = sub(mDbScBill!!.finalTotal, finalTotalPair.second)

                mDbScBill!!.discountTotal = add(mDbScBill!!.discountTotal, finalTotalPair.second)
            }


        }


        // These labels show the in-memory totals after the coupon and rounding steps.
        tvCount.text = "共 ${getSubNumber(mDbScBill!!.productTotalQty)} 件商品,正在等待付款"
        tvFinalTotal.text = "¥${getSubNumber(mDbScBill!!.finalTotal)}"
        tvSumTotal.text = "合计金额: ${getSubNumber(mDbScBill!!.originalTotal)}"
        tvDisTotal.text = "优惠金额: ${getSubNumber(mDbScBill!!.discountTotal)}"

        // A bill reduced to zero is settled without any channel: isPayOk blocks further scans, the
        // rows are handed to the presenter, and the screen closes after 5 seconds.
        if (mDbScBill!!.finalTotal == 0.0) {
            isPayOk = true
            updateUI(presenter.updateScBill(payDetailList, mDbScBill!!, moLin))
            currentTime = 5
        }
    }

    /**
     * Restarts the full countdown so a slow channel does not close the screen mid-payment, then
     * routes the scanned code by the bound pay type; with no bind data or another value no channel
     * is called.
     */
    private fun dispatchPay(payCode: String) {
        showLoading()
        initCurrentTime()

        when (DataManager.getBindData()?.payType) {
            0 -> {//支付通
                doGraspPay(payCode)
            }
            1 -> {//富友支付通道
                doFuYouPay(payCode)
            }
            2 -> {//创识支付通道
                doChuangShiPay(payCode)
            }
        }
    }

    /**
     * Charges through PayManager.pay with the scanned code, finalTotal, out trade number "XZG"
     * plus the bill number, and the installment count. A success records a 00002 row, passes the
     * amount to PlayerManager.playGraspPay and settles the bill; a failure renumbers the bill and
     * leaves the screen open for a rescan.
     */
    private fun doGraspPay(payCode: String) {

        val billPayModel = BillPayModel(
                "管家婆熊掌柜消费",
                "管家婆熊掌柜消费",
                DataManager.getBindData()?.payAccount ?: "",
                payCode,
                mDbScBill!!.finalTotal,
                "XZG$mBillNumber",
                DataManager.getBindData()?.storeName,
                DataManager.getBindData()?.storeId?.toString() ?: "",
                "",
                "",
                mHuaBeiTimes)

        BuglyLog.i(TAG, "支付通开始支付 doGraspPay billNumber: XZG$mBillNumber")

        PayManager.instance.pay(billPayModel, object : PayCallback() {
            override fun onSuccess(outTradeNo: String, tradeNo: String) {

                hideBottomMenu()
                dismissLoading()

                BuglyLog.i(TAG, "doGraspPay onSuccess    outTradeNo:  $outTradeNo    tradeNo: $tradeNo")
                sendCrashReport("$TAG 支付通支付成功 doGraspPay onSuccess")
                // A missing 00002 payment way is handled like a failure: the bill is renumbered
                // and scanning is enabled again.
                val paymentWay = DbHelper.getPaymentWayByCode("00002")

                if (paymentWay == null) {
                    BuglyLog.e(TAG, "支付通支付失败 dbPaymentWay==null")
                    updateBillNumber()
                    showShortToast(PosApp.app, "支付通支付失败")
                    isPaying = false
                    return
                }

                val dbScBillPayDetail = DbScBillPayDetail(null, mDbScBill!!.billNumber, paymentWay.id,
                        paymentWay.name, "00002", mDbScBill!!.finalTotal, null, null, null, mBillNumber, tradeNo,
                        null, "", null, "", null, "", 0, 1)
                payDetailList.add(dbScBillPayDetail)
                val bill = presenter.updateScBill(payDetailList, mDbScBill!!, moLin)
                PlayerManager.playGraspPay(mDbScBill!!.finalTotal)
                updateUI(bill)
            }

            override fun onFail(errorCode: Int, message: String) {
                sendCrashReport("$TAG 支付通支付失败 onFail errorCode: $errorCode message: $message")

                hideBottomMenu()
                dismissLoading()
                // Renumbering gives the next attempt a fresh out trade number, because the channel
                // has already seen the old one.
                updateBillNumber()
                showShortToast(this@PayActivity, "支付失败")
                isPaying = false
            }
        })


    }

    /**
     * Uses the out trade number "1714XZG-" plus the bill number; on success the row stores the
     * channel's reserved_fy_order_no and order_type, while the log shows reserved_fy_trace_no.
     * Failure handling matches doGraspPay.
     */
    private fun doFuYouPay(payCode: String) {
        BuglyLog.i(TAG, "富友支付开始支付 doFuYouPay billNumber: 1714XZG-$mBillNumber")

        YzfPayManager.pay(
                lifecycleOwner,
                "1714XZG-$mBillNumber",
                payCode,
                mDbScBill!!.finalTotal,
                mHuaBeiTimes,
                object : YzfPayManager.PayResultListener<PayResponseData>() {
                    override fun onSuccess(result: PayResponseData) {
                        BuglyLog.i(TAG, "doFuYouPay success outTradeNo =1714XZG-$mBillNumber  tradeNo = ${result.reserved_fy_trace_no}")
                        sendCrashReport("$TAG 富友支付成功 doFuYouPay onSuccess")

                        hideBottomMenu()
                        dismissLoading()
                        val dbPaymentWay = DbHelper.getPaymentWayByCode("00002")

                        if (dbPaymentWay == null) {
                            BuglyLog.e(TAG, "富友支付失败 dbPaymentWay==null")
                            updateBillNumber()
                            showShortToast(PosApp.app, "支付通支付失败")
                            isPaying = false
                            return
                        }

                        val dbScBillPayDetail = DbScBillPayDetail(null, mDbScBill!!.billNumber, dbPaymentWay.id,
                                dbPaymentWay.name, "00002", mDbScBill!!.finalTotal, null, null, null, mBillNumber,
                                result.reserved_fy_order_no, result.order_type, "", null, "", null, "", 0, 1)
                        payDetailList.add(dbScBillPayDetail)
                        val bill = presenter.updateScBill(payDetailList, mDbScBill!!, moLin)
                        PlayerManager.playGraspPay(mDbScBill!!.finalTotal)
                        updateUI(bill)
                    }

                    override fun onFailed(message: String) {
                        sendCrashReport("$TAG 富友支付失败 doFuYouPay onFailed message: $message \n  outTradeNo: 1714XZG-$mBillNumber")

                        hideBottomMenu()
                        dismissLoading()
                        updateBillNumber()
                        showShortToast(this@PayActivity, "支付失败")
                        isPaying = false
                    }
                })
    }

    /**
     * Sends the bare bill number (empty if null) as the out trade number and no installment count;
     * on success the row stores trade_no and trade_type, with an empty string when trade_type is
     * null.
     */
    private fun doChuangShiPay(payCode: String) {
        BuglyLog.i(TAG, "创识支付开始支付 doChuangShiPay billNumber: $mBillNumber")
        CsPayManager.pay(lifecycleOwner, mBillNumber
                ?: "", payCode, mDbScBill!!.finalTotal, object : CsPayManager.PayResultListener<PayResponseResult>() {

            override fun onSuccess(result: PayResponseResult) {
                BuglyLog.i(TAG, "doChuangShiPay onSuccess outTradeNo =$mBillNumber  tradeNo = ${result.trade_no}")
                sendCrashReport("$TAG 创识支付成功 doChuangShiPay onSuccess")
                hideBottomMenu()
                dismissLoading()
                val dbPaymentWay = DbHelper.getPaymentWayByCode("00002")
                if (dbPaymentWay == null) {
                    BuglyLog.e(TAG, "创识支付失败 dbPaymentWay==null")
                    updateBillNumber()
                    showShortToast(PosApp.app, "支付通支付失败")
                    isPaying = false
                    return
                }
                val dbScBillPayDetail = DbScBillPayDetail(null, mDbScBill!!.billNumber, dbPaymentWay.id,
                        dbPaymentWay.name, "00002", mDbScBill!!.finalTotal, null, null, null, mBillNumber,
                        result.trade_no, result.trade_type ?: "", "", null, "", null, "", 0, 1)
                payDetailList.add(dbScBillPayDetail)
                val bill = presenter.updateScBill(payDetailList, mDbScBill!!, moLin)
                PlayerManager.playGraspPay(mDbScBill!!.finalTotal)
                updateUI(bill)
            }

            override fun onFailed(message: String) {
                sendCrashReport("$TAG 创识支付失败 doChuangShiPay onFailed  message: $message outTradeNo: $mBillNumber")
                hideBottomMenu()
                dismissLoading()
                updateBillNumber()
                showShortToast(this@PayActivity, "支付失败")
                isPaying = false
            }
        })
    }

    private var mHuaBeiTimes = ""

    /**
     * Must stay above the init block: Kotlin runs property initializers and init blocks in source
     * order, and init calls setScanListener on this object.
     */
    private val scanCodeManager = ScanCodeManager()

    init {
        // The listener is registered at construction time, before onCreate. isPaying lets only the
        // first scan start a payment; each failed channel callback clears it again, so the customer
        // can rescan after a failure, while a paid bill is not charged again. isPayOk also covers
        // bills settled without a scan (face payment, a zero total).
        scanCodeManager.setScanListener(object : ScanCodeManager.ScanCodeResultListener() {
            override fun onScanFinish(code: String) {
                Log.e("scanCode", code)
                if (!isPaying && !isPayOk) {
                    dispatchPay(code)
                    isPaying = true
                }
            }

        })
    }

    /**
     * Moves the stored bill to a new number: the stored copy is reloaded, each product line is
     * saved with the new number, the old bill row is deleted and the bill is inserted again under
     * the new number. initBill then rebuilds totals and payDetailList from that stored copy.
     */
    private fun updateBillNumber() {
        val billNumber = createBillNumber()

        val dbScBill = DbHelper.getDbScBill(mDbScBill!!.billNumber)!!
        dbScBill.clientBillOrderDetailList.forEach {
            it.billNumber = billNumber
            DbHelper.saveDbScProduct(it)
        }

        DbHelper.deleteDbScBill(mBillNumber!!)
        mBillNumber = billNumber
        dbScBill.billNumber = mBillNumber
        DbHelper.insert(dbScBill)
        initBill()
    }

    /**
     * Pays from member stored value after an optional store check; the request sends MemberUserId
     * and Amount. A success records a 00003 row carrying memberPayId, the person's name in
     * parentheses and the member user id; an error only shows the message, with no renumbering.
     */
    private fun doMemberPay() {
        initCurrentTime()
        mMember?.let { member ->
            if (member.memberUser.memberCardType.storeLimitMode == 2) {
                if (member.memberUser.joinStoreId != DataManager.getBindData()?.storeId) {
                    showShortToast(PosApp.app, "该会员仅可在入会门店使用，请确认！")
                    return
                }
            }
            showLoading()
            val params = ParamMap.create()
                    .apply {
                        put("MemberUserId", member.memberUser.id)
                        put("Amount", mDbScBill!!.finalTotal)
                    }

            MemberDataSource.getInstance().memberPay(lifecycleOwner, params, object : HttpObserver<MemberPayResult>() {
                override fun onError(errorCode: Int, message: String) {
                    sendCrashReport("PayActivity doMemberPay errorCode: $errorCode message: $message")
                    showShortToast(PosApp.app, message)
                    hideBottomMenu()
                    dismissLoading()
                }

                override fun onResult(result: MemberPayResult) {
                    hideBottomMenu()
                    dismissLoading()

                    // A payment way with code 00003 must exist; the non-null assertion throws
                    // otherwise.
                    val dbPaymentWay = DbHelper.getPaymentWayByCode("00003")


                    val dbScBillPayDetail = DbScBillPayDetail(null, mDbScBill!!.billNumber, dbPaymentWay!!.id,
                            dbPaymentWay.name, dbPaymentWay.code, mDbScBill!!.finalTotal, null, null,
                            result.memberPayId, null, null, null, "(${result.memberPerson.personName})",
                            result.memberPerson.memberUser.id, "", null, "", 0, 1)
                    payDetailList.add(dbScBillPayDetail)
                    val bill = presenter.updateScBill(payDetailList, mDbScBill!!, moLin)
                    updateUI(bill)

                }
            })

        }
    }

    /**
     * Called once per settled payment: it marks the coupon used, switches to the success layout,
     * shows the totals, then prints through getGiftCoupon.
     */
    private fun updateUI(scBill: DbScBill) {
        useCoupon()
        llPaySuccess.visibility = View.VISIBLE
        llPaying.visibility = View.GONE

        if (mCouponDetail != null && mCouponDetail!!.second != null) {
            rlCoupon.visibility = View.VISIBLE
            tvCouponTotal.text = getSubNumber(mCouponDetail!!.first)
            // The coupon is shown on its own line, so it is taken out of the discount figure: a
            // discount of 25 that includes a 15 coupon shows 10 here and 15 as the coupon.
            tvDiscountTotal.text = getSubNumber(sub(scBill.discountTotal, mCouponDetail!!.first))
        } else {
            rlCoupon.visibility = View.GONE
            tvDiscountTotal.text = getSubNumber(scBill.discountTotal)
        }

        tvOriginTotal.text = getSubNumber(scBill.originalTotal)
        tvFinalTotals.text = getSubNumber(scBill.finalTotal)
        getGiftCoupon(scBill)

    }

    /**
     * Builds the buy-full gift coupon list; an empty list prints at once, otherwise the gift
     * coupons are requested and the receipt prints with them, or without them if the request
     * fails. Every path sets isPayOk and leaves 5 seconds on the countdown.
     */
    private fun getGiftCoupon(scBill: DbScBill) {
        val buyFullGiftCouponList = scBill.buildBuyFullGiftCouponList(mMember)

        if (buyFullGiftCouponList.isEmpty()) {
            PrintManager.printBill(scBill.buildPrintBillModel())
            isPayOk = true
            currentTime=5
        } else {
            val paramList = ArrayList<ParamMap>()

            buyFullGiftCouponList.forEach {
                val params = ParamMap.create()
                params.put("ProjectId", it.projectId)
                params.put("CouponId", it.couponId)

                paramList.add(params)
            }

            CouponDataSource.getInstance().getProjectGiftCoupons(lifecycleOwner, paramList, object : HttpObserver<List<GiftCoupon>>() {
                override fun onError(errorCode: Int, message: String) {
                    sendCrashReport("PayActivity getProjectGiftCoupons errorCode: $errorCode message: $message")
                    PrintManager.printBill(scBill.buildPrintBillModel())
                    isPayOk = true
                    currentTime=5
                }

                override fun onResult(result: List<GiftCoupon>) {
                    PrintManager.printBill(scBill.buildPrintBillModel(), result)
                    isPayOk = true
                    currentTime=5
                }
            })
        }
    }

    /**
     * Reports the coupon number as used; the result is ignored, and an error is only logged and
     * shown, leaving the settled payment in place.
     */
    private fun useCoupon() {
        if (mCouponDetail != null && mCouponDetail!!.second != null) {
            val coupon = mCouponDetail!!.second!!
            val params = ParamMap.create()
            params.put("CouponNo", coupon.couponNo)
            CouponDataSource.getInstance().useCoupon(this, params, object : HttpObserver<Boolean>() {
                override fun onError(errorCode: Int, message: String) {
                    sendCrashReport("PayActivity useCoupon errorCode: $errorCode message: $message")
                    showShortToast(this@PayActivity, message)
                }

                override fun onResult(result: Boolean) {
                }
            })
        }
    }

    /**
     * Spreads shareTotal over lines in proportion to their totals, and the last line takes
     * whatever is left so the shares add up to shareTotal exactly. Example: 10 over three lines of
     * 1 each gives ratio 0.33333333, shares 3.33 and 3.33, and 3.34 for the last line.
     */
    private fun sharePromotionMoney(productList: List<DbScProduct>, shareTotal: Double) {
        // An empty list changes nothing, because the loop body never runs.
        val shareProductList = productList.filter { it.finalTotal > 0 }

        //按比例计算分摊金额
        val shareMoneyOf = { scale: Double ->
            BigDecimal.valueOf(shareTotal).multiply(BigDecimal.valueOf(scale)).setScale(2, RoundingMode.HALF_UP).toDouble()
        }

        var payTotal: Double = 0.0

        shareProductList.forEach { product ->
            payTotal = add(payTotal, product.finalTotal)
        }

        // Shrinks by each rounded share, so rounding differences land on the last line.
        var leftTotal: Double = shareTotal

        shareProductList.mapIndexed { index, product ->
            if (index == shareProductList.size - 1) {
                product.couponPromotionTotal = leftTotal
                product.finalTotal = sub(product.finalTotal, leftTotal)
                product.discountTotal = sub(product.originalTotal, product.finalTotal)
                product.finalPrice = div(product.finalTotal, product.qty, 2)
            } else {

                // The ratio is kept to 8 decimals, and each share is rounded half-up to 2 decimals
                // by shareMoneyOf.
                val scale = div(product.finalTotal, payTotal, 8)

                product.couponPromotionTotal = shareMoneyOf(scale)
                product.finalTotal = sub(product.finalTotal, shareMoneyOf(scale))
                product.discountTotal = sub(product.originalTotal, product.finalTotal)
                product.finalPrice = div(product.finalTotal, product.qty, 2)

                leftTotal = sub(leftTotal, shareMoneyOf(scale))
            }
        }
    }

    /**
     * Used when the coupon covers all eligible lines: each line's whole total becomes its coupon
     * share and its discount equals its original total.
     */
    private fun freeProduct(productList: List<DbScProduct>) {
        productList.forEach { product ->
            product.couponPromotionTotal = product.finalTotal
            product.finalTotal = 0.0
            product.discountTotal = product.originalTotal
            product.finalPrice = 0.0
        }
    }

    /**
     * Created in initTimer on every onStart; stopTimer checks initialization because a face
     * payment calls it from onCreate, before any timer exists.
     */
    lateinit var timer: Timer
    lateinit var timerTask: TimerTask
    /**
     * True once the bill is settled; it blocks further scans and makes initCurrentTime choose 5
     * seconds.
     */
    internal var isPayOk = false

    /**
     * Runs the task on the timer's own thread every 1000 ms, starting at once; at zero it cancels
     * itself and finishes the activity on the UI thread. With PayOvertime at 60, the screen closes
     * about a minute after start unless the count is reset.
     */
    private fun initTimer() {


        initCurrentTime()

        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                //倒计时结束后关闭页面
                currentTime--
                if (currentTime <= 0) {
                    cancel()
                    runOnUiThread { finish() }
                }
            }
        }
        timer.schedule(timerTask, 0, 1000)
    }

    /**
     * A settled bill gets 5 seconds; otherwise the PayOvertime setting is used, or 60 when it is
     * missing.
     */
    private fun initCurrentTime() {
        currentTime = if (isPayOk) {
            5
        } else {
            DbHelper.getSettingByName("PayOvertime")?.value ?: 60
        }
    }

    private fun stopTimer() {
        if (::timer.isInitialized) {
            timer.cancel()
        }

        currentTime = 0
    }

    /**
     * Each time the screen becomes visible, the countdown restarts with a fresh timer and a reset
     * count.
     */
    override fun onStart() {
        super.onStart()
        initTimer()
    }


    /**
     * The countdown runs only while the screen is visible.
     */
    override fun onStop() {
        super.onStop()
        stopTimer()
    }


    /**
     * The animation surface is paused and resumed together with the activity.
     */
    override fun onPause() {
        mSurfaceView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mSurfaceView.onResume()
    }

}
