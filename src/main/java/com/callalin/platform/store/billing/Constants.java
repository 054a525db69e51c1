/*
 * Holds the billing error codes as an enum nested in Constants; getValue gives each constant's
 * number, from 6001 to 6004.
 */
package com.callalin.platform.store.billing;

/** The store's error codes. */
public class Constants {
    public enum ErrorCode {
        BillingProductNotFound(6001),
        BillingVendorPurchaseUserCancel(6002),
        BillingVendorPurchaseFailed(6003),
        BillingStampFailed(6004);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
