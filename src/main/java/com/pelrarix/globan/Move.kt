/*
 * A move is either a Put of one stone with dead groups, or a Pass.
 */
package com.pelrarix.globan

sealed class Move {
  data class Put(val stone: Stone, val deadGroups: Set<StoneGroup>): Move() {
    enum class Reply {
      OK, BAD_INDICES, OCCUPIED, KO, SUICIDE
    }
  }
  object Pass: Move()
}
