/*
 * Feeds a RecyclerView of article rows, each showing the title, summary, date and thumbnail of an
 * ArticleBean. Articles accumulate through addArticles, and a row click reaches the registered
 * listener with the bean stored in that row's tag.
 */
package com.chinamobile.cmccwifi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.ArticleListBean;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends RecyclerView.Adapter<ArticleListAdapter.ArticleViewHolder> {
    private Context context;
    private ArticleClickListener listener;
    private List<ArticleListBean.ArticleBean> articles;

    public ArticleListAdapter(Context context) {
        this.context = context;
        articles = new ArrayList<>();
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_articlelist, null, false);

        // One listener per created row. It reads the bean from the tag that onBindViewHolder sets,
        // so a recycled row reports the article it was last bound to.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onArticleClick(v, (ArticleListBean.ArticleBean) v.getTag());
            }
        });
        return new ArticleViewHolder(root);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        holder.title.setText(articles.get(position).getTitle());
        holder.content.setText(articles.get(position).getSummary());
        holder.date.setText(articles.get(position).getCreateDate());

        // The placeholder shows until the thumbnail has loaded.
        Glide.with(context).load(articles.get(position).getThumbnail()).placeholder(R.drawable.icon_article_bg)
                .into(holder.thumbnail);
        holder.itemView.setTag(articles.get(position));
    }

    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    public void setOnArticleClickListener(ArticleClickListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the list without notifying the RecyclerView; rows refresh only on a later notify,
     * such as the one in addArticles.
     */
    public void clear() {
        articles.clear();
    }

    public void addArticles(List<ArticleListBean.ArticleBean> arts) {
        // Appends to the articles already held and redraws the whole list; a null argument makes
        // addAll throw.
        articles.addAll(arts);
        notifyDataSetChanged();
    }


    public interface ArticleClickListener {
        void onArticleClick(View view, ArticleListBean.ArticleBean bean);
    }

    /**
     * Looks up the four row views once for each inflated row.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;
        ImageView thumbnail;
        TextView date;

        ArticleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_item_title);
            content = (TextView) itemView.findViewById(R.id.tv_item_content);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_item_bg);
            date = (TextView) itemView.findViewById(R.id.tv_item_data);
        }
    }
}
