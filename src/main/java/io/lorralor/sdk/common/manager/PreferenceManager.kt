/*
 * Wraps Android SharedPreferences behind one process-wide instance and stores settings, login
 * state and small lists in named preference files. Every accessor takes a type, which is the name
 * of the preference file, and a key inside that file, and the companion's string constants supply
 * both. Lists are kept in two incompatible forms: a comma-joined string (addStringArrayValue and
 * getStringArrayValues) and a string set (putStringArray and getStringArray), so a key must be
 * read the same way it was written. Per-gig application timestamps are kept as a Gson JSON array
 * in their own file and feed a rate limit. Most writes use apply, while addStringArrayValue and
 * the reset methods use commit.
 */
package io.lorralor.sdk.common.manager

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

/**
 * Built only through getInstance, and every method opens its preference file afresh from the
 * stored context, so the object caches no preference data itself.
 */
class PreferenceManager private constructor(context: Context) {

    private val context: Context = context

    companion object {

        /**
         * Holds the first instance created; every later call returns it together with the context
         * from that first call.
         */
        private var instance: PreferenceManager? = null

        // singleton
        @Synchronized
        @JvmStatic
        fun getInstance(context: Context): PreferenceManager {
            // @Synchronized makes concurrent first calls create only one instance; a later call
            // with a different context still gets the object built with the first context.
            if (instance == null) instance = PreferenceManager(context)
            return instance as PreferenceManager
        }

        /**
         * These strings are the literal names on disk, so renaming one leaves data saved under the
         * old name unreachable.
         */
        const val SESSION_RESTARTED = "session_restarted"
        const val SESSION_TOKEN = "session_token"

        const val SEEN_GIG_KEY = "seen_gig"
        const val LAST_LOGIN_KEY = "last_login_type"
        const val NEW_PROFILING_QUESTION_POPUP = "new_profiling_question_popup"
        const val LAST_PROCESSED_BRANCH_KEY = "last_processed_branch"

        const val CACHE_GIG_ID_KEY = "cache_gig_id"


        const val PUSH_NOTIFICATION_KEY = "push_notification"
        /**
         * Integer codes for the key above: not allowed, allowed and skipped; location and basic
         * profile setup repeat the same 0/1/2 pattern.
         */
        const val PUSH_NOTIFICATION_NOT_ALLOW = 0
        const val PUSH_NOTIFICATION_ALLOW = 1
        const val PUSH_NOTIFICATION_SKIP = 2

        const val LOCATION_ALLOW_KEY = "location_allow"
        const val LOCATION_NOT_ALLOW = 0
        const val LOCATION_ALLOW = 1
        const val LOCATION_SKIP = 2

        const val BASIC_PROFILE_SETUP_KEY = "basic_profile_setup"
        const val BASIC_PROFILE_SETUP_DECLINE = 0
        const val BASIC_PROFILE_SETUP_ALLOW = 1
        const val BASIC_PROFILE_SETUP_SKIP = 2


        //////// UserTest
        const val USER_TEST_USER_TEST_COMPLETION_ID_KEY = "userTestCompletionId"
        const val USER_TEST_CAMPAIGN_PARTICIPANT_ID_KEY = "campaignParticipantId"
        const val USER_TEST_USER_TEST_TASK_INFO_ID_KEY = "userTestTaskInfoId"
        const val HAVE_DONE_RECORDING_TEST_KEY = "user_test_have_done_recording_test"
        const val RANK_ODERR_GUIDE_KEY = "user_watched_rank_order_guide"
        const val CALENDAR_INTERVIEW_KEY = "object_id_interview_request_key"
        const val CALENDAR_KEY = "calendar_interview_key"
        const val HAVE_SEEN_VIDEO_KEY = "user_test_have_seen_video"
        const val GIG_APPLICATION_TIME_TYPE = "gig_application_time_type"
        const val HAVE_DONE_INSTRUCTION = "user_test_have_done_instruction"
        const val HAVE_SEEN_TUTORIAL = "user_test_have_seen_tutorial"
        const val SEEN_WALK_THROUGH = "seen_walkthrough"

        //////////////// Nexon
        const val NEXON_HAVE_DONE_AGE_CHECK = "nexon_have_done_age_check"
        const val NEXON_HAVE_DONE_INSTRUCTION = "nexon_have_done_instruction"
        const val NEXON_BLOCK_APPLICATION = "nexon_block_application"
        const val NEXON_APPLICATION_TYPE = "nexon_application"
        const val NEXON_SMS_AD_AGREEMENT = "nexon_sms_ad_agreement"

        // Types
        const val APP_LIST_UPDATE_KEY = "app_list"

        const val UUID_KEY = "uuid"
        const val UPDATE_LOCATION_DATE_MILLIS_KEY = "update_location_date_millis"
        const val USER_ID_KEY = "user_id"
        const val USER_PW_KEY = "user_pw"
        /**
         * Constants ending in _TYPE name preference files passed as the type argument; reset also
         * uses NEXON_SMS_AD_AGREEMENT and HAPTIC_FEEDBACK as file names.
         */
        const val DEFAULT_TYPE = "default"
        const val USER_TYPE = "user"
        const val CACHE_SURVEY_ANSWER_TYPE = "cache_survey_answer"
        const val GIGS_SEEN_TYPE = "gigs_seen"
        const val MOBILE_UX_TYPE = "mobile_ux"
        const val MOBILE_UX_SID_ARR_TYPE = "mobile_ux_sid_arr"
        const val BRANCH_TYPE = "branch"
        const val QUESTION_PACK_DELAY_TYPE = "question_pack_delay"
        const val SECTION_SURVEY_TYPE = "section_survey"
        const val SECTION_SURVEY_ANSWER_TYPE = "section_survey_answer"
        const val REMOVED_GIG_TYPE = "removed_gig"
        const val NEXON_SMS_AD_AGREEMENT_KEY = "sms_ad_agreement"

        const val HAPTIC_FEEDBACK = "haptic_feedback"
    }

    /**
     * Add String value for Array key
     * @param type shared preference type
     * @param key shared preference array key
     * @param value shared preference array value to be added
     */
    fun addStringArrayValue(type: String?, key: String?, value: String) {
        val editor = context.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
        // Reads the current list first. Example: stored "a,b" plus value "c" writes "a,b,c", while
        // value "b" changes nothing and the commit has nothing to write.
        val savedReuslt = getStringArrayValues(type, key)
        Log.e("Pre", "savedReuslt : $savedReuslt")
        // An absent or empty entry is replaced by the bare value, with no separator.
        if (savedReuslt == null || savedReuslt.size == 0) {
            editor.putString(key, value)
        } else if (!savedReuslt.contains(value)) {
            val stringBuilder = StringBuilder()
            for (i in savedReuslt.indices) {
                stringBuilder.append(savedReuslt[i]).append(",")
            }
            stringBuilder.append(value)
            editor.putString(key, stringBuilder.toString())
        }
        // commit blocks until the write is done, so a getStringArrayValues call right after sees
        // the new list.
        editor.commit()
    }

    /**
     * Get String values of Array key
     * @param type shared preference type
     * @param key shared preference array key
     * @return saved array values, or null if nothing is saved
     */
    fun getStringArrayValues(type: String?, key: String?): ArrayList<String>? {
        // An absent key reads as "", which TextUtils.isEmpty treats as no data, so the method
        // returns null rather than an empty list.
        val savedText = context.getSharedPreferences(type, Context.MODE_PRIVATE).getString(key, "")
        var saved: ArrayList<String>? = null
        if (!TextUtils.isEmpty(savedText)) {
            // Splits on every comma, so an added value that itself contains a comma comes back as
            // several entries.
            val array = savedText!!.split(",".toRegex()).toTypedArray()
            if (array.isNotEmpty()) {
                saved = ArrayList()
                for (i in array.indices) {
                    saved.add(array[i])
                }
            }
        }
        return saved
    }

    /**
     * Keeps up to five application times per gig and returns whether another application is
     * allowed. The first five calls append the current time and return true. From the sixth call
     * on, the list stays at five: the newest time at index 4 is replaced by now, and the call
     * passes only if more than 30 minutes (1,800,000 ms) have passed since the time it replaced.
     * Example: a sixth call 10 minutes after the fifth returns false and stores its own time, so a
     * seventh call 25 minutes later also returns false.
     */
    fun setApplicationTimeIfPossible(gigId: String): Boolean {
        val timeData = getApplicationTimeValue(gigId) ?: ArrayList()
        if (timeData.size > 4) {
            val lastApplicationTime = timeData.get(4)
            timeData.removeAt(4)
            timeData.add(Date().time)
            setApplicationTime(timeData, gigId)
            val cur = Date().time
            return cur > (lastApplicationTime + 30 * 60 * 1000)
        }
        else {
            timeData.add(Date().time)
            setApplicationTime(timeData, gigId)
        }

        return true
    }

    /**
     * Deletes the gig's stored times, so the next setApplicationTimeIfPossible call starts again
     * from an empty list.
     */
    fun resetApplicationTime(gigId: String) {
        context.getSharedPreferences(GIG_APPLICATION_TIME_TYPE, Context.MODE_PRIVATE)
            .edit()
            .remove(getApplicationTimeKey(gigId))
            .apply()
    }

    private fun setApplicationTime(arr: ArrayList<Long>, gigId: String) {
        val json = Gson().toJson(arr)
        context.getSharedPreferences(GIG_APPLICATION_TIME_TYPE, Context.MODE_PRIVATE)
            .edit()
            .putString(getApplicationTimeKey(gigId), json)
            .apply()
    }

    /**
     * An absent entry reads as "", which Gson parses to null; malformed JSON is caught and also
     * gives null, and the caller then starts a fresh list.
     */
    private fun getApplicationTimeValue(gigId: String): ArrayList<Long>? {
        val gson = Gson()
        val jsonString = context.getSharedPreferences(GIG_APPLICATION_TIME_TYPE, Context.MODE_PRIVATE).getString(getApplicationTimeKey(gigId), "")
        var jsonObj: ArrayList<Long>? = null

        if (jsonString != null) {
            val type = object : TypeToken<ArrayList<Long>>() {}.type
            try {
                jsonObj = gson.fromJson(jsonString, type) // 오브젝트로 전환
            } catch (e: Exception) {
            }

        }
        return jsonObj
    }

    /**
     * Example: gigId "42" maps to the key "42_applicationTime" in the GIG_APPLICATION_TIME_TYPE
     * file.
     */
    private fun getApplicationTimeKey(gigId: String) = String.format("%s_applicationTime", gigId)



    /**
     * Read from the file named by NEXON_SMS_AD_AGREEMENT; returns false when nothing is saved, and
     * reset clears that file.
     */
    fun getNexonSMSAdAgreement(): Boolean? {
        return getBoolean(NEXON_SMS_AD_AGREEMENT, NEXON_SMS_AD_AGREEMENT_KEY, false)
    }

    /**
     * Writes through putBoolean, so agreed must not be null.
     */
    fun setNexonSMSAdAgreement(agreed: Boolean?) {
        putBoolean(NEXON_SMS_AD_AGREEMENT, NEXON_SMS_AD_AGREEMENT_KEY, agreed)
    }

    /**
     * Each setter skips null, so a partial update keeps the values already stored for the missing
     * fields.
     */
    fun updateLoginInfo(userId: String?, token: String?, loginType: String?) {
        this.setUserId(userId)
        this.setSessionToken(token)
        this.setLastLoginType(loginType)

    }

    fun setSessionToken(token: String?) {
        if (token != null) putString(USER_TYPE, SESSION_TOKEN, token)
    }

    fun setUserId(userId: String?) {
        if (userId != null) putString(USER_TYPE, USER_ID_KEY, userId)
    }

    fun setLastLoginType(loginType: String?) {
        if (loginType != null) putString(USER_TYPE, LAST_LOGIN_KEY, loginType)
    }

    /**
     * Null when no token has been stored or after reset has cleared the user file.
     */
    fun getSessionToken() = getString(USER_TYPE, SESSION_TOKEN, null)

    fun getLastLoginType() =
        getString(USER_TYPE, LAST_LOGIN_KEY, null)

    fun putString(type: String?, key: String?, value: String?) {
        val editor = context.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * Stored as a string set, so duplicates collapse and order is not kept; getStringArrayValues
     * cannot read this format.
     */
    fun putStringArray(type: String?, key: String?, value: Array<String>) {
        val editor = context.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
        editor.putStringSet(key, HashSet(value.asList()))
        editor.apply()
    }

    fun putInt(type: String?, key: String?, value: Int) {
        val editor = context.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * value must be non-null, because the !! below throws NullPointerException on null.
     */
    fun putBoolean(type: String?, key: String?, value: Boolean?) {
        val editor = context.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
        editor.putBoolean(key, value!!)
        editor.apply()
    }

    fun putFloat(type: String?, key: String?, value: Float) {
        val editor = context.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    fun putLong(type: String?, key: String?, value: Long) {
        val editor = context.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun remove(type: String?, key: String?) {
        val editor = context.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
        editor.remove(key)
        editor.apply()
    }
    fun removeAll(type: String?) {
        val editor = context.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
        editor.clear()
        editor.apply()
    }

    /**
     * Clears each listed file with a blocking commit; files not listed here, such as
     * GIG_APPLICATION_TIME_TYPE, DEFAULT_TYPE and BRANCH_TYPE, keep their data.
     */
    fun reset() {
        reset(PreferenceManager.USER_TYPE)
        reset(PreferenceManager.GIGS_SEEN_TYPE)
        reset(PreferenceManager.CACHE_SURVEY_ANSWER_TYPE)
        reset(PreferenceManager.SECTION_SURVEY_TYPE)
        reset(PreferenceManager.SECTION_SURVEY_ANSWER_TYPE)
        reset(PreferenceManager.MOBILE_UX_TYPE)
        reset(PreferenceManager.NEXON_SMS_AD_AGREEMENT)
        reset(PreferenceManager.HAPTIC_FEEDBACK)
    }

    private fun reset(type: String) {
        val editor = context.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
        editor.clear()
        editor.commit()
    }

    fun getString(type: String?, key: String?, defVal: String?): String? {
        return context.getSharedPreferences(type, Context.MODE_PRIVATE).getString(key, defVal)
    }

    fun getStringArray(type: String?, key: String?): Array<String>? {
        // Returns null when the key is absent; the array follows set iteration order, not the
        // order the values were written in.
        val set = context.getSharedPreferences(type, Context.MODE_PRIVATE).getStringSet(key, null) ?: return null
        val array = ArrayList(set)
        return array.toTypedArray()
    }

    fun getInt(type: String?, key: String?, defVal: Int): Int {
        return context.getSharedPreferences(type, Context.MODE_PRIVATE).getInt(key, defVal)
    }

    fun getBoolean(type: String?, key: String?, defVal: Boolean): Boolean {
        return context.getSharedPreferences(type, Context.MODE_PRIVATE).getBoolean(key, defVal)
    }

    fun getFloat(type: String?, key: String?, defVal: Float): Float {
        return context.getSharedPreferences(type, Context.MODE_PRIVATE).getFloat(key, defVal)
    }

    fun getLong(type: String?, key: String?, defVal: Long): Long {
        return context.getSharedPreferences(type, Context.MODE_PRIVATE).getLong(key, defVal)
    }

    fun hasKey(type: String?, key: String?): Boolean {
        return context.getSharedPreferences(type, Context.MODE_PRIVATE).contains(key)
    }

    /**
     * Appends the user id to the comma-joined list in the user file; an id already in the list is
     * not added twice.
     */
    fun putNewProfilingQuestionPopupShownList(userId: String) {
        addStringArrayValue(PreferenceManager.USER_TYPE, NEW_PROFILING_QUESTION_POPUP, userId)
    }

    fun setSeenWalkThough() {
        putBoolean(PreferenceManager.USER_TYPE, SEEN_WALK_THROUGH, true)
    }

    fun seenWalkThough() = getBoolean(PreferenceManager.USER_TYPE, SEEN_WALK_THROUGH, false)

    fun unsetSessionRestarted() {
        putBoolean(PreferenceManager.USER_TYPE, SESSION_RESTARTED, false)
    }

    fun setSessionRestarted() {
        putBoolean(PreferenceManager.USER_TYPE, SESSION_RESTARTED, true)
    }




    /**
     * Defaults to true, so a fresh install or a cleared user file reads as restarted until
     * unsetSessionRestarted is called.
     */
    fun isSessionRestarted(): Boolean {
        return getBoolean(PreferenceManager.USER_TYPE, SESSION_RESTARTED, true)
    }


    fun getNewProfilingQuestionPopupShownList(): ArrayList<String>? {
        return getStringArrayValues(PreferenceManager.USER_TYPE, NEW_PROFILING_QUESTION_POPUP)
    }

}
