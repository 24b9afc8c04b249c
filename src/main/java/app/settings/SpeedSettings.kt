package app.settings

import audio.AudioPlayer

/**
 * The playback speed of call recordings.
 */
object SpeedSettings {
    @JvmStatic
    fun setSpeed(speed: Float) = AudioPlayer.setSpeed(speed)
}
