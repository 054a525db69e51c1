// Stand-in for the outside identity-verification web page (a sign-in-like service that is not rebuilt): a dialog
// over the app with Verify and Cancel. Verify ends the page with a key made from the page's state and token;
// Cancel (or backing out) ends it with none.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.function.Consumer;

public class IdentityVerificationPage {
    public static void open(Activity activity, Uri page, Consumer<String> done) {
        new AlertDialog.Builder(activity)
                .setTitle("Identity verification")
                .setMessage(page.toString())
                .setPositiveButton("Verify", (dialog, which) -> done.accept(keyOf(page)))
                .setNegativeButton("Cancel", (dialog, which) -> done.accept(null))
                .setOnCancelListener(dialog -> done.accept(null))
                .show();
    }

    static String keyOf(Uri page) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (page.getQueryParameter("state") + ":" + page.getQueryParameter("webToken")).getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder("iiv-");
            for (int i = 0; i < 8; i++) key.append(String.format("%02x", digest[i]));
            return key.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
