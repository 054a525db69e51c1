/*
 * Builds an untitled dialog from a JSON string, turning each top-level key into a "name: value"
 * line, or showing the raw string as one line when it does not parse.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** Shows the game info, one "name: value" line for each field of its JSON. */
public class NPGameInfoDialog extends NPBaseDialog {
    private NPGameInfoDialog(Activity activity) {
        super(activity, "");
    }

    public static NPGameInfoDialog newInstance(Activity activity, String json) {
        NPGameInfoDialog dialog = new NPGameInfoDialog(activity);
        try {
            JSONObject info = new JSONObject(json);
            for (Iterator<String> names = info.keys(); names.hasNext(); ) {
                String name = names.next();
                // For {"gameName":"Kart"} this adds the line gameName: Kart; a nested object
                // prints as its JSON text.
                dialog.addLine(name + ": " + info.get(name));
            }
        } catch (JSONException e) {
            dialog.addLine(json);
        }
        return dialog;
    }
}
