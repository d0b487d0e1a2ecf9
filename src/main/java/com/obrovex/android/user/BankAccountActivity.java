/*
 * Edits the account used for withdrawals, with three fields: name, bank and account number.
 * onCreate binds the fields and calls getInfo, which fetches any stored account and copies it into
 * the fields. save() checks all three fields and sends them in one request. The screen finishes
 * only when the server reports success. Each request shows a progress dialog that is closed in
 * onComplete or onError, and its callbacks run on the main thread.
 */
package com.obrovex.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.BankinfoBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * The withdrawal account: loads the stored one into the fields and saves all three together.
 */
public class BankAccountActivity extends BaseActivity {
    /**
     * getInfo fills these three fields and save reads them, so both methods rely on the bindings
     * made in onCreate.
     */
    private EditText nameEt;
    private EditText bankEt;
    private EditText accountEt;

    public static void open(Context context) {
        context.startActivity(new Intent(context, BankAccountActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account);
        ((TextView) findViewById(R.id.title_tv)).setText("提现账号");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameEt = findViewById(R.id.name_et);
        bankEt = findViewById(R.id.bank_et);
        accountEt = findViewById(R.id.account_et);
        findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The stored account is requested as soon as the screen opens, so the fields come up
        // filled whenever the server has one.
        getInfo();
    }

    private void getInfo() {
        showProgressDialog("正在加载...");
        RequestFactory.getInstance().api().getBankInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<BankinfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<BankinfoBean> value) {
                        // No stored account leaves the fields empty.
                        BankinfoBean ib = value.getData();
                        // A failed answer is silent here: no toast is shown, and the fields stay
                        // as they are and can be typed into.
                        if (value.isSuccess() && ib != null) {
                            nameEt.setText(ib.getName());
                            bankEt.setText(ib.getBank());
                            accountEt.setText(ib.getAccount());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error only closes the dialog and shows no message; the empty
                        // fields stay usable for a new entry.
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Checks the fields in the order name, bank, account. The first empty one gets its own toast
     * and nothing is sent. Values are not trimmed, so a field holding a single space passes.
     */
    private void save() {
        String name = nameEt.getText().toString();
        String bank = bankEt.getText().toString();
        String account = accountEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(bank)) {
            Toast.makeText(this, "请输入开户银行", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, "请输入银行账号", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog("正在保存...");
            // All three values are always sent together under the keys name, bank and account.
            HashMap<String, String> params = new HashMap<>();
            params.put("name", name);
            params.put("bank", bank);
            params.put("account", account);
            RequestFactory.getInstance().api().setBankInfo(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseResponse value) {
                            // The server's message is shown for both success and failure.
                            Toast.makeText(BankAccountActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            // Only success closes the screen; on failure the entries stay on
                            // screen so they can be corrected and saved again.
                            if (value.isSuccess()) {
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // onError replaces onComplete, so the dialog must be closed here
                            // before the failure toast.
                            hideProgressDialog();
                            Toast.makeText(BankAccountActivity.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }
}
