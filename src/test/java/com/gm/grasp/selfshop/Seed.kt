/*
 * Brings the app into a known state against a shared stub server, so tests can start from any step
 * of the flow. server resets the stub. bound binds the POS, downloaded runs the basic data
 * download, and loggedIn sets a user and an open shift. Each step calls the step before it, so
 * asking for a later state redoes all the earlier ones. Asynchronous calls are awaited through
 * waitFor, which pumps the main looper until a flag set in a callback turns true.
 */
package com.gm.grasp.selfshop

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.gm.grasp.selfshop.db.DbHelper
import com.gm.grasp.selfshop.db.entity.DbShift
import com.gm.grasp.selfshop.manager.DataManager
import com.gm.grasp.selfshop.model.BindData
import com.gm.grasp.selfshop.net.datasource.BindDataSource
import com.gm.grasp.selfshop.net.entity.User
import com.gm.grasp.selfshop.net.observer.HttpObserver
import com.gm.grasp.selfshop.ui.MainActivity
import com.gm.grasp.selfshop.ui.downloadbasicdata.DownloadBasicDataContract
import com.gm.grasp.selfshop.ui.downloadbasicdata.DownloadBasicDataPresenter
import com.gm.grasp.selfshop.utils.getDateTime
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.util.UUID

/** Test helper: brings the app to a known state against the stub server. */
object Seed {
    fun server(): StubServer = StubServer.shared().apply { reset() }

    /**
     * cond is checked before any wait, so a condition that is already true returns at once. Queued
     * main-looper work runs between checks so that callbacks posted to the main thread get
     * delivered, and the test fails once timeoutMs has passed (5000 by default).
     */
    fun waitFor(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    fun bound() {
        server()
        var done = false
        BindDataSource.getInstance().bind(Owner(), "S001", "POS01", "8888", object : HttpObserver<BindData>() {
            override fun onResult(result: BindData) { DataManager.saveBindData(result); done = true }
            override fun onError(errorCode: Int, message: String) = fail(message)
        })
        waitFor { done }
    }

    fun downloaded() {
        bound()
        var done = false
        val view = object : Owner(), DownloadBasicDataContract.View {
            // The presenter is built with this object as its view, so its callbacks land in the
            // overrides below: skipToLoginPage marks success, and either failure callback fails
            // the test.
            override var presenter: DownloadBasicDataContract.Presenter = DownloadBasicDataPresenter(this)
            override fun skipToLoginPage() { done = true }
            override fun onDownloadDataFailed(msg: String) = fail(msg)
            override fun doFinished() = fail("bind lost")
            override fun exitApp() {}
        }
        view.presenter.tryConnect()
        waitFor { done }
    }

    fun loggedIn(userName: String = "admin") {
        downloaded()
        // The user row comes from the downloaded basic data, and the !! fails the test if no user
        // has that name.
        val u = DbHelper.getDbUserByName(userName)!!
        DataManager.user = User().apply {
            id = u.id; name = u.name; this.userName = u.userName; posClientSalt = u.posClientSalt
            productMinDiscountPercent = u.productMinDiscountPercent; billMaxDiscountTotal = u.billMaxDiscountTotal
            permission = u.permission; allPosRight = u.isAllPosRight
        }
        DataManager.clientShiftKey = UUID.randomUUID().toString()
        val b = DataManager.getBindData()!!
        // Stores a shift row under the fresh clientShiftKey, with the user's id and the bind's
        // store id and id.
        DbHelper.insert(DbShift(null, DataManager.clientShiftKey, u.id, b.storeId, b.id, getDateTime(), "", 8001, 0.0))
    }

    fun bill(vararg barCodes: String): String {
        // Each code goes through the same addToOpenBill call the checkout uses, and a null result
        // fails the test.
        barCodes.forEach { MainActivity.addToOpenBill(it)!! }
        return DbHelper.getOpenDbScBill()!!.billNumber
    }

    open class Owner : LifecycleOwner {
        /**
         * The owner starts out RESUMED, so calls that take it as their LifecycleOwner see an
         * active owner. DataSourceTest moves one to DESTROYED to check that the callback is
         * dropped.
         */
        private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }
}
