/*
 * The constructor gives subclasses a scrolling vertical list as the content view, addLine appends
 * text rows to it, and showDialog posts show to the activity's UI thread.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** A base-plate dialog: a title over lines of text, built in code and shown on the UI thread. */
public class NPBaseDialog extends Dialog {
    protected final LinearLayout lines;

    protected NPBaseDialog(Activity activity, String title) {
        super(activity);
        setTitle(title);
        lines = new LinearLayout(activity);
        lines.setOrientation(LinearLayout.VERTICAL);
        // In pixels: 48 at the sides, 24 top and bottom; each row adds 12 above and below.
        lines.setPadding(48, 24, 48, 24);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(lines);
        setContentView(scroll);
    }

    protected void addLine(String text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setPadding(0, 12, 0, 12);
        lines.addView(line);
    }

    public void showDialog(Activity activity, String tag) {
        activity.runOnUiThread(this::show);
    }
}
