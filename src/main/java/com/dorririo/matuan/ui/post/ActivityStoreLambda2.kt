package com.dorririo.matuan.ui.post

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Used by DetailActivity's viewModels delegate
 * @property activity ComponentActivity
 * @constructor
 */
class ActivityStoreLambda2(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // View models land in the activity's store, which makes them activity-scoped.
        return activity.viewModelStore
    }
}
