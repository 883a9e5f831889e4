/*
 * Runs database work on a coroutine context that each subclass supplies. The work either suspends
 * the caller until it finishes or is launched without waiting on a scope built from that same
 * context.
 */
package com.dorririo.matuan.storage.service

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseDBService {

    private var scopeField: CoroutineScope? = null

    abstract val context: CoroutineContext

    val scope: CoroutineScope
        get() {
            // The scope is built from context on the first read and reused on later reads.
            val field = scopeField
            if (field != null) {
                return field
            }
            val scope = CoroutineScope(context)
            scopeField = scope
            return scope
        }

    open suspend fun commit(call: () -> Unit) {
        withContext(context) {
            call()
        }
    }

    open fun commitCoroutineScope(call: () -> Unit) {
        scope.launch {
            call()
        }
    }

    open suspend fun <T> commitWithResult(call: suspend () -> T): T {
        return withContext(context) {
            return@withContext call()
        }
    }
}
