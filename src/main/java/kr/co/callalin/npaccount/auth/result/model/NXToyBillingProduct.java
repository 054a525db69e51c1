/*
 * Plain data holder for one store product, extending NXClassInfo like the result sets; every field
 * is public and set from outside, with no logic here.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/** A product as the store sells it. */
public class NXToyBillingProduct extends NXClassInfo {
    public String productId;
    public String localizedTitle;
    public String localizedDescription;
    public String localizedPrice;
    public long priceAmountMicros;
    public String priceCurrencyCode;
    public String type;
    public boolean valid;
    public String skuDetailJsonStr;
}
