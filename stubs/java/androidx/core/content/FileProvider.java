// Stand-in for androidx.core's FileProvider (an AAR on a registry that can't be reached). getUriForFile maps a file
// to content://<authority>/<name>/<path> through the paths resource that the manifest's provider names
// (meta-data android.support.FILE_PROVIDER_PATHS), as the library does.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;

public class FileProvider extends ContentProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) throw new IllegalArgumentException("No provider for " + authority);
        try (XmlResourceParser paths = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS")) {
            String path = file.getCanonicalPath();
            for (int event = paths.next(); event != XmlPullParser.END_DOCUMENT; event = paths.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                File base = baseOf(context, paths.getName());
                if (base == null) continue;
                String sub = paths.getAttributeValue(null, "path");
                String root = new File(base, sub == null ? "" : sub).getCanonicalPath();
                // The first root in the paths file that contains the file wins here, while the
                // library picks the longest, most specific root that matches.
                if (path.equals(root) || path.startsWith(root + "/")) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(paths.getAttributeValue(null, "name"))
                            .appendEncodedPath(Uri.encode(path.substring(root.length()).replaceFirst("^/", ""), "/"))
                            .build();
                }
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to read the paths of " + authority, e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    private static File baseOf(Context context, String tag) {
        switch (tag) {
            case "root-path": return new File("/");
            case "files-path": return context.getFilesDir();
            case "cache-path": return context.getCacheDir();
            case "external-path": return Environment.getExternalStorageDirectory();
            case "external-files-path": return context.getExternalFilesDir(null);
            case "external-cache-path": return context.getExternalCacheDir();
            // The library also maps external-media-path, which this stub skips along with any
            // unknown tag.
            default: return null;
        }
    }

    @Override public boolean onCreate() { return true; }
    /**
     * Null here, while the library returns a cursor with the file's display name and size.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
    /**
     * Null here, while the library derives a MIME type from the file's extension.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException("No external inserts"); }
    /**
     * Deletes nothing and returns 0, while the library deletes the file.
     */
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { throw new UnsupportedOperationException("No external updates"); }
}
