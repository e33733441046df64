/*
 * Labels for marking stones; DEAD is the only value.
 */
package com.pelrarix.globan

enum class StoneMarker
{
    DEAD
}
