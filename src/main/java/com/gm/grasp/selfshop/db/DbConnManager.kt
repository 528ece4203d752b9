/*
 * Opens the app's greenDAO session lazily and holds it for reuse. deleteDatabase closes the
 * session and removes the file, and the next getDaoSession then opens a fresh database.
 */
package com.gm.grasp.selfshop.db

import android.content.Context

import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.db.gen.DaoMaster
import com.gm.grasp.selfshop.db.gen.DaoSession

object DbConnManager {
    private const val DB_NAME = "selfshop.db"
    private var daoSession: DaoSession? = null
    private var openedFor: Context? = null

    /** The session over the app's database, opened again when the app object changes. */
    fun getDaoSession(): DaoSession {
        // Also reopens when PosApp.app is a different instance from the one the session was opened
        // for.
        if (daoSession == null || openedFor !== PosApp.app) {
            openedFor = PosApp.app
            daoSession = DaoMaster(DaoMaster.DevOpenHelper(PosApp.app, DB_NAME).writableDb).newSession()
        }
        return daoSession!!
    }

    fun deleteDatabase(context: Context) {
        // Closed only if it is still open.
        daoSession?.database?.takeIf { it.isOpen }?.close()
        daoSession = null
        context.deleteDatabase(DB_NAME)
    }
}
