package com.dalvomex.common.net

/**
 * 带服务端错误码的异常
 */
class ErrorThrowable(message: String?, val code: Int) : Throwable(message)
