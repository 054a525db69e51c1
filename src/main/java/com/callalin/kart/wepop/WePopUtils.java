/*
 * Static helpers that Unity C# code calls through UnityPlayer.currentActivity to query the display
 * and device, share or install files through intents, read files from the APK assets or an
 * expansion OBB, list nested asset folders, and extract zip files stored in assets on background
 * threads. The OBB readers share one lazily built ZipResourceFile and a cached version code. The
 * asset listing can also run on a FindFileThread that is polled through static calls. Zip
 * extraction has a single-file path (UnzipAssetFolder, then poll its progress) and a queued path
 * (SetAssetOutPutPath, PushAssetInfo per zip, ReleaseAssetToLocal, then poll
 * UpdateAssetTaskAndRetIsProgress until IsReleaseAssetWorkOver). ResetUnZipData clears the state
 * of both paths.
 */
package com.callalin.kart.wepop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WePopUtils {

    public static boolean IsSmallPackage; //由C#层通过InitSmallPackage函数设置
    public static void InitSmallPackage(boolean _isSmallPackage) {
        IsSmallPackage = _isSmallPackage;
        Log.d("WePopUtilsTag", "InitSmallPackage  SmallPackage : " + IsSmallPackage);
    }

    //发送文件
    public static void ShareFile(String sharePath) {
        //文件路径
        String filePath = sharePath;
        // The chooser is started from the current Unity activity, so that activity must already be
        // set. On API 24+ the content Uri is built with the authority package name plus
        // ".ApolloFileprovider", which must match a FileProvider declared in the manifest whose
        // paths cover the file, or getUriForFile throws.
        Activity m_context = UnityPlayer.currentActivity;
        //分享Intent
        Intent share_intent = new Intent();
        //设置分享行为
        share_intent.setAction(Intent.ACTION_SEND);
        Uri imageUri;

        // A missing path is ignored silently: no chooser is shown and nothing is reported back to
        // the caller.
        File file = new File(filePath);
        //判断文件是否存在
        if (file.exists()) {
            //7.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //获取分享文件的Uri
                imageUri = FileProvider.getUriForFile(m_context, m_context.getPackageName()+".ApolloFileprovider", new File(filePath));
                //android 7.0以上需要授予读取Uri的权限
                share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //为分享action设置文件数据类型 "*/*"会匹配所有类型
                share_intent.setType("*/*");
                //为分享intent添加分享文件Uri
                share_intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                share_intent.setType("*/*");
                imageUri = Uri.fromFile(file);
                share_intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
            //启动分享
            m_context.startActivity(Intent.createChooser(share_intent, "WePop-发送文件"));
        }
    }

    /**
     * Returns the notch depth in pixels as the device reports it. From API 28 only the standard
     * cutout API is used, even when it reports 0. Older versions dispatch on an exact,
     * case-sensitive match of Build.MANUFACTURER to one of four vendor-specific probes, and any
     * other maker yields 0.
     */
    public static int GetNotchSize(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return GetNotchSizeOnAndroidP();
        }

        if (Build.MANUFACTURER.equals("vivo"))
        {
            return GetVIVODisplayInfo();
        }
        else if (Build.MANUFACTURER.equals("HUAWEI"))
        {
            return GetHUAWEIDisplayInfo();
        }
        else if (Build.MANUFACTURER.equals("Xiaomi"))
        {
            return GetXIAOMIDisplayInfo();
        }
        else if (Build.MANUFACTURER.equals("OPPO"))
        {
            return GetOPPODisplayInfo();
        }

        return 0;
    }

    public static String GetMANUFACTURER(){
        return Build.MANUFACTURER;
    }

    /**
     * Interprets the given wall-clock fields in the Pacific/Pitcairn zone and reports whether that
     * instant falls in US/Pacific daylight saving time. m is 1-based: m=3 becomes Calendar month 2
     * (March). Calendar.getInstance keeps the current millisecond field because set does not clear
     * it, which shifts the instant by under a second.
     */
    public static boolean CheckUTCUSDayLight(int y,int m,int d,int h,int mi,int s)
    {
        TimeZone Timezone_UTC =  TimeZone.getTimeZone("Pacific/Pitcairn");
        TimeZone Timezone_US = TimeZone.getTimeZone("US/Pacific");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(Timezone_UTC);
        calendar.set(y,m-1,d,h,mi,s);
        return Timezone_US.inDaylightTime(calendar.getTime());
    }

    /**
     * Returns width divided by height of the whole display in pixels, so orientation matters: a
     * 2340x1080 landscape screen gives 2.1667, and the same screen in portrait gives about 0.4615.
     * Any exception, including a missing activity, returns 0.
     */
    public static float GetScreenRatio() {
        int screenWidth = 0;
        int screenHeight = 0;
        try {
            Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // getRealSize includes the areas covered by system bars, unlike DisplayMetrics, which
            // is why it is preferred from API 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point size = new Point();
                display.getRealSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // API 14 to 16 offer no getRealSize, so getRawWidth and getRawHeight are called by
                // reflection. If either lookup fails, the exception path returns 0.
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) mGetRawW.invoke(display);
                screenHeight = (Integer) mGetRawH.invoke(display);
            } else {
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        float aspectRatio = (float) screenWidth / (float) screenHeight;
        return aspectRatio;
    }

    /**
     * Uses the same three-branch measurement as GetScreenRatio and returns only the width in
     * pixels, or 0 when any step throws.
     */
    public static int GetScreenWidth() {
        try {
            int screenWidth = 0;
            Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point size = new Point();
                display.getRealSize(size);
                screenWidth = size.x;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) mGetRawWidth.invoke(display);
            } else {
                screenWidth = dm.widthPixels;
            }
            return screenWidth;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Uses the same three-branch measurement as GetScreenRatio and returns only the height in
     * pixels, or 0 when any step throws.
     */
    public static int GetScreenHeight() {
        try {
            int screenHeight = 0;
            Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point size = new Point();
                display.getRealSize(size);
                screenHeight = size.y;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Method mGetRawHeight = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) mGetRawHeight.invoke(display);
            } else {
                screenHeight = dm.heightPixels;
            }
            return screenHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * On API 28+ the work is posted to the UI thread, because window and decor view changes must
     * be made there. It hides the status bar, lets the layout extend under it, and lets content
     * into the cutout on the short edges. It does nothing below API 28.
     */
    static void SetFullScreenOnAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = UnityPlayer.currentActivity;
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |  // 布局延伸到状态栏区域
                                    View.SYSTEM_UI_FLAG_FULLSCREEN); // 隐藏状态栏

                    final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    //配置LayoutInDisplayCutoutMode 为 SHORT_EDGES
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    activity.getWindow().setAttributes(lp);
                }
            });
        }
    }

    /**
     * Returns the larger of the left and right safe insets, so only side cutouts count: left 0 and
     * right 88 gives 88, while a top-only cutout gives 0. getRootWindowInsets is null until the
     * decor view is attached, so this needs the window to be shown first.
     */
    private static int GetNotchSizeOnAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = UnityPlayer.currentActivity.getWindow().getDecorView();
            DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                int left = displayCutout.getSafeInsetLeft();
                int right = displayCutout.getSafeInsetRight();
                return left > right ? left : right;
            }
        }
        return 0;
    }

    /**
     * Reads a secure setting first; when it equals 1 the method returns 0 without asking for the
     * size. Otherwise it calls the static getNotchSize of a device-specific class by reflection
     * and reads the result from the array it returns. Any failure, from a missing class to a
     * too-short array, is logged and leaves 0.
     */
    private static int GetHUAWEIDisplayInfo() {
        int result_size = 0;
        try
        {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null)
            {
                return result_size;
            }

            final int ret03 = Settings.Secure.getInt(activity.getContentResolver(), "display_notch_status", 0);
            Boolean hasNotchAtHuawei03 = ret03 == 1;
            if (hasNotchAtHuawei03)
            {
                return result_size;
            }
            Class hwNotchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            // The Class object is passed as the receiver; invoke ignores the receiver for a static
            // method.
            int[] ret = (int[])get.invoke(hwNotchSizeUtil); // 刘海屏区域大小，取下标1的值

            result_size = ret[1];

        }
        catch (ClassNotFoundException e)
        {
            Log.e("test","getNotchSize ClassNotFoundException");

        }
        catch (NoSuchMethodException e)
        {
            Log.e("test","getNotchSize NoSuchMethodException");

        }
        catch (Exception e)
        {
            Log.e("test","getNotchSize Exception");
        }

        return result_size;
    }

    /**
     * Three conditions are needed for a non-zero result. The system property read through the
     * reflected SystemProperties.getInt must equal 1, the global setting checked below must not be
     * 1, and the framework must define a notch_height dimension. The result is that dimension in
     * pixels.
     */
    private static int GetXIAOMIDisplayInfo() {
        int result_size = 0;
        try
        {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null)
            {
                return result_size;
            }

            Class sp = activity.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = sp.getMethod("getInt", String.class, int.class);
            final int ret02 = (Integer)get.invoke(sp, "ro.miui.notch", 0);
            Boolean hasNotchAtXiaoMi = ret02 == 1;
            if ( !hasNotchAtXiaoMi )
            {
                return result_size;
            }

            // On API 17+ a value of 1 for this global setting makes the method return 0 even on a
            // notched device. Settings.Global does not exist below API 17, hence the version
            // guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Settings.Global.getInt(activity.getContentResolver(),"force_black",0) == 1)
            {
                return result_size;
            }

            Resources resources = activity.getResources();
            // getIdentifier returns 0 when the resource is not defined, so the size stays 0 in
            // that case.
            int resourceId = resources.getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0)
            {
                result_size =  resources.getDimensionPixelSize(resourceId);
            }

        }
        catch (ClassNotFoundException e)
        {
            Log.e("Notch", "getNotchSize ClassNotFoundException");

        }
        catch (NoSuchMethodException e)
        {
            Log.e("Notch", "getNotchSize NoSuchMethodException");

        }
        catch (Exception e)
        {
            Log.e("Notch", "getNotchSize Exception");
        }

        return result_size;
    }

    /**
     * Looks up a device-specific class by reflection and calls the first declared method named
     * isFeatureSupport (case-insensitive) with a fixed feature flag. Nothing is measured: a true
     * result maps to the fixed value 90. False, a missing class or method, a null activity or any
     * other failure maps to 0.
     */
    private static int GetVIVODisplayInfo() {
        Boolean hasNotchAtVivo = false;
        try
        {
            Activity activity = UnityPlayer.currentActivity;

            Class cls = activity.getClassLoader().loadClass("android.util.FtFeature");
            Method[] methods = cls.getDeclaredMethods();
            if (null != methods) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method != null && method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        hasNotchAtVivo = (Boolean) method.invoke(cls, 0x00000020);//查询刘海屏特性
                        break;
                    }
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            Log.e("test","getNotchSize ClassNotFoundException");
        }
        catch (Exception e)
        {
            Log.e("test","getNotchSize Exception");
        }
        return hasNotchAtVivo ? 90 : 0;
    }

    /**
     * When the package manager reports the named system feature, returns the status bar height
     * rather than a measured notch; otherwise returns 0. An exception, for example with no current
     * activity, is logged and gives 0.
     */
    private static int GetOPPODisplayInfo() {
        int result_size = 0;
        try
        {
            Activity activity = UnityPlayer.currentActivity;
            final boolean hasNotchAtOPPO = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (hasNotchAtOPPO)
            {
                Resources resources = activity.getResources();
                int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0)
                {
                    result_size =  resources.getDimensionPixelSize(resourceId);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("test","getNotchSize Exception");
        }
        return result_size;
    }

    /**
     * Returns the app's versionCode, or 0 if anything fails. The two info logs print true when the
     * package manager or the package info is null, not the values themselves.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            Log.i("getVersionCode", "packageManager:" + (pm == null));
            //获取当前应用的包信息，0代表不需要额外信息
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            Log.i("getVersionCode", "packageInfo:" + (packageInfo == null));
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    //-------------------support obb
    private static ZipResourceFile expansionFile = null;
    private static String OBB_TAG = "OBBTag:";

    /**
     * -1 means the version code has not been read yet. Once set, even to the failure result 0, it
     * is reused for the life of the process.
     */
    private static int packageVersionCode = -1;

    //按apk的versionCode获取obb的ZipResourceFile
    public static ZipResourceFile GetOBBZipResourceFile(){
        // Builds the expansion zip once and caches it, passing the app version code as both the
        // main and the patch version. If opening throws, expansionFile stays null and the next
        // call tries again with the cached version code.
        if(expansionFile!=null){
            return expansionFile;
        }else{
            if(packageVersionCode<0){
                packageVersionCode = getVersionCode(UnityPlayer.currentActivity);
                Log.i(OBB_TAG,"versionCode:" + packageVersionCode);
            }
            try {
                expansionFile = APKExpansionSupport.getAPKExpansionZipFile(UnityPlayer.currentActivity, packageVersionCode, packageVersionCode);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i(OBB_TAG,"expansionFile is null:" + (expansionFile==null));
        return expansionFile;
    }

    /**
     * Reads a whole file into memory. With isObbUsed false the name is relative to the APK assets.
     * With true it gets an "assets/" prefix and is read from the expansion zip, so "cfg/a.txt"
     * becomes "assets/cfg/a.txt". Returns null when the stream cannot be opened, the expansion zip
     * is unavailable, or reading fails.
     */
    public static byte[]loadFile(String fileName,boolean isObbUsed){
        InputStream inputstream = null;
        try {
            if(!isObbUsed){
                inputstream = UnityPlayer.currentActivity.getAssets().open(fileName);
            }else{
                fileName = "assets/"+fileName;
                // Called for its side effect of filling the expansionFile field, which is then
                // read directly.
                GetOBBZipResourceFile();
                if (expansionFile != null) {
                    inputstream = expansionFile.getInputStream(fileName);
                }
            }
        } catch (IOException d) {
            String message = d.getMessage();
            Log.e("loadFile",message);
        }
        Log.i("loadFile","file:"+fileName+",isObbUsed:"+isObbUsed+",inputstream is null:"+(inputstream==null));
        byte[] result = null;
        if (inputstream != null) {
            result = readtextbytes(inputstream);
        }
        return result;
    }

    //获取obb的所有文件-测试打印使用
    public static void GetAllFilesInObb(){
        // Debug helper: makes sure the expansion zip is loaded, then logs each entry's backing
        // file, entry name, zip name and compressed length. It does nothing if the zip cannot be
        // opened.
        GetOBBZipResourceFile();
        if(expansionFile==null){
            return ;
        }
        ZipResourceFile.ZipEntryRO[] files = expansionFile.getAllEntries();
        int length = files.length;
        Log.i(OBB_TAG,"expansinFile length:"+length);
        for(int i = 0; i < length; i++) {
            ZipResourceFile.ZipEntryRO file = files[i];
            Log.i("OBB_TAG",file.mFile.getAbsolutePath() + "|" + file.mFileName + " | " + file.mZipFileName + " | " + file.mCompressedLength);
        }
    }

    /**
     * Copies the stream into a growable buffer in 1024-byte chunks until read returns -1, so a
     * 2500-byte file takes reads of 1024, 1024 and 452 bytes. Both streams are closed only after a
     * complete read. An IOException returns null rather than a partial array.
     */
    private static byte[] readtextbytes(InputStream inStream) {
        boolean completed = false;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
            completed = true;
        } catch (IOException e0) {
        }
        if (completed == true) {
            return outStream.toByteArray();
        }
        return null;
    }

    /**
     * Checks existence by opening the file and closing the stream at once; returns true only when
     * a non-null stream was obtained. In OBB mode names get the same "assets/" prefix as in
     * loadFile. An open failure is logged, with "null" substituted for a missing message.
     */
    public static boolean isFileExist(String fileName,boolean isObbUsed) {
        boolean exist = false;
        try {
            InputStream inputStream = null;
            if(isObbUsed){
               fileName = "assets/" + fileName;
               GetOBBZipResourceFile();
               if(expansionFile!=null){
                   inputStream=  expansionFile.getInputStream(fileName);
               }
            }else{
                inputStream= UnityPlayer.currentActivity.getAssets().open(fileName);
            }
            if(inputStream!=null){
                inputStream.close();
                exist = true;
            }
        } catch (IOException d) {
            String message = d.getMessage();
            if(message == null){
                message = "null";
            }
            Log.e("loadFile",message);
        }
        return exist;
    }

    //==============================================  针对Asset目录下包含文件夹的情况下，获取所有文件名。交给C#层处理
    public static String[] FindAllFileForAssetPath(String path)
    {
        // Walks the asset tree from path and returns every file found as path, "/" and the
        // relative name. An empty array means nothing was found or the root listing failed.
        Log.d("WePopUtilsTag", "FindAllFileForAssetPath  path : " + path);
        ArrayList<String> fileList = new ArrayList<>();
        AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
        fileList = FindAllFile(path, fileList, assetManager);
        String[] fileArray = new String[fileList.size()];
        fileList.toArray(fileArray);
        return fileArray;
    }

    /**
     * Recursive helper that appends to the same list and returns it. A name containing a dot is
     * taken as a file and added; any other name is treated as a folder and listed in turn, so a
     * folder named "v1.2" is reported as a file. Example: path "cfg" with entries "a.txt" and
     * "sub" adds "cfg/a.txt", then descends into "cfg/sub". An IOException stops only the current
     * level, and entries gathered so far are kept.
     */
    public static ArrayList<String> FindAllFile(String path, ArrayList<String> fileNames,AssetManager assetManager) {
        try
        {
            String[] fileNameArray = assetManager.list(path);
            for (String fileName : fileNameArray)
            {
                if (isFileByName(fileName))
                {
                   fileNames.add(path + "/" + fileName);
                }
                else
                {
                    //递归遍历文件夹
                    fileNames = FindAllFile(path + "/" + fileName, fileNames,assetManager);
                }
            }
        }
        catch (IOException ie)
        {
            Log.d("WePopUtilsTag", "FindAllFile IOException-"+ie.getMessage());
            ie.printStackTrace();
        }
        return fileNames;
    }

    //名字里带"."的当作文件，否则当作文件夹
    private static boolean isFileByName(String fileName)
    {
        return fileName.contains(".");
    }

    //===========================================针对Asset目录下包含文件夹的情况下，获取所有文件名-end

    //=========================================在线程中获取指定目录下所有文件的接口===================start
    private static FindFileThread m_FindFileThread = null;
    //上一次查找未完成时返回false
    public static boolean FindAllResFileForCfg_Thread(String path)
    {
        // Starts a new background search, returning true, only when none exists or the previous
        // one has set FindComplete. While a search is still running the request is refused with
        // false and that search continues. The caller then polls IsFindComplete and reads
        // GetFindFileList.
        if (m_FindFileThread == null || m_FindFileThread.FindComplete)
        {
            Log.d("WePopUtilsTag", "FindAllResFileForCfg_Thread path :" + path);
            AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
            m_FindFileThread = new FindFileThread();
            m_FindFileThread.StartFindFile(path, assetManager);
            return true;
        }
        return false;
    }

    /**
     * Returns false both while a search runs and when none has been started since the last
     * ResetFindFileData.
     */
    public static boolean IsFindComplete()
    {
        if (m_FindFileThread != null)
        {
            return m_FindFileThread.FindComplete;
        }
        return false;
    }

    /**
     * Returns the finished search's list, or an empty array while no completed search exists.
     * Callers need IsFindComplete to tell "still running" from "found nothing".
     */
    public static String[] GetFindFileList()
    {
        if (m_FindFileThread != null && m_FindFileThread.FindComplete)
        {
            return m_FindFileThread.FindFileList;
        }
        return new String[0];
    }

    /**
     * Drops the reference, so the next FindAllResFileForCfg_Thread call always starts a fresh
     * search. Nothing here stops a search already running; it is only forgotten.
     */
    public static void ResetFindFileData()
    {
        m_FindFileThread = null;
    }
    //=========================================在线程中获取指定目录下所有文件的接口===================end


    //-----------------------------------------------------------------------------
    //zip格式的文件解压

    private static boolean readStreamException = false;
    public static AssetUnZipThread unzipThread = null; //单线程下的处理
    /**
     * Clears both the single-file and the queued unzip state, including the queued zip list, and
     * restores maxThreadCnt to 2. Any SetUnZipThreadCount or PushAssetInfo calls must therefore
     * come after it. UnzipAssetFolder calls this first, which also discards a queue built for
     * ReleaseAssetToLocal.
     */
    public static void ResetUnZipData()
    {
        readStreamException = false;
        unzipThread = null;
        //这边去清除掉多线程的unzip数据
        currentTaskIdx = 0;
        maxThreadCnt = 2;
        unzipFileInfo = null;
        unzipThreadList = null;
    }

    public static String assetOutPath;//解压的目的路径
    /**
     * Must be set before ReleaseAssetToLocal, because each queued worker receives the output path
     * when it is constructed.
     */
    public static void SetAssetOutPutPath(String path)
    {
        assetOutPath = path;
    }

    //解压文件夹
    public static void UnzipAssetFolder(String assetFilePath,String outPath)
    {
        // Clearing first keeps a failure flag or progress from an earlier extraction from being
        // reported for this one.
        ResetUnZipData();

        InputStream assetOpen = null;
        try
        {
            //打开asset中的源文件
            assetOpen =  UnityPlayer.currentActivity.getAssets().open(assetFilePath);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.i("XavinzhengTag", "XavinzhengException22:"+e.toString());
            readStreamException = true;
        }
        // When the asset cannot be opened no worker is created, so IsUnzipSuc reports false,
        // GetUnZipProgress reports 0 and IsUnzipExceptionHappend reports true.
        if(readStreamException)
        {
            return;
        }

        // The thread's progress needs the number of file entries, so the zip is read once to count them.
        int fileCount = 0;
        // A second, independent stream is used for counting, so the first one reaches the worker
        // unread. Directory entries are skipped: an archive with folder "a/" and files "a/x.png"
        // and "b.txt" counts 2. If counting throws midway, the partial count is passed on.
        try (ZipInputStream zip = new ZipInputStream(UnityPlayer.currentActivity.getAssets().open(assetFilePath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) if (!entry.isDirectory()) fileCount++;
        } catch (IOException e) {
            e.printStackTrace();
        }
        unzipThread = new AssetUnZipThread(assetFilePath, outPath, fileCount);
        unzipThread.StartThread(assetOpen);
    }

    /**
     * Delegates to the single-file worker; returns false before UnzipAssetFolder has created one.
     */
    public static boolean IsUnzipSuc()
    {
        if(unzipThread!=null)
        {
           return unzipThread.IsUnzipSuc();
        }

        return false;
    }

    /**
     * readStreamException is also set when a queued zip fails to open, so this reports those
     * failures too. Otherwise it asks only the single-file worker.
     */
    public static boolean IsUnzipExceptionHappend()
    {
        if(readStreamException)
        {
            return readStreamException;
        }
        if(unzipThread!=null)
        {
            return unzipThread.IsUnzipExceptionHappend();
        }
        return false;
    }

    /**
     * Reports the progress of the single-file worker only; queued extraction reports through
     * UpdateAssetTaskAndRetIsProgress. Returns 0 when no worker exists.
     */
    public static float GetUnZipProgress()
    {
       if(unzipThread!=null)
       {
          return unzipThread.GetUnZipProgress();
       }

        return 0;
    }

    //-------------------------------------------------------------------------------------------------------------
    //多线程zip解压
    public static ArrayList<UnZipFileInfo> unzipFileInfo = null;//记录需要解压的文件名和文件数量
    public static int maxThreadCnt = 2;//最大开启线程数
    public static ArrayList<AssetUnZipThread> unzipThreadList = null;//需要解压文件的列表，用来控制他们解压
    /**
     * Index of the next queued worker TryToStartToRelease will consider. Every entry below it has
     * already been tried, whether or not its asset opened.
     */
    public static int currentTaskIdx = 0;

    /**
     * Queues one zip asset with its count of file entries, creating the list on first use. A
     * duplicate path is queued as a separate entry. Nothing starts until ReleaseAssetToLocal.
     */
    public static void PushAssetInfo(String strFilePath,int fileCount)
    {
        if(unzipFileInfo==null)
        {
            unzipFileInfo = new ArrayList<>();
        }

        UnZipFileInfo info = new UnZipFileInfo(strFilePath,fileCount);
        unzipFileInfo.add(info);
    }

    /**
     * Values below 1 are clamped: 0 or -3 become 1, and 4 stays 4. The new limit takes effect on
     * the next TryToStartToRelease pass and is undone by ResetUnZipData.
     */
    public static void SetUnZipThreadCount(int maxThreadCount)
    {
        maxThreadCnt = maxThreadCount >= 1 ? maxThreadCount : 1;
    }

    /**
     * Creates one worker per queued zip, all writing to assetOutPath, and starts the first batch.
     * PushAssetInfo must have been called at least once, since unzipFileInfo is read without a
     * null check.
     */
    public static void ReleaseAssetToLocal()
    {
        if(unzipThreadList==null)
        {
            unzipThreadList = new ArrayList<>();
        }
        for(int i = 0;i<unzipFileInfo.size();i++)
        {
            AssetUnZipThread temp = new AssetUnZipThread(unzipFileInfo.get(i).strFilePath,assetOutPath,unzipFileInfo.get(i).fileCount);
            unzipThreadList.add(temp);
        }

        TryToStartToRelease();
    }

    /**
     * Counts workers that have started and are not finished, the same test TryToStartToRelease
     * uses to size the next batch. Like the other list queries, it needs ReleaseAssetToLocal to
     * have built unzipThreadList.
     */
    public static int GetWorkingThreadOverCnt()
    {
        int cnt = 0;
        for(int i = 0;i<unzipThreadList.size();i++)
        {
            if(unzipThreadList.get(i).IsStart()&&!unzipThreadList.get(i).IsWorkedOver())
            {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Counts workers whose IsWorkedOver is true; comparing it with GetThreadListSize gives the
     * number still pending.
     */
    public static int GetWorkOVerCnt()
    {
        int cnt = 0;
        for(int i = 0;i<unzipThreadList.size();i++)
        {
            if(unzipThreadList.get(i).IsWorkedOver())
            {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Equals the number of queued workers already tried, including ones whose asset failed to
     * open.
     */
    public static int GetCurrentIdx()
    {
        return currentTaskIdx;
    }

    public static int GetThreadListSize()
    {
        return unzipThreadList.size();
    }

    /**
     * Starts as many untried workers, in queue order, as free slots allow. Trace with maxThreadCnt
     * 2 and five workers: the first pass finds none running, starts indexes 0 and 1, and leaves
     * currentTaskIdx at 2. A later pass with one still running has one free slot, starts index 2
     * and leaves 3. Once currentTaskIdx reaches the list size the method returns at once.
     */
    private static void TryToStartToRelease()
    {
        //所有任务都已经开始过了，就不再尝试开启
        if(currentTaskIdx>=unzipThreadList.size())
        {
            return;
        }

        int wokerCount  = 0;
        for(int i = 0;i<unzipThreadList.size();i++)
        {
            if(unzipThreadList.get(i).IsStart()&&!unzipThreadList.get(i).IsWorkedOver())
            {
                wokerCount++;
            }
        }
        if(wokerCount>=maxThreadCnt)//当前正在工作的线程已经到限制了，不需要尝试开启更多
        {
            return;
        }

        int needStartCount = maxThreadCnt - wokerCount;
        int tempIdx = currentTaskIdx;
        for(int i = 0;i<needStartCount;i++)
        {
            if(tempIdx+i<unzipThreadList.size())
            {
                AssetUnZipThread temp = unzipThreadList.get(tempIdx + i);
                // The index advances before the open is attempted, so a worker whose asset fails
                // to open is never retried.
                currentTaskIdx = tempIdx + i + 1;
                if(temp.IsStart())
                {
                    continue;
                }
                try
                {
                    //打开asset中的zip文件并开始解压
                    temp.StartThread(UnityPlayer.currentActivity.getAssets().open(temp.GetAssetFilePath()));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    Log.i("XavinzhengTag", "XavinzhengException22:"+e.toString());
                    readStreamException = true;
                    // The failure is recorded both on the worker and in the shared
                    // readStreamException flag read by IsUnzipExceptionHappend.
                    temp.SetHasException(true);
                }
            }
            else
            {
                //已经全部启动完毕了
                break;
            }
        }
    }

    /**
     * Returns true when every worker reports IsWorkedOver, and also for an empty list.
     */
    public static boolean IsReleaseAssetWorkOver()
    {
        boolean isOver = true;
        for(int i = 0;i<unzipThreadList.size();i++)
        {
            if(!unzipThreadList.get(i).IsWorkedOver())
            {
                isOver = false;
                break;
            }
        }
        return isOver;
    }

    /**
     * Meant to be polled. It returns the plain mean of every worker's progress, so each zip counts
     * equally whatever its size, and on each call it fills free slots through TryToStartToRelease.
     */
    public static float UpdateAssetTaskAndRetIsProgress()
    {
        //汇总每个线程的进度
        float TotalProgress = 0;
        for(int i = 0;i<unzipThreadList.size();i++)
        {
            TotalProgress += unzipThreadList.get(i).GetUnZipProgress();
        }

        // Example: four workers at 1, 1, 0.5 and 0 give 2.5 / 4 = 0.625. An empty list gives 0/0,
        // which is NaN in float.
        float avgProgress = TotalProgress/unzipThreadList.size();

        // New work is started after the progress is summed, so newly started zips are first
        // counted on the next poll.
        TryToStartToRelease();
        return avgProgress;
    }

    //-----------------------------------------------------------------------------------------------------------调起安装页面
    public static void InstallApk(String fileName)
    {
        // Does nothing if the file is missing.
        File file = new File(fileName);
        if(!file.exists()){
            return;
        }

        Activity m_context = UnityPlayer.currentActivity;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24 the content Uri uses a fixed authority string rather than the package name,
        // so it must match the FileProvider declared in the manifest; the read grant lets the
        // installer open the file. FLAG_ACTIVITY_NEW_TASK is added on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider兼容安装apk
            Uri fileUri = FileProvider.getUriForFile(m_context, "com.callalin.kart.wepop.ApolloFileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        m_context.startActivity(intent);
    }

}
