/*
 * Runs audio and face verification through VerifyRepository on viewModelScope and reports back
 * through callbacks. uploadAudio clears old state, sends the file's bytes as Base64 and stores the
 * returned task_id. fetchVerifyResult then polls with that id and caches each result. A nonzero
 * status clears both fields, so later fetches do nothing until another upload.
 */
package com.dorririo.matuan.ui.enter.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.ui.enter.audio.VerifyResult
import kotlinx.coroutines.launch
import unnamed.Logger

class AudioVerifyViewModel : ViewModel() {
    val repository = VerifyRepository()
    var taskId :String? = null
    var verifyResult : VerifyResult? = null

    fun fetchVerifyResult(call:(VerifyResult)-> Unit ,throwCall :(Throwable)-> Unit) {
        viewModelScope.launch {
            try{
                // With no stored task, the coroutine returns without calling either callback.
                val taskId = taskId?:return@launch
                val result = repository.fetchVerifyResult(taskId)
                verifyResult = result
                call(result)
                // The caller gets the result before the state is cleared; status 0 keeps the task
                // so it can be polled again.
                if (result.status != 0){
                    this@AudioVerifyViewModel.taskId = null
                    this@AudioVerifyViewModel.verifyResult = null
                }
            }catch (throwable:Throwable) {
                Logger.d("fetVerifyResult",throwable)
                throwCall(throwable)
            }
        }
    }

    fun uploadAudio(audioData: String, call:(Throwable?)->Unit) {
        viewModelScope.launch {
            try {
                taskId = null
                verifyResult = null
                // readBytes loads the whole file into memory; a missing file throws, and the error
                // goes to call.
                val result = repository.verifyUpload(android.util.Base64.encodeToString(java.io.File(audioData).readBytes(), android.util.Base64.NO_WRAP))
                // optString yields an empty string, not null, when task_id is absent, so
                // fetchVerifyResult would still send a request.
                taskId = result.optString("task_id")
                call(null)
            }catch (throwable: Throwable){
                call(throwable)
            }
        }
    }

    fun verifyFace(picData: String,call:(VerifyResult)->Unit, throwCall: (Throwable) -> Unit) {
        viewModelScope.launch {
            try{
                val result = repository.verifyFace(picData)
                Logger.d("faceVerifyResult",result)
                call(result)
            }catch (throwable:Throwable) {
                Logger.d("faceVerifyResult",throwable)
                throwCall(throwable)
            }
        }
    }
}
