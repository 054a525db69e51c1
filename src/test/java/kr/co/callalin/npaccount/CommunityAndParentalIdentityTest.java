/*
 * Exercises NPCommunity's banner and alarm count and NUIAuth's parental identity verification on a
 * game activity, with a LoopbackServer answering requests. Every callback a test registers appends
 * to heard, and tests wait on its size with awaitHeard before comparing its contents, so entries
 * follow the order in which results arrive. signIn sets the session whose npToken the server
 * judges: here "token-1" is accepted and "expired" draws an invalid-session error.
 */
package kr.co.callalin.npaccount;

import static kr.co.callalin.npaccount.AccountPlateTest.awaitDialog;
import static kr.co.callalin.npaccount.AccountPlateTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.kart.wepop.WePopActivity;
import com.callalin.platform.ui.auth.NUIAuth;
import com.callalin.platform.ui.model.NUIError;
import java.util.ArrayList;
import java.util.List;
import kr.co.callalin.npaccount.community.NPCommunity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.LoopbackServer;

/** The community banner and alarm count, and parental identity verification. */
@RunWith(RobolectricTestRunner.class)
public class CommunityAndParentalIdentityTest {
    private final Activity game = Robolectric.buildActivity(WePopActivity.class).setup().get();
    /**
     * JUnit builds a new instance for each test method, so each test starts with an empty list.
     */
    private final List<Object> heard = new ArrayList<>();

    private static void signIn(String npToken) {
        NXToySessionManager.getInstance().setSession(new NXToySession(NXToyLoginType.LoginTypeEmail.getValue(), "Mina", "NPA123", npToken));
    }

    @After
    public void signOut() {
        NXToySessionManager.getInstance().setSession(null);
    }

    /**
     * Polls the activity's own content view, not a dialog, for a TextView with exactly this text,
     * for up to 300 rounds of 10 ms. On timeout it returns null, and the performClick callers then
     * fail with a NullPointerException.
     */
    private View awaitText(String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View found = find(game.findViewById(android.R.id.content), text);
            if (found != null) return found;
            Thread.sleep(10);
        }
        return null;
    }

    private static View find(View view, String text) {
        // contentEquals compares against the CharSequence directly, so styled text matches by its
        // characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void awaitHeard(int count) throws InterruptedException {
        // Stops as soon as count entries are in, or after about 3 s. It never fails on timeout, so
        // the assertions that follow catch any shortfall.
        for (int i = 0; i < 300 && heard.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void showCommunity() {
        // Clicked URLs are added as given. Close events are added as the flag and padding joined
        // by a space, and errors as the code and text joined by a space.
        NPCommunity.showCommunity(game, heard::add, (flag, padding) -> heard.add(flag + " " + padding),
                result -> heard.add(result.errorCode + " " + result.errorText));
    }

    @Test
    public void theBannerShowsTheServersBannersAndHandsOnClicksAndClose() throws Exception {
        signIn("token-1");
        try (LoopbackServer server = new LoopbackServer()) {
            showCommunity();
            awaitText("Season 3 starts today").performClick();
            awaitText("X").performClick();
            // The click hands over the banner's URL, the close button reports flag close with
            // padding 0, and no other entries arrive.
            assertEquals(List.of("http://localhost:18080/pages/community/season3", "close 0"), heard);
            // After closing, the other banner's text is no longer found anywhere in the activity's
            // content.
            assertEquals(null, find(game.findViewById(android.R.id.content), "Patch notes 1.0.2"));

            // This callback adds only the count. With two entries already present, that count
            // lands at index 2.
            NPCommunity.getCommunityAlarmInfo(game, (code, text, count) -> heard.add(count));
            awaitHeard(3);
            assertEquals(3, heard.get(2));
        }
    }

    @Test
    public void communityErrorsAreMappedForTheClient() throws Exception {
        // This server accepts only token-1. The expired token fails authentication, and with the
        // accepted one the community reports that it is not open.
        try (LoopbackServer server = new LoopbackServer("{\"sessions\": [\"token-1\"]}")) {
            signIn("expired");
            showCommunity();
            awaitHeard(1);
            signIn("token-1");
            showCommunity();
            awaitHeard(2);
        }
        // An auth failure yields TOYSERVER_AUTH_NOT_VALID with the local string for a failed
        // user-info fetch, not the server's text. The closed community yields
        // COMMUNITY_NOT_AVAILABLE plus 3, with the server's own message.
        assertEquals(List.of(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode() + " " + game.getString(com.callalin.npaccount.R.string.npres_get_userinfo_fail),
                (NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode() + 3) + " The community is not open"), heard);
    }

    /**
     * Success adds the verification key to heard, and failure adds the NUIError itself.
     */
    private NUIAuth.VerifyParentalIdentityCallback callback() {
        return new NUIAuth.VerifyParentalIdentityCallback() {
            @Override
            public void onSuccess(String iivKey) {
                heard.add(iivKey);
            }

            @Override
            public void onFailure(NUIError error) {
                heard.add(error);
            }
        };
    }

    /**
     * Clicks the alert's confirm button, found by its localized label, and then waits for one more
     * entry in heard, as the failure is expected once the alert is confirmed.
     */
    private void confirm(Dialog alert) throws InterruptedException {
        assertNotNull(alert);
        find(alert.getWindow().getDecorView(), game.getString(com.callalin.platform.ui.R.string.confirm)).performClick();
        awaitHeard(heard.size() + 1);
    }

    @Test
    public void aSignedInParentVerifiesOrCancelsAndAGuestIsTold() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            new NUIAuth().verifyParentalIdentity(game, callback());
            Dialog guest = awaitDialog();
            // A guest's alert text ends with the guest-or-not-logged-in error code in parentheses.
            assertTrue(texts(guest.getWindow().getDecorView().findViewById(android.R.id.content)).get(0).endsWith("(" + AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value + ")"));
            confirm(guest);
            assertEquals(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, ((NUIError) heard.get(0)).getCode());

            signIn("token-1");
            new NUIAuth().verifyParentalIdentity(game, callback());
            // Passing the previous dialog ensures that the dialog returned is the new verification
            // page.
            AlertDialog page = (AlertDialog) awaitDialog(guest);
            page.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            awaitHeard(2);
            // The positive button yields a key made of iiv- followed by 16 lowercase hex digits.
            assertTrue(((String) heard.get(1)).matches("iiv-[0-9a-f]{16}"));

            new NUIAuth().verifyParentalIdentity(game, callback());
            page = (AlertDialog) awaitDialog(page);
            // The negative button cancels and brings up an alert. Confirming that alert delivers
            // the cancel error with the localized cancel message.
            page.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Dialog cancelled = awaitDialog(page);
            confirm(cancelled);
            NUIError cancel = (NUIError) heard.get(2);
            assertEquals(AuthErrorCode.VerifyParentalIdentityCancel.value, cancel.getCode());
            assertEquals(game.getString(com.callalin.platform.ui.R.string.npres_parental_iv_cancel_message), cancel.getMessage());
        }
    }

    @Test
    public void aWebTokenErrorShowsTheRetryMessageAndFailsOnce() throws Exception {
        signIn("expired");
        try (LoopbackServer server = new LoopbackServer()) {
            new NUIAuth().verifyParentalIdentity(game, callback());
            Dialog retry = awaitDialog();
            String message = game.getString(com.callalin.platform.ui.R.string.npres_common_error_retry_message);
            // A refused web token shows the localized retry message followed by code 5001 in
            // parentheses.
            assertEquals(message + " (5001)", texts(retry.getWindow().getDecorView().findViewById(android.R.id.content)).get(0));
            confirm(retry);
            // Waiting for a second entry gives a duplicate failure time to arrive. heard must
            // still hold exactly one error, and that error keeps the server's text as its third
            // field.
            awaitHeard(2);
            assertEquals(List.of(new NUIError(5001, message, "The session is not valid")), heard);
        }
    }
}
