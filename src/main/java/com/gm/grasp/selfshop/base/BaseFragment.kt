/*
 * Base for fragments. It inflates the layout the subclass names, then runs initView and loadData
 * in that order once the view exists, so loadData may rely on views set up in initView.
 * Loading-dialog calls go to the host activity and do nothing when the host is not a BaseActivity.
 */
package com.gm.grasp.selfshop.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    abstract fun getLayoutResourceId(): Int
    abstract fun initView()
    abstract fun loadData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResourceId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadData()
    }

    fun showLoading() {
        (activity as? BaseActivity)?.showLoading()
    }

    fun dismissLoading() {
        (activity as? BaseActivity)?.dismissLoading()
    }
}
