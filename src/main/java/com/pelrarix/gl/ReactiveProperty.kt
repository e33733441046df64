/*
 * Stores a delegated property's value and runs the reaction only when an assignment changes it.
 */
package com.pelrarix.gl

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ReactiveProperty<T>(initialValue: T,
                          val reaction: (T) -> Unit
) : ReadWriteProperty<Any?, T> {

    private var value: T = initialValue

    override operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Comparison uses ==, so assigning an equal value, even a distinct object, triggers no
        // reaction.
        if (this.value == value) return
        this.value = value
        // The reaction runs after the new value is stored, so reading the property inside it sees
        // the new value.
        reaction(value)
    }
}
