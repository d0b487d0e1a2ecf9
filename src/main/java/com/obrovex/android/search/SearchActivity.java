/*
 * Lets the user type a keyword, sends it to the search API and shows the returned articles in the
 * list view. onCreate wires the back button to finish and the search button to search(). search()
 * checks the keyword, shows a progress dialog, runs the request on an IO thread and handles the
 * answer on the main thread, where the article list is replaced and redrawn. The dialog is closed
 * in onComplete after a normal answer or in onError after a failure.
 */
package com.obrovex.android.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ArticleBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.views.ArticleListView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Article search: a keyword box whose results are listed in an ArticleListView.
 */
public class SearchActivity extends BaseActivity {
    private EditText keywordEt;
    private ArticleListView listView;

    public static void open(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        keywordEt = findViewById(R.id.keyword_et);
        listView = findViewById(R.id.listview);
        // The list view is prepared once here, before any search can hand it articles.
        listView.initView();
        findViewById(R.id.search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    /**
     * Each tap sends a fresh request for whatever text is in the box at that moment.
     */
    private void search() {
        String keyword = keywordEt.getText().toString();
        // An empty box only shows a hint; no request is sent and no dialog is opened, so nothing
        // needs closing. TextUtils.isEmpty does not trim, so a keyword of only spaces is still
        // sent.
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard(keywordEt);
        showProgressDialog("正在搜索...");
        // The network call runs on an IO thread and the callbacks run on the main thread, because
        // onNext updates views and shows toasts.
        RequestFactory.getInstance().api().search(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<ArticleBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<ArticleBean>> value) {
                        // A failure reported by the server shows its message and leaves the
                        // current list untouched.
                        if (!value.isSuccess()) {
                            Toast.makeText(SearchActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            List<ArticleBean> list = value.getData().getList();
                            // An empty or null list is still passed to the view after the toast,
                            // so earlier results are replaced rather than left on screen.
                            if (list == null || list.isEmpty()) {
                                Toast.makeText(SearchActivity.this, "没有找到相关文章", Toast.LENGTH_SHORT).show();
                            }
                            listView.setArticleList(list);
                            listView.refreshView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError ends the stream without a following onComplete, so the dialog
                        // must be closed here as well.
                        hideProgressDialog();
                        Toast.makeText(SearchActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // After the single answer has been handled, the dialog opened in search()
                        // is closed here.
                        hideProgressDialog();
                    }
                });
    }
}
