package com.pelrarix.game

import android.content.Context
import java.io.InputStream

/**
 * Reads the files packed in the app's assets folder.
 */
class AndroidFileIO(context: Context) : FileIO {
    private val assets = context.assets

    override fun readAsset(fileName: String): InputStream = assets.open(fileName)
}
