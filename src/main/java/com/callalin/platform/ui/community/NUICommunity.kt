/*
 * Two community requests go through the request postman, each parsed into its own result class.
 * showCommunity sends the caller's meta map as the body, and on success adds a vertical layout of
 * banner titles plus a close button to the bottom of the activity's content frame; any other code,
 * or a result of the wrong type, goes to failed. getCommunityAlarmInfo hands on a count together
 * with an NXPError built from the result.
 */
package com.callalin.platform.ui.community

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.request.NXToySimpleRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.networking.NXPError

/**
 * The community banner view: the community server's banners over the bottom of the activity. A click on a banner
 * hands its link on; the close button removes the view and hands on its flag and bottom padding (meta
 * "bottomPadding", in pixels).
 */
object NUICommunity {
    class BannerResult : NXToyResult(0, "", "", NXToyRequestTag.GetCommunityBanner.value) {
        var result = Banners()

        class Banners {
            var banners: List<Banner> = emptyList()
        }

        class Banner {
            var title: String = ""
            var link: String = ""
        }
    }

    class AlarmInfoResult : NXToyResult(0, "", "", NXToyRequestTag.GetCommunityAlarmInfo.value) {
        var result = AlarmInfo()

        class AlarmInfo {
            var count: Int = 0
        }
    }

    fun showCommunity(
        activity: Activity,
        meta: Map<String, String>,
        bannerClick: (String) -> Unit,
        close: (String, Int) -> Unit,
        failed: (NXPError) -> Unit,
    ) {
        val request = NXToySimpleRequest("getCommunityBanner", NXToyRequestTag.GetCommunityBanner.value, BannerResult::class.java)
        // Every meta entry, bottomPadding included, goes into the body sent to the server.
        request.body.putAll(meta)
        NXToyRequestPostman.getInstance().postRequest(request) { result ->
            if (result.errorCode != NXToyErrorCode.SUCCESS.code || result !is BannerResult) {
                failed(NXPError(result.errorCode, result.errorText))
                return@postRequest
            }
            // A missing or non-numeric value gives 0; for example, "abc" adds no padding and "120"
            // adds 120 pixels.
            val bottomPadding = meta["bottomPadding"]?.toIntOrNull() ?: 0
            // This runs in the postman's main-thread callback, so the view work is on the UI
            // thread; the !! throws if the activity has no content frame.
            val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
            val view = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(0, 0, 0, bottomPadding)
            }
            result.result.banners.forEach { banner ->
                view.addView(TextView(activity).apply {
                    text = banner.title
                    setOnClickListener { bannerClick(banner.link) }
                })
            }
            view.addView(Button(activity).apply {
                text = "X"
                setOnClickListener {
                    // The view is removed before close runs, so the callback sees the banners
                    // already gone; close gets the fixed flag "close" and the same padding used
                    // above.
                    content.removeView(view)
                    close("close", bottomPadding)
                }
            })
            content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
    }

    fun getCommunityAlarmInfo(callback: (Int, NXPError) -> Unit) {
        val request = NXToySimpleRequest("getCommunityAlarmInfo", NXToyRequestTag.GetCommunityAlarmInfo.value, AlarmInfoResult::class.java)
        NXToyRequestPostman.getInstance().postRequest(request) { result ->
            val count = if (result is AlarmInfoResult) result.result.count else 0
            // The error is passed even on success, then with code 0; a count is read only from an
            // AlarmInfoResult, and is 0 otherwise.
            callback(count, NXPError(result.errorCode, result.errorText))
        }
    }
}
