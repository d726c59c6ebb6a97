/*
 * Base for view models that turn a Flowable of ServiceResult into LiveData of Resource. Each
 * request is subscribed on the io scheduler and observed on the main thread. Stream errors are
 * first replaced with a ServiceResult by the shared ErrorMapper. Results then go through
 * ResultObserver, and anything still failing goes to ErrorObserver.
 */
package com.dalvomex.business

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvomex.business.vo.Resource
import com.dalvomex.common.common.ServiceResult
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher

open class BaseViewModel : ViewModel() {

    protected val disposables = CompositeDisposable()

    @SuppressLint("CheckResult")
    protected fun <T> Flowable<ServiceResult<T>>.executeRequestReturnMutableLiveData(page: Int = 1): MutableLiveData<Resource<T>> {
        val data = MutableLiveData<Resource<T>>()
        // postValue is used because this method may be called off the main thread.
        data.postValue(Resource.loading(null))
        // Since upstream errors become a normal ServiceResult here, ErrorObserver only receives
        // failures raised after this point.
        onErrorResumeNext(createErrorMapper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultObserver(data, page), ErrorObserver(data, page))
        return data
    }

    /**
     * Unchecked cast of the one ErrorMapper<Any,Any>; the mapper only wraps a message and never
     * reads T.
     */
    protected fun <T> createErrorMapper(): Function<Throwable, Publisher<out ServiceResult<T>>> {
        return ErrorMapper.getInstance() as Function<Throwable, Publisher<out ServiceResult<T>>>
    }


   override fun onCleared() {
        super.onCleared()
        // Disposes everything added to disposables once the ViewModel is destroyed.
        disposables.clear()
    }

}
