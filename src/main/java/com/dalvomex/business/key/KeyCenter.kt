/*
 * Obtains and caches a user's key material in a process-wide singleton: a random DES key is
 * wrapped with an RSA public key and uploaded, then the server's encrypted app keys are fetched
 * and decrypted with it. fetchKeys returns the cached KeyStore or runs requestAppKeys, which
 * chains uploadDesKey and the keys call on the io scheduler and delivers the result on the main
 * thread. setInvalid discards everything so that the next fetch starts over.
 */
package com.dalvomex.business.key

import android.text.TextUtils
import android.util.Log
import cn.velrovo.utilscore.logging.Logger
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dalvomex.business.key.api.KeyApi
import com.dalvomex.business.key.vo.KeyStore
import com.dalvomex.business.key.vo.KeysVo
import com.dalvomex.business.user.engine.datasoure.local.UserStore
import com.dalvomex.common.utils.CodecUtils
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.net.rxnet.ServiceCreator
import java.security.SecureRandom
import java.util.Random
import kotlin.LazyThreadSafetyMode

/**
 * @ClassName: KeyCenter
 * @Description: 管理DES秘钥以及七牛云上传秘钥
 */
class KeyCenter private constructor() {
    companion object {
        val sInstance: KeyCenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { KeyCenter() }

        fun getInstance() = sInstance

        var accessUrl = ""
            private set

        private var shareDomain = ""
    }

    private var keyStore: KeyStore? = null
    private var requesting = false
    private var pendingRequest: Single<KeyStore>? = null
    private val keyApi = ServiceCreator.create(KeyApi::class.java)
    /**
     * When store is null only the companion accessUrl and shareDomain change, because every field
     * write goes through a safe call.
     */
    private fun storeKeys(store: KeyStore?, vo: KeysVo) {
        this.keyStore = store
        this.keyStore?.qiniuAccessKey = vo.qiniuAccessKey
        this.keyStore?.qiniuSecretKey = vo.qiniuSecretKey
        this.keyStore?.qinNiuBucket = vo.qinNiuBucket
        this.keyStore?.qinNiuAccessUrl = vo.qinNiuAccessUrl
        this.keyStore?.shareDomain = vo.shareDomain
        KeyCenter.accessUrl = vo.qinNiuAccessUrl
        KeyCenter.shareDomain = vo.shareDomain
    }

    /**
     * Clearing randomKey makes buildRandomKey generate a new value, so the next request uploads a
     * different DES key.
     */
    fun setInvalid() {
        this.keyStore?.desKey = null
        this.keyStore?.uid = null
        this.keyStore?.qiniuAccessKey = null
        this.keyStore?.qiniuSecretKey = null
        this.keyStore = null
        this.randomKey = ""
    }

    fun fetchKeys(): Single<KeyStore> {
        // The doOnError binds only to the requestAppKeys branch, so a failed network fetch clears
        // all cached keys while the cached path never does.
        return if (keyStore?.desKey != null && keyStore?.uid != null) {
            Single.just(keyStore)
        } else requestAppKeys()
                .doOnError { setInvalid() }
    }

    @Volatile
    private var randomKey = ""
    @Synchronized
    private fun buildRandomKey(): String {
        // Appends ten decimal values in 0..254, giving 10 to 30 digits; for example 7, 130, 42 and
        // so on produce a key starting "713042". The method is synchronized so concurrent callers
        // share one key.
        if (TextUtils.isEmpty(randomKey)) {
            for (i in 0 until 10) {
                randomKey += SecureRandom().nextInt(0xFF)
            }
        }
        return randomKey
    }

    // 用RSA公钥加密随机DES秘钥并上传，返回含uid与DES秘钥的KeyStore
    private fun uploadDesKey(): Single<KeyStore> {
        var uid: Long? = null
        var ticket: String? = null
        // The salt falls in 500000..500499999 and is fixed when the Single is built, not on each
        // subscription.
        val salt = Random().nextInt(500_000_000) + 500000
        return Single.create(SingleOnSubscribe<String> {
            // uid and ticket are captured into the outer vars so the later upload step can pass
            // them; a missing one fails the Single before any network call.
            if (UserStore.getInstance().getUid().apply { uid = this } == null) return@SingleOnSubscribe it.onError(Throwable("no uid now!"))
            if (UserStore.getInstance().getTicket().apply { ticket = this } == null) return@SingleOnSubscribe it.onError(Throwable("no ticket now!"))
            val jsonObject = JsonObject()
            jsonObject.addProperty("desKey", buildRandomKey())
            jsonObject.addProperty("salt", salt)
            val jsonStr = jsonObject.toString()
            Logger.error("getUid- ")
            val encryptStr = String(android.util.Base64.encode(CodecUtils.getInstance()
                    .encryptByPublicKey(jsonStr.toByteArray(),
                            CodecUtils.getInstance().removeMatches(rsaPublicKey)), android.util.Base64.NO_WRAP))
            Log.e("dh", encryptStr)
            if (TextUtils.isEmpty(encryptStr)) {
                it.onError(Throwable("encrypt des key failed"))
            } else {
                it.onSuccess(encryptStr)
            }
        })
                .flatMap { str ->
                    keyApi?.uploadDes(uid!!, ticket!!, str)
                }
                .flatMap { ret ->
                    if (ret.isSuccess && ret.data != null) {
                        Single.just(KeyStore().apply {
                            this.uid = uid
                            // The stored DES key is the random key plus the remainder of the
                            // returned value modulo 16; for example, data 35 appends "3".
                            this.desKey = "${buildRandomKey()}${ret.data!! % 16}"
                        })
                    } else {
                        Single.error<KeyStore>(Throwable("code:${ret.code}, message:${ret.message}"))
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private val rsaPublicKey
        get() = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCPrvP2UZ4ZbGS9mu5rKRQohFYZeZbD" + "/Ez++2kYNjcbCKBvzpOxXTZa52PGfBF6vJM19l93PWHErB31q+3HcE2EM5pVk4oDGzJml2RkKB+v8jY+3TX4Pe600H5XYmds0Hj1cbPotx6aAOGpyP98xSBls1QeW9YLI8jITkHf2LyvdQ" + "IDAQAB"

    // 获取七牛云秘钥，请求进行中时复用同一个请求
    private fun requestAppKeys(): Single<KeyStore> {
        // A missing ticket fails at once; an existing keyStore is returned without checking its
        // fields.
        val ticket = UserStore.getInstance().getTicket() ?: return Single.error(Throwable("no ticket now!"))
        var loaded: KeyStore? = null
        keyStore?.let {
            return Single.just(keyStore)
        }
        // While a request is in flight, the same Single is handed back instead of building a new
        // chain.
        return if (requesting && pendingRequest != null) {
            pendingRequest!!
        } else {
            requesting = true

            pendingRequest = uploadDesKey().flatMap {
                keyApi?.run {
                    loaded = it
                    keys(it.uid!!, ticket)?.subscribeOn(Schedulers.io())
                }
            }.flatMap {
                if (it.isSuccess && it.data != null) {
                    // The payload is decrypted with the bare random key, not with the suffixed
                    // desKey kept in the KeyStore.
                    val appKeyInfo = CodecUtils.getInstance().decryptFromBase64(it.data!!, buildRandomKey())
                    Logger.error("appKeyInfo：")
                    val vo = Gson().fromJson(appKeyInfo, KeysVo::class.java)
                            ?: return@flatMap Single.error<KeyStore>(Throwable("data format error"))
                    // loaded was set by the previous step from uploadDesKey's KeyStore, so uid and
                    // desKey sit beside the copied upload keys.
                    storeKeys(loaded!!, vo)
                    Single.just(loaded!!)
                } else {
                    Single.error<KeyStore>(Throwable("no data"))
                }
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).doFinally {
                        // Runs on success, error or disposal, which lets the next call start a new
                        // chain.
                        requesting = false
                    }

            pendingRequest!!
        }
    }
}
