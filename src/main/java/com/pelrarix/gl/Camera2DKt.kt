@file:JvmName("Camera2DKt")

package com.pelrarix.gl

import com.pelrarix.game.RawTouchEvent

/**
 * Returns a copy in camera units with y flipped, leaving the original event unchanged.
 */
fun RawTouchEvent.projectTo(camera: Camera2D) =
    copy(x = camera.mapX(x), y = camera.mapY(y))
