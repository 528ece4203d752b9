/*
 * Builds a greenDAO schema of the shop database and runs the greenDAO generator on it, writing
 * entity and DAO sources under the directory given as the first argument. Each entity comes from
 * one e() call with a compact field string, which adds an autoincrement id and then one property
 * per token. p() looks properties up by name so that main can link DbScBill to its product lines
 * and pay details. Every entity has to be added before the relations and before generateAll,
 * because all three read the one static schema.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

/**
 * greenDAO schema: java -cp greendao-generator.jar:freemarker.jar tools/DbSchema.java OUT_DIR
 * Types: S String (U unique, X indexed), L Long, I Integer, d double, i int, b boolean (lower case = not null).
 * DaoMaster/DaoSession are the committed ones, so the generated ones are deleted.
 */
public class DbSchema {
    /**
     * e(), p() and main all use this one schema, so entities accumulate here in call order; 215 is
     * passed to greenDAO as the schema version.
     */
    static Schema schema = new Schema(215, "com.gm.grasp.selfshop.db.entity");

    /**
     * Each token is a name, a colon and one type letter, and the last letter picks the property
     * kind; a letter not in the switch adds nothing and raises no error.
     */
    static Entity e(String name, String fields) {
        Entity e = schema.addEntity(name);
        e.addIdProperty().autoincrement();
        for (String f : fields.split(" ")) {
            // An empty field string, or a doubled space, gives empty tokens; they are skipped
            // here, so e("DbBusinessScope", "") yields an entity with only its id.
            if (f.isEmpty()) continue;
            // Dropping the last two characters removes the colon and the type letter, so "price:d"
            // becomes a not-null double property named "price".
            String n = f.substring(0, f.length() - 2);
            switch (f.charAt(f.length() - 1)) {
                case 'S': e.addStringProperty(n); break;
                case 'L': e.addLongProperty(n); break;
                case 'I': e.addIntProperty(n); break;
                case 'd': e.addDoubleProperty(n).notNull(); break;
                case 'i': e.addIntProperty(n).notNull(); break;
                case 'b': e.addBooleanProperty(n).notNull(); break;
                case 'U': e.addStringProperty(n).unique(); break;
                case 'X': e.addStringProperty(n).index(); break;
            }
        }
        return e;
    }

    /**
     * This is a linear search by name; a name that e() never added throws IllegalArgumentException
     * carrying that name, so a typo in main stops the run before anything is generated.
     */
    static Property p(Entity e, String name) {
        for (Property p : e.getProperties()) if (p.getPropertyName().equals(name)) return p;
        throw new IllegalArgumentException(name);
    }

    public static void main(String[] args) throws Exception {
        schema.setDefaultJavaPackageDao("com.gm.grasp.selfshop.db.gen");
        // The trailing space keeps the next field a separate token after concatenation, giving
        // e.g. "projectId:L name:S standardId:L price:d memberOnly:b" for DbPromotionSpecialPrice.
        String project = "projectId:L name:S ";
        e("DbProduct", "name:S brandId:L categoryId:L isJoinPromotion:b");
        e("DbPromotionSpecialPrice", project + "standardId:L price:d memberOnly:b");
        e("DbBuyFullProject", "name:S fullQty:d discount:d memberOnly:b");
        e("DbCombinationProject", "name:S price:d memberOnly:b");
        e("DbProductBrand", "name:S");
        e("DbProductCategory", "name:S");
        e("DbUser", "name:S userName:S posClientSalt:S posClientPassword:S productMinDiscountPercent:d"
                + " billMaxDiscountTotal:d permission:S isAllPosRight:b");
        Entity pay = e("DbScBillPayDetail", "billNumber:X paymentWayId:L paymentWayName:S paymentWayCode:S amount:d"
                + " couponId:L couponNo:S memberPayId:L outTradeNo:S tradeNo:S payOrderType:S memberName:S"
                + " memberUserId:L couponName:S promotionId:L promotionName:S couponUsableQty:i processMode:i");
        e("DbProductStandard", "productId:L name:S price:d memberPrice:d");
        e("DbPaymentWay", "name:S code:S");
        Entity line = e("DbScProduct", "productGuid:S billNumber:X productId:L standardId:L brandId:L categoryId:L"
                + " barCode:S productName:S standardName:S qty:d price:d memberPrice:d originalTotal:d"
                + " discountTotal:d finalTotal:d finalPrice:d couponPromotionTotal:d isJoinPromotion:b");
        // The DbScProduct entity class is not generated, but its DAO still is, so the app must
        // supply a DbScProduct class of its own.
        line.setSkipGeneration(true);
        e("DbBuyFreeDetail", "");
        e("DbBuyGiftDetail", "");
        e("DbPromotionDiscount", project + "standardId:L discount:d memberOnly:b");
        e("DbFullReduceDetail", "projectId:L standardId:L");
        Entity bill = e("DbScBill", "billNumber:U originalTotal:d discountTotal:d finalTotal:d productTotalQty:d"
                + " moLin:d state:i createTime:S payTime:S memberId:L memberCardNum:S shiftKey:S userId:L storeId:L");
        e("DbBuyFreeProject", "");
        e("DbCombinationDetail", "projectId:L standardId:L qty:d");
        e("DbFullReduceProject", "name:S fullAmount:d reduceAmount:d memberOnly:b");
        e("DbBusinessScope", "");
        e("DbBuyFullGiftCouponDetail", "");
        e("DbWeightProductTransmit", "");
        e("DbStandardBarCode", "standardId:L barCode:X");
        e("DbShift", "shiftKey:S userId:L storeId:L bindId:L startTime:S endTime:S state:i amount:d");
        e("DbBuyFullGiftCouponProject", "name:S fullAmount:d couponId:L memberOnly:b");
        e("DbSetting", "name:S value:I");
        e("DbBuyGiftProject", "");
        e("DbLadderSpecialPrice", "");
        e("DbBuyFullDetail", "projectId:L standardId:L");
        e("DbMultipleSpecialPrice", "");

        // Both to-many relations join on billNumber, not on the id: a bill's lines and pay details
        // are the rows whose indexed billNumber equals the bill's unique billNumber. These lookups
        // only work after the e() calls above have created the properties.
        Property[] number = {p(bill, "billNumber")};
        bill.addToMany(number, line, new Property[]{p(line, "billNumber")}).setName("clientBillOrderDetailList");
        bill.addToMany(number, pay, new Property[]{p(pay, "billNumber")}).setName("payDetailList");

        // A first argument is required; without one, args[0] throws before anything is written,
        // and createDirectories does nothing if the folder already exists.
        Path out = Paths.get(args[0]);
        Files.createDirectories(out);
        new DaoGenerator().generateAll(schema, out.toString());
        // This path matches the package given to setDefaultJavaPackageDao; if either file is
        // missing there, Files.delete throws NoSuchFileException and the run fails after
        // generation.
        Path gen = out.resolve("com/gm/grasp/selfshop/db/gen");
        Files.delete(gen.resolve("DaoMaster.java"));
        Files.delete(gen.resolve("DaoSession.java"));
    }
}
