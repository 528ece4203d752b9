package com.gm.grasp.selfshop.db

import com.gm.grasp.selfshop.db.entity.DbPaymentWay
import com.gm.grasp.selfshop.db.entity.DbProduct
import com.gm.grasp.selfshop.db.entity.DbProductStandard
import com.gm.grasp.selfshop.db.entity.DbScBill
import com.gm.grasp.selfshop.db.entity.DbScProduct
import com.gm.grasp.selfshop.db.entity.DbSetting
import com.gm.grasp.selfshop.db.entity.DbShift
import com.gm.grasp.selfshop.db.entity.DbStandardBarCode
import com.gm.grasp.selfshop.db.entity.DbUser
import com.gm.grasp.selfshop.db.gen.DbPaymentWayDao
import com.gm.grasp.selfshop.db.gen.DbScBillDao
import com.gm.grasp.selfshop.db.gen.DbScProductDao
import com.gm.grasp.selfshop.db.gen.DbSettingDao
import com.gm.grasp.selfshop.db.gen.DbShiftDao
import com.gm.grasp.selfshop.db.gen.DbStandardBarCodeDao
import com.gm.grasp.selfshop.db.gen.DbUserDao

import org.greenrobot.greendao.AbstractDao

/**
 * Gathers the app's database reads and writes over the greenDAO session from DbConnManager. A
 * lookup by key returns null when nothing matches; when several rows match, the first one the
 * query returns is used. Bill loads reset the bill's cached lines and pay details, so these
 * reflect the tables. Writes use insert-or-replace, so an entity whose key already exists
 * overwrites that row. Downloaded data replaces whole tables inside one transaction.
 */
object DbHelper {
    /**
     * Resolved on every access, so a session reopened by DbConnManager is picked up.
     */
    private val session get() = DbConnManager.getDaoSession()

    /**
     * Returns null when no setting has that name.
     */
    fun getSettingByName(name: String): DbSetting? =
        session.dbSettingDao.queryBuilder().where(DbSettingDao.Properties.Name.eq(name)).list().firstOrNull()

    fun getDbUserByName(userName: String): DbUser? =
        session.dbUserDao.queryBuilder().where(DbUserDao.Properties.UserName.eq(userName)).list().firstOrNull()

    /** The open shift (state 8001) of this user in this store. */
    fun getCurrentDbShift(userId: Long?, storeId: Long): DbShift? =
        session.dbShiftDao.queryBuilder().where(DbShiftDao.Properties.UserId.eq(userId),
                DbShiftDao.Properties.StoreId.eq(storeId), DbShiftDao.Properties.State.eq(8001))
                .orderDesc(DbShiftDao.Properties.Id).list().firstOrNull()

    /**
     * Accepts any entity type, since the session picks the DAO from the entity's class. A row with
     * the same key is overwritten rather than duplicated.
     */
    fun insert(entity: Any) {
        session.insertOrReplace(entity)
    }

    fun getPaymentWayByCode(code: String): DbPaymentWay? =
        session.dbPaymentWayDao.queryBuilder().where(DbPaymentWayDao.Properties.Code.eq(code)).list().firstOrNull()

    /** A bill's lines and pay details are read again on each load. */
    private fun DbScBill?.fresh() = this?.apply {
        // greenDAO caches to-many lists after the first access. Resetting them makes the next
        // getter query again, so rows saved through other DAOs show up.
        resetClientBillOrderDetailList()
        resetPayDetailList()
    }

    fun getDbScBill(billNumber: String): DbScBill? = session.dbScBillDao.queryBuilder()
            .where(DbScBillDao.Properties.BillNumber.eq(billNumber)).list().firstOrNull().fresh()

    /** The newest bill not yet paid (state 0). */
    fun getOpenDbScBill(): DbScBill? = session.dbScBillDao.queryBuilder().where(DbScBillDao.Properties.State.eq(0))
            .orderDesc(DbScBillDao.Properties.Id).list().firstOrNull().fresh()

    fun saveDbScProduct(p: DbScProduct) {
        session.dbScProductDao.insertOrReplace(p)
    }

    /** Deletes the bill and the lines still under its number. */
    fun deleteDbScBill(billNumber: String) {
        // Lines go first, matched by bill number, in one transaction, and then the bill. A number
        // with no bill still has its lines removed.
        session.dbScProductDao.deleteInTx(session.dbScProductDao.queryBuilder()
                .where(DbScProductDao.Properties.BillNumber.eq(billNumber)).list())
        // Loads through getDbScBill, so a missing bill is skipped without error.
        getDbScBill(billNumber)?.let { session.dbScBillDao.delete(it) }
    }

    fun getStandardByBarCode(barCode: String): Pair<DbProduct, DbProductStandard>? {
        // Three lookups: bar code to standard id, standard to product id, then the product row.
        // Any missing row or null id returns null.
        val code: DbStandardBarCode = session.dbStandardBarCodeDao.queryBuilder()
                .where(DbStandardBarCodeDao.Properties.BarCode.eq(barCode)).list().firstOrNull() ?: return null
        val standard = code.standardId?.let { session.dbProductStandardDao.load(it) } ?: return null
        val product = standard.productId?.let { session.dbProductDao.load(it) } ?: return null
        // Example: a bar-code row pointing at standard 5, whose productId is 9, yields product 9
        // paired with standard 5.
        return Pair(product, standard)
    }

    /** Replaces a whole table with downloaded rows. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> replaceAll(cls: Class<T>, list: List<T>) {
        // The DAO is found from the class with an unchecked cast, so cls must be a registered
        // entity class.
        val dao = session.getDao(cls) as AbstractDao<T, *>
        // Delete and insert share one transaction, so the old rows remain if the insert throws. An
        // empty list leaves the table empty.
        session.runInTx {
            dao.deleteAll()
            dao.insertInTx(list)
        }
    }
}
