/*
 * Holds the APM module's cloud-control switches and sampling intervals, and answers feature checks
 * by tag. The constructor hands this object to native initialization before it reads any field, so
 * the debug dump and the interval log show the values as they stand after that call.
 * isFeatureEnabled maps each known tag to one of the boolean fields or to a fixed answer. Unknown
 * tags are logged and read as disabled. The interval getters return the int fields unchanged, and
 * their defaults apply unless the native call changes them.
 */
package com.tencent.gcloud.gpm.cloudcontrol;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.template.CCStrategyTemplate;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.lang.reflect.Field;

public class APMCCStrategy extends CCStrategyTemplate {
    /**
     * Every switch defaults to off, so a feature stays disabled unless its field is set to true.
     */
    private boolean mEnabledModule = false;
    private boolean mEnabledInitFunc = false;
    private boolean mEnabledLevelFunc = false;
    private boolean mEnabledDCLSFunc = false;
    private boolean mEnabledDyeingEventFunc = false;
    private boolean mEnabledStepEventFunc = false;
    private boolean mEnabledPostValueXXFunc = false;
    private boolean mEnabledTagFunc = false;
    private boolean mEnabledExtTagFunc = false;
    private boolean mEnabledPostFrameFunc = false;
    private boolean mEnabledDebugModeFunc = false;
    private boolean mEnabledExternalFlashFunc = false;
    private boolean mEnabledLifeCycle = false;
    private boolean mEnabledBroadcastReceiver = false;
    private boolean mEnabledLaunchMsg = false;
    private boolean mEnableLocalSettle = false;
    private boolean mExnableArchx86 = false;
    private boolean mEnabledMemState = false;

    /**
     * Defaults for the five sampling intervals. Their units are not fixed by this class.
     */
    private int mPssIntervals = 8;
    private int mBatteryIntervals = 2;
    private int mNetTrafficIntervals = 1;
    private int mCpuCurFreqsIntervals = 5;
    private int mTopCommandIntervals = 5;

    public APMCCStrategy(boolean isDebug) {
        // Runs first so that everything read below reflects the values after native
        // initialization.
        GPMNativeHelper.initNativeCCStrategy(this);

        if (isDebug) {
            Class tClass = APMCCStrategy.class;
            Field fields[] = tClass.getDeclaredFields();
            if (fields != null) {
                // Lists every field declared on this class, including the interval ints, which are
                // boxed by get before toString.
                for (Field field : fields) {
                    try {
                        GPMLogger.d("CC VLAUE: " + field.getName() + "  " + field.get(this).toString());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Logs the intervals in the order PSS, battery, net traffic, CPU frequency and top
        // command.
        GPMLogger.i(String.format("intervals:  %d %d %d %d %d", mPssIntervals, mBatteryIntervals, mNetTrafficIntervals, mCpuCurFreqsIntervals, mTopCommandIntervals));
    }

    @Override
    public boolean checkModuleEnabled() {
        // Module-wide switch, kept separate from the per-tag checks in isFeatureEnabled.
        return mEnabledModule;
    }

    @Override
    public boolean isFeatureEnabled(String markerTag) {
        boolean isEnabled = false;
        switch (markerTag) {
            case "INIT":
                isEnabled = mEnabledInitFunc;
                break;
            case "TAG_FUNC":
                isEnabled = mEnabledTagFunc;
                break;
            case "EXT_TAG_FUNC":
                isEnabled = mEnabledExtTagFunc;
                break;
            case "MARK_LEVEL_FIN":
            // The three level markers share one switch, so enabling it enables all three.
            case "MARK_LEVEL_LOAD":
            case "MARK_LEVEL_LOAD_COMPLETED":
                isEnabled = mEnabledLevelFunc;
                break;
            case "CHECK_DECLS_BY_QCC":
            case "CHECK_DECLS_BY_QCC_SYNC":
                isEnabled = mEnabledDCLSFunc;
                break;
            case "SET_QUALITY":
            // These tags are always enabled, whatever the strategy fields hold.
            case "POST_TRACK_STATE":
            case "POST_NETWORK_LATENCY":
                isEnabled = true;
                break;
            case "DETECH_IN_TIMEOUT":
            // These tags are always disabled, so callers that check them never run the guarded
            // path.
            case "SET_SERVERINFO":
                isEnabled = false;
                break;
            case "POST_VALUE_XX":
                isEnabled = mEnabledPostValueXXFunc;
                break;
            case "POST_EVENT":
                isEnabled = mEnabledDyeingEventFunc;
                break;
            case "POST_STEP_EVENT":
                isEnabled = mEnabledStepEventFunc;
                break;
            case "POST_FRAME":
                isEnabled = mEnabledPostFrameFunc;
                break;
            case "X86_OPEN_COLLECT":
                isEnabled = mExnableArchx86;
                break;
            case "ENABLED_DEBUG_MODE":
                isEnabled = mEnabledDebugModeFunc;
                break;
            case "EXTERNAL_FLASH":
                isEnabled = mEnabledExternalFlashFunc;
                break;
            case "LIFECYCLE":
                isEnabled = mEnabledLifeCycle;
                break;
            case "BOARDCAST_RECEIVER":
                isEnabled = mEnabledBroadcastReceiver;
                break;
            case "LAUNCH_MSG":
                isEnabled = mEnabledLaunchMsg;
                break;
            case "LOCAL_SETTLE":
                isEnabled = mEnableLocalSettle;
                break;
            case "SET_OPENID":
                isEnabled = true;
                break;
            case "SET_VERSION_IDEN":
                isEnabled = true;
                break;
            case "DEF_DCLS":
                isEnabled = true;
                break;
            // TrimMemMgr reads this tag to decide whether to register its memory callbacks.
            case "MEM_STATE":
                isEnabled = mEnabledMemState;
                break;
            default:
                // An unmatched tag leaves isEnabled false, so a misspelled tag disables its
                // feature without an exception.
                GPMLogger.e("cannot find target rule: " + markerTag);
                break;
        }
        return isEnabled;
    }

    public int getPssIntervals() {
        return mPssIntervals;
    }

    public int getBatteryIntervals() {
        return mBatteryIntervals;
    }

    public int getNetTrafficIntervals() {
        return mNetTrafficIntervals;
    }

    public int getCpuCurFreqsIntervals() {
        return mCpuCurFreqsIntervals;
    }

    public int getTopCommandIntervals() {
        return mTopCommandIntervals;
    }

}
