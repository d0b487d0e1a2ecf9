/*
 * Fragment form of the earnings screen: it shows profit figures and offers the same actions as the
 * standalone activity, but reloads data on every resume instead of once. When not logged in,
 * onCreate starts login with request 101 and does not handle its result; the next onResume sees
 * the updated flag and calls getInfo. Both network subscriptions are added to the inherited
 * disposables collection. The task center is opened for result 110, and the tab index it returns
 * switches tabs in the hosting HomeActivity.
 */
package com.obrovex.android.home;

import android.app.Activity;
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
import com.obrovex.android.base.BaseFragment;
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

public class EarnFragment extends BaseFragment {

    /**
     * Layout resource id handed to BaseFragment for this fragment's view.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_earn;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after login returns and whenever the fragment comes back to the foreground, so the
        // figures are refetched each time while logged in; a logged-out user only gets the toast.
        if (!Config._isLogin) {
            Toast.makeText(getContext(), "请您登录后查看收益", Toast.LENGTH_SHORT).show();
        } else {
            getInfo();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No onActivityResult branch handles request 101; the refresh after login comes from
        // onResume instead.
        if (!Config._isLogin) {
            LoginActivity.openForResult(this, 101);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Wires the click handlers on the given view; each handler rechecks the login flag when
     * clicked, not when wired.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        view.findViewById(R.id.withdraw_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnFragment.this, 101);
                } else {
                    // Null until the first successful getInfo, so clicks before that do nothing. A
                    // balance below withdraw_min shows the minimum dialog, e.g. 3 against 10,
                    // while a balance equal to the minimum proceeds.
                    if (profitInfoBean != null) {
                        if (profitInfoBean.getBanlance() < profitInfoBean.getWithdraw_min()) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle("提示")
                                    .setMessage("抱歉,您的余额还未达到最低提现金额" + profitInfoBean.getWithdraw_min() + "元")
                                    .setNegativeButton("确定", null)
                                    .create()
                                    .show();
                        } else {
                            if (profitInfoBean.hasAccount()) {
                                    new AlertDialog.Builder(getContext())
                                            .setTitle("提示")
                                            .setMessage("确定将您的当前余额提现？")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    withdraw();
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .create()
                                            .show();
                            } else {
                                // With no withdrawal account, the user gets a prompt and is taken
                                // to account settings instead of the confirm dialog.
                                Toast.makeText(getContext(), "请先设置提现账号", Toast.LENGTH_SHORT).show();
                                BankAccountActivity.open(getContext());
                            }
                        }
                    }
                }
            }
        });
        view.findViewById(R.id.withdraw_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnFragment.this, 101);
                } else {
                    WithdrawRecordActivity.open(getContext());
                }
            }
        });
        view.findViewById(R.id.earn_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnFragment.this, 101);
                } else {
                    EarnHistoryActivity.open(getContext());
                }
            }
        });
        view.findViewById(R.id.earn_setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnFragment.this, 101);
                } else {
                    BankAccountActivity.open(getContext());
                }
            }
        });
        view.findViewById(R.id.task_center_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnFragment.this, 101);
                } else {
                    // Opened for result with request 110 so that the tab chosen there can be
                    // applied in onActivityResult.
                    TaskCenterActivity.openForResult(EarnFragment.this, 110);
                    MobclickAgent.onEvent(getContext(), "task_center_earn");
                }
            }
        });
    }

    /**
     * Written by getInfo and read by the withdraw click, withdraw() and showContentView; it is
     * replaced on each successful reload from onResume.
     */
    private ProfitInfoBean profitInfoBean;

    /**
     * Submits the stored balance as the amount; the progress dialog is closed in onError or
     * onComplete. On success it opens the withdraw records, and when the fragment resumes
     * afterwards, onResume reloads the figures.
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
                            // The subscription is kept in the inherited disposables collection
                            // rather than dropped.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(BaseResponse value) {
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
        // Only RESULT_OK from the task center counts. tabindex defaults to 0, so a result without
        // that extra goes to the home tab; 1 goes to the task tab and any other value changes
        // nothing. The casts assume the host activity is a HomeActivity.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            int tabIndex = data.getIntExtra("tabindex", 0);
            if (tabIndex == 0) {
                ((HomeActivity)getActivity()).goToHome();
            } else if (tabIndex == 1) {
                ((HomeActivity)getActivity()).goTask();
            }
        }
    }

    /**
     * Fetches profit info on an IO thread and handles it on the main thread; on failure
     * profitInfoBean keeps its previous value, so the figures and withdraw checks still use the
     * last snapshot.
     */
    private void getInfo() {
        showProgressDialog("正在加载...");
        RequestFactory.getInstance().api().getProfitInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ProfitInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<ProfitInfoBean> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            // Assigned before rendering because showContentView reads the field.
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
     * Uses getView(), which is null if the fragment's view is gone when the response arrives. That
     * and any other exception is caught and printed, and fields after the failing line keep their
     * old text. The int casts drop any fraction, e.g. a gold value of 12.9 shows as 12.
     */
    private void showContentView() {
        try {
            int exchange = (int) profitInfoBean.getExchange();
            ((TextView) getView().findViewById(R.id.exchange_tv)).setText(exchange + "韭菜 = 1元");
            ((TextView) getView().findViewById(R.id.cur_gold_tv)).setText(((int) profitInfoBean.getGold()) + "");
            ((TextView) getView().findViewById(R.id.banlance_tv)).setText(profitInfoBean.getBanlance() + "");
            ((TextView) getView().findViewById(R.id.all_earn_tv)).setText("¥" + profitInfoBean.getIncome());
            ((TextView) getView().findViewById(R.id.may_earn_tv)).setText("¥" + profitInfoBean.getYesterday());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
