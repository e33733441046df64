/*
 * Builds a Go play screen: a header with two score labels, a square board view, and a footer of
 * three buttons. The `onMove` lambda keeps the scores, the footer icons and the board's
 * interaction mode in step with the game state. It is registered as the board's move listener and
 * also called once when the view is built. The center button switches between board-moving mode
 * and either stone placement or dead-stone marking. `pause` saves the encoded game to private
 * preferences under `LAST_GAME_PREF`.
 */
package com.pelrarix.globan

import android.content.Context
import com.pelrarix.degrees
import com.pelrarix.gl.GlGame
import com.pelrarix.gl.GlShelfView.Gravity.LEFT
import com.pelrarix.gl.GlShelfView.Gravity.ODD
import com.pelrarix.gl.GlShelfView.Gravity.RIGHT
import com.pelrarix.gl.GlSpriteGroupView
import com.pelrarix.gl.GlStackView
import com.pelrarix.gl.GlTextView
import com.pelrarix.gl.Sprite
import com.pelrarix.gl.SpriteGroup
import com.pelrarix.gl.buttonView
import com.pelrarix.gl.onTap
import com.pelrarix.gl.rootView
import com.pelrarix.gl.shelfView
import com.pelrarix.gl.spriteGroupView
import com.pelrarix.gl.stackView
import com.pelrarix.gl.textView
import com.pelrarix.gl.viewStyle
import com.pelrarix.globan.GlBoardView.InteractMode.MARK_DEAD
import com.pelrarix.globan.GlBoardView.InteractMode.MOVE_BOARD
import com.pelrarix.globan.GlBoardView.InteractMode.PUT_STONE
import com.pelrarix.globan.StoneColor.BLACK
import com.pelrarix.globan.StoneColor.WHITE
import kotlin.math.min
import timber.log.Timber

class PlayScreen(game: GlGame, private val goGame: GoGame) : AbstractScreen(game, 1000) {
    /**
     * Assigned only while the lazy `view` is built. Calling `passMove` or `resumePlay` before
     * `view` is first read throws `UninitializedPropertyAccessException`.
     */
    private lateinit var boardView: GlBoardView

    val smallMargin = screenWidth / 30
    val footerItemHeight = screenWidth / 7.0
    val headerItemHeight = footerItemHeight
    /**
     * The board stays square and takes at most 66% of the height, so at least a third is left for
     * header and footer. For a 1080x1920 screen the side is min(1080, 1267.2) = 1080, free height
     * is 840 and free width is 0.
     */
    val boardViewSide = min(screenWidth, screenHeight * 0.66)
    val boardFreeHeight = screenHeight - boardViewSide
    val boardFreeWidth = screenWidth - boardViewSide
    /**
     * One fifth of the free height, capped by `normalItemMaxHeight`; with 840 free pixels that is
     * 168.
     */
    val itemMaxHeight = min(boardFreeHeight/5, normalItemMaxHeight)

    /**
     * Half the unused width on each side keeps the footer as wide as the board; it is 0 when the
     * board fills the width.
     */
    val footerHorizMargin = boardFreeWidth/2
    val headerItemStyle = viewStyle {
        maxHeight = itemMaxHeight
        margins = smallMargin
        scaleByHeight(headerItemHeight)
    }

    val footerItemStyle = viewStyle {
        maxHeight = itemMaxHeight
        margins = smallMargin
        scaleByHeight(footerItemHeight)
    }

    /**
     * Both stones are combined, the white one offset by -0.2 of the black stone's source width.
     * Being lazy, `Assets` is read only on first use.
     */
    val whiteOverBlackGroup by lazy {
        SpriteGroup("whiteOverBlack", listOf(
                Sprite(Assets.blackStone),
                Sprite(Assets.whiteStone, -Assets.blackStone.srcW*0.2)))
    }

    /**
     * Mirror of the group above: the black stone is offset by +0.2 of the white stone's source
     * width.
     */
    val blackOverWhiteGroup by lazy {
        SpriteGroup("blackOverWhite", listOf(
                Sprite(Assets.whiteStone),
                Sprite(Assets.blackStone, Assets.whiteStone.srcW*0.2)))
    }

    private val blackIndicatorStoneGroup by lazy {
        SpriteGroup("blackStone", listOf(Sprite(Assets.blackStone)))
    }

    private val whiteIndicatorStoneGroup by lazy {
        SpriteGroup("whiteStone", listOf(Sprite(Assets.whiteStone)))
    }

    // To show when board is being moved
    private val blackIndicatorMoveGroup by lazy {
        makeIndicatorMoveGroup(BLACK)
    }

    private val whiteIndicatorMoveGroup by lazy {
        makeIndicatorMoveGroup(WHITE)
    }

    // to show when in mark dead/territory 
    private val blackIndicatorMarkDeadGroup  by lazy {
        makeIndicatorMarkDeadGroup(BLACK)
    }

    private val whiteIndicatorMarkDeadGroup  by lazy {
        makeIndicatorMarkDeadGroup(WHITE)
    }

    /**
     * Delegates every read to `goGame`, so each indicator choice follows the current turn.
     */
    private val isBlackToPlay get() = goGame.isBlackToPlay
    
    /**
     * Builds the player's stone with two-way arrows in the opposite color. The rotated arrow is
     * added for a HORIZONTAL closure and the plain arrow for VERTICAL. With neither closure the
     * group holds only the stone. The closures are read once, on the first lazy access.
     */
    private fun makeIndicatorMoveGroup(color: StoneColor): SpriteGroup {
        val sprites = mutableListOf<Sprite>()
        val stoneImg = if (color.isBlack) Assets.blackStone else Assets.whiteStone
        sprites.add(Sprite(stoneImg))

        val arrowColor = color.flipped
        val arrowImg = if (arrowColor.isBlack) Assets.blackTwoWayArrow else Assets.whiteTwoWayArrow

        if (BoardClosure.HORIZONTAL in goGame.board.boardClosures) {
            sprites.add(Sprite(arrowImg, angle = 90.degrees))
        }

        if (BoardClosure.VERTICAL in goGame.board.boardClosures) {
            sprites.add(Sprite(arrowImg))
        }

        return SpriteGroup("${color}StoneWithTwoWayArrows", sprites)
    }

    /**
     * Builds the player's stone with a cross in the opposite color; it is shown while dead stones
     * are being marked.
     */
    private fun makeIndicatorMarkDeadGroup(color: StoneColor): SpriteGroup {
        val stoneImg = if (color.isBlack) Assets.blackStone else Assets.whiteStone
        val stoneSprite = Sprite(stoneImg)

        val crossImg = if (color.flipped.isBlack) Assets.blackCross else Assets.whiteCross
        val crossSprite = Sprite(crossImg)

        return SpriteGroup("${color}IndicatorWithCross", listOf(stoneSprite, crossSprite))
    }

    fun passMove() {
        boardView.passMove()
    }

    fun resumePlay() {
        boardView.undoPasses()
    }

    /**
     * Runs after `super.pause()`. `apply()` queues the preference write asynchronously rather than
     * blocking the caller.
     */
    override fun pause() {
        super.pause()
        val pref = glGame.getPreferences(Context.MODE_PRIVATE)
        pref.edit().run {
            val encodedGame = goGame.encodeGame()
            Timber.i("Saving game: $encodedGame")
            putString(LAST_GAME_PREF, encodedGame)
            apply()
        }
    }

    /**
     * Building this view is what creates and assigns `boardView`.
     */
    override val view by lazy {
        rootView {
            setAbsolutePosition(centerX, centerY, screenWidth, screenHeight)
            stackView(GlStackView.Gravity.ODD) {
                var leftFooterBtnGroup: GlSpriteGroupView? = null
                var centerFooterBtnGroup: GlSpriteGroupView? = null
                var tvBlackScore: GlTextView? = null
                var tvWhiteScore: GlTextView? = null

                shelfView(ODD) {
                    shelfView(LEFT) {
                        spriteGroupView(blackOverWhiteGroup, headerItemStyle)
                        tvBlackScore = textView(font, "0", headerItemStyle)
                    }
                    shelfView(RIGHT) {
                        tvWhiteScore = textView(font, "0", headerItemStyle)
                        spriteGroupView(whiteOverBlackGroup, headerItemStyle)
                    }
                }

                boardView = GlBoardView(boardViewSide, goGame)
                addChild(boardView)

                // The locals it uses are set only as header and footer children are created, and
                // it dereferences them with `!!`. So it must not run before the footer exists,
                // which is why the initial call comes last.
                val onMove: (GoGame) -> Unit = {
                    tvWhiteScore!!.text =  it.whiteScore.toString()
                    tvBlackScore!!.text = it.blackScore.toString()
                    if (it.isFinished) {
                        // In a finished game the left button becomes OK, and its tap handler then
                        // returns to `StartScreen`. The center button switches to the mark-dead
                        // indicator.
                        boardView.markTerritory()
                        leftFooterBtnGroup!!.group = Assets.blackOkButton
                        centerFooterBtnGroup!!.group = if (isBlackToPlay) {
                            blackIndicatorMarkDeadGroup
                        } else whiteIndicatorMarkDeadGroup
                        boardView.interactMode = MARK_DEAD
                    } else {
                        // While play continues, territory marks are cleared and the left button
                        // undoes a move.
                        boardView.unmarkBoard()
                        leftFooterBtnGroup!!.group = Assets.blackLeftArrowButton
                        centerFooterBtnGroup!!.group = if (isBlackToPlay) {
                            blackIndicatorStoneGroup
                        } else whiteIndicatorStoneGroup
                        boardView.interactMode = PUT_STONE
                    }
                }

                shelfView(ODD) {
                    leftRightMargins = footerHorizMargin
                    buttonView {
                        leftFooterBtnGroup = spriteGroupView(Assets.blackLeftArrowButton)
                        footerItemStyle(this)
                        onTap {
                            when {
                                // Branches on the same `isFinished` flag that `onMove` uses to
                                // pick this button's icon, so the action matches the icon shown.
                                goGame.isFinished -> game.screen = StartScreen(game)
                                else -> boardView.undoMove()
                            }
                        }
                    }
                    buttonView {
                        val gv = spriteGroupView(blackIndicatorStoneGroup)
                        centerFooterBtnGroup = gv
                        footerItemStyle(this)
                        onTap {
                            when(boardView.interactMode) {
                                PUT_STONE, MARK_DEAD-> {
                                    // Board-moving mode is only offered when the board has
                                    // closures; otherwise a tap in these modes does nothing.
                                    if (goGame.board.boardClosures.isNotEmpty()) {// move mode
                                        gv.group = if (isBlackToPlay) {
                                            blackIndicatorMoveGroup
                                        } else whiteIndicatorMoveGroup
                                        boardView.interactMode = MOVE_BOARD
                                    }
                                }
                                // Leaving board-moving mode returns to marking dead stones if the
                                // game is finished, otherwise to placing stones. Either way it
                                // shows the current player's indicator.
                                MOVE_BOARD -> {
                                    if (goGame.isFinished) {
                                        gv.group = if (isBlackToPlay) {
                                            blackIndicatorMarkDeadGroup
                                        } else whiteIndicatorMarkDeadGroup
                                        boardView.interactMode = MARK_DEAD
                                    } else { // put stone mode
                                        gv.group = if (isBlackToPlay) {
                                            blackIndicatorStoneGroup
                                        } else whiteIndicatorStoneGroup
                                        boardView.interactMode = PUT_STONE
                                    }
                                }
                            }
                        }
                    }
                    buttonView {
                        spriteGroupView(Assets.blackStopButton)
                        footerItemStyle(this)
                        onTap {
                            if (goGame.isFinished) {
                                // Both menus receive this screen, so they can return to it; which
                                // menu opens depends only on whether the game is finished.
                                game.screen = EndGameMenuScreen(this@PlayScreen)
                            } else {
                                game.screen = PlayMenuScreen(this@PlayScreen)
                            }
                        }
                    }
                }
                boardView.addOnMoveListener(onMove)
                // Marking dead stones changes only the scores, so this listener refreshes the
                // labels without touching modes or icons.
                boardView.addOnMarkListener {
                    tvWhiteScore!!.text =  it.whiteScore.toString()
                    tvBlackScore!!.text = it.blackScore.toString()
                }
                // Sets labels, icons and interaction mode from the game's current state, for
                // example a finished game loaded from saved preferences.
                onMove(goGame) // initial setup event
            }
        }
    }
}
