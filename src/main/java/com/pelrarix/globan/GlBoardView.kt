/*
 * Draws a square Go board as a GL view and turns raw touches into game actions: placing the stone
 * of the color to play, marking dead stones, or sliding the board along an axis that has closure.
 * A DOWN records the start point and current shifts. A MOVE updates the last touch point and, in
 * move mode, recomputes the shift from the start. An UP acts on the intersection under the last
 * recorded point. Board-to-view and view-to-board index mapping both pass through the shift and
 * the board's resolveIndices, and game changes are reported to the registered move or mark
 * listeners.
 */
package com.pelrarix.globan

import com.pelrarix.degrees
import com.pelrarix.game.RawTouchEvent
import com.pelrarix.game.RawTouchEventKind
import com.pelrarix.gl.GlCanvas
import com.pelrarix.gl.GlMeasureSpec
import com.pelrarix.gl.GlView
import com.pelrarix.gl.Sprite
import com.pelrarix.gl.SpriteGroup
import timber.log.Timber
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * boardSide is the board's size in the view's own units; all sprite geometry below is laid out in
 * these units and scaled by w/boardSide and h/boardSide when drawn.
 */
class GlBoardView(
    val boardSide: Double,
    val goGame: GoGame,
    var interactMode: InteractMode = InteractMode.PUT_STONE
) : GlView() {

    /**
     * Chooses what a gesture does: PUT_STONE and MARK_DEAD act on UP and draw a preview while
     * pressed, while MOVE_BOARD only shifts the board during MOVE.
     */
    enum class InteractMode {
        PUT_STONE,
        MOVE_BOARD,
        MARK_DEAD
    }

    /**
     * Axis a board drag is locked to once it passes one cell; it stays null until then.
     */
    enum class BoardMoveMode {
        HORIZONTAL,
        VERTICAL
    }

    private val gameBoard = goGame.board
    private val gameBoardSize = gameBoard.size
    private val gameBoardRange = gameBoard.boardRange
    /**
     * Period of the mirror index space: shifts and mirror indices are kept in [-gameBoardSize,
     * gameBoardSize), a range twice the board size.
     */
    private val gameBoardDoubleSize = gameBoardSize * 2

    /**
     * Board units per grid step, leaving one cell of margin on each side: boardSide 200 and size
     * 19 give cellSide 10, lineThick 0.5, lineLength 180.5 and selectLineLength 190.5.
     */
    private val cellSide = boardSide / (gameBoardSize + 1)
    private val lineThick = cellSide / (gameBoardSize + 1)
    private val selectLineThick = lineThick * 2
    private val lineLength = boardSide - 2 * cellSide + lineThick
    private val stoneDiam = cellSide
    private val stoneMarkerDiam = stoneDiam
    private val selectLineLength = lineLength + stoneDiam

    /**
     * Number of intersections the view is scrolled along each axis; calcNewShift keeps each value
     * in [-gameBoardSize, gameBoardSize).
     */
    private var boardShiftX = 0
    private var boardShiftY = 0

    /**
     * Non-null only between a DOWN and the next UP or CANCEL; MOVE, UP and the preview in onDraw
     * all do nothing without it.
     */
    private var downEvent: RawTouchEvent? = null
    private var boardMoveMode: BoardMoveMode? = null
    /**
     * Shifts at the moment of DOWN, so a drag is always measured from its start rather than
     * accumulated over each MOVE.
     */
    private var downBoardShiftX = 0
    private var downBoardShiftY = 0

    /**
     * Last DOWN or MOVE position; UP uses these, not the UP event's own coordinates, to pick the
     * intersection.
     */
    private var touchX = Double.NaN
    private var touchY = Double.NaN

    private val boardItems: SpriteGroup

    private val onMoveListeners = ArrayList<(GoGame) -> Unit>()
    private val onMarkListeners = ArrayList<(GoGame) -> Unit>()

    fun addOnMoveListener(listener: (GoGame) -> Unit) {
        onMoveListeners += listener
    }

    fun addOnMarkListener(listener: (GoGame) -> Unit) {
        onMarkListeners += listener
    }

    init {
        val boardVerticalLines = ArrayList<Sprite>()
        val boardHorizontalLines = ArrayList<Sprite>()
        val boardStar = ArrayList<Sprite>()
        // Line offsets are centred on the view: with boardSide 200 and cellSide 10, i = 1 gives
        // -90 and i = 19 gives 90.
        for (i in 1..gameBoardSize) {
            val d = i * cellSide - boardSide / 2.0
            // Vertical lines reuse the horizontal line sprite, turned by 90 degrees.
            boardVerticalLines += Sprite(
                src = Assets.boardLine,
                dx = d,
                w = lineLength,
                h = lineThick,
                angle = 90.degrees
            )
            boardHorizontalLines += Sprite(
                src = Assets.boardLine,
                dy = d,
                w = lineLength,
                h = lineThick
            )
        }
        boardItems = SpriteGroup(
            name = "Board_lines",
            sprites = boardVerticalLines + boardHorizontalLines + boardStar
        )

        // Both specs are exact, so the board asks for a square of side boardSide.
        wSpec = GlMeasureSpec.ExactSize(boardSide)
        hSpec = GlMeasureSpec.ExactSize(boardSide)
    }

    private fun distance(event: RawTouchEvent, x: Double, y: Double) =
        sqrt((event.x - x).pow(2) + (event.y - y).pow(2))

    /**
     * Rounds a drag length to whole cells: -32 with cellSide 10 gives -3.
     */
    private fun indexDiff(diff: Double): Int {
        return (diff / cellSide).roundToInt()
    }

    /**
     * Adds the shift and folds values past the last index back by twice the board size: size 19,
     * view index 15 and shift 10 give 25, then -13. For a view index from 0 to size-1 and a shift
     * in [-size, size), the result stays in [-size, size).
     */
    private fun viewToMirrorBoardIndex(viewIndex: Int, viewShift: Int): Int {
        var mirrorIndex = viewIndex + viewShift
        if (mirrorIndex >= gameBoardSize) {
            mirrorIndex -= gameBoardDoubleSize
        }
        return mirrorIndex
    }

    /**
     * Works in the opposite direction to viewToMirrorBoardIndex: it subtracts the shift, with the
     * same single upward fold. Board index 18 with shift -19 on size 19 gives 37, then -1.
     */
    private fun boardToMirrorBoardIndex(boardIndex: Int, viewShift: Int): Int {
        var mirrorIndex = boardIndex - viewShift
        if (mirrorIndex >= gameBoardSize) {
            mirrorIndex -= gameBoardDoubleSize
        }
        return mirrorIndex
    }

    private fun getStoneViewCoords(stone: Stone, kw: Double, kh: Double): Pair<Double, Double> {
        return getStoneViewCoords(stone.x, stone.y, kw, kh)
    }

    /**
     * Maps a board intersection to its view position. The intersection is shifted into mirror
     * space and resolved, and intersection i is then placed i + 1 cells from left and bottom,
     * scaled by kw and kh; makeFloatingStone applies the same layout in reverse.
     */
    private fun getStoneViewCoords(
        stoneX: Int,
        stoneY: Int,
        kw: Double,
        kh: Double
    ): Pair<Double, Double> {
        val stoneMirrorIndexX = boardToMirrorBoardIndex(stoneX, boardShiftX)
        val stoneMirrorIndexY = boardToMirrorBoardIndex(stoneY, boardShiftY)
        val (intersectionX: Int, intersectionY: Int) =
            gameBoard.resolveIndices(stoneMirrorIndexX, stoneMirrorIndexY)
        val sx = left + (intersectionX + 1) * cellSide * kw
        val sy = bottom + (intersectionY + 1) * cellSide * kh
        return sx to sy
    }

    /**
     * The new shift is the start shift minus the drag in cells, folded once into [-size, size).
     * For size 19 and cellSide 10, a start of 0 with a drag of +32 gives -3; a start of -19 with
     * the same drag gives -22, then 16.
     */
    private fun calcNewShift(prevShift: Int, d: Double): Int {
        var newShift = prevShift - indexDiff(d)
        if (newShift < -gameBoardSize) {
            newShift += gameBoardDoubleSize
        } else if (newShift >= gameBoardSize) {
            newShift -= gameBoardDoubleSize
        }
        return newShift
    }

    override fun onRawTouch(touch: RawTouchEvent) {
        when (touch.kind) {
            RawTouchEventKind.DOWN -> {
                // Start of a gesture: remember where it began and the shifts it will be measured
                // from.
                downEvent = touch
                touchX = touch.x
                touchY = touch.y
                downBoardShiftX = boardShiftX
                downBoardShiftY = boardShiftY
            }
            RawTouchEventKind.UP -> {
                // A release acts only if its DOWN was seen, and it uses the intersection under the
                // last DOWN or MOVE point.
                downEvent?.let {
                    when (interactMode) {
                        InteractMode.PUT_STONE -> {
                            putFloatingStone()
                        }
                        InteractMode.MARK_DEAD -> {
                            markSelectedDead()
                        }
                        else -> {
                            // do nothing
                        }
                    }
                }
                // Reset gesture state so a later MOVE or UP without a DOWN is ignored and the axis
                // lock is cleared.
                downEvent = null
                boardMoveMode = null
                downBoardShiftX = 0
                downBoardShiftY = 0
            }
            RawTouchEventKind.MOVE -> {
                downEvent?.let { downEvent ->
                    touchX = touch.x
                    touchY = touch.y
                    when (interactMode) {
                        InteractMode.MOVE_BOARD -> {
                            val dx = downEvent.x - touchX
                            val dy = downEvent.y - touchY
                            // The axis is chosen once, when the finger first moves more than one
                            // cell from the start, by the larger component: dx 30 and dy 5 pick
                            // HORIZONTAL. It then stays locked for the rest of the gesture.
                            if (boardMoveMode == null && distance(downEvent, touchX, touchY) > cellSide) {
                                boardMoveMode = if (abs(dx) > abs(dy)) {
                                    BoardMoveMode.HORIZONTAL
                                } else {
                                    BoardMoveMode.VERTICAL
                                }
                            }
                            // A drag scrolls only along an axis whose closure flag is set. Here
                            // -dx is the finger's movement since DOWN, so dragging right lowers
                            // the shift.
                            if (boardMoveMode == BoardMoveMode.HORIZONTAL && gameBoard.hasHorizontalClosure) {
                                calcNewShift(downBoardShiftX, -dx).also {
                                    if (it != boardShiftX) {
                                        Timber.i("X shift: $it")
                                    }
                                    boardShiftX = it
                                }
                            } else if (boardMoveMode == BoardMoveMode.VERTICAL && gameBoard.hasVerticalClosure) {
                                calcNewShift(downBoardShiftY, -dy).also {
                                    if (it != boardShiftY) {
                                        Timber.i("Y shift: $it")
                                    }
                                    boardShiftY = it
                                }
                            }
                        }
                        else -> {
                            // do nothing
                        }
                    }
                }
            }
            // Cancel clears the gesture like UP but performs no action.
            RawTouchEventKind.CANCEL -> {
                downEvent = null
                boardMoveMode = null
                downBoardShiftX = 0
                downBoardShiftY = 0
            }
        }
    }

    fun undoMove() {
        // Listeners are told only when the game reports that a move was undone.
        if (goGame.undoMove()) {
            onMoveListeners.forEach { it(goGame) }
        }
    }

    fun passMove() {
        // Unlike undoMove, no result is checked here, so move listeners are always called.
        goGame.makePass()
        onMoveListeners.forEach { it(goGame) }
    }

    fun undoPasses() {
        goGame.undoPasses()
        onMoveListeners.forEach { it(goGame) }
    }

    fun markTerritory() {
        goGame.markTerritory()
        onMarkListeners.forEach { it(goGame) }
    }

    /**
     * Clears both dead-stone and territory marks before the mark listeners run once.
     */
    fun unmarkBoard() {
        goGame.unmarkDeadStones()
        goGame.unmarkTerritory()
        onMarkListeners.forEach { it(goGame) }
    }

    /**
     * Only the position of the made stone matters here; its color is ignored.
     */
    private fun markSelectedDead() {
        makeFloatingStone()?.let {
            goGame.markOrUnmarkDead(it.x, it.y)
            onMarkListeners.forEach { listener -> listener(goGame) }
        }
    }

    private fun putFloatingStone() {
        makeFloatingStone()?.let {
            val puttingResult = goGame.putStone(it)
            // Only an OK reply notifies listeners; any other reply is logged with the stone's
            // color and position.
            if (puttingResult == Move.Put.Reply.OK) {
                onMoveListeners.forEach { listener -> listener(goGame) }
            } else {
                Timber.i("Unable to put ${it.color} stone to (${it.x}, ${it.y}) because $puttingResult")
            }
        }
    }

    private fun makeFloatingStone(): Stone? {
        // Intersection i is drawn at left + (i + 1) * cellW, the cell scaled to the view's size as
        // in onDraw, so subtracting half a cell before flooring snaps a touch to the nearest one.
        // With left 0 and cellW 1, touch 3.4 gives floor(2.9) = 2, the intersection at 3.0, and
        // touch 3.6 gives 3.
        val cellW = cellSide * w / boardSide
        val cellH = cellSide * h / boardSide
        val viewIndexX = floor((touchX - left - cellW / 2) / cellW).toInt()
        val viewIndexY = floor((touchY - bottom - cellH / 2) / cellH).toInt()

        // Checked on view indices, before any shift is applied; with left 0 and cellW 1, a touch
        // at 0.4 floors to -1.
        if (!gameBoard.isOnBoard(viewIndexX, viewIndexY)) {
            return null
        }
        val mirrorBoardX = viewToMirrorBoardIndex(viewIndexX, boardShiftX)
        val mirrorBoardY = viewToMirrorBoardIndex(viewIndexY, boardShiftY)
        val (intersectionX: Int, intersectionY: Int) =
            gameBoard.resolveIndices(mirrorBoardX, mirrorBoardY)

        // The stone always takes the color to play.
        return Stone(goGame.colorToPlay, intersectionX, intersectionY)
    }

    /**
     * Throws on any attempt to add children; the board draws only its own sprites.
     */
    override fun addChildren(newChildren: List<GlView>): Int {
        throw UnsupportedOperationException("BoardView must not have children")
    }

    override fun onMeasure(wSpec: GlMeasureSpec, hSpec: GlMeasureSpec) {
        super.onMeasure(wSpec, hSpec)

        // When one side is WrapContent, it copies the other side's measured value so the board
        // stays square, and when both are WrapContent each side is boardSide. An exact width of
        // 300 with a WrapContent height yields 300 by 300.
        val wWrap = wSpec is GlMeasureSpec.WrapContent
        val hWrap = hSpec is GlMeasureSpec.WrapContent
        if (wWrap && hWrap) {
            measuredWidth = boardSide
            measuredHeight = boardSide
        } else when {
            wWrap -> measuredWidth = measuredHeight
            hWrap -> measuredHeight = measuredWidth
        }
    }

    override fun onDraw(canvas: GlCanvas) {
        // Scale from board units to view units: w 400 and boardSide 200 give kw 2, so a line
        // offset of -90 lands 180 from x.
        val kw = w / boardSide
        val kh = h / boardSide
        boardItems.sprites.forEach { sprite ->
            canvas.draw(x + sprite.dx * kw, y + sprite.dy * kh, sprite.w * kw, sprite.h * kh, sprite.src, sprite.angle)
        }
        // Territory markers are drawn at each intersection whose marker is non-null, before the
        // preview and stones so they sit underneath.
        val boardMarkers = gameBoard.boardMarkers
        for (i in gameBoardRange) {
            for (j in gameBoardRange) {
                val boardMarker = boardMarkers[i][j]
                if (boardMarker != null) {
                    val (sx, sy) = getStoneViewCoords(i, j, kw, kh)
                    // Draw board markers
                    val territorySprite = when (boardMarker) {
                        is BoardMarker.Territory ->
                            if (boardMarker.color.isBlack) Assets.blackTerritory4 else Assets.whiteTerritory4
                    }
                    canvas.draw(sx, sy, stoneDiam * kw, stoneDiam * kh, territorySprite)
                }
            }
        }

        // The preview is drawn only while a finger is down and its last point lies within the
        // view's bounds.
        if (downEvent != null && touchX in left..right && touchY in bottom..top) {
            when (interactMode) {
                InteractMode.PUT_STONE -> {
                    makeFloatingStone()?.let { floatingStone ->
                        if (goGame.canPutStone(floatingStone) == Move.Put.Reply.OK) {
                            val (sx, sy) = getStoneViewCoords(floatingStone, kw, kh)

                            // Draw selection cross
                            val lineSprite = if (goGame.colorToPlay.isBlack) Assets.blackLine else Assets.whiteLine
                            // The cross spans the view: a rotated line at the stone's x from y,
                            // and a horizontal line at the stone's y from x, each selectLineLength
                            // long.
                            canvas.draw(sx, y, selectLineLength * kw, selectLineThick * kh, lineSprite, 90.degrees)
                            canvas.draw(x, sy, selectLineLength * kw, selectLineThick * kh, lineSprite)

                            // Draw floating stone
                            canvas.draw(sx, sy, stoneDiam * kw, stoneDiam * kh, if (goGame.colorToPlay.isBlack) Assets.blackStone else Assets.whiteStone)
                        }
                    }
                }
                InteractMode.MARK_DEAD -> {
                    makeFloatingStone()?.let { floatingStone ->
                        val stoneX = floatingStone.x
                        val stoneY = floatingStone.y
                        // In MARK_DEAD mode the cross appears only over an occupied intersection,
                        // drawn in that stone's color.
                        gameBoard.stones[stoneX][stoneY]?.color?.let { color ->
                            val (sx, sy) = getStoneViewCoords(stoneX, stoneY, kw, kh)

                            // Draw selection cross
                            val lineSprite = if (color.isBlack) Assets.blackLine else Assets.whiteLine
                            canvas.draw(sx, y, selectLineLength * kw, selectLineThick * kh, lineSprite, 90.degrees)
                            canvas.draw(x, sy, selectLineLength * kw, selectLineThick * kh, lineSprite)
                        }
                    }
                }
                else -> {
                    // do nothing
                }
            }
        }

        // Draw stones, stone markers, and partially shown stones in boundaries

        val stoneMarkers = gameBoard.stoneMarkers
        // Stones are drawn last, so they cover markers and the preview. Each one is drawn at its
        // shifted position and, on an axis with closure, once more past the opposite edge.
        goGame.stonesOnBoard.forEach { stone ->
            val stoneSprite = if (stone.color.isBlack) Assets.blackStone else Assets.whiteStone
            val (sx, sy) = getStoneViewCoords(stone, kw, kh)

            // Draw main stone
            canvas.draw(sx, sy, stoneDiam * kw, stoneDiam * kh, stoneSprite)

            // Draw stone marker
            val stoneMarker =
                when (stoneMarkers[stone.x][stone.y]) {
                    // Dead stones get a cross in the opposite color, so the cross contrasts with
                    // the stone.
                    StoneMarker.DEAD ->
                        if (stone.color.flipped.isBlack) Assets.blackCross else Assets.whiteCross
                    else -> null
                }
            stoneMarker?.let { canvas.draw(sx, sy, stoneMarkerDiam * kw, stoneMarkerDiam * kh, it) }

            // Add shadow stones along horizontal boundaries
            if (gameBoard.hasHorizontalClosure) {
                // Same mirror mapping as getStoneViewCoords, repeated here to learn which view
                // column the stone lands in.
                val stoneMirrorIndexX = boardToMirrorBoardIndex(stone.x, boardShiftX)
                val stoneMirrorIndexY = boardToMirrorBoardIndex(stone.y, boardShiftY)
                val (stoneX: Int, _: Int) = gameBoard.resolveIndices(stoneMirrorIndexX, stoneMirrorIndexY)

                // A stone in the first column is repeated gameBoardSize cells further right: with
                // left 0, kw 1, cellSide 10 and size 19, an intersectionX of 0 draws at 200, the
                // far edge.
                if (stoneX == 0) {
                    // Left
                    val (intersectionX: Int, intersectionY: Int) =
                        gameBoard.resolveIndices(gameBoardSize + stoneMirrorIndexX, stoneMirrorIndexY)
                    val msx = left + (intersectionX + 1 + gameBoardSize) * cellSide * kw
                    val msy = bottom + (intersectionY + 1) * cellSide * kh
                    canvas.draw(msx, msy, stoneDiam * kw, stoneDiam * kh, stoneSprite)
                    stoneMarker?.let { canvas.draw(msx, msy, stoneMarkerDiam * kw, stoneMarkerDiam * kh, it) }
                }
                // A stone in the last column is repeated gameBoardSize cells to the left: with the
                // same numbers, intersectionX 18 gives (18 + 1 - 19) * 10 = 0, the near edge.
                if (stoneX == gameBoardSize - 1) {
                    // Right
                    val (intersectionX: Int, intersectionY: Int) =
                        gameBoard.resolveIndices(gameBoardSize + stoneMirrorIndexX, stoneMirrorIndexY)
                    val msx = left + (intersectionX + 1 - gameBoardSize) * cellSide * kw
                    val msy = bottom + (intersectionY + 1) * cellSide * kh
                    canvas.draw(msx, msy, stoneDiam * kw, stoneDiam * kh, stoneSprite)
                    stoneMarker?.let { canvas.draw(msx, msy, stoneMarkerDiam * kw, stoneMarkerDiam * kh, it) }
                }
            }

            // Add shadow stones along vertical boundaries
            if (gameBoard.hasVerticalClosure) {
                val stoneMirrorIndexX = boardToMirrorBoardIndex(stone.x, boardShiftX)
                val stoneMirrorIndexY = boardToMirrorBoardIndex(stone.y, boardShiftY)
                val (_: Int, stoneY: Int) = gameBoard.resolveIndices(stoneMirrorIndexX, stoneMirrorIndexY)

                // The bottom and top cases follow the left and right ones on the y axis,
                // offsetting by plus or minus gameBoardSize cells from bottom.
                if (stoneY == 0) {
                    // Bottom
                    val (intersectionX: Int, intersectionY: Int) =
                        gameBoard.resolveIndices(stoneMirrorIndexX, gameBoardSize + stoneMirrorIndexY)
                    val msx = left + (intersectionX + 1) * cellSide * kw
                    val msy = bottom + (intersectionY + 1 + gameBoardSize) * cellSide * kh
                    canvas.draw(msx, msy, stoneDiam * kw, stoneDiam * kh, stoneSprite)
                    stoneMarker?.let { canvas.draw(msx, msy, stoneMarkerDiam * kw, stoneMarkerDiam * kh, it) }
                }
                if (stoneY == gameBoardSize - 1) {
                    // Top
                    val (intersectionX: Int, intersectionY: Int) =
                        gameBoard.resolveIndices(stoneMirrorIndexX, gameBoardSize + stoneMirrorIndexY)
                    val msx = left + (intersectionX + 1) * cellSide * kw
                    val msy = bottom + (intersectionY + 1 - gameBoardSize) * cellSide * kh
                    canvas.draw(msx, msy, stoneDiam * kw, stoneDiam * kh, stoneSprite)
                    stoneMarker?.let { canvas.draw(msx, msy, stoneMarkerDiam * kw, stoneMarkerDiam * kh, it) }
                }
            }
        }
    }

    /**
     * Labels the view with its sprite group's name ahead of the base description.
     */
    override fun toString(): String {
        return "[${boardItems.name}], ${super.toString()}"
    }
}
