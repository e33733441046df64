/*
 * Opens packaged asset files by name as input streams for callers to read.
 */
package com.pelrarix.game

import java.io.InputStream

interface FileIO {
    fun readAsset(fileName: String): InputStream
}
