// Stand-in for DSBridge's DWebView (com.github.wendux:DSBridge-Android, not on Maven Central): a
// WebView whose page calls the @JavascriptInterface methods of registered Java objects through the
// JavaScript object _dsbridge. The page calls _dsbridge.call("namespace.method", argsJson), where
// argsJson is {"data": argument, "_dscbstub": "callbackName"}. A method taking (Object) answers at
// once with {"code":0,"data":result}; a method taking (Object, CompletionHandler) answers later by
// calling window[callbackName](result) on the page.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /** Makes object's @JavascriptInterface methods callable as "namespace.method" (or "method" when namespace is null). */
    public void addJavascriptObject(Object object, String namespace) {
        if (object != null) {
            javascriptObjects.put(namespace == null ? "" : namespace, object);
        }
    }

    private void sendToPage(final String callbackName, Object value, final boolean last) {
        final String json = answer(0, value).toString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String script = "try{window['" + callbackName + "'](" + json + ".data);"
                        + (last ? "delete window['" + callbackName + "'];" : "") + "}catch(e){}";
                evaluateJavascript(script, null);
            }
        });
    }

    private static JSONObject answer(int code, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            Object wrapped = JSONObject.wrap(data);
            json.put("data", wrapped != null ? wrapped : String.valueOf(data));
        } catch (JSONException ignored) {
            // keys and values above are always valid
        }
        return json;
    }

    private final class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argsJson) {
            int dot = methodName.lastIndexOf('.');
            String namespace = dot < 0 ? "" : methodName.substring(0, dot);
            String name = methodName.substring(dot + 1);
            Object target = javascriptObjects.get(namespace);
            if (target == null) {
                return answer(-1, "no JavaScript object for namespace " + namespace).toString();
            }
            Object arg = null;
            String callbackName = null;
            try {
                JSONObject args = new JSONObject(argsJson);
                arg = args.opt("data");
                callbackName = args.optString("_dscbstub", null);
            } catch (JSONException | NullPointerException e) {
                // no arguments
            }
            try {
                for (Method method : target.getClass().getMethods()) {
                    if (!method.getName().equals(name) || !method.isAnnotationPresent(JavascriptInterface.class)) {
                        continue;
                    }
                    Class<?>[] types = method.getParameterTypes();
                    if (types.length == 2 && types[1] == CompletionHandler.class) {
                        final String callback = callbackName;
                        Object result = method.invoke(target, arg, new CompletionHandler<Object>() {
                            @Override
                            public void complete(Object retValue) {
                                if (callback != null) {
                                    sendToPage(callback, retValue, true);
                                }
                            }

                            @Override
                            public void setProgressData(Object value) {
                                if (callback != null) {
                                    sendToPage(callback, value, false);
                                }
                            }
                        });
                        return answer(0, result).toString();
                    }
                    if (types.length == 1) {
                        return answer(0, method.invoke(target, arg)).toString();
                    }
                    if (types.length == 0) {
                        return answer(0, method.invoke(target)).toString();
                    }
                }
            } catch (Exception e) {
                return answer(-1, "call of " + methodName + " failed: " + e).toString();
            }
            return answer(-1, "no method " + methodName).toString();
        }
    }
}
