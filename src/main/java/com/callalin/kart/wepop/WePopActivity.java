/*
 * Hosts the Unity game in an Android activity and bridges it to the platform. Lifecycle, intent,
 * activity-result and permission callbacks are passed on to GCloudAppLifecycle and NPAccount, and
 * results go back to the game through UnityPlayer.UnitySendMessage to named game objects. Native
 * plugins load in a static initializer before any instance exists. Other methods give clipboard,
 * photo capture, storage, permission, vibration, display and device-state services, while a log
 * file stream and a 50-entry recent-log queue feed a crash report text. onCreate must run first,
 * since it creates the touch listener, the splash view and the handler that later calls depend on.
 */
package com.callalin.kart.wepop;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.LinkedList;
import java.util.Queue;

import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;

public class WePopActivity extends UnityPlayerActivity {

    /**
     * Request code for the storage permission request made in GCloudSDKRequestDynamicPermissions.
     */
    private final int PermissionRequestCode = 100;

    public static final String MAINTAG = "WePopMainActivity";

    LocationManager lm;

    CustomTouchListener mTouchListener = null;
    final String SELF_UPDATE_CHANNEL = "1112610";

    // 日志文件
    Context mContext;
    String mLogPath;
    FileWriter mLogStream;
    FileOutputStream mfileOutStream;
    private boolean bHasQuitApplication = false;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    Uri imageUri;
    /**
     * These values serve both as TakePhoto modes and as the request codes checked in
     * onActivityResult.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1; // 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3; // 结果
    public final static String FILE_NAME = "image.png"; // 照片名字

    private DeviceStateMonitor mDeviceStateMonitor;

    static {
        // Runs once when the class loads, so these libraries are loaded before onCreate. Each
        // plugin name goes through loadPluginByReflection; HPatch is loaded directly.
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("GPM");
        loadPluginByReflection("tgpa");
        loadPluginByReflection("gcloud");
        loadPluginByReflection("MSDKCore");
        loadPluginByReflection("MSDKUnityAdapter");
        System.loadLibrary("HPatch");
    }

    /**
     * Calls the static PluginUtils.loadLibrary(pluginName) by reflection; the class object passed
     * as receiver is ignored for a static method. If the class, the method or the call throws an
     * Exception, the name is passed to System.loadLibrary instead.
     */
    public static void loadPluginByReflection(String pluginName) {
        try {
            Class<?> cls = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method method = cls.getDeclaredMethod("loadLibrary", String.class);
            method.invoke(cls, pluginName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(pluginName);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Set by TakePhoto before each capture; mPercent becomes the compression quality in
     * SaveBitmap.
     */
    private static int mImageWidth = 100;
    private static int mImageHeight = 100;
    private static int mPercent = 100;
    private static boolean bUseUri = true;

    /**
     * Asks for storage read and write access through NPAccount with request code 100. The result
     * listener ignores the outcome, and any exception is only logged, so startup goes on whatever
     * happens.
     */
    private void GCloudSDKRequestDynamicPermissions() {
        try {
            NXPRequestPermissionInfo.Builder builder = new NXPRequestPermissionInfo.Builder();
            builder.addPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            builder.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            NXPRequestPermissionInfo nxpRequestPermissionInfo = new NXPRequestPermissionInfo(builder);

            NPAccount.getInstance().requestPermissions(this, nxpRequestPermissionInfo, PermissionRequestCode, new NPRuntimePermissionListener() {
                @Override
                public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                    // do nothing
                }
            });
        } catch (Exception e) {
            Log.e(MAINTAG, "GCloudSDKRequestDynamicPermissions exception: " + e.toString());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Has effect only after onCreate has built mTouchListener; an earlier call is ignored without
     * error.
     */
    public void SetTouchListener(TouchListener listener) {
        if (mTouchListener != null) {
            mTouchListener.listener = listener;
            mTouchListener.SetQueueObject();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Observers are registered by class name before GCloudAppLifecycle.onCreate, so they are
        // in place when that first event is dispatched.
        GCloudAppLifecycle.Instance.addObserverByName("com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);

        mTouchListener = new CustomTouchListener();
        // mUnityPlayer is created by the superclass onCreate, which is why super runs first.
        mUnityPlayer.setOnTouchListener(mTouchListener);
        Log.i(MAINTAG, "ApolloTest onCreate");
        HPatchHelper.SetAssetManager(this.getAssets());
        SetFullScreenOnAndroidP();
        // The launch intent goes through the same URL-scheme path as later intents delivered to
        // onNewIntent.
        handleIntent(getIntent());

        NPAccount.getInstance(this).onActivityCreated(this, savedInstanceState);

        // 动态权限申请
        GCloudSDKRequestDynamicPermissions();

        // Init Splash Handler.
        this.SplashHandler = new Handler();
        // The integer meta-data "unity.splash-mode" indexes ScaleMode.values(); a missing key, or
        // missing meta-data caught as an exception, gives 0, the first mode.
        this.videoSplash = new UnitySplashExt(this, UnitySplashExt.ScaleMode.values()[getSplashMode()]);

        // Add UnitySplashVideo in unityView
        Resources res = UnityPlayer.currentActivity.getResources();
        // The splash view is sized to the full display in pixels and brought to the front so it
        // covers the game view until ReleaseSplash removes it.
        mUnityPlayer.addView(videoSplash, res.getDisplayMetrics().widthPixels,
                res.getDisplayMetrics().heightPixels);
        mUnityPlayer.bringChildToFront(videoSplash);

        WePopCppHelper.SetAssets(getAssets());
    }

    protected int getSplashMode() {
        try {
            ApplicationInfo ai = getApplicationInfo();
            return ai.metaData.getInt("unity.splash-mode");
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GCloudAppLifecycle.Instance.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GCloudAppLifecycle.Instance.onResume();
        // The screen size is checked again on every resume, since it may have changed while the
        // activity was in the background.
        CheckAndResetScreenResolution();
        View view = getWindow().getDecorView();
        view.requestLayout();
        Log.i(MAINTAG, "resume now");
    }

    @Override
    public void onPause() {
        super.onPause();
        GCloudAppLifecycle.Instance.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reports the real display size to the game before the layout is redone.
        SendScreenResolutionChange();

        View view = getWindow().getDecorView();
        view.requestLayout();

        Log.i(MAINTAG, "onConfigurationChanged now");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Log.i(MAINTAG, "NewConfig | Width:" + newConfig.screenWidthDp + " | Height:" + newConfig.screenHeightDp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(MAINTAG, "resultCode:" + Integer.toString(resultCode));
        super.onActivityResult(requestCode, resultCode, data);
        NPAccount.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
        // 结果码不等于取消时候
        if (resultCode == RESULT_CANCELED)
            return;
        // The camera (request 1) writes temp.jpg and may return no data; SaveBitmap sends HandlePhoto.
        if (requestCode == PHOTOHRAPH)
            SaveBitmap(BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg").getPath()));

        if (data == null)
            return;
        // The gallery (request 2) returns the picked image's Uri.
        if (requestCode == PHOTOZOOM) {
            try {
                SaveBitmap(BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData())));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Request 3 is not started by TakePhoto; on it the game is told to read image.png, and the
        // screen is locked to landscape.
        if (requestCode == PHOTORESOULT) {
            UnityPlayer.UnitySendMessage("PlayerAlbumSystem", "HandlePhoto", "image.png");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(MAINTAG, "onNewIntent");
        super.onNewIntent(intent);
        GCloudAppLifecycle.Instance.onNewIntent(intent);
        handleIntent(intent);
        NPAccount.getInstance(this).onNewIntent(intent);

        // onCreate后,intent不变,上层可能再起用解析
        setIntent(intent);
    }

    /**
     * Drops intents relaunched from the recent-apps list, intents with no data URI and any intent
     * after OnApplicationQuit; otherwise the whole URI string goes to
     * _GameRoot.OnOpenWithUrlScheme.
     */
    private void handleIntent(Intent intent) {
        int flag = intent.getFlags();
        Log.i(MAINTAG, "WePopScheme Flag: " + flag + " HISTORY " + intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        if ((flag & intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) { //仅处理非从历史记录启动的情况
            Log.i(MAINTAG, "WePopScheme Ready");
            String action = intent.getDataString();
            if (action == null) {
                Log.i(MAINTAG, "WePopScheme URL is null ");
                return;
            }

            if(bHasQuitApplication) {
                Log.i(MAINTAG, "WePop application has quit: " + action);
                return;
            }

            Log.i(MAINTAG, "WePopScheme Get URL " + action);
            UnityPlayer.UnitySendMessage("_GameRoot", "OnOpenWithUrlScheme", action);  
        }
    }

    @Override
    protected void onStop(){
        Log.d(MAINTAG, "[Wepop] OnStop");
        // Flushes the log stream before the activity stops, so written lines reach the file while
        // the process may still be killed in the background.
        _Flush();
        super.onStop();
        GCloudAppLifecycle.Instance.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(MAINTAG, "[Wepop] onDestroy");
        super.onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();
        // NPAccount is told to dispose of its billing session when the activity is destroyed.
        NPAccount.getInstance(this).billingDispose();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        GCloudAppLifecycle.Instance.onRestart();
    }

    /**
     * Opens the file in append mode, so logs from earlier runs are kept. If opening fails,
     * mfileOutStream keeps its old value, and while it is null _Log writes nothing to disk.
     */
    void _OpenLogFile(String InLogPath) {

        Log.d("logSys", "_OpenLogFile: " + InLogPath);

        mLogPath = InLogPath;
        try {
            mfileOutStream = new FileOutputStream(mLogPath, true);
        } catch (IOException e) {
            Log.e("logSys", "_OpenLogFile Error: " + e.getMessage());
        }
    }

    void _CloseLogFile() {

        Log.d("logSys", "_CloseLogFile: " + mLogPath);

        if (mfileOutStream != null) {
            try {
                mfileOutStream.flush();
                mfileOutStream.close();
            } catch (IOException e) {
                Log.e("logSys", "_CloseLogFile Error: " + e.getMessage());
            }
        }
    }

    //保存最后的50行日志
    Queue<String> mLatestLogs = new LinkedList<String>();
    /**
     * When InBinaryLength is positive, the whole byte array is written with no newline; otherwise
     * the message bytes in the default charset are written, followed by a newline. In both cases
     * the message also enters the recent-log queue.
     */
    void _Log(String InMessage, int InBinaryLength, byte[] InBinaryBuffer) {

        if (mfileOutStream != null) {
            try {
                if (InBinaryLength > 0)
                {
                    mfileOutStream.write(InBinaryBuffer);
                }
                else
                {
                    mfileOutStream.write(InMessage.getBytes());
                    mfileOutStream.write('\n');
                }
            } catch (IOException e) {
                Log.e("logSys", "_Log Error: " + e.getMessage());
            }
        }

        // Synchronized because getCrashExtraMessage drains the same queue. With 50 entries queued,
        // the 51st offer makes the size 51, and poll then drops the oldest, leaving 50.
        synchronized (mLatestLogs) {
            //保存最后的50行日志缓存, 超过清除
            mLatestLogs.offer(InMessage);
            if (mLatestLogs.size() > 50) {
                mLatestLogs.poll();
            }
        }
    }

    void _UpLoadException(String InMessage) {
    }

    void _Flush() {
        if (mfileOutStream != null) {
            try {
                mfileOutStream.flush();
            } catch (IOException e) {
                Log.e("logSys", "_FlushLogFile mfileOutStream Error: " + e.getMessage());
            }
        }
    }

    void Test() {
        throw new RuntimeException();
    }

    void OnApplicationQuit() {
        // Once set, handleIntent ignores further URL-scheme intents; nothing in this class sets it
        // back to false.
        bHasQuitApplication = true;
        Log.i("quit", "Application has quited!");
    }

    /**
     * Builds the crash text from the memory line, the small-package flag and the recent logs,
     * oldest first. Polling drains the queue, so a second call lists only messages logged after
     * the first.
     */
    public String getCrashExtraMessage() {

        StringBuffer sb = new StringBuffer();

        sb.append(GetMemoryString()).append("\n");
        sb.append("是否小包 ： " + WePopUtils.IsSmallPackage).append("\n");

        synchronized (mLatestLogs) {
            while (mLatestLogs.size() > 0) {
                sb.append(mLatestLogs.poll()).append("\n");
            }
        }

        return sb.toString();
    }

    private String GetMemoryString() {

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        Debug.MemoryInfo pmi = new Debug.MemoryInfo();
        android.os.Debug.getMemoryInfo(pmi);

        StringBuffer sb = new StringBuffer();
        // availMem is in bytes and getTotalPss in kilobytes, each divided down to whole megabytes
        // by integer division; for example, 1,536,500 KB of PSS prints as 1500MB.
        sb.append("系统剩余内存:" + mi.availMem / (1024 * 1024) + "MB").append("\n");
        sb.append("应用PSS内存:" + pmi.getTotalPss() / 1024 + "MB").append("\n");
        return sb.toString();
    }

    public void CopyTextToClipboard(final String text) {
        // The clip is set on the UI thread under the label "playerId", so this call returns before
        // the clipboard changes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("playerId", text));
            }
        });
    }

    /**
     * Returns the first clip item's text only when the primary clip is typed plain text; otherwise
     * it returns an empty string.
     */
    public String getTextFromClipboard() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm.hasPrimaryClip() && cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
            return cm.getPrimaryClip().getItemAt(0).getText().toString();
        return "";
    }

    /**
     * Tries eth1, then wlan0. Each byte is printed as two upper-case hex digits with a colon, and
     * the trailing colon is removed: bytes 0x0A, 0xAB give "0A:AB". With no interface, no hardware
     * address or a SocketException, it returns the fixed fallback string.
     */
    public String getMacAddress() {
        StringBuffer sb = new StringBuffer();
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "02:00:00:00:00:02";
            }
            byte[] addr = networkInterface.getHardwareAddress();
            if (addr == null) {
                return "02:00:00:00:00:02";
            }
            for (byte b : addr) {
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:02";
    }

    /**
     * Mode 2 opens the gallery picker, and mode 1 opens the camera writing to temp.jpg in the
     * external storage root, the same path onActivityResult decodes. Any other mode only stores
     * the size and quality values.
     */
    public void TakePhoto(int mode, int width, int height, int percent)
    {
        mImageWidth = width;
        mImageHeight = height;
        mPercent = percent;
        Log.d(MAINTAG, "TakePhoto，"+mode+","+mImageWidth+","+mImageHeight+","+mPercent);
        if (mode == PHOTOZOOM) {
            //相册模式
            Log.d(MAINTAG, "Intent.ACTION_PICK");
            Intent intent = new Intent("android.intent.action.PICK", null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            startActivityForResult(intent, PHOTOZOOM);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (mode == PHOTOHRAPH) {
            //拍照模式
            Log.d(MAINTAG, "MediaStore.ACTION_IMAGE_CAPTURE");
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File postFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            Uri fileUri = Uri.fromFile(postFile);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            startActivityForResult(intentFromCapture, PHOTOHRAPH);
        }
    }

    /**
     * An empty _CachePath means the path has not been found yet. It picks the app's external files
     * directory when external storage is mounted or not removable, else the internal cache
     * directory, and creates it if needed. Later calls reuse the first result even if storage
     * state changes.
     */
    public String getDiskFileDir() {
        if (_CachePath != null && _CachePath.length() > 0)
            return _CachePath;

        Context context = getApplicationContext();
        final String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir(null).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        _CachePath = cachePath;
        File fullyPath = new File(cachePath);
        if(!fullyPath.exists()) {
            fullyPath.mkdirs();
        }
        Log.d(MAINTAG, "_CachePath: " + cachePath);
        return cachePath;
    }


    /**
     * Writes the bitmap as image.png in getDiskFileDir() and then sends only the file name to
     * PlayerAlbumSystem.HandlePhoto, so the receiver must find it in that same directory. PNG is
     * lossless, so Android ignores the mPercent quality.
     */
    public void SaveBitmap(Bitmap resizedBmp)
    {
        Log.d(MAINTAG, "SaveBitmap");
        try
        {
            FileOutputStream output = new FileOutputStream(getDiskFileDir() + "/" + FILE_NAME);
            Log.d(MAINTAG, output.toString());
            resizedBmp.compress(Bitmap.CompressFormat.PNG, mPercent, output);
            output.flush();
            output.close();
            UnityPlayer.UnitySendMessage("PlayerAlbumSystem", "HandlePhoto", FILE_NAME);
            Log.d(MAINTAG, "UnitySendMessage: " + FILE_NAME);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a MediaStore row for the path with MIME type image/jpeg, then sends a media-scanner
     * broadcast for the same file; the broadcast is sent even when the insert throws.
     */
    public void RefreshImage(String path, String type)
    {
        Log.d(MAINTAG, "RefreshImage");
        //通知相册更新
        try
        {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("mime_type", "image/jpeg");
            ContentResolver cr = this.getContentResolver();
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        catch (Exception e)
        {
            Log.d(MAINTAG, "RefreshImage FileNotFoundException:");
            e.printStackTrace();
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }


    /**
     * 判断是否有写入磁盘的权限
     * targetSdkVersion低于23时，通过伪写入判断
     * */
    public int CheckWriteStoragePermission() {

        Log.d(MAINTAG, "CheckWriteStoragePermission,Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Below API 23 the install-time grant makes checkSelfPermission report granted, so a test
        // write of check.txt decides; a failed write turns the result into PERMISSION_DENIED. The
        // value returned is a PackageManager constant.
        int target = getApplicationInfo().targetSdkVersion;
        if (target < Build.VERSION_CODES.M) {
            try {
                FileOutputStream fstream = new FileOutputStream(getDiskFileDir() + "/check.txt");
                fstream.close();
                Log.d(MAINTAG, "CheckWriteStoragePermission,close");
            } catch (Exception e) {
                Log.d(MAINTAG, "CheckWriteStoragePermission,Exception");
                e.printStackTrace();
                permissionCheck = PackageManager.PERMISSION_DENIED;
            }
        }
        Log.d(MAINTAG, "permissionCheck=" + permissionCheck);
        return permissionCheck;
    }

    private final int GET_RECODE_AUDIO = 1;
    private String[] PERMISSION_AUDIO = {
            Manifest.permission.RECORD_AUDIO
    };

    public void VerifyAudioPermissions() {
        Log.i("VerifyAudioPermissions", "sdk: " + Build.VERSION.SDK_INT);
        // Below API 23, where the permission is granted at install, this returns without checking or asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Activity activity = UnityPlayer.currentActivity;
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult with request code 1, which passes
            // it on to GCloud and NPAccount.
            ActivityCompat.requestPermissions(activity, PERMISSION_AUDIO, GET_RECODE_AUDIO);
        }
    }
    /**
     * Returns the bytes free to the app on the data partition, or -1 if StatFs throws.
     */
    public long GetFreeDiskSize() {
        Log.d(MAINTAG, "GetFreeDiskSize");
        long fs = 0;
        try {
            File rootDir = Environment.getDataDirectory();
            StatFs statFs = new StatFs(rootDir.getPath());
            fs = statFs.getAvailableBytes();
        } catch (Exception e) {
            Log.e(MAINTAG, e.toString());
            fs = -1;
        }

        return fs;
    }

    /**
     * Starts empty so the first getDiskFileDir call computes and stores the path.
     */
    private String _CachePath = "";
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler SplashHandler = null;
    private UnitySplashExt videoSplash;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NPAccount.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * From API 28 the window goes fullscreen and the short-edges cutout mode lets content extend
     * into a display cutout. The change runs on the UI thread because window attributes belong to
     * it.
     */
    static void SetFullScreenOnAndroidP() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    int screenFlag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

                    UnityPlayer.currentActivity.getWindow().getDecorView()
                            .setSystemUiVisibility(screenFlag);
                    WindowManager.LayoutParams lp = UnityPlayer.currentActivity.getWindow().getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    UnityPlayer.currentActivity.getWindow().setAttributes(lp);
                }
            });
        }
    }

    /**
     * Posting to the decor view delays the size read until the view queue runs. Only a landscape
     * size is reported, as "width/height", for example "2340/1080"; a portrait size is dropped
     * without a log line.
     */
    static void CheckAndResetScreenResolution() {
        try {
            final View decorView = UnityPlayer.currentActivity.getWindow().getDecorView();
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    int width = decorView.getWidth();
                    int height = decorView.getHeight();
                    if (width > height) {
                        Log.i("CheckResolution", "width: " + Integer.toString(width) + " | height: " + Integer.toString(height));
                        UnityPlayer.UnitySendMessage("ScreenResolutionSystem", "OnAndroidScreenSizeChange", String.valueOf(width) + "/" + String.valueOf(height));
                    }
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Installs a click listener on the content view that sleeps 20 seconds on the main thread on
     * each click, which blocks input and drawing for that time.
     */
    public void TestANRDemo() {
        Log.i(MAINTAG, "TestANRDemo");
        getWindow().getDecorView().findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Thread.sleep(20000L);
                } catch (InterruptedException e) {
                    Log.e(MAINTAG, "TestANRDemo error");
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Loops forever on the calling thread, logging and sleeping 10 ms per pass; it never returns.
     */
    public void TestANRDemo2() {
        Log.i(MAINTAG, "TestANRDemo2");
        while (true) {
            Log.i(MAINTAG, "waiting...");
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Log.e(MAINTAG, "TestANRDemo error");
                e.printStackTrace();
            }
        }
    }

    /**
     * The Thread object is only used as a Runnable posted to the UI thread, never started, so its
     * endless loop runs on the main thread.
     */
    public void TestANRDemo3() {
        runOnUiThread(new Thread() {
            @Override
            public void run() {
                while (true) {
                    Log.i(MAINTAG, "demo3 waiting");
                }
            }
        });
    }

    /**
     * getRealMetrics gives the full display size including system bar areas, which can differ from
     * the decor view size read in CheckAndResetScreenResolution. A portrait result is only logged.
     */
    static void SendScreenResolutionChange() {
        DisplayMetrics dm = new DisplayMetrics();
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        Log.i(MAINTAG, "GetRealMetric | Width:" + dm.widthPixels + " | Height:" + dm.heightPixels);
        if (dm.widthPixels > dm.heightPixels) {
            UnityPlayer.UnitySendMessage("ScreenResolutionSystem", "OnAndroidScreenSizeChange", String.valueOf(dm.widthPixels) + "/" + String.valueOf(dm.heightPixels));
        } else {
            Log.i("ScreenSizeError", "width: " + Integer.toString(dm.widthPixels) + " | height: " + Integer.toString(dm.heightPixels));
        }
    }

    // 获取刷新率
    public float GetScreenRefreshRate() {
        // Stays -1 below API 17 or if reading the display throws.
        float fps = -1.0F;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Display display = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay();
                fps = display.getRefreshRate();
            }
        } catch (Exception e) {
        }
        return fps;
    }

    // return 1: 有代理
    // return 0: 无代理
    public int HasHttpProxy() {
        // Returns 1 only when both the http.proxyHost and http.proxyPort system properties are
        // set; one alone gives 0.
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");

        if (proxyHost != null && proxyPort != null) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Vibrates for duration milliseconds in normal and vibrate ringer modes; silent mode skips it.
     */
    public void Shake(final int duration) {
        AudioManager audioManager = (AudioManager)getSystemService(Service.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
            Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            vibrator.vibrate(duration);
        }
    }

    public void StopShake() {
        Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    public int GetOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public void onLowMemory() {
        // Forwards the low-memory event to AndroidPlatformCallback.OnMemoryWarning with an empty
        // payload.
        sendMemoryWarningMessage2Unity();
    }

    private static void sendMemoryWarningMessage2Unity() {
        UnityPlayer.UnitySendMessage("AndroidPlatformCallback", "OnMemoryWarning", "");
    }

    /**
     * Creating and registering only when no monitor exists makes repeated calls harmless;
     * unregistering clears the field so a later call can register again.
     */
    public void registerDeviceStateMonitor() {
        if (mDeviceStateMonitor == null) {
            mDeviceStateMonitor = new DeviceStateMonitor();
            mDeviceStateMonitor.registerMonitor(this);
        }
    }

    public void unregisterDeviceStateMonitor() {
        if (mDeviceStateMonitor != null) {
            mDeviceStateMonitor.unregisterMonitor(this);
            mDeviceStateMonitor = null;
        }
    }

    /**
     * Without a registered monitor these return -1 and false instead of touching it.
     */
    public int getThermalState() {
        return mDeviceStateMonitor != null ? mDeviceStateMonitor.getThermalState() : -1;
    }

    public boolean isPowerSaveMode() {
        return mDeviceStateMonitor != null ? mDeviceStateMonitor.isPowerSaveMode() : false;
    }

    /**
     * The worker thread only posts splashRunnable to SplashHandler, so the release and view
     * removal still run on the UI thread.
     */
    public void ReleaseSplash() {
        if (this.videoSplash == null)
            return;

        new Thread() {
            @Override
            public void run() {
                SplashHandler.post(splashRunnable);
            }
        }.start();
    }

    Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing videoSplash after removal turns any later post or ReleaseSplash call into a
            // no-op.
            if (videoSplash == null)
                return;

            videoSplash.Release();
            mUnityPlayer.removeView(videoSplash);
            videoSplash = null;
        }
    };

    /**
     * Returns 1 when the splash has been released or has finished playing, otherwise 0.
     */
    public int SplashHasFinish() {
        if (videoSplash == null)
            return 1;

        if (videoSplash.HasPlayeCompletion())
            return 1;

        return 0;
    }
}
