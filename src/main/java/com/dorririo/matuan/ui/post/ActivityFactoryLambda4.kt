package com.dorririo.matuan.ui.post

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Used by DetailActivity's viewModels delegate
 * @property activity ComponentActivity
 * @constructor
 */
class ActivityFactoryLambda4(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Delegates straight to the activity, and nothing is stored between calls.
        return activity.defaultViewModelProviderFactory
    }
}
