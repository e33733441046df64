/*
 * Game screen contract: per-frame update and present, plus lifecycle hooks.
 */
package com.pelrarix.game

abstract class Screen {
    abstract fun update(deltaTime: Double)
    abstract fun present(deltaTime: Double)
    abstract fun pause()
    abstract fun resume()
    abstract fun dispose()
}
