/*
 * Pairs a product id with a purchase count, and the count defaults to one.
 */
package kr.co.callalin.npaccount.billing;

public class NXPPaymentProduct {
    /**
     * 상품아이디
     */
    public String productId;
    /**
     * 구매개수
     */
    public int quantity = 1;

    @Override
    public String toString() {
        return "productId: " + productId + ", quantity: " + quantity;
    }
}
