/*
 * Implements a no-argument function type whose invoke returns at once, so it fits wherever such a
 * callback is expected.
 */
package com.dorririo.matuan.ui.member

object UpdateFollowStateCallback : () -> Unit {
    override fun invoke() {

    }
}
