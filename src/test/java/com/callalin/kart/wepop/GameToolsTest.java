/*
 * Robolectric tests of the WePopUtils statics and CopyFileToCache, run against the APK's assets
 * and against OBB files written during the test, on an 800x400 dp landscape screen. Before each
 * test, storage is mounted, WePopUtils' static OBB, unzip and find state is cleared, and a fresh
 * WePopActivity is started, so no state carries between tests. Background finds and unzips are
 * awaited with await, and unzipped files are read back from the files/unzipped folder.
 */
package com.callalin.kart.wepop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.HostProcess;

/** The engine-called asset, OBB, unzip, copy, share and install tools, on the assets that the test APK ships. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class GameToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WePopActivity activity;
    private File out;

    @Before
    public void startGame() throws Exception {
        HostProcess.mountStorage();
        Field obb = WePopUtils.class.getDeclaredField("expansionFile");
        obb.setAccessible(true);
        obb.set(null, null);
        WePopUtils.ResetUnZipData();
        WePopUtils.ResetFindFileData();
        activity = Robolectric.buildActivity(WePopActivity.class).setup().get();
        out = new File(app.getFilesDir(), "unzipped");
    }

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), then asserts, so a task that never
     * finishes fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    private String read(String path) throws Exception {
        return Files.readString(new File(out, path).toPath());
    }

    /**
     * Arguments alternate entry name and text: ("a.txt", "x", "b.txt", "y") makes two entries, and
     * an odd count indexes past the end and throws. The file is named main.<version
     * code>.<package>.obb.
     */
    private File writeObb(String... entriesAndTexts) throws Exception {
        File obb = new File(app.getObbDir(), "main." + WePopUtils.getVersionCode(app) + "." + app.getPackageName() + ".obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            for (int i = 0; i < entriesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entriesAndTexts[i]));
                zip.write(entriesAndTexts[i + 1].getBytes());
            }
        }
        return obb;
    }

    @Test
    public void theObbOfTheAppsVersionIsReadAndListed() throws Exception {
        // With no OBB written, lookups with true as the flag return null and false.
        assertNull(WePopUtils.loadFile("PlatformAssets/Android/obb.txt", true));
        assertFalse(WePopUtils.isFileExist("PlatformAssets/Android/obb.txt", true));

        writeObb("assets/PlatformAssets/Android/obb.txt", "from the obb", "assets/other.txt", "x");
        assertEquals("from the obb", new String(WePopUtils.loadFile("PlatformAssets/Android/obb.txt", true)));
        assertTrue(WePopUtils.isFileExist("PlatformAssets/Android/obb.txt", true));
        assertFalse(WePopUtils.isFileExist("PlatformAssets/Android/none.txt", true));
        assertEquals(2, WePopUtils.GetOBBZipResourceFile().getAllEntries().length);
        WePopUtils.GetAllFilesInObb();
        // With false as the flag, a.bytes is still found, though the OBB written here lacks it.
        assertEquals("alpha", new String(WePopUtils.loadFile("PlatformAssets/Android/data/a.bytes", false)));
    }

    @Test
    public void assetFoldersAndListFilesAreListed() throws Exception {
        // Lists the files with their full asset paths, a before b.
        assertArrayEquals(new String[] {"PlatformAssets/Android/data/a.bytes", "PlatformAssets/Android/data/b.bytes"},
                WePopUtils.FindAllFileForAssetPath("PlatformAssets/Android/data"));

        // True means the search has started; its result comes later, hence the await. The list
        // file holds data/a.bytes and data/b.bytes, which come back prefixed with the list file's
        // folder.
        assertTrue(WePopUtils.FindAllResFileForCfg_Thread("PlatformAssets/Android/filelist.txt"));
        await(WePopUtils::IsFindComplete);
        assertArrayEquals(new String[] {"PlatformAssets/Android/data/a.bytes", "PlatformAssets/Android/data/b.bytes"}, WePopUtils.GetFindFileList());
        // Reset clears both the done flag and the list.
        WePopUtils.ResetFindFileData();
        assertFalse(WePopUtils.IsFindComplete());
        assertEquals(0, WePopUtils.GetFindFileList().length);
    }

    @Test
    public void oneAssetZipIsUnzippedWithItsProgressAndAMissingOneIsAFailure() throws Exception {
        // Unzips in the background; nested folders such as levels/deep are kept, and progress ends
        // at exactly 1.
        WePopUtils.UnzipAssetFolder("levels.zip", out.getPath());
        await(WePopUtils::IsUnzipSuc);
        assertEquals(1f, WePopUtils.GetUnZipProgress(), 0f);
        assertEquals("level one", read("levels/one.txt"));
        assertEquals("level three", read("levels/deep/three.txt"));
        assertFalse(WePopUtils.IsUnzipExceptionHappend());

        // A missing zip fails at once: the flag is checked without waiting.
        WePopUtils.UnzipAssetFolder("missing.zip", out.getPath());
        assertTrue(WePopUtils.IsUnzipExceptionHappend());
        assertFalse(WePopUtils.IsUnzipSuc());
    }

    @Test
    public void severalAssetZipsAreUnzippedByAtMostTheGivenNumberOfThreads() throws Exception {
        // Queues three zips, one of them missing, with a limit of one unzip thread.
        WePopUtils.SetAssetOutPutPath(out.getPath());
        WePopUtils.PushAssetInfo("levels.zip", 3);
        WePopUtils.PushAssetInfo("missing.zip", 1);
        WePopUtils.PushAssetInfo("sounds.zip", 2);
        WePopUtils.SetUnZipThreadCount(1);
        WePopUtils.ReleaseAssetToLocal();
        // Right after the start there are three entries, the index is 1 after the first start, and
        // at most one is running.
        assertEquals(3, WePopUtils.GetThreadListSize());
        assertEquals(1, WePopUtils.GetCurrentIdx());
        assertTrue(WePopUtils.GetWorkingThreadOverCnt() <= 1);

        float progress = 0;
        // Each poll advances the queue, and the loop checks at every step that the thread limit
        // holds.
        for (int i = 0; i < 500 && !WePopUtils.IsReleaseAssetWorkOver(); i++) {
            progress = WePopUtils.UpdateAssetTaskAndRetIsProgress();
            assertTrue(WePopUtils.GetWorkingThreadOverCnt() <= 1);
            Thread.sleep(10);
        }
        assertTrue(WePopUtils.IsReleaseAssetWorkOver());
        // Once all work is over, progress reads exactly 1 and all three entries count as done, the
        // failed one included.
        assertEquals(1f, WePopUtils.UpdateAssetTaskAndRetIsProgress(), 0f);
        assertTrue(progress <= 1f);
        assertEquals(3, WePopUtils.GetWorkOVerCnt());
        assertEquals(3, WePopUtils.GetCurrentIdx());
        // The missing zip sets the shared exception flag, yet the other two zips still unpack.
        assertTrue(WePopUtils.IsUnzipExceptionHappend());
        assertEquals("level two", read("levels/two.txt"));
        assertEquals("miss", read("sounds/miss.txt"));
    }

    @Test
    public void filesAreCopiedToTheCacheFolderFromTheAssetsAndTheObb() throws Exception {
        // CopyOne writes into Ifs/PlatformAssets/Android under the external files folder; the test
        // makes that folder first.
        File cache = new File(app.getExternalFilesDir(""), "Ifs/PlatformAssets/Android");
        cache.mkdirs();
        writeObb("assets/PlatformAssets/Android/patch.bytes", "patched");
        CopyFileToCache copy = new CopyFileToCache();
        // The second argument picks the OBB as the source: filelist.txt comes from the APK assets,
        // patch.bytes from the OBB, and a missing name returns false.
        assertTrue(copy.CopyOne("filelist.txt", false));
        assertTrue(copy.CopyOne("patch.bytes", true));
        assertFalse(copy.CopyOne("none.bytes", false));
        assertEquals("data/a.bytes\ndata/b.bytes\n", Files.readString(new File(cache, "filelist.txt").toPath()));
        assertEquals("patched", Files.readString(new File(cache, "patch.bytes").toPath()));
    }

    @Test
    public void sharedFilesAndUpdatesGoOutThroughTheFileProvider() throws Exception {
        // The space in the name checks that the shared URI is percent-encoded.
        File shot = new File(app.getExternalFilesDir(null), "shots/shot 1.png");
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), new byte[] {1});
        WePopUtils.ShareFile(shot.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The provider maps the external files folder to external_files, so shots/shot 1.png
        // becomes external_files/shots/shot%201.png.
        assertEquals(Uri.parse("content://com.callalin.kart.wepop.ApolloFileprovider/external_files/shots/shot%201.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        File apk = new File(app.getExternalCacheDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1});
        // The install goes out as ACTION_VIEW with the APK MIME type, through the same provider
        // under external_cache.
        WePopUtils.InstallApk(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.callalin.kart.wepop.ApolloFileprovider/external_cache/update.apk", install.getData().toString());
    }

    @Test
    public void screenDeviceAndDaylightQueriesAnswer() {
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, WePopUtils.GetScreenWidth());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, WePopUtils.GetScreenHeight());
        // The w800dp-h400dp qualifier gives a ratio of 800 / 400 = 2.
        assertEquals(2f, WePopUtils.GetScreenRatio(), 0.01f);
        assertEquals(0, WePopUtils.GetNotchSize());
        assertEquals("robolectric", WePopUtils.GetMANUFACTURER());
        assertEquals(1, WePopUtils.getVersionCode(app));
        assertTrue(WePopUtils.CheckUTCUSDayLight(2024, 7, 1, 12, 0, 0));
        assertFalse(WePopUtils.CheckUTCUSDayLight(2024, 1, 15, 12, 0, 0));
        // At 1:59 on the switch day daylight time has not begun, and at 2:00 it has, so the change
        // falls exactly on the hour.
        assertFalse(WePopUtils.CheckUTCUSDayLight(2024, 3, 10, 1, 59, 0));
        assertTrue(WePopUtils.CheckUTCUSDayLight(2024, 3, 10, 2, 0, 0));
    }
}
