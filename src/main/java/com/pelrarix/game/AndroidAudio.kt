package com.pelrarix.game

import android.app.Activity
import android.media.AudioManager

class AndroidAudio(activity: Activity) : Audio {
    init {
        // The volume keys then set the volume of the game's sounds.
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
    }
}
