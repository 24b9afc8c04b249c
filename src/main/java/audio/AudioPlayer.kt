package audio

import android.media.MediaPlayer
import android.media.PlaybackParams

/**
 * Plays one call recording at a time, at the speed the user picked.
 */
object AudioPlayer {
    private var player: MediaPlayer? = null
    private var speed = 1f

    /** Starts url at startMs, stopping any recording playing; onStart runs once it plays, onComplete when it ends. */
    @JvmStatic
    fun play(url: String, startMs: Int, onStart: () -> Unit, onComplete: () -> Unit) {
        stop()
        player = MediaPlayer().apply {
            setDataSource(url)
            setOnPreparedListener {
                it.seekTo(startMs)
                it.start()
                applySpeed(it)
                onStart()
            }
            setOnCompletionListener { onComplete() }
            prepareAsync()
        }
    }

    @JvmStatic
    fun pause() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    @JvmStatic
    fun resume() {
        player?.start()
    }

    @JvmStatic
    fun stop() {
        player?.release()
        player = null
    }

    @JvmStatic
    fun isPlaying(): Boolean = player?.isPlaying == true

    @JvmStatic
    fun getDuration(): Int = player?.duration ?: 0

    @JvmStatic
    fun getPosition(): Int = player?.currentPosition ?: 0

    @JvmStatic
    fun setSpeed(speed: Float) {
        this.speed = speed
        player?.takeIf { it.isPlaying }?.let { applySpeed(it) }
    }

    private fun applySpeed(player: MediaPlayer) {
        player.playbackParams = PlaybackParams().setSpeed(speed)
    }
}
