package com.melmemex.http.transformer;

import com.melmemex.http.APiException;
import com.melmemex.http.HttpResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Unwraps the envelope (an unsuccessful one becomes an APiException) and hands the data to the
 * main thread.
 */
public class Transformer_main<T> implements ObservableTransformer<HttpResult<T>, T> {
    @Override
    public ObservableSource<T> apply(Observable<HttpResult<T>> upstream) {
        return upstream.subscribeOn(Schedulers.io())
                .flatMap(result -> result.isSuccess() && result.getResult() != null
                        ? Observable.just(result.getResult())
                        : Observable.<T>error(new APiException(result)))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
