/*
 * Drives NPBasePlate's terms list, game info and my-account entry points on a game activity, and
 * checks which dialog each opens and the visible text inside it. Server answers come from a
 * LoopbackServer opened in try-with-resources. It is built either with no arguments or with a JSON
 * body that changes what it returns. awaitDialog and texts are static so
 * CommunityAndParentalIdentityTest can reuse them, and signOut clears the session after each test.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.kart.wepop.WePopActivity;
import com.callalin.platform.ui.common.NUIAlertDialog;
import java.util.ArrayList;
import java.util.List;
import kr.co.callalin.npaccount.plate.NPBasePlate;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.LoopbackServer;

/** The base plate's terms list, my account and game info dialogs, from the account server's data. */
@RunWith(RobolectricTestRunner.class)
public class AccountPlateTest {
    /**
     * A fresh activity, taken through its whole setup lifecycle, for each test instance; the
     * dialogs under test are shown over it.
     */
    private final Activity game = Robolectric.buildActivity(WePopActivity.class).setup().get();

    @After
    public void signOut() {
        // The session manager is a singleton, so a session set by one test would otherwise still
        // be signed in for the next.
        NXToySessionManager.getInstance().setSession(null);
    }

    /** Lets the account server answer and the main thread show what it shows: a dialog other than the one given. */
    static Dialog awaitDialog(Dialog shown) throws InterruptedException {
        // Up to 300 rounds of draining the main looper and sleeping 10 ms, about 3 s in all,
        // because the server answers on another thread. null means no new showing dialog appeared
        // in that time.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Skipping the given dialog lets a caller wait for the dialog that follows one that is
            // still reported as the latest.
            if (dialog != null && dialog != shown && dialog.isShowing()) return dialog;
            Thread.sleep(10);
        }
        return null;
    }

    static Dialog awaitDialog() throws InterruptedException {
        return awaitDialog(null);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible text views count, so hidden labels never appear in the expected lists.
        // Texts come depth-first, with children in index order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void theTermsListAndTheGameInfoShowTheServersData() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            NPBasePlate.showTermsList(game, "Terms");
            Dialog terms = awaitDialog();
            assertTrue(terms instanceof NPTermsListDialog);
            assertEquals(List.of("Terms of Service", "Privacy Policy"), texts(terms.getWindow().getDecorView().findViewById(android.R.id.content)));
            terms.dismiss();

            NPBasePlate.showGameInfo(game);
            Dialog info = awaitDialog();
            assertTrue(info instanceof NPGameInfoDialog);
            // Only this one line is checked, with contains, so other texts anywhere in the decor
            // view do not affect the result.
            assertTrue(texts(info.getWindow().getDecorView()).contains("gameName: WePop"));
        }
    }

    @Test
    @Config(qualifiers = "ko")
    public void aServerErrorShowsItsTextWithALocalizedConfirmButton() throws Exception {
        // The body {"terms": {}} has no baseplate list. The alert shows the server's error text,
        // and its button label comes from the Korean resources selected by the ko qualifier.
        try (LoopbackServer server = new LoopbackServer("{\"terms\": {}}")) {
            NPBasePlate.showTermsList(game, "Terms");
            Dialog alert = awaitDialog();
            assertTrue(alert instanceof NUIAlertDialog);
            assertEquals(List.of("No terms of type baseplate", "확인"), texts(alert.getWindow().getDecorView().findViewById(android.R.id.content)));
        }
    }

    @Test
    public void aGdprTermKeepsTheListHidden() throws Exception {
        // A single term whose exposureType is GDPR, which is expected to keep the list dialog from
        // opening.
        String gdpr = "{\"terms\": {\"baseplate\": [{\"termID\": 3, \"title\": \"Data\", \"exposureType\": \"GDPR\"}]}}";
        try (LoopbackServer server = new LoopbackServer(gdpr)) {
            NPBasePlate.showTermsList(game, "Terms");
            // Waits up to about 500 ms for the request to reach the server, so the null check
            // below runs after showTermsList has asked rather than before.
            for (int i = 0; i < 50 && server.requests.isEmpty(); i++) Thread.sleep(10);
            assertNull(awaitDialog());
        }
    }

    @Test
    public void myAccountShowsTheSignedInSessionOnly() throws Exception {
        NPBasePlate.showMyAccount(game, "My account");
        // With no session, nothing is shown at all, not even an error dialog.
        assertNull(ShadowDialog.getLatestDialog());

        NXToySessionManager.getInstance().setSession(new NXToySession(NXToyLoginType.LoginTypeEmail.getValue(), "Mina", "NPA123", "token"));
        NPBasePlate.showMyAccount(game, "My account");
        Dialog account = awaitDialog();
        assertTrue(account instanceof NPUserInfoDialog);
        // The content lists only the login type's name, the nickname and the NPA code; the token
        // is not among the visible texts.
        assertEquals(List.of("LoginTypeEmail", "Mina", "NPA123"), texts(account.getWindow().getDecorView().findViewById(android.R.id.content)));
    }
}
