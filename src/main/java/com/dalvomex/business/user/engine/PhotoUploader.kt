/*
 * Uploads a local image to Qiniu storage and records the resulting URL with the user service.
 * uploadPhoto first fetches the storage keys from KeyCenter. Then, on an IO thread, it may
 * re-encode the image as JPEG, signs an upload token and uploads synchronously, emitting progress
 * results followed by one final result. Upload failures, including thrown exceptions, arrive as
 * ServiceResult values with a failure code rather than as stream errors. savePhoto afterwards
 * posts the URL, with the uid and ticket from UserStore, through FileApi.
 */
package com.dalvomex.business.user.engine

import android.graphics.Bitmap

import cn.velrovo.utilscore.UtilsCore

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.google.gson.JsonObject
import com.dalvomex.business.key.KeyCenter
import com.dalvomex.business.user.api.FileApi
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.dalvomex.business.user.vo.PhotoVo
import com.dalvomex.common.common.ServiceResult
import com.qiniu.android.common.AutoZone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.qiniu.android.utils.UrlSafeBase64

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.charset.Charset

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class PhotoUploader(private val fileApi: FileApi) {

    /**
     * A width or height of 0 keeps the original size in that dimension. With compress false, the
     * file is uploaded as it is.
     */
    fun uploadPhoto(path: String?, compress: Boolean, width: Int, height: Int): Flowable<ServiceResult<PhotoVo>> {
        // A failed key fetch reaches the subscriber as a stream error, unlike the upload failures
        // below, which are caught inside the create block.
        return KeyCenter.sInstance.fetchKeys().toFlowable()
                .flatMap { keyStore ->
                    return@flatMap Flowable.create<ServiceResult<PhotoVo>>({ input ->

                        try {
                            // A null or empty path ends the stream with paramError, and nothing is
                            // uploaded.
                            if (path == null || path.isEmpty()) {
                                input.onNext(ServiceResult.paramError());
                                input.onComplete()
                            } else {
                                val file = File(path)
                                if (!file.exists()) {
                                    input.onNext(ServiceResult(100000, "文件不存在，上传失败!"));
                                    input.onComplete()
                                } else {
                                    var bytes: ByteArray? = null
                                    if (compress) {
                                        // Glide's get() blocks until the bitmap is decoded, which
                                        // is why the whole block runs on Schedulers.io().
                                        val bitmap = Glide.with(UtilsCore.get().getContext())
                                                .asBitmap()
                                                .load(file)
                                                .submit(if (width == 0) Target.SIZE_ORIGINAL else width, if (height == 0) Target.SIZE_ORIGINAL else height)
                                                .get()
                                        val outputStream = ByteArrayOutputStream()
                                        // Re-encodes at JPEG quality 70. If compress returns
                                        // false, bytes stays null and the original file is
                                        // uploaded instead.
                                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)) {
                                            bytes = outputStream.toByteArray()
                                        }
                                    }
                                    // 生成七牛上传凭证：AccessKey:签名:上传策略
                                    val putPolicy = JsonObject()
                                    // The deadline is in Unix seconds, one hour from now; at
                                    // 1,000,000 seconds it becomes 1,003,600.
                                    putPolicy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600)
                                    putPolicy.addProperty("scope", keyStore.qinNiuBucket)
                                    val dstJson = putPolicy.toString()
                                    val encodedPolicy = UrlSafeBase64.encodeToString(dstJson.toByteArray(Charset.forName("UTF-8")))
                                    // A null secret key or access key throws at this point, and
                                    // the catch turns that into the generic 100001 failure result.
                                    val sign = hmacSha1(encodedPolicy, keyStore.qiniuSecretKey!!)
                                    val encodedSign = UrlSafeBase64.encodeToString(sign)
                                    // The token is laid out as accessKey:signature:policy, with
                                    // the signature and the policy both in URL-safe Base64.
                                    val uploadToken = keyStore.qiniuAccessKey!! + ":" + encodedSign + ":" + encodedPolicy
                                    // percent runs from 0 to 1 and is truncated, so 0.427 becomes
                                    // 42. These results carry no photoUrl, which is how
                                    // FileViewModel knows to pass them through.
                                    val upProgressHandler = UpProgressHandler { key, percent ->
                                        input.onNext(ServiceResult(ServiceResult.successCode(), "", PhotoVo(uploadProgress = (100 * percent).toInt())))
                                    }
                                    // Of all the options, only the progress handler is supplied.
                                    val uploadOptions = UploadOptions(null, null, false, upProgressHandler, null)
                                    var info:ResponseInfo
                                    if (bytes!=null){
                                        // A null key leaves the object name to the server; the
                                        // name is read back from the response below.
                                        info = uploadManager.syncPut(bytes, null, uploadToken, uploadOptions)
                                    }else{
                                        info = uploadManager.syncPut(file, null, uploadToken, uploadOptions)
                                    }
                                    if (info.isOK) {
                                        if (info.response != null && info.response.has("key")) {
                                            val key = info.response.getString("key")

                                            // The URL is the access base, then the returned key,
                                            // then the ?imageslim suffix. It is reported at
                                            // progress 100 so that FileViewModel saves it.
                                            input.onNext(ServiceResult(ServiceResult.successCode(), "", PhotoVo(photoUrl = keyStore.qinNiuAccessUrl + key + "?imageslim", uploadProgress = 100)))
                                            input.onComplete()
                                        } else {
                                            input.onNext(ServiceResult(100001, "上传失败!", null));
                                            input.onComplete()
                                        }
                                    } else {
                                        // A failed upload forwards the status code and error text
                                        // from ResponseInfo.
                                        input.onNext(ServiceResult(info.statusCode, info.error, null));
                                        input.onComplete()
                                    }
                                }
                            }
                        } catch (e:Exception){
                            // Any exception, from decoding, signing or uploading, ends the stream
                            // with the same 100001 result used when the response has no key.
                            e.printStackTrace()
                            input.onNext(ServiceResult(100001, "上传失败!", null));
                            input.onComplete()
                        }
                    }, BackpressureStrategy.BUFFER)
                            .subscribeOn(Schedulers.io())
                }
    }


    /**
     * Checks the uid first, then the ticket. If either is null, the stream fails with a Throwable
     * naming it and no request is sent.
     */
    fun savePhoto(path: String?): Flowable<ServiceResult<Any>> =
            UserStore.getInstance().getUid().let {
                if (it != null) {
                    UserStore.getInstance().getTicket().let { ticket ->
                        if (ticket != null) {
                            fileApi.photoSave(it, path, ticket)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                        } else {
                            Flowable.error(Throwable("ticket is null"))
                        }
                    }
                } else {
                    Flowable.error(Throwable("uid is null"))
                }
            }

    /**
     * Built once per PhotoUploader and reused by every upload. It uses HTTPS and automatic zone
     * selection.
     */
    private var uploadManager = UploadManager(Configuration.Builder().chunkSize(2097152)
            .putThreshhold(0)
            .connectTimeout(10)
            .useHttps(true)
            .responseTimeout(60)
            .zone(AutoZone.autoZone).build())

    /**
     * Returns the raw 20-byte HMAC-SHA1 of text under key, with both read as UTF-8. The caller
     * Base64-encodes the result.
     */
    private fun hmacSha1(text: String, key: String): ByteArray {
        val signingKey = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(signingKey)
        val bytes = text.toByteArray(Charset.forName("UTF-8"))
        return mac.doFinal(bytes)
    }

}
