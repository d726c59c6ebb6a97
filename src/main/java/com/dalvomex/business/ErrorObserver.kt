/*
 * Last-resort error consumer for BaseViewModel requests: it prints the stack trace and sets a
 * failed Resource with no data.
 */
package com.dalvomex.business

import androidx.lifecycle.MutableLiveData
import com.dalvomex.business.vo.Resource
import com.dalvomex.common.common.ServiceResult
import com.dalvomex.common.net.ErrorThrowable
import io.reactivex.functions.Consumer

internal class ErrorObserver<T> constructor(private val data: MutableLiveData<Resource<T>>, private val page: Int) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        handleError(throwable)
    }

     fun handleError(error: Throwable?) {
        error?.printStackTrace()
        // Every error is labelled SERVER_TIME_OUT whatever its type. Setting value directly relies
        // on the main thread supplied by observeOn.
        data.value = Resource.failed(ErrorThrowable(error?.message, ServiceResult.SERVER_TIME_OUT), null, page)
    }

}
