/*
 * Titled dialog that lists terms, one title per line, through setTermsList.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/** Lists the terms by title. */
public class NPTermsListDialog extends NPBaseDialog {
    private NPTermsListDialog(Activity activity, String title) {
        super(activity, title);
    }

    public static NPTermsListDialog newInstance(Activity activity, String title) {
        return new NPTermsListDialog(activity, title);
    }

    public void setTermsList(List<NXToyTerm> terms) {
        // Clears old rows first, so each call replaces the list; an empty list leaves the dialog
        // blank.
        lines.removeAllViews();
        for (NXToyTerm term : terms) addLine(term.title);
    }
}
