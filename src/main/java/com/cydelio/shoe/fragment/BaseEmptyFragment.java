/*
 * Layers an empty-state placeholder over a subclass's content view. BaseNetworkFragment calls
 * onSubCreateView while it builds its own layout. That method stacks the view from
 * onCreateContentView and then the inflated placeholder in one FrameLayout, so the placeholder
 * draws on top. The placeholder starts hidden: showEmpty fills its image and text and shows it,
 * and hideEmpty takes it out of layout again.
 */
package com.cydelio.shoe.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelio.shoe.R;

public abstract class BaseEmptyFragment extends BaseNetworkFragment {
    private View emptyView = null;

    @Override
    protected View onSubCreateView(LayoutInflater inflater) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(onCreateContentView(inflater));
        emptyView= LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null, false);
        frameLayout.addView(emptyView);
        hideEmpty();
        return frameLayout;
    }

    protected abstract View onCreateContentView(LayoutInflater inflater);

    /**
     * Does nothing before the view is created, because emptyView is only set in onSubCreateView.
     */
    protected void showEmpty(int imgRes, String text){
        if(emptyView != null){
            ((ImageView)emptyView.findViewById(R.id.view_empty_image)).setImageResource(imgRes);
            ((TextView)emptyView.findViewById(R.id.view_empty_text)).setText(text);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideEmpty(){
        if(emptyView != null){
            emptyView.setVisibility(View.GONE);
        }
    }
}
