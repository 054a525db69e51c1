/*
 * Models one billing transaction: its progress state, its products, the stamp id and token, a
 * service payload string, the purchase type and an error object. The State enum keeps each stage's
 * integer code in two places: the @SerializedName digits used for JSON and the value field used by
 * getValue. getStateFromValue maps an integer back to its constant. The transaction fields all
 * start with defaults except type, so a new instance already reads as Initialized, with an empty
 * product list and an error object.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.billing.NXPPaymentProduct;

public class NXToyBillingTransaction extends NXClassInfo {
    public enum State {
        @SerializedName("0")
        Initialized(0),
        @SerializedName("2")
        PromotionInitialized(2),
        @SerializedName("3")
        RecoverInitialized(3),
        @SerializedName("5")
        VendorChecked(5),
        @SerializedName("10")
        Issued(10),
        @SerializedName("15")
        VendorPurchased(15),
        @SerializedName("20")
        Purchased(20),
        @SerializedName("30")
        Consumed(30),
        @ExcludeFromDocs
        @SerializedName("35")
        PaymentCompleted(35),
        @SerializedName("40")
        Verified(40),
        @ExcludeFromDocs
        @SerializedName("50")
        Finished(50),
        @SerializedName("93")
        Canceled(93),
        @ExcludeFromDocs
        @SerializedName("99")
        Failed(99);

        private final int value;

        State(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        /**
         * Reverse lookup of getValue. For example, 40 returns Verified and Verified.getValue()
         * returns 40. Any code not listed, such as 1 or 94, returns null, so callers must handle a
         * null state.
         */
        public static State getStateFromValue(int value) {
            switch (value) {
                case 0:
                    return Initialized;
                case 2:
                    return PromotionInitialized;
                case 3:
                    return RecoverInitialized;
                case 5:
                    return VendorChecked;
                case 10:
                    return Issued;
                case 15:
                    return VendorPurchased;
                case 20:
                    return Purchased;
                case 30:
                    return Consumed;
                case 35:
                    return PaymentCompleted;
                case 40:
                    return Verified;
                case 50:
                    return Finished;
                case 93:
                    return Canceled;
                case 99:
                    return Failed;
                default:
                    return null;
            }
        }
    }

    /**
     * Serialized as "0" or "1", but it has no integer value or lookup method like State.
     */
    public enum Type {
        @SerializedName("0")
        Inapp,
        @SerializedName("1")
        Subscription
    }

    /**
     * Every field below has a non-null default except type, which stays null unless set.
     */
    public State state = State.Initialized;
    @Deprecated
    public int quantity = 0;
    @Deprecated
    public String productId = "";
    public List<NXPPaymentProduct> products = new ArrayList<>();
    public String stampId = "";
    public String stampToken = "";
    /**
     * The default is the text of an empty JSON object, not a parsed object.
     */
    public String servicePayload = "{}";
    public Type type;
    public NXToyBillingTransactionError error = new NXToyBillingTransactionError();

    /**
     * Prints the products through NXPPaymentProduct.toString. It leaves out servicePayload and
     * prints null when type is unset.
     */
    @Override
    public String toString() {
        return "NXToyBillingTransaction { " +
                "state:" + state +
                ",\nproducts:" + products +
                ",\nquantity:" + quantity +
                ",\nproductId:" + productId +
                ",\nstampId:" + stampId +
                ",\nstampToken:" + stampToken +
                ",\ntype:" + type +
                ",\nerror:" + error +
                " }";
    }
}
