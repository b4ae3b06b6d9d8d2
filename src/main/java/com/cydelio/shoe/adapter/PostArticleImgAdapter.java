package com.cydelio.shoe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.manager.ResourceManager;

import java.util.List;

/**
 * Photo tiles of the publish screen. It shows the caller's list itself (not a copy): local file
 * paths, plus the "add" entry drawn as the add tile.
 */
public class PostArticleImgAdapter extends RecyclerView.Adapter<PostArticleImgAdapter.ImgViewHolder> {

    /**
     * Compared with equals, so only the exact string "add" draws the add tile.
     */
    private static final String PATH_ADD = "add";

    private final Context mContext;
    private final List<String> mPaths;

    public PostArticleImgAdapter(Context context, List<String> paths) {
        this.mContext = context;
        this.mPaths = paths;
    }

    @Override
    public ImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_post_article_img, parent, false);
        return new ImgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImgViewHolder holder, int position) {
        String path = mPaths.get(position);
        if (PATH_ADD.equals(path)) {
            holder.ivImg.setImageResource(R.drawable.icon_plus);
        } else {
            ResourceManager.getInstance().displayImage(holder.ivImg, "file://" + path,
                    ResourceManager.getInstance().getGoodsImageOptions());
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero tiles, so onBindViewHolder is never called on it.
        return mPaths == null ? 0 : mPaths.size();
    }

    /**
     * Each inflated tile looks up its ImageView once. Rebinding while scrolling then skips
     * findViewById.
     */
    static class ImgViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivImg;

        ImgViewHolder(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.post_article_img);
        }
    }
}
