/*
 * Checks the greenDAO database under Robolectric. The schema must hold 30 DB_ tables, bill lines
 * must attach to their bill by bill number, and an upgrade must wipe the data. Clearing the
 * session's identity scope must also make a reload return a new object.
 */
package com.gm.grasp.selfshop.db

import com.gm.grasp.selfshop.PosApp
import com.gm.grasp.selfshop.db.entity.DbScBill
import com.gm.grasp.selfshop.db.entity.DbScProduct
import com.gm.grasp.selfshop.db.entity.DbSetting
import com.gm.grasp.selfshop.db.gen.DaoMaster
import org.greenrobot.greendao.database.Database
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * Counts the tables whose names start with DB_. The backslash escape makes the underscore
     * literal, since a bare _ in LIKE matches any single character.
     */
    private fun tables(db: Database): Int =
        db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name LIKE 'DB\\_%' ESCAPE '\\'", null)
            .use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun createsAllTablesAndJoinsLinesOnBillNumber() {
        val session = DbConnManager.getDaoSession()
        assertEquals(30, tables(session.database))
        session.allDaos.forEach { assertEquals(0L, it.count()) }

        DbHelper.insert(DbScBill().apply { billNumber = "B1" })
        DbHelper.insert(DbScBill().apply { billNumber = "B2" })
        // Two lines carry B1 and one carries B2, so B1's detail list must hold exactly two
        // entries.
        listOf("B1", "B2", "B1").forEach { DbHelper.saveDbScProduct(DbScProduct().apply { billNumber = it }) }
        assertEquals(2, DbHelper.getDbScBill("B1")!!.clientBillOrderDetailList.size)
    }

    @Test
    fun upgradeDropsAndRecreatesTables() {
        val db = DaoMaster.DevOpenHelper(PosApp.app, "up.db").writableDb
        DaoMaster(db).newSession().insert(DbSetting(null, "PayOvertime", 60))
        // Storing another schema version in user_version makes the reopen below go through the
        // helper's upgrade path, and after it the test expects the settings row to be gone.
        db.execSQL("PRAGMA user_version = 214")
        db.close()

        val upgraded = DaoMaster.DevOpenHelper(PosApp.app, "up.db").writableDb
        assertEquals(30, tables(upgraded))
        assertEquals(0L, DaoMaster(upgraded).newSession().dbSettingDao.count())
    }

    @Test
    fun clearMakesReloadReturnFreshInstance() {
        DbHelper.insert(DbScBill().apply { billNumber = "B1" })
        val session = DbConnManager.getDaoSession()
        val first = DbHelper.getDbScBill("B1")
        // A second load of the same row returns the object already cached in the session's
        // identity scope.
        assertSame(first, DbHelper.getDbScBill("B1"))
        // Clearing empties that cache, so the next load builds a new object for the same row, with
        // the same id.
        session.clear()
        val fresh = DbHelper.getDbScBill("B1")!!
        assertNotSame(first, fresh)
        assertEquals(first!!.id, fresh.id)
    }
}
