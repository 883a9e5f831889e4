/*
 * Intent configurer that leaves the intent unchanged; used for MyBibleActivity launches.
 */
package com.dorririo.matuan.ui.tabs

import android.content.Intent

object EmptyIntentConfigurer : (Intent) -> Unit {
    override operator fun invoke(intent: Intent) {
    }
}
