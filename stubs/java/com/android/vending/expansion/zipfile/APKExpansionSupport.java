// Stand-in for the APK expansion zip library (not served by any registry here): finds the app's
// main.<version>.<package>.obb and patch.<version>.<package>.obb in its OBB folder.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    /** The expansion files that exist, main first; null when there is none. */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
        File obbDir = context.getObbDir();
        ZipResourceFile zip = null;
        String[][] files = {{"main", String.valueOf(mainVersion)}, {"patch", String.valueOf(patchVersion)}};
        for (String[] kind : files) {
            if (kind[1].equals("0")) continue;
            File obb = new File(obbDir, kind[0] + "." + kind[1] + "." + context.getPackageName() + ".obb");
            if (!obb.isFile()) continue;
            if (zip == null) zip = new ZipResourceFile();
            zip.addPatchFile(obb);
        }
        return zip;
    }
}
