/*
 * Drives CTIPay, CTIProductInfo and CTIRestore on a Robolectric WePopActivity, capturing every
 * Message the channel posts to its hub handler in a list. Each test starts from the session and
 * GlobalData ids set in @Before. @After resets the paid flag, the catalog property and the session
 * so no test leaks state into the next. Payments are finished by clicking a button on the latest
 * store dialog. Results are checked through hub message codes, the status history in the last
 * ToyLog line, and the stamps PlayStore records.
 */
package com.vallera.oversea.business.payhub.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.kart.wepop.WePopActivity;
import com.callalin.platform.ui.store.model.NUIPaymentParams;
import com.callalin.platform.ui.store.model.NUIPaymentProduct;
import com.callalin.platform.ui.store.model.NUIStoreSystemType;
import com.vallera.oversea.comm.CTIDataReportManager;
import com.vallera.oversea.comm.GlobalData;
import com.vallera.oversea.data.CTIPayInfo;
import com.vallera.oversea.data.CTIPayReceipt;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2;
import kr.co.callalin.npaccount.billing.NXPPaymentProduct;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import standin.PaidStore;
import standin.PlayStore;

/** The pay channel, product info and restore, through NPAccount's billing and the store. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelTest {
    private final ActivityController<WePopActivity> controller = Robolectric.buildActivity(WePopActivity.class).setup();
    private final Activity game = controller.get();
    /**
     * Copies of each message the hub receives, in arrival order; tests read it by position, so a
     * test's first message is at index 0.
     */
    private final List<Message> hub = new ArrayList<>();
    private CTIPay channel;

    @Before
    public void hubSetsUpTheChannel() {
        NXToySessionManager.getInstance().setSession(new NXToySession(NXToyLoginType.LoginTypeEmail.getValue(), "Mina", "NPA123", "token-1"));
        GlobalData.singleton().zoneID = "zone-7";
        GlobalData.singleton().offerID = "offer-1";
        GlobalData.singleton().openID = "open-9";
        channel = PayHubExample.channelFor(game, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Message.obtain(message) takes a copy because the Looper recycles the original
                // after handleMessage returns, which would clear its what and obj.
                hub.add(Message.obtain(message));
            }
        });
    }

    @After
    public void unpaidAgain() {
        PaidStore.setPaid(false);
        // The property is JVM-wide, so it is cleared to keep the empty catalog set by one test out
        // of later ones.
        System.clearProperty("store.catalog");
        NXToySessionManager.getInstance().setSession(null);
    }

    /**
     * Starts a payment and idles so the store's dialog appears. It clicks the positive button for
     * "Buy" and the negative button for any other label, then idles again. It requires exactly one
     * new hub message and returns that message.
     */
    private Message buy(String button) {
        int before = hub.size();
        channel.pay(game, new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton("Buy".equals(button) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, hub.size());
        return hub.get(before);
    }

    private static String history() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ToyLog");
        String last = logs.get(logs.size() - 1).msg;
        // Takes the bracketed list that follows the 18-character marker "statusHistories : " in
        // the last ToyLog line, up to and including the final ']'; for example "...
        // statusHistories : [0, 5, 10, 99]" yields "[0, 5, 10, 99]".
        return last.substring(last.indexOf("statusHistories : ") + 18, last.lastIndexOf(']') + 1);
    }

    @Test
    public void prePayQuotesThePriceAndAPaymentEndsUnpaidOrCanceled() {
        channel.prePay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3021, hub.get(0).what);
        CTIPayInfo price = (CTIPayInfo) hub.get(0).obj;
        assertEquals("USD", price.currency);
        assertEquals("1.99", price.ext);
        assertEquals("market=1&region=US&region_code=840", price.channelExtra);

        // With PaidStore left unpaid, clicking Buy yields the declined message; the following
        // Cancel yields a different code and ends the history with a different last status.
        Message declined = buy("Buy");
        assertEquals(3031, declined.what);
        assertEquals("The payment was declined[6003]", declined.obj);
        assertEquals("[0, 5, 10, 99]", history());
        assertEquals(3017, buy("Cancel").what);
        assertEquals("[0, 5, 10, 93]", history());
    }

    @Test
    public void aPaidPaymentGivesASignedReceiptOfItsStamp() throws Exception {
        PaidStore.setPaid(true);
        Message paid = buy("Buy");
        assertEquals(3030, paid.what);
        CTIPayReceipt receipt = (CTIPayReceipt) paid.obj;
        assertEquals("wepop.gem.100", receipt.sku);
        // The last stamp recorded belongs to this purchase: index 0 is the stamp id that must
        // appear in the receipt, index 1 the user id and index 3 a Base64 JSON payload.
        String[] stamp = PlayStore.stamps.get(PlayStore.stamps.size() - 1);
        String text = new String(Base64.getDecoder().decode(receipt.receipt), StandardCharsets.UTF_8);
        assertTrue(text, text.matches("stamp_id=" + stamp[0] + "&stamp_token=[-0-9a-f]{36}&product_id=wepop.gem.100"
                + "&service_payload=\\{\"remark\":\"offer_id%3Doffer-1%26billno%3Dbill-42\"}&market=1&region=US&region_code=840"));
        // receipt_sig must be the MD5 of the Base64 receipt string itself, not of its decoded
        // text. The digest is written in lowercase hex, and %032x pads it to 32 digits so leading
        // zero bytes are kept.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(receipt.receipt.getBytes());
        assertEquals(String.format("%032x", new BigInteger(1, md5)), receipt.receipt_sig);
        assertEquals("[0, 5, 10, 15, 20, 30, 35]", history());
        assertEquals("NPA123", stamp[1]);
        // The 1.99 USD price is expected in micros, 1.99 × 1,000,000 = 1990000, and character_id
        // comes from GlobalData.zoneID set in @Before.
        assertEquals(new JSONObject("{\"character_id\":\"zone-7\",\"price\":\"1990000\",\"currency\":\"USD\"}").toString(),
                new JSONObject(new String(Base64.getDecoder().decode(stamp[3]), StandardCharsets.UTF_8)).toString());
    }

    @Test
    public void withNoActivityLeftAResultCannotBeHandled() {
        // The activity is destroyed and the channel released before any result arrives, so the hub
        // must receive code 3033 for the late result.
        controller.pause().stop().destroy();
        channel.release();
        channel.handleActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3033, hub.get(0).what);
    }

    @Test
    public void productInfoAnswersEachProductsFieldsOrAnError() throws Exception {
        List<String> answers = new ArrayList<>();
        CTIProductInfo info = new CTIProductInfo();
        // Wrapping Map.of in a HashMap hands getProductInfo a mutable map instead of an immutable
        // one.
        info.getProductInfo(game, new HashMap<>(Map.of("wepop.gem.100", "", "wepop.pass", "")), answers::add);
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals("0", answer.getString("ret"));
        JSONArray products = answer.getJSONArray("productInfo");
        assertEquals(2, products.length());
        for (int i = 0; i < 2; i++) {
            JSONObject product = products.getJSONObject(i);
            // The product array's order is not relied upon, so products are matched by id and only
            // wepop.pass's fields are checked.
            if (!product.getString("productId").equals("wepop.pass")) continue;
            assertEquals(4990000L, product.getLong("priceAmountMicros"));
            assertEquals("$4.99", product.getString("localizedPrice"));
            assertEquals("Subscription", product.getString("type"));
            assertTrue(product.getBoolean("valid"));
        }

        File empty = File.createTempFile("catalog", ".json");
        Files.writeString(empty.toPath(), "[]");
        // Pointing store.catalog at a file holding an empty JSON array makes the requested id
        // unknown, which must give ret -1; an empty request map must give ret -3.
        System.setProperty("store.catalog", empty.getPath());
        info.getProductInfo(game, new HashMap<>(Map.of("wepop.gem.100", "")), answers::add);
        assertEquals("-1", new JSONObject(answers.get(1)).getString("ret"));
        info.getProductInfo(game, new HashMap<>(), answers::add);
        assertEquals("-3", new JSONObject(answers.get(2)).getString("ret"));
    }

    @Test
    public void restoreFindsNothingPaidAndReprovidesTheIdsItIsGiven() throws Exception {
        CTIRestore restore = new CTIRestore();
        List<Object> answers = new ArrayList<>();
        restore.init(game, answers::add);
        restore.getPurchaseList(game, answers::add);
        // For a non-empty list, postProvide answers code 0 and echoes the ids as
        // successProductIds; for an empty list it answers -1.
        restore.postProvide(List.of("a", "b"), (code, message) -> answers.add(code + " " + message));
        restore.postProvide(List.of(), (code, message) -> answers.add(code + " " + message));
        assertEquals(0, answers.get(0));
        assertEquals(List.of(), answers.get(1));
        assertEquals("0 {\"ret\":0,\"paychannelid\":\"os_toy\",\"successProductIds\":[\"a\",\"b\"]}", answers.get(2));
        assertEquals("-1 repovide fail", answers.get(3));
        // The last data report recorded must be the restore query end event.
        List<String[]> reports = CTIDataReportManager.instance().reports;
        assertEquals(CTIRestore.SDK_OVERSEA_TOY_RESTORE_QUERY_END, reports.get(reports.size() - 1)[0]);
    }

    @Test
    public void paymentParamsCarryThePlayerProductsAndBase64Payloads() throws Exception {
        // createPaymentParams takes the user id and the store type. The meta and service payload
        // come back Base64-encoded, so they are decoded before being compared with the JSON that
        // was set.
        NUIPaymentParams single = new NXPPaymentInfo("wepop.gem.100").setCharacterId("c1").setQuantity(3)
                .setMeta(new JSONObject("{\"a\":1}")).setServicePayload(new JSONObject("{\"b\":2}"))
                .createPaymentParams("NPA123", NUIStoreSystemType.GooglePlay);
        assertEquals("NPA123", single.getUserId());
        assertEquals("c1", single.getCharacterId());
        assertEquals(List.of(new NUIPaymentProduct("wepop.gem.100", 3, null)), single.getProducts());
        assertEquals("{\"a\":1}", new String(Base64.getDecoder().decode(single.getMeta())));
        assertEquals("{\"b\":2}", new String(Base64.getDecoder().decode(single.getServicePayload())));

        NXPPaymentProduct gems = new NXPPaymentProduct();
        gems.productId = "wepop.gem.550";
        NXPPaymentProduct pass = new NXPPaymentProduct();
        pass.productId = "wepop.pass";
        NUIPaymentParams several = new NXPPaymentInfoV2(List.of(gems, pass)).createPaymentParams("NPA123", NUIStoreSystemType.GooglePlay);
        assertEquals(2, several.getProducts().size());
        // With no meta set, the V2 params still carry an empty JSON object, Base64-encoded.
        assertEquals("{}", new String(Base64.getDecoder().decode(several.getMeta())));
    }
}
