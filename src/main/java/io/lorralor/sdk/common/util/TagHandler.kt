/*
 * Builds bulleted and numbered lists for Html.fromHtml from custom tags, keeping a stack of open
 * lists so that nesting works. Opening an item drops a zero-width mark span at the end of the
 * output. Closing the item swaps that mark for a TextLeadingMarginSpan over the item's text, with
 * an indentation equal to the nesting depth. Each ordered list keeps its own counter, so a nested
 * list starts again at 1.
 */
package io.lorralor.sdk.common.util

import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import java.util.Stack
import org.xml.sax.XMLReader

/**
 * Handles the custom "unordered", "ordered" and "list" tags, rendering list items
 * with a leading bullet or number.
 */
class TagHandler : Html.TagHandler {
    private val lists = Stack<ListTag>()
    companion object {
        private const val GAP_WIDTH = 80

        private fun appendNewLine(text: Editable) {
            // Starts each item on a fresh line, without adding a blank first line to empty text or
            // doubling a newline that is already there.
            if(text.isNotEmpty() && text.last() != '\n') text.append("\n")
        }

        // A mark is removed when its item closes, so the last remaining mark of type T returned by
        // getSpans belongs to the innermost open item.
        private inline fun <reified T : Mark> getLast(text: Spanned): T? =
            text.getSpans(0, text.length, T::class.java).lastOrNull()

        private fun setSpanFromMark(text: Spannable, mark: Mark, styleSpan: Any) {
            val start = text.getSpanStart(mark)
            text.removeSpan(mark)
            val end = text.length
            // Example: a mark at 10 with text length 25 gives a span over 10..25. An empty item,
            // where start equals end, gets no span.
            if (start != end) {
                text.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        private fun start(text: Spannable, mark: Mark) {
            val len = text.length
            text.setSpan(mark, len, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    private interface ListTag {
        fun openItem(text: Editable)
        fun closeItem(text: Editable, indentation: Int)
    }

    private class Ul : ListTag {
        override fun openItem(text: Editable) {
            appendNewLine(text)
            start(text as Spannable, BulletListItem())
        }

        override fun closeItem(text: Editable, indentation: Int) {
            appendNewLine(text)
            val li = getLast<BulletListItem>(text)
            li?.let {
                setSpanFromMark(
                    text, it,
                    TextLeadingMarginSpan(GAP_WIDTH, indentation, "•")
                )
            }
        }
    }

    private class Ol : ListTag {
        private var index = 1

        override fun openItem(text: Editable) {
            appendNewLine(text)
            // Post-increment gives the first item 1, so the third item is labelled "3.".
            start(text as Spannable, NumberListItem(index++))
        }

        override fun closeItem(text: Editable, indentation: Int) {
            appendNewLine(text)
            val li = getLast<NumberListItem>(text as Spanned)
            li?.let {
                setSpanFromMark(
                    text,
                    it,
                    TextLeadingMarginSpan(GAP_WIDTH, indentation, it.number.toString() + ".")
                )
            }
        }
    }

    override fun handleTag(
        opening: Boolean,
        tag: String,
        output: Editable,
        xmlReader: XMLReader
    ) {
        // Closing tags with no open list, and items outside any list, are ignored rather than
        // failing on an empty stack.
        when (tag) {
            "unordered" ->
                if (opening) lists.push(Ul())
                else if (lists.isNotEmpty()) lists.pop()
            "ordered" ->
                if (opening) lists.push(Ol())
                else if (lists.isNotEmpty()) lists.pop()
            "list" ->
                if (opening) {
                    if (lists.isNotEmpty()) lists.peek().openItem(output)
                } else if (lists.isNotEmpty()) {
                    // Depth counts the enclosing lists: a top-level item gets 0, and an item in a
                    // list nested once gets 1.
                    lists.peek().closeItem(output, lists.size - 1)
                }
        }
    }


}
