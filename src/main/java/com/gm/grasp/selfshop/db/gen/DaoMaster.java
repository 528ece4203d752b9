/*
 * Builds and manages one SQLite schema of thirty greenDAO tables, and hands out sessions for
 * working with them. The same thirty DAO classes appear in three places: table creation, table
 * dropping and constructor registration. Adding or removing an entity therefore means editing all
 * three lists, plus SCHEMA_VERSION, which open helpers compare against the version stored in the
 * database file. Typical flow: an OpenHelper opens the file and creates tables if needed, a
 * DaoMaster wraps that Database and registers every DAO, then newSession builds a DaoSession from
 * the shared config map.
 */
package com.gm.grasp.selfshop.db.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 215): creates DaoSessions, registers DAOs, and holds DB connection.
 */
public class DaoMaster extends AbstractDaoMaster {
    /** The schema version. */
    public static final int SCHEMA_VERSION = 215;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO issues its own CREATE TABLE. With ifNotExists false, a table that already
        // exists makes the statement fail, so callers pass false only on a fresh database.
        DbProductDao.createTable(db, ifNotExists);
        DbPromotionSpecialPriceDao.createTable(db, ifNotExists);
        DbBuyFullProjectDao.createTable(db, ifNotExists);
        DbCombinationProjectDao.createTable(db, ifNotExists);
        DbProductBrandDao.createTable(db, ifNotExists);
        DbProductCategoryDao.createTable(db, ifNotExists);
        DbUserDao.createTable(db, ifNotExists);
        DbScBillPayDetailDao.createTable(db, ifNotExists);
        DbProductStandardDao.createTable(db, ifNotExists);
        DbPaymentWayDao.createTable(db, ifNotExists);
        DbScProductDao.createTable(db, ifNotExists);
        DbBuyFreeDetailDao.createTable(db, ifNotExists);
        DbBuyGiftDetailDao.createTable(db, ifNotExists);
        DbPromotionDiscountDao.createTable(db, ifNotExists);
        DbFullReduceDetailDao.createTable(db, ifNotExists);
        DbScBillDao.createTable(db, ifNotExists);
        DbBuyFreeProjectDao.createTable(db, ifNotExists);
        DbCombinationDetailDao.createTable(db, ifNotExists);
        DbFullReduceProjectDao.createTable(db, ifNotExists);
        DbBusinessScopeDao.createTable(db, ifNotExists);
        DbBuyFullGiftCouponDetailDao.createTable(db, ifNotExists);
        DbWeightProductTransmitDao.createTable(db, ifNotExists);
        DbStandardBarCodeDao.createTable(db, ifNotExists);
        DbShiftDao.createTable(db, ifNotExists);
        DbBuyFullGiftCouponProjectDao.createTable(db, ifNotExists);
        DbSettingDao.createTable(db, ifNotExists);
        DbBuyGiftProjectDao.createTable(db, ifNotExists);
        DbLadderSpecialPriceDao.createTable(db, ifNotExists);
        DbBuyFullDetailDao.createTable(db, ifNotExists);
        DbMultipleSpecialPriceDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Drops mirror the creation list one to one. With ifExists true, tables missing from an
        // older file are skipped instead of raising an error, which lets an upgrade run against a
        // partly different schema.
        DbProductDao.dropTable(db, ifExists);
        DbPromotionSpecialPriceDao.dropTable(db, ifExists);
        DbBuyFullProjectDao.dropTable(db, ifExists);
        DbCombinationProjectDao.dropTable(db, ifExists);
        DbProductBrandDao.dropTable(db, ifExists);
        DbProductCategoryDao.dropTable(db, ifExists);
        DbUserDao.dropTable(db, ifExists);
        DbScBillPayDetailDao.dropTable(db, ifExists);
        DbProductStandardDao.dropTable(db, ifExists);
        DbPaymentWayDao.dropTable(db, ifExists);
        DbScProductDao.dropTable(db, ifExists);
        DbBuyFreeDetailDao.dropTable(db, ifExists);
        DbBuyGiftDetailDao.dropTable(db, ifExists);
        DbPromotionDiscountDao.dropTable(db, ifExists);
        DbFullReduceDetailDao.dropTable(db, ifExists);
        DbScBillDao.dropTable(db, ifExists);
        DbBuyFreeProjectDao.dropTable(db, ifExists);
        DbCombinationDetailDao.dropTable(db, ifExists);
        DbFullReduceProjectDao.dropTable(db, ifExists);
        DbBusinessScopeDao.dropTable(db, ifExists);
        DbBuyFullGiftCouponDetailDao.dropTable(db, ifExists);
        DbWeightProductTransmitDao.dropTable(db, ifExists);
        DbStandardBarCodeDao.dropTable(db, ifExists);
        DbShiftDao.dropTable(db, ifExists);
        DbBuyFullGiftCouponProjectDao.dropTable(db, ifExists);
        DbSettingDao.dropTable(db, ifExists);
        DbBuyGiftProjectDao.dropTable(db, ifExists);
        DbLadderSpecialPriceDao.dropTable(db, ifExists);
        DbBuyFullDetailDao.dropTable(db, ifExists);
        DbMultipleSpecialPriceDao.dropTable(db, ifExists);
    }
    
    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file, which may trigger onCreate or the DevOpenHelper
        // onUpgrade before the DaoMaster ever sees the connection.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    /**
     * Adapts a raw Android SQLiteDatabase to greenDAO's Database interface, so both constructors
     * end up in the same registration code.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        // Passing SCHEMA_VERSION to the base class records the version this master expects. Each
        // registerDaoClass call below adds a config for that DAO to daoConfigMap, which every
        // session is built from; a DAO left out here is not available from any session.
        super(db, SCHEMA_VERSION);
        registerDaoClass(DbProductDao.class);
        registerDaoClass(DbPromotionSpecialPriceDao.class);
        registerDaoClass(DbBuyFullProjectDao.class);
        registerDaoClass(DbCombinationProjectDao.class);
        registerDaoClass(DbProductBrandDao.class);
        registerDaoClass(DbProductCategoryDao.class);
        registerDaoClass(DbUserDao.class);
        registerDaoClass(DbScBillPayDetailDao.class);
        registerDaoClass(DbProductStandardDao.class);
        registerDaoClass(DbPaymentWayDao.class);
        registerDaoClass(DbScProductDao.class);
        registerDaoClass(DbBuyFreeDetailDao.class);
        registerDaoClass(DbBuyGiftDetailDao.class);
        registerDaoClass(DbPromotionDiscountDao.class);
        registerDaoClass(DbFullReduceDetailDao.class);
        registerDaoClass(DbScBillDao.class);
        registerDaoClass(DbBuyFreeProjectDao.class);
        registerDaoClass(DbCombinationDetailDao.class);
        registerDaoClass(DbFullReduceProjectDao.class);
        registerDaoClass(DbBusinessScopeDao.class);
        registerDaoClass(DbBuyFullGiftCouponDetailDao.class);
        registerDaoClass(DbWeightProductTransmitDao.class);
        registerDaoClass(DbStandardBarCodeDao.class);
        registerDaoClass(DbShiftDao.class);
        registerDaoClass(DbBuyFullGiftCouponProjectDao.class);
        registerDaoClass(DbSettingDao.class);
        registerDaoClass(DbBuyGiftProjectDao.class);
        registerDaoClass(DbLadderSpecialPriceDao.class);
        registerDaoClass(DbBuyFullDetailDao.class);
        registerDaoClass(DbMultipleSpecialPriceDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope gives each DaoSession its own identity cache, so loading the same row
        // twice within one session returns the same entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Lets callers pick a different identity scope, for example to switch off the cache. The same
     * db and daoConfigMap are shared by all sessions from this master.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Passes SCHEMA_VERSION to the platform helper, which calls onCreate when the file has no
     * schema yet and onUpgrade when the stored version is lower. Being abstract, it is used
     * through a subclass such as DevOpenHelper.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }
        
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }
        
        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs only for a new database, so every table is absent and ifNotExists can be false.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
        
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Any version change, for example a stored 214 against SCHEMA_VERSION 215, removes
            // every table along with all its rows, including those for users, bills and settings.
            dropAllTables(db, true);
            // Recreates the now-empty schema through the inherited onCreate, so the file ends up
            // matching SCHEMA_VERSION with no data.
            onCreate(db);
        }
    }
    
}
