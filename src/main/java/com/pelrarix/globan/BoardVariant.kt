/*
 * Board topologies; Board reports CLASSIC unless a subclass overrides it.
 */
package com.pelrarix.globan

enum class BoardVariant {
    CLASSIC,
    TORUS,
    MOBIUS,
    RING,
    KLEIN,
}
