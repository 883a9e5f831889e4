package com.dorririo.matuan.ui.post

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Used by DetailActivity's viewModels delegate
 * @property activity ComponentActivity
 * @constructor
 */
class ActivityStoreLambda3(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // Returns the activity's store on each call, and nothing is held here.
        return activity.viewModelStore
    }
}
