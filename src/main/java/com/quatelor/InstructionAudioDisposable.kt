/*
 * Stops and releases a MediaPlayer when a Compose DisposableEffect ends.
 */
package com.quatelor

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class InstructionAudioDisposable(
    private val scope: DisposableEffectScope,
    private val player: MediaPlayer
) : DisposableEffectResult {
    override fun dispose() {
        // This is wrapped apart from release, so a stop that throws still lets release run.
        runCatching { if (player.isPlaying) player.stop() }
        runCatching { player.release() }
    }
}
