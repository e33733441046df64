/*
 * Builds the new-game setup screen, where the player picks a board size from 9 to 19 and one of
 * four board variants, watches a preview board filled with random stones, and then starts a play
 * screen or goes back. The root view is built lazily. While it is built, the code records the
 * preview's parent and child slot so that onBoardConfigChanged can swap in a fresh preview
 * whenever the size or mode changes. Each preview is built through createPreviewBoardView,
 * createPreviewGame and createPreviewBoard, which all read the shared modeIndex and gameBoardSize.
 */
package com.pelrarix.globan

import com.pelrarix.gl.GlGame
import com.pelrarix.gl.GlRootView
import com.pelrarix.gl.GlShelfView
import com.pelrarix.gl.GlStackView
import com.pelrarix.gl.GlTextView
import com.pelrarix.gl.GlView
import com.pelrarix.gl.buttonView
import com.pelrarix.gl.onTap
import com.pelrarix.gl.rootView
import com.pelrarix.gl.shelfView
import com.pelrarix.gl.spriteGroupView
import com.pelrarix.gl.stackView
import com.pelrarix.gl.textView
import com.pelrarix.gl.viewStyle

/**
 * prevScreen is the screen that the cancel button restores.
 */
class NewGameScreen(game: GlGame, prevScreen: AbstractScreen): AbstractScreen(game, 100) {
    companion object {
        const val MIN_BOARD_SIZE = 9
        const val DEFAULT_BOARD_SIZE = 13
        const val MAX_BOARD_SIZE = 19
    }

    /**
     * The list order sets the cycling order of the mode arrows, and the first entry is the
     * starting mode because modeIndex starts at 0.
     */
    val modes = listOf<BoardVariant>(
            BoardVariant.TORUS,
            BoardVariant.RING,
            BoardVariant.MOBIUS,
            BoardVariant.CLASSIC)
    /**
     * modes is never empty, so maxBy always finds a mode here.
     */
    val longestNameMode: BoardVariant = modes.maxBy { it.name.length }
    val smallMargin = screenWidth / 30.0
    val headerHeight = screenWidth / 7.0
    val bottomControlItemHeight = headerHeight
    val bottomControlItemStyle = viewStyle {
        maxHeight = normalItemMaxHeight
        margins = smallMargin
        scaleByHeight(bottomControlItemHeight)
    }
    val modeNavItemHeight = screenWidth / 10.0
    val modeNavItemStyle = viewStyle {
        maxHeight = normalItemMaxHeight
        margins = smallMargin
        scaleByHeight(modeNavItemHeight)
    }
    val halfHeightOrWidth = Math.min(screenHeight / 2, screenWidth)
    var modeIndex = 0
    /**
     * Half of the smaller of the width and two thirds of the height, e.g. on a 1080x1920 screen
     * min(1080, 1267.2) * 0.5 = 540.
     */
    val boardViewSide: Double = Math.min(
            screenWidth,
            screenHeight * 0.66) * 0.50
    var gameBoardSize = DEFAULT_BOARD_SIZE
    /**
     * This and the next field stay null and -1 until the lazy view is built, so replaceChild is
     * reached only through the safe call once they are set.
     */
    private var boardViewParent: GlView? = null
    private var boardViewIndexAsChild = -1
    private var tvPreviewActions: GlTextView? = null

    override val view: GlRootView by lazy { rootView {
        setAbsolutePosition(centerX, centerY, screenWidth, screenHeight)

        stackView(GlStackView.Gravity.ODD) {
            textView(font, "NEW GAME") {
                leftRightMargins = smallMargin
                scaleByHeight(headerHeight)
            }
            stackView {
                textView(font, "BOARD PREVIEW") {
                    margins = smallMargin
                    scaleByHeight(headerHeight/3)
                }
                val boardView = createPreviewBoardView()
                // addChild's returned index is kept so that later previews replace the child in
                // the same slot.
                boardViewIndexAsChild = addChild(boardView)
                boardViewParent = boardView.parent
                // Starts as a single space, and onBoardConfigChanged later sets the hint for the
                // current board.
                tvPreviewActions = textView(font, " ") {
                    margins = smallMargin
                    scaleByHeight(headerHeight/3)
                }
            }
            shelfView(GlShelfView.Gravity.CENTER) {
                val btnDec = buttonView {
                    spriteGroupView(Assets.blackLeftArrowButton)
                    modeNavItemStyle(this)
                }
                val lblSize = textView(font, "${gameBoardSize}x${gameBoardSize}") {
                    maxHeight = normalItemMaxHeight
                    scaleByHeight(normalItemMaxHeight)
                }
                val btnInc = buttonView {
                    spriteGroupView(Assets.blackRightArrowButton)
                    modeNavItemStyle(this)
                }
                // The arrows are scaled to three quarters of the label's height after the label
                // itself has been scaled.
                btnDec.scaleByHeight(lblSize.h * 0.75)
                btnInc.scaleByHeight(lblSize.h * 0.75)

                btnDec.onTap {
                    if (gameBoardSize > MIN_BOARD_SIZE) {
                        // The prefix decrement runs before the string is built, so both numbers
                        // show the new size, e.g. 13 becomes "12x12", and sizes stop at
                        // MIN_BOARD_SIZE.
                        lblSize.text = "${--gameBoardSize}x${gameBoardSize}"
                        onBoardConfigChanged()
                    }
                }

                btnInc.onTap {
                    if (gameBoardSize < MAX_BOARD_SIZE) {
                        lblSize.text = "${++gameBoardSize}x${gameBoardSize}"
                        onBoardConfigChanged()
                    }
                }
            }
            shelfView(GlShelfView.Gravity.CENTER) {
                val btnPrevMode = buttonView {
                    spriteGroupView(Assets.blackLeftArrowButton)
                    modeNavItemStyle(this)
                }
                // Sized with the longest mode name so the arrows fit every mode
                val lblMode = textView(font, longestNameMode.name) {
                    maxHeight = normalItemMaxHeight
                    scaleByHeight(normalItemMaxHeight)
                }
                val btnNextMode = buttonView {
                    spriteGroupView(Assets.blackRightArrowButton)
                    modeNavItemStyle(this)
                }
                btnPrevMode.scaleByHeight(lblMode.h * 0.75)
                btnNextMode.scaleByHeight(lblMode.h * 0.75)

                // The label was sized with the longest name and now shows the first mode, which
                // matches modeIndex 0.
                lblMode.text = modes.first().name

                btnPrevMode.onTap {
                    // Adding modes.size keeps the operand non-negative, because Kotlin's % can
                    // return a negative number: from 0, (-1 + 4) % 4 = 3 wraps to CLASSIC.
                    modeIndex = ((modeIndex - 1) + modes.size) % modes.size
                    lblMode.text = modes[modeIndex].name
                    onBoardConfigChanged()
                }

                btnNextMode.onTap {
                    // From the last index, (3 + 1 + 4) % 4 = 0 wraps back to TORUS.
                    modeIndex = (modeIndex + 1 + modes.size) % modes.size
                    lblMode.text = modes[modeIndex].name
                    onBoardConfigChanged()
                }
            }
            shelfView(GlShelfView.Gravity.ODD) {
                buttonView {
                    spriteGroupView(Assets.blackCancelButton)
                    bottomControlItemStyle(this)
                    onTap { game.screen = prevScreen }
                }

                buttonView {
                    spriteGroupView(Assets.blackPlayButton)
                    bottomControlItemStyle(this)
                    onTap {
                        // Play builds a new board from the current mode and size, so the random
                        // preview stones do not carry over.
                        game.screen = PlayScreen(game, GoGame(
                                createGoBoard(modes[modeIndex], gameBoardSize)))
                    }
                }
            }
        }
        // This runs once after all children exist, so the first preview is replaced at once and
        // the hint text matches the starting mode and size.
        onBoardConfigChanged()
    }}

    private fun onBoardConfigChanged() {
        val newBoardView = createPreviewBoardView()
        val newBoard = newBoardView.goGame.board
        boardViewParent?.replaceChild(boardViewIndexAsChild, newBoardView)
        // A board with both closures reads "SCROLL OR SLIDE", one closure names its own action,
        // and no closure leaves a blank space.
        tvPreviewActions?.text = when {
            newBoard.hasVerticalClosure && newBoard.hasHorizontalClosure -> "SCROLL OR SLIDE"
            newBoard.hasVerticalClosure -> "SCROLL"
            newBoard.hasHorizontalClosure -> "SLIDE"
            else -> " "
        }
    }


    private fun createPreviewBoardView() = GlBoardView(
            boardViewSide,
            createPreviewGame(),
            GlBoardView.InteractMode.MOVE_BOARD)

    private fun createPreviewGame(): GoGame {
        val board = createPreviewBoard()
        val goGame = GoGame(board, false)

        // Places gameBoardSize stones at random points, each stone taking the color that the game
        // reports as next to play; points may repeat, and putStone decides what happens on an
        // occupied one.
        for(i in 0..gameBoardSize-1) {
            val xRandom = randomInt(gameBoardSize)
            val yRandom = randomInt(gameBoardSize)
            goGame.putStone(Stone(goGame.colorToPlay, xRandom, yRandom))
        }

        return goGame
    }

    private fun createPreviewBoard(): Board {
        val mode = modes[modeIndex]
        return createGoBoard(mode, gameBoardSize)
    }

    /**
     * Math.random() is in [0, 1), so the result runs from 0 to bound - 1, e.g. bound 13 with 0.999
     * gives floor(12.987) = 12.
     */
    private fun randomInt(bound: Int)
            = Math.floor(Math.random() * bound).toInt()
}
