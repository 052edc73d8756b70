/*
 * Waits eight seconds, then calls the back callback; if the coroutine is cancelled first, the
 * callback is skipped.
 */
package com.quatelor

import kotlinx.coroutines.delay

internal suspend fun delayedBack(onBack: () -> Unit) {
    delay(8_000)
    onBack()
}
