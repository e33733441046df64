/*
 * Touch handling that also takes raw Android motion events through onTouch.
 */
package com.pelrarix.game

import android.view.MotionEvent

interface Input : TouchHandler {
    fun onTouch(e: MotionEvent): Boolean
}
