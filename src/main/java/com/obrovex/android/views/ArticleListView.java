/*
 * A ListView with its own BaseAdapter that draws ArticleBean rows and can insert one extra view as
 * a row. getItem maps positions: the row at hotPosition has no article, and rows after it shift
 * back by one. A row tap opens the article's link through UrlJumpUtil. The ignore icon reports the
 * tapped article's index in the list to the listener. initView attaches the adapter and the click
 * handler, so it must be called before rows show.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obrovex.android.R;
import com.obrovex.android.request.bean.ArticleBean;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.utils.UrlJumpUtil;

import java.util.List;

/**
 * Article rows ("3pic" uses the three-image row, any other style the single one). The caller
 * keeps and changes the list it set, then calls refreshView. The hot slider view, when set, is
 * one more row at its position among the articles.
 */
public class ArticleListView extends ListView {
    /**
     * These are the values getItemViewType returns. The adapter reports three types, so a recycled
     * row is only reused for a row of the same type.
     */
    private static final int TYPE_SINGLE = 0;
    private static final int TYPE_THREE = 1;
    private static final int TYPE_HOT = 2;

    private List<ArticleBean> articleList;
    private View hotView;
    /**
     * Position of the hot row among the adapter rows; it is used only while hasHot holds.
     */
    private int hotPosition;
    /**
     * When true, every article row shows its ignore icon.
     */
    private boolean ignoreEnabled;
    private ArticleListViewListener listener;

    public ArticleListView(Context context) {
        super(context);
    }

    public ArticleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<ArticleBean> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ArticleBean> articleList) {
        this.articleList = articleList;
    }

    public void initView() {
        // The adapter field is built when the view is constructed, so it exists here; until
        // setArticleList it reports zero rows.
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and hot rows have no article, so only article rows open a link.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof ArticleBean) {
                    UrlJumpUtil.openUrl(getContext(), ((ArticleBean) item).getLink());
                }
            }
        });
    }

    public void setIgnoreEnabled(boolean enabled) {
        ignoreEnabled = enabled;
    }

    public void setListener(ArticleListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect at the next refreshView; a position outside the article list leaves the view
     * out.
     */
    public void sethotView(View view, int position) {
        hotView = view;
        hotPosition = position;
    }

    public void cleanView() {
        // The hot view is dropped too, so a later list shows no hot row until sethotView is called
        // again.
        articleList = null;
        hotView = null;
        adapter.notifyDataSetChanged();
    }

    public void refreshView() {
        adapter.notifyDataSetChanged();
    }

    private boolean hasHot() {
        // The hot row needs a view and a position within the current articles. With 5 articles,
        // positions 0 to 4 insert it; 5 or more, or a negative one, leave it out.
        return hotView != null && articleList != null && hotPosition >= 0 && hotPosition < articleList.size();
    }

    private View.OnClickListener ignoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The icon's tag holds its row's article, so indexOf gives that article's index in
                // the list, not the adapter position; it is -1 if the article is no longer in the
                // list.
                listener.onIgnoreClicked(articleList.indexOf(v.getTag()));
            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (articleList == null) {
                return 0;
            }
            // One extra row for the hot view: 10 articles with a valid hot position give 11 rows.
            return articleList.size() + (hasHot() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // With hotPosition 2, position 2 is the hot row and returns null, position 3 returns
            // article 2, and position 1 returns article 1.
            if (hasHot()) {
                if (position == hotPosition) {
                    return null;
                }
                if (position > hotPosition) {
                    position--;
                }
            }
            return articleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // A null item marks the hot row; any other row picks its layout from the article's
            // style.
            ArticleBean ar = (ArticleBean) getItem(position);
            if (ar == null) {
                return TYPE_HOT;
            }
            return "3pic".equals(ar.getStyle()) ? TYPE_THREE : TYPE_SINGLE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == TYPE_HOT) {
                // The same hot view is returned whenever its row is drawn; convertView is not used
                // for it.
                return hotView;
            }
            ArticleBean ar = (ArticleBean) getItem(position);
            // A recycled row already has the layout for this type. It is reused, so every field
            // below is set again to clear the previous article, covers and visibilities included.
            if (convertView == null) {
                convertView = View.inflate(getContext(), type == TYPE_THREE ? R.layout.article_item_three : R.layout.article_item_single, null);
            }
            ((TextView) convertView.findViewById(R.id.titleTv)).setText(ar.getTitle());
            ((TextView) convertView.findViewById(R.id.author_tv)).setText(ar.getAuthor());
            ((TextView) convertView.findViewById(R.id.time_tv)).setText(ar.getPublish_time());
            ((TextView) convertView.findViewById(R.id.comment_tv)).setText(ar.getComment_count() + "评论");

            // Both layouts get all four image ids; loadCover skips any id the inflated layout
            // lacks.
            loadCover(convertView, R.id.ivSingle, ar, 0);
            loadCover(convertView, R.id.iv1, ar, 0);
            loadCover(convertView, R.id.iv2, ar, 1);
            loadCover(convertView, R.id.iv3, ar, 2);

            // Visibility is set on every bind because rows are reused. The top icon is always
            // hidden, the ad icon follows isAd, and the divider is always shown.
            convertView.findViewById(R.id.top_iv).setVisibility(View.GONE);
            convertView.findViewById(R.id.ad_iv).setVisibility(ar.isAd() ? View.VISIBLE : View.GONE);
            convertView.findViewById(R.id.bottom_divider_v).setVisibility(View.VISIBLE);
            View ignoreIv = convertView.findViewById(R.id.ignore_iv);
            ignoreIv.setVisibility(ignoreEnabled ? View.VISIBLE : View.GONE);
            // The tag lets the one shared ignoreClickListener find which article was tapped.
            ignoreIv.setTag(ar);
            ignoreIv.setOnClickListener(ignoreClickListener);
            return convertView;
        }
    };

    /**
     * Loads cover i into the row's image view with that id, if the row has one. A recycled row
     * whose new article has fewer covers is cleared.
     */
    private void loadCover(View row, int id, ArticleBean ar, int i) {
        ImageView iv = row.findViewById(id);
        if (iv == null) {
            return;
        }
        if (ar.getCovers() != null && ar.getCovers().size() > i) {
            GlideUtil.loadCrossfadeImage(getContext(), iv, ar.getCovers().get(i).getUrl(), 0);
        } else {
            // Clearing cancels any Glide load still pending for the recycled view, so an earlier
            // article's cover cannot arrive later into this row.
            Glide.with(getContext()).clear(iv);
            iv.setImageDrawable(null);
        }
    }

    /**
     * Implemented by the caller to hear ignore taps. position is the article's index in the
     * article list.
     */
    public interface ArticleListViewListener {
        void onIgnoreClicked(int position);
    }
}
