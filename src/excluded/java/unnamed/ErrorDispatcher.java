/*
 * Turns a failure into a status code and, for some ClientErrorException codes, runs a UI action in
 * place of an error toast. handleError reads the code, message and data from the exception and
 * sends -201 to promptLogin, -1023 to checkActivity and -2044 to a url check. Codes -32 and -75 go
 * to openLink or showUrlPopup, but only when an Activity that is not finishing can be found. The
 * toast is shown only when no branch marks the error handled and the caller asked for one.
 */
package unnamed;

import com.dorririo.matuan.Mama;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.solvevio.network.ClientErrorException;

import org.json.JSONObject;

public class ErrorDispatcher {
  public static void openLink(Activity activity, String message, JSONObject data, ErrorCallback callback) {
    LinkRouter.open(data.optString("link"));
  }

  /**
   * Returns -1 for null and for any throwable that is not a ClientErrorException, because code
   * keeps its starting value. Otherwise it returns the exception's code, handled or not.
   */
  public static int handleError(Context context, Throwable throwable, boolean showToast) {
    int code = -1;
    if (throwable == null) {
      return -1;
    }
    boolean handled = false;
    if (throwable instanceof ClientErrorException) {
      ClientErrorException clientErrorException = (ClientErrorException) throwable;
      code = clientErrorException.errCode();
      String errMessage = clientErrorException.errMessage();
      JSONObject errData = clientErrorException.errData();
      String url = null;
      // -32 and -75 need non-null errData and an Activity that is not finishing. If either is
      // missing, handled stays false and the toast path runs.
      if (code != -32 && code != -75) {
        if (code == -201) {
          promptLogin(context);
          handled = true;
        } else if (code == -1023) {
          checkActivity(context);
          handled = true;
        } else if (code == -2044) {
          if (errData != null) {
            url = errData.optString("url", "");
          }
          // -2044 counts as handled only when errData holds a non-empty "url". Otherwise it falls
          // through to the toast.
          if (!TextUtils.isEmpty(url)) {
            handled = true;
          }
        }
      } else {
        Activity activity = Mama.AppHost.getActivityFromContext(context);
        if (errData != null && activity != null && !activity.isFinishing()) {
          // -32 also needs a non-empty message. A -32 with an empty message is left unhandled.
          if (code == -32 && !TextUtils.isEmpty(errMessage)) {
            openLink(activity, errMessage, errData, null);
            handled = true;
          } else if (code == -75) {
            handled = showUrlPopup(activity, errData);
          }
        }
      }
    }
    if (handled) {
      return code;
    }
    if (showToast) {
      ToastUtils.showError(throwable);
    }
    return code;
  }

  public static void checkActivity(Context context) {
    Activity activity = Mama.AppHost.getActivityFromContext(context);
    if (activity == null || activity.isFinishing()) {
      LogUtils.log("ErrorDispatch", "activity is null or finishing");
    }
  }

  public static boolean showUrlPopup(Activity activity, JSONObject data) {
    String url = data.optString("url");
    data.optInt("margin", 22);
    if (data.optInt("height") != 0 || TextUtils.isEmpty(url)) {
      return false;
    }
    return false;
  }

  public static void promptLogin(Context context) {
    Activity activity = Mama.AppHost.getActivityFromContext(context);
    // The fixed toast is shown only when a live Activity can be resolved from the context.
    // Otherwise it only logs.
    if (activity == null || activity.isFinishing()) {
      LogUtils.log("ErrorDispatch", "activity is null or finishing");
    } else {
      ToastUtils.show("请先登录");
    }
  }
}
