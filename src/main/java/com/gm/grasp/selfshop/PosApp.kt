package com.gm.grasp.selfshop

import android.app.Application

class PosApp : Application() {
    companion object {
        lateinit var app: PosApp
    }

    override fun onCreate() {
        super.onCreate()
        app = this
    }
}
