/*
 * Shows one article as a ListView: a header with title, author and date, then the article's body
 * rows (text, image or ad), then up to two related-article sections, then comments loaded page by
 * page. onCreate reads the article id from the intent, and getList fetches the detail. updateView
 * copies list sizes and section flags into fields, builds the section views, and refreshes the
 * adapter, which maps each position to a row from those fields. articleItemCount, hasRecommend,
 * hasHot and commentCount are shared by getCount, getView and the comment-button jump, so they
 * must change together with bean's lists, before notifyDataSetChanged. The activity also tracks
 * reading time between resume and pause, fires a read event after 25 seconds, and handles
 * favouriting, sharing, posting and deleting comments, and saving a tapped image to the gallery.
 */
package com.obrovex.android.article;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ArticleBean;
import com.obrovex.android.request.bean.ArticleDetailBean;
import com.obrovex.android.request.bean.CommentBean;
import com.obrovex.android.request.bean.IsfavBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.QaBean;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.AdUtil;
import com.obrovex.android.utils.DPIUtil;
import com.obrovex.android.utils.EventUtil;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.utils.UrlJumpUtil;
import com.obrovex.android.views.RatioImageView;
import com.obrovex.android.views.ScaleImageView;
import com.obrovex.android.views.ZJEditText;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ArticleActivity extends BaseActivity {
    /**
     * Delay in milliseconds before startReadRecord's timer fires: 1000 * 25 = 25,000 ms, i.e. 25
     * seconds.
     */
    private static final int READ_TIME = 1000 * 25;
    /**
     * savePicToAlbum checks only this first entry, and requests it with request code 321 when it
     * is not granted.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Opens the article with the favourite icon initially off and without a new-task flag.
     */
    public static void open(Context context, int arid) {
        open(context, arid, false, false);
    }

    /**
     * isFav only sets the icon until the detail response arrives, because getList then overwrites
     * it with the server's value. newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when
     * the caller's context is not an Activity.
     */
    public static void open(Context context, int arid, boolean isFav, boolean newTask) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("arid", arid);
        intent.putExtra("isfav", isFav);
        if (newTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Null until the first successful detail response; click handlers and lifecycle methods check
     * it before reading article data.
     */
    private ArticleDetailBean bean;

    private UMShareAPI umShareAPI;

    private boolean loadindgMore = false;
    /**
     * Row counts copied from bean's detail and comment lists; the adapter reads these fields
     * rather than the lists, so every change to a list must also update its count.
     */
    private int articleItemCount = 0;
    private int commentCount = 0;

    /**
     * 此标记在顶部右侧
     */
    private ImageView favBtn;
    private boolean isFav = false;
    /**
     * True while a fav request is in flight, so repeated taps send nothing; onComplete and onError
     * of that request clear it.
     */
    private boolean isFaving;

    /**
     * 0 means a top-level comment; any other value is sent with sendComment as the comment being
     * replied to, and the backspace listener resets it to 0.
     */
    private int referCid = 0;//回复评论Id

    /**
     * Whole seconds since the epoch; 0 means no reading interval is open.
     */
    private int startReadTime = 0;
    private int endReadTime = 0;
    private int screenHeight = 0;
    /**
     * Set in initView to a fifth of the screen height, e.g. 1920 / 5 = 384 px; the layout listener
     * treats a root-height change larger than this as the soft keyboard opening or closing.
     */
    private int keyHeight = 0;

    private int articleId;

    private View headerView;

    /**
     * These flags decide whether the recommend row and the hot row count as list rows;
     * recommendView and hotView are inflated whether or not their flag is set.
     */
    private boolean hasRecommend;
    private View recommendView;
    private boolean hasHot;
    private View hotView;

    private List<QaBean> list;

    private RefreshLayout refreshLayout;
    private ListView listView;

    private View scaleImageLayout;
    private ScaleImageView scaleImageView;
    /**
     * The article's comment total from base info, then adjusted by +1 and -1 on post and delete;
     * it is separate from commentCount, which counts only the loaded rows.
     */
    private int totalCommentCount = 0;
    /**
     * Paging cursor returned by the server with each page; getCommentList sends it back to get the
     * next page.
     */
    private String offset;

    /**
     * True between onPause and onResume; the read timer and the share listener read it to decide
     * whether to act now.
     */
    boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        initData();
        initView();
        getList();
    }

    @Override
    protected void onResume() {
        // A read interval restarts only after the article has loaded, and a share result that
        // arrived while paused is shown and recorded here once, then cleared.
        super.onResume();
        paused = false;
        if (bean != null) {
            startReadTime = (int) (System.currentTimeMillis() / 1000);
        }
        if (shared) {
            Toast.makeText(this, "分享成功!", Toast.LENGTH_SHORT).show();
            EventUtil.rocordHanshuiEvent(this, 1, 0);
            shared = false;
        }
        // The listener added on the last resume is replaced, so only one runs on each layout.
        rootView.removeOnLayoutChangeListener(layoutListener);
        // The root's bottom edge shrinking by more than keyHeight means the keyboard opened: the
        // send bar replaces the button bar, and the input gets 56dp of right padding for the send
        // button. Growing by the same margin reverses this. Example with keyHeight 384: bottom
        // 1920 -> 1100 is a drop of 820 > 384, so the keyboard counts as open. Zero bottoms are
        // skipped so the first layout pass is ignored.
        rootView.addOnLayoutChangeListener(layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                    sendLayout.setVisibility(View.VISIBLE);
                    btnSubLayout.setVisibility(View.GONE);
                    sendEt.setPadding(sendEt.getPaddingLeft(), sendEt.getPaddingTop(), DPIUtil.dip2px(56), sendEt.getPaddingBottom());
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                    btnSubLayout.setVisibility(View.VISIBLE);
                    sendLayout.setVisibility(View.GONE);
                    sendEt.setPadding(sendEt.getPaddingLeft(), sendEt.getPaddingTop(), DPIUtil.dip2px(10), sendEt.getPaddingBottom());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Closes the open reading interval and reports it, but only if the article has loaded.
        super.onPause();
        paused = true;
        if (bean != null) {
            endReadTime = (int) (System.currentTimeMillis() / 1000);
            recordReadTime();
        }
    }

    /**
     * Reports only when both ends are set and the span exceeds 10 seconds, e.g. start 1000 and end
     * 1040 gives 40, sent as event 9 with 40. Both ends are then zeroed, so a second pause without
     * a resume reports nothing.
     */
    private void recordReadTime() {
        if (endReadTime != 0 && startReadTime != 0) {
            int readTime = endReadTime - startReadTime;
            if (readTime > 10) {
                EventUtil.rocordHanshuiEvent(this, 9, readTime);
            }
            startReadTime = 0;
            endReadTime = 0;
        }
    }

    /**
     * The two conditions for read event 6: timeok after 25 unpaused seconds, and positionok once
     * the adapter builds a row past the article body. Whichever becomes true second fires the
     * event, then both reset.
     */
    private boolean timeok, positionok;

    /**
     * The Handler is created on the main thread, so the Runnable runs there. If the activity is
     * paused when it fires, timeok stays false and this timer does not retry.
     */
    private void startReadRecord() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    timeok = true;
                    if (timeok && positionok) {
                        EventUtil.rocordHanshuiEvent(ArticleActivity.this, 6, 0);
                        timeok = false;
                        positionok = false;
                    }
                }
            }
        }, READ_TIME);
    }

    private void initData() {
        // Missing extras leave articleId at 0, and getList then sends no request.
        Intent intent = getIntent();
        if (intent != null) {
            articleId = intent.getIntExtra("arid", 0);
            isFav = intent.getBooleanExtra("isfav", false);
        }
        // myUid is matched against each comment author's id in getView to show the delete button.
        if (Config._isLogin && Config._userInfo != null)
            myUid = Config._userInfo.getId();
        umShareAPI = UMShareAPI.get(this);
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code passed to LoginActivity.openForResult in this file. The list is
        // redrawn so delete buttons appear on the new user's own comments.
        if (requestCode == 101) {
            // 登陆后获取UserInfo
            if (Config._userInfo != null)
                myUid = Config._userInfo.getId();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    private View rootView;
    private View.OnLayoutChangeListener layoutListener;

    private void initView() {
        rootView = findViewById(R.id.root_layout);
        // keyHeight is derived from the full display height once, here; the layout listener
        // compares height changes against it.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 5;

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        // Load-more stays off until a detail or comment-page response reports hasMore;
        // pull-to-refresh is never turned on.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadindgMore = true;
                getCommentList();
            }
        });

        listView = findViewById(R.id.listview);
        headerView = View.inflate(this, R.layout.article_detail_header, null);
        // The header must be added before setAdapter, and its count must be subtracted from click
        // positions and added to setSelection positions.
        listView.addHeaderView(headerView);
        listView.setAdapter(listAdapter);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions include the header view; subtracting it gives the index into the
                // detail list. Only ad rows react: they open the ad link and report the show
                // callback.
                int realPosition = position - listView.getHeaderViewsCount();
                if (realPosition >= 0 && realPosition < bean.getDetailList().size()) {
                    final ArticleDetailBean.DetailListBean detailListBean = bean.getDetailList().get(realPosition);
                    if (detailListBean.isAd()) {
                        UrlJumpUtil.openUrl(ArticleActivity.this, detailListBean.getLink());
                        AdUtil.adCallback(ArticleActivity.this, detailListBean.getShowCallback());
                    }
                }
            }
        });

        sendEt = findViewById(R.id.send_et);
        sendEt.setBackSpaceLisetener(new ZJEditText.TInputConnection.BackspaceListener() {
            @Override
            public boolean onBackspace() {
                String text = sendEt.getText().toString();
                // Backspace in an empty field leaves reply mode: the hint returns to the default
                // and referCid goes back to 0. The listener returns false in every case.
                if (TextUtils.isEmpty(text) && referCid != 0) {
                    sendEt.setHint("请输入您的意见和建议");
                    referCid = 0;
                }
                return false;
            }
        });

        sendBtn = findViewById(R.id.send_tv);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login, the login screen is opened with code 101 instead of posting;
                // onActivityResult then picks up the new user id.
                if (!Config._isLogin) {
                    LoginActivity.openForResult(ArticleActivity.this, 101);
                } else {
                    sendComment();
                }
            }
        });

        favBtn = findViewById(R.id.right2_btn);
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(ArticleActivity.this, 101);
                } else {
                    // isFaving blocks a second request until the first one completes or fails.
                    if (!isFaving) {
                        isFaving = true;
                        fav();
                    }
                }
            }
        });
        favBtn.setImageResource(isFav ? R.drawable.icon_fav_on : R.drawable.icon_fav_off);

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the article has loaded. The thumbnail is the first cover, or
                // an empty string when there are no covers. Four share targets are offered, and
                // the result goes to umShareListener.
                if (bean != null) {
                    String url = "http://news.example/article/" + bean.getBaseInfo().getId();
                    String title = bean.getBaseInfo().getTitle();
                    String desc = "分享一篇Sample News上的热门资讯";
                    String cover = "";
                    if (bean.getBaseInfo().getCovers().size() > 0) {
                        cover = bean.getBaseInfo().getCovers().get(0).getUrl();
                    }
                    UMWeb web = new UMWeb(url);
                    web.setTitle(title);
                    web.setDescription(desc);
                    web.setThumb(new UMImage(ArticleActivity.this, cover));
                    new ShareAction(ArticleActivity.this).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                            .setCallback(umShareListener)
                            .open();
                }
            }
        });

        scaleImageLayout = findViewById(R.id.scale_image_layout);
        scaleImageView = findViewById(R.id.scale_image_iv);
        findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicToAlbum();
            }
        });

        findViewById(R.id.comment_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first comment row: header count + body rows + one per present
                // section. Example: 1 header, 12 body rows and both sections give 1 + 12 + 1 + 1 =
                // 15, which is adapter position 14, comment index 0 in getView.
                if (bean != null && commentCount > 0) {
                    int commentPosition = articleItemCount;
                    if (hasRecommend) commentPosition += 1;
                    if (hasHot) commentPosition += 1;
                    commentPosition += listView.getHeaderViewsCount();
                    listView.setSelection(commentPosition);
                }
            }
        });

        sendLayout = findViewById(R.id.send_layout);
        btnSubLayout = findViewById(R.id.btn_sub_layout);
    }

    private void getList() {
        // Sends no request for article id 0. On a failed response only the message is shown and
        // bean stays null. The progress dialog closes in onComplete or onError.
        if (articleId != 0) {
            showProgressDialog("正在加载...");
            RequestFactory.getInstance().api().getArticleDetail(articleId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<ArticleDetailBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<ArticleDetailBean> value) {
                            if (!value.isSuccess()) {
                                Toast.makeText(ArticleActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                bean = value.getData();
                                // hasMore decides whether load-more is offered for comments beyond
                                // the first batch included in the detail.
                                if (!bean.hasMore()) {
                                    refreshLayout.setEnableLoadmore(false);
                                } else {
                                    refreshLayout.setEnableLoadmore(true);
                                }
                                // The offset must be saved before the first load-more, because
                                // getCommentList sends it back.
                                offset = bean.getOffset();
                                isFav = bean.isfav();
                                updateView();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    });
        }
    }

    /**
     * Appends one page of comments, or sets the list if bean has none yet. It stores the next
     * offset, and updates commentCount before notifying so getCount and getView agree.
     */
    private void getCommentList() {
        RequestFactory.getInstance().api().getArticleCommentList(articleId, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<CommentBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<CommentBean>> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(ArticleActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            List<CommentBean> commentList = value.getData().getList();
                            if (!value.getData().hasMore()) {
                                refreshLayout.setEnableLoadmore(false);
                            } else {
                                refreshLayout.setEnableLoadmore(true);
                            }
                            offset = value.getData().getOffset();
                            if (commentList != null) {
                                if (bean.getCommentList() == null) {
                                    bean.setCommentList(commentList);
                                } else {
                                    bean.getCommentList().addAll(commentList);
                                }
                                commentCount = bean.getCommentList().size();
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                });
    }

    /**
     * The tag is the CommentBean set on the row in getView; tapping the row opens that comment's
     * reply screen by id.
     */
    private View.OnClickListener commentClickLisenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentBean commentBean = (CommentBean) v.getTag();
            if (commentBean != null) {
                ArticleCommentActivity.open(ArticleActivity.this, commentBean.getId());
            }
        }
    };

    private ZJEditText sendEt;
    private View sendBtn;
    /**
     * An empty input shows a toast and sends nothing. On success the new comment goes to index 0,
     * so it becomes the first comment row. The input is then cleared, the keyboard hidden, and the
     * shown total raised by one.
     */
    private void sendComment() {
        String comment = sendEt.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(this, "吧啦吧啦我想说什么。。", Toast.LENGTH_SHORT).show();
        } else {
            RequestFactory.getInstance().api().sendComment(articleId, comment, referCid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<CommentBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<CommentBean> value) {
                            if (!value.isSuccess()) {
                                Toast.makeText(ArticleActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                CommentBean cb = value.getData();
                                if (cb != null) {
                                    // Before the article has loaded there is no list to show the
                                    // comment in; it is posted all the same.
                                    if (bean != null) {
                                        if (bean.getCommentList() == null) {
                                            List<CommentBean> clist = new ArrayList<>();
                                            clist.add(cb);
                                            bean.setCommentList(clist);
                                        } else {
                                            bean.getCommentList().add(0, cb);
                                        }
                                        commentCount = bean.getCommentList().size();
                                        listAdapter.notifyDataSetChanged();
                                        // The comment header sits on the last section row before
                                        // the comments, as in updateAboutListView.
                                        (hasHot ? hotView : recommendView).findViewById(R.id.comment_header_v).setVisibility(View.VISIBLE);
                                    }
                                    sendEt.setText("");
                                    Toast.makeText(ArticleActivity.this, "评论成功", Toast.LENGTH_SHORT).show();

                                    hideKeyboard(sendEt);
                                    checkPopup(value);
                                    // The total is adjusted locally instead of being fetched
                                    // again, matching the decrement in deleteComment.
                                    totalCommentCount++;
                                    setTotalCommentUi(totalCommentCount);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    });
        }
    }

    /**
     * Holds the comment chosen in the dialog so the delete response can remove that same object;
     * opening another dialog replaces it.
     */
    private CommentBean tobeDeletedCB;
    private int myUid;
    private View.OnClickListener commentDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CommentBean cb = (CommentBean) v.getTag();
            if (cb != null) {
                tobeDeletedCB = cb;
                new AlertDialog.Builder(ArticleActivity.this)
                        .setTitle("删除提示")
                        .setMessage("您确定要删除自己的这条评论吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog opened here is closed by deleteComment's
                                // onComplete or onError.
                                showProgressDialog("正在删除...");
                                deleteComment(tobeDeletedCB.getId());
                            }
                        })
                        .create().show();
            }
        }
    };

    /**
     * On success the comment is removed from bean's list by List.remove, the total drops by one,
     * and commentCount is refreshed before the list redraws.
     */
    private void deleteComment(int commentId) {
        RequestFactory.getInstance().api().deleteComment(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(ArticleActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (tobeDeletedCB != null) {
                                bean.getCommentList().remove(tobeDeletedCB);
                                Toast.makeText(ArticleActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                totalCommentCount--;
                                setTotalCommentUi(totalCommentCount);
                            }
                            commentCount = bean.getCommentList().size();
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                });
    }

    /**
     * Order matters: the counts and the hasRecommend/hasHot flags are set first because
     * updateAboutListView reads hasHot and commentCount to place the comment header, and the
     * adapter is notified only after the section views exist. It also opens a reading interval,
     * starts the 25-second timer and shows the article's comment total.
     */
    private void updateView() {
        if (bean.getDetailList() != null)
            articleItemCount = bean.getDetailList().size();
        if (bean.getCommentList() != null)
            commentCount = bean.getCommentList().size();
        hasRecommend = bean.getRecommendList() != null && bean.getRecommendList().size() > 0;
        hasHot = bean.getHotList() != null && bean.getHotList().size() > 0;

        updateHeader();

        // Both section views are built even for empty lists; the adapter returns them only when
        // the matching flag is set.
        recommendView = View.inflate(this, R.layout.article_detail_recommend_layou, null);
        updateAboutListView(1, recommendView);
        hotView = View.inflate(this, R.layout.article_detail_recommend_layou, null);
        updateAboutListView(2, hotView);

        if (isFav) {
            favBtn.setImageResource(R.drawable.icon_fav_on);
        } else {
            favBtn.setImageResource(R.drawable.icon_fav_off);
        }
        updateListView();
        startReadTime = (int) (System.currentTimeMillis() / 1000);
        startReadRecord();
        totalCommentCount = bean.getBaseInfo().getCommentCount();
        setTotalCommentUi(totalCommentCount);
    }

    /**
     * Writes the given count into the toolbar's comment counter; callers keep totalCommentCount in
     * step.
     */
    private void setTotalCommentUi(int count) {
        ((TextView) findViewById(R.id.comment_tv)).setText(String.valueOf(count));
    }

    /**
     * Row order: body rows at [0, articleItemCount), then the recommend row, then the hot row,
     * then comments. Example: 12 body rows, recommend only, 5 comments gives 12 + 1 + 0 + 5 = 18
     * rows.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            int count = articleItemCount;
            if (hasRecommend) {
                count += 1;
            }
            if (hasHot) {
                count += 1;
            }
            if (commentCount > 0) {
                count += commentCount;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified by position through the count fields, so no item object is
            // exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when its id equals the wanted layout id; otherwise a
            // fresh view is inflated.
            int viewId = 0;
            if (convertView != null) {
                viewId = convertView.getId();
            }
            // Building any row at or beyond the end of the body means the reader reached it, which
            // satisfies the position half of read event 6.
            if (articleItemCount > 0 && position >= articleItemCount) {
                positionok = true;
                if (timeok && positionok) {
                    EventUtil.rocordHanshuiEvent(ArticleActivity.this, 6, 0);
                    timeok = false;
                    positionok = false;
                }
            }
            if (position < articleItemCount) {
                if (viewId != R.layout.article_detail_item) {
                    convertView = View.inflate(ArticleActivity.this, R.layout.article_detail_item, null);
                }
                final ArticleDetailBean.DetailListBean detailBean = bean.getDetailList().get(position);
                TextView textTv = convertView.findViewById(R.id.text_tv);
                RatioImageView imageIv = convertView.findViewById(R.id.image_iv);
                // The ad label is hidden first because a reused row may come from an ad row.
                convertView.findViewById(R.id.ad_tv).setVisibility(View.GONE);
                if (detailBean.isImage()) {
                    imageIv.setVisibility(View.VISIBLE);
                    textTv.setVisibility(View.GONE);
                    // The image row's aspect ratio is width over height, e.g. 800 x 600 gives
                    // 1.333.
                    float ratio = detailBean.getWidth() / (float) detailBean.getHeight();
                    Log.e("rrr", "ratio:" + ratio);
                    imageIv.setRatio(ratio);
                    GlideUtil.loadCrossfadeImage(ArticleActivity.this, imageIv, detailBean.getUrl(), 0);

                    // 图片点击
                    imageIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping loads the full image as a bitmap into bitmapTarget, which
                            // opens the zoom layer and keeps the bitmap for saving.
                            Glide.with(ArticleActivity.this).load(detailBean.getUrl()).into(bitmapTarget);
                        }
                    });
                } else if (detailBean.isText()) {
                    imageIv.setVisibility(View.GONE);
                    textTv.setVisibility(View.VISIBLE);
                    textTv.setText(detailBean.getContent());
                } else if (detailBean.isAd()) {
                    float ratio = detailBean.getWidth() / (float) detailBean.getHeight();
                    Log.e("rrr", "ratio:" + ratio);
                    imageIv.setRatio(ratio);
                    convertView.findViewById(R.id.ad_tv).setVisibility(View.VISIBLE);
                    imageIv.setVisibility(View.VISIBLE);
                    textTv.setVisibility(View.VISIBLE);
                    GlideUtil.loadCrossfadeImage(ArticleActivity.this, imageIv, detailBean.getUrl(), 0);
                    textTv.setText(" ");

                    AdUtil.adCallback(ArticleActivity.this, detailBean.getShowCallback());
                }
            } else {
                // The recommend row sits at articleItemCount and the hot row right after it, or at
                // articleItemCount when there is no recommend row.
                if (hasRecommend && position == articleItemCount) {
                    return recommendView;
                } else if (hasHot && position == articleItemCount + (hasRecommend ? 1 : 0)) {
                    return hotView;
                } else if (commentCount > 0) {
                    // Comment index = position - body rows - section rows, e.g. position 16 with
                    // 12 body rows and both sections gives 16 - 12 - 2 = 2.
                    int commentpostion = position - articleItemCount;
                    if (hasRecommend) {
                        commentpostion -= 1;
                    }
                    if (hasHot) {
                        commentpostion -= 1;
                    }
                    CommentBean commentBean = bean.getCommentList().get(commentpostion);
                    if (viewId != R.layout.article_detail_comment_item) {
                        convertView = View.inflate(ArticleActivity.this, R.layout.article_detail_comment_item, null);
                    }
                    // The tag carries the comment to commentClickLisenter; the delete button gets
                    // the same tag for commentDeleteClickListener.
                    convertView.setTag(commentBean);
                    convertView.setOnClickListener(commentClickLisenter);

                    ImageView avatarIv = convertView.findViewById(R.id.avatar_iv);
                    TextView nameTv = convertView.findViewById(R.id.name_tv);
                    TextView dateTv = convertView.findViewById(R.id.date_tv);
                    TextView contentTv = convertView.findViewById(R.id.content_tv);
                    TextView deleteTv = convertView.findViewById(R.id.delete_btn);
                    TextView replyCountTv = convertView.findViewById(R.id.reply_count_tv);
                    // The delete button shows only on comments whose author id equals the
                    // logged-in user's id.
                    deleteTv.setVisibility(commentBean.getUinfo().getId() == myUid ? View.VISIBLE : View.GONE);
                    deleteTv.setTag(commentBean);
                    deleteTv.setOnClickListener(commentDeleteClickListener);

                    GlideUtil.loadCircleImage(ArticleActivity.this, avatarIv, commentBean.getUinfo().getAvatar(), R.drawable.default_avatar);
                    nameTv.setText(commentBean.getUinfo().getName());
                    contentTv.setText(commentBean.getComment());
                    dateTv.setText(commentBean.getDate());
                    replyCountTv.setText(String.valueOf(commentBean.getReply_count()));
                }
            }
            return convertView;
        }
    };

    /**
     * Keeps the loaded bitmap in imageBitmap for savePicToAlbum. The zoom layer is shown, reset
     * and loaded only when it is not already visible, so a second tap does not replace the open
     * image.
     */
    private SimpleTarget bitmapTarget = new SimpleTarget<BitmapDrawable>() {
        @Override
        public void onResourceReady(@NonNull BitmapDrawable resource, @Nullable Transition<? super BitmapDrawable> transition) {
            if (resource != null) {
                imageBitmap = resource.getBitmap();
                if (!scaleImageLayout.isShown()) {
                    scaleImageLayout.setVisibility(View.VISIBLE);
                    scaleImageView.reset();
                    Glide.with(ArticleActivity.this).load(imageBitmap).into(scaleImageView);
                }
            }
        }
    };

    private void updateListView() {
        listAdapter.notifyDataSetChanged();
    }

    private void updateHeader() {
        // Needs both the inflated header and a loaded article.
        if (headerView != null && bean != null) {
            ((TextView) (headerView.findViewById(R.id.title_tv))).setText(bean.getBaseInfo().getTitle());
            ((TextView) headerView.findViewById(R.id.author_tv)).setText(bean.getBaseInfo().getAuthor());
            ((TextView) headerView.findViewById(R.id.date_tv)).setText(bean.getBaseInfo().getPublish_time());
        }
    }

    private void updateRecommendHotViews() {

    }

    /**
     * Type 1 fills the recommend section and type 2 the hot section, adding one child view per
     * article. The comment header goes on the hot view whenever comments exist, and on the
     * recommend view only when there is no hot section, so it sits directly above the comments.
     */
    private void updateAboutListView(int type, View view) {
        String title = "";
        List<ArticleBean> list = null;
        if (type == 1) {
            title = "相关阅读";
            list = bean.getRecommendList();
            if (!hasHot && commentCount > 0) {
                View commonHeaderView = view.findViewById(R.id.comment_header_v);
                commonHeaderView.setVisibility(View.VISIBLE);
            }
        } else if (type == 2) {
            title = "热门推荐";
            list = bean.getHotList();
            if (commentCount > 0) {
                View commonHeaderView = view.findViewById(R.id.comment_header_v);
                commonHeaderView.setVisibility(View.VISIBLE);
            }
        }

        TextView nameTv = view.findViewById(R.id.title_tv);
        if (list != null) {
            nameTv.setText(title);

            LinearLayout listLayout = view.findViewById(R.id.list_layout);

            // Style "3pic" uses the three-image layout; every other style uses the single-image
            // layout.
            for (int i = 0; i < list.size(); i ++) {
                ArticleBean ar = list.get(i);

                String style = ar.getStyle();
                int layoutId = R.layout.article_item_single;
                if (style.equals("1smallpic")) {
                    layoutId = R.layout.article_item_single;
                } else if (style.equals("3pic")) {
                    layoutId = R.layout.article_item_three;
                }
                View convertView = View.inflate(this, layoutId, null);

                TextView titleTv = convertView.findViewById(R.id.titleTv);
                TextView authorTv = convertView.findViewById(R.id.author_tv);
                TextView timeTv = convertView.findViewById(R.id.time_tv);
                TextView commentTv = convertView.findViewById(R.id.comment_tv);

                ImageView ivsingle = convertView.findViewById(R.id.ivSingle);
                ImageView iv1 = convertView.findViewById(R.id.iv1);
                ImageView iv2 = convertView.findViewById(R.id.iv2);
                ImageView iv3 = convertView.findViewById(R.id.iv3);

                titleTv.setText(ar.getTitle());
                authorTv.setText(ar.getAuthor());
                timeTv.setText(ar.getPublish_time());

                // The single layout has ivSingle and the three-image layout has iv1..iv3, so the
                // null checks pick the branch. Up to three covers are loaded, one per available
                // image view.
                if (ivsingle != null && ar.getCovers().size() > 0) {
                    GlideUtil.loadCrossfadeImage(this, ivsingle, ar.getCovers().get(0).getUrl(), 0);
                } else {
                    if (iv1 != null && ar.getCovers().size() > 0) {
                        GlideUtil.loadCrossfadeImage(this, iv1, ar.getCovers().get(0).getUrl(), 0);
                        if (iv2 != null && ar.getCovers().size() > 1) {
                            GlideUtil.loadCrossfadeImage(this, iv2, ar.getCovers().get(1).getUrl(), 0);
                        }
                        if (iv3 != null && ar.getCovers().size() > 2) {
                            GlideUtil.loadCrossfadeImage(this, iv3, ar.getCovers().get(2).getUrl(), 0);
                        }
                    }
                }

                convertView.findViewById(R.id.top_iv).setVisibility(View.GONE);
                convertView.findViewById(R.id.ad_iv).setVisibility(ar.isAd() ? View.VISIBLE : View.GONE);
                convertView.findViewById(R.id.ignore_iv).setVisibility(View.GONE);

                // The last article in the section has no bottom divider.
                if (i == list.size() - 1) {
                    convertView.findViewById(R.id.bottom_divider_v).setVisibility(View.GONE);
                }

                convertView.setTag(ar);
                convertView.setOnClickListener(articleClickListener);
                listLayout.addView(convertView);
            }
        }
    }

    /**
     * Opens the article's link through UrlJumpUtil; views without a link do nothing.
     */
    private View.OnClickListener articleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArticleBean ar = (ArticleBean) v.getTag();
            if (ar != null && ar.getLink() != null) {
                UrlJumpUtil.openUrl(ArticleActivity.this, ar.getLink());
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open zoom layer, and leaves the screen only when the layer is
        // hidden.
        if (scaleImageLayout.isShown()) {
            scaleImageLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The last full image loaded by tapping; null until the first tap, so saving before that does
     * nothing.
     */
    private Bitmap imageBitmap;

    /**
     * 关注/取消关注
     */
    private void fav() {
        // Type 2 removes the favourite and type 1 adds it, based on the current state. isFav flips
        // and the icon changes only on a successful response.
        int favType = isFav ? 2 : 1;
        RequestFactory.getInstance().api().fav("article", articleId, favType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(ArticleActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            isFav = !isFav;
                            if (isFav) {
                                favBtn.setImageResource(R.drawable.icon_fav_on);
                                Toast.makeText(ArticleActivity.this, "关注成功,您可以在\"关注/历史\"中找到", Toast.LENGTH_SHORT).show();
                            } else {
                                favBtn.setImageResource(R.drawable.icon_fav_off);
                                Toast.makeText(ArticleActivity.this, "取消关注", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // isFaving is cleared on error as well as on completion, so the button
                        // works again after a failure.
                        isFaving = false;
                        Toast.makeText(ArticleActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        isFaving = false;
                    }
                });
    }

    /**
     * Reads the server's favourite state, where 1 means favourited, and sets the icon to match.
     */
    private void checkFav() {
        RequestFactory.getInstance().api().isfav("article", articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<IsfavBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<IsfavBean> value) {
                        if (value.isSuccess()) {
                            isFav = value.getData().getIsfav() == 1;
                            if (isFav) {
                                favBtn.setImageResource(R.drawable.icon_fav_on);
                            } else {
                                favBtn.setImageResource(R.drawable.icon_fav_off);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isFaving = false;
                    }

                    @Override
                    public void onComplete() {
                        isFaving = false;
                    }
                });
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        // A result arriving while the activity is paused is deferred through shared, so onResume
        // shows the toast and records event 1 exactly once.
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (!paused){
                Toast.makeText(ArticleActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
                EventUtil.rocordHanshuiEvent(ArticleActivity.this, 1, 0);
            } else {
                shared = true;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(ArticleActivity.this, "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err", String.valueOf(throwable.getMessage()));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Set when a share succeeds during a pause; onResume consumes and clears it.
     */
    boolean shared;

    private boolean savePicToAlbum() {
        boolean saved = false;
        int hasWriteStoragePermission = 0;
        // Below Android 6.0 the check is skipped and the value stays 0, which equals
        // PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, permissions[0]);
        }
        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
            try {
                // With no tapped image the method saves nothing and returns false.
                if (imageBitmap != null) {
                    String storePath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/samplenews/";
                    File appDir = new File(storePath);
                    if (!appDir.exists()) {
                        appDir.mkdirs();
                    }
                    // A millisecond timestamp in the file name gives each save its own file.
                    String fileName = "samplenews_" + System.currentTimeMillis() + ".jpg";
                    File file = new File(appDir, fileName);
                    if (!file.exists())
                        file.createNewFile();
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        // JPEG quality 90. The toast and the return value depend only on this
                        // compress result, although the gallery insert and scan broadcast run
                        // either way.
                        boolean isSuccess = imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                        // 最后通知图库更新
                        MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
                        Uri uri = Uri.fromFile(file);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        if (isSuccess) {
                            showToast("保存成功");
                            saved = true;
                        } else {
                            showToast("保存异常,请稍后再试");
                        }
                    } catch (IOException e) {
                        showToast("保存异常,请稍后再试");
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                showToast("保存异常,请稍后再试");
                e.printStackTrace();
            }

        } else {
            // Without permission only the request is made, with code 321, and false is returned;
            // the save is not repeated here.
            ActivityCompat.requestPermissions(this, permissions, 321);
        }
        return saved;
    }

    /**
     * Toggled by the layout listener: sendLayout is shown while the keyboard is open, and
     * btnSubLayout while it is closed.
     */
    private View sendLayout, btnSubLayout;

}
