/*
 * Implements an Intent-taking function type, and invoking it returns without reading or changing
 * the Intent.
 */
package com.dorririo.matuan.ui.member

import android.content.Intent

object SetupSelfPage7Intent : (Intent) -> Unit {
    override fun invoke(intent: Intent) {

    }
}
