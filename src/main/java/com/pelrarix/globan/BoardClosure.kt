/*
 * Board edges that wrap around; Board checks the set for each.
 */
package com.pelrarix.globan

enum class BoardClosure {
    HORIZONTAL,
    VERTICAL
}
