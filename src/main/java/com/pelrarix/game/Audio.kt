/*
 * Empty marker interface for the game's audio; AndroidAudio implements it.
 */
package com.pelrarix.game

interface Audio
