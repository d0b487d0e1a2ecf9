/*
 * Shows the application form for one task, identified by the taskid extra, and either submits it
 * or saves it. onCreate reads the id, binds seven inputs, and then loads any earlier application
 * for that task through getTaskRequestInfo to prefill the form. The submit and save buttons both
 * call requestTask. It validates fields only when submitting, turns them into one JSON string with
 * Gson, and sends that string. A success sets RESULT_OK for the caller and closes the screen;
 * before closing, a save also opens MyTaskActivity.
 */
package com.obrovex.android.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.TaskRequestInfoBean;
import com.obrovex.android.user.MyTaskActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class RequestTaskActivity extends BaseActivity {
    private EditText coEt;
    private EditText allEt;
    private EditText dailyEt;
    private EditText priceEt;
    private EditText nameEt;
    private EditText phoneEt;
    private EditText descEt;

    /**
     * Request code 103 for callers; openForResult uses its own code argument instead of this
     * field.
     */
    public static int REQUEST_CODE = 103;
    /**
     * Read from the taskid extra in initData. It is used as the getTaskRequestInfo argument and as
     * the taskId entry of the submitted JSON, and stays null if the extra is absent.
     */
    private String taskId;


    /**
     * The id travels under the taskid key, the same key initData reads. The result returns to this
     * activity's onActivityResult under code.
     */
    public static void openForResult(Activity activity, String taskId, int code, boolean newTask) {
        Intent in = new Intent(activity, RequestTaskActivity.class);
        in.putExtra("taskid", taskId);
        if (newTask) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(in, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must come first, because getInfo passes taskId to the server, and updateView
        // needs the inputs that initView binds.
        initData();
        initView();
        getInfo();
    }

    private void initData() {
        Intent in = getIntent();
        if (in != null) {
            taskId = in.getStringExtra("taskid");
        }
    }


    private void initView() {
        setContentView(R.layout.activity_request_task);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        coEt = findViewById(R.id.co_et);
        allEt = findViewById(R.id.all_et);
        dailyEt = findViewById(R.id.daily_et);
        priceEt = findViewById(R.id.price_et);
        nameEt = findViewById(R.id.name_et);
        phoneEt = findViewById(R.id.phone_et);
        descEt = findViewById(R.id.desc_et);

        findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTask(false);
            }
        });

        findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTask(true);
            }
        });
    }


    /**
     * onlySave is true from the save button and false from submit. Submitting requires all seven
     * fields: the first empty one gets a toast and the method returns early. Saving skips every
     * check, so blank fields go out as empty strings. Example: submitting with company and total
     * filled but daily empty shows only the daily prompt, and nothing is sent.
     */
    private void requestTask(final boolean onlySave) {
        String coStr = coEt.getText().toString();
        String allStr = allEt.getText().toString();
        String dailyStr = dailyEt.getText().toString();
        String priceStr = priceEt.getText().toString();
        String nameStr = nameEt.getText().toString();
        String phoneStr = phoneEt.getText().toString();
        String descStr = descEt.getText().toString();

        if (!onlySave) {
            if (TextUtils.isEmpty(coStr)) {
                showToast("请输入公司名称");
                return;
            } else if (TextUtils.isEmpty(allStr)) {
                showToast("请输入计划完成总任务数");
                return;
            } else if (TextUtils.isEmpty(dailyStr)) {
                showToast("请输入每日计划完成总任务数");
                return;
            } else if (TextUtils.isEmpty(priceStr)) {
                showToast("请输入期望最低价格");
                return;
            } else if (TextUtils.isEmpty(nameStr)) {
                showToast("请输入联系人姓名");
                return;
            } else if (TextUtils.isEmpty(phoneStr)) {
                showToast("请输入联系人电话");
                return;
            } else if (TextUtils.isEmpty(descStr)) {
                showToast("请输入同类任务经验及执行描述");
                return;
            }
        }
        // The dialog text depends on the mode and is shown only after validation passes.
        showProgressDialog(onlySave ? "正在保存..." : "正在提交申请...");
        HashMap<String, String> params = new HashMap<>();
        params.put("companyName", coStr);
        params.put("planedTotalTasks", allStr);
        params.put("planedTotalTasksPerDay", dailyStr);
        params.put("expectedPrice", priceStr);
        params.put("contactName", nameStr);
        params.put("mobileNumber", phoneStr);
        params.put("expirence", descStr);
        params.put("taskId", taskId);
        // This is the one entry that differs between the buttons: the string true for a save, an
        // empty string for a submit.
        params.put("saveToMyTask", onlySave ? "true" : "");

        // Unlike the agency form, the whole map is sent as a single JSON object string rather than
        // as separate fields.
        Gson gson = new GsonBuilder().create();
        String fieldStr = gson.toJson(params);
        RequestFactory.getInstance().api().requestTask(fieldStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        // The server message is always shown. On success, RESULT_OK is set before
                        // finish, so the launching activity receives it. A save also opens
                        // MyTaskActivity, which then takes this screen's place.
                        Toast.makeText(RequestTaskActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        if (value.isSuccess()) {
                            setResult(RESULT_OK);
                            if (onlySave) {
                                MyTaskActivity.open(RequestTaskActivity.this);
                            }
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError skips onComplete, so the dialog is hidden here too, and a
                        // generic failure toast is shown.
                        hideProgressDialog();
                        Toast.makeText(RequestTaskActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }


    /**
     * Fills the seven inputs from the saved application and shows its status text. When the status
     * is DRAFT, the save button is hidden, leaving only submit.
     */
    private void updateView(TaskRequestInfoBean ib) {
        coEt.setText(ib.getCompanyName());
        allEt.setText(ib.getPlanedTotalTasks());
        dailyEt.setText(ib.getPlanedTotalTasksPerDay());
        priceEt.setText(ib.getExpectedPrice());
        nameEt.setText(ib.getContactName());
        phoneEt.setText(ib.getMobileNumber());
        descEt.setText(ib.getExpirence());

        findViewById(R.id.status_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.status_tv)).setText(ib.getStatusDesc());

        if (ib.getStatus().equals("DRAFT")) {
            findViewById(R.id.save_tv).setVisibility(View.GONE);
        }
    }

    /**
     * This is the only subscription in this class that registers its Disposable with the inherited
     * disposables collection.
     */
    private void getInfo() {
        showProgressDialog("正在加载数据...");

        RequestFactory.getInstance().api().getTaskRequestInfo(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<TaskRequestInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<TaskRequestInfoBean> value) {
                        // A non-success response or null data leaves the form blank and shows no
                        // toast; the dialog still closes in onComplete.
                        if (value.isSuccess()) {
                            TaskRequestInfoBean tb = value.getData();
                            if (tb != null) {
                                updateView(tb);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
