/*
 * Overloads Delegates.observable with a no-argument callback. afterChange ignores the property and
 * both values and runs onChange on every set, even when the value is unchanged.
 */
package com.callalin.core_ktx.core.extensions

import kotlin.properties.Delegates
import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property that calls onChange after each set. */
fun <T> Delegates.observable(initialValue: T, onChange: () -> Unit): ReadWriteProperty<Any?, T> =
    object : ObservableProperty<T>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) = onChange()
    }
