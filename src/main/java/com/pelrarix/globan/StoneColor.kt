/*
 * The two stone colors that a Stone can have.
 */
package com.pelrarix.globan

enum class StoneColor
{
    BLACK, WHITE
}
