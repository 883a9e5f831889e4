package com.dorririo.matuan.ui.post

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Used by DetailActivity's viewModels delegate
 * @property activity ComponentActivity
 * @constructor
 */
class ActivityFactoryLambda3(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Each invoke returns whatever default factory the activity reports at that moment.
        return activity.defaultViewModelProviderFactory
    }
}
