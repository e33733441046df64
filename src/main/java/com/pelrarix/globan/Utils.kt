/*
 * Renders a string as a sprite group with the shared font from Assets.
 */
package com.pelrarix.globan

import com.pelrarix.gl.SpriteGroup

fun renderText(text: String): SpriteGroup
{
    return Assets.font.renderText(text)
}
