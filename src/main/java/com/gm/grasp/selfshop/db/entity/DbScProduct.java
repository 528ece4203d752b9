/*
 * A bill line: the product and standard sold, the bill number it belongs to, and the quantity,
 * prices and totals stored as doubles. Its fields are private, so the generated DAO can reach them
 * only through the constructors and the getters and setters. Renaming any of these breaks that
 * DAO. DbHelper saves a line with insert-or-replace and deletes lines by bill number. clone gives
 * an independent copy, because every field is a primitive, a Long or a String.
 */
package com.gm.grasp.selfshop.db.entity;

/** A bill line. Hand-written (the schema skips its generation) so that it can be cloned; its DAO is generated. */
public class DbScProduct implements Cloneable {
    /**
     * The row key for insert-or-replace: two lines with the same id share one row.
     */
    private Long id;
    private String productGuid;
    /**
     * DbHelper.deleteDbScBill finds lines by this value, so a line moved to another number is not
     * deleted along with its old bill.
     */
    private String billNumber;
    private Long productId;
    private Long standardId;
    private Long brandId;
    private Long categoryId;
    private String barCode;
    private String productName;
    private String standardName;
    /**
     * A double, so fractional quantities can be held.
     */
    private double qty;
    private double price;
    private double memberPrice;
    private double originalTotal;
    private double discountTotal;
    private double finalTotal;
    private double finalPrice;
    private double couponPromotionTotal;
    /**
     * Primitive, so it is false for lines built with the empty constructor.
     */
    private boolean isJoinPromotion;

    /**
     * Leaves references null and numbers at zero.
     */
    public DbScProduct() {
    }

    /**
     * Arguments follow field order, and every positional caller depends on it, so adding a field
     * means changing each call.
     */
    public DbScProduct(Long id, String productGuid, String billNumber, Long productId, Long standardId,
            Long brandId, Long categoryId, String barCode, String productName, String standardName,
            double qty, double price, double memberPrice, double originalTotal, double discountTotal,
            double finalTotal, double finalPrice, double couponPromotionTotal, boolean isJoinPromotion) {
        this.id = id;
        this.productGuid = productGuid;
        this.billNumber = billNumber;
        this.productId = productId;
        this.standardId = standardId;
        this.brandId = brandId;
        this.categoryId = categoryId;
        this.barCode = barCode;
        this.productName = productName;
        this.standardName = standardName;
        this.qty = qty;
        this.price = price;
        this.memberPrice = memberPrice;
        this.originalTotal = originalTotal;
        this.discountTotal = discountTotal;
        this.finalTotal = finalTotal;
        this.finalPrice = finalPrice;
        this.couponPromotionTotal = couponPromotionTotal;
        this.isJoinPromotion = isJoinPromotion;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getProductGuid() { return productGuid; }
    public void setProductGuid(String productGuid) { this.productGuid = productGuid; }
    public String getBillNumber() { return billNumber; }
    public void setBillNumber(String billNumber) { this.billNumber = billNumber; }
    public Long getProductId() { return productId; }
    public void setProductId(Long productId) { this.productId = productId; }
    public Long getStandardId() { return standardId; }
    public void setStandardId(Long standardId) { this.standardId = standardId; }
    public Long getBrandId() { return brandId; }
    public void setBrandId(Long brandId) { this.brandId = brandId; }
    public Long getCategoryId() { return categoryId; }
    public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
    public String getBarCode() { return barCode; }
    public void setBarCode(String barCode) { this.barCode = barCode; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getStandardName() { return standardName; }
    public void setStandardName(String standardName) { this.standardName = standardName; }
    public double getQty() { return qty; }
    public void setQty(double qty) { this.qty = qty; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public double getMemberPrice() { return memberPrice; }
    public void setMemberPrice(double memberPrice) { this.memberPrice = memberPrice; }
    public double getOriginalTotal() { return originalTotal; }
    public void setOriginalTotal(double originalTotal) { this.originalTotal = originalTotal; }
    public double getDiscountTotal() { return discountTotal; }
    public void setDiscountTotal(double discountTotal) { this.discountTotal = discountTotal; }
    public double getFinalTotal() { return finalTotal; }
    public void setFinalTotal(double finalTotal) { this.finalTotal = finalTotal; }
    public double getFinalPrice() { return finalPrice; }
    public void setFinalPrice(double finalPrice) { this.finalPrice = finalPrice; }
    public double getCouponPromotionTotal() { return couponPromotionTotal; }
    public void setCouponPromotionTotal(double couponPromotionTotal) { this.couponPromotionTotal = couponPromotionTotal; }
    /**
     * The accessor names follow the field name isJoinPromotion directly, hence getIsJoinPromotion.
     */
    public boolean getIsJoinPromotion() { return isJoinPromotion; }
    public void setIsJoinPromotion(boolean isJoinPromotion) { this.isJoinPromotion = isJoinPromotion; }

    /**
     * A shallow copy from Object.clone, which is enough because no field refers to a mutable
     * object. The copy keeps id and billNumber, so saving it unchanged through saveDbScProduct
     * overwrites the original row; change id first to keep both.
     */
    @Override
    public DbScProduct clone() {
        try {
            return (DbScProduct) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this path is not taken. Wrapping the exception in
            // an unchecked error spares callers a checked exception.
            throw new AssertionError(e);
        }
    }
}
