package io.lorralor.sdk.common.util

import android.text.Html
import android.widget.TextView

object HtmlUtil {
    /** Shows HTML in the view, with its lists (ul, ol, li) rendered by TagHandler. */
    fun setHTMLString(textView: TextView, html: String?) {
        val tagged = (html ?: "")
            .replace("<ul>", "<unordered>").replace("</ul>", "</unordered>")
            .replace("<ol>", "<ordered>").replace("</ol>", "</ordered>")
            .replace("<li>", "<list>").replace("</li>", "</list>")
        textView.text = Html.fromHtml(tagged, Html.FROM_HTML_MODE_LEGACY, null, TagHandler())
    }
}
