/*
 * Checked exception whose two constructors both take a cause; @Keep keeps it from being renamed or
 * removed by shrinking.
 */
package com.dorririo.matuan.push;

import androidx.annotation.Keep;

@Keep
public class PushException extends Exception {
    public PushException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public PushException(Throwable cause) {
        super(cause);
    }

}
