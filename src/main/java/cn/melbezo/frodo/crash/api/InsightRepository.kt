/*
 * Runs InsightService calls on the IO dispatcher: the service is built lazily through
 * ServiceCreator, and reportTask goes through apiCall, which prints a ClientErrorException and
 * rethrows it so callers still see the failure.
 */
package cn.melbezo.frodo.crash.api

import com.solvevio.network.ClientErrorException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.JsonSigner as ServiceCreator

class InsightRepository {

    /**
     * Built once, on first access, not when the repository is constructed.
     */
    val service: InsightService by lazy {
        createService(InsightService::class.java)
    }

    suspend fun <T> apiCall(call: suspend () -> T): T {
        return withContext(Dispatchers.IO) {
            try {
                call.invoke()
            } catch (e: ClientErrorException) {
                e.printStackTrace()
                throw e
            }
        }
    }

    suspend fun reportTask(jsonObject: JSONObject) = apiCall {
        service.reportTask(jsonObject)
    }

    fun <S> createService(serviceClass: Class<S>): S {
        return ServiceCreator.create(serviceClass)
    }
}
