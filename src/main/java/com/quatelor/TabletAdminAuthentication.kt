/*
 * Signs a tablet admin in with the entered email and password and accepts the account only if its
 * community name matches this tablet's. Otherwise it stores the returned error, or a localized
 * mismatch message when there is none. Loading is cleared on both paths.
 */
package com.quatelor

import androidx.compose.runtime.MutableState

internal suspend fun tabletAdminAuthentication(
    communityName: String, email: MutableState<String>, password: MutableState<String>,
    authenticated: MutableState<CommunityAuth?>, error: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    val (auth, authError) = authenticateCommunity(
        false, "", "", "", "", email.value, password.value
    )
    if (auth != null && auth.communityName == communityName) {
        authenticated.value = auth
    } else {
        error.value = authError ?: tx("La cuenta no pertenece a esta comunidad.", "This account does not belong to this community.")
    }
    loading.value = false
}
