/*
 * Adapts an RxJava stream of HttpResult wrappers into success and failure callbacks, optionally
 * showing a progress dialog while the request runs. onSubscribe shows the dialog and then calls
 * onStart. A successful result goes to onSuccess. An unsuccessful result is wrapped in
 * APiException and sent to onFail, which also receives any stream error. Both paths then call
 * onLoadFinish to close the dialog. onFail handles errors in one place: it ends the session, runs
 * throttled update checks, shows toasts for network and server errors and reports to crash
 * reporting, while remaining API errors go to the overridable onApiError.
 */
package com.telrilio.parent.http;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.telrilio.parent.R;
import com.telrilio.parent.common.MyApp;
import com.telrilio.parent.common.UserManager;
import com.telrilio.parent.crash.CrashReportHelper;
import com.jiongbull.jlog.JLog;
import com.melmemex.http.APiException;
import com.melmemex.http.HttpResult;
import com.melmemex.utils.ToastUtil;
import com.melmemex.widget.ProgressDialog;
import com.xs.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.lzh.framework.updatepluginlib.UpdateBuilder;

import retrofit2.HttpException;

/**
 * 异常封装
 */
public abstract class BaseSubscriber<T>  implements Observer<HttpResult<T>> {

    /**
     * Null means no dialog is shown. The field is cleared on dismissal, so onLoadFinish acts at
     * most once per dialog.
     */
    private ProgressDialog progressDialog;

    public BaseSubscriber() {
        this(null);
    }

    public BaseSubscriber(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        onStart();
    }

    @Override
    public void onNext(HttpResult<T> t) {
        // A failed result never reaches onSuccess. The APiException wraps the whole result, and
        // onFail branches on its code.
        if (t.isSuccess()) {
            onSuccess(t.getResult());
        }else {
            onFail(new APiException(t));
        }
        onLoadFinish();
    }

    @Override
    public void onError(Throwable e) {
        onFail(e);
        onLoadFinish();
    }

    /**
     * Final and empty, so closing the dialog depends on onNext or onError having run.
     */
    @Override
    public final void onComplete() {

    }

    public void onLoadFinish() {
        // Only a dialog that is still showing gets dismissed. The reference is then dropped, so
        // later calls do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected abstract void onSuccess(T t);

    protected void onFail(Throwable throwable) {
        LogUtil.d("onFail throwable=" + throwable.getMessage());
        if (throwable instanceof APiException) {
            APiException apiException = (APiException) throwable;
            // Code 401 ends the session through UserManager and 40010 starts an app update check.
            // Neither reaches onApiError, so subclasses overriding it never see these two codes.
            if (apiException.getCode() == 401) {
                //掉线
                UserManager.INSTANCE.onTokenInvalid();
            } else if (apiException.getCode() == 40010) {//需要更新
                //查询app 更新信息
                if (MyApp.getInstance().shouldDoUpdate()) {
                    // shouldDoUpdate limits this to one check every ten minutes, so several
                    // requests failing with 40010 close together start only one check.
                    UpdateBuilder.create().check();
                }

            } else {
                onApiError((APiException) throwable);
            }
        }else if (throwable instanceof UnknownHostException) {
            ToastUtil.toast(MyApp.getInstance(), R.string.check_network);

        }else if (throwable instanceof ConnectException) {
            ToastUtil.toast(MyApp.getInstance(), R.string.check_network);
        }else if(throwable instanceof HttpException) {
            // Statuses 502, 503, 504, 404 and 500 share one message and 403 gets its own. Any
            // other status shows the exception message. Every HttpException is then reported to
            // crash reporting, unlike the connection cases above it.
            switch (((HttpException) throwable).code()) {
                case 503:
                case 504:
                case 502:
                    ToastUtil.toast(MyApp.getInstance(), R.string.server_exception);
                    break;
                case 403://服务器拒绝请求
                    ToastUtil.toast(MyApp.getInstance(), "服务器拒绝请求");
                    break;
                case 404:
                case 500:
                    ToastUtil.toast(MyApp.getInstance(), R.string.server_exception);
                    break;
                default:
                    ToastUtil.toast(MyApp.getInstance(), throwable.getMessage());
                    break;
            }
            CrashReportHelper.catchException(throwable, 143419);
        } else if (throwable instanceof SocketTimeoutException){
            ToastUtil.toast(MyApp.getInstance(), R.string.check_network);
        } else if (throwable instanceof JsonParseException) {
            ToastUtil.toast(MyApp.getInstance(), R.string.jsonParseException);
            JLog.e("JsonParseException", throwable);
            CrashReportHelper.catchException(throwable, 143417);//JsonParseException
        } else if (throwable instanceof NoRouteToHostException) {//服务器未开启
            ToastUtil.toast(MyApp.getInstance(), "无法连接到服务器");
        } else if (throwable instanceof SSLHandshakeException) {//服务器证书问题
            CrashReportHelper.catchException(throwable, 143418);
            ToastUtil.toast(MyApp.getInstance(), "证书验证失败");
        } else if (throwable instanceof EOFException) {
            ToastUtil.toast(MyApp.getInstance(), R.string.jsonParseException);
            CrashReportHelper.catchException(throwable, 143427);
        } else if (throwable instanceof com.google.gson.stream.MalformedJsonException) {
            ToastUtil.toast(MyApp.getInstance(), R.string.jsonParseException);
            CrashReportHelper.catchException(throwable, 143426);
        } else {
            // Any throwable not matched above is reported with 0 and shows no toast.
            CrashReportHelper.catchException(throwable, 0);
        }
    }

    /**
     * Handles API errors other than 401 and 40010. By default it shows the exception message;
     * subclasses override it for their own handling.
     */
    public void onApiError(APiException apiException) {
        ToastUtil.toast(MyApp.getInstance(), apiException.getMessage());
    }

    /**
     * Hook called from onSubscribe after the dialog is shown. It does nothing by default.
     */
    public void onStart() {
    }

}
