/*
 * Loads and holds the game's shared graphics: three textures, the named regions cut from them, a
 * bitmap font parsed from a text descriptor, and button shapes built from stone sprites. load must
 * run before any lateinit field or color accessor is read, because every field is assigned only
 * there; an earlier read throws UninitializedPropertyAccessException. The color accessors pick the
 * black or white variant by StoneColor.isBlack, so drawing code needs only a color. reload calls
 * reload on the three textures that load created and reassigns nothing, so it also depends on load
 * having run.
 */
package com.pelrarix.globan

import com.pelrarix.game.FileIO
import com.pelrarix.gl.Font
import com.pelrarix.gl.FontCharInfo
import com.pelrarix.gl.FontInfo
import com.pelrarix.gl.GlGame
import com.pelrarix.gl.Sprite
import com.pelrarix.gl.SpriteGroup
import com.pelrarix.gl.SpriteSource
import com.pelrarix.gl.Texture
import timber.log.Timber

object Assets {

    /**
     * Matches one glyph line of the font descriptor. find searches anywhere in the line, so a
     * label before id= is ignored. Fields may be separated by any whitespace or none, and only the
     * two offsets may be negative.
     */
    val charRegex = Regex("id=(\\d+)\\s*x=(\\d+)\\s*y=(\\d+)\\s*width=(\\d+)\\s*height=(\\d+)\\s*xoffset=(-?\\d+)\\s*yoffset=(-?\\d+)\\s*xadvance=(\\d+)")
    /**
     * Unlike the glyph pattern, both kerning patterns need at least one whitespace character
     * between tokens.
     */
    val kerningsRegex = Regex("kernings\\s+count=(\\d+)")
    val kerningRegex = Regex("kerning\\s+first=(\\d+)\\s+second=(\\d+)\\s+amount=(-?\\d+)")

    const val LINE_THICKNESS = 12
    const val LINE_LENGTH = 512
    /**
     * Size passed to the stone sources; the button layouts below also use it as spacing, so
     * neighbouring stones sit one diameter apart.
     */
    const val STONE_DIAM = 128

    const val BACKGROUND_WIDTH = 512
    const val BACKGROUND_HEIGHT = 1024

    lateinit var background: SpriteSource
    lateinit var font: Font
    /**
     * Each accessor returns the black asset when color.isBlack and the white one otherwise.
     * Territory levels 2, 1 and 0 have no accessor and are read from their fields directly.
     */
    fun stone(color: StoneColor) = if(color.isBlack) blackStone else whiteStone
    fun transStone(color: StoneColor) = if(color.isBlack) blackTransStone else whiteTransStone
    fun cross(color: StoneColor) = if(color.isBlack) blackCross else whiteCross
    fun twoWayArrow(color: StoneColor) = if(color.isBlack) blackTwoWayArrow else whiteTwoWayArrow
    fun line(color: StoneColor) = if(color.isBlack) blackLine else whiteLine
    fun territory4(color: StoneColor) = if(color.isBlack) blackTerritory4 else whiteTerritory4

    // buttons
    lateinit var blackStopButton: SpriteGroup
    lateinit var blackPlayButton: SpriteGroup
    lateinit var blackRightArrowButton: SpriteGroup
    lateinit var blackLeftArrowButton: SpriteGroup
    lateinit var blackOkButton: SpriteGroup
    lateinit var blackCancelButton: SpriteGroup
    lateinit var blackMenuButton: SpriteGroup

    // textures
    lateinit var tBackground: Texture
    lateinit var tItems: Texture

    lateinit var blackStone: SpriteSource
    lateinit var whiteStone: SpriteSource
    lateinit var blackTransStone: SpriteSource
    lateinit var whiteTransStone: SpriteSource
    lateinit var whiteCross: SpriteSource
    lateinit var blackCross: SpriteSource
    lateinit var whiteTwoWayArrow: SpriteSource
    lateinit var blackTwoWayArrow: SpriteSource
    lateinit var blackTerritory4: SpriteSource

    lateinit var whiteTerritory4: SpriteSource
    lateinit var blackTerritory2: SpriteSource
    lateinit var whiteTerritory2: SpriteSource
    lateinit var blackTerritory1: SpriteSource
    lateinit var whiteTerritory1: SpriteSource
    lateinit var blackTerritory0: SpriteSource
    lateinit var whiteTerritory0: SpriteSource

    lateinit var boardLine: SpriteSource
    lateinit var blackLine: SpriteSource
    lateinit var whiteLine: SpriteSource
    lateinit var boardStar: SpriteSource

    /**
     * A second call builds new Texture objects and replaces every field, so holders of the old
     * sources keep the old textures.
     */
    fun load(game: GlGame) {
        Timber.i("Loading assets...")

        tBackground = Texture(game, "background.png")
        background = SpriteSource(tBackground, "background", 0, 0, BACKGROUND_WIDTH, BACKGROUND_HEIGHT)
        // The descriptor is parsed before its page texture is created. No field of its own holds
        // that texture, so reload reaches it only through font.texture.
        val info = buildFontInfo(game.fileIO, "ubuntu_font.fnt")
        val tFont = Texture(game, "ubuntu_font.png")
        font = Font(tFont, info)

        // items
        tItems = Texture(game, "items.png")
        // Stones take their size from STONE_DIAM, but the crosses, arrows and territories use a
        // literal 128, so changing STONE_DIAM alone leaves those unchanged.
        blackStone = SpriteSource(tItems, "blackStone", 0, 0, STONE_DIAM)
        whiteStone = SpriteSource(tItems, "whiteStone", 128, 0, STONE_DIAM)
        blackTransStone = SpriteSource(tItems, "blackTransStone", 0, 128, STONE_DIAM)
        whiteTransStone = SpriteSource(tItems, "whiteTransStone", 128, 128, STONE_DIAM)
        whiteCross = SpriteSource(tItems, "whiteCross", 256, 0, 128)
        blackCross = SpriteSource(tItems, "blackCross", 384, 0, 128)
        whiteTwoWayArrow = SpriteSource(tItems, "whiteTwoWayArrow", 0, 256, 128)
        blackTwoWayArrow = SpriteSource(tItems, "blackTwoWayArrow", 128, 256, 128)

        boardLine = SpriteSource(tItems, "boardLine", 512, 0, LINE_LENGTH, LINE_THICKNESS)
        blackLine = SpriteSource(tItems, "blackLine", 512, 13, LINE_LENGTH, 15)
        whiteLine = SpriteSource(tItems, "whiteLine", 512, 30, LINE_LENGTH, 15)
        boardStar = SpriteSource(tItems, "boardStar", 512, 48, 48)

        blackTerritory4 = SpriteSource(tItems, "blackTerritory4", 512, 256, 128)
        blackTerritory2 = SpriteSource(tItems, "blackTerritory2", 640, 256, 128)
        blackTerritory1 = SpriteSource(tItems, "blackTerritory1", 768, 256, 128)
        blackTerritory0 = SpriteSource(tItems, "blackTerritory0", 896, 256, 128)

        whiteTerritory4 = SpriteSource(tItems, "whiteTerritory4", 512, 384, 128)
        whiteTerritory2 = SpriteSource(tItems, "whiteTerritory2", 640, 384, 128)
        whiteTerritory1 = SpriteSource(tItems, "whiteTerritory1", 768, 384, 128)
        whiteTerritory0 = SpriteSource(tItems, "whiteTerritory0", 896, 384, 128)

        // buttons made of stone sprites
        blackStopButton = SpriteGroup("blackStopButton", listOf(
            Sprite(blackStone, -STONE_DIAM.toDouble(), STONE_DIAM.toDouble()),
            Sprite(blackStone, -STONE_DIAM.toDouble(), 0.0),
            Sprite(blackStone, -STONE_DIAM.toDouble(), -STONE_DIAM.toDouble()),
            Sprite(blackStone, 0.0, STONE_DIAM.toDouble()),
            Sprite(blackStone, 0.0, 0.0),
            Sprite(blackStone, 0.0, -STONE_DIAM.toDouble()),
            Sprite(blackStone,  STONE_DIAM.toDouble(), STONE_DIAM.toDouble()),
            Sprite(blackStone,  STONE_DIAM.toDouble(), 0.0),
            Sprite(blackStone,  STONE_DIAM.toDouble(), -STONE_DIAM.toDouble())
        ))
        // The stop group above is a full 3 by 3 grid at offsets -128, 0 and 128. Here three stones
        // fill the left column, two sit at x 0 shifted half a diameter (y ±64), and one sits at
        // (128, 0), so the columns narrow from three stones to one.
        blackPlayButton = SpriteGroup("blackPlayButton", listOf(
            Sprite(blackStone, -STONE_DIAM.toDouble(), STONE_DIAM.toDouble()),
            Sprite(blackStone, -STONE_DIAM.toDouble(), 0.0),
            Sprite(blackStone, -STONE_DIAM.toDouble(), -STONE_DIAM.toDouble()),
            Sprite(blackStone, 0.0, STONE_DIAM/2.0),
            Sprite(blackStone, 0.0, -STONE_DIAM/2.0),
            Sprite(blackStone,  STONE_DIAM.toDouble(), 0.0)
        ))
        // The left column keeps only its corners (-128, ±128), followed by the same middle pair
        // and tip as the play button.
        blackRightArrowButton = SpriteGroup("blackRightArrowButton", listOf(
            Sprite(blackStone, -STONE_DIAM.toDouble(), STONE_DIAM.toDouble()),
            Sprite(blackStone, -STONE_DIAM.toDouble(), -STONE_DIAM.toDouble()),
            Sprite(blackStone, 0.0, STONE_DIAM/2.0),
            Sprite(blackStone, 0.0, -STONE_DIAM/2.0),
            Sprite(blackStone,  STONE_DIAM.toDouble(), 0.0)
        ))
        // Mirror of the right arrow: every x offset has its sign flipped, so the tip sits at
        // (-128, 0).
        blackLeftArrowButton = SpriteGroup( "blackLeftArrowButton", listOf(
            Sprite(blackStone, STONE_DIAM.toDouble(), STONE_DIAM.toDouble()),
            Sprite(blackStone, STONE_DIAM.toDouble(), -STONE_DIAM.toDouble()),
            Sprite(blackStone, 0.0, STONE_DIAM/2.0),
            Sprite(blackStone, 0.0, -STONE_DIAM/2.0),
            Sprite(blackStone, -STONE_DIAM.toDouble(), 0.0)
        ))

        // Five stones: the four corners at (±128, ±128) plus the centre.
        blackCancelButton = SpriteGroup("blackCancelButton", listOf(
            Sprite(blackStone, -STONE_DIAM.toDouble(), STONE_DIAM.toDouble()),
            Sprite(blackStone, -STONE_DIAM.toDouble(), -STONE_DIAM.toDouble()),
            Sprite(blackStone, 0.0, 0.0),
            Sprite(blackStone, STONE_DIAM.toDouble(), STONE_DIAM.toDouble()),
            Sprite(blackStone, STONE_DIAM.toDouble(), -STONE_DIAM.toDouble())
        ))
        // Same as the cancel group except that the (128, -128) corner is replaced by (-128, 0).
        blackOkButton = SpriteGroup("blackOkButton", listOf(
            Sprite(blackStone, -STONE_DIAM.toDouble(), STONE_DIAM.toDouble()),
            Sprite(blackStone, -STONE_DIAM.toDouble(), -STONE_DIAM.toDouble()),
            Sprite(blackStone, 0.0, 0.0),
            Sprite(blackStone, STONE_DIAM.toDouble(), STONE_DIAM.toDouble()),
            Sprite(blackStone, -STONE_DIAM.toDouble(), 0.0)
        ))
        // it*STONE_DIAM gives x offsets -256, -128, 0, 128 and 256, a row of five touching stones
        // at y 0.
        val lineSprites = (-2..2).map { Sprite(blackStone, it*STONE_DIAM.toDouble(), 0.0) }
        // copy replaces only dy, so the rows at 256 and -256 repeat the same x offsets. That makes
        // 15 sprites, with rows two diameters apart and a one-stone gap between them.
        blackMenuButton = SpriteGroup("blackMenuButton", lineSprites +
            lineSprites.map { it.copy(dy=2* STONE_DIAM.toDouble()) } +
            lineSprites.map { it.copy(dy=-2* STONE_DIAM.toDouble()) }
        )

        Timber.i("Assets are loaded")
    }

    /**
     * Only textures are touched; the sources, font metrics and sprite groups built by load are
     * reused as they are.
     */
    fun reload() {
        tBackground.reload()
        font.texture.reload()
        tItems.reload()
    }

    /**
     * Reads a text font descriptor line by line into FontInfo. For example, "char id=65 x=10 y=20
     * width=12 height=14 xoffset=-1 yoffset=3 xadvance=11" becomes the entry 'A' →
     * FontCharInfo(65, 10, 20, 12, 14, -1, 3, 11).
     */
    private fun buildFontInfo(fileIO: FileIO, fontFileName: String): FontInfo {
        // The reader is closed on every way out, a parse error included.
        fileIO.readAsset(fontFileName).bufferedReader().use { br ->
            br.readLine()
            // Lines are consumed strictly in order, and the first and third are skipped unread.
            // Any extra or missing line before the glyphs misaligns every later match, and a
            // failed match ends in a NullPointerException from !!.
            val commonLine = br.readLine()
            val (lineHeight, base) = Regex("""lineHeight=(\d+)\s*base=(\d+)""")
                .find(commonLine)!!.destructured
            br.readLine()
            val charsLine = br.readLine()
            val (charsCount) = Regex("""chars count=(\d+)""").find(charsLine)!!.destructured
            Timber.i("Chars count = $charsCount")
            // The count is a capacity hint. A count of 0 makes 1..0 empty, so no glyph line is
            // read. A repeated id overwrites the earlier entry.
            var chars = HashMap<Char, FontCharInfo>(charsCount.toInt())
            for (i in 1..charsCount.toInt()) {
                val charLine = br.readLine()
                val (id, x, y, width, height, xoffset, yoffset, xadvance) = charRegex.find(charLine)!!.destructured
                val fontChar = FontCharInfo(id.toInt(), x.toInt(), y.toInt(), width.toInt(), height.toInt(),
                    xoffset.toInt(), yoffset.toInt(), xadvance.toInt())
                // Glyphs are keyed by Char, while kernings below stay keyed by Int code pairs.
                chars[fontChar.id.toChar()] = fontChar
            }
            val kerningsLine = br.readLine()
            val (kerningsCount) = kerningsRegex.find(kerningsLine)!!.destructured
            // The key is the ordered pair (first, second), so (65, 86) and (86, 65) are separate
            // entries. Each amount keeps its sign.
            val kernings = HashMap<Pair<Int, Int>, Int>(kerningsCount.toInt())
            for (i in 1..kerningsCount.toInt()) {
                val kerningLine = br.readLine()
                val (first, second, amount) = kerningRegex.find(kerningLine)!!.destructured
                kernings[Pair(first.toInt(), second.toInt())] = amount.toInt()
            }
            // Returning from inside use still closes the reader. Both metrics come from the
            // strings captured from the second line.
            return FontInfo(lineHeight.toInt(), base.toInt(), chars, kernings)
        }
    }
}
