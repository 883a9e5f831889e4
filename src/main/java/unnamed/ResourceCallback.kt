package unnamed

import java.io.File

/** What ResourceManager reports for one requested resource key; onFinish comes before onPrepared and onFailed. */
abstract class ResourceCallback {
    open fun onStart() {}
    open fun onProgress(progress: Float) {}
    open fun onPrepareProgress(progress: Float) {}
    open fun onFinish() {}
    abstract fun onPrepared(file: File)
    abstract fun onFailed(throwable: Throwable)
}
