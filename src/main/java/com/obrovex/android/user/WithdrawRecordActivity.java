/*
 * Lists the user's withdrawals with date, amount and status. onCreate installs an adapter that
 * reads the list field on every call and then calls getList. getList fetches the records on an IO
 * thread, then on the main thread swaps in the new list and notifies the adapter. A progress
 * dialog covers the load and is closed in onComplete or onError.
 */
package com.obrovex.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.WithdrawRecordBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The user's withdrawals: amount, date and status.
 */
public class WithdrawRecordActivity extends BaseActivity {
    /**
     * Null until the first successful load and replaced whole by each answer; getCount treats null
     * as zero rows.
     */
    private List<WithdrawRecordBean> list;
    private BaseAdapter listAdapter;

    public static void open(Context context) {
        context.startActivity(new Intent(context, WithdrawRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        ((TextView) findViewById(R.id.title_tv)).setText("提现记录");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter reads the list field at every call, so assigning a new list and notifying it
        // is enough to redraw.
        listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list == null ? 0 : list.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are recycled, and one is inflated only when there is no old view to reuse.
                if (view == null) {
                    view = View.inflate(WithdrawRecordActivity.this, R.layout.screens_record_item, null);
                }
                // The amount is a float joined to a string, so it shows as Java prints floats: 5f
                // becomes "¥5.0" and 12.5f becomes "¥12.5". The status text is shown as received.
                WithdrawRecordBean wb = list.get(position);
                ((TextView) view.findViewById(R.id.date_tv)).setText(wb.getDate());
                ((TextView) view.findViewById(R.id.value_tv)).setText("¥" + wb.getAmount());
                ((TextView) view.findViewById(R.id.status_tv)).setText(wb.getStatus());
                return view;
            }
        };
        ((ListView) findViewById(R.id.listview)).setAdapter(listAdapter);
        getList();
    }

    private void getList() {
        showProgressDialog("正在加载...");
        RequestFactory.getInstance().api().getWithdrawList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<WithdrawRecordBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<WithdrawRecordBean>> value) {
                        // A failure reported by the server shows its message and keeps the rows
                        // already shown.
                        if (!value.isSuccess()) {
                            Toast.makeText(WithdrawRecordActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            list = value.getData().getList();
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error only closes the dialog, with no message, and leaves the
                        // list unchanged.
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
