/*
 * Submits an email and password sign-in for a community, then sends the result either to the
 * callback or to the error state.
 */
package com.quatelor

import androidx.compose.runtime.MutableState

internal suspend fun communityAccessSubmit(
    onAuthenticated: (CommunityAuth) -> Unit,
    email: MutableState<String>,
    password: MutableState<String>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>
) {
    val result = authenticateCommunity(false, "", "", "", "", email.value, password.value)
    // Loading is cleared before the branch, so it ends on both success and failure.
    loading.value = false
    val auth = result.first
    if (auth != null) onAuthenticated(auth) else error.value = result.second
}
