/*
 * Sits as a launch gate in front of the Unity player activity: on first creation it sets up the
 * login SDK, and when a login or auth success yields a credential key it posts a device report
 * over HTTPS on a background task. The report's result then either forwards to the Unity activity
 * or ends the process. Control runs onCreate → InitITLoginInst → an SDK success callback that
 * stores gStrCKey → ReportDeviceInfo → AXAsyncTask running DoReport → onPostExecute. The static
 * flags bInit, bHaveReported and bDestroy outlive any single instance of the activity, so a later
 * onCreate after a report skips login and forwards at once. Every step is logged through axLog to
 * the console and to an appended file.
 */
package com.tencent.ifm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.tencent.itlogin.component.ITLoginAuthListener;
import com.tencent.itlogin.component.ITLoginBaseActivityManager;
import com.tencent.itlogin.entity.Credential;
import com.tencent.itlogin.network.ITLoginError;
import com.tencent.itlogin.sdk.ITLoginListener;
import com.tencent.itlogin.sdk.ITLoginSDK;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class MainActivity extends Activity implements ITLoginAuthListener, ITLoginListener {

	/**
	 * Kept so onDestroy can cancel the report task when the activity is finishing.
	 */
	private AXAsyncTask myTask = null;

	/**
	 * bInit becomes true once InitITLoginInst has configured the SDK, and from then on the
	 * lifecycle methods forward to the SDK manager.
	 */
	public static boolean bInit = false;
	/**
	 * Set before the task starts, so at most one report task is started per process.
	 */
	public static boolean bHaveReported = false;
	/**
	 * Starts as "invalid" and is overwritten by each success callback before ReportDeviceInfo,
	 * because DoReport reads it on the background thread.
	 */
	private static String gStrCKey = "invalid";
	/**
	 * Set by onPause when the activity is really finishing, and read by onDestroy.
	 */
	public static boolean bDestroy = false;

	/**
	 * Matched in onRequestPermissionsResult to route the phone-state permission answer.
	 */
	private static final int REQ_CODE_READ_PHONE_STATE = 1001;

	/**
	 * Given to configITLogin and checked in onActivityResult, so only that result reaches
	 * ITLoginSDK.onResult.
	 */
	private static final int ITLOGIN_REQ_CODE = 100;

	// 服务器地址
	private static final String AX_SERVER_URL = "https://report.example:10090/report.php";

	public static AlertDialog customDialog;

	/**
	 * 登录成功回调接口
	 */
	@Override
	public void onLoginSuccess() {
		axLog("onLoginSuccess:");
		// The key is stored in the static field before the report starts, since DoReport sends it
		// as "ckey".
		final Credential mCredential = ITLoginSDK.getLoginInfo(getApplicationContext());
		axLog("==AXPlugin== onLoginSuccess");
		gStrCKey = mCredential.getKey(); //拿到user的ckey
		ReportDeviceInfo();
	}

	@Override
	public void onLoginFailure(ITLoginError itLoginError) {
		axLog("onLoginFailure:" + itLoginError.getMsg());
	}

	@Override
	public void onLoginCancel() {
		axLog("onLoginCancel begin");
		axLog("onLoginCancel end");
	}

	@Override
	public void onFinishLogout(boolean isLogout) {
		axLog("onFinishLogout:" + isLogout);
	}

	@Override
	public void onAuthFailure(ITLoginError itLoginError) {
		axLog("onAuthFailure:" + itLoginError.getMsg());
	}

	@Override
	public void onAuthSuccess() {
		axLog("onAuthSuccess:");
		// Same path as onLoginSuccess, reached when the SDK validates an existing login through
		// the listener passed to validateLogin.
		final Credential mCredential = ITLoginSDK.getLoginInfo(getApplicationContext());
		axLog("==AXPlugin== onLoginSuccess");
		gStrCKey = mCredential.getKey(); //拿到user的ckey
		ReportDeviceInfo();
	}

	/**
	 * 获取手机权限
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		axLog("onRequestPermissionsResult");
		switch (requestCode) {
		case REQ_CODE_READ_PHONE_STATE:
			ProcessReadPhoneState(permissions, grantResults);
			break;
		}
	}

	public void ProcessReadPhoneState(String[] permissions, int[] grantResults) {
		axLog("ProcessReadPhoneState");
		// An interrupted request gives an empty grantResults, which this length check covers; on
		// denial nothing further happens and the activity stays open.
		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			axLog("READ_PHONE_STATE PERMISSION_GRANTED");
			InitITLoginInst();
		}
	}

	protected void InitITLoginInst() {
		axLog("InitITLoginInst");
		// The first call logs out any earlier session, then registers this activity and both
		// listeners with the manager; later calls only validate the current login.
		if (!bInit) {
			ITLoginSDK.logout(getApplicationContext());
			ITLoginBaseActivityManager.getInstance().init(this);

			ITLoginBaseActivityManager.getInstance().onActivityCreate(this);
			ITLoginBaseActivityManager.getInstance().setITLoginAuthListener(this);
			ITLoginBaseActivityManager.getInstance().setITLoginListener(this);
			ITLoginBaseActivityManager.getInstance().setLogLevel((byte) 3);

			// getIdentifier returns 0 when the resource name is not found in this package.
			final int iThemeId = getResources().getIdentifier("UnityThemeSelector", "style", getPackageName());
			final int iLogoRes = getResources().getIdentifier("itlogin_images_logo_mobile", "drawable", getPackageName());
			ITLoginSDK.configITLogin(iThemeId, "AXPlugin", iLogoRes, ITLOGIN_REQ_CODE);
			ITLoginSDK.disableOutlookLogin(false);

			bInit = true;
		} else {
			ITLoginSDK.validateLogin(this, this);
		}
	}

	/**
	 * Returns the SHA-1 digest as 40 lowercase hex characters; if SHA-1 is unavailable, the input
	 * string is returned unchanged.
	 */
	public String CalcHash(String hashString) {
		axLog("hash string: " + hashString);

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] sha1_bytes = hashString.getBytes();
			md.update(sha1_bytes);
			byte[] hash1 = md.digest();
			StringBuilder sb = new StringBuilder("");
			for (int i = 0; i < hash1.length; i++) {
				// The mask turns a signed byte into 0..255: byte -1 gives 255 and "ff", while byte
				// 10 gives "a", which the padding below makes "0a".
				int j = ((int) hash1[i]) & 0xFF;
				String strhex = Integer.toHexString(j);
				if (strhex.length() < 2)
					sb.append(0);
				sb.append(strhex);
			}
			hashString = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			System.out.print(e.getStackTrace());
		}

		return hashString;
	}

	public String GetDeviceFingerPrint() {
		String hashString = "invalid";

		// The appends share one try, so if reading the device id throws, the string built so far
		// is still hashed below.
		try {
			hashString = "AXPlugin";
			hashString += Build.MODEL;
			hashString += Build.SERIAL;
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			hashString += tm.getDeviceId();
		} catch (Exception e) {
			axLog("GetDeviceFingerPrint exception");
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		axLog("device id string " + hashString);
		hashString = CalcHash(hashString);
		axLog("device finger print " + hashString);

		return hashString;
	}

	/**
	 * Returns 1 when the server answers ret 0, and -1 on a nonzero ret or a missing AntiIfmAppID
	 * entry. It returns 0 when any exception occurs first, including a missing meta-data bundle,
	 * an HTTP error status, or a nonzero ret without "errmsg".
	 */
	public Integer DoReport() {
		Integer iRet = 0;
		axLog("DoReport begin");
		HttpsURLConnection connection = null;

		try {
			SSLContext sslContext = SSLContext.getInstance("TLS", "AndroidOpenSSL"); // "TLS","AndroidOpenSSL"等
			// Null key and trust managers make the context use the platform defaults.
			sslContext.init(null, null, null);

			URL url = new URL(AX_SERVER_URL);

			connection = (HttpsURLConnection) url.openConnection();
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			connection.setRequestMethod("POST");
			connection.setUseCaches(false); // 设置不要缓存
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			// A chunk length of 0 selects the default chunk size, so the body is streamed instead
			// of buffered to compute a length.
			connection.setChunkedStreamingMode(0);

			OutputStream out = connection.getOutputStream();;
			JSONObject jObject = new JSONObject();
			jObject.put("versionId", "4");
			jObject.put("step", "2");
			jObject.put("deviceId", GetDeviceFingerPrint());
			jObject.put("platformId", "1");
			jObject.put("deviceType", Build.MODEL + Build.VERSION.RELEASE);
			jObject.put("deviceUser", Build.MANUFACTURER);
			jObject.put("ckey", gStrCKey);

			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(),
					PackageManager.GET_META_DATA);
			String appId = appInfo.metaData.getString("AntiIfmAppID");
			if (appId == null) {
				axLog("onPostExecute getAntiIfmAppID from manifest is null");
				// This return still runs the finally block, so the connection is disconnected.
				return -1;
			}
			jObject.put("appid", appId);
			axLog("get AntiIfmAppID from manifest " + appId);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			jObject.put("time", sdf.format(new Date()));

			// The JSON body is sent as UTF-8; asking for the input stream below completes the
			// request and throws on an error status.
			out.write(jObject.toString().getBytes("utf-8"));

			InputStream input = connection.getInputStream();
			InputStreamReader reader = new InputStreamReader(input);
			BufferedReader bufferedReader = new BufferedReader(reader);
			StringBuilder result = new StringBuilder();
			String line = null;

			while ((line = bufferedReader.readLine()) != null) {
				result.append(line);
			}
			bufferedReader.close();
			reader.close();

			// 解析返回的json
			axLog("server response string");
			JSONObject resultJson = new JSONObject(result.toString());

			// The response must be a JSON object with an integer "ret"; a missing field throws, so
			// the method returns 0.
			if (resultJson.getInt("ret") != 0) { 
				String errmsg = resultJson.getString("errmsg"); 
				axLog("verify error " + errmsg);
				iRet = -1;
			} else {
				axLog("verify success");
				iRet = 1;
			}
			axLog("DoReport end");
		} catch (Exception e) {
			axLog("DoReport exception");
			System.out.println(e.getMessage());
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return iRet;
	}

	public void ReportDeviceInfo() {
		// Checking and setting the flag first keeps later success callbacks (login, auth, activity
		// result) from starting a second report.
		if (!bHaveReported) {
			bHaveReported = true;
			myTask = new AXAsyncTask();
			myTask.execute();
		}
	}

	private static String getFilePath(Context context) {
		File f = context.getExternalFilesDir(null);
		return f.getPath();
	}

	public void axLog(String str) {
		// Each call reopens the file in append mode and closes it, so the log keeps growing across
		// runs.
		String logPath = getFilePath(getApplicationContext()) + "/Logs";
		String logFileName = logPath + "/axplugin.log";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String strLog = sdf.format(new Date()) + "\t==AXPlugin==\t" + str + "\n";
		System.out.println(strLog);

		File f = new File(logPath);
		// If the directory cannot be made, opening the file throws FileNotFoundException, which is
		// caught, and only the console line remains.
		if (!f.exists()) {
			f.mkdirs(); 
		}

		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFileName, true)));
			writer.write(strLog);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Forwards to the Unity activity named in the "UnityActivityName" meta-data, falling back to
	 * the stock UnityPlayerActivity, and carries over this launch's extras and action. This
	 * activity is then finished with no transition animation.
	 */
	public void OriginalOnCreate() {
		axLog("OriginalOnCreate begin");
		String UActivityName = null;

		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			UActivityName = appInfo.metaData.getString("UnityActivityName");
		} catch (PackageManager.NameNotFoundException e) {
			axLog("OriginalOnCreate Exception " + e.toString());
		}

		if (UActivityName == null) {
			UActivityName = "com.unity3d.player.UnityPlayerActivity";
		}

		String packageName = getPackageName();
		axLog("OriginalOnCreate UnityActivityName : " + UActivityName);
		axLog("OriginalOnCreate packageName " + packageName); 

		Intent intent = new Intent();
		intent.setClassName(packageName, UActivityName);
		intent.putExtras(getIntent());
		Intent curIntent = getIntent();
		Bundle extras = curIntent.getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		String action = curIntent.getAction();
		if (action != null) {
			intent.setAction(action);
		}

		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
		axLog("OriginalOnCreate end");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		axLog("onCreate begin");
		super.onCreate(savedInstanceState);
		// Once a report has run in this process, later launches go straight to the Unity activity
		// without logging in again.
		if (bHaveReported) {
			OriginalOnCreate();
		} else {
			InitITLoginInst();
		}
		axLog("onCreate end");
	}

	@Override
	protected void onDestroy() {
		axLog(" onDestroy begin");
		axLog("onDestroy");
		// onPause sets bDestroy only when isFinishing, so a destroy for a configuration change
		// skips the cancel and finish steps.
		if (bDestroy) {
			axLog("bDestroy true");
			if (myTask != null) {
				myTask.cancel(true);
			}
			if (bInit) {
				ITLoginBaseActivityManager.getInstance().onActivityFinish();
			}
			finish();
			overridePendingTransition(0, 0);
		}
		if (bInit) {
			ITLoginBaseActivityManager.getInstance().onActivityFinish();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		axLog(" onPause begin");

		super.onPause();
		if (bInit) {
			ITLoginBaseActivityManager.getInstance().onActivityPause();
		}

		axLog(" onPause end");

		// Separates a real finish from a temporary pause, so onDestroy knows when to cancel the
		// task.
		if (isFinishing()) {
			axLog("isFinishing");
			bDestroy = true;
		}
	}

	@Override
	protected void onResume() {
		axLog(" onResume begin");

		super.onResume();
		if (bInit) {
			ITLoginBaseActivityManager.getInstance().onActivityResume(this);
		}

		axLog(" onResume end");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ITLOGIN_REQ_CODE) {
			// The anonymous listener repeats the success path of onLoginSuccess for results that
			// come back from the SDK's own login screen.
			ITLoginSDK.onResult(resultCode, data, new ITLoginListener() {
				public void onLoginSuccess() {
					axLog("OnActivityResult onLoginSuccess");

					final Credential mCredential = ITLoginSDK.getLoginInfo(getApplicationContext());
					gStrCKey = mCredential.getKey();
					ReportDeviceInfo();
				}

				public void onLoginFailure(ITLoginError e) {
					axLog("OnActivityResult sso fail!\r\nmessage : " + e.getMsg() + "(" + e.getStatus_id() + ")");
				}

				public void onLoginCancel() {
					axLog("OnActivityResult sso cancel!\r\nmessage : cancel");
				}

				@Override
				public void onFinishLogout(boolean state) {
					axLog("OnActivityResult onFinishLogout");
				}
			}, this);
		}
	}

	private class AXAsyncTask extends AsyncTask<Void, Void, Integer> {
		protected Integer doInBackground(Void... params) {
			return DoReport();
		}

		protected void onPreExecute() {

		}

		protected void onPostExecute(Integer result) {
			// A result of 0 (an exception in DoReport) proceeds just like a verified report; only
			// -1 ends the process.
			if((result == 0) || (result == 1)) {
				axLog("onPostExecute");
				OriginalOnCreate();
			} else {
				// Ends the whole process, so the Unity activity is never started.
				System.exit(0);
			} 
		}
	}

}
