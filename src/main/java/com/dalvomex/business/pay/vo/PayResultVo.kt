/*
 * Turns a map of string payment-result fields into a status that callers test through the boolean
 * query methods. The init block copies resultStatus, memo and result out of the map, and each
 * query compares the parsed resultStatus with one or more companion codes.
 */
package com.dalvomex.business.pay.vo

class PayResultVo(map: Map<String, String>? = null) {
    var result: String? = null
    /**
     * Defaults to RESULT_STATUS_OTHER_ERROR, so a null map, or a map with no resultStatus key,
     * makes failed() return true.
     */
    private var resultStatus: Int? = RESULT_STATUS_OTHER_ERROR
    private var memo: String? = null

    companion object {
        const val RESULT_STATUS_SUCCESS = 9000
        const val RESULT_STATUS_FAILED = 4000
        const val RESULT_STATUS_DEALING_NOW = 8000
        const val RESULT_STATUS_OTHER_ERROR = -1
        const val RESULT_STATUS_USER_CANCEL = 6001
        const val RESULT_STATUS_INTERNET_CONN_ERROR = 6002
        const val RESULT_STATUS_ORDER_DUPLICATE = 5000
        const val RESULT_STATUS_RESULT_UNKNOWN = 6004
    }


    init {
        map?.keys?.forEach {
            when (it) {
                "resultStatus" -> {
                    // A non-numeric value such as "abc" makes parseInt throw NumberFormatException
                    // out of the constructor.
                    resultStatus = map[it]?.let { it1 -> Integer.parseInt(it1) }
                }
                "memo" -> {
                    memo = map[it]
                }
                "result" -> {
                    result = map[it]
                }
                else -> {
                }

            }
        }
    }

    fun success(): Boolean = resultStatus == RESULT_STATUS_SUCCESS

    fun unknown(): Boolean = resultStatus == RESULT_STATUS_DEALING_NOW || resultStatus == RESULT_STATUS_RESULT_UNKNOWN

    fun failed(): Boolean = resultStatus == RESULT_STATUS_FAILED || resultStatus == RESULT_STATUS_INTERNET_CONN_ERROR || resultStatus == RESULT_STATUS_OTHER_ERROR

    fun cancel(): Boolean = resultStatus == RESULT_STATUS_USER_CANCEL

    fun duplicate(): Boolean = resultStatus == RESULT_STATUS_ORDER_DUPLICATE
}
