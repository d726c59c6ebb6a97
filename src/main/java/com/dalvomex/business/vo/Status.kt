/*
 * Lists the three load states a Resource can carry.
 */
package com.dalvomex.business.vo

enum class Status
{
    /**
     * 加载中
     */
    LOADING,
    /**
     * 加载正常
     */
    SUCCESS,
    /**
     * 失败
     */
    FAILED;
}
