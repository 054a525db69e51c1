/*
 * Builds a titled dialog of three lines: the login type's name, the display name and the account
 * code.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

/** Shows the signed-in account: how it signed in, its display name and its code. */
public class NPUserInfoDialog extends NPBaseDialog {
    private NPUserInfoDialog(Activity activity, String title) {
        super(activity, title);
    }

    public static NPUserInfoDialog newInstance(Activity activity, String title, int type, String displayName, String npaCode) {
        NPUserInfoDialog dialog = new NPUserInfoDialog(activity, title);
        // Falls back to the number itself, so a type 42 with no matching constant shows as 42; if
        // several constants share the value, the last one in values() wins.
        String typeName = String.valueOf(type);
        for (NXToyLoginType loginType : NXToyLoginType.values()) {
            if (loginType.getValue() == type) typeName = loginType.name();
        }
        dialog.addLine(typeName);
        dialog.addLine(displayName);
        dialog.addLine(npaCode);
        return dialog;
    }
}
