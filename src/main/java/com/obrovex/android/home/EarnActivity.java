/*
 * Shows the user's earnings and lets them withdraw the balance or open withdraw records, earnings
 * history, account settings and the task center. On creation it either sends the user to login
 * with request code 101 or builds the views and loads profit data. If login was needed,
 * onActivityResult does the build and load once login returns. getInfo fetches profit info on an
 * IO thread and, on success, stores it in profitInfoBean and fills the text views on the main
 * thread. The withdraw button reads that stored bean, so withdrawing works only after a successful
 * load, and withdraw() submits the stored balance.
 */
package com.obrovex.android.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ProfitInfoBean;
import com.obrovex.android.task.TaskCenterActivity;
import com.obrovex.android.user.BankAccountActivity;
import com.obrovex.android.user.EarnHistoryActivity;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.user.WithdrawRecordActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EarnActivity extends BaseActivity {

    /**
     * Convenience launcher; the intent carries no extras, so the screen always starts by checking
     * the login flag in onCreate.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, EarnActivity.class);
        context.startActivity(intent);
    }

    /**
     * Last profit snapshot returned by getInfo, null until the first successful load; the withdraw
     * click and withdraw() both treat null as not yet loaded.
     */
    private ProfitInfoBean profitInfoBean;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a user who is still not logged in is reminded
        // each time, but no new login is started from here.
        if (!Config._isLogin) {
            Toast.makeText(getContext(), "请您登录后查看收益", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the activity itself; inside the anonymous listeners below, this would refer to the
     * listener, so they call this method to get a Context.
     */
    private Context getContext() {
        return EarnActivity.this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view and data load happen only in the logged-in branch. A login started here
        // fills in this instance from onActivityResult.
        if (!Config._isLogin) {
            LoginActivity.openForResult(this, 101);
        } else {
            initView();
            getInfo();
        }
    }

    /**
     * Sets the layout and wires the click handlers; it runs either from onCreate or from
     * onActivityResult, and each handler rechecks the login flag at click time rather than relying
     * on the state when it was wired.
     */
    protected void initView() {
        setContentView(R.layout.activity_earn_new);

        findViewById(R.id.withdraw_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, 101);
                } else {
                    // A click before getInfo has succeeded does nothing. Example: with a balance
                    // of 3 and a minimum of 10, the first branch shows the minimum-amount dialog;
                    // with a balance of 10 the comparison is false and the account check follows.
                    if (profitInfoBean != null) {
                        if (profitInfoBean.getBanlance() < profitInfoBean.getWithdraw_min()) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle("提示")
                                    .setMessage("抱歉,您的余额还未达到最低提现金额" + profitInfoBean.getWithdraw_min() + "元")
                                    .setNegativeButton("确定", null)
                                    .create()
                                    .show();
                        } else {
                            // Without a withdrawal account the user is sent to set one up instead
                            // of being asked to confirm.
                            if (profitInfoBean.hasAccount()) {
                                new AlertDialog.Builder(getContext())
                                        .setTitle("提示")
                                        .setMessage("确定将您的当前余额提现？")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Only the positive button sends the request; cancel
                                                // just dismisses the dialog.
                                                withdraw();
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .create()
                                        .show();
                            } else {
                                Toast.makeText(getContext(), "请先设置提现账号", Toast.LENGTH_SHORT).show();
                                BankAccountActivity.open(getContext());
                            }
                        }
                    }
                }
            }
        });
        findViewById(R.id.withdraw_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, 101);
                } else {
                    WithdrawRecordActivity.open(getContext());
                }
            }
        });
        findViewById(R.id.earn_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, 101);
                } else {
                    EarnHistoryActivity.open(getContext());
                }
            }
        });
        findViewById(R.id.earn_setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, 101);
                } else {
                    BankAccountActivity.open(getContext());
                }
            }
        });
        findViewById(R.id.task_center_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, 101);
                } else {
                    TaskCenterActivity.open(EarnActivity.this, false);
                    MobclickAgent.onEvent(getContext(), "task_center_earn");
                }
            }
        });
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requests withdrawal of the whole stored balance, not a freshly fetched one, so the amount is
     * whatever the last successful getInfo returned. The progress dialog shown here is hidden only
     * in onError or onComplete, not in onNext.
     */
    private void withdraw() {
        if (profitInfoBean == null) {
            Toast.makeText(getContext(), "提现失败", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog("正在申请提现...");
            RequestFactory.getInstance().api().requestWithdraw(profitInfoBean.getBanlance())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseResponse value) {
                            // A rejected request shows the server's message from getRm; a success
                            // shows a toast and opens the withdraw records screen.
                            if (!value.isSuccess()) {
                                Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), "申请提现成功!", Toast.LENGTH_SHORT).show();
                                WithdrawRecordActivity.open(getContext());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(getContext(), "提现失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches only a login started with request 101 that returned result code 101; any other
        // result does nothing here.
        if (requestCode == 101 && resultCode == 101) {
            initView();
            getInfo();
        }
    }

    /**
     * Loads the profit snapshot; a failed response shows the server message and leaves
     * profitInfoBean unchanged, so the withdraw button keeps using the previous data or stays
     * inert.
     */
    private void getInfo() {
        showProgressDialog("正在加载...");
        RequestFactory.getInstance().api().getProfitInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ProfitInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<ProfitInfoBean> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            // Stored before rendering, because showContentView reads the field
                            // rather than taking the value as a parameter.
                            profitInfoBean = value.getData();
                            showContentView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(getContext(), "获取信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Fills the summary text views from profitInfoBean. Exchange rate and gold are cast to int,
     * which drops any fraction, e.g. an exchange of 100.5 shows as 100. Balance, income and
     * yesterday's amount are shown in their own string form. Any exception, such as profitInfoBean
     * being null, is only printed, and text views after the failing line keep their previous text.
     */
    private void showContentView() {
        try {
            int exchange = (int) profitInfoBean.getExchange();
            ((TextView) findViewById(R.id.exchange_tv)).setText(exchange + "韭菜 = 1元");
            ((TextView) findViewById(R.id.cur_gold_tv)).setText(((int) profitInfoBean.getGold()) + "");
            ((TextView) findViewById(R.id.banlance_tv)).setText(profitInfoBean.getBanlance() + "");
            ((TextView) findViewById(R.id.all_earn_tv)).setText("¥" + profitInfoBean.getIncome());
            ((TextView) findViewById(R.id.may_earn_tv)).setText("¥" + profitInfoBean.getYesterday());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
