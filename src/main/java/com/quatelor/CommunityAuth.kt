/*
 * Pairs an access token string with a community name as one immutable value.
 */
package com.quatelor

data class CommunityAuth(val token:String,val communityName:String)
