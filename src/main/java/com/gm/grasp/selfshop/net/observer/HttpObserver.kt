package com.gm.grasp.selfshop.net.observer

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

abstract class HttpObserver<T> {
    abstract fun onResult(result: T)
    abstract fun onError(errorCode: Int, message: String)

    /** Runs [action] on the main thread, unless [owner] is destroyed by then. */
    fun deliver(owner: LifecycleOwner, action: HttpObserver<T>.() -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) action()
        }
    }
}
