/*
 * A set of stones where duplicates, meaning equal color, x and y, collapse into one.
 */
package com.pelrarix.globan

class StoneGroup(c: List<Stone>): HashSet<Stone>(c)
{
    constructor(): this(emptyList())
}
