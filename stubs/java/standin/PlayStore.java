// Stand-in for Google Play Billing and the store's server behind NPAccount (billing, not rebuilt). It lists the
// products of its catalogue (stubs/store-catalog.json, or the file named by -Dstore.catalog) with their prices,
// issues stamps (kept with their payloads), and shows a purchase dialog. It answers unpaid: Buy ends with the
// payment declined and nothing is owned. Only a test may set paid, by code that lies among the tests.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import com.callalin.platform.ui.store.vendor.common.NUIProductType;
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct;
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayStore {
    public interface PurchaseCallback {
        void purchased(NUIVendorPurchase purchase);

        void canceled();

        void failed(String message);
    }

    static boolean paid = false;
    /** Each stamp issued, as {stampId, userId, productId, stampPayload}. */
    public static final List<String[]> stamps = new ArrayList<>();
    private static final List<NUIVendorPurchase> owned = new ArrayList<>();

    public static List<NUIVendorProduct> products(List<String> ids) {
        List<NUIVendorProduct> found = new ArrayList<>();
        try (Reader in = new FileReader(System.getProperty("store.catalog", "stubs/store-catalog.json"))) {
            for (JsonElement element : JsonParser.parseReader(in).getAsJsonArray()) {
                JsonObject product = element.getAsJsonObject();
                if (!ids.contains(product.get("id").getAsString())) continue;
                found.add(new NUIVendorProduct(product.get("id").getAsString(), NUIProductType.valueOf(product.get("type").getAsString()),
                        product.get("title").getAsString(), product.get("description").getAsString(),
                        product.get("priceAmountMicros").getAsLong(), product.get("priceCurrencyCode").getAsString(),
                        product.get("formattedPrice").getAsString()));
            }
        } catch (IOException e) {
            throw new IllegalStateException("The store's catalogue can't be read", e);
        }
        return found;
    }

    /** The store server issues a stamp for a payment: {stampId, stampToken}. */
    public static synchronized String[] issueStamp(String userId, String productId, String stampPayload) {
        String stampId = "stamp-" + (stamps.size() + 1);
        stamps.add(new String[] {stampId, userId, productId, stampPayload});
        return new String[] {stampId, UUID.randomUUID().toString()};
    }

    public static void purchase(Activity activity, NUIVendorProduct product, int quantity, PurchaseCallback callback) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(product.getTitle())
                .setMessage(product.getFormattedPrice())
                .setPositiveButton("Buy", (dialog, which) -> {
                    if (!paid) {
                        callback.failed("The payment was declined");
                        return;
                    }
                    String token = UUID.randomUUID().toString();
                    NUIVendorPurchase purchase = new NUIVendorPurchase(product.getId(), quantity, product.getType(),
                            "{\"orderId\":\"GPA." + token.substring(0, 8) + "\",\"productId\":\"" + product.getId() + "\"}", token);
                    synchronized (owned) {
                        owned.add(purchase);
                    }
                    callback.purchased(purchase);
                })
                .setNegativeButton("Cancel", (dialog, which) -> callback.canceled())
                .setOnCancelListener(dialog -> callback.canceled())
                .show());
    }

    /** The store server consumes a delivered purchase. */
    public static void consume(NUIVendorPurchase purchase) {
        synchronized (owned) {
            owned.remove(purchase);
        }
    }

    /** Purchases that are paid and not consumed yet. */
    public static List<NUIVendorPurchase> ownedPurchases() {
        synchronized (owned) {
            return new ArrayList<>(owned);
        }
    }
}
