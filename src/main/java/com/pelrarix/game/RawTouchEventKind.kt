/*
 * The four phases a raw touch can report, CANCEL included.
 */
package com.pelrarix.game

enum class RawTouchEventKind {
    DOWN,
    MOVE,
    UP,
    CANCEL
}
