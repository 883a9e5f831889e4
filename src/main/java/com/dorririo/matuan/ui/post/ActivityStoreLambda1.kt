package com.dorririo.matuan.ui.post

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Used by DetailActivity's viewModels delegate
 * @property activity ComponentActivity
 * @constructor
 */
class ActivityStoreLambda1(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // Uses the activity's own store, so view models are scoped to the activity.
        return activity.viewModelStore
    }
}
