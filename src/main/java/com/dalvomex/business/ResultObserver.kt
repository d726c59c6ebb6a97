/*
 * Maps each ServiceResult of a request to a success or failed Resource on the LiveData, tagging
 * both with the page number.
 */
package com.dalvomex.business

import androidx.lifecycle.MutableLiveData
import com.dalvomex.business.vo.Resource
import com.dalvomex.common.common.ServiceResult
import com.dalvomex.common.net.ErrorThrowable
import io.reactivex.functions.Consumer

internal class ResultObserver<T> (private val data: MutableLiveData<Resource<T>>, private val page: Int) : Consumer<ServiceResult<T>> {

    override fun accept(serviceResult: ServiceResult<T>) {
        handleResult(serviceResult)
    }

    fun handleResult(result: ServiceResult<T>?) {
        // Code 500 is reported as SERVER_TIME_OUT. Any other failure keeps its own code and
        // message; for example, code 401 gives ErrorThrowable(message, 401). A null result reaches
        // the else branch and throws at the !!.
        when {
            result?.isSuccess == true -> data.value = Resource.success(result.data, page)
            result?.code == 500 -> data.value = Resource.failed(ErrorThrowable(result.message, ServiceResult.SERVER_TIME_OUT), null, page)
            else -> data.value = Resource.failed(ErrorThrowable(result?.message, result?.code!!), null, page)
        }
    }
}
