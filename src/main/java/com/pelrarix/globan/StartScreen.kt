/*
 * A title screen showing the game name above a play button, with both items sized by one shared
 * style. Tapping the button opens a new MainMenuScreen and hands it this screen.
 */
package com.pelrarix.globan

import com.pelrarix.gl.GlGame
import com.pelrarix.gl.GlRootView
import com.pelrarix.gl.GlView
import com.pelrarix.gl.buttonView
import com.pelrarix.gl.onTap
import com.pelrarix.gl.rootView
import com.pelrarix.gl.spriteGroupView
import com.pelrarix.gl.stackView
import com.pelrarix.gl.textView
import com.pelrarix.gl.viewStyle
import kotlin.math.min

class StartScreen(glGame: GlGame) : AbstractScreen(glGame, 50) {

    /**
     * The smaller of the two limits keeps items fitting both ways: 1080×1920 gives min(216,
     * 213.3), so the height is about 213 and the margin about 53.
     */
    val normalHeight = min(screenWidth / 5, screenHeight / 9)
    val normalMargin = normalHeight / 4

    val itemStyle = viewStyle {
        margins = normalMargin
        scaleByHeight(normalHeight)
    }

    override val view: GlRootView by lazy {
        rootView {
            setAbsolutePosition(centerX, centerY, screenWidth, screenHeight)

            stackView {
                textView(font, "GLOBAN") { itemStyle() }
                buttonView {
                    spriteGroupView(Assets.blackPlayButton)
                    itemStyle()

                    // The qualifier is needed because a bare this here refers to the button being
                    // built, not the screen.
                    onTap { glGame.screen = MainMenuScreen(glGame, this@StartScreen) }
                }
            }
        }
    }
}
