/*
 * Shows one task's title, price, status and HTML description, loaded by the id passed in through
 * the intent. onCreate reads the id and calls getTaskDetail, which shows a progress dialog and
 * requests the task on an IO thread. The answer is handled on the main thread, where updateView
 * fills the views, or a toast shows the server message. The dialog is closed in onComplete or in
 * onError.
 */
package com.obrovex.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.utils.URLImageParser;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Read-only detail of one of the user's own tasks.
 */
public class TaskDetailMineActivity extends BaseActivity {

    /**
     * The id travels as the extra "taskid", which onCreate reads back. newTask is for callers that
     * are not an activity, since Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from
     * such a context.
     */
    public static void open(Context context, String taskId, boolean newTask) {
        Intent in = new Intent(context, TaskDetailMineActivity.class);
        in.putExtra("taskid", taskId);
        if (newTask) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail_mine);
        ((TextView) findViewById(R.id.title_tv)).setText("任务详情");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The task is loaded straight away; a missing extra yields null, which is passed to the
        // request unchanged.
        getTaskDetail(getIntent().getStringExtra("taskid"));
    }

    /**
     * Fills the screen from one loaded task. The price is shown exactly as given, for example
     * "¥5.00", and the status follows a fixed prefix.
     */
    private void updateView(TaskBean tb) {
        ((TextView) findViewById(R.id.name_tv)).setText(tb.getTitle());
        ((TextView) findViewById(R.id.price_tv)).setText(tb.getPrice());
        ((TextView) findViewById(R.id.status_tv)).setText("状态: " + tb.getStatus());
        TextView descTv = findViewById(R.id.desc_tv);
        // A null description becomes empty text. The HTML is rendered with URLImageParser as the
        // ImageGetter that supplies drawables for img tags, given descTv as its view, and with no
        // custom tag handler.
        descTv.setText(Html.fromHtml(tb.getDesc() == null ? "" : tb.getDesc(), new URLImageParser(this, descTv), null));
    }

    private void getTaskDetail(String taskId) {
        showProgressDialog("正在加载...");
        // Requests the task by id, always with 1 as the second argument on this screen.
        RequestFactory.getInstance().api().getTaskDetail(taskId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<TaskBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<TaskBean> value) {
                        // On failure or missing data only the server message is shown, and the
                        // views keep their layout defaults.
                        if (!value.isSuccess() || value.getData() == null) {
                            Toast.makeText(TaskDetailMineActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            updateView(value.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError is not followed by onComplete, so the dialog is also closed here
                        // before the generic failure toast.
                        hideProgressDialog();
                        Toast.makeText(TaskDetailMineActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
