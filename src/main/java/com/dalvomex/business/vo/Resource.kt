/*
 * Pairs a value with a load Status, an optional error and a page number, and instances come from
 * the companion's factories. The fields are private, and equals, hashCode and toString all use the
 * same four fields.
 */
package com.dalvomex.business.vo

import com.dalvomex.common.net.ErrorThrowable

/**
 * 带加载状态的数据包装类，通过伴生对象创建
 */

class Resource<T>(private val status: Status,
                  private val data: T? = null,
                  private val throwable: ErrorThrowable? = null,
                  private val page: Int? = 1)     //页数
{
    companion object ResourceFactory
    {
        // Leaves throwable null and page at its default of 1.
        fun <T> loading(data: T?): Resource<T> =
            Resource(Status.LOADING, data)
        
        // The named argument skips throwable, so it stays null. A null page is stored as null
        // instead of falling back to 1.
        fun <T> success(data: T?, page: Int?): Resource<T> =
            Resource(Status.SUCCESS, data, page = page)
        fun <T> failed(throwable: ErrorThrowable?, data: T?, page: Int?):
                Resource<T> = Resource(Status.FAILED, data, throwable, page) //第四个元素不可忽略
    }
    
    override fun equals(other: Any?): Boolean = this === other ||
            other is Resource<*> && status == other.status &&
            data == other.data && throwable == other.throwable &&
            page == other.page
    
    override fun hashCode(): Int
    {
        // Combines the four fields with multiplier 31, and a null field counts as 0.
        var result = status.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (throwable?.hashCode() ?: 0)
        result = 31 * result + (page?.hashCode() ?: 0)
        return result
    }
    
    override fun toString(): String =
        "Resource(status=$status, data=$data, throwable=$throwable, page=$page)"
    
}
