/*
 * Intent configurer that adds no extras and leaves the intent unchanged.
 */
package com.dorririo.matuan.ui.member

import android.content.Intent

object NoIntentExtras : (Intent) -> Unit {
    override fun invoke(intent: Intent) {}
}
