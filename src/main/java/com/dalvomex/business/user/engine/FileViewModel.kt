/*
 * Turns each path posted to filePath into an avatar upload, and exposes its progress and outcome
 * as photoResult. Progress results from PhotoUploader pass straight through. The final result,
 * once it has a URL at 100 percent, first triggers savePhoto. Because of switchMap, posting a new
 * path moves photoResult over to the new upload.
 */
package com.dalvomex.business.user.engine

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalvomex.business.BaseViewModel
import androidx.lifecycle.Transformations
import com.dalvomex.business.user.vo.PhotoVo
import com.dalvomex.business.vo.Resource
import com.dalvomex.common.common.ServiceResult
import com.dalvomex.common.net.ErrorThrowable

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FileViewModel(private val fileRepository: PhotoUploader) : BaseViewModel() {

    /**
     * Setting this starts an upload, but only while photoResult has an active observer, since
     * switchMap runs only then.
     */
    val filePath = MutableLiveData<String>()

    val photoResult = Transformations.switchMap(filePath, Function<String, LiveData<Resource<PhotoVo>>> label@{ input ->
        return@label fileRepository.uploadPhoto(input, true, 320, 320)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // 上传完成后保存头像地址，成功时仍返回上传结果
                    if (it.isSuccess && it.data != null && !it.data!!.photoUrl.isNullOrBlank() && it.data!!.uploadProgress == 100) {
                        val resul = it.data
                        // Only the code and message of the save result are kept. The upload's
                        // PhotoVo, which holds the URL, is what goes downstream.
                        fileRepository.savePhoto(it.data?.photoUrl).flatMap { input ->
                            if (input.isSuccess) {
                                return@flatMap Flowable.just(ServiceResult<PhotoVo>(input.code, input.message, resul))
                            }
                            // A failed save becomes a stream error that carries the save's message
                            // and code, not a normal result.
                            return@flatMap Flowable.error<ServiceResult<PhotoVo>>(ErrorThrowable(input.message, input.code!!))
                        }
                    } else {
                        // Progress results such as PhotoVo(uploadProgress = 50), and failed upload
                        // results, pass through unchanged.
                        return@flatMap Flowable.just(it)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .executeRequestReturnMutableLiveData()
    })


    private val errorMessage = MutableLiveData<String>()
    private val photoPaths = MutableLiveData<List<String>>()


}
