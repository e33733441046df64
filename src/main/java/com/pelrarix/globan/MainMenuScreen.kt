/*
 * Builds the main menu as a vertical stack of buttons. It shows Resume only when a saved game
 * string was found in private preferences, always shows New Game, and shows Back only when a
 * previous screen was passed in. Each button works by replacing game.screen, and the view tree is
 * built lazily on first access.
 */
package com.pelrarix.globan

import android.content.Context
import com.pelrarix.gl.GlGame
import com.pelrarix.gl.GlRootView
import com.pelrarix.gl.GlView
import com.pelrarix.gl.buttonView
import com.pelrarix.gl.onTap
import com.pelrarix.gl.rootView
import com.pelrarix.gl.stackView
import com.pelrarix.gl.textView
import com.pelrarix.gl.viewStyle
import timber.log.Timber

class MainMenuScreen(game: GlGame, prevScreen: AbstractScreen? = null) : AbstractScreen(game, 50) {

  /**
   * Both sizes scale with screen width: a width of 1050 gives margins of 70 and an item height of
   * 150.
   */
  val margins = screenWidth / 15
  val itemHeight = screenWidth / 7
  val itemStyle: (GlView).() -> Unit = viewStyle {
    maxHeight = normalItemMaxHeight
    setMargins(this@MainMenuScreen.margins)
    scaleByHeight(itemHeight)
  }

  /**
   * This is read once at construction, so a game saved afterwards is not offered until a new menu
   * is created.
   */
  val lastGameEncoding: String = glGame.getPreferences(Context.MODE_PRIVATE).getString(LAST_GAME_PREF, "")!!
  init {
    Timber.i("Last game: $lastGameEncoding")
  }

  override val view: GlRootView by lazy {
    rootView {
      setAbsolutePosition(centerX, centerY, screenWidth, screenHeight)
      stackView {
        // Resume is offered only when a saved game exists
        if (lastGameEncoding.isNotEmpty()) {
          buttonView {
            textView(font, "RESUME")
            itemStyle()
            onTap {
              // Decoding waits until the tap; a null result shows a toast and leaves this screen
              // in place.
              val goGame = GoGame.decodeGame(lastGameEncoding)
              if (goGame == null) {
                glGame.toaster.short("Unable to load last game")
              } else {
                game.screen = PlayScreen(game, goGame)
              }
            }
          }
        }
        buttonView {
          textView(font, "NEW GAME")
          itemStyle()
          onTap {
            // Hands this menu to NewGameScreen as its previous screen.
            game.screen = NewGameScreen(game, this@MainMenuScreen)
          }
        }
        if (prevScreen != null) {
          buttonView {
            textView(font, "BACK")
            itemStyle()
            onTap {
              game.screen = prevScreen
            }
          }
        }
      }
    }
  }
}
