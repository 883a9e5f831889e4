/*
 * Exception for social SDK call failures, built from a message or from another exception whose
 * message and stack trace it copies.
 */
package cn.melbezo.frodo.social.sdk

/**
 * 社会化SDK调用异常
 *
 */
class SocialException : Exception {
    constructor(message: String) : super(message)

    constructor(e: Exception) : super(e.message) {
        stackTrace = e.stackTrace
    }
}
