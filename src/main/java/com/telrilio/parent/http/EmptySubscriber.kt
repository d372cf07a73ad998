/*
 * Observer whose four callbacks do nothing, so subclasses override only what they need; errors are
 * dropped unless onError is overridden.
 */
package com.telrilio.parent.http

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * description: 空实现
 */
open class EmptySubscriber<T> : Observer<T> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
    }

    override fun onError(e: Throwable) {
    }

}
