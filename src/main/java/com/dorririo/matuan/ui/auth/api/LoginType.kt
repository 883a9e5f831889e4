/*
 * Lists the login methods, each with an integer code, and maps a code back to its entry.
 */
package com.dorririo.matuan.ui.auth.api

enum class LoginType(val type: Int) {
    None(-1),
    Guest(0),
    Phone(2),
    Account(4),
    OneKey(8),
    QQ(16),
    WeChat(32),
    Apple(64),
    Sina(128),
    WeChatMiniProgram(256),
    Facebook(512),
    Google(1024);

    companion object {
        /**
         * This is a linear scan over entries. An unmatched code, such as 3, returns None instead
         * of throwing.
         */
        fun fromType(typeValue: Int): LoginType {
            for (t in entries) {
                if (t.type == typeValue) {
                    return t
                }
            }
            return None
        }
    }
}
