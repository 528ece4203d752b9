/*
 * Runs the startup data sync as one chain of network calls: a connection check, then each entry of
 * lists in order, then the receipt template, and finally the view opens the login page. Each call
 * starts only inside the previous call's result callback, so an error stops the chain at that
 * step. Every finished step posts one progress event through EventBus. All calls use the view as
 * their lifecycle owner.
 */
package com.gm.grasp.selfshop.ui.downloadbasicdata

import androidx.lifecycle.LifecycleOwner
import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.db.entity.*
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.message.UpdateProgressBarMessage
import com.gm.grasp.selfshop.model.ReceiptTemplateConfigData
import com.gm.grasp.selfshop.net.ErrorCode
import com.gm.grasp.selfshop.net.datasource.BasicDataSource
import com.gm.grasp.selfshop.net.observer.HttpObserver
import org.greenrobot.eventbus.EventBus

/** Downloads the basic data one set after another; the view must be a LifecycleOwner. */
class DownloadBasicDataPresenter(private val view: DownloadBasicDataContract.View) : DownloadBasicDataContract.Presenter {
    private val owner get() = view as LifecycleOwner

    /**
     * Each entry holds three values: the name passed to getList, the entity class the rows are
     * stored as, and the label posted for that progress step. The list order is the download
     * order.
     */
    private val lists = listOf<Triple<String, Class<*>, String>>(
        Triple("users", DbUser::class.java, "用户"),
        Triple("paymentways", DbPaymentWay::class.java, "支付方式"),
        Triple("settings", DbSetting::class.java, "系统设置"),
        Triple("products", DbProduct::class.java, "商品"),
        Triple("standards", DbProductStandard::class.java, "商品规格"),
        Triple("barcodes", DbStandardBarCode::class.java, "商品条码"),
        Triple("brands", DbProductBrand::class.java, "品牌"),
        Triple("categories", DbProductCategory::class.java, "品类"),
        Triple("specialprices", DbPromotionSpecialPrice::class.java, "特价促销"),
        Triple("discounts", DbPromotionDiscount::class.java, "折扣促销"),
        Triple("buyfullprojects", DbBuyFullProject::class.java, "买满促销"),
        Triple("buyfulldetails", DbBuyFullDetail::class.java, "买满促销商品"),
        Triple("combinationprojects", DbCombinationProject::class.java, "组合促销"),
        Triple("combinationdetails", DbCombinationDetail::class.java, "组合促销商品"),
        Triple("fullreduceprojects", DbFullReduceProject::class.java, "满减促销"),
        Triple("fullreducedetails", DbFullReduceDetail::class.java, "满减促销商品"),
        Triple("giftcouponprojects", DbBuyFullGiftCouponProject::class.java, "满额送券"))

    override fun tryConnect() {
        // Once the connection call reports a result, one progress step is posted and the list
        // downloads start at index 0.
        BasicDataSource.getInstance().tryConnect(owner, observer<Boolean> {
            step("连接服务器")
            download(0)
        })
    }

    @Suppress("UNCHECKED_CAST")
    private fun download(i: Int) {
        // The chain ends when i equals lists.size (17). The receipt template is then fetched and
        // kept in DataManager before the login page opens.
        if (i == lists.size) {
            BasicDataSource.getInstance().getReceiptTemplateConfig(owner, observer<ReceiptTemplateConfigData> {
                DataManager.receiptTemplateConfigData = it
                step("小票模板")
                view.skipToLoginPage()
            })
            return
        }
        val (name, type, label) = lists[i]
        // The Class<*> from the table is cast to Class<Any> so that getList and replaceAll share
        // one element type; the annotation above allows this unchecked cast.
        val cls = type as Class<Any>
        BasicDataSource.getInstance().getList(owner, name, cls, observer<List<Any>> {
            // Each table is replaced in full before the next index is requested.
            DbHelper.replaceAll(cls, it)
            step(label)
            download(i + 1)
        })
    }

    // 19 steps of 5: the bar ends at 95 until the login page is opened.
    private fun step(name: String) = EventBus.getDefault().post(UpdateProgressBarMessage(5, name))

    /**
     * Wraps a success lambda in an HttpObserver, so every step in the chain shares one error
     * policy.
     */
    private fun <T> observer(next: (T) -> Unit) = object : HttpObserver<T>() {
        override fun onResult(result: T) = next(result)

        override fun onError(errorCode: Int, message: String) {
            // A missing binding ends the screen through doFinished without showing a message; any
            // other error shows the message and then exits the app.
            if (errorCode == ErrorCode.BIND_NOT_EXIST) {
                view.doFinished()
            } else {
                view.onDownloadDataFailed(message)
                view.exitApp()
            }
        }
    }
}
