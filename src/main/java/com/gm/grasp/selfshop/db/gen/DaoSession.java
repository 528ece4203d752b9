/*
 * Groups one greenDAO data-access object for each of thirty entity types into a single session
 * over one database. The constructor copies each DAO's configuration from the supplied map and
 * gives each copy its own identity scope of the requested type. It then builds each DAO over its
 * copy with a reference back to this session, and registers the DAO under its entity class. That
 * registration lets the generic entity methods inherited from AbstractDaoSession find the right
 * DAO from an object's class. clear() empties every identity scope at once, and the getters hand
 * out the DAOs built in the constructor, which all share the same database and scopes.
 */
package com.gm.grasp.selfshop.db.gen;

import com.gm.grasp.selfshop.db.entity.DbBusinessScope;
import com.gm.grasp.selfshop.db.entity.DbBuyFreeDetail;
import com.gm.grasp.selfshop.db.entity.DbBuyFreeProject;
import com.gm.grasp.selfshop.db.entity.DbBuyFullDetail;
import com.gm.grasp.selfshop.db.entity.DbBuyFullGiftCouponDetail;
import com.gm.grasp.selfshop.db.entity.DbBuyFullGiftCouponProject;
import com.gm.grasp.selfshop.db.entity.DbBuyFullProject;
import com.gm.grasp.selfshop.db.entity.DbBuyGiftDetail;
import com.gm.grasp.selfshop.db.entity.DbBuyGiftProject;
import com.gm.grasp.selfshop.db.entity.DbCombinationDetail;
import com.gm.grasp.selfshop.db.entity.DbCombinationProject;
import com.gm.grasp.selfshop.db.entity.DbFullReduceDetail;
import com.gm.grasp.selfshop.db.entity.DbFullReduceProject;
import com.gm.grasp.selfshop.db.entity.DbLadderSpecialPrice;
import com.gm.grasp.selfshop.db.entity.DbMultipleSpecialPrice;
import com.gm.grasp.selfshop.db.entity.DbPaymentWay;
import com.gm.grasp.selfshop.db.entity.DbProduct;
import com.gm.grasp.selfshop.db.entity.DbProductBrand;
import com.gm.grasp.selfshop.db.entity.DbProductCategory;
import com.gm.grasp.selfshop.db.entity.DbProductStandard;
import com.gm.grasp.selfshop.db.entity.DbPromotionDiscount;
import com.gm.grasp.selfshop.db.entity.DbPromotionSpecialPrice;
import com.gm.grasp.selfshop.db.entity.DbScBill;
import com.gm.grasp.selfshop.db.entity.DbScBillPayDetail;
import com.gm.grasp.selfshop.db.entity.DbScProduct;
import com.gm.grasp.selfshop.db.entity.DbSetting;
import com.gm.grasp.selfshop.db.entity.DbShift;
import com.gm.grasp.selfshop.db.entity.DbStandardBarCode;
import com.gm.grasp.selfshop.db.entity.DbUser;
import com.gm.grasp.selfshop.db.entity.DbWeightProductTransmit;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Each of the thirty entity types appears in four matching places: a config field, a DAO field, a
 * registration and a clear line. A new entity needs an entry in every place, plus a getter, or
 * part of the session will not know about it.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are this session's private copies of the table metadata, one per DAO. They also hold
     * the identity scopes that clear() reaches through them, so they are kept as fields even after
     * the DAOs are built.
     */
    private final DaoConfig dbProductDaoConfig;
    private final DaoConfig dbPromotionSpecialPriceDaoConfig;
    private final DaoConfig dbBuyFullProjectDaoConfig;
    private final DaoConfig dbCombinationProjectDaoConfig;
    private final DaoConfig dbProductBrandDaoConfig;
    private final DaoConfig dbProductCategoryDaoConfig;
    private final DaoConfig dbUserDaoConfig;
    private final DaoConfig dbScBillPayDetailDaoConfig;
    private final DaoConfig dbProductStandardDaoConfig;
    private final DaoConfig dbPaymentWayDaoConfig;
    private final DaoConfig dbScProductDaoConfig;
    private final DaoConfig dbBuyFreeDetailDaoConfig;
    private final DaoConfig dbBuyGiftDetailDaoConfig;
    private final DaoConfig dbPromotionDiscountDaoConfig;
    private final DaoConfig dbFullReduceDetailDaoConfig;
    private final DaoConfig dbScBillDaoConfig;
    private final DaoConfig dbBuyFreeProjectDaoConfig;
    private final DaoConfig dbCombinationDetailDaoConfig;
    private final DaoConfig dbFullReduceProjectDaoConfig;
    private final DaoConfig dbBusinessScopeDaoConfig;
    private final DaoConfig dbBuyFullGiftCouponDetailDaoConfig;
    private final DaoConfig dbWeightProductTransmitDaoConfig;
    private final DaoConfig dbStandardBarCodeDaoConfig;
    private final DaoConfig dbShiftDaoConfig;
    private final DaoConfig dbBuyFullGiftCouponProjectDaoConfig;
    private final DaoConfig dbSettingDaoConfig;
    private final DaoConfig dbBuyGiftProjectDaoConfig;
    private final DaoConfig dbLadderSpecialPriceDaoConfig;
    private final DaoConfig dbBuyFullDetailDaoConfig;
    private final DaoConfig dbMultipleSpecialPriceDaoConfig;

    /**
     * Each DAO is created once in the constructor and never reassigned, so every getter call
     * returns the same instance for the life of the session.
     */
    private final DbProductDao dbProductDao;
    private final DbPromotionSpecialPriceDao dbPromotionSpecialPriceDao;
    private final DbBuyFullProjectDao dbBuyFullProjectDao;
    private final DbCombinationProjectDao dbCombinationProjectDao;
    private final DbProductBrandDao dbProductBrandDao;
    private final DbProductCategoryDao dbProductCategoryDao;
    private final DbUserDao dbUserDao;
    private final DbScBillPayDetailDao dbScBillPayDetailDao;
    private final DbProductStandardDao dbProductStandardDao;
    private final DbPaymentWayDao dbPaymentWayDao;
    private final DbScProductDao dbScProductDao;
    private final DbBuyFreeDetailDao dbBuyFreeDetailDao;
    private final DbBuyGiftDetailDao dbBuyGiftDetailDao;
    private final DbPromotionDiscountDao dbPromotionDiscountDao;
    private final DbFullReduceDetailDao dbFullReduceDetailDao;
    private final DbScBillDao dbScBillDao;
    private final DbBuyFreeProjectDao dbBuyFreeProjectDao;
    private final DbCombinationDetailDao dbCombinationDetailDao;
    private final DbFullReduceProjectDao dbFullReduceProjectDao;
    private final DbBusinessScopeDao dbBusinessScopeDao;
    private final DbBuyFullGiftCouponDetailDao dbBuyFullGiftCouponDetailDao;
    private final DbWeightProductTransmitDao dbWeightProductTransmitDao;
    private final DbStandardBarCodeDao dbStandardBarCodeDao;
    private final DbShiftDao dbShiftDao;
    private final DbBuyFullGiftCouponProjectDao dbBuyFullGiftCouponProjectDao;
    private final DbSettingDao dbSettingDao;
    private final DbBuyGiftProjectDao dbBuyGiftProjectDao;
    private final DbLadderSpecialPriceDao dbLadderSpecialPriceDao;
    private final DbBuyFullDetailDao dbBuyFullDetailDao;
    private final DbMultipleSpecialPriceDao dbMultipleSpecialPriceDao;

    /**
     * Precondition: daoConfigMap must hold an entry for each of the thirty DAO classes used below.
     * A missing key makes get return null, and the chained clone() then throws
     * NullPointerException before the session exists. The type argument applies to every DAO. With
     * IdentityScopeType.Session, loading the same primary key twice returns the same object. With
     * IdentityScopeType.None, each load builds a fresh object.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps this database and uses it for the session's transaction helpers,
        // such as runInTx and callInTx.
        super(db);
        // The clone keeps the shared map entry untouched, so the identity scope set up on the next
        // line belongs to this session only. Two sessions made from the same map therefore never
        // share cached entities.
        dbProductDaoConfig = daoConfigMap.get(DbProductDao.class)
                .clone();
        // This must run before the DAO is constructed below, because a greenDAO DAO takes its
        // identity scope from the config when it is built. A scope initialised after that point
        // would not be seen by the DAO.
        dbProductDaoConfig.initIdentityScope(type);
        dbPromotionSpecialPriceDaoConfig = daoConfigMap.get(DbPromotionSpecialPriceDao.class)
                .clone();
        dbPromotionSpecialPriceDaoConfig.initIdentityScope(type);
        dbBuyFullProjectDaoConfig = daoConfigMap.get(DbBuyFullProjectDao.class)
                .clone();
        dbBuyFullProjectDaoConfig.initIdentityScope(type);
        dbCombinationProjectDaoConfig = daoConfigMap.get(DbCombinationProjectDao.class)
                .clone();
        dbCombinationProjectDaoConfig.initIdentityScope(type);
        dbProductBrandDaoConfig = daoConfigMap.get(DbProductBrandDao.class)
                .clone();
        dbProductBrandDaoConfig.initIdentityScope(type);
        dbProductCategoryDaoConfig = daoConfigMap.get(DbProductCategoryDao.class)
                .clone();
        dbProductCategoryDaoConfig.initIdentityScope(type);
        dbUserDaoConfig = daoConfigMap.get(DbUserDao.class)
                .clone();
        dbUserDaoConfig.initIdentityScope(type);
        dbScBillPayDetailDaoConfig = daoConfigMap.get(DbScBillPayDetailDao.class)
                .clone();
        dbScBillPayDetailDaoConfig.initIdentityScope(type);
        dbProductStandardDaoConfig = daoConfigMap.get(DbProductStandardDao.class)
                .clone();
        dbProductStandardDaoConfig.initIdentityScope(type);
        dbPaymentWayDaoConfig = daoConfigMap.get(DbPaymentWayDao.class)
                .clone();
        dbPaymentWayDaoConfig.initIdentityScope(type);
        dbScProductDaoConfig = daoConfigMap.get(DbScProductDao.class)
                .clone();
        dbScProductDaoConfig.initIdentityScope(type);
        dbBuyFreeDetailDaoConfig = daoConfigMap.get(DbBuyFreeDetailDao.class)
                .clone();
        dbBuyFreeDetailDaoConfig.initIdentityScope(type);
        dbBuyGiftDetailDaoConfig = daoConfigMap.get(DbBuyGiftDetailDao.class)
                .clone();
        dbBuyGiftDetailDaoConfig.initIdentityScope(type);
        dbPromotionDiscountDaoConfig = daoConfigMap.get(DbPromotionDiscountDao.class)
                .clone();
        dbPromotionDiscountDaoConfig.initIdentityScope(type);
        dbFullReduceDetailDaoConfig = daoConfigMap.get(DbFullReduceDetailDao.class)
                .clone();
        dbFullReduceDetailDaoConfig.initIdentityScope(type);
        // This follows the same clone-then-scope pair as every other entity. Swapping the two
        // steps would put the scope on the shared map entry instead of on this session's copy.
        dbScBillDaoConfig = daoConfigMap.get(DbScBillDao.class)
                .clone();
        dbScBillDaoConfig.initIdentityScope(type);
        dbBuyFreeProjectDaoConfig = daoConfigMap.get(DbBuyFreeProjectDao.class)
                .clone();
        dbBuyFreeProjectDaoConfig.initIdentityScope(type);
        dbCombinationDetailDaoConfig = daoConfigMap.get(DbCombinationDetailDao.class)
                .clone();
        dbCombinationDetailDaoConfig.initIdentityScope(type);
        dbFullReduceProjectDaoConfig = daoConfigMap.get(DbFullReduceProjectDao.class)
                .clone();
        dbFullReduceProjectDaoConfig.initIdentityScope(type);
        dbBusinessScopeDaoConfig = daoConfigMap.get(DbBusinessScopeDao.class)
                .clone();
        dbBusinessScopeDaoConfig.initIdentityScope(type);
        dbBuyFullGiftCouponDetailDaoConfig = daoConfigMap.get(DbBuyFullGiftCouponDetailDao.class)
                .clone();
        dbBuyFullGiftCouponDetailDaoConfig.initIdentityScope(type);
        dbWeightProductTransmitDaoConfig = daoConfigMap.get(DbWeightProductTransmitDao.class)
                .clone();
        dbWeightProductTransmitDaoConfig.initIdentityScope(type);
        dbStandardBarCodeDaoConfig = daoConfigMap.get(DbStandardBarCodeDao.class)
                .clone();
        dbStandardBarCodeDaoConfig.initIdentityScope(type);
        dbShiftDaoConfig = daoConfigMap.get(DbShiftDao.class)
                .clone();
        dbShiftDaoConfig.initIdentityScope(type);
        dbBuyFullGiftCouponProjectDaoConfig = daoConfigMap.get(DbBuyFullGiftCouponProjectDao.class)
                .clone();
        dbBuyFullGiftCouponProjectDaoConfig.initIdentityScope(type);
        dbSettingDaoConfig = daoConfigMap.get(DbSettingDao.class)
                .clone();
        dbSettingDaoConfig.initIdentityScope(type);
        dbBuyGiftProjectDaoConfig = daoConfigMap.get(DbBuyGiftProjectDao.class)
                .clone();
        dbBuyGiftProjectDaoConfig.initIdentityScope(type);
        dbLadderSpecialPriceDaoConfig = daoConfigMap.get(DbLadderSpecialPriceDao.class)
                .clone();
        dbLadderSpecialPriceDaoConfig.initIdentityScope(type);
        dbBuyFullDetailDaoConfig = daoConfigMap.get(DbBuyFullDetailDao.class)
                .clone();
        dbBuyFullDetailDaoConfig.initIdentityScope(type);
        dbMultipleSpecialPriceDaoConfig = daoConfigMap.get(DbMultipleSpecialPriceDao.class)
                .clone();
        // This is the last clone-and-scope pair. Every config is complete at this point, which is
        // the state the DAO constructors below rely on.
        dbMultipleSpecialPriceDaoConfig.initIdentityScope(type);

        // Each DAO receives its own prepared config and this session. The session reference ties
        // the DAO to this session's database and lets it reach the session it was created by.
        dbProductDao = new DbProductDao(dbProductDaoConfig, this);
        dbPromotionSpecialPriceDao = new DbPromotionSpecialPriceDao(dbPromotionSpecialPriceDaoConfig, this);
        dbBuyFullProjectDao = new DbBuyFullProjectDao(dbBuyFullProjectDaoConfig, this);
        dbCombinationProjectDao = new DbCombinationProjectDao(dbCombinationProjectDaoConfig, this);
        dbProductBrandDao = new DbProductBrandDao(dbProductBrandDaoConfig, this);
        dbProductCategoryDao = new DbProductCategoryDao(dbProductCategoryDaoConfig, this);
        dbUserDao = new DbUserDao(dbUserDaoConfig, this);
        dbScBillPayDetailDao = new DbScBillPayDetailDao(dbScBillPayDetailDaoConfig, this);
        dbProductStandardDao = new DbProductStandardDao(dbProductStandardDaoConfig, this);
        dbPaymentWayDao = new DbPaymentWayDao(dbPaymentWayDaoConfig, this);
        dbScProductDao = new DbScProductDao(dbScProductDaoConfig, this);
        dbBuyFreeDetailDao = new DbBuyFreeDetailDao(dbBuyFreeDetailDaoConfig, this);
        dbBuyGiftDetailDao = new DbBuyGiftDetailDao(dbBuyGiftDetailDaoConfig, this);
        dbPromotionDiscountDao = new DbPromotionDiscountDao(dbPromotionDiscountDaoConfig, this);
        dbFullReduceDetailDao = new DbFullReduceDetailDao(dbFullReduceDetailDaoConfig, this);
        // As with the other DAOs, this one shares the database and the identity scope type of the
        // session. Writes made through it and through the pay-detail DAO inside one runInTx call
        // fall in the same transaction.
        dbScBillDao = new DbScBillDao(dbScBillDaoConfig, this);
        dbBuyFreeProjectDao = new DbBuyFreeProjectDao(dbBuyFreeProjectDaoConfig, this);
        dbCombinationDetailDao = new DbCombinationDetailDao(dbCombinationDetailDaoConfig, this);
        dbFullReduceProjectDao = new DbFullReduceProjectDao(dbFullReduceProjectDaoConfig, this);
        dbBusinessScopeDao = new DbBusinessScopeDao(dbBusinessScopeDaoConfig, this);
        dbBuyFullGiftCouponDetailDao = new DbBuyFullGiftCouponDetailDao(dbBuyFullGiftCouponDetailDaoConfig, this);
        dbWeightProductTransmitDao = new DbWeightProductTransmitDao(dbWeightProductTransmitDaoConfig, this);
        dbStandardBarCodeDao = new DbStandardBarCodeDao(dbStandardBarCodeDaoConfig, this);
        dbShiftDao = new DbShiftDao(dbShiftDaoConfig, this);
        dbBuyFullGiftCouponProjectDao = new DbBuyFullGiftCouponProjectDao(dbBuyFullGiftCouponProjectDaoConfig, this);
        dbSettingDao = new DbSettingDao(dbSettingDaoConfig, this);
        dbBuyGiftProjectDao = new DbBuyGiftProjectDao(dbBuyGiftProjectDaoConfig, this);
        dbLadderSpecialPriceDao = new DbLadderSpecialPriceDao(dbLadderSpecialPriceDaoConfig, this);
        dbBuyFullDetailDao = new DbBuyFullDetailDao(dbBuyFullDetailDaoConfig, this);
        // All thirty DAOs exist from here on, so registration can refer to each of them.
        dbMultipleSpecialPriceDao = new DbMultipleSpecialPriceDao(dbMultipleSpecialPriceDaoConfig, this);

        // registerDao records entity class to DAO in the base class's map. Inherited calls such as
        // insert(entity), update(entity), delete(entity), load(Class, key) and loadAll(Class) look
        // up the DAO by class there. An entity class left out here makes those calls fail for that
        // class even though its DAO exists.
        registerDao(DbProduct.class, dbProductDao);
        registerDao(DbPromotionSpecialPrice.class, dbPromotionSpecialPriceDao);
        registerDao(DbBuyFullProject.class, dbBuyFullProjectDao);
        registerDao(DbCombinationProject.class, dbCombinationProjectDao);
        registerDao(DbProductBrand.class, dbProductBrandDao);
        registerDao(DbProductCategory.class, dbProductCategoryDao);
        registerDao(DbUser.class, dbUserDao);
        registerDao(DbScBillPayDetail.class, dbScBillPayDetailDao);
        registerDao(DbProductStandard.class, dbProductStandardDao);
        registerDao(DbPaymentWay.class, dbPaymentWayDao);
        registerDao(DbScProduct.class, dbScProductDao);
        registerDao(DbBuyFreeDetail.class, dbBuyFreeDetailDao);
        registerDao(DbBuyGiftDetail.class, dbBuyGiftDetailDao);
        registerDao(DbPromotionDiscount.class, dbPromotionDiscountDao);
        registerDao(DbFullReduceDetail.class, dbFullReduceDetailDao);
        // This registration lets a bill object be passed to the session's generic insert or update
        // without naming its DAO, because the lookup uses the object's runtime class.
        registerDao(DbScBill.class, dbScBillDao);
        registerDao(DbBuyFreeProject.class, dbBuyFreeProjectDao);
        registerDao(DbCombinationDetail.class, dbCombinationDetailDao);
        registerDao(DbFullReduceProject.class, dbFullReduceProjectDao);
        registerDao(DbBusinessScope.class, dbBusinessScopeDao);
        registerDao(DbBuyFullGiftCouponDetail.class, dbBuyFullGiftCouponDetailDao);
        registerDao(DbWeightProductTransmit.class, dbWeightProductTransmitDao);
        registerDao(DbStandardBarCode.class, dbStandardBarCodeDao);
        registerDao(DbShift.class, dbShiftDao);
        registerDao(DbBuyFullGiftCouponProject.class, dbBuyFullGiftCouponProjectDao);
        registerDao(DbSetting.class, dbSettingDao);
        registerDao(DbBuyGiftProject.class, dbBuyGiftProjectDao);
        registerDao(DbLadderSpecialPrice.class, dbLadderSpecialPriceDao);
        registerDao(DbBuyFullDetail.class, dbBuyFullDetailDao);
        // Registrations are keyed by class, so their order has no effect. Registering the same
        // class twice would replace the earlier DAO in the map.
        registerDao(DbMultipleSpecialPrice.class, dbMultipleSpecialPriceDao);
    }
    
    /**
     * clear() drops every cached entity from all thirty identity scopes, so the next load of any
     * key reads the row from the database again. Rows in the database are not changed. Objects
     * handed out before the call stay usable, but a later load of the same key returns a different
     * instance. Under IdentityScopeType.None there is no cache to empty.
     */
    public void clear() {
        // The scopes are cleared one per config, so an entity type missing from this list would
        // keep its cache after clear() while the others are emptied.
        dbProductDaoConfig.clearIdentityScope();
        dbPromotionSpecialPriceDaoConfig.clearIdentityScope();
        dbBuyFullProjectDaoConfig.clearIdentityScope();
        dbCombinationProjectDaoConfig.clearIdentityScope();
        dbProductBrandDaoConfig.clearIdentityScope();
        dbProductCategoryDaoConfig.clearIdentityScope();
        dbUserDaoConfig.clearIdentityScope();
        dbScBillPayDetailDaoConfig.clearIdentityScope();
        dbProductStandardDaoConfig.clearIdentityScope();
        dbPaymentWayDaoConfig.clearIdentityScope();
        dbScProductDaoConfig.clearIdentityScope();
        dbBuyFreeDetailDaoConfig.clearIdentityScope();
        dbBuyGiftDetailDaoConfig.clearIdentityScope();
        dbPromotionDiscountDaoConfig.clearIdentityScope();
        dbFullReduceDetailDaoConfig.clearIdentityScope();
        dbScBillDaoConfig.clearIdentityScope();
        dbBuyFreeProjectDaoConfig.clearIdentityScope();
        dbCombinationDetailDaoConfig.clearIdentityScope();
        dbFullReduceProjectDaoConfig.clearIdentityScope();
        dbBusinessScopeDaoConfig.clearIdentityScope();
        dbBuyFullGiftCouponDetailDaoConfig.clearIdentityScope();
        dbWeightProductTransmitDaoConfig.clearIdentityScope();
        dbStandardBarCodeDaoConfig.clearIdentityScope();
        dbShiftDaoConfig.clearIdentityScope();
        dbBuyFullGiftCouponProjectDaoConfig.clearIdentityScope();
        dbSettingDaoConfig.clearIdentityScope();
        dbBuyGiftProjectDaoConfig.clearIdentityScope();
        dbLadderSpecialPriceDaoConfig.clearIdentityScope();
        dbBuyFullDetailDaoConfig.clearIdentityScope();
        // This is the last scope cleared. There is no ordering dependency between the lines,
        // because each scope is independent of the others.
        dbMultipleSpecialPriceDaoConfig.clearIdentityScope();
    }

    /**
     * Like every getter here, this returns the single DAO built in the constructor. Callers may
     * keep the reference for as long as the session lives; entities loaded through it go into this
     * session's identity scope.
     */
    public DbProductDao getDbProductDao() {
        return dbProductDao;
    }

    public DbPromotionSpecialPriceDao getDbPromotionSpecialPriceDao() {
        return dbPromotionSpecialPriceDao;
    }

    public DbBuyFullProjectDao getDbBuyFullProjectDao() {
        return dbBuyFullProjectDao;
    }

    public DbCombinationProjectDao getDbCombinationProjectDao() {
        return dbCombinationProjectDao;
    }

    public DbProductBrandDao getDbProductBrandDao() {
        return dbProductBrandDao;
    }

    public DbProductCategoryDao getDbProductCategoryDao() {
        return dbProductCategoryDao;
    }

    public DbUserDao getDbUserDao() {
        return dbUserDao;
    }

    /**
     * The pay-detail DAO works against the same database and session as the bill DAO.
     * Transactional work that spans both tables can therefore be done inside one of the session's
     * transaction helpers.
     */
    public DbScBillPayDetailDao getDbScBillPayDetailDao() {
        return dbScBillPayDetailDao;
    }

    public DbProductStandardDao getDbProductStandardDao() {
        return dbProductStandardDao;
    }

    public DbPaymentWayDao getDbPaymentWayDao() {
        return dbPaymentWayDao;
    }

    public DbScProductDao getDbScProductDao() {
        return dbScProductDao;
    }

    public DbBuyFreeDetailDao getDbBuyFreeDetailDao() {
        return dbBuyFreeDetailDao;
    }

    public DbBuyGiftDetailDao getDbBuyGiftDetailDao() {
        return dbBuyGiftDetailDao;
    }

    public DbPromotionDiscountDao getDbPromotionDiscountDao() {
        return dbPromotionDiscountDao;
    }

    public DbFullReduceDetailDao getDbFullReduceDetailDao() {
        return dbFullReduceDetailDao;
    }

    /**
     * The bill DAO is fetched here. Its cached bill objects are shared with any other caller of
     * this same session until clear() is called.
     */
    public DbScBillDao getDbScBillDao() {
        return dbScBillDao;
    }

    public DbBuyFreeProjectDao getDbBuyFreeProjectDao() {
        return dbBuyFreeProjectDao;
    }

    public DbCombinationDetailDao getDbCombinationDetailDao() {
        return dbCombinationDetailDao;
    }

    public DbFullReduceProjectDao getDbFullReduceProjectDao() {
        return dbFullReduceProjectDao;
    }

    public DbBusinessScopeDao getDbBusinessScopeDao() {
        return dbBusinessScopeDao;
    }

    public DbBuyFullGiftCouponDetailDao getDbBuyFullGiftCouponDetailDao() {
        return dbBuyFullGiftCouponDetailDao;
    }

    /**
     * This getter works like the others; it has no per-call setup, so calling it repeatedly costs
     * only a field read.
     */
    public DbWeightProductTransmitDao getDbWeightProductTransmitDao() {
        return dbWeightProductTransmitDao;
    }

    public DbStandardBarCodeDao getDbStandardBarCodeDao() {
        return dbStandardBarCodeDao;
    }

    public DbShiftDao getDbShiftDao() {
        return dbShiftDao;
    }

    public DbBuyFullGiftCouponProjectDao getDbBuyFullGiftCouponProjectDao() {
        return dbBuyFullGiftCouponProjectDao;
    }

    public DbSettingDao getDbSettingDao() {
        return dbSettingDao;
    }

    public DbBuyGiftProjectDao getDbBuyGiftProjectDao() {
        return dbBuyGiftProjectDao;
    }

    public DbLadderSpecialPriceDao getDbLadderSpecialPriceDao() {
        return dbLadderSpecialPriceDao;
    }

    public DbBuyFullDetailDao getDbBuyFullDetailDao() {
        return dbBuyFullDetailDao;
    }

    /**
     * This is the last getter. Callers that need a DAO for a class chosen at runtime can use the
     * inherited getDao(Class) instead, which reads the map filled by the registrations above.
     */
    public DbMultipleSpecialPriceDao getDbMultipleSpecialPriceDao() {
        return dbMultipleSpecialPriceDao;
    }

}
