/*
 * Shows an agency application form, fills it from any earlier application the server returns, and
 * submits it. onCreate builds five inputs and then calls getInfo, which fetches data through
 * getAgencyInfo and hands a non-null result to updateView. The submit button runs requestAgency.
 * It checks the fields in a fixed order and, once all are filled, posts them as a key-value map.
 * Both network calls run on the io scheduler and deliver on the main thread. Each call shows a
 * progress dialog that onError or onComplete hides.
 */
package com.obrovex.android.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.RequestAgencyInfoBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class RequestAgencyActivity extends BaseActivity {
    private EditText coEt;
    private EditText busiEt;
    private EditText scaleEt;
    private EditText cityEt;
    private EditText phoneEt;

    /**
     * Request code 103 for callers to use; openForResult takes its own code argument and does not
     * read this field.
     */
    public static int REQUEST_CODE = 103;


    /**
     * Starts the form from a fragment, so the result is delivered to that fragment's
     * onActivityResult under code. No extras are attached, and newTask only adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openForResult(Fragment fragment, int code, boolean newTask) {
        Intent in = new Intent(fragment.getContext(), RequestAgencyActivity.class);
        if (newTask) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        fragment.startActivityForResult(in, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before getInfo, because getInfo's success path calls updateView, which
        // writes into the EditText fields that initView binds.
        initData();
        initView();
        getInfo();
    }

    private void initData() {
        Intent in = getIntent();
        if (in == null) {
            return;
        }
    }


    private void initView() {
        setContentView(R.layout.activity_request_agency);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        coEt = findViewById(R.id.co_et);
        busiEt = findViewById(R.id.busi_et);
        scaleEt = findViewById(R.id.guimo_et);
        cityEt = findViewById(R.id.city_et);
        phoneEt = findViewById(R.id.phone_et);

        findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAgency();
            }
        });
    }


    /**
     * Checks run in the order company, business, city, scale, phone, not the order the fields are
     * read. Only the first empty field gets a toast, and nothing is sent. Example: with company
     * filled and business and city both empty, the user sees only the business prompt.
     */
    private void requestAgency() {
        String coStr = coEt.getText().toString();
        String busiStr = busiEt.getText().toString();
        String cityStr = cityEt.getText().toString();
        String scaleStr = scaleEt.getText().toString();
        String phoneStr = phoneEt.getText().toString();

        if (TextUtils.isEmpty(coStr)) {
            Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(busiStr)) {
            Toast.makeText(this, "请输入擅长业务", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(cityStr)) {
            Toast.makeText(this, "请输入覆盖城市", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(scaleStr)) {
            Toast.makeText(this, "请输入日任务规模", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneStr)) {
            Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog appears only after every check passes, so a rejected form leaves no
            // dialog to hide.
            showProgressDialog("正在提交申请...");

            // Each input maps to one key; the scale field is sent as dailyTasksAbility.
            HashMap<String, String> params = new HashMap<>();
            params.put("companyName", coStr);
            params.put("businessDesc", busiStr);
            params.put("coverCities", cityStr);
            params.put("dailyTasksAbility", scaleStr);
            params.put("mobileNumber", phoneStr);
            RequestFactory.getInstance().api().requestAgency(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse value) {
                            // The server message is shown whatever the outcome. Only a success
                            // closes the screen; otherwise the filled form stays open. The dialog
                            // is hidden later, in onComplete.
                            Toast.makeText(RequestAgencyActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            if (value.isSuccess()) {
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // onError ends the stream without calling onComplete, so the dialog
                            // has to be hidden here as well.
                            hideProgressDialog();
                            Toast.makeText(RequestAgencyActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Copies an earlier application into the five inputs, then makes the status row visible with
     * the text from getStatusDesc.
     */
    private void updateView(RequestAgencyInfoBean ib) {
        coEt.setText(ib.getCompanyName());
        busiEt.setText(ib.getBusinessDesc());
        scaleEt.setText(ib.getDailyTasksAbility());
        cityEt.setText(ib.getCoverCities());
        phoneEt.setText(ib.getMobileNumber());

        findViewById(R.id.status_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.status_tv)).setText(ib.getStatusDesc());
    }

    /**
     * A non-success response or null data leaves the form empty without any toast, and errors only
     * hide the dialog.
     */
    private void getInfo() {
        showProgressDialog("正在加载数据...");

        RequestFactory.getInstance().api().getAgencyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<RequestAgencyInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<RequestAgencyInfoBean> value) {
                        if (value.isSuccess()) {
                            RequestAgencyInfoBean ib = value.getData();
                            if (ib != null) {
                                updateView(ib);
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
