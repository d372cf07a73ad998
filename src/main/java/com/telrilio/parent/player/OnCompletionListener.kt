/*
 * Callback with a single method that takes no arguments, used to signal completion.
 */
package com.telrilio.parent.player

interface OnCompletionListener {
    fun onComplete()
}
