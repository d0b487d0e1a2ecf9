/*
 * Fetches one comment and its replies by the id passed in the intent, then builds the list once.
 * The parent comment and a reply count go in as non-selectable headers, and the replies fill the
 * adapter rows. fillItem binds both the header and the rows, so both use the comment_reply_item
 * layout. The progress dialog opens before the request and closes on completion or error. A failed
 * response shows its message instead of building the list.
 */
package com.obrovex.android.article;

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
import com.obrovex.android.request.bean.CommentBean;
import com.obrovex.android.request.bean.CommentReplyBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * One comment on top and its replies below it.
 */
public class ArticleCommentActivity extends BaseActivity {
    private ListView listView;
    /**
     * Null until the reply arrives, and it stays null if the response carries no list; getCount
     * treats null as empty.
     */
    private List<CommentBean> list;

    /**
     * The id travels under the extra key commentid, and onCreate reads 0 when that extra is
     * missing.
     */
    public static void open(Context context, int commentId) {
        Intent in = new Intent(context, ArticleCommentActivity.class);
        in.putExtra("commentid", commentId);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_list);
        ((TextView) findViewById(R.id.title_tv)).setText("评论详情");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.listview);
        getReply(getIntent().getIntExtra("commentid", 0));
    }

    /**
     * Writes the author name, text and date into a comment_reply_item view and returns the same
     * view. cb.getUinfo() must not be null here.
     */
    private View fillItem(View view, CommentBean cb) {
        ((TextView) view.findViewById(R.id.name_tv)).setText(cb.getUinfo().getName());
        ((TextView) view.findViewById(R.id.content_tv)).setText(cb.getComment());
        ((TextView) view.findViewById(R.id.date_tv)).setText(cb.getDate());
        return view;
    }

    /**
     * The call runs on the io scheduler and its callbacks run on the main thread, so they can
     * touch views directly.
     */
    private void getReply(int id) {
        showProgressDialog("正在加载...");
        RequestFactory.getInstance().api().getCommentReply(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<CommentReplyBean<CommentBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<CommentReplyBean<CommentBean>> value) {
                        // Either a non-zero rc or a missing body counts as failure, and the toast
                        // then shows the response's rm text.
                        if (!value.isSuccess() || value.getData() == null) {
                            Toast.makeText(ArticleCommentActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            list = value.getData().getList();
                            View header = View.inflate(ArticleCommentActivity.this, R.layout.comment_reply_item, null);
                            // Both headers are added before setAdapter, which older ListView
                            // versions require. The false flag makes them non-selectable.
                            listView.addHeaderView(fillItem(header, value.getData().getComment()), null, false);
                            TextView countTv = new TextView(ArticleCommentActivity.this);
                            countTv.setPadding(30, 20, 30, 20);
                            // Example: three replies give 全部回复(3), and a null list gives 全部回复(0).
                            countTv.setText("全部回复(" + (list == null ? 0 : list.size()) + ")");
                            listView.addHeaderView(countTv, null, false);
                            listView.setAdapter(listAdapter);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is also closed here because RxJava does not call onComplete
                        // after onError.
                        hideProgressDialog();
                        Toast.makeText(ArticleCommentActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    private BaseAdapter listAdapter = new BaseAdapter() {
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
            if (view == null) {
                view = View.inflate(ArticleCommentActivity.this, R.layout.comment_reply_item, null);
            }
            // fillItem sets every text field, so a recycled row keeps nothing from its previous
            // comment.
            return fillItem(view, list.get(position));
        }
    };
}
