/*
 * Uploads a local image file to object storage and reports the stored key through a callback.
 * uploadImage moves the work onto an IO thread through DelayHelper. doUpload then builds a client
 * that signs requests locally with HMAC-SHA1, presigns a URL for the target path, and starts an
 * asynchronous put. When the put succeeds, the presigned URL is reduced to an object key by
 * OssKeyUtils. setAppContext must be called before any upload, because the client is built from
 * the shared appContext.
 */
package com.mitaza.runpaycampus.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import cn.velrovo.utilscore.util.CryptoUtils;
import cn.velrovo.utilscore.logging.Logger;

public class OssUploader {


    public interface UploadCallback {
        void onSuccess(String key);
        void onFailure(String message);
    }

    /**
     * Shared across all uploads. It stays null until setAppContext is called.
     */
    public static Context appContext;
    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void uploadImage(
            String path,
            String imgPath,
            UploadCallback callback) {
        // A zero delay just switches to the IO scheduler. An exception thrown while building the
        // client or request goes to handleError instead of the callback.
        DelayHelper.delay(0)
                .subscribe(l-> doUpload(path,imgPath,callback,l), OssUploader::handleError);
    }

    private static void doUpload(String path, final String imgPath, final UploadCallback callback, Long l) throws Exception {
        // Requests use 15-second connect and socket timeouts, at most 5 concurrent requests, and 2
        // retries on error.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);


        // Each request's string-to-sign is HMAC-SHA1 signed with the secret and Base64-encoded.
        // The signer returns the authorization value in the form "OSS <id>:<signature>".
        OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String stringToSign) {
                String AccessKeyId = "YOUR_ACCESS_KEY_ID";
                String AccessKeySecret = "YOUR_ACCESS_KEY_SECRET";
                //此处使用OssSecretKey对stringToSign签名
                String signature = CryptoUtils.base64Encode(CryptoUtils.hmacSha1(stringToSign.getBytes(), AccessKeySecret.getBytes()));
                return "OSS " + AccessKeyId + ":" + signature;
            }
        };


        // The endpoint can be overridden with the runpay.ossEndpoint system property and otherwise
        // falls back to the literal default.
        OSS oss = new OSSClient(appContext, System.getProperty("runpay.ossEndpoint", "http://oss-cn-beijing.aliyuncs.com"), credentialProvider, conf);

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("paofupro", path, imgPath);
        String getImageKey = null;
        try {

            // Presigns the same path before the upload, with an expiry of 10*356*24*60*60 =
            // 307,584,000 seconds. If presigning throws, the key stays null and the upload still
            // runs.
            getImageKey = oss.presignConstrainedObjectURL("paofupro", path, 10 * 356 * 24 * 60 * 60L);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into an effectively final local so the anonymous callback can capture it.
        String finalGetImageKey = getImageKey;
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // A successful put is still reported as a failure when presigning produced no URL.
                if (TextUtils.isEmpty(finalGetImageKey)) {
                    callback.onFailure("获取图片key失败");
                } else {
                    String objectKey = OssKeyUtils.toObjectKey(finalGetImageKey);
                    callback.onSuccess(objectKey);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

                // 请求异常
                if (serviceException != null) {
                    Logger.error("serviceException：" + serviceException.getMessage());
                }
                if (clientException != null) {
                    // 本地异常如网络异常等
                    Logger.error("ClientException：" + clientException.getMessage());
                }

                // Always fires after logging, whichever of the two exceptions is non-null.
                callback.onFailure("上传图片失败");
            }
        });
    }

    private static void handleError(Throwable throwable) throws Exception {
        throwable.getMessage();
    }
}
