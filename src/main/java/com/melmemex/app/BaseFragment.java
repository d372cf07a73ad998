package com.melmemex.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.melmemex.widget.ProgressDialog;

import org.greenrobot.eventbus.EventBus;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Base fragment: inflates getLayoutId(), then runs initLogic() once the view exists. The context
 * is the host Activity.
 */
public class BaseFragment extends RxFragment {
    protected final String TAG = getClass().getSimpleName();
    protected Activity context;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getLayoutId() > 0 ? inflater.inflate(getLayoutId(), container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLogic();
    }

    /**
     * The fragment's layout; 0 for none.
     */
    @LayoutRes
    protected int getLayoutId() {
        return 0;
    }

    protected void initLogic() {
    }

    @NonNull
    @Override
    public Activity getContext() {
        return context;
    }

    public ProgressDialog getProgressDialog(boolean cancelable) {
        return getProgressDialog(null, cancelable);
    }

    public ProgressDialog getProgressDialog(String message) {
        return getProgressDialog(message, true);
    }

    public ProgressDialog getProgressDialog(String message, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog.Builder(context).message(message).cancelable(cancelable).build();
        return progressDialog;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        dismissProgressDialog();
        super.onDestroyView();
    }

    /**
     * Like BaseActivity, a fragment that registered with EventBus is unregistered when it goes.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
