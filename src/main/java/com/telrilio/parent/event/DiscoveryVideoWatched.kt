/*
 * Carries a starVideoId together with its viewCount as two plain Ints.
 */
package com.telrilio.parent.event

class DiscoveryVideoWatched(val starVideoId: Int, val viewCount: Int)
