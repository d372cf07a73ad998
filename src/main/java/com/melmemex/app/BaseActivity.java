/*
 * Base activity that subclasses extend for shared lifecycle handling. It records itself in
 * ActivityStackManager from onCreate to onDestroy, locks portrait unless isFullScreenTheme says
 * otherwise, sets a dark status bar, and reports resume and pause to MobclickAgent.
 * setContentViewWithToolbar wraps a subclass layout under an inflated toolbar and keeps the
 * toolbar, title and divider views in fields that the title methods and getToolbar read later, so
 * it must be called first. At most one ProgressDialog is tracked: each getProgressDialog call
 * dismisses the previous one, and onDestroy dismisses the last. Permission results pass through
 * EasyPermissions back to the empty callbacks here.
 */
package com.melmemex.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.melmemex.library.R;
import com.melmemex.statusbar.StatusBarCompat;
import com.melmemex.widget.ProgressDialog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends RxAppCompatActivity implements EasyPermissions.PermissionCallbacks {
    //toolbar
    private Toolbar toolbar;
    /**
     * Set only by setContentViewWithToolbar and null otherwise; the null checks in setCenterTitle
     * rely on that.
     */
    private TextView tv_title;
    /**
     * Read only after the tv_title null check, so it is assumed to be inflated together with the
     * title.
     */
    private View divider_title;

    /**
     * The one dialog currently tracked. getProgressDialog replaces it and dismissProgressDialog
     * clears it.
     */
    private ProgressDialog progressDialog;
    protected String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the runtime subclass's simple name, not "BaseActivity", so each subclass logs
        // under its own name.
        TAG = getClass().getSimpleName();
        // Pushed here and popped in onDestroy, so the stack holds each activity for its whole
        // created lifetime.
        ActivityStackManager.getInstance().pushActivity(this);
        // Only non-fullscreen activities are locked to portrait. A subclass returning true from
        // isFullScreenTheme keeps whatever orientation it is otherwise given.
        if (!isFullScreenTheme()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initStateBar();
    }

    /**
     * Hook run at the end of onCreate. The default asks StatusBarCompat for dark mode, and
     * subclasses override it to change that.
     */
    protected void initStateBar() {
        StatusBarCompat.setStatusBarDarkMode(this, true);
    }

    /**
     * Builds a vertical LinearLayout with the toolbar on top and the given layout below, then
     * installs it as the content view.
     */
    public void setContentViewWithToolbar(@LayoutRes int viewId) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //toolbar
        View toolbarView = LayoutInflater.from(this).inflate(R.layout.include_toolbar, null);
        toolbar = (Toolbar) toolbarView.findViewById(R.id.toolbar);
        // The back arrow calls onBackPressed, so a subclass that overrides that method also
        // controls the toolbar's back button.
        setNavigationBack(toolbar);
        tv_title = (TextView) toolbarView.findViewById(R.id.tv_title);
        divider_title = toolbarView.findViewById(R.id.title_divider);
        linearLayout.addView(toolbarView);
        //content
        View contentView = LayoutInflater.from(this).inflate(viewId, linearLayout, false);
        // Height 0 with weight 1 makes the content fill whatever height the toolbar leaves. For
        // example, a 1920 px root with a 168 px toolbar gives the content 1752 px.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        linearLayout.addView(contentView);
        setContentView(linearLayout);
    }

    public void setContentViewWithCenterToolbar(@LayoutRes int viewId) {
        setContentViewWithToolbar(viewId);
        // Uses the same layout but forces the title view visible; setCenterTitle still has to
        // supply the text.
        tv_title.setVisibility(View.VISIBLE);
    }

    public void setNavigationBack(Toolbar toolbar) {
        setNavigationBack(toolbar, R.drawable.ic_back);
    }

    /**
     * Replaces any previous navigation listener on the given toolbar, which need not be the one
     * built here.
     */
    public void setNavigationBack(Toolbar toolbar, int drawbleId) {
        toolbar.setNavigationIcon(drawbleId);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setCenterTitle(@StringRes int id) {
        // Does nothing when no toolbar layout was set; otherwise the divider becomes visible along
        // with the text.
        if (tv_title != null) {
            tv_title.setText(id);
            divider_title.setVisibility(View.VISIBLE);
        }
    }

    public void setCenterTitle(CharSequence title) {
        if (tv_title != null) {
            tv_title.setText(title);
            divider_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads tv_title directly, so it must follow setContentViewWithToolbar.
     */
    public String getTitleStr() {
        return tv_title.getText().toString();
    }

    /**
     * The overloads default the message to null and cancelable to true, and all of them end in the
     * two-argument form.
     */
    public final ProgressDialog getProgressDialog() {
        return getProgressDialog(true);
    }

    public final ProgressDialog getProgressDialog(boolean cancelable) {
        return getProgressDialog(null, cancelable);
    }

    public final ProgressDialog getProgressDialog(String message) {
        return getProgressDialog(message, true);
    }

    public final ProgressDialog getProgressDialog(String message, boolean cancelable) {
        // Dismissing first means two calls in a row leave only the second dialog tracked.
        dismissProgressDialog();

        progressDialog = createProgressDialog(message, cancelable).build();
        return progressDialog;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Override point: a subclass can return a customised builder, and every getProgressDialog
     * overload will use it.
     */
    public ProgressDialog.Builder createProgressDialog(String message, boolean cancelable) {
        return new ProgressDialog.Builder(this).message(message).cancelable(cancelable);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy. The dialog is dismissed, any EventBus registration
        // a subclass made is removed only if present, and the activity leaves the stack.
        dismissProgressDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStackManager.getInstance().popActivity(this);
        super.onDestroy();
    }
    
    /***
     * 权限处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity; both are empty here so subclasses can override them.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    private void releaseHandlers(){
        //Get the declared fields for the activity class.
        Field[] ascMembers = this.getClass().getDeclaredFields();
        //if fields are not null
        if(null != ascMembers && ascMembers.length>0)
        {
            //Loop through and identify Handler fields
            for(Field ascMemberField : ascMembers)
            {
                //Make the field readable
                ascMemberField.setAccessible(true);
                //Does the field's type inherit from a Handler instance?
                if(Handler.class.isAssignableFrom(ascMemberField.getType()))
                {
                    try
                    {
                        //Get the instance of the Handler
                        final Handler oHandler =
                                (Handler)ascMemberField.get(this);
                        //Does the looper belong to the main thread?
                        if(null != oHandler && oHandler.getLooper() == Looper.getMainLooper())
                        {
                            //Clear all messages in the queue
                            oHandler.removeCallbacksAndMessages(null);
                        }
                        //The field's accessible flag is reset to false
                        ascMemberField.setAccessible(false);
                    }
                    catch( IllegalAccessException oAllowableException )
                    {
                        //Oops - log the exception for developer to use
                        oAllowableException.printStackTrace();
                    }
                }//end if
            }//end for
        }//end if
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so MobclickAgent sees each visible period of the
        // activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Checked once in onCreate; overriding it to return true skips the portrait lock.
     */
    protected boolean isFullScreenTheme() {
        return false;
    }
}
