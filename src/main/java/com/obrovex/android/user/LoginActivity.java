/*
 * Logs a user in with phone and password in two chained requests. login() validates the input,
 * shows a progress dialog and sends the credentials. On success it stores the returned token and
 * calls loadUserInfo, which fetches the user's profile. The dialog stays open across both requests
 * and is closed in whichever onNext or onError ends the chain. All callbacks run on the main
 * thread.
 */
package com.obrovex.android.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.request.bean.UserInfoBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Phone and password login. On success the session token is kept by RequestFactory, the user info
 * fills Config, and the screen finishes with result 101.
 */
public class LoginActivity extends BaseActivity {

    private EditText phoneEt;
    private EditText passwordEt;

    /**
     * The two openers differ only in whether an activity or a fragment receives the result.
     */
    public static void openForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    public static void openForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), LoginActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEt = findViewById(R.id.phone_et);
        passwordEt = findViewById(R.id.password_et);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.login_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The phone is trimmed and the password is kept as typed, so spaces around the phone are
        // ignored while spaces in the password count.
        String phone = phoneEt.getText().toString().trim();
        String password = passwordEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        hideKeyboard(passwordEt);
        showProgressDialog("正在登录...");
        RequestFactory.getInstance().api().login(phone, password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<UserBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<UserBean> value) {
                // The token is stored before the user info is fetched. The dialog is not closed
                // here because the second request is still pending.
                if (value.isSuccess() && value.getData() != null) {
                    RequestFactory.getInstance().setToken(value.getData().getToken());
                    loadUserInfo();
                } else {
                    // The login failed, so no second request follows and the dialog has to be
                    // closed here.
                    hideProgressDialog();
                    showToast(value.getRm());
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                showToast("网络异常,请稍后再试");
            }

            // Left empty because the dialog is closed in onNext or onError, which lets it stay up
            // while loadUserInfo runs.
            @Override
            public void onComplete() {
            }
        });
    }

    private void loadUserInfo() {
        RequestFactory.getInstance().api().getUserInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<UserInfoBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<UserInfoBean> value) {
                hideProgressDialog();
                // Only a successful info answer marks the user as logged in and closes the screen.
                // On failure the token is already stored, but Config is left unchanged and the
                // screen stays open for another try.
                if (value.isSuccess()) {
                    Config._userInfo = value.getData();
                    Config._isLogin = true;
                    setResult(101);
                    finish();
                } else {
                    showToast(value.getRm());
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                showToast("网络异常,请稍后再试");
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
