/*
 * Base for the app's screens. It hides the navigation bar, registers each activity with
 * ActivityControl after creation and unregisters it on destroy. It also owns one loading dialog,
 * which fragments reach through BaseFragment. lifecycleOwner hands this screen to the data sources
 * along with their callbacks.
 */
package com.gm.grasp.selfshop.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.gm.grasp.selfshop.utils.ActivityControl

open class BaseActivity : FragmentActivity() {
    val lifecycleOwner: LifecycleOwner get() = this
    private var loading: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideBottomMenu()
    }

    // Registered once created, so an activity that calls closeAll() in onCreate stays open.
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        ActivityControl.getInstance().add(this)
    }

    fun showLoading() {
        // Built once and reused, so repeated showLoading calls show the same dialog instead of
        // stacking new ones. Back or an outside tap cannot cancel it.
        if (loading == null) {
            loading = Dialog(this).apply {
                setContentView(ProgressBar(context))
                setCancelable(false)
            }
        }
        loading?.show()
    }

    fun dismissLoading() {
        loading?.dismiss()
    }

    @Suppress("DEPRECATION")
    fun hideBottomMenu() {
        // Sticky immersive mode: a swipe shows the bar briefly, and then it hides again.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }

    override fun onDestroy() {
        // Dismissed before destruction, so the dialog's window is not leaked.
        dismissLoading()
        ActivityControl.getInstance().remove(this)
        super.onDestroy()
    }
}
