package com.melmemex.http;

import io.reactivex.disposables.Disposable;

public class RxjavaUtils {
    public static void disposableRequest(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
