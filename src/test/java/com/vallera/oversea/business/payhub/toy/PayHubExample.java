package com.vallera.oversea.business.payhub.toy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.callalin.kart.wepop.WePopActivity;
import com.google.gson.Gson;
import com.vallera.oversea.business.pay.CTIPayBaseChannel;
import com.vallera.oversea.comm.GlobalData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Example (README): the pay hub's part. It sets up its session data, creates the channel for a product, runs
 * prePay and pay (the user taps Buy in the store's dialog), then asks for product info and restores, printing
 * each message and answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PayHubExample {
    /** The hub creates the channel for its order of wepop.gem.100 (bill-42), on the game's screen. */
    static CTIPay channelFor(Activity game, Handler hub) {
        CTIPay channel = new CTIPay();
        channel.init(new CTIPayBaseChannel.Model() {
            public CTIPayBaseChannel.Request getRequest() { return () -> "wepop.gem.100"; }
            public String getBillNo() { return "bill-42"; }
        }, new CTIPayBaseChannel.View() {
            public Activity getActivity() { return game; }
            public void dismissWaitDialog() { }
        }, hub);
        return channel;
    }

    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(WePopActivity.class).setup().get();
        GlobalData.singleton().zoneID = "zone-7";
        GlobalData.singleton().offerID = "offer-1";
        GlobalData.singleton().openID = "open-9";
        CTIPay channel = channelFor(game, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                System.out.println("hub message " + message.what + ": " + new Gson().toJson(message.obj));
            }
        });
        channel.prePay();
        channel.pay(game, new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        new CTIProductInfo().getProductInfo(game, new HashMap<>(Map.of("wepop.gem.100", "", "wepop.gem.550", "")),
                answer -> System.out.println("product info: " + answer));
        CTIRestore restore = new CTIRestore();
        restore.init(game, code -> System.out.println("restore init: " + code));
        restore.getPurchaseList(game, receipts -> System.out.println("restore purchases: " + new Gson().toJson(receipts)));
        restore.postProvide(List.of("wepop.gem.100"), (code, answer) -> System.out.println("reprovide: " + code + " " + answer));
    }
}
