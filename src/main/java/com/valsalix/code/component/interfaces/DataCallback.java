package com.valsalix.code.component.interfaces;

/** The result of an asynchronous call, delivered on the main thread. */
public interface DataCallback<T> {

    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);

    default void onProgress(Object progress) {
    }
}
