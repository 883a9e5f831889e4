/*
 * Intent configurer that adds nothing; used when opening EditStageActivity.
 */
package com.dorririo.matuan.ui.tabs

import android.content.Intent

object EmptyIntentConfigurerAlt : (Intent) -> Unit {
    override operator fun invoke(intent: Intent) {
    }
}
