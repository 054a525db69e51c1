// Stand-in for androidx (AARs on a registry that can't be reached): the view group's children as a sequence.
package androidx.core.view

import android.view.View
import android.view.ViewGroup

val ViewGroup.children: Sequence<View>
    get() = (0 until childCount).asSequence().map { getChildAt(it) }
