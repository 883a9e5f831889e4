package cn.galbelor.webview

import android.content.Context
import android.util.AttributeSet
import wendu.dsbridge.DWebView

/**
 * The app's web view: a DSBridge web view whose pages call the registered JS API objects.
 */
class XCWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : DWebView(context, attrs) {

    /**
     * Registers [jsApi]'s `@JavascriptInterface` methods under [namespace] (null for the default
     * namespace).
     */
    fun registerJsApi(jsApi: Any, namespace: String?) {
        addJavascriptObject(jsApi, namespace)
    }
}
