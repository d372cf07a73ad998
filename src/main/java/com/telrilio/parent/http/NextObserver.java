/*
 * Lets a callback implement only onNext: subscribe, error and completion are empty defaults, so an
 * error reaches no handler unless onError is overridden.
 */
package com.telrilio.parent.http;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 只关心 onNext 的 Observer, 其余回调为空。
 */
public interface NextObserver<T> extends Observer<T> {
    @Override
    default void onSubscribe(Disposable d) {
    }

    @Override
    default void onError(Throwable e) {
    }

    @Override
    default void onComplete() {
    }
}
