/*
 * Stacks one content view under three overlay layouts (loading, error and empty) and switches
 * which one is visible. The content view is the first XML child, found in onFinishInflate, or the
 * view passed to setContentView. The overlays are added above the content only at that point.
 * showLoading records when loading began. showError, showContent and showNoData each post their
 * switch by DELAY_TIME when less than DELAY_TIME ms have passed since then, so a fast result does
 * not make the loading view flash. The error layout's retry click and the empty layout's action
 * button forward to the two listeners.
 */
package com.melmemex.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.melmemex.OnClickEmptyListener;
import com.melmemex.OnRetryListener;
import com.melmemex.library.R;

/**
 * 加载显示控件
 */

public class EmptyView extends FrameLayout {

    /**
     * This is static and mutable, so changing it affects every instance. It is both the threshold
     * and the full post delay, so a result arriving 200 ms after showLoading appears 500 ms later,
     * 700 ms after loading began.
     */
    public static long DELAY_TIME = 500; // 如果有延时的情况，则使用延时操作
    /**
     * Only interShowContent clears this. showLoading returns it so callers can tell whether
     * content was ever shown.
     */
    private boolean isFirst = true;// 尚未显示过内容时为true
    /**
     * It is also set in the constructor, so state calls made within DELAY_TIME of creation are
     * delayed too.
     */
    private long lastLoadingTime; // 上一次的开始加载时间

    /*----------------view----------------*/
    private View layout_loading;
    private View layout_empty;
    private View layout_error;
    private View layout_content;
    private TextView text_empty;
    private ImageView empty_icon;
    private OnRetryListener onRetryListener;  // 点击重试后加载
    private OnClickEmptyListener onClickEmptyListener;
    private TextView btn_action;
    private Context context;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The layouts are inflated without attaching them, so they become children only in
        // setContentView or onFinishInflate.
        layout_loading = LayoutInflater.from(context).inflate(R.layout.layout_simple_loading, this, false);
        layout_empty = LayoutInflater.from(context).inflate(R.layout.layout_simple_empty, this, false);
        // 获取文字
        text_empty = layout_empty.findViewById(R.id.empty_text);
        empty_icon = layout_empty.findViewById(R.id.empty_icon);
        btn_action = layout_empty.findViewById(R.id.btn_action);
        // A click does nothing while no OnClickEmptyListener is set.
        btn_action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickEmptyListener != null){
                    onClickEmptyListener.onClickEmpty();
                }
            }
        });

        layout_error = LayoutInflater.from(context).inflate(R.layout.layout_simple_error, this, false);
        // Without a retry listener the click does nothing. Otherwise showLoading runs first, which
        // resets lastLoadingTime, so the retry's result is delayed if it comes back quickly.
        layout_error.findViewById(R.id.retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onRetryListener != null){
                    showLoading();
                    onRetryListener.onRetry();
                }
            }
        });
        lastLoadingTime = System.currentTimeMillis();
    }

    /**
     * Content is made INVISIBLE rather than GONE, so it keeps its place in the layout under the
     * loading overlay.
     */
    public boolean showLoading(){
        lastLoadingTime = System.currentTimeMillis();
        if(layout_loading.getVisibility() != VISIBLE){
            layout_loading.setVisibility(VISIBLE);
        }
        if(layout_content != null && layout_content.getVisibility() == VISIBLE){
            layout_content.setVisibility(INVISIBLE);
        }
        if(layout_empty.getVisibility() == VISIBLE){
            layout_empty.setVisibility(GONE);
        }
        if(layout_error.getVisibility() == VISIBLE){
            layout_error.setVisibility(GONE);
        }
        return isFirst;
    }

    /**
     * 距上次开始加载不足DELAY_TIME时需要延时
     */
    private boolean needDelay(){
        // For example, with DELAY_TIME 500 and loading started 300 ms ago this returns true. At
        // 500 ms or later it returns false.
        if(System.currentTimeMillis() - lastLoadingTime < DELAY_TIME){
            return true;
        }
        return false;
    }

    /**
     * 获取empty_icon
     */
    public ImageView getEmptyIcon(){
        return empty_icon;
    }

    /**
     * 设置空提醒语
     */
    public void setEmptyText(String message){
        text_empty.setText(message);
    }

    /**
     * 显示错误界面
     */
    public void showError() {
        if(needDelay()){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    interShowError();
                }
            }, DELAY_TIME);
        }else{
            interShowError();
        }
    }

    private void interShowError(){
        layout_loading.setVisibility(INVISIBLE);
        if(layout_content != null){
            layout_content.setVisibility(INVISIBLE);
        }
        layout_empty.setVisibility(GONE);
        layout_error.setVisibility(VISIBLE);
    }

    /**
     * 该方法会显示内容界面
     */
    public void showContent() {
        if(needDelay()){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    interShowContent();
                }
            }, DELAY_TIME);
        }else{
            interShowContent();
        }
    }

    private void interShowContent(){
        // This marks that content has been shown, which later showLoading calls report through
        // their return value.
        isFirst = false;
        layout_loading.setVisibility(INVISIBLE);
        if(layout_content != null){
            layout_content.setVisibility(VISIBLE);
        }
        layout_empty.setVisibility(GONE);
        layout_error.setVisibility(GONE);
    }

    public void setContentView(View contentView) {
        // Index 0 puts the content below the overlays, which are added after it and drawn on top.
        // A view can have only one parent, so calling this twice, or after onFinishInflate found a
        // child, makes addView throw.
        addView(contentView, 0);
        layout_content = contentView;
        addView(layout_loading);  // 三种状态View直接添加到content同层
        addView(layout_error);
        addView(layout_empty);
        showContent();
    }

    public void showNoData(String message, String actionMessage, int icon){
        // The switch may be posted, but the text, button and icon below are updated at once. An
        // empty actionMessage hides the button, and an icon of 0 hides the image.
        showNoData();
        text_empty.setText(message);
        if(TextUtils.isEmpty(actionMessage)){
            btn_action.setVisibility(GONE);
        }else{
            btn_action.setText(actionMessage);
            btn_action.setVisibility(VISIBLE);
        }
        if(icon == 0){
            empty_icon.setVisibility(GONE);
        }else{
            empty_icon.setVisibility(VISIBLE);
            empty_icon.setImageDrawable(AppCompatResources.getDrawable(context, icon));
        }
    }

    public void showNoData(String message, int icon){
        // Passing "" hides the action button.
        showNoData(message,"",icon);
    }

    public void showNoData(String message){
        // "" hides the button and 0 hides the icon.
        showNoData(message,"",0);
    }

    public void showNoData() {
        if(needDelay()){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    interShowNoData();
                }
            }, DELAY_TIME);
        }else{
            interShowNoData();
        }
    }
    private void interShowNoData(){
        layout_empty.setVisibility(VISIBLE);
        layout_loading.setVisibility(INVISIBLE);
        if(layout_content != null){
            layout_content.setVisibility(INVISIBLE);
        }
        layout_error.setVisibility(GONE);
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    public void setOnClickEmptyListener(OnClickEmptyListener onClickEmptyListener) {
        this.onClickEmptyListener = onClickEmptyListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first XML child becomes the content. With no child, the overlays stay detached until
        // setContentView is called.
        View view = getChildAt(0);
        this.layout_content = view;
        if(view != null){
            addView(layout_loading);
            addView(layout_error);
            addView(layout_empty);
            // This calls interShowContent directly, so there is no delay, and it clears isFirst as
            // soon as inflation finishes.
            interShowContent();
        }
    }
}
