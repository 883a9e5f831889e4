/*
 * Shows a ClientErrorException's message as a toast when BaseRepository's posted task runs.
 */
package com.dorririo.matuan.api.repository

import com.solvevio.network.ClientErrorException
import unnamed.ToastUtils

class ErrorToastTask(private val e: ClientErrorException) : Runnable {

    override fun run() {
        ToastUtils.show(e.errMessage())
    }
}
