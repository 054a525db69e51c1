/*
 * Checks, under Robolectric, three things: base-plate log lines and analytics events land in
 * NXLogSender.sent as key and JSON pairs, an internal user-info result converts into the public
 * one, and NPUserInterfaceStyle maps to and from NUIUserInterfaceStyle. Every test relies on
 * startAccount running first. It initializes NPAccount for the application and empties the shared
 * static sent list, so counts and indexes start from zero in each test.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.platform.ui.analytics.eventkeys.providers.nxlog.NUIEventKeysNXLog;
import com.callalin.platform.ui.util.NUIUserInterfaceStyle;
import java.util.List;
import java.util.Map;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.auth.result.internal.ToyUserInfoResult;
import kr.co.callalin.npaccount.auth.result.internal.model.ArenaUserInfo;
import kr.co.callalin.npaccount.auth.result.internal.model.NsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NexonUserInfo;
import kr.co.callalin.npaccount.plate.NPBasePlateLogger;
import kr.co.callalin.npaccount.stats.NXLogSender;
import kr.co.callalin.npaccount.util.NPUserInterfaceStyle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base-plate logs and analytics events reach NXLog; user-info conversion and UI style mapping. */
@RunWith(RobolectricTestRunner.class)
public class AccountLogsAndModelsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startAccount() {
        NPAccount.getInstance(app);
        // sent is static and outlives a test, so without clearing it the size and index assertions
        // would also count entries from earlier tests.
        NXLogSender.sent.clear();
    }

    @Test
    public void basePlateLogsAndMappedEventsAreQueuedInNXLog() {
        new NPBasePlateLogger().send("{\"screen\":\"terms\"}");
        NUIEventKeysNXLog.INSTANCE.trackingEvent(app, "LEVEL_UP", Map.of("level", 3));
        // LEVEL_UP has a mapping and goes out under the lowercase key with its parameters as JSON.
        // UNMAPPED has none and produces no entry, which is why only two entries are expected.
        NUIEventKeysNXLog.INSTANCE.trackingEvent(app, "UNMAPPED", Map.of("level", 3));
        assertEquals(2, NXLogSender.sent.size());
        // A base-plate log keeps its payload string exactly as given, under the fixed key
        // TOY_BasePlateLog. Entries appear in the order the calls were made.
        assertArrayEquals(new String[] {"TOY_BasePlateLog", "{\"screen\":\"terms\"}"}, NXLogSender.sent.get(0));
        assertArrayEquals(new String[] {"level_up", "{\"level\":3}"}, NXLogSender.sent.get(1));
    }

    @Test
    public void aPurchaseGoesUnderItsMappedKeyOnlyWithValueAndCurrency() {
        // A PURCHASE event that carries only a value produces no entry at all, so the list stays
        // empty.
        NUIEventKeysNXLog.INSTANCE.trackingEvent(app, "PURCHASE", Map.of("value", 1200));
        assertTrue(NXLogSender.sent.isEmpty());
        NUIEventKeysNXLog.INSTANCE.trackingEvent(app, "1stPurchase", Map.of("value", 1200, "currency", "KRW"));
        assertEquals(1, NXLogSender.sent.size());
        assertEquals("first_purchase", NXLogSender.sent.get(0)[0]);
        // The payload is parsed back with Gson so key order does not matter. value and currency
        // are renamed to itemunitprice and currencycode, and the number 1200 comes out as the
        // string "1200".
        assertEquals(Map.of("itemunitprice", "1200", "currencycode", "KRW"),
                new com.google.gson.Gson().fromJson(NXLogSender.sent.get(0)[1], Map.class));
    }

    /**
     * Builds an internal result with every field of its result set filled and a penalty of type 4.
     * The conversion test can then see which fields carry over, and only the error code varies
     * between calls.
     */
    private static ToyUserInfoResult userInfo(int errorCode) {
        ToyUserInfoResult internal = new ToyUserInfoResult(errorCode, "");
        internal.result.nkUserInfo = new NexonUserInfo();
        internal.result.nkUserInfo.nkUserId = "nk-1";
        internal.result.arenaUserInfo = new ArenaUserInfo();
        internal.result.arenaUserInfo.arenaNickname = "arena";
        internal.result.npaCode = "NPA123";
        internal.result.guid = "guid-1";
        internal.result.email = "mina@example.com";
        internal.result.npsn = 77L;
        internal.result.npsnString = "77";
        internal.result.pushAgree = 1;
        internal.result.npToken = "token";
        internal.result.npsnUserInfo = new NXToyUserInfo();
        internal.result.npsnUserInfo.nickname = "Mina";
        internal.result.nsrrsPenaltyInfo = new NsrrsPenaltyInfo();
        internal.result.nsrrsPenaltyInfo.type = 4;
        return internal;
    }

    @Test
    public void userInfoIsCopiedFieldByFieldAndThePenaltyOnlyForABlock() {
        // With error code 0, the penalty is set on the input yet is expected to be absent after
        // conversion.
        NXToyUserInfoResult.ResultSet copied = userInfo(0).convertToUserInfoResult().result;
        assertEquals("nk-1", copied.nkUserInfo.nkUserId);
        assertEquals("arena", copied.arenaUserInfo.arenaNickname);
        assertEquals(List.of("NPA123", "guid-1", "mina@example.com", "77", "token", "Mina"),
                List.of(copied.npaCode, copied.guid, copied.email, copied.npsnString, copied.npToken, copied.npsnUserInfo.nickname));
        assertEquals(77L, copied.npsn);
        assertEquals(1, copied.pushAgree);
        assertNull(copied.nsrrsPenaltyInfo);

        // With the NsrrsCommonBlock code, both the error code and the type-4 penalty carry over
        // into the public result.
        NXToyUserInfoResult blocked = userInfo(AuthErrorCode.NsrrsCommonBlock.value).convertToUserInfoResult();
        assertEquals(AuthErrorCode.NsrrsCommonBlock.value, blocked.errorCode);
        assertEquals(4, blocked.result.nsrrsPenaltyInfo.type);
    }

    @Test
    public void uiStylesMapBothWaysAndToTheirCodes() {
        for (NPUserInterfaceStyle style : NPUserInterfaceStyle.values()) {
            // For every constant, converting to NUIUserInterfaceStyle and back yields the very
            // same constant, and both enums use the same constant names.
            assertSame(style, NPUserInterfaceStyle.valueOf(style.toNUIUserInterfaceStyle()));
            assertEquals(style.name(), style.toNUIUserInterfaceStyle().name());
        }
        assertEquals(List.of(0, 1, 2), List.of(NPUserInterfaceStyle.SYSTEM.toInt(), NPUserInterfaceStyle.LIGHT.toInt(), NPUserInterfaceStyle.DARK.toInt()));
        assertSame(NPUserInterfaceStyle.DARK, NPUserInterfaceStyle.valueOf(NUIUserInterfaceStyle.DARK));
    }
}
