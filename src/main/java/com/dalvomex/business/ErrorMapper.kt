/*
 * Turns any stream error into a one-item Flowable holding a failed ServiceResult, so the stream
 * ends normally instead of erroring. A single stateless instance serves every type through
 * getInstance.
 */
package com.dalvomex.business

import com.dalvomex.common.common.ServiceResult
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.net.UnknownHostException

internal 	class ErrorMapper<T,R> : Function<Throwable, Publisher<out ServiceResult<T>>> {

    companion object {

        private val instance  = ErrorMapper<Any,Any>()
        fun  getInstance() :ErrorMapper<Any,Any> {
            return instance
        }

    }


    override fun apply(t: Throwable): Publisher<out ServiceResult<T>> {

        return toResultFlowable(t)
    }



    fun  toResultFlowable( error: Throwable) :Publisher<out ServiceResult<T>> {
        // An unknown host, as when there is no network, gives the empty error. Every other
        // throwable keeps its own message.
        return if (error is UnknownHostException) {
            Flowable.just(ServiceResult.getEmptyError<T>())
        } else {
            Flowable.just(ServiceResult.getError<T>(error.message))

        }
    }


}
