/*
 * Base for the app's screens. On creation it stores the screen width in Config and tints the
 * status bar. It also provides a shared progress dialog, a toast, keyboard hiding and a popup for
 * server messages. Subclasses add their request disposables to disposables so onDestroy cancels
 * them. They can also turn off the left-edge swipe that finishes the screen, or override
 * getStatusBarColor.
 */
package com.obrovex.android.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.utils.DPIUtil;

import io.reactivex.disposables.CompositeDisposable;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created on first use and reused afterwards, so each activity has at most one dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * The requests that the screen waits for; they are cancelled when it is destroyed.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    // A swipe right that starts at the left edge closes the screen while this is on.
    private boolean slideable = true;
    /**
     * Where the current touch went down, in the coordinates of the dispatched event; the swipe
     * check on ACTION_UP compares against these.
     */
    private float downX;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Rewritten each time any screen is created, so it follows the width seen by the newest
        // screen.
        Config._ScreenWidth = dm.widthPixels;
        // setStatusBarColor exists only from API 21 on; older versions keep the bar colour set by
        // the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, getStatusBarColor()));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the requests first keeps their callbacks from running against a screen that
        // is going away.
        disposables.clear();
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Colour resource id for the status bar.
     */
    protected int getStatusBarColor() {
        return R.color.red;
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event reaches the child views first and their result is returned unchanged, so the
        // swipe check never takes touches away from them.
        boolean handled = super.dispatchTouchEvent(ev);
        if (slideable) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                float dx = ev.getX() - downX;
                // Example: suppose dip2px(30) is 90px and dip2px(100) is 300px. A press at x=40
                // lifted at x=400 and 100px lower gives dx=360, which is over 300 and over 200, so
                // the screen finishes. A press starting at x=120 never does.
                if (downX < DPIUtil.dip2px(30) && dx > DPIUtil.dip2px(100) && dx > 2 * Math.abs(ev.getY() - downY)) {
                    finish();
                }
            }
        }
        return handled;
    }

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        // Showing a dialog on a finishing activity can fail with a window token error, so in that
        // case only the message is updated.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the server's popup message, when the response carries one.
     */
    public void checkPopup(BaseResponse response) {
        // Nothing is shown for a null response, an empty popup or a finishing screen. The dialog's
        // single button just closes it.
        if (response != null && !TextUtils.isEmpty(response.getPopup()) && !isFinishing()) {
            new AlertDialog.Builder(this).setMessage(response.getPopup()).setPositiveButton("确定", null).show();
        }
    }
}
