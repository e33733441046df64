/*
 * Shows a menu screen built over a PlayScreen, with three buttons stacked in a layout that fills
 * the screen. One button resumes the game, one opens a fresh main menu, and one goes back to the
 * play screen without resuming it. The view tree is built lazily on first access, so it can use
 * the sizes and style defined above it.
 */
package com.pelrarix.globan

import com.pelrarix.gl.buttonView
import com.pelrarix.gl.onTap
import com.pelrarix.gl.rootView
import com.pelrarix.gl.stackView
import com.pelrarix.gl.textView
import com.pelrarix.gl.viewStyle

class EndGameMenuScreen(prevScreen: PlayScreen) : AbstractScreen(prevScreen.glGame, 200) {

    val margins = screenWidth / 15
    val itemHeight = screenWidth / 7

    val itemStyle = viewStyle {
        maxHeight = normalItemMaxHeight
        // The label is needed because a bare `margins` inside the style block would mean the
        // style's own property, not the screen's field.
        margins = this@EndGameMenuScreen.margins
        scaleByHeight(itemHeight)
    }

    override val view by lazy {
        rootView {
            setAbsolutePosition(centerX, centerY, screenWidth, screenHeight)
            stackView {
                buttonView {
                    textView(font, "RESUME PLAY")
                    itemStyle(this)
                    onTap {
                        // Resume is called before the switch, which sets this button apart from
                        // BACK.
                        prevScreen.resumePlay()
                        glGame.screen = prevScreen
                    }
                }
                buttonView {
                    textView(font, "MAIN MENU")
                    itemStyle(this)
                    onTap {
                        // A new main menu is created on each tap, and prevScreen is left behind on
                        // this path.
                        glGame.screen = MainMenuScreen(glGame)
                    }
                }
                buttonView {
                    textView(font, "BACK")
                    itemStyle(this)
                    onTap {
                        glGame.screen = prevScreen
                    }
                }
            }
        }
    }
}
