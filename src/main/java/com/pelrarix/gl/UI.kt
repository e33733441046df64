/*
 * Builder functions for view trees: each creates a view, attaches it to the receiver via addChild,
 * applies given settings, runs the caller's init block on it, and returns it.
 */
package com.pelrarix.gl

fun <T> reactive(initialValue: T, reaction: (T) -> Unit) =
    ReactiveProperty(initialValue, reaction)

fun rootView(init: GlRootView.() -> Unit): GlRootView {
    val view = GlRootView()
    init.invoke(view)
    // Layout is requested only after init, so children added in the block are included.
    view.requestLayout() // TODO when and how to trigger layout?
    return view
}

fun GlView.stackView(
    gravity: GlStackView.Gravity? = null,
    init: GlStackView.() -> Unit = {}
): GlStackView {
    val view = GlStackView()
    addChild(view)
    // A null gravity leaves the view's own default untouched.
    gravity?.let { view.gravity = it }
    init.invoke(view)
    return view
}

fun GlView.shelfView(
    gravity: GlShelfView.Gravity? = null,
    init: GlShelfView.() -> Unit = {}
): GlShelfView {
    val view = GlShelfView()
    addChild(view)
    gravity?.let { view.gravity = it }
    init.invoke(view)
    return view
}

fun GlView.buttonView(
    init: GlButtonView.() -> Unit = {}
): GlButtonView {
    val view = GlButtonView()
    addChild(view)
    init.invoke(view)
    return view
}

fun GlView.textView(
    font: Font,
    text: String = "",
    init: GlTextView.() -> Unit = {}
): GlTextView {
    val view = GlTextView(font)
    addChild(view)
    // Text is set before init, so the init block can override it.
    view.text = text
    init.invoke(view)
    return view
}

/**
 * Adds a tap listener to this button view that invokes the given [action].
 * @param action The action to be executed when this button is tapped.
 */
fun GlButtonView.onTap(action: () -> Unit) {
    addTapListener(action)
}

fun GlView.spriteGroupView(
    spriteGroup: SpriteGroup,
    init: GlSpriteGroupView.() -> Unit = {}
): GlSpriteGroupView {
    val spriteGroupView = GlSpriteGroupView(spriteGroup)
    addChild(spriteGroupView)
    init.invoke(spriteGroupView)
    return spriteGroupView
}

fun GlView.spriteGroupView(
    sprite: SpriteSource,
    init: GlSpriteGroupView.() -> Unit = {}
): GlSpriteGroupView {
    // Wraps the single source in a one-sprite group named in brackets; for example, a sprite named
    // grass gives [grass].
    val group = SpriteGroup("[" + sprite.name + "]", listOf(Sprite(sprite)))
    return spriteGroupView(group, init)
}

/**
 * Returns the lambda unchanged, so a style can be stored and applied later to any GlView.
 */
fun viewStyle(applyStyle: GlView.() -> Unit) = applyStyle
