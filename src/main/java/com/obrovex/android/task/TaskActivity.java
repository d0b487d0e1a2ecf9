/*
 * Shows one task's details, loaded by the taskid extra, and lets the user open the task's link or
 * claim it. onCreate reads the id, binds the views, and calls getTaskDetail. A successful load
 * stores the task in taskBean, and updateView renders its title, price, end date, remaining count
 * and HTML description. Both click handlers ignore taps until taskBean is set. A claim tap sends a
 * logged-out user to LoginActivity and an unconfirmed ADVANCED task to RequestTaskActivity. Every
 * other case goes to takeTask, which opens MyTaskActivity on success.
 */
package com.obrovex.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.user.MyTaskActivity;
import com.obrovex.android.utils.URLImageParser;
import com.obrovex.android.utils.UrlJumpUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TaskActivity extends BaseActivity {
    private View infoLayout;
    private TextView descTv;
    private View takeBtn;
    private View urllayout;

    /**
     * Read from the taskid extra. getTaskDetail and takeTask both do nothing when it is empty or
     * null.
     */
    private String taskId;
    /**
     * Null until getTaskDetail gets a success carrying data. It is set back to null if a success
     * arrives with no data. The click handlers check it, so taps made before loading finishes do
     * nothing.
     */
    private TaskBean taskBean;

    /**
     * Plain startActivity with no result. newTask adds FLAG_ACTIVITY_NEW_TASK, which Android
     * requires when context is not an Activity.
     */
    public static void open(Context context, String taskId, boolean newTask) {
        Intent in = new Intent(context, TaskActivity.class);
        in.putExtra("taskid", taskId);
        if (newTask) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initView();
        getTaskDetail();
    }

    private void initData() {
        Intent in = getIntent();
        if (in != null) {
            taskId = in.getStringExtra("taskid");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_task);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        infoLayout = findViewById(R.id.info_layout);
        descTv = findViewById(R.id.desc_tv);
        urllayout = findViewById(R.id.task_url_layout);
        takeBtn = findViewById(R.id.take_task_layout);
        urllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a loaded task with a non-null URL. updateView hides this row when the
                // URL is empty.
                if (taskBean != null && taskBean.getUrl() != null) {
                    UrlJumpUtil.openUrl(TaskActivity.this, taskBean.getUrl());
                }
            }
        });

        takeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskBean != null) {
                    // Config._isLogin is a static flag. When it is false the user goes to
                    // LoginActivity with request code 101, and no claim is attempted on this tap.
                    if (!Config._isLogin) {
                        LoginActivity.openForResult(TaskActivity.this, 101);
                    } else {
                        // advanced tasks need an approved application before they can be taken
                        if (taskBean.getLevel().equals("ADVANCED") && !taskBean.isConfirmed()) {
                            requestTask();
                        } else {
                            takeTask();
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the application form for this task with request code 107, in the current task stack.
     */
    private void requestTask() {
        RequestTaskActivity.openForResult(this, taskId, 107, false);
    }

    private void updateView() {
        if (taskBean == null) {
            return;
        }
        // The four text views are looked up inside infoLayout rather than across the whole window.
        TextView nameTv = infoLayout.findViewById(R.id.name_tv);
        TextView dateTv = infoLayout.findViewById(R.id.date_tv);
        TextView remainTv = infoLayout.findViewById(R.id.remain_tv);
        TextView priceTv = infoLayout.findViewById(R.id.price_tv);

        nameTv.setText(taskBean.getTitle());
        priceTv.setText(taskBean.getPrice());
        dateTv.setText("截止日期: " + taskBean.getEnddate());
        remainTv.setText("剩余数量: " + taskBean.getRemain());
        // Html.fromHtml calls URLImageParser, built with descTv, as the image getter for each img
        // tag in the description; no tag handler is given.
        descTv.setText(Html.fromHtml(taskBean.getDesc(), new URLImageParser(this, descTv), null));

        // Only ADVANCED tasks relabel the button: confirmed ones get the claim-now text and
        // unconfirmed ones the apply text. Other levels keep the layout's label. takeBtn is the
        // take_task_layout view, cast to TextView here.
        if (taskBean.getLevel().equals("ADVANCED")) {
            if (taskBean.isConfirmed()) {
                ((TextView) takeBtn).setText("马上认领");
            } else {
                ((TextView) takeBtn).setText("申请认领");
            }
        }
        // An empty or null URL hides the link row. Nothing in this class makes the row visible
        // again.
        if (TextUtils.isEmpty(taskBean.getUrl())) {
            urllayout.setVisibility(View.GONE);
        }
    }

    /**
     * With an empty or null taskId, nothing is requested and no dialog is shown, so the layout
     * keeps its default content.
     */
    private void getTaskDetail() {
        if (!TextUtils.isEmpty(taskId)) {
            showProgressDialog("正在加载任务详情...");
            RequestFactory.getInstance().api().getTaskDetail(taskId, 0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<TaskBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<TaskBean> value) {
                            // A non-success shows the server message. A success with null data
                            // shows a generic failure toast and leaves taskBean null, so both
                            // buttons stay inert.
                            if (!value.isSuccess()) {
                                Toast.makeText(TaskActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                taskBean = value.getData();
                                if (taskBean == null) {
                                    Toast.makeText(TaskActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                } else {
                                    updateView();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(TaskActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }


    /**
     * Reached for a logged-in user when the task is not ADVANCED or is already confirmed. On
     * success it opens MyTaskActivity without finishing this screen, so pressing back returns
     * here.
     */
    private void takeTask() {
        if (!TextUtils.isEmpty(taskId)) {
            showProgressDialog("正在认领任务...");
            RequestFactory.getInstance().api().takeTask(taskId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse value) {
                            Toast.makeText(TaskActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            if (value.isSuccess()) {
                                MyTaskActivity.open(TaskActivity.this);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            // onError skips onComplete, so the dialog is hidden here, and a
                            // claim-failed toast replaces the server message.
                            Toast.makeText(TaskActivity.this, "认领失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }
}
