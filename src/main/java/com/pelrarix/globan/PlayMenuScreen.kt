/*
 * A pause menu for a game in progress: a full-screen root view holds a stack of four buttons that
 * share one style, and each tap swaps the game's current screen. PASS calls passMove on the given
 * playScreen and then shows that same instance again. BACK returns to it unchanged. RESIGN and
 * MAIN MENU replace it with new screens.
 */
package com.pelrarix.globan

import com.pelrarix.gl.GlRootView
import com.pelrarix.gl.GlView
import com.pelrarix.gl.buttonView
import com.pelrarix.gl.onTap
import com.pelrarix.gl.rootView
import com.pelrarix.gl.stackView
import com.pelrarix.gl.textView
import com.pelrarix.gl.viewStyle

class PlayMenuScreen(playScreen: PlayScreen) : AbstractScreen(playScreen.glGame, 200) {

    /**
     * Both sizes scale with screen width: a 1080-wide screen gives margins of 72 and an item
     * height of about 154.
     */
    val margins = screenWidth / 15
    val itemHeight = screenWidth / 7

    val itemStyle = viewStyle {
        maxHeight = normalItemMaxHeight
        // The qualifier is needed because a bare margins inside the builder names the style's own
        // property.
        margins = this@PlayMenuScreen.margins
        scaleByHeight(itemHeight)
    }

    /**
     * Lazy creation puts off building the view until first use, after itemStyle and the sizes
     * above are set.
     */
    override val view: GlRootView by lazy { rootView {
        setAbsolutePosition(centerX, centerY, screenWidth, screenHeight)

        stackView {
            buttonView {
                textView(font, "PASS")
                itemStyle()

                onTap {
                    // The pass is made before the switch, so the board shown again already
                    // reflects it.
                    playScreen.passMove()
                    glGame.screen = playScreen
                }
            }

            buttonView {
                textView(font, "RESIGN")
                itemStyle()

                onTap {
                    glGame.screen = StartScreen(glGame)
                }
            }

            buttonView {
                textView(font, "MAIN MENU")
                itemStyle()

                onTap {
                    glGame.screen = MainMenuScreen(glGame)
                }
            }

            buttonView {
                textView(font, "BACK")
                itemStyle()

                onTap {
                    glGame.screen = playScreen
                }
            }
        }
    }}
}
