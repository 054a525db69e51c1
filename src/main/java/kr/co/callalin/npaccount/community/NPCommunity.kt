package kr.co.callalin.npaccount.community

import android.app.Activity
import android.content.Context

import androidx.annotation.VisibleForTesting

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.npaccount.R
import com.callalin.platform.ui.community.NUICommunity
import com.callalin.platform.ui.util.NUILocaleManager

import kr.co.callalin.npaccount.listener.NPBannerClickListener
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener
import kr.co.callalin.toy.listener.NPListener

/**
 * 커뮤니티 배너뷰 관련 Utility 입니다.
 */
class NPCommunity {
    /**
     * Listeners live in static fields, so each call replaces the listeners of the previous call. A
     * view opened earlier then reports to whichever listeners were set last.
     */
    companion object {
        private var bannerClickListener: NPBannerClickListener? = null
        private var closeListener: NPCloseListener? = null
        private var failedListener: NPListener? = null
        private var alarmInfoListener: NXPCommunityAlarmInfoListener? = null

        /**
         * These fixed callbacks read the listener fields when they are invoked, not when they are
         * passed, so a null listener simply drops the event.
         */
        private val bannerClickCallback: (String) -> Unit = {
            bannerClickListener?.onClickBanner(it)
        }

        private val closeCallback: (String, Int) -> Unit = { flag, bottomPadding ->
            closeListener?.onClose(flag, bottomPadding)
        }

        /**
         * This is built on each call so it captures the application context, which outlives the
         * activity and is used to localize the error text.
         */
        private fun failedCallback(context: Context): (NXPError) -> Unit = {
            failedListener?.onFailure(convertForClientErrorCode(it), getErrorText(context, it))
        }

        /**
         * Unlike failures, alarm errors pass the raw error text with no localized replacement. The
         * count is forwarded unchanged.
         */
        private val alarmInfoCallback: (Int, NXPError) -> Unit = { count, error ->
            alarmInfoListener?.onAlarmInfo(convertForClientErrorCode(error), "${error.errorText}", count)
        }

        @VisibleForTesting
        internal fun convertForClientErrorCode(nxpError: NXPError): Int {
            // Every code below 100, negatives included, is shifted by COMMUNITY_NOT_AVAILABLE's
            // code: 5 becomes 5 plus that code. Codes of 100 and above pass through as they are.
            return if (nxpError.errorCode < 100) {
                nxpError.errorCode + NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.code
            } else {
                nxpError.errorCode
            }
        }

        @VisibleForTesting
        internal fun getErrorText(context: Context, nxpError: NXPError) =
            if (nxpError.errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code) {
                // An invalid-auth error shows a localized user-info failure message instead of the
                // server's text.
                NUILocaleManager.getString(context, R.string.npres_get_userinfo_fail)
            } else {
                "${nxpError.errorText}"
            }

        /**
         * 커뮤니티 배너뷰를 호출합니다.<br>
         * @param activity activity
         * @param bannerClickListener 커뮤니티 배너 클릭 콜백 listener
         * @param closeListener 커뮤니티 배너 화면 close 콜백 listener
         * @param failedListener 커뮤니티 배너 화면 호출 실패 콜백 listener
         */
        @JvmStatic
        fun showCommunity(
            activity: Activity,
            bannerClickListener: NPBannerClickListener?,
            closeListener: NPCloseListener?,
            failedListener: NPListener?,
        ) {
            // Without meta, the view opens with an empty option map.
            showCommunity(activity, mapOf(), bannerClickListener, closeListener, failedListener)
        }

        /**
         * 커뮤니티 배너뷰를 호출합니다.<br>
         * @param activity activity
         * @param meta 매개변수 옵션. Map<String, String> 형태
         * @param bannerClickListener 커뮤니티 배너 클릭 콜백 listener
         * @param closeListener 커뮤니티 배너 화면 close 콜백 listener
         * @param failedListener 커뮤니티 배너 화면 호출 실패 콜백 listener
         */
        @JvmStatic
        fun showCommunity(
            activity: Activity,
            meta: Map<String, String>,
            bannerClickListener: NPBannerClickListener?,
            closeListener: NPCloseListener?,
            failedListener: NPListener?,
        ) {
            // The listeners are stored before the view opens, so callbacks fired while it is
            // opening already reach them.
            this.bannerClickListener = bannerClickListener
            this.closeListener = closeListener
            this.failedListener = failedListener
            NUICommunity.showCommunity(
                activity,
                meta,
                bannerClickCallback,
                closeCallback,
                failedCallback(activity.applicationContext)
            )
        }

        /**
         * 커뮤니티 알림 정보를 요청합니다.<br>
         * @param activity activity
         * @param listener 커뮤니티 알림 정보 리스너<br>
         */
        @JvmStatic
        fun getCommunityAlarmInfo(activity: Activity, listener: NXPCommunityAlarmInfoListener) {
            this.alarmInfoListener = listener
            // Only the listener is stored here. The count and error arrive later through
            // alarmInfoCallback.
            NUICommunity.getCommunityAlarmInfo(alarmInfoCallback)
        }
    }
}
