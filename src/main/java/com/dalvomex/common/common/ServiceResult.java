/*
 * Wraps a server reply as code, message and data. The factories build success and error results,
 * and isSuccess() tells them apart by code.
 */
package com.dalvomex.common.common;

/**
 * 接口返回的统一结构：{"code": int, "message": string, "data": T}，code 为 200 时表示成功
 */
public class ServiceResult<T> {
    public static final int SUCCESS = 200;
    public static final int SERVER_TIME_OUT = 504;
    public static final int PARAM_ERROR = 400;
    /**
     * Used for the network-unavailable result; it differs from the 0 that error() uses.
     */
    public static final int EMPTY_ERROR = -1;

    private Integer code;
    private String message;
    private T data;

    public ServiceResult(Integer code, String message) {
        this(code, message, null);
    }

    public ServiceResult(Integer code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        // A null code counts as failure, and checking for null first avoids unboxing it.
        return code != null && code == SUCCESS;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public static int successCode() {
        return SUCCESS;
    }

    public static <T> ServiceResult<T> success(T data) {
        return new ServiceResult<>(SUCCESS, "", data);
    }

    public static <T> ServiceResult<T> error(String message) {
        // Code 0 is not SUCCESS, so isSuccess() is false and data is null.
        return new ServiceResult<>(0, message);
    }

    public static <T> ServiceResult<T> getError(String message) {
        return error(message);
    }

    public static <T> ServiceResult<T> getEmptyError() {
        return new ServiceResult<>(EMPTY_ERROR, "网络不可用");
    }

    public static <T> ServiceResult<T> paramError() {
        return new ServiceResult<>(PARAM_ERROR, "参数错误");
    }
}
